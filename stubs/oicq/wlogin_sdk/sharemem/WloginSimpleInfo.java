// Stand-in for wtlogin's basic user info: uin, nickname and face image URL.
package oicq.wlogin_sdk.sharemem;

public class WloginSimpleInfo {
    public String _uin = "";
    public byte[] _nick = new byte[0];
    public byte[] _img_url = new byte[0];
}
