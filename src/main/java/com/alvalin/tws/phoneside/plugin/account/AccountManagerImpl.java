/*
 * Keeps the phone-side login state for a QQ or WeChat account in a private SharedPreferences file
 * and passes account and head-image events to registered observers. A lazily created singleton
 * wires itself to WXHelper and QQHelper observers and to a device-connection receiver. It runs
 * queued work on a dedicated HandlerThread and posts notifications to the handler of the thread
 * that constructed it. Login flows store the account through saveAccount, which reconnects the
 * device and loads the user profile on a first login; token expiry, profile failure and logout
 * clear state and notify listeners. Head images are fetched by URL, cached to one file and retried
 * a bounded number of times.
 */
package com.alvalin.tws.phoneside.plugin.account;

import TRom.RomAccountInfo;
import TRom.paceprofile.UserProfile;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tws.framework.common.ConnectionStrategy;
import com.tencent.tws.framework.common.DevMgr;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.business.AccountManager;
import com.tencent.tws.phoneside.business.WeChatAccessTokenInfo;
import com.tencent.tws.phoneside.business.WeChatAppInfo;
import com.tencent.tws.phoneside.business.WeChatUserInfo;
import com.tencent.tws.phoneside.userInfo.UserInfoUtils;
import com.tencent.tws.phoneside.utils.BitmapUtils;
import com.tencent.tws.phoneside.utils.PreferencesUtils;
import com.tencent.tws.util.AccountUtil;
import com.tencent.tws.util.Const;
import com.tencent.tws.util.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

import tws.component.log.TwsLog;

/**
 * 管理微信/QQ账号的单例对象 微信相关操作,请放到WXHelper中,QQ相关操作放到QQHelper中 AccountManager只负责保存账号
 */
public final class AccountManagerImpl extends AccountManager {
    /**
     * Written once under instanceLock and read without it; volatile makes the fully built object
     * visible to threads that take the fast path in obtainInstance.
     */
    private static volatile AccountManager instance;
    private static Object instanceLock = new Object();

    // 通知id，按removeNotify的类型1~4对应
    int notifyIdType1 = 20001;
    int notifyIdType2 = 20002;
    int notifyIdType3 = 20003;
    int notifyIdType4 = 20004;
    /**
     * Not mapped by removeNotify, which cancels only the four typed ids.
     */
    static int notifyIdExtra = 20005;

    NotificationManager notificationManager = null;

    Context context;
    private IWXAPI wxApi;
    private QQLoginObserver qqLoginObserver;
    private WXObserver wxTokenObserver;
    private AccountManager.IAccessTokenObserver accessTokenObserver;
    private AccountManager.IWXAuthStateListener authStateListener;
    private ConnectionReceiver connectionReceiver;
    /**
     * Holds the id returned by the latest asyncGetAccessToken call made through loginWX,
     * getNewRefreshTokenForMsg or refreshLoginAccessToken; each of these calls overwrites it.
     */
    long refreshTokenRequestId = 0;
    private HandlerThread workThread;
    private Handler workHandler;
    private Handler mainHandler;
    /**
     * Guarded by synchronizing on the list itself; every add, remove and notification loop in this
     * class locks it before touching it.
     */
    List<IAccountObserver> accountObservers = new ArrayList<IAccountObserver>();
    List<IHeadimgObserver> headimgObservers = new ArrayList<IHeadimgObserver>();
    /**
     * Counts failed head-image downloads since the last onHeadImgUrlGet; getAndSaveHeadImg stops
     * re-queuing once the count exceeds 3.
     */
    int pullHeadImgRetryTimes = 0;
    /**
     * Private file "sp_account" holding account type, tokens, open ids, nicknames, the head-image
     * URL and flags; clearSPAccount wipes it wholesale.
     */
    SharedPreferences prefs;

