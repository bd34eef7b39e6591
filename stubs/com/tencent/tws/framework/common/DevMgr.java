// Stand-in for the host's device manager: the paired (last connected) and the connected watch; none by default.
package com.tencent.tws.framework.common;

import android.content.Intent;

import com.tencent.tws.framework.global.GlobalObj;

public class DevMgr {
    private static final DevMgr sInstance = new DevMgr();
    private volatile Device mConnectedDev;
    private volatile Device mLastConnectedDev;

    public static DevMgr getInstance() {
        return sInstance;
    }

    public Device connectedDev() {
        return mConnectedDev;
    }

    public Device lastConnectedDev() {
        return mLastConnectedDev;
    }

    /** Setting for runs and tests: the watch connects, so it is also paired; the host then broadcasts it. */
    public void connectDev(Device dev) {
        mConnectedDev = dev;
        mLastConnectedDev = dev;
        if (GlobalObj.g_appContext != null) {
            GlobalObj.g_appContext.sendBroadcast(new Intent("Action.Tws.device_connected"));
        }
    }

    /** Setting for runs and tests: the paired watch without a connection; null means nothing is paired. */
    public void setLastConnectedDev(Device dev) {
        mLastConnectedDev = dev;
    }

    public void asyncDisconnectDev() {
        mConnectedDev = null;
    }
}
