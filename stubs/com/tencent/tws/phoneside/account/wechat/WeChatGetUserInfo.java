// Stand-in for the host's WeChat profile request (the WeChat servers are absent here).
package com.tencent.tws.phoneside.account.wechat;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the profile a run or test set for the token's openid (setUserInfo), else one made from
 * the openid.
 */
public class WeChatGetUserInfo {
    private static final Map<String, WeChatUserInfo> sUserInfos = new ConcurrentHashMap<String, WeChatUserInfo>();

    /** Setting: the profile answered for openId (headimgurl: file: or loopback in runs and tests). */
    public static void setUserInfo(String openId, WeChatUserInfo userInfo) {
        sUserInfos.put(openId, userInfo);
    }

    /** Null without an access token and openid. */
    public WeChatUserInfo getWeChatUserInfo(WeChatAccessTokenInfo oInfo) {
        if (oInfo == null || TextUtils.isEmpty(oInfo.accessToken()) || TextUtils.isEmpty(oInfo.openId())) {
            return null;
        }
        WeChatUserInfo userInfo = sUserInfos.get(oInfo.openId());
        if (userInfo == null) {
            userInfo = new WeChatUserInfo();
            userInfo.nickName = "wx_" + oInfo.openId();
            userInfo.unionid = "union_" + oInfo.openId();
            userInfo.headimgurl = "";
        }
        return userInfo;
    }
}