    /**
     * Double-checked locking: the unlocked null check skips the lock once the instance exists, and
     * the second check stops two racing first callers from both constructing. The constructor
     * calls new Handler() without a looper, so the first call must come from a thread that has a
     * Looper, or Handler construction throws.
     */
    public static AccountManager obtainInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null)
                    instance = new AccountManagerImpl();
            }
        }
        return instance;
    }

    private AccountManagerImpl() {
        context = GlobalObj.g_appContext;
        // The same API object is handed to WXHelper, so WeChat requests and handleWeChatIntent
        // share one registration.
        wxApi = WXAPIFactory.createWXAPI(GlobalObj.g_appContext, WeChatAppInfo.getAppId(context), true);
        WXHelper.getInstance().setWXApi(wxApi, WeChatAppInfo.getAppId(context));
        QQHelper.getInstance().init(1600000642L, 1L);
        // Per-account folders under the app's private files dir, e.g.
        // <filesDir>/loginAccount/wechat/; handleCopyWXAccountFileToSP reads <openid>.txt from the
        // WeChat one.
        ACCOUNT_WX_FILE_FOLDER = GlobalObj.g_appContext.getFilesDir().getPath() + File.separator + "loginAccount"
                + File.separator + "wechat" + File.separator;
        ACCOUNT_QQ_FILE_FOLDER = GlobalObj.g_appContext.getFilesDir().getPath() + File.separator + "loginAccount"
                + File.separator + "QQ" + File.separator;
        File wxDir = new File(ACCOUNT_WX_FILE_FOLDER);
        // mkdirs also creates the missing loginAccount parent; its boolean result is not checked.
        if (!wxDir.exists()) {
            wxDir.mkdirs();
        }
        File qqDir = new File(ACCOUNT_QQ_FILE_FOLDER);
        if (!qqDir.exists()) {
            qqDir.mkdirs();
        }

        // Each observer is built with a reference back to this manager so its callbacks can reach
        // the package-private handle methods.
        accessTokenObserver = new AccessTokenObserver(this);
        WXHelper.getInstance().addAccessTokenObserver(accessTokenObserver);
        wxTokenObserver = new WXObserver(this);
        WXHelper.getInstance().addWXObserver(wxTokenObserver);
        qqLoginObserver = new QQLoginObserver(this);
        QQHelper.getInstance().addLoginObserver(qqLoginObserver);
        // 监听设备连接/断开的广播
        connectionReceiver = new ConnectionReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Action.Tws.device_connected");
        intentFilter.addAction("Action.Tws.device_active_disconnected");
        intentFilter.addAction("Action.Tws.device_passive_disconnected");
        // Registered on the application context for the three device connect/disconnect actions,
        // so it lives as long as the singleton.
        context.registerReceiver(connectionReceiver, intentFilter);
        prefs = GlobalObj.g_appContext.getSharedPreferences("sp_account", Context.MODE_PRIVATE);
        // Dedicated looper thread for queued work; pullHeadImg, notifyFirstLoginSuccess and the
        // constructor post to it.
        workThread = new HandlerThread("work_thread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper(), new WorkHandlerCallback(this));
        // Bound to the looper of the constructing thread; showNotification and
        // startWechatAuthForPay post to it.
        mainHandler = new Handler();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Code 3 is queued only after every field above has been assigned.
        workHandler.sendEmptyMessage(3);
    }

    /**
     * Tells head-image observers first, then restores the cached image. With a known last URL but
     * no file at getHeadImgPath, the image is downloaded again; with no saved URL, nothing is
     * pulled.
     */
    void handleDevConnected() {
        QRomLog.d("AccountManager", "handleDevConntected, notifyObserverDevConnected");
        synchronized (headimgObservers) {
            for (IHeadimgObserver observer : headimgObservers) {
                observer.onDeviceConnceted();
            }
        }
        String lastHeadImgUrl = getLastHeadImgUrl();
        if (TextUtils.isEmpty(lastHeadImgUrl)) {
            QRomLog.e("AccountManager", "handleDevConntected, lastHeadImgUrl is empty, ignore");
        } else if (!FileUtils.isFileExist(getHeadImgPath())) {
            QRomLog.d("AccountManager", "handleDevConntected, " + getHeadImgPath() + " is not exist, to pull");
            pullHeadImg(lastHeadImgUrl);
        }
    }

    void handleDevDisconnected(int type) {
        // 无需处理
    }

    /**
     * Maps a profile failure to the login kind: QQ (0) observers get onQQLoginFail, and WeChat (1)
     * observers get a failed access-token result with id -1; any other type notifies nobody.
     * Logout runs in every case and wipes prefs.
     */
    void handleGetProfileFail(int errorCode, UserProfile profile) {
        int loginAccountType = getLoginAccountType();
        if (loginAccountType == 0) {
            notifyQQLoginFail("Login error for get profile failed");
        } else if (loginAccountType == 1) {
            synchronized (accountObservers) {
                for (IAccountObserver observer : accountObservers) {
                    try {
                        observer.onWXGetAccessTokenResult(-1L, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        logout();
    }

    /**
     * Persists the fetched profile and stores its rom id under "band_id", then finishes
     * first-login handling, which clears the first-login flag.
     */
    void handleGetProfileSuc(int result, UserProfile profile) {
        TwsLog.w("AccountManager", "[handleGetProfileSuc] romid = " + profile.rom_id + " phone = " + profile.phone_num);
        UserInfoUtils.saveUserProfile(GlobalObj.g_appContext, profile);
        PreferencesUtils.putLong(GlobalObj.g_appContext, "band_id", profile.getRom_id());
        notifyFirstLoginSuccess();
    }

    /**
     * 从网络拉取头像并保存到本地，失败时重试
     */
    void getAndSaveHeadImg(Message msg) {
        QRomLog.d("AccountManager", "getAndSaveHeadImg");
        // msg.obj must be the URL String queued by pullHeadImg; any other type fails the cast.
        String headImgUrl = (String) msg.obj;
        if (TextUtils.isEmpty(headImgUrl)) {
            QRomLog.e("AccountManager", "getAndSaveHeadImg, headimgUrl is empty");
        } else if (!BitmapUtils.saveImgFileFromUrl(headImgUrl, Const.ACCOUNT_HEAD_IMG_DIR, ACCOUNT_HEAD_IMG_FILE_NAME)) {
            QRomLog.e("AccountManager", "getAndSaveHeadImgFail, retry");
            // Retry trace: failures raise the count to 1, 2 and 3, and each one re-queues the
            // download. The fourth failure makes it 4 > 3 and stops, so one URL gets at most four
            // attempts until onHeadImgUrlGet resets the count.
            pullHeadImgRetryTimes++;
            QRomLog.d("AccountManager", "retryToPullHeadImg, m_iRetryTimesOfPullHeadImg is : " + pullHeadImgRetryTimes);
            if (pullHeadImgRetryTimes > 3) {
                QRomLog.d("AccountManager", "retryToPullHeadImg, reach the max retry times : " + String.valueOf(3));
            } else {
                pullHeadImg(headImgUrl);
            }
        } else {
            // The URL is recorded only after the file is saved, so getLastHeadImgUrl reflects the
            // image actually on disk and a failed download is pulled again when the same URL next
            // arrives.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("sp_key_headimg_url", headImgUrl);
            editor.commit();
            notifyHeadimgGet(getHeadImgPath());
        }
    }

    /**
     * A null info is only logged; otherwise its head-image URL goes through the compare-and-pull
     * logic of onHeadImgUrlGet.
     */
    void handleWXUserInfoGet(WeChatUserInfo info) {
        if (info == null) {
            QRomLog.e("AccountManager", "weChatUserInfo is null");
        } else {
            onHeadImgUrlGet(info.headimgurl);
        }
    }

    /**
     * Observers run on the caller's thread while the list lock is held.
     */
    void notifyHeadimgGet(String headImgPath) {
        synchronized (headimgObservers) {
            for (IHeadimgObserver observer : headimgObservers) {
                observer.onHeadimgGet(headImgPath);
            }
        }
    }

    /**
     * 把文件中保存的微信账号信息拷贝到sp中，之后删除文件
     */
    void handleCopyWXAccountFileToSP() {
        // Migration runs only for a WeChat login (type 1) with a saved login open id, because that
        // id names the file.
        if (getLoginAccountType() != 1) {
            QRomLog.d("AccountManager", "handleCopyWXAccountFileToSP, this is not login wx, ignore");
        } else {
            String loginRecvMsgOpenId = getRecvMsgOpenIdOfLogin();
            if (TextUtils.isEmpty(loginRecvMsgOpenId)) {
                QRomLog.d("AccountManager", "handleCopyWXAccountFileToSP, loginRecvMsgOpenId is empty");
            } else {
                // For open id "abc" this is the WeChat folder plus "abc.txt".
                String filePath = ACCOUNT_WX_FILE_FOLDER + loginRecvMsgOpenId + ".txt";
                if (!FileUtils.isFileExist(filePath)) {
                    QRomLog.e("AccountManager", "handleCopyWXAccountFileToSP err, file not exist");
                } else {
                    // A null read skips parsing, but the file is still deleted below.
                    byte[] bytes = FileUtils.getBytes(filePath);
                    try {
                        if (bytes != null) {
                            // The file is expected to hold "atoken;expireIn;rtoken;openId;scope" in
                            // that order, the scope possibly empty. A second field that is not an int
                            // skips the copy, and the scope keeps its comma-joined form for
                            // getWeChatAccessTokenInfo to split.
                            String[] fields = new String(bytes).split(";", -1);
                            String atoken = fields[0];
                            int expireIn = Integer.parseInt(fields[1]);
                            String rtoken = fields[2];
                            String openId = fields[3];
                            String scope = fields[4];
                            // All five keys are committed together and overwrite any token info
                            // already in prefs.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("sp_wx_key_atoken", atoken);
                            editor.putInt("sp_wx_key_expire_in", expireIn);
                            editor.putString("sp_wx_key_rtoken", rtoken);
                            editor.putString("sp_wx_key_openid", openId);
                            editor.putString("sp_wx_key_scope", scope);
                            editor.commit();
                        }
                    } catch (NumberFormatException e) {
                        QRomLog.e("AccountManager", "handleCopyWXAccountFileToSP, expireIn is not a number");
                    }
                    // Deleted after any attempt, including one with a non-numeric expireIn, so a
                    // bad file is not read again.
                    FileUtils.deleteFile(filePath);
                }
            }
        }
    }

    /**
     * Queues code 4 with the account type on the work thread before telling observers. It then
     * clears the first-login flag, so saveAccount stops reloading the profile until clearSPAccount
     * restores the default.
     */
    void notifyFirstLoginSuccess() {
        int loginAccountType = getLoginAccountType();
        Message msg = Message.obtain(workHandler, 4, Integer.valueOf(loginAccountType));
        workHandler.sendMessage(msg);
        synchronized (accountObservers) {
            for (IAccountObserver observer : accountObservers) {
                try {
                    observer.onFirstLoginSuccess(loginAccountType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        setNotFirstLogin();
    }

    /**
     * 启动微信授权请求
     */
    @Override
    public void loginWX() {
        // 先清掉msg openId, accessToken信息
        deleteRecvMsgOpenIdOfLogin();
        // With the open id blank, getWeChatAccessTokenInfo returns null until a new token is
        // saved.
        deleteWechatAccessTokenInfo();

        // Type 1 is the login token request; its id replaces refreshTokenRequestId.
        refreshTokenRequestId = WXHelper.getInstance().asyncGetAccessToken(1);
    }

    /**
     * 退出账号（清除保存的账号信息）
     */
    @Override
    public void logout() {
        QRomLog.d("AccountManager", "logout");
        // 终止请求
        WXHelper.getInstance().stopRequest();
        
        // Clears every key, so the account type reads 2 (not logged in), isFirstLogin returns true
        // again, and the head-image URL and WeChat tokens are gone.
        clearSPAccount();

        // LogoutRunnable runs on its own thread, so logout returns without waiting for it.
        new Thread(new LogoutRunnable(this)).start();


        // Observers hear onLogout only after prefs are cleared, so any read they make sees the
        // logged-out state.
        synchronized (accountObservers) {
            for (IAccountObserver observer : accountObservers) {
                observer.onLogout();
            }
        }
    }

    public AccountManager.ENUM_GET_ATOKEN_RESULT accessToken(StringBuffer accessToken, StringBuffer openId) {
        return WXHelper.getInstance().getAccessToken(accessToken, openId);
    }

    public long asyncGetAccessToken(int type) {
        return WXHelper.getInstance().asyncGetAccessToken(type);
    }

    public void addAccessTokenObserver(IAccessTokenObserver accessTokenObserver) {
        WXHelper.getInstance().addAccessTokenObserver(accessTokenObserver);
    }

    public void notifyWXAccountChanged() {
        synchronized (accountObservers) {
            for (IAccountObserver observer : accountObservers) {
                observer.onWXAccountChanged();
            }
        }
    }

    public void init() {
        WXHelper.getInstance().init();
    }

    @Override
    public void addAccountObserver(IAccountObserver accountObserver) {
        // Duplicates are ignored, so an observer registered twice is still notified once per
        // event.
        synchronized (accountObservers) {
            if (accountObservers.contains(accountObserver)) {
                QRomLog.d("AccountManager",
                        "addAccountObserver, mAccountObservers have this observer, do not add again! observer is = "
                                + accountObserver);
            } else {
                accountObservers.add(accountObserver);
            }
        }
    }

    @Override
    public void removeAccountObserver(IAccountObserver observer) {
        synchronized (accountObservers) {
            accountObservers.remove(observer);
        }
    }

    public void addHeadimgObserver(IHeadimgObserver headimgObserver) {
        synchronized (headimgObservers) {
            if (headimgObservers.contains(headimgObserver)) {
                QRomLog.d("AccountManager", "mHeadimgObservers have this observer, not need to add again! iHeadimgObserver is "
                        + headimgObserver);
            } else {
                headimgObservers.add(headimgObserver);
            }
        }
    }

    public void removeHeadimgObserver(IHeadimgObserver headimgObserver) {
        synchronized (headimgObservers) {
            headimgObservers.remove(headimgObserver);
        }

    }

    /**
     * Posting to mainHandler makes the notification run on the constructing thread's looper,
     * whatever thread calls this method.
     */
    public void showNotification(final int contentResId, final int type) {
        mainHandler.post(new NotificationRunnable(this, type, contentResId));

    }

    /**
     * 清除指定通知
     */
    public void removeNotify(int notifyId) {
        // Maps type 1..4 to ids 20001..20004, so 3 cancels 20003; any other value leaves type at 0
        // and cancels nothing.
        int type = 0;
        switch (notifyId) {
        case 1:
            type = notifyIdType1;
            break;
        case 2:
            type = notifyIdType2;
            break;
        case 3:
            type = notifyIdType3;
            break;
        case 4:
            type = notifyIdType4;
            break;
        default:
            break;
        }
        if (type != 0) {
            QRomLog.d("AccountManager", "nofityId = " + type);
            notificationManager.cancel(type);
        }
    }

    public void notifyWXRevMsgNotSupport() {
        synchronized (accountObservers) {
            for (IAccountObserver observer : accountObservers) {
                observer.onWXRevMsgNotSupport();
            }
        }
    }

    @Override
    public void notifyWXRTokenExpire(int type) {
        // 如果refresh token过期，那么就要重新登录
        if (type == 2) {
            // Type 2 marks the message-receiving refresh token as expired. The flag stays true
            // until setWXMsgRTokenNotExpire, and this branch does not disconnect the device.
            QRomLog.i("AccountManager", "notifyWXRTokenExpire of msg");
            showNotification(2063990808, 4);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("sp_key_msg_rtoken_expire", true);
            editor.commit();

            synchronized (accountObservers) {
                for (IAccountObserver observer : accountObservers) {
                    try {
                        observer.onWXRTokenExpireOfMsg();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // Any other type is treated as the login token: the account is flagged expired, the
            // device is disconnected, and observers are asked to log in again with type 1.
            QRomLog.i("AccountManager", "notifyWXRTokenExpire of login, asyncDisconnectDev");
            // 判断 logintoken 过期，则关闭连接，发起重新登录
            AccountUtil.setLoginAccountExpire();
            DevMgr.getInstance().asyncDisconnectDev();
            showNotification(2063990794, 2);

            synchronized (accountObservers) {
                for (IAccountObserver observer : accountObservers) {
                    try {
                        observer.onNeedRelogin(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Registers the app id, read from WeChatAppInfo on each call, with the shared IWXAPI.
     */
    public boolean registerWeChatApp() {
        return wxApi.registerApp(getWeChatAppId());
    }

    public String getWeChatAppId() {
        return WeChatAppInfo.getAppId(GlobalObj.g_appContext);
    }

    public String getWeChatAppSecret() {
        return WeChatAppInfo.getAppSecret(GlobalObj.g_appContext);
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }

    /**
     * The listener is stored before either branch, so getWXAuthStateListener returns it whichever
     * path is taken.
     */
    public void startWechatAuthForPay(IWXAuthStateListener authStateListener) {
        this.authStateListener = authStateListener;
        if (isAppInBackground()) {
            showNotification(2063990809, 5);
        } else {
            mainHandler.post(new WXAuthForPayRunnable(this));
        }
    }

    /**
     * Reads the public static field isbackground of GoerHomeActivity by reflection. If the class
     * or field is missing or unreadable, the default true is kept, so startWechatAuthForPay shows
     * the notification instead of posting the auth runnable.
     */
    private static boolean isAppInBackground() {
        boolean result = true;

        try {
            Class<?> goerHomeClz = Class.forName("com.tencent.tws.phoneside.home.GoerHomeActivity");
            try {
                Field isbackgroundField = goerHomeClz.getField("isbackground");
                try {
                    result = isbackgroundField.getBoolean(null);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getNickName() {
        return prefs.getString("sp_key_nick_name", "");
    }

    // 账号类型：0 QQ，1 微信，2 未登录
    @Override
    public int getLoginAccountType() {
        // An absent key yields 2, the not-logged-in value.
        int accountType = prefs.getInt("sp_key_account_type", 2);
        return accountType;
    }

    public void setLoginAccountType(int accountType) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sp_key_account_type", accountType);
        editor.commit();
    }

    @Override
    public WeChatAccessTokenInfo getWeChatAccessTokenInfo() {
        // Absent keys yield empty strings and an expireIn of -1; after
        // deleteWechatAccessTokenInfo, expireIn reads 0 instead.
        String atoken = prefs.getString("sp_wx_key_atoken", "");
        int expireIn = prefs.getInt("sp_wx_key_expire_in", -1);
        String rtoken = prefs.getString("sp_wx_key_rtoken", "");
        String openId = prefs.getString("sp_wx_key_openid", "");
        String scopeString = prefs.getString("sp_wx_key_scope", "");

        WeChatAccessTokenInfo accessTokenInfo = null;

        // An empty open id means there is no usable token, as after deleteWechatAccessTokenInfo or
        // logout.
        if (TextUtils.isEmpty(openId)) {
            QRomLog.d("AccountManager", "getWeChatAccessTokenInfo, open id is empty, return null");
            return null;
        }

        // Undoes the comma join in saveWeChatAccessTokenInfo: "a,b" gives {"a","b"}, while an
        // empty string gives a one-element array holding "".
        String[] scope = scopeString.split(",");
        accessTokenInfo = new WeChatAccessTokenInfo(atoken, expireIn, rtoken, openId, scope);
        return accessTokenInfo;
    }

    /**
     * 保存微信token信息
     */
    @Override
    public void saveWeChatAccessTokenInfo(WeChatAccessTokenInfo info) {
        // info must be non-null, since its getters are called directly.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sp_wx_key_atoken", info.accessToken());
        editor.putInt("sp_wx_key_expire_in", info.expireIn());
        editor.putString("sp_wx_key_rtoken", info.refreshToken());
        editor.putString("sp_wx_key_openid", info.openId());

        // Joins the scopes with commas and no trailing comma: {"a","b"} becomes "a,b", an empty
        // array gives "", and a null array is logged and stored as "".
        String strScope = "";
        String[] strScopeArray = info.arrOfScope();
        if (strScopeArray == null) {
            QRomLog.e("AccountManager", "strScopeArray is null");
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < strScopeArray.length; i++) {
                if (i != strScopeArray.length - 1) {
                    sb.append(strScopeArray[i] + ",");
                } else {
                    sb.append(strScopeArray[i]);
                }
            }
            strScope = sb.toString();
        }
        editor.putString("sp_wx_key_scope", strScope);
        editor.commit();

    }

    /**
     * 保存微信用户信息
     */
    @Override
    public void saveWXUserInfo(WeChatUserInfo info) {

        // The nickname goes to both the generic key and the WeChat key, so getNickName and
        // getWechatNickname agree after this call.
        String wxUnionId = info.unionid;
        String nickName = info.nickName;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sp_key_wx_unionid", wxUnionId);
        editor.putString("sp_key_nick_name", nickName);
        editor.putString("sp_key_wx_nick_name", nickName);
        editor.commit();

        synchronized (accountObservers) {
            for (IAccountObserver observer : accountObservers) {
                try {
                    observer.onWXGetUserInfoSuc(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getHeadImgPath() {
        return Const.ACCOUNT_HEAD_IMG_DIR + ACCOUNT_HEAD_IMG_FILE_NAME;
    }

    /**
     * Blanks the five token keys rather than removing them; the empty open id is what makes
     * getWeChatAccessTokenInfo return null.
     */
    public void deleteWechatAccessTokenInfo() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sp_wx_key_atoken", "");
        editor.putInt("sp_wx_key_expire_in", 0);
        editor.putString("sp_wx_key_rtoken", "");
        editor.putString("sp_wx_key_openid", "");
        editor.putString("sp_wx_key_scope", "");
        editor.commit();
    }

    public String getWechatLoginUnionId() {
        String wechatUnionId = prefs.getString("sp_key_wx_unionid", "");
        QRomLog.d("AccountManager", "[getWechatLoginUnionId] unionId = " + wechatUnionId);
        return wechatUnionId;
    }

    @Override
    public void saveRecvMsgOpenIdOfLogin(String openid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sp_key_recv_msg_id_of_login", openid);
        editor.commit();
    }

    public void saveRecvMsgOpenIdOfActual(String openid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sp_key_recv_msg_id_of_actual", openid);
        editor.commit();
    }

    /**
     * This open id is what getWechatOpenId returns when the login account is QQ.
     */
    public void saveWechatOpenIdForPay(String openid) {
        prefs.edit().putString("sp_wx_key_openid_pay", openid).commit();
    }

    public void deleteRecvMsgOpenIdOfLogin() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sp_key_recv_msg_id_of_login", "");
        editor.commit();
    }

    public void deleteRecvMsgOpenIdOfActual() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sp_key_recv_msg_id_of_actual", "");
        editor.commit();
    }

    @Override
    public String getRecvMsgIdOfActual() {
        return prefs.getString("sp_key_recv_msg_id_of_actual", "");
    }

    @Override
    public String getRecvMsgOpenIdOfLogin() {
        return prefs.getString("sp_key_recv_msg_id_of_login", "");
    }

    /**
     * Removes every key in sp_account, not only account data, so flags such as first-login and
     * message-token expiry also return to their defaults.
     */
    public void clearSPAccount() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public void clearLoginReq() {
        WXHelper.getInstance().clearLoginReq();
    }

    /**
     * Defaults to true when the key is absent, including right after clearSPAccount.
     */
    public boolean isFirstLogin() {
        return prefs.getBoolean("sp_key_first_login", true);
    }

    public void setNotFirstLogin() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sp_key_first_login", false);
        editor.commit();
    }
    
    @Override
    public Bitmap getHeadImgBitmap() {
        // BitmapFactory returns null when the cached file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(getHeadImgPath());
    }

    /**
     * 获取上次headImg的url
     * 
     * @return headImg的url，如果没有头像，返回""
     */
    public String getLastHeadImgUrl() {
        String headImgUrl = prefs.getString("sp_key_headimg_url", "");
        return headImgUrl;
    }

    /**
     * 重置推送头像到手表的结果为false
     */
    public void resetLastPushHeadImgToWatchResult() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sp_key_push_headimg_to_watch_suc", false);
        editor.commit();
    }

    /**
     * 保存推送头像到手表的结果
     */
    public void savePushHeadImgToWatchResult(boolean pushToWatchSuc) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sp_key_push_headimg_to_watch_suc", pushToWatchSuc);
        editor.commit();
    }

    /**
     * 更新网络的头像到本地
     */
    void pullHeadImg(String headImgUrl) {
        // Clears the push-to-watch flag first, so the new image counts as not pushed until
        // savePushHeadImgToWatchResult records success.
        resetLastPushHeadImgToWatchResult();
        // Queues code 1 on the work thread with the URL as obj, the form getAndSaveHeadImg reads.
        Message.obtain(workHandler, 1, headImgUrl).sendToTarget();
    }

    void notifyQQLoginFail(String reason) {
        synchronized (accountObservers) {
            for (IAccountObserver observer : accountObservers) {
                try {
                    observer.onQQLoginFail(reason);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void onHeadImgUrlGet(String headImgUrl) {
        QRomLog.d("AccountManager", "handleHeadImgUrlGet, resetRetryTimesOfPullHeadImg()");
        // A freshly reported URL restarts the retry budget for downloads.
        pullHeadImgRetryTimes = 0;

        // An empty URL deletes the cached file but keeps the stored URL. A URL that differs from
        // the last saved one is pulled. The same URL is pulled only if the file is missing, and if
        // the file exists but its last push did not succeed, observers are asked to push it again.
        if (TextUtils.isEmpty(headImgUrl)) {
            QRomLog.e("AccountManager", "headImgUrl is empty, delete old head img if need(happen in uninstall dm)");
            FileUtils.deleteFile(getHeadImgPath());
        } else {
            String localHeadImgUrl = getLastHeadImgUrl();
            if (!localHeadImgUrl.equals(headImgUrl)) {
                // 不相等说明用户更新过了头像，要用新头像
                QRomLog.d("AccountManager", "handleHeadImgUrlGet, headImgUrl is a new headimgurl, to pull");
                pullHeadImg(headImgUrl);
            } else {
                if (!FileUtils.isFileExist(getHeadImgPath())) {
                    QRomLog.d("AccountManager", "handleHeadImgUrlGet, local headimg is not exist, to pull a new one");
                    // 本地图片不存在，重新拉取
                    pullHeadImg(headImgUrl);
                } else {
                    // 上次推送不成功，再试一次。
                    if (!prefs.getBoolean("sp_key_push_headimg_to_watch_suc", false)) {
                        QRomLog.d("AccountManager",
                                "handleHeadImgUrlGet, local headimg push to watch fail, to notifyObserverNeedRepushToWatch");
                        String headImgPath = getHeadImgPath();
                        synchronized (headimgObservers) {
                            for (IHeadimgObserver observer : headimgObservers) {
                                observer.onNeedRepushToWatch(headImgPath);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Clears the actual receive open id and requests type 2, the message token; the returned id is
     * also kept in refreshTokenRequestId.
     */
    public long getNewRefreshTokenForMsg() {
        deleteRecvMsgOpenIdOfActual();
        refreshTokenRequestId = WXHelper.getInstance().asyncGetAccessToken(2);
        return refreshTokenRequestId;
    }
    
    public void setWeChatAccessToken(String token) {
        WXHelper.getInstance().setAccessToken(token);
    }

    public void setRefreshTokenTimeToCurrentTime() {
        WXHelper.getInstance().setRefreshTokenTimeToCurrentTime();
    }

    public boolean isMoreThan25DaysLessThan30Days() {
        return WXHelper.getInstance().isMoreThan25DaysLessThan30Days();
    }

    /**
     * 刷新登录账号的access Token
     */
    public void refreshLoginAccessToken() {
        // The type is read through AccountManager.getInstance(); type 2 (not logged in) or any
        // other value triggers no refresh.
        int type = AccountManager.getInstance().getLoginAccountType();
        if (type == 1) {
            QRomLog.d("AccountManager", "login type is wx, refresh accessToken");
            refreshTokenRequestId = WXHelper.getInstance().asyncGetAccessToken(1);
        } else if (type == 0) {
            QRomLog.d("AccountManager", "login type is QQ, refresh a2 ticket");
            QQHelper.getInstance().refreshA2Ticket();
        }
    }

    public WeChatAccessTokenInfo getWeChatAccessTokenInfoFromRomFile(String filePath) {
        return WXHelper.getInstance().readAccessTokenFromFile(filePath);
    }

    public void saveAccessTokenToFile(String filePath, WeChatAccessTokenInfo accessTokenInfo) {
        WXHelper.getInstance().saveAccessTokenToFile(filePath, accessTokenInfo);
    }

    public void setWXAuthStateListener(IWXAuthStateListener authStateListener) {
        this.authStateListener = authStateListener;
    }

    public IWXAuthStateListener getWXAuthStateListener() {
        return authStateListener;
    }

    public boolean isReceivedWXRsp() {
        return WXHelper.getInstance().receivedWXRsp;
    }

    public boolean isWXMsgRTokenExpire() {
        return prefs.getBoolean("sp_key_msg_rtoken_expire", false);
    }

    @Override
    public void setWXMsgRTokenNotExpire() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sp_key_msg_rtoken_expire", false);
        editor.commit();
    }

    /**
     * A QQ login (0) reads the pay open id and a WeChat login (1) reads the login token's open id;
     * anything else returns "".
     */
    public String getWechatOpenId() {
        String openId = "";
        int type = getLoginAccountType();
        if (type == 0) {
            openId = prefs.getString("sp_wx_key_openid_pay", "");
        } else if (type == 1) {
            openId = prefs.getString("sp_wx_key_openid", "");
        }
        QRomLog.d("AccountManager", "[getWechatOpenId] openId=" + openId);
        return openId;
    }

    @Override
    public void notifyQQNeedRelogin() {
        // Mirrors the login branch of notifyWXRTokenExpire, but observers get onNeedRelogin(0) for
        // QQ.
        QRomLog.d("AccountManager", "notifyQQNeedRelogin, asyncDisconnectDev");
        AccountUtil.setLoginAccountExpire();
        DevMgr.getInstance().asyncDisconnectDev();
        showNotification(2063990794, 2);

        synchronized (accountObservers) {
            for (IAccountObserver observer : accountObservers) {
                try {
                    observer.onNeedRelogin(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void notifyQQRefreshToken() {
        synchronized (accountObservers) {
            for (IAccountObserver observer : accountObservers) {
                try {
                    observer.onQQRefreshToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void saveAccount(int type, String account, String token) {
        // The account type is committed here and again by setLoginAccountType below. For QQ, the
        // nickname is fetched from QQHelper and kept only when non-null.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("sp_key_account_type", type);
        editor.putString("sp_key_account_id", account);
        editor.putString("sp_key_token", token);
        if (type == 0) {
            String nickName =  QQHelper.getInstance().getNickName(account);
            if (nickName != null) {
                editor.putString("sp_key_nick_name", nickName);
            }
        }
        editor.commit();
        setLoginAccountType(type);
        // 保存账号时
        // 1, 设置账号可用
        // 2，试图连接手表
        // 3，首次登录时拉取用户个人信息
        QRomLog.i("AccountManager", "onNewAccount, account id = " + account + ", connectRemoteDeviceIfDisconnect");
        // Order: mark the account usable, try to reconnect the watch, load the profile on a first
        // login, then notify observers with the account id.
        AccountUtil.setLoginAccountNotExpire();
        ConnectionStrategy.getInstance().connectRemoteDeviceIfDisconnect();

        // Stays true until notifyFirstLoginSuccess clears it, so a repeated saveAccount before
        // that loads the profile again.
        if (isFirstLogin()) {
            // 重新取个人信息。
            UserInfoUtils.loadUserInfo(new LoadUserInfoCallback(this));
        }

        synchronized (accountObservers) {
            for (IAccountObserver observer : accountObservers) {
                try {
                    observer.onAccountUpdate(account);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
    }

    @Override
    public void loginQQ(Activity activity) {
        QQHelper.getInstance().login(activity);
        
    }

    @Override
    public RomAccountInfo getLoginAccountIdInfo() {
        RomAccountInfo loginAccount = null;
        // Type 2 (not logged in) returns null, so callers must check for it.
        int accountType = prefs.getInt("sp_key_account_type", 2);
        if (accountType != 2) {
            String openId = prefs.getString("sp_key_account_id", "");
            String accessToken = prefs.getString("sp_key_token", "");
            loginAccount = new RomAccountInfo();
            loginAccount.setSAccount(openId);
            loginAccount.setSAccountToken(accessToken);
            // WeChat accounts carry the union id; every other type is filled in as a QQ account
            // with a fixed token app id.
            if (accountType == 1) {
                loginAccount.setERomAccountType(1);
                String unionid = prefs.getString("sp_key_wx_unionid", "");
                loginAccount.setSUnionId(unionid);
            } else {
                loginAccount.setITokenAppId(1600000642);
                loginAccount.setERomAccountType(0);
                loginAccount.setERomTokenType(0);
            }
        }
        return loginAccount;
    }

    public void handleQQLoginResult(Intent intent) {
        QQHelper.getInstance().handleLoginResult(intent);
        
    }

    public void handleWeChatIntent(Intent intent) {
        // A new WXEventHandler is created for each intent and receives what the IWXAPI parses from
        // it.
        wxApi.handleIntent(intent,new WXEventHandler(this));
    }

    @Override
    public void setWechatMsgUnionId(String unionId) {
        // Committed synchronously like the other setters, so a following read sees the new id.
        prefs.edit().putString("sp_key_wx_msg_union_id", unionId).commit();
    }

    @Override
    public String getWechatMsgUnionId() {
        String wechatUnionId = prefs.getString("sp_key_wx_msg_union_id", "");
        QRomLog.d("AccountManager", "[getWechatMsgUnionId] unionId = " + wechatUnionId);
        return wechatUnionId;
    }

    @Override
    public void setWechatNickname(String nickname) {
        prefs.edit().putString("sp_key_wx_nick_name", nickname).commit();
    }

    public String getWechatNickname() {
        return prefs.getString("sp_key_wx_nick_name", "");
    }
}
