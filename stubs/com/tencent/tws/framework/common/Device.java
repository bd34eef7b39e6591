// Stand-in for the host's device record: a watch known to the companion app.
package com.tencent.tws.framework.common;

public class Device {
    private final String mName;

    public Device(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return "Device(" + mName + ")";
    }
}
