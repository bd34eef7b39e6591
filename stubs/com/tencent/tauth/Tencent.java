// Stand-in for the QQ open SDK's entry (the QQ app is absent here).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * login starts an activity for result that a run or test answers (extras openid, access_token,
 * expires_in); onActivityResultData hands that answer to the listener as JSON. The session is kept
 * in a QQToken.
 */
public class Tencent {
    /** Request code of the login activity result (QQAuthHelper.REQ_ACTION_QLOGIN). */
    public static final int REQUEST_LOGIN = 11101;
    private static volatile boolean sQQInstalled = true;
    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    /**
     * Each call makes a new instance with a session of its own; the QQ open SDK keeps one shared
     * instance per app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Setting: whether the QQ app is on the phone (default true). */
    public static void setQQInstalled(boolean installed) {
        sQQInstalled = installed;
    }

    public static boolean isQQInstalled(Context context) {
        return sQQInstalled;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent().setPackage("com.tencent.mobileqq")
                .putExtra("client_id", mToken.getAppId()).putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    /**
     * The QQ app's login result: RESULT_OK with its extras -> onComplete(JSON of the extras); an
     * int extra error_code other than 0 -> onError; anything else -> onCancel.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        Bundle extras = data == null ? null : data.getExtras();
        if (resultCode != Activity.RESULT_OK || extras == null) {
            listener.onCancel();
        } else if (extras.getInt("error_code") != 0) {
            listener.onError(new UiError(extras.getInt("error_code"), extras.getString("error_msg"), null));
        } else {
            Map<String, Object> rsp = new HashMap<String, Object>();
            for (String key : extras.keySet()) {
                rsp.put(key, extras.get(key));
            }
            listener.onComplete(new JSONObject(rsp));
        }
        return true;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public String getAccessToken() {
        return mToken.getAccessToken();
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    /** Checks the session it was given: onComplete with the openid while valid, else onError. */
    public void checkLogin(IUiListener listener) {
        if (!mToken.isSessionValid()) {
            listener.onError(new UiError(-1, "session invalid", null));
            return;
        }
        Map<String, Object> rsp = new HashMap<String, Object>();
        rsp.put("ret", 0);
        rsp.put("openid", mToken.getOpenId());
        listener.onComplete(new JSONObject(rsp));
    }
}
