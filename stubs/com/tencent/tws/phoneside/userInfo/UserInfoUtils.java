// Stand-in for the host's user-info helper: loadUserInfo asks the profile server for the logged-in account's profile.
package com.tencent.tws.phoneside.userInfo;

import com.tencent.tws.phoneside.account.AccountManager;
import com.tencent.tws.phoneside.wup.IProfileWupManager;

import paceunifyaccount.PaceUnifyAccountStubAndroid;

public class UserInfoUtils {
    public static void loadUserInfo(IProfileWupManager.IProfileWupManagerCallback callback) {
        PaceUnifyAccountStubAndroid.asyncGetProfile(AccountManager.getInstance().getLoginAccountIdInfo(), callback);
    }
}
