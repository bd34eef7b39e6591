// Stand-in for the host's profile WUP manager type: the callback that gets the profile server's answer.
package com.tencent.tws.phoneside.wup;

import TRom.paceprofile.UserProfile;

public interface IProfileWupManager {
    interface IProfileWupManagerCallback {
        boolean onWupResult(int errorCode, UserProfile profile);
    }
}
