// Stand-in for the host's phone-as-device info: selected when the device manager has a paired device.
package com.tencent.tws.framework.common;

public class MobileDeviceInfoManager {
    private static final MobileDeviceInfoManager sInstance = new MobileDeviceInfoManager();

    public static MobileDeviceInfoManager getInstance() {
        return sInstance;
    }

    public boolean isSelected() {
        return DevMgr.getInstance().lastConnectedDev() != null;
    }
}
