/*
 * Drives a phone-side login screen through its WeChat, QQ and SMS-code login and phone-binding
 * flows by turning view calls, account observer events and bind or SMS results into message codes
 * posted to one Handler. The Handler's switch then updates the IMessageLoginView, so all view
 * changes run on the Handler's looper in queue order. Progress messages start a 15 s timeout
 * message; success, failure and bind result messages cancel it. The isLoginTimeout flag decides
 * whether a late success still opens the pair screen. registerListener attaches the account
 * observer and the WeChat token listener, unregisterListener detaches them, and removeHandler
 * drops pending timers.
 */
package com.alvalin.tws.phoneside.plugin.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alvalin.tws.phoneside.plugin.activity.MessageLoginActivity;
import com.alvalin.tws.phoneside.plugin.business.AccountManagerImp;
import com.alvalin.tws.phoneside.plugin.business.QQAuthHelper;
import com.alvalin.tws.phoneside.plugin.business.WeChatOAuthHelper;
import com.alvalin.tws.phoneside.plugin.login.R;
import com.alvalin.tws.phoneside.plugin.msglogin.MsgloginManager;
import com.alvalin.tws.phoneside.plugin.util.Async;
import com.alvalin.tws.phoneside.plugin.util.TMAssistantUtil;
import com.alvalin.tws.phoneside.plugin.view.IMessageLoginView;
import com.tencent.tws.phoneside.account.AccountManager;
import com.tencent.tws.phoneside.account.wechat.WeChatSupport;
import com.tencent.tws.phoneside.account.wechat.WeChatUserInfo;
import com.tencent.tws.phoneside.wechat.WechatSDKSwitcherRetriever;

import qrom.component.log.QRomLog;
import qrom.component.statistic.QStatExecutor;

public class MsgLoginPresenter implements IMsgLoginPresenter {
    private static final String TAG = "MsgLoginPresenter";
    /**
     * Every success and bind result message is posted with this delay, so the outcome appears one
     * second after the callback arrives.
     */
    private static final int DELAY_TO_SHOW_CAPTURE_ACTIVITY_AFTER_LOGIN = 1000; // 1000ms
    /**
     * Shared by the login timeout and the bind timeout: each progress message re-arms its own
     * timeout with this value.
     */
    private static final int LOGIN_TIMEOUT_TIME = 15000; // 15000ms

    /**
     * Message codes for mHandler; each value selects one case in handleMessage. The values must
     * stay distinct, because removeMessages and hasMessages match on them.
     */
    private final int MSG_HAVE_LOGIN = 1;
    private final int MSG_LOGIN_INPUT_PHONENUM = 2;
    private final int MSG_ENTER_VERIFICATION_CODE_VIEW = 3;
    private final int MSG_SEND_VERIFICATION_CODE_WAIT = 4;
    private final int MSG_SHOW_LOGIN_PROGRESS = 5;
    private final int MSG_LOGIN_BY_PASSWD = 6;
    private final int MSG_LOGIN_BY_PASSWD_ERROR = 7;
    private final int MSG_LOGIN_TIMEOUT = 8;
    private final int MSG_SHOW_FAIL_ERROR = 9;
    private final int MSG_SEND_VERIFICATION_CODE_ERROR = 10;
    private final int MSG_COMPLETE_LOGIN_INPUT_PHONENUM = 11;
    private final int MSG_SHOW_ERROR_MSG = 12;
    private final int MSG_ENTER_REGISTER_ACCOUNT_VIEW = 13;
    private final int MSG_ENTER_CREAT_PASSWD_VIEW = 14;
    private final int MSG_COUNT_VERIFICATION_MSG_TIMER = 15;

    // def Msg Login bind constant
    private final int MSG_REBINDNUM_PHONE_NUMBER_BOUND = 16;
    /**
     * Bind result codes, posted by registerPhoneCallback after the delay; each of them cancels
     * MSG_BIND_TIMEOUT before it shows its dialog.
     */
    private final int MSG_BINDNUM_VERIFY_CODE_ERROR = 17;
    private final int MSG_BINDNUM_ERROR = 18;
    private final int MSG_BINDNUM_TOKEN_INVALIDE = 19;
    private final int MSG_SHOW_BIND_PROGRESS = 20;
    private final int MSG_BIND_TIMEOUT = 21;

