/*
 * Starts WeChat or QQ login through AccountManager, listens for account events, and turns them
 * into view updates through one Handler. registerListener must run before a login so that success
 * and failure callbacks reach this presenter, and unregisterListener detaches them. A progress
 * message shows loading and arms a 30-second timeout. Success moves the view to pairing after one
 * second. A timeout logs out, shows an error and sets isLoginTimeout, so a later success is
 * ignored until the next login clears it.
 */
package com.alvalin.tws.phoneside.plugin.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alvalin.tws.phoneside.plugin.business.AccountManagerImp;
import com.alvalin.tws.phoneside.plugin.business.QQAuthHelper;
import com.alvalin.tws.phoneside.plugin.business.WeChatOAuthHelper;
import com.alvalin.tws.phoneside.plugin.login.R;
import com.alvalin.tws.phoneside.plugin.util.Async;
import com.alvalin.tws.phoneside.plugin.util.TMAssistantUtil;
import com.alvalin.tws.phoneside.plugin.view.ILoginView;
import com.tencent.tws.phoneside.account.AccountManager;
import com.tencent.tws.phoneside.account.wechat.WeChatSupport;
import com.tencent.tws.phoneside.account.wechat.WeChatUserInfo;
import com.tencent.tws.phoneside.wechat.WechatSDKSwitcherRetriever;

import qrom.component.log.QRomLog;
import qrom.component.statistic.QStatExecutor;

public class LoginPresenter implements ILoginPresenter {
    private static final String TAG = "LoginPresenter";
    private Context mContext;
    private ILoginView mLoginView;
    /**
     * Kept in a field so the listener given to WeChatOAuthHelper stays referenced; a new one is
     * built on each registerListener.
     */
    private AccountManager.IHaveSendReqToGetATokenFromPriServerListener mIHaveSendReqToGetATokenFromPriServerListener;
    private final int MSG_HAVE_LOGIN = 1;
    private final int MSG_SHOW_LOGIN_PROGRESS = 4;
    private final int MSG_LOGIN_TIMEOUT = 6;
    private final int MSG_SHOW_FAIL_ERROR = 7;
    /**
     * Starts at 2 and returns to 2 on logout; a WeChat login sets 1 and a QQ login sets 32. Only
     * the value 1 is tested, when the timeout resets the WeChat helper.
     */
    private int mLoginType = 2;
    private static final int LOGIN_TIMEOUT_TIME = 30000;
    private static final  int DELAY_TO_SHOW_CAPTURE_ACTIVITY_AFTER_LOGIN = 1000;
    /**
     * Cleared at the start of each WeChat or QQ login and set only by the timeout; while it is
     * true, handleFirstLoginSuccess drops the success.
     */
    private boolean isLoginTimeout = false;
    /**
     * Built without a Looper, so it runs on the looper of the thread that constructs the
     * presenter, and all view changes go through it in order.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HAVE_LOGIN:
                    QRomLog.e(TAG, "MSG_HAVE_LOGIN");
                    // Cancels the pending timeout so that it cannot log out and show an error
                    // after the view has already moved on.
                    mHandler.removeMessages(MSG_LOGIN_TIMEOUT);
                    mLoginView.hideLoading();
                    mLoginView.gotoPairActivity();
                    break;
                case MSG_SHOW_LOGIN_PROGRESS:
                    QRomLog.e(TAG, "MSG_SHOW_LOGIN_PROGRESS");
                    mLoginView.showLoading();
                    // Removing before re-sending keeps at most one timeout queued, so a second
                    // progress message restarts the 30000 ms count instead of adding another.
                    mHandler.removeMessages(MSG_LOGIN_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(MSG_LOGIN_TIMEOUT, LOGIN_TIMEOUT_TIME);
                    break;
                case MSG_LOGIN_TIMEOUT:
                    QRomLog.e(TAG, "MSG_LOGIN_TIMEOUT");
                    isLoginTimeout = true;
                    if (mLoginType == 1) {
                        WeChatOAuthHelper.getInstance().reset();
                        // 超时的话，需要重置登录状态
                    }
                    // The session is logged out and the timeout text is shown; any pending WeChat
                    // state was reset just above.
                    AccountManagerImp.getInstance().logout();
                    mLoginView.hideLoading();
                    mLoginView.showFailError(mContext.getResources().getString(R.string.login_timeout));
                    break;
                case MSG_SHOW_FAIL_ERROR:
                    QRomLog.e(TAG, "MSG_SHOW_FAIL_ERROR");
                    // Failure only cancels the timeout and hides loading; no error text is passed
                    // to the view here.
                    mHandler.removeMessages(MSG_LOGIN_TIMEOUT);
                    mLoginView.hideLoading();
                    break;
            }
        }
    };

    /**
     * The context comes from the view, so the view must not be null.
     */
    public LoginPresenter(ILoginView loginView) {
        mLoginView = loginView;
        mContext = loginView.getContext();
    }

