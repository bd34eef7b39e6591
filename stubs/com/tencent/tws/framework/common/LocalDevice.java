// Stand-in for the host's device record of the phone itself (no remote watch).
package com.tencent.tws.framework.common;

public class LocalDevice extends Device {

    public LocalDevice() {
        super("local");
    }
}
