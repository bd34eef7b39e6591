// Stand-in for the WeChat token server's answer: iRet (0 success), the tokens, their lifetime in seconds, openid and scope.
package com.qq.TRom;

import java.io.Serializable;

public class GenAccessTokenRsp implements Serializable {
    public int iRet;
    public String sAccessToken = "";
    public int iExpires;
    public String sRefreshToken = "";
    public String sOpenId = "";
    public String sScope = "";

    public int getIRet() { return iRet; }
    public String getSAccessToken() { return sAccessToken; }
    public int getIExpires() { return iExpires; }
    public String getSRefreshToken() { return sRefreshToken; }
    public String getSOpenId() { return sOpenId; }
    public String getSScope() { return sScope; }
}
