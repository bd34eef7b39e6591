// Stand-in for the host's connection strategy: reconnects the paired watch when none is connected.
package com.tencent.tws.framework.common;

public class ConnectionStrategy {
    private static final ConnectionStrategy sInstance = new ConnectionStrategy();

    public static ConnectionStrategy getInstance() {
        return sInstance;
    }

    public void connectRemoteDeviceIfDisconnect() {
        DevMgr devMgr = DevMgr.getInstance();
        Device last = devMgr.lastConnectedDev();
        if (devMgr.connectedDev() == null && last != null && !(last instanceof LocalDevice)) {
            devMgr.connectDev(last);
        }
    }
}
