/*
 * Signs the user in to a QQ account through two SDKs and keeps the resulting account in
 * AccountManager. The wtlogin path starts a quick-login intent (quickLogin), resolves the returned
 * intent (handleLoginResult) and asks for tickets; the answer arrives in mWtLoginListener, which
 * stores the A2 ticket, and refreshTokenImpl later renews that ticket without a password on a
 * worker thread. The Tencent path (quickQQLogin, then handleQQLoginOnComplete, OnError or OnCancel
 * called from the activity's listener) stores the openid and access token and fetches profile
 * data. A single lazily built instance holds the shared state: init must run before anything else,
 * and getTencentApi must run before any call that reads mTencent. Results reach the UI only
 * through the one registered QQLoginListener.
 */
package com.alvalin.tws.phoneside.plugin.business;

import TRom.RomAccountInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.alvalin.tws.phoneside.plugin.login.R;
import com.alvalin.tws.phoneside.plugin.util.WTLoginSDKAssistant;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.AccountManager;
import com.tencent.tws.util.TextUtils;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

import org.json.JSONException;
import org.json.JSONObject;

import qrom.component.log.QRomLog;

/**
 * The constructor sets nothing, so every helper, handler and context field stays null until init
 * runs.
 */
public class QQAuthHelper {

    private final String TAG = "QQAuthHelper";
    /**
     * Started in init; its Looper drives mWorkHandler.
     */
    private HandlerThread mHandlerThread;
    /**
     * Runs WorkCallback on mHandlerThread, so ticket refresh never runs on the thread that asked
     * for it.
     */
    private Handler mWorkHandler;
    /**
     * Bound to the Looper of the thread that calls init; its messages go to UICallback.
     */
    private Handler mHandler;

    public static final int REQ_QLOGIN = 256;
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile QQAuthHelper instance;
    private static Object lockObject = new Object();
    private WtloginHelper mWtLoginHelper;
    private long mAppId;
    private long mSubAppId;
    /**
     * Public, static and mutable; both GetStWithPasswd and GetStWithoutPasswd pass it as the sig
     * map, so changing it changes what both requests return.
     */
    public static int mMainSigMap = 4288;
    /**
     * Holds only one listener; setQQLoginListener replaces it. Every notify site checks for null,
     * so with no listener set, results are silently dropped.
     */
    private QQLoginListener mQQLoginListener;
    /**
     * Static and created only in getTencentApi; quickQQLogin, initOpenidAndToken and the refresh
     * code read it directly.
     */
    private static Tencent mTencent;
    public static final int REQ_ACTION_QLOGIN = 11101;
    /**
     * Codes 1 and 2 go through mWorkHandler to WorkCallback; code 11 goes to UICallback.
     */
    final int MSG_ASYNC_REFRESH_TOKEN = 1;
    final int MSG_ASYNC_REFRESH_PACE_QQ_TOKEN = 2;
    private final int MSG_UI_SHOW_QQ_RELOGIN_DIALOG = 11;
    private final String WORK_THREAD = "work_thread";
    private Context mGlobalContext;
    // 返回-2时,异常原因为IOException，需要特殊处理
    public static final int ERROR_NET_IOEXCEPTION = -2;

    public void setQQLoginListener(QQLoginListener l) {
        this.mQQLoginListener = l;
    }

    private class UICallback implements Handler.Callback {

        /**
         * Returning false lets Handler also run its own handleMessage, which does nothing in a
         * plain Handler. The what-0 message from getUserInfoInThread lands here and matches no
         * case.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UI_SHOW_QQ_RELOGIN_DIALOG:
                    AccountManager.getInstance().notifyQQNeedRelogin();
                    break;
                default:
                    break;
            }
            return false;
        }

    }

    private class WorkCallback implements Handler.Callback {

        /**
         * Runs on mHandlerThread, so both refresh implementations run one after another and never
         * in parallel.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ASYNC_REFRESH_TOKEN:
                    refreshTokenImpl();
                    break;
                case MSG_ASYNC_REFRESH_PACE_QQ_TOKEN:
                    refreshPaceQQTokenImpl();
                    break;

                default:
                    break;
            }
            return false;
        }

    }

    /**
     * onNeedRelogin fires when the A2 ticket has expired or is missing, when needReLogin says so,
     * or when a checkLogin error other than the IO one arrives. onHeadImgUrlGet fires after a
     * successful login on either path.
     */
    public interface QQLoginListener {
        void onNeedRelogin();

