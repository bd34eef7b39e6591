// Stand-in for the QQ open SDK's session: app id, openid, access token and when the token expires.
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {
    private final String mAppId;
    private volatile String mOpenId;
    private volatile String mAccessToken;
    private volatile long mExpireTime;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    /** expiresIn: seconds from now; anything else leaves the token already expired. */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpireTime = 0;
        try {
            mExpireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            // no usable expiry: the session is not valid
        }
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mAccessToken) && !TextUtils.isEmpty(mOpenId)
                && System.currentTimeMillis() < mExpireTime;
    }

    @Override
    public String toString() {
        return "QQToken{" + mAppId + ", " + mOpenId + "}";
    }
}
