// Stand-in for the host's Lanjing watch info: paired when the device manager has a paired watch.
package com.tencent.tws.framework.common;

public class LanjingDeviceInfoManager {
    private static final LanjingDeviceInfoManager sInstance = new LanjingDeviceInfoManager();

    public static LanjingDeviceInfoManager getInstance() {
        return sInstance;
    }

    public boolean hasPair() {
        return DevMgr.getInstance().lastConnectedDev() != null;
    }
}
