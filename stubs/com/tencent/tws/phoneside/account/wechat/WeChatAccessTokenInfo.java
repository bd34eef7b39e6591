// Stand-in for the host's WeChat token record: access token, expiry, refresh token, openid, scopes.
package com.tencent.tws.phoneside.account.wechat;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatAccessTokenInfo {
    private String m_strAccessToken;
    private final int m_nExpireIn;
    private final String m_strRefreshToken;
    private final String m_strOpenId;
    private final String[] m_arrScope;

    public WeChatAccessTokenInfo(String accessToken, int expireIn, String refreshToken, String openId,
            String[] arrScope) {
        m_strAccessToken = accessToken;
        m_nExpireIn = expireIn;
        m_strRefreshToken = refreshToken;
        m_strOpenId = openId;
        m_arrScope = arrScope;
    }

    /** Reads WeChat's token answer (JSON); null when it is not one. */
    public static WeChatAccessTokenInfo parseFrom(String json) {
        try {
            JSONObject o = new JSONObject(json);
            if (!o.has("access_token")) {
                return null;
            }
            return new WeChatAccessTokenInfo(o.getString("access_token"), o.getInt("expires_in"),
                    o.getString("refresh_token"), o.getString("openid"), o.optString("scope").split(","));
        } catch (JSONException e) {
            return null;
        }
    }

    public String accessToken() {
        return m_strAccessToken;
    }

    public void setM_strAccessToken(String accessToken) {
        m_strAccessToken = accessToken;
    }

    public int expireIn() {
        return m_nExpireIn;
    }

    public String refreshToken() {
        return m_strRefreshToken;
    }

    public String openId() {
        return m_strOpenId;
    }

    public String[] arrOfScope() {
        return m_arrScope;
    }
}
