// Stand-in for the host's preference helpers.
package com.tencent.tws.util;

import android.content.Context;

public class SharedPreferencesUtils {
    public static final String SP_SPORT_FILE_NAME = "sport";

    public static void putLongWithApply(Context ctx, String spName, String key, long value) {
        ctx.getSharedPreferences(spName, 0).edit().putLong(key, value).apply();
    }
}
