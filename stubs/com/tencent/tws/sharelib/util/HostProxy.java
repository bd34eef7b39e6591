// Stand-in for the host's shared-library proxy: finds a shared drawable's id by name in the app's resources.
package com.tencent.tws.sharelib.util;

import android.content.Context;

import com.tencent.tws.framework.global.GlobalObj;

public class HostProxy {

    public static int getShareDrawableId(String name) {
        Context ctx = GlobalObj.g_appContext;
        return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }
}
