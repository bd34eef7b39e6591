// Stand-in for the WeChat token server's request: the auth code WeChat gave and the business id.
package com.qq.TRom;

import java.io.Serializable;

public class GenAccessTokenReq implements Serializable {
    public String sWxCode;
    public String sBussId;

    public void setSWxCode(String v) { sWxCode = v; }
    public void setSBussId(String v) { sBussId = v; }
}
