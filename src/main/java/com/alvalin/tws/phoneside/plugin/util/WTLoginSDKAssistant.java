/*
 * Builds the quick-login intent aimed at the QQ package with app id, sub-app id and version
 * extras. The request is returned only when the package manager resolves it to an installed
 * activity, so callers can use null to mean QQ cannot answer.
 */
package com.alvalin.tws.phoneside.plugin.util;

import android.content.Intent;

import com.tencent.tws.framework.global.GlobalObj;

/**
 * Builds the request that asks the QQ app for a quick login. The QQ app answers with an activity
 * result that WtloginHelper.ResolveQloginIntent reads.
 */
public class WTLoginSDKAssistant {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String ACTION_QLOGIN = QQ_PACKAGE + ".action.QLOGIN";

    /**
     * Returns null when no installed QQ app takes the quick-login request.
     */
    public static Intent PrepareQloginIntent(long appId, long subAppId, String versionName) {
        Intent intent = new Intent(ACTION_QLOGIN);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("appid", appId);
        intent.putExtra("subappid", subAppId);
        intent.putExtra("version", versionName);
        // Resolution uses the global application context, which must be set before this is called.
        if (GlobalObj.g_appContext.getPackageManager().resolveActivity(intent, 0) == null) {
            return null;
        }
        return intent;
    }
}
