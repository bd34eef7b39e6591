// Stand-in for the watch protocol message asking the user to authorize WeChat on the phone.
package com.tencent.tws.proto;

public class NotifyUserGetWeChatAuthOnPhoneReq {
    public String strMsg;

    public NotifyUserGetWeChatAuthOnPhoneReq(String strMsg) {
        this.strMsg = strMsg;
    }

    @Override
    public String toString() {
        return "NotifyUserGetWeChatAuthOnPhoneReq{" + strMsg + "}";
    }
}
