// Stand-in for the host's Bohai watch info: paired when the device manager has a paired watch.
package com.tencent.tws.framework.common;

public class BohaiDeviceInfoManager {
    private static final BohaiDeviceInfoManager sInstance = new BohaiDeviceInfoManager();

    public static BohaiDeviceInfoManager getInstance() {
        return sInstance;
    }

    public boolean hasPair() {
        return DevMgr.getInstance().lastConnectedDev() != null;
    }
}
