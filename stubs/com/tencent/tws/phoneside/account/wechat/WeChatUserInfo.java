// Stand-in for the host's WeChat profile record.
package com.tencent.tws.phoneside.account.wechat;

public class WeChatUserInfo {
    public String nickName;
    public String headimgurl;
    public String unionid;

    @Override
    public String toString() {
        return "WeChatUserInfo{" + nickName + ", " + headimgurl + ", " + unionid + "}";
    }
}
