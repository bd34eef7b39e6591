// Stand-in for the host's account helpers: the login-expired flag lives in the host's preferences.
package com.tencent.tws.util;

import com.tencent.tws.framework.global.GlobalObj;

public class AccountUtils {
    private static final String SP_NAME = "account_utils";
    private static final String KEY_LOGIN_ACCOUNT_EXPIRE = "login_account_expire";

    public static void setLoginAccountExpire() {
        setExpire(true);
    }

    public static void setLoginAccountNotExpire() {
        setExpire(false);
    }

    private static void setExpire(boolean expire) {
        GlobalObj.g_appContext.getSharedPreferences(SP_NAME, 0).edit()
                .putBoolean(KEY_LOGIN_ACCOUNT_EXPIRE, expire).commit();
    }
}