        void onLoginFail(String errMsg);

        void onHeadImgUrlGet(String headImgUrl);
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from building two instances.
     */
    public static QQAuthHelper getInstance() {
        if (instance == null) {
            synchronized (lockObject) {
                if (instance == null) {
                    instance = new QQAuthHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Needs GlobalObj.g_appContext to be set already. Calling init again builds a new
     * WtloginHelper and starts another work thread.
     */
    public void init(long appId, long subAppId) {
        mGlobalContext = GlobalObj.g_appContext;
        mWtLoginHelper = new WtloginHelper(GlobalObj.g_appContext);
        mWtLoginHelper.SetImgType(4);
        mWtLoginHelper.SetListener(mWtLoginListener);
        mAppId = appId;
        mSubAppId = subAppId;
        mHandlerThread = new HandlerThread(WORK_THREAD);
        mHandlerThread.start();
        mWorkHandler = new Handler(mHandlerThread.getLooper(), new WorkCallback());
        // The Handler(Callback) constructor takes the calling thread's Looper and throws if that
        // thread has none, so init must run on a thread that has a Looper.
        mHandler = new Handler(new UICallback());
    }

    /**
     * Creates the instance on the first call and caches it in the static field; later calls return
     * the same object.
     */
    public Tencent getTencentApi() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQAppInfo.QQ_APP_ID, GlobalObj.g_appContext);
        }
        return mTencent;
    }

    /**
     * The result returns to the activity under REQ_QLOGIN, and its Intent is what
     * handleLoginResult expects.
     */
    public void quickLogin(Activity activity) {

        String versionName = getAppVerName();
        String appName = mGlobalContext.getResources().getString(R.string.app_name);

        Log.d(TAG, "mAppId=" + mAppId + ",mSubAppId=" + mSubAppId + ",versionName=" + versionName);

        Intent intent = WTLoginSDKAssistant.PrepareQloginIntent(mAppId, mSubAppId, versionName);
        // The signature is only logged here; the intent itself is built by WTLoginSDKAssistant.
        byte[] dstAppSign = util.getPkgSigFromApkName(mGlobalContext, appName);
        QRomLog.d(TAG, "appsig" + util.buf_to_string(dstAppSign));
        // A null intent is the only signal that quick login is unavailable; in that case the user
        // gets a toast instead of an activity.
        boolean enQloginByAppSign = (intent != null);
        QRomLog.d(TAG, "support quick login?" + enQloginByAppSign);
        if (!enQloginByAppSign) {
            Toast.makeText(activity, R.string.qq_quick_login_support, Toast.LENGTH_LONG).show();
        } else {
            try {
                activity.startActivityForResult(intent, REQ_QLOGIN);
            } catch (Exception e) {
                QRomLog.d(TAG, "quick login fail, please input account and password");
            }
        }
    }

    public void quickQQLogin(Activity activity) {
        // The activity must implement IUiListener or this cast throws ClassCastException. mTencent
        // must already exist from getTencentApi.
        mTencent.login(activity, "all", (IUiListener) activity);// 调用登录接口
        Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
    }

    /**
     * Returns true only when the intent resolved and the ticket request was sent; the real outcome
     * arrives later in OnGetStWithPasswd. A null intent or an exception gives false with no
     * listener call; a null sigInfo gives false and onLoginFail.
     */
    public boolean handleLoginResult(Intent data) {
        boolean result = false;

        if (data == null) {
            QRomLog.d(TAG, "user back abnormal");
        } else {
            try {
                WUserSigInfo sigInfo = mWtLoginHelper.ResolveQloginIntent(data);

                if (sigInfo == null) {
                    QRomLog.e(TAG, "sigInfo is null");
                    handleQQLoginFail(mGlobalContext.getResources()
                            .getString(com.tencent.tws.sharelib.R.string.qq_quick_login_fail));
                } else {
                    String uin = sigInfo.uin;
                    Log.d(TAG, "mAppId=" + mAppId + ",uin=" + uin);
                    // Asynchronous: the tickets come back through
                    // mWtLoginListener.OnGetStWithPasswd, not through a return value.
                    mWtLoginHelper.GetStWithPasswd(uin, mAppId, 1, mMainSigMap, "", sigInfo);
                    result = true;
                }
            } catch (Exception e) {
                QRomLog.d(TAG, e.getMessage());
            }
        }

        return result;
    }

    private void handleQQLoginFail(String errMsg) {
        if (mQQLoginListener != null) {
            mQQLoginListener.onLoginFail(errMsg);
        }
    }

    /**
     * Does nothing unless mTencent exists and its session is valid.
     */
    public void getUserInfoInThread() {
        if (mTencent != null && mTencent.isSessionValid()) {

            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                }

                @Override
                public void onComplete(final Object response) {
                    // Sent with what 0, which UICallback does not handle, so only the background
                    // thread below looks at the response.
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                    new Thread() {

                        @Override
                        public void run() {
                            JSONObject json = (JSONObject) response;
                            if (json.has("figureurl")) {
                            }
                        }
                    }.start();
                }

                @Override
                public void onCancel() {

                }
            };
            UserInfo mInfo = new UserInfo(mGlobalContext, mTencent.getQQToken());
            mInfo.getUserInfo(listener);

        }
    }

