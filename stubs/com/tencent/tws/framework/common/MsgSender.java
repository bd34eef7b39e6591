// Stand-in for the host's watch message channel: there is no watch link here, so a sent command is a log line.
package com.tencent.tws.framework.common;

import qrom.component.log.QRomLog;

public class MsgSender {
    private static final MsgSender sInstance = new MsgSender();

    public static MsgSender getInstance() {
        return sInstance;
    }

    public void sendCmd(Device dev, int cmd, Object req, Object callback) {
        QRomLog.i("MsgSender", "sendCmd " + cmd + " to " + dev + ": " + req);
    }
}