    // login type: 2 = none, 1 = WeChat, 32 = QQ
    private int mLoginType = 2;
    // if login timeout, reset timeout to true. if login success, reset this flag to false
    private boolean isLoginTimeout = false;

    /**
     * Assigned after the Handler is built. This is fine because handleMessage only reads it when a
     * message is dispatched, which happens after the constructor has returned.
     */
    private IMessageLoginView mLoginView;

    /**
     * Serializes every UI change. Posting to it instead of calling the view directly keeps
     * timeouts, removals and navigation ordered against each other.
     */
    private Handler mHandler;
    /**
     * Static, so all presenter instances share it: 0 means no countdown is running, any other
     * value is the time the last code was sent. A new presenter sees a countdown that an earlier
     * one started.
     */
    private static long mSendVerificationTime = 0;

    /**
     * Taken from the view and used only for string resources and for the MessageLoginActivity
     * check in the number-bound case.
     */
    private Context mContext;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so the presenter
     * must be created on a thread that has one, normally the main thread.
     */
    public MsgLoginPresenter(IMessageLoginView view) {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_HAVE_LOGIN:
                        QRomLog.e(TAG, "MSG_HAVE_LOGIN");
                        // Both timeouts are cleared so that a timer already queued cannot log out
                        // or show an error after the pair screen has been opened.
                        mHandler.removeMessages(MSG_LOGIN_TIMEOUT);
                        mHandler.removeMessages(MSG_BIND_TIMEOUT);
                        mLoginView.hideLoading();
                        mLoginView.gotoPairActivity();
                        break;

                    case MSG_LOGIN_INPUT_PHONENUM:
                        mLoginView.showInputPhoneNumberView();
                        break;

                    case MSG_ENTER_VERIFICATION_CODE_VIEW:
                        mLoginView.showInputMsgCodeView();
                        break;

                    case MSG_LOGIN_BY_PASSWD:
                        mLoginView.showPwdLoginView();
                        break;

                    case MSG_SHOW_LOGIN_PROGRESS:
                        QRomLog.e(TAG, "MSG_SHOW_LOGIN_PROGRESS");
                        mLoginView.showLoading();
                        // Removing before re-posting restarts the 15 s window on each progress
                        // message instead of stacking several timeouts. For example, a second
                        // progress message sent 10 s after the first pushes the timeout out to 25
                        // s from the start.
                        mHandler.removeMessages(MSG_LOGIN_TIMEOUT);
                        mHandler.sendEmptyMessageDelayed(MSG_LOGIN_TIMEOUT, LOGIN_TIMEOUT_TIME);
                        break;

                    case MSG_LOGIN_TIMEOUT:
                        QRomLog.e(TAG, "MSG_LOGIN_TIMEOUT");
                        // Set before logout so that success callbacks arriving after the 15 s
                        // window (handleFirstLoginSuccess, registerPhoneCallback with 0) no longer
                        // open the pair screen. loginByWeChat, loginByQQ and showBindLoading (a
                        // code submitted) set it back to false.
                        isLoginTimeout = true;
                        if (mLoginType == 1)
                            WeChatOAuthHelper.getInstance().reset();
                        // The account is logged out even if a server reply is still on its way, so
                        // a late success finds no session, and the isLoginTimeout flag keeps it
                        // from navigating.
                        AccountManagerImp.getInstance().logout();
                        mLoginView.hideLoading();
                        mLoginView.showFailError(MsgLoginPresenter.this.mContext.getResources().getString(R.string.login_timeout));
                        break;

                    case MSG_SHOW_FAIL_ERROR:
                        QRomLog.e(TAG, "MSG_SHOW_FAIL_ERROR");
                        // Only the login timeout is cancelled here; a pending bind timeout is left
                        // queued.
                        mHandler.removeMessages(MSG_LOGIN_TIMEOUT);
                        mLoginView.hideLoading();
                        mLoginView.showFailError(MsgLoginPresenter.this.mContext.getResources().getString(R.string.login_fail));
                        break;

                    case MSG_COMPLETE_LOGIN_INPUT_PHONENUM:
                        mLoginView.showInputMsgCodeView();
                        break;

                    case MSG_SHOW_ERROR_MSG:
                        // A failure callback with a null or non-String result shows nothing at
                        // all, not even a generic error.
                        if (msg.obj != null && msg.obj instanceof String) {
                            String res = (String)msg.obj;
                            mLoginView.showFailError(res);
                        }
                        break;

                    case MSG_ENTER_REGISTER_ACCOUNT_VIEW:
                        mLoginView.showRegisterAccountView();
                        break;

                    case MSG_ENTER_CREAT_PASSWD_VIEW:
                        mLoginView.showCreatPasswdView();
                        break;

                    case MSG_COUNT_VERIFICATION_MSG_TIMER:
                        // The remaining time is worked out from the wall clock, not by counting
                        // ticks, so late ticks cannot make the display drift. Traced: if a tick
                        // arrives 1500 ms after sending, 60 - 1500/1000 = 59 is shown; at 60000 ms
                        // or more it shows 0 and resets the time to 0, and the tick chain stops.
                        long lasttime = (System.currentTimeMillis() - mSendVerificationTime);
                        if (lasttime >= 1000 * 60) {
                            mLoginView.updateCountResendTextView(0);
                            // Resetting to 0 marks that no countdown is running. A stray tick
                            // after this sees a huge elapsed time and shows 0 again without
                            // re-posting.
                            mSendVerificationTime = 0;
                        } else {
                            mLoginView.updateCountResendTextView((int)(60 - (lasttime / 1000)));
                            mHandler.sendEmptyMessageDelayed(MSG_COUNT_VERIFICATION_MSG_TIMER, 1000);
                        }
                        break;
                    case MSG_REBINDNUM_PHONE_NUMBER_BOUND:
                        QRomLog.e(TAG, "MSG_REBINDNUM_PHONE_NUMBER_BOUND");
                        mHandler.removeMessages(MSG_BIND_TIMEOUT);
                        mLoginView.hideLoading();
                        String errormsg = MsgLoginPresenter.this.mContext.getString(R.string.login_msg_phone_number_bound_message);
                        String errortitle = MsgLoginPresenter.this.mContext.getString(R.string.login_msg_phone_number_bound);
                        // Only a MessageLoginActivity context gets a dialog. Any other context
                        // only has its loading hidden, and no message is shown.
                        if (MsgLoginPresenter.this.mContext instanceof MessageLoginActivity) {
                            // In a rebind, only the title is shown; otherwise the explanatory
                            // message is shown with it.
                            if (((MessageLoginActivity)MsgLoginPresenter.this.mContext).isRebind()) {
                                mLoginView.showMsgLoginNumberBoundDialog(errortitle);
                            } else {
                                mLoginView.showMsgLoginNumberBoundDialog(errortitle, errormsg);
                            }
                        }

                        break;

                    case MSG_BINDNUM_VERIFY_CODE_ERROR:
                        QRomLog.e(TAG, "MSG_REBINDNUM_PHONE_NUMBER_BOUND");
                        mHandler.removeMessages(MSG_BIND_TIMEOUT);
                        mLoginView.hideLoading();
                        mLoginView.showVerifyCodeErrorView();
                        break;

                    case MSG_BINDNUM_ERROR:
                        QRomLog.e(TAG, "MSG_BINDNUM_ERROR");
                        mHandler.removeMessages(MSG_BIND_TIMEOUT);
                        mLoginView.hideLoading();
                        errormsg = MsgLoginPresenter.this.mContext.getString(R.string.login_msg_phone_number_bound_error);
                        mLoginView.showMsgLoginNumberBoundDialog(errormsg);
                        break;

                    case MSG_BINDNUM_TOKEN_INVALIDE:
                        QRomLog.e(TAG, "MSG_BINDNUM_TOKEN_INVALIDE");
                        mHandler.removeMessages(MSG_BIND_TIMEOUT);
                        mLoginView.hideLoading();
                        errormsg = MsgLoginPresenter.this.mContext.getString(R.string.login_msg_phone_number_bound_token_error);
                        // The refresh is requested before the relogin dialog appears, so that a
                        // new token may be on its way while the user reads the dialog.
                        AccountManagerImp.getInstance().refreshLoginAccessToken();
                        mLoginView.showMsgLoginNumberReloginDialog(errormsg);
                        break;

                    case MSG_SHOW_BIND_PROGRESS:
                        QRomLog.e(TAG, "MSG_SHOW_LOGIN_PROGRESS");
                        mLoginView.showLoading();
                        // Same re-arm pattern as the login progress, but with MSG_BIND_TIMEOUT.
                        // This keeps the bind and login timeouts separate, so a success message
                        // cancels both while a fail message cancels only the login one.
                        mHandler.removeMessages(MSG_BIND_TIMEOUT);
                        mHandler.sendEmptyMessageDelayed(MSG_BIND_TIMEOUT, LOGIN_TIMEOUT_TIME);
                        break;

                    case MSG_BIND_TIMEOUT:
                        // Unlike the login timeout, this neither logs out nor sets isLoginTimeout,
                        // so a late bind success (ret 0) still opens the pair screen.
                        mLoginView.hideLoading();
                        mLoginView.showMsgLoginNumberBoundDialog(MsgLoginPresenter.this.mContext.getResources().getString(R.string.login_msg_phone_number_bound_error));
                        break;

                    default:
                        break;
                }
            }
        };
        mLoginView = view;
        mContext = mLoginView.getContext();
    }

    @Override
    public void registerListener() {
        // Must be paired with unregisterListener, because the observer holds this presenter and
        // its Handler for as long as it is added.
        AccountManager.getInstance().addAccountObserver(mAccountListener);
        // 设置 AccountManager.IHaveSendReqToGetATokenFromPriServerListener 监听
        setHaveSendReqOfGetWXAccessTokenToPrivateServerListener();
    }

    @Override
    public void unregisterListener() {
        // Sets the helper's token listener to null, so it no longer posts progress messages to
        // this Handler.
        AccountManager.getInstance().removeAccountObserver(mAccountListener);
        // 重置 AccountManager.IHaveSendReqToGetATokenFromPriServerListener 监听
        WeChatOAuthHelper.getInstance().setOnHaveSendReqToGetATokenFromPriServerListener(null);
    }

    @Override
    public void login(String username, String password) {
    }

    @Override
    public void loginByToken(String token) {
    }

    @Override
    public void loginByWeChat() {
        // When the SDK switch is on but the installed WeChat cannot be used, only an error is
        // shown: mLoginType and isLoginTimeout stay as they were.
        if(WechatSDKSwitcherRetriever.getInstance().isWechatSDKEnable() && !WeChatSupport.isSupportWeChat()) {
            QRomLog.d(TAG, "WechatSDK is not closed, but not support wx rev msg, return");
            mLoginView.showFailError(mContext.getResources().getString(R.string.wx_version_not_support));
        } else {
            // Cleared before the new attempt so that a timeout from a previous attempt does not
            // block this attempt's success navigation.
            isLoginTimeout = false;
            QRomLog.d(TAG, "loginByWeChat before login mLoginType="+mLoginType);
            // The stored account is cleared before each new login, and the same order is used for
            // QQ.
            AccountManager.getInstance().clearSPAccount();
            AccountManager.getInstance().loginWX();
            // Set after loginWX returns; the timeout case reads it to decide whether the WeChat
            // helper must be reset.
            mLoginType = 1;
            QRomLog.d(TAG, "loginByWeChat after login mLoginType="+mLoginType);

            QStatExecutor.triggerUserActionCntByWifi("TWS_DM_WIFI_COUNT_30");
        }
    }

    @Override
    public void loginByQQ(Activity activity) {
        isLoginTimeout = false;
        AccountManager.getInstance().clearSPAccount();
        AccountManager.getInstance().loginQQ(activity);
        // Only the WeChat value 1 triggers the helper reset on timeout, so a QQ timeout just logs
        // out.
        mLoginType = 32;

        QStatExecutor.triggerUserActionCntByWifi("TWS_DM_WIFI_COUNT_31");
    }

    @Override
    public void handleQQAuthResult(Intent data) {
        // Only a handled result shows progress and arms the 15 s timeout; a false result is logged
        // and leaves the screen unchanged.
        if (!QQAuthHelper.getInstance().handleLoginResult(data)) {
            QRomLog.e("LoginOrPairActivity", "handleQQAuthActivityResult, false");
        } else {
            mHandler.sendEmptyMessage(MSG_SHOW_LOGIN_PROGRESS);
        }
    }

    @Override
    public void clearLoginInfo() {
        QRomLog.d(TAG, "clearLoginInfo mLoginType =" + mLoginType
                + " WeChatOAuthHelper.getInstance().isReceivedWXRsp = " + WeChatOAuthHelper.getInstance().isReceivedWXRsp);
        // The pending request is cleared only when no WeChat response has arrived yet; a flow that
        // already has a response is left alone.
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
        // Both helpers pass the same arguments to the TMAssistantUtil call through Async.run,
        // differing only in the package name string.
        Async.run(new Runnable() {

            @Override
            public void run() {
                TMAssistantUtil.openTMAssistantBySDK("com.tencent.mobileqq",
                        100, false, false, activity);
            }
        });
    }

    @Override
    public void openTMAssistantForWeChat(final Activity activity) {
        Async.run(new Runnable() {

            @Override
            public void run() {
                TMAssistantUtil.openTMAssistantBySDK("com.tencent.mm",
                        100, false, false, activity);
            }
        });
    }

    @Override
    public void completeEditPhoneNumber() {
        // Navigation methods post messages instead of calling the view, so their view changes are
        // queued behind any earlier messages on mHandler.
        mHandler.sendEmptyMessage(MSG_COMPLETE_LOGIN_INPUT_PHONENUM);
    }

    @Override
    public void editPhoneNumber() {
        mHandler.sendEmptyMessage(MSG_LOGIN_INPUT_PHONENUM);
    }

    @Override
    public void loginByPwd() {
        mHandler.sendEmptyMessage(MSG_LOGIN_BY_PASSWD);
    }

    @Override
    public void enterVerificationCodeView() {
        mHandler.sendEmptyMessage(MSG_ENTER_VERIFICATION_CODE_VIEW);
    }

    @Override
    public void enterRegisterAccountView() {
        mHandler.sendEmptyMessage(MSG_ENTER_REGISTER_ACCOUNT_VIEW);
    }

    @Override
    public void enterCreatPasswdView() {
        mHandler.sendEmptyMessage(MSG_ENTER_CREAT_PASSWD_VIEW);
    }

    @Override
    public void registerPhoneCallback(int ret, String callbackres) {
        // Only success is gated by isLoginTimeout; every error code is still shown after a
        // timeout.
        if (ret == 0) {
            if (!isLoginTimeout) {
                mHandler.sendEmptyMessageDelayed(MSG_HAVE_LOGIN, DELAY_TO_SHOW_CAPTURE_ACTIVITY_AFTER_LOGIN);
            }
        } else if (ret == -201) { // phone number already bound
            mHandler.sendEmptyMessageDelayed(MSG_REBINDNUM_PHONE_NUMBER_BOUND, DELAY_TO_SHOW_CAPTURE_ACTIVITY_AFTER_LOGIN);
        } else if (ret == -203) { // verify code error
            mHandler.sendEmptyMessageDelayed(MSG_BINDNUM_VERIFY_CODE_ERROR, DELAY_TO_SHOW_CAPTURE_ACTIVITY_AFTER_LOGIN);
        } else if (ret == -100 || ret == -101) { // token invalid
            mHandler.sendEmptyMessageDelayed(MSG_BINDNUM_TOKEN_INVALIDE, DELAY_TO_SHOW_CAPTURE_ACTIVITY_AFTER_LOGIN);
        } else {
            // Any other non-zero code, such as -202, falls through to the generic bound-error
            // dialog.
            mHandler.sendEmptyMessageDelayed(MSG_BINDNUM_ERROR, DELAY_TO_SHOW_CAPTURE_ACTIVITY_AFTER_LOGIN);
        }
    }

    @Override
    public void startResendTimer() {
        // The start time is recorded first, because each tick measures elapsed time from this
        // value.
        mSendVerificationTime = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(MSG_COUNT_VERIFICATION_MSG_TIMER, 1000);
        // 60 is shown at once; the first tick one second later computes 59.
        mLoginView.updateCountResendTextView(60);
    }

    @Override
    public void SendSecurityCodeCallback(int ret, String callbackres) {
        if (ret == 0) {
            // move from the current input state to its "code sent" state
            switch (MsgloginManager.getInstance().getCurrentState()) {
                case MsgloginManager.STATE_LOGIN_INPUT_PHONENUM:
                    MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_ENTER_VERIFICATION_CODE_VIEW);
                    enterVerificationCodeView();
                    break;

                case MsgloginManager.STATE_LOGIN_ENTER_REGISTER_ACCOUNT_VIEW:
                    MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_REGISTERACCOUNT_VERIFICATION_CODE_VIEW);
                    enterVerificationCodeView();
                    break;

                case MsgloginManager.STATE_LOGIN_BIND_INPUT_PHONENUM:
                    MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_BINDACCOUNT_VERIFICATION_CODE_VIEW);
                    enterVerificationCodeView();
                    break;

                case MsgloginManager.STATE_LOGIN_RESET_INPUT_PHONENUM:
                    MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_RESETACCOUNT_VERIFICATION_CODE_VIEW);
                    enterVerificationCodeView();
                    break;
            }
        } else {
            // The server's result string is passed as the message object, and the handler shows it
            // only if it is a String.
            Message msg = Message.obtain(mHandler, MSG_SHOW_ERROR_MSG, callbackres);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void showBindLoading() {
        // Like the login methods, this clears any earlier timeout flag before arming a fresh bind
        // timeout.
        isLoginTimeout = false;
        mHandler.sendEmptyMessage(MSG_SHOW_BIND_PROGRESS);
    }

    @Override
    public void removeHandler() {
        // Progress, timeout, error and resend countdown messages are removed; other queued
        // messages are left in place.
        if (mHandler != null) {
            // mSendVerificationTime is not reset here, so a countdown cut short keeps its start
            // time in the shared static field.
            mHandler.removeMessages(MSG_COUNT_VERIFICATION_MSG_TIMER);
            mHandler.removeMessages(MSG_SHOW_BIND_PROGRESS);
            mHandler.removeMessages(MSG_SHOW_LOGIN_PROGRESS);
            mHandler.removeMessages(MSG_LOGIN_TIMEOUT);
            mHandler.removeMessages(MSG_BIND_TIMEOUT);
            mHandler.removeMessages(MSG_SHOW_ERROR_MSG);
        }
    }

    /**
     * Rebuilt on every registerListener call; the helper keeps only the latest one passed to it.
     */
    private AccountManager.IHaveSendReqToGetATokenFromPriServerListener mIHaveSendReqToGetATokenFromPriServerListener;

    private void setHaveSendReqOfGetWXAccessTokenToPrivateServerListener() {
        // Fires once the token request to the server has been sent: it shows progress and arms the
        // login timeout, which a fail or success message later cancels.
        mIHaveSendReqToGetATokenFromPriServerListener = new AccountManager.IHaveSendReqToGetATokenFromPriServerListener() {

            @Override
            public void onHaveSendReqToGetATokenFromPriServer() {
                // 通知下层去获取accesstoken时，
                // 适当给出进度提示
                mHandler.sendEmptyMessage(MSG_SHOW_LOGIN_PROGRESS);
            }
        };
        WeChatOAuthHelper.getInstance().setOnHaveSendReqToGetATokenFromPriServerListener(
                mIHaveSendReqToGetATokenFromPriServerListener);
    }

    /**
     * Built as a field initializer, so it exists before registerListener adds it; callbacks left
     * empty ignore those events.
     */
    private AccountManager.IAccountObserver mAccountListener = new AccountManager.IAccountObserver() {

        @Override
        public void onFirstLoginSuccess(int type) {
            QRomLog.d(TAG, "onFirstLoginSuccess::" + type);
            handleFirstLoginSuccess(type);
        }

        @Override
        public void onLogout() {
            QRomLog.d(TAG, "onLogout");
            // Resets to the none value, so a timeout that follows a logout does not reset the
            // WeChat helper.
            mLoginType = 2;
        }

        @Override
        public void onWXGetAccessTokenResult(long lReqId, boolean bSuc) {
            QRomLog.d(TAG, "onWXGetAccessTokenResult::" + bSuc);
            handleWXGetATokenResult(lReqId, bSuc);
        }

        @Override
        public void onWXCanGetATokenWithNewAccount(String strAccountOpenId) {
        }

        @Override
        public void onNeedRelogin(int loginType) {
        }

        @Override
        public void onQQLoginFail(String errMsg) {
            QRomLog.d(TAG, "onQQLoginFail::" + errMsg);
            handleLoginQQFail(errMsg);
        }

        @Override
        public void onWXRevMsgNotSupport() {
        }

        @Override
        public void onWXRTokenExpireOfMsg() {
        }

        @Override
        public void onWXAccountChanged() {
        }

        @Override
        public void onWXGetUserInfoSuc(WeChatUserInfo weChatUserInfo) {
        }

        @Override
        public void onAccountUpdate(String strMsgOpenId) {
            QRomLog.i(TAG, "onAccountUpdate, dont do anything");
        }

        @Override
        public void onQQRefreshToken() {
        }

    };

    /**
     * Called only from the observer's onFirstLoginSuccess callback.
     */
    private void handleFirstLoginSuccess(int type) {
        QRomLog.i(TAG, "onFirstLoginSuccess, login success! send MSG_HAVE_LOGIN. login type is : " + type + ", isLoginTimeout = "
                + isLoginTimeout);
        // Once the 15 s timeout has fired, this attempt never navigates; the next loginByWeChat,
        // loginByQQ or showBindLoading clears the flag.
        if (!isLoginTimeout) {
            // Removing a queued MSG_HAVE_LOGIN first means repeated success callbacks within the
            // delay open the pair screen once, one second after the last callback.
            if (mHandler.hasMessages(MSG_HAVE_LOGIN)) {
                mHandler.removeMessages(MSG_HAVE_LOGIN);
                QRomLog.i(TAG, "what the fuck, why WeChatOAuthHelper invoke onMsgOpenIdOfLoginGetSuc, so this MSG_HAVE_LOGIN send again");
            }
            mHandler.sendEmptyMessageDelayed(MSG_HAVE_LOGIN, DELAY_TO_SHOW_CAPTURE_ACTIVITY_AFTER_LOGIN);
        }
    }

    private void handleWXGetATokenResult(long reqId, boolean bSuc) {
        // A token success does nothing here: the progress and timeout keep running until
        // onFirstLoginSuccess or the 15 s timeout.
        if (bSuc) {
            QRomLog.d(TAG, "handleWXGetATokenResult success! dont dismiss login progress, wait for onFirstLoginSuccess()!");
        } else {
            QStatExecutor.triggerUserActionCntByWifi("TWS_DM_WIFI_COUNT_32");
            doLoginFail();
        }
    }

    /**
     * The generic login-fail string is shown; errMsg is only logged by the caller.
     */
    private void handleLoginQQFail(String errMsg) {
        QStatExecutor.triggerUserActionCntByWifi("TWS_DM_WIFI_COUNT_33");
        doLoginFail();
    }

    /**
     * The fail message cancels the login timeout, so a failure cannot be followed by a timeout
     * logout.
     */
    private void doLoginFail() {
        mHandler.sendEmptyMessage(MSG_SHOW_FAIL_ERROR);
    }
}