    /**
     * Every getString runs before any setter. So if, say, "openid" is missing, the JSONException
     * is thrown before anything is stored, and the caught exception leaves mTencent and
     * AccountManager unchanged. All three values are stored together or none at all.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
                AccountManager.getInstance().setQQAccountOpenId(openId);
                AccountManager.getInstance().setQQAccountAccesstoken(token);
                AccountManager.getInstance().setQQAccountExpirein(expires);
            }
        } catch (Exception e) {

        }
    }

    public void handleQQLoginOnComplete(final JSONObject jsonResponse) {
        // An empty object returns here. Otherwise the tokens are stored first, so getQQToken below
        // already carries the new token for the profile request.
        if (null != jsonResponse && jsonResponse.length() == 0) {
            Log.e(TAG, " onComplete jsonResponse null");
            return;
        }

        initOpenidAndToken(jsonResponse);
        UserInfo mInfo = new UserInfo(mGlobalContext, mTencent.getQQToken());
        mInfo.getUserInfo(new IUiListener() {

            @Override
            public void onComplete(Object jsonrsp) {
                JSONObject resultjson = (JSONObject) jsonrsp;
                String nickName = null;
                String imgUrl = null;

                // If "nickname" is missing, the throw skips the next line too, so both values stay
                // null, and saveNickName and onHeadImgUrlGet receive null.
                try {
                    nickName = resultjson.getString("nickname");
                    imgUrl = resultjson.getString("figureurl_qq_1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                QRomLog.d(TAG, "account is : " + mTencent.getQQToken() + ", openId is : " + mTencent.getOpenId()
                        + ", nick is : " + nickName + ", face is : " + (imgUrl == null ? "empty url" : imgUrl));

                AccountManager.getInstance().saveNickName(nickName);

                if (mQQLoginListener != null) {
                    mQQLoginListener.onHeadImgUrlGet(imgUrl);
                }

                // Saves the account as type 32 with openid and access token only when the current
                // type is 2, 0 or 32. With any other type, the nickname and head image still
                // update but the account record does not.
                if (AccountManager.getInstance().getLoginAccountType() == 2
                        || AccountManager.getInstance().getLoginAccountType() == 0 || (AccountManager
                                .getInstance().getLoginAccountType() == 32)) {
                    AccountManager.getInstance().saveAccount(32, mTencent.getOpenId(),
                            mTencent.getAccessToken());
                }
            }

            @Override
            public void onError(UiError uiError) {
                Log.e(TAG, "onError : uiError=" + uiError.toString() + " errorcode = " + uiError.errorCode
                        + " errormessage= " + uiError.errorMessage);
                if (mQQLoginListener != null) {
                    mQQLoginListener.onLoginFail(mGlobalContext.getResources()
                            .getString(com.tencent.tws.sharelib.R.string.qq_quick_login_fail));
                }
            }

            @Override
            public void onCancel() {
                if (mQQLoginListener != null) {
                    mQQLoginListener.onLoginFail(mGlobalContext.getResources()
                            .getString(com.tencent.tws.sharelib.R.string.qq_quick_login_fail));
                }
                Log.e(TAG, "onCancel ");
            }
        });
    }

    public void handleQQLoginOnError(final UiError errMsg) {
        Log.e(TAG, " errMsg =" + errMsg);
        if (mQQLoginListener != null) {
            mQQLoginListener.onLoginFail(mGlobalContext.getResources()
                    .getString(com.tencent.tws.sharelib.R.string.qq_quick_login_fail));

        }
    }

    public void handleQQLoginOnCancel() {
        handleQQLoginFail(mGlobalContext.getResources()
                .getString(com.tencent.tws.sharelib.R.string.qq_quick_login_fail));
    }

    /**
     * OnGetStWithPasswd answers handleLoginResult's request and OnGetStWithoutPasswd answers
     * refreshTokenImpl's.
     */
    WtloginListener mWtLoginListener = new WtloginListener() {

        @Override
        public void OnGetStWithPasswd(String userAccount, long dwSrcAppid, int dwMainSigMap, long dwSubDstAppid,
                String userPasswd, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {

            Log.d(TAG, "userAccount=" + userAccount + ",dwSrcAppid=" + dwSrcAppid + ",errMsg=" + errMsg.getMessage());
            QRomLog.d(TAG, "OnGetStWithPasswd, ret is : " + ret + ", thread id is : " + Thread.currentThread().getId());

            // ret 0 means the tickets came back; any other value reaches onLoginFail with the
            // SDK's message.
            if (ret == 0) {
                String a2 = "";

                // 64: A2 ticket
                Ticket ticket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 64);
                if (ticket == null || ticket._sig == null) {
                    QRomLog.e(TAG, "OnGetStWithPasswd, ticket or ticket._sig is null");
                    handleQQLoginFail(mGlobalContext.getResources()
                            .getString(com.tencent.tws.sharelib.R.string.qq_quick_login_fail));
                    return;
                }

                // Converted to a string with the SDK util, because saveAccount takes the A2 as a
                // String.
                a2 = util.buf_to_string(ticket._sig);

                QRomLog.d(TAG, "a2 create_time:" + ticket._create_time + " expire_time:"
                        + ticket._expire_time);

                WloginSimpleInfo wloginSimpleInfo = new WloginSimpleInfo();
                // Fills wloginSimpleInfo from the helper for this account; new String(byte[])
                // decodes _img_url with the platform default charset.
                mWtLoginHelper.GetBasicUserInfo(userAccount, wloginSimpleInfo);

                // TODO 保存 gender,nick
                String imgUrl = new String(wloginSimpleInfo._img_url);

                QRomLog.d(TAG,
                        "account is : " + userAccount + ", UIN is : " + wloginSimpleInfo._uin + ", nick is : "
                                + wloginSimpleInfo._nick + ", face is : "
                                + (imgUrl == null ? "empty url" : imgUrl));

                if (mQQLoginListener != null) {
                    mQQLoginListener.onHeadImgUrlGet(imgUrl);
                }

                // This path saves type 0 with the account and A2, and only when the current type
                // is 2 or 0; the Tencent path saves type 32 instead.
                if (AccountManager.getInstance().getLoginAccountType() == 2
                        || AccountManager.getInstance().getLoginAccountType() == 0) {
                    AccountManager.getInstance().saveAccount(0, userAccount, a2);
                }
            } else {
                handleQQLoginFail(errMsg.getMessage());
            }
        }

        @Override
        public void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, int dwMainSigMap,
                long dwSubDstAppid, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg) {
            QRomLog.d(TAG, "refresh a2, OnGetStWithoutPasswd ret=" + ret + "ErrMsg=" + errMsg + "userSigInfo="
                    + userSigInfo);
            // Any ret other than 0 or 15 is only logged, so no listener hears about the failure.
            if (ret == 0) {
                handleOnGetStWithoutPasswdSuc(userAccount, userSigInfo);
                return;
            } else if (ret == 15) {
                // a2 过期
                handleRelogin();
                return;
            }
        }
    };

