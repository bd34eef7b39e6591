/*
 * Holds one static Context shared across the plug-in; the field is null until set.
 */
package com.alvalin.tws.phoneside.plugin.util;

import android.content.Context;

public class Constant {
    /**
     * Context used to read the plug-in's resources; AccountManagerImp sets it when it is created.
     */
    public static Context sContext;
}
