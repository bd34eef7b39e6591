// Stand-in for the host app's AccountManager: the plug-in's AccountManagerImp is its only implementation.
package com.tencent.tws.phoneside.account;

import TRom.RomAccountInfo;

import android.app.Activity;
import android.graphics.Bitmap;

import com.alvalin.tws.phoneside.plugin.business.AccountManagerImp;
import com.tencent.tws.phoneside.account.wechat.WeChatAccessTokenInfo;
import com.tencent.tws.phoneside.account.wechat.WeChatUserInfo;

public abstract class AccountManager {
    /** Set by AccountManagerImp to folders under the app's files dir; empty until then. */
    public static String ACCOUNT_WX_FILE_FOLDER = "";
    public static String ACCOUNT_QQ_FILE_FOLDER = "";
    public static final String ACCOUNT_HEAD_IMG_FILE_NAME = "account_head_img.png";

    public enum ENUM_GET_ATOKEN_RESULT {
        GET_ATOKEN_SUC,
        GET_ATOKEN_FAIL_WITH_ACCOUNTCHANGING,
        GET_ATOKEN_FAIL_WITH_AGETTING,
        GET_ATOKEN_FAIL_WITH_NOTGETED
    }

    public interface IAccountObserver {
        void onFirstLoginSuccess(int accountType);
        void onQQLoginFail(String strErrMsg);
        void onQQRefreshToken();
        void onAccountUpdate(String strNewAccountUin);
        void onWXRevMsgNotSupport();
        void onWXRTokenExpireOfMsg();
        void onWXCanGetATokenWithNewAccount(String strAccountOpenId);
        void onWXGetUserInfoSuc(WeChatUserInfo weChatUserInfo);
        void onWXGetAccessTokenResult(long reqId, boolean bSuc);
        void onNeedRelogin(int accountType);
        void onLogout();
        void onWXAccountChanged();
    }

    public interface IPaceLoginObserver {
        void onLoginSuccess();
        void onLoginFailed(int ret);
    }

    public interface ICheckLoginStatusObserver {
        void onCheckSuccess();
        void onCheckFailed(int ret);
    }

    public interface IHeadimgObserver {
        void onHeadimgGet(String localHeadimgPath);
        void onNeedRepushToWatch(String localHeadimgPath);
        void onDeviceConnceted();
    }

    public interface IAccessTokenObserver {
        void onGetAccessTokenResult(long lReqId, boolean bSuc);
        void onCanGetATokenWithNewAccount(String strAccountOpenId);
    }

    public interface IHaveSendReqToGetATokenFromPriServerListener {
        void onHaveSendReqToGetATokenFromPriServer();
    }

    /** Handed to startWechatAuthForPay and kept for the host; the plug-in calls nothing on it. */
    public interface IWXAuthStateListener {
    }

    public static AccountManager getInstance() {
        return AccountManagerImp.getInstance();
    }

    public abstract void init();
    public abstract void loginWX();
    public abstract void loginQQ(Activity activity);
    public abstract void logout();
    public abstract void getUserProfile();
    public abstract void refreshLoginAccessToken();
    public abstract void refreshGetHeadImage(String headimageurl);
    public abstract void notifyQQNeedRelogin();
    public abstract void notifyQQRefreshToken();
    public abstract void notifyWXRTokenExpire(int authType);
    public abstract void saveAccount(int accountType, String accountId, String token);
    public abstract void clearSPAccount();
    public abstract int getLoginAccountType();
    public abstract RomAccountInfo getLoginAccountIdInfo();
    public abstract void saveLoginRsp(TRom.paceunifyaccount.PaceLoginRsp loginrsp);
    public abstract String getPhoneNumber();
    public abstract void updatePhoneNumber(String phoneNum);
    public abstract void saveNickName(String nickname);
    public abstract void setNotFirstLogin();
    public abstract boolean isFirstLogin();
    public abstract Bitmap getHeadImgBitmap();
    public abstract void addAccountObserver(IAccountObserver observer);
    public abstract void removeAccountObserver(IAccountObserver observer);
    public abstract void addPaceLoginObserver(IPaceLoginObserver observer);
    public abstract void removePaceLoginObserver(IPaceLoginObserver observer);
    public abstract void addHeadimgObserver(IHeadimgObserver observer);
    public abstract void saveWXUserInfo(WeChatUserInfo weChatUserInfo);
    public abstract void saveWeChatAccessTokenInfo(WeChatAccessTokenInfo oInfo);
    public abstract WeChatAccessTokenInfo getWeChatAccessTokenInfo();
    public abstract void saveRecvMsgOpenIdOfLogin(String openId);
    public abstract String getRecvMsgOpenIdOfLogin();
    public abstract String getRecvMsgIdOfActual();
    public abstract void setWXMsgRTokenNotExpire();
    public abstract String getWechatMsgUnionId();
    public abstract void setWechatMsgUnionId(String unionId);
    public abstract void setWechatNickname(String nickname);
    public abstract void setQQAccountOpenId(String openid);
    public abstract void setQQAccountAccesstoken(String accesstoken);
    public abstract void setQQAccountExpirein(String expirein);
}