    /**
     * Mirrors the success branch of OnGetStWithPasswd, except that a missing ticket asks for
     * relogin rather than reporting a login failure, and success ends with notifyQQRefreshToken.
     */
    private void handleOnGetStWithoutPasswdSuc(String userAccount, WUserSigInfo userSigInfo) {
        String a2 = "";

        // 64: A2 ticket
        Ticket ticket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 64);
        if (ticket == null || ticket._sig == null) {
            QRomLog.e(TAG, "OnGetStWithoutPasswd, ticket or ticket._sig is null");
            handleRelogin();
            return;
        }

        a2 = util.buf_to_string(ticket._sig);

        WloginSimpleInfo wloginSimpleInfo = new WloginSimpleInfo();
        mWtLoginHelper.GetBasicUserInfo(userAccount, wloginSimpleInfo);

        String imgUrl = new String(wloginSimpleInfo._img_url);

        QRomLog.d(TAG, "imgUrl is : " + (imgUrl == null ? "empty url" : imgUrl));

        if (mQQLoginListener != null) {
            mQQLoginListener.onHeadImgUrlGet(imgUrl);
        }

        if (AccountManager.getInstance().getLoginAccountType() == 2
                || AccountManager.getInstance().getLoginAccountType() == 0) {
            AccountManager.getInstance().saveAccount(0, userAccount, a2);
        }
        AccountManager.getInstance().notifyQQRefreshToken();
        return;
    }

    /**
     * Needs init first, since mWorkHandler is null before it. Each call queues its own message, so
     * two quick calls refresh twice, one after the other.
     */
    public void asyncRefreshToken() {
        mWorkHandler.sendEmptyMessage(MSG_ASYNC_REFRESH_TOKEN);
    }

    public void asyncRefreshPaceQQToken() {
        mWorkHandler.sendEmptyMessage(MSG_ASYNC_REFRESH_PACE_QQ_TOKEN);
    }

    private void handleRelogin() {
        if (mQQLoginListener != null) {
            mQQLoginListener.onNeedRelogin();
        }
    }

    /**
     * Sends two independent requests: the profile result is only logged, and only a checkLogin
     * error can lead to relogin.
     */
    private void refreshPaceQQTokenImpl() {

        mTencent.isSessionValid();
        UserInfo mInfo = new UserInfo(mGlobalContext, mTencent.getQQToken());
        mInfo.getUserInfo(new IUiListener() {

            @Override
            public void onComplete(Object jsonrsp) {

                JSONObject resultjson = (JSONObject) jsonrsp;
                String nickName = null;
                String imgUrl = null;

                try {
                    nickName = resultjson.getString("nickname");
                    imgUrl = resultjson.getString("figureurl_qq_1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.v(TAG, "account is : " + mTencent.getQQToken() + ", openId is : " + mTencent.getOpenId()
                        + ", nick is : " + nickName + ", face is : " + (imgUrl == null ? "empty url" : imgUrl));

            }

            @Override
            public void onError(UiError uiError) {
                Log.v(TAG, "uiError = " + uiError.toString());
            }

            @Override
            public void onCancel() {
                Log.v(TAG, "onCancel   ");
            }
        });

        mTencent.checkLogin(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                JSONObject rspjson = (JSONObject) o;
                Log.v("refreshPaceQQTokenImpl", "onComplete rspjson=" + rspjson);
            }

            @Override
            public void onError(UiError uiError) {
                Log.v("refreshPaceQQTokenImpl", "onError errorDetail=" + uiError.errorDetail + " onError errorMessage="
                        + uiError.errorMessage + " onError errorCode=" + uiError.errorCode);

                // check if need relogin according to the error code
                if (checkErrorCodeNeedRelogin(uiError)) {
                    handleRelogin();
                }
            }

            @Override
            public void onCancel() {
                Log.v("refreshPaceQQTokenImpl", "onCancel");
            }
        });
    }

    /**
     * Example: errorCode -2 gives false, so there is no relogin; any other code, such as -1, gives
     * true.
     */
    private boolean checkErrorCodeNeedRelogin(UiError uiError) {
        return uiError.errorCode != ERROR_NET_IOEXCEPTION;
    }

    /**
     * Runs on the work thread. When no relogin is needed, it sends GetStWithoutPasswd, whose
     * result arrives in OnGetStWithoutPasswd.
     */
    private void refreshTokenImpl() {

        if (needReLogin()) {
            QRomLog.e(TAG, "need re login");
            handleRelogin();

        } else {
            QRomLog.e(TAG, "do not need re login, to refresh a2 ticket");
            RomAccountInfo romAccountInfo = AccountManager.getInstance().getLoginAccountIdInfo();
            // Account info is read again here, separately from the read in needReLogin, so this
            // check covers a change between the two reads.
            if (romAccountInfo == null) {
                QRomLog.e(TAG, "romAccountInfo is null");
                return;
            }
            String qqId = romAccountInfo.getSAccount();
            WUserSigInfo userSigInfo = new WUserSigInfo();

            // Uses the QQAppInfo constants, APP_ID as both source and destination app, rather than
            // the mAppId and mSubAppId given to init.
            mWtLoginHelper.GetStWithoutPasswd(qqId, QQAppInfo.APP_ID, QQAppInfo.APP_ID, QQAppInfo.SUB_APP_ID,
                    mMainSigMap, userSigInfo);
            return;
        }
    }

    /**
     * True when there is no logged-in account info, or when the wtlogin helper reports that this
     * account needs a password login for APP_ID.
     */
    private boolean needReLogin() {
        boolean isNeedLogin = false;

        RomAccountInfo romAccountInfo = AccountManager.getInstance().getLoginAccountIdInfo();
        if (romAccountInfo == null) {
            QRomLog.e(TAG, "romAccountInfo is null");
            isNeedLogin = true;
        } else {
            String qqId = romAccountInfo.getSAccount();
            isNeedLogin = mWtLoginHelper.IsNeedLoginWithPasswd(qqId, QQAppInfo.APP_ID);
        }

        return isNeedLogin;
    }

    private boolean paceqqneedReLogin() {
        return mTencent.isSessionValid();
    }

    /**
     * Returns "" when the package lookup throws; a null versionName from PackageInfo is passed
     * through as is.
     */
    private String getAppVerName() {
        String versionName = "";
        try {
            PackageManager packageManager = GlobalObj.g_appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(GlobalObj.g_appContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Returns null before init has created mWtLoginHelper; otherwise it decodes the cached
     * nickname bytes with the platform default charset.
     */
    public String getNickName(String account) {
        String nickName = null;
        if (mWtLoginHelper != null) {
            WloginSimpleInfo wloginSimpleInfo = new WloginSimpleInfo();
            mWtLoginHelper.GetBasicUserInfo(account, wloginSimpleInfo);
            nickName = new String(wloginSimpleInfo._nick);
        }
        return nickName;
    }
}