    /**
     * Only first-login success, QQ failure, the WeChat access-token result and logout act; the
     * other callbacks are empty or only log.
     */
    private AccountManager.IAccountObserver mAccountListener = new AccountManager.IAccountObserver() {
        public void onFirstLoginSuccess(int accountType) {
            QRomLog.d(TAG, "onFirstLoginSuccess::"+accountType);
            handleFirstLoginSuccess(accountType);
        }

        public void onQQLoginFail(String strErrMsg) {
            QRomLog.d(TAG, "onQQLoginFail::"+strErrMsg);
            handleLoginQQFail(strErrMsg);
        }

        public void onQQRefreshToken() {
        }

        public void onAccountUpdate(String strNewAccountUin) {
            QRomLog.i(TAG, "onAccountUpdate, dont do anything");
        }

        public void onWXRevMsgNotSupport() {
        }

        public void onWXRTokenExpireOfMsg() {
        }

        public void onWXCanGetATokenWithNewAccount(String strAccountOpenId) {
        }

        public void onWXGetUserInfoSuc(WeChatUserInfo weChatUserInfo) {
        }

        public void onWXGetAccessTokenResult(long reqId, boolean bSuc) {
            QRomLog.d(TAG, "onWXGetAccessTokenResult::"+bSuc);
            handleWXGetATokenResult(reqId, bSuc);
        }

        public void onNeedRelogin(int accountType) {
        }

        public void onLogout() {
            QRomLog.d(TAG, "onLogout");
            // Resetting to 2 stops a later timeout from resetting the WeChat helper unless a new
            // WeChat login sets 1 again.
            mLoginType = 2;
        }

        public void onWXAccountChanged() {
        }
    };

    private AccountManager.IPaceLoginObserver mPaceLoginListenter = new AccountManager.IPaceLoginObserver() {
        @Override
        public void onLoginSuccess() {

        }

        @Override
        public void onLoginFailed(int ret) {
            // The code -202 leads to the bind-account screen instead of the failure path; the
            // timeout is cancelled and loading hidden directly, not through a handler message.
            if (ret == -202) {
                mHandler.removeMessages(MSG_LOGIN_TIMEOUT);
                mLoginView.hideLoading();
                mLoginView.gotoBindAccountActivity();
            } else {
                doLoginFail();
            }
        }
    };

    /**
     * Not added or removed in registerListener or unregisterListener, and both of its callbacks
     * are empty.
     */
    AccountManager.ICheckLoginStatusObserver mCheckLoginStatusListenter = new AccountManager.ICheckLoginStatusObserver() {
        @Override
        public void onCheckSuccess() {

        }

        @Override
        public void onCheckFailed(int ret) {

        }
    };

    @Override
    public void registerListener() {
        AccountManager.getInstance().addAccountObserver(mAccountListener);
        // Installs a fresh listener on WeChatOAuthHelper so a request to the private server shows
        // progress; unregisterListener sets it back to null.
        setHaveSendReqOfGetWXAccessTokenToPrivateServerListener();
        AccountManager.getInstance().addPaceLoginObserver(mPaceLoginListenter);
    }

    @Override
    public void unregisterListener() {
        AccountManager.getInstance().removeAccountObserver(mAccountListener);
        WeChatOAuthHelper.getInstance().setOnHaveSendReqToGetATokenFromPriServerListener(null);
        AccountManager.getInstance().removePaceLoginObserver(mPaceLoginListenter);
    }

    @Override
    public void login(String name, String passwd) {
    }

    @Override
    public void loginByToken(String token) {
    }

    @Override
    public void loginByWeChat() {
        // If the SDK switch is on but WeChat support is reported missing, only an error is shown,
        // and the timeout flag and login type stay unchanged.
        if (WechatSDKSwitcherRetriever.getInstance().isWechatSDKEnable() && !WeChatSupport.isSupportWeChat()) {
            QRomLog.d(TAG, "WechatSDK is not closed, but not support wx rev msg, return");
            mLoginView.showFailError(mContext.getResources().getString(R.string.wx_version_not_support));
        } else {
            isLoginTimeout = false; // 这个表示是否超时了标志，只有超时后需要为true，但是没超时之前需要置回false。
            QRomLog.d(TAG, "loginByWeChat before login mLoginType=" + mLoginType);
            // Saved account data is cleared before the new login starts, and the type is set only
            // after loginWX returns.
            AccountManager.getInstance().clearSPAccount();
            AccountManager.getInstance().loginWX();
            mLoginType = 1;
            QRomLog.d(TAG, "loginByWeChat after login mLoginType=" + mLoginType);
            QStatExecutor.triggerUserActionCntByWifi("TWS_DM_WIFI_COUNT_30");
        }
    }

    @Override
    public void loginByQQ(Activity activity) {
        isLoginTimeout = false;
        AccountManager.getInstance().clearSPAccount();
        AccountManager.getInstance().loginQQ(activity);
        mLoginType = 32;
        QStatExecutor.triggerUserActionCntByWifi("TWS_DM_WIFI_COUNT_31");
    }

