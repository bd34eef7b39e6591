// Stand-in for the QQ open SDK's profile request (the QQ servers are absent here).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Answers the profile a run or test set for the session's openid (setUserInfo), else a nickname
 * made from the openid.
 */
public class UserInfo {
    private static final Map<String, String[]> sProfiles = new ConcurrentHashMap<String, String[]>();
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /** Setting: the profile answered for openId (figureUrl: file: or loopback in runs and tests). */
    public static void setUserInfo(String openId, String nickname, String figureUrl) {
        sProfiles.put(openId, new String[] {nickname, figureUrl});
    }

    /**
     * Calls the listener before returning, on the caller's thread; the QQ open SDK answers later,
     * after a request to the QQ servers.
     */
    public void getUserInfo(IUiListener listener) {
        if (!mToken.isSessionValid()) {
            listener.onError(new UiError(-1, "session invalid", null));
            return;
        }
        String[] profile = sProfiles.get(mToken.getOpenId());
        Map<String, Object> rsp = new HashMap<String, Object>();
        rsp.put("ret", 0);
        rsp.put("nickname", profile != null ? profile[0] : "qq_" + mToken.getOpenId());
        rsp.put("figureurl_qq_1", profile != null ? profile[1] : "");
        listener.onComplete(new JSONObject(rsp));
    }
}
