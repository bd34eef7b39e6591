// Stand-in for the WUP library's builder of a request's base info.
package qrom.component.wup.apiv2;

import TRom.RomBaseInfo;

public class RomBaseInfoBuilder {
    public RomBaseInfo build() {
        return new RomBaseInfo();
    }
}
