// Stand-in for the host's WeChat profile request (the WeChat servers are absent here).
package com.tencent.tws.phoneside.account.wechat;

import android.text.TextUtils;

/**
 * Answers a profile made from the token's openid.
 */
public class WeChatGetUserInfo {

    /** Null without an access token and openid. */
    public WeChatUserInfo getWeChatUserInfo(WeChatAccessTokenInfo oInfo) {
        if (oInfo == null || TextUtils.isEmpty(oInfo.accessToken()) || TextUtils.isEmpty(oInfo.openId())) {
            return null;
        }
        WeChatUserInfo userInfo = new WeChatUserInfo();
        userInfo.nickName = "wx_" + oInfo.openId();
        userInfo.unionid = "union_" + oInfo.openId();
        userInfo.headimgurl = "";
        return userInfo;
    }
}