    @Override
    public void handleQQAuthResult(Intent data) {
        // A false result is only logged. A true result shows progress and arms the timeout.
        if (!QQAuthHelper.getInstance().handleLoginResult(data)) {
            QRomLog.e("LoginOrPairActivity", "handleQQAuthActivityResult, false");
        } else {
            mHandler.sendEmptyMessage(MSG_SHOW_LOGIN_PROGRESS);
        }
    }

    @Override
    public void clearLoginInfo() {
        QRomLog.d(TAG, "clearLoginInfo mLoginType =" + mLoginType + " WeChatOAuthHelper.getInstance().isReceivedWXRsp = " + WeChatOAuthHelper.getInstance().isReceivedWXRsp);
        // If no WeChat response has arrived, the pending request is dropped; this covers a user
        // who leaves the WeChat authorization screen by cancelling.
        if (!WeChatOAuthHelper.getInstance().isReceivedWXRsp) {
            QRomLog.d(TAG, "click wechat login just now, but not received wechat rsp, must click cancel in wechat authorization activity");
            WeChatOAuthHelper.getInstance().clearLoginReq();
        }
    }

    @Override
    public void handleLoginCancel() {
    }

    @Override
    public void openTMAssistantForQQ(final Activity activity) {
        // The work runs through Async.run instead of on the caller's thread, and the activity is
        // captured as final for the runnable.
        Async.run(new Runnable() {
            public void run() {
                TMAssistantUtil.openTMAssistantBySDK("com.tencent.mobileqq", 100, false, false, activity);
            }
        });
    }

    @Override
    public void openTMAssistantForWeChat(final Activity activity) {
        Async.run(new Runnable() {
            public void run() {
                TMAssistantUtil.openTMAssistantBySDK("com.tencent.mm", 100, false, false, activity);
                // Run after opening for the WeChat package, inside the same runnable, so a WeChat
                // request still waiting for a reply is cleared.
                clearLoginInfo();
            }
        });
    }

    private void setHaveSendReqOfGetWXAccessTokenToPrivateServerListener() {
        mIHaveSendReqToGetATokenFromPriServerListener = new AccountManager.IHaveSendReqToGetATokenFromPriServerListener() {

            @Override
            public void onHaveSendReqToGetATokenFromPriServer() {
                mHandler.sendEmptyMessage(MSG_SHOW_LOGIN_PROGRESS);
            }
        };
        WeChatOAuthHelper.getInstance().setOnHaveSendReqToGetATokenFromPriServerListener(mIHaveSendReqToGetATokenFromPriServerListener);
    }

    private void handleFirstLoginSuccess(int loginType) {
        // The new RuntimeException is passed only so that the log records the calling stack.
        QRomLog.i(TAG, "onFirstLoginSuccess, login success! send MSG_HAVE_LOGIN. login type is : " + loginType + ", isLoginTimeout = " + isLoginTimeout, new  RuntimeException());
        // login success! send and delay 1s
        if (!isLoginTimeout) {
            // A repeated success within the one-second delay replaces the earlier queued message,
            // so the view moves to pairing only once.
            if (mHandler.hasMessages(MSG_HAVE_LOGIN)) {
                mHandler.removeMessages(MSG_HAVE_LOGIN);
                QRomLog.i(TAG, "what the fuck, why WeChatOAuthHelper invoke onMsgOpenIdOfLoginGetSuc, so this MSG_HAVE_LOGIN send again");
            }
            // For example, a success at time t moves to pairing at t plus 1000 ms, and the timeout
            // is cancelled only at that point.
            mHandler.sendEmptyMessageDelayed(MSG_HAVE_LOGIN, DELAY_TO_SHOW_CAPTURE_ACTIVITY_AFTER_LOGIN);
        }
    }

    private void handleWXGetATokenResult(long reqId, boolean suc) {
        // On success, loading stays visible; handleFirstLoginSuccess later decides when it is
        // removed.
        if (suc) {
            QRomLog.d(TAG, "handleWXGetATokenResult success! dont dismiss login progress, wait for onFirstLoginSuccess()!");
            // 这里不把登录对话框去掉，去掉的时机由onFirstLoginSuccess()控制
        } else {
            QStatExecutor.triggerUserActionCntByWifi("TWS_DM_WIFI_COUNT_32");
            doLoginFail();
        }
    }

    /**
     * The error text is only logged by the caller; this counts the event and takes the common
     * failure path.
     */
    private void handleLoginQQFail(String strErrMsg) {
        QStatExecutor.triggerUserActionCntByWifi("TWS_DM_WIFI_COUNT_33");
        doLoginFail();
    }

    /**
     * Every failure path goes through this message, so the view is updated on the handler's thread
     * and the timeout is cancelled.
     */
    private void doLoginFail() {
        mHandler.sendEmptyMessage(MSG_SHOW_FAIL_ERROR);
    }
}
