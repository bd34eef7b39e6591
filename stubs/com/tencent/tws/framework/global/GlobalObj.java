// Stand-in for the host's global objects: the host sets g_appContext to its application context at start.
package com.tencent.tws.framework.global;

import android.content.Context;

public class GlobalObj {
    public static Context g_appContext;
}
