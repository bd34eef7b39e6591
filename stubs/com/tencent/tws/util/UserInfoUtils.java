// Stand-in for the host's user info helpers: the profile is kept in the host's preferences; loading asks the profile server for the logged-in account's profile.
package com.tencent.tws.util;

import android.content.Context;

import com.tencent.tws.phoneside.account.AccountManager;
import com.tencent.tws.phoneside.wup.IProfileWupManager;

import TRom.paceprofile.UserProfile;
import paceunifyaccount.PaceUnifyAccountStubAndroid;

public class UserInfoUtils {
    private static final String SP_NAME = "user_info";

    public static void loadUserInfo(IProfileWupManager.IProfileWupManagerCallback callback) {
        PaceUnifyAccountStubAndroid.asyncGetProfile(AccountManager.getInstance().getLoginAccountIdInfo(), callback);
    }

    public static void saveUserProfile(Context ctx, UserProfile profile) {
        ctx.getSharedPreferences(SP_NAME, 0).edit()
                .putString("rom_id", String.valueOf(profile.getRom_id()))
                .putString("phone_num", String.valueOf(profile.phone_num))
                .putString("head_image", profile.getHead_image())
                .commit();
    }

    public static void clearUserInfo(Context ctx) {
        ctx.getSharedPreferences(SP_NAME, 0).edit().clear().commit();
    }
}
