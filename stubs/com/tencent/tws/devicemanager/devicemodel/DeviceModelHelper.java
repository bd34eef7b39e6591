// Stand-in for the host's device model helper: the model of the chosen watch, "" when there is none.
package com.tencent.tws.devicemanager.devicemodel;

import android.content.Context;

public class DeviceModelHelper {
    private static final DeviceModelHelper sInstance = new DeviceModelHelper();
    private static volatile String sDeviceModel = "";

    public static DeviceModelHelper getInstance() {
        return sInstance;
    }

    /** Setting for runs and tests, e.g. "PACEBOHAI", "PACEKRONABY"; null or "" means no watch chosen. */
    public static void setDeviceModel(String model) {
        sDeviceModel = model == null ? "" : model;
    }

    public String getDeviceModel(Context ctx) {
        return sDeviceModel;
    }

    public static boolean isBohai(String model) {
        return "PACEBOHAI".equals(model);
    }

    public static boolean isLanjing(String model) {
        return "PACELANJING".equals(model);
    }
}
