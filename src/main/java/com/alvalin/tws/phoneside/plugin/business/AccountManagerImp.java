/*
 * Keeps the phone-side login account in one private SharedPreferences file and coordinates the QQ,
 * WeChat, phone and Pace server login flows around it, handing each outcome to the registered
 * observer lists. getInstance lazily builds one instance. Its constructor wires listeners into the
 * WeChat and QQ helpers, registers a device-connection receiver, restores a type 32 QQ session and
 * starts a work thread. That thread downloads the head image, refreshes tokens, moves a WeChat
 * token file into preferences and queues login statistics. A finished login calls saveAccount; on
 * a first login this runs loginPaceServer, then getUserProfile, then the first-login callbacks,
 * while expiry paths mark the account expired, disconnect the device and post a notification
 * through the main-looper handler.
 */
package com.alvalin.tws.phoneside.plugin.business;

import TRom.RomAccountInfo;
import TRom.RomAccountReq;
import TRom.RomBaseInfo;
import TRom.paceprofile.UserProfile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alvalin.tws.phoneside.plugin.login.R;
import com.alvalin.tws.phoneside.plugin.msglogin.MsgloginManager;
import com.alvalin.tws.phoneside.plugin.util.Constant;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tws.devicemanager.devicemodel.DeviceModelHelper;
import com.tencent.tws.framework.common.ConnectionStrategy;
import com.tencent.tws.framework.common.DevMgr;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.AccountManager;
import com.tencent.tws.phoneside.account.wechat.WeChatAccessTokenInfo;
import com.tencent.tws.phoneside.account.wechat.WeChatUserInfo;
import com.tencent.tws.phoneside.business.WeChatAppInfo;
import com.tencent.tws.phoneside.wup.IProfileWupManager;
import com.tencent.tws.sharelib.util.HostProxy;
import com.tencent.tws.util.AccountUtils;
import com.tencent.tws.util.BitmapUtils;
import com.tencent.tws.util.Const;
import com.tencent.tws.util.FileUtils;
import com.tencent.tws.util.NetworkUitls;
import com.tencent.tws.util.SharedPreferencesUtils;
import com.tencent.tws.util.UserInfoUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import paceunifyaccount.PaceLoginRsp;
import paceunifyaccount.PaceUnifyAccountStubAndroid;

import qrom.component.log.QRomLog;
import qrom.component.wup.apiv2.RomBaseInfoBuilder;

import tws.component.log.TwsLog;

public class AccountManagerImp extends AccountManager {
    private final static String TAG = "AccountManager";
    /**
     * volatile makes the second null check in getInstance see a fully constructed object that
     * another thread has just published.
     */
    private volatile static AccountManager instance = null;
    /**
     * Guards only the creation step in getInstance; each observer list is guarded by its own
     * monitor instead.
     */
    private static Object lockObject = new Object();

    /**
     * Default decode size for getHeadImgBitmap(); the file on disk is not resized, and
     * getOrignHeadImgBitmap decodes the whole file.
     */
    public static final int HEAD_IMG_HEIGHT = 200;
    public static final int HEAD_IMG_WIDTH = 200;

    /**
     * Name of the preferences file that holds every key below. clearSPAccount wipes the whole
     * file, so logout drops tokens, nicknames, the head-image URL and the first-login flag
     * together.
     */
    private final String SP_ACCOUNT = "sp_account";
    private final String SP_KEY_ACCOUNT_TYPE = "sp_key_account_type";
    private final String SP_KEY_UUID = "sp_key_uuid";
    private final String SP_KEY_EACCOUNT_TYPE = "sp_key_eaccount_type";
    private final String SP_KEY_BIND_PHONENUM = "sp_key_bind_phonenum";
    private final String SP_KEY_USER_ID = "sp_key_user_id";

    /**
     * Reads as true until setNotFirstLogin writes false. saveAccount checks it to decide whether
     * to log in to the Pace server, and handleGetProfileSuc returns early while it is still true.
     */
    private final String SP_KEY_FIRST_LOGIN = "sp_key_first_login";

    private final String SP_KEY_ACCOUNT_ID = "sp_key_account_id";
    private final String SP_KEY_NICK_NAME = "sp_key_nick_name";
    private final String SP_KEY_WX_NICK_NAME = "sp_key_wx_nick_name";
    private final String SP_KEY_TOKEN = "sp_key_token";
    private final String SP_KEY_WX_UNION_ID = "sp_key_wx_unionid";
    private final String SP_KEY_HEADIMG_URL = "sp_key_headimg_url";
    private final String SP_KEY_PUSH_HEADIMG_TO_WATCH_SUC = "sp_key_push_headimg_to_watch_suc";
    private final String SP_KEY_WX_RECV_MSG_ID_OF_LOGIN = "sp_key_recv_msg_id_of_login"; // 登陆微信时表。
    private final String SP_KEY_WX_RECV_MSG_ID_OF_ACTUAL = "sp_key_recv_msg_id_of_actual"; // 微信获取Access Token时，推送给微信小助手时的表。
    /**
     * Set to true by notifyWXRTokenExpire for authType 2 and back to false by
     * setWXMsgRTokenNotExpire; read through isWXMsgRTokenExpire, which defaults to false.
     */
    private final String SP_KEY_WX_MSG_RTOKEN_EXPIRE = "sp_key_msg_rtoken_expire";

    /**
     * The QQ token and expiry are stored as strings; the constructor hands the expiry string to
     * the QQ SDK unchanged when it restores a type 32 session.
     */
    private final String SP_QQ_KEY_ATOKEN = "sp_qq_key_atoken";
    private final String SP_QQ_KEY_EXPIRE_IN = "sp_qq_key_expire_in";
    private final String SP_QQ_KEY_OPENID = "sp_qq_key_openid";

    /**
     * These WeChat token keys are written together by both saveWeChatAccessTokenInfo overloads and
     * cleared together by deleteWechatAccessTokenInfo. An empty open id makes
     * getWeChatAccessTokenInfo return null.
     */
    private final String SP_WX_KEY_ATOKEN = "sp_wx_key_atoken";
    private final String SP_WX_KEY_EXPIRE_IN = "sp_wx_key_expire_in";
    private final String SP_WX_KEY_RTOKEN = "sp_wx_key_rtoken";
    private final String SP_WX_KEY_OPENID = "sp_wx_key_openid";
    /**
     * Scope is stored as one comma-joined string and split on "," when it is read back.
     */
    private final String SP_WX_KEY_ARR_SCOPE = "sp_wx_key_scope";
    private final String WORK_THREAD = "work_thread";

    /**
     * Message codes for mWorkHandler; one thread runs them one after another, in the order they
     * were sent.
     */
    private static final int MSG_ASYNC_GET_HEAD_IMG = 1; // 异步从服务器获取头像。
    private static final int MSG_ASYNC_REFRESH_ACCESS_TOKEN = 2; // 异步刷新Access Token。
    private static final int MSG_ASYNC_COPY_WX_ACCOUNT_FILE_TO_SP = 3; // 把微信账号的文件内容保存到SP中。
    private static final int MSG_ASYNC_STAT_LOGIN_TYPE = 4; // 保存登陆QID日志从而统计登陆方式。

    /**
     * Notification ids that showNotification picks by notifyType 1 to 4 and that removeNotify
     * cancels; posting again with the same id replaces the notification already shown.
     */
    private int mWXAdvanceRemindNotifyId = 20001;
    private int mAccountExpireNotifyId = 20002;
    private int mWXAccountChangedNofityId = 20003;
    private int mWXRTokenExpireMsg = 20004; // 微信小助手Access Token过期提醒用户打开所。
    /**
     * Used for notifyType 5 (the WeChat pay auth prompt); removeNotify has no case for it.
     */
    private static int NOTIFICATION_ID_WECHAT_AUTH = 20005;

    private Context mContext = null;
    private IWXAPI mWXApi = null;
    private SharedPreferences mAccountSP = null;
    /**
     * Each list is its own lock. Add, remove and every notify loop synchronize on the list, and
     * the add methods skip an observer that is already present.
     */
    private List<IPaceLoginObserver> mPaceLoginObservers = new ArrayList<IPaceLoginObserver>();
    private List<ICheckLoginStatusObserver> mCheckLoginStatusObservers = new ArrayList<ICheckLoginStatusObserver>();
    private List<IAccountObserver> mAccountObservers = new ArrayList<IAccountObserver>();
    private List<IHeadimgObserver> mHeadimgObservers = new ArrayList<IHeadimgObserver>();

    /**
     * handleHeadImgUrlGet resets the counter to 0, so a URL gets one first download plus up to
     * three retries. Failures raise the counter to 1, 2 and 3, each followed by a retry; the
     * fourth failure makes it 4, which is above the limit, and the retries stop.
     */
    private final int MAX_PULL_HEAD_IMG_COUNT = 3;
    private int m_iRetryTimesOfPullHeadImg = 0;
    private DevConnectReceiver devConnectReceiver;
    private NotificationManager notiManager = null;
    private long m_lReqIdOfAsyncGetAToken = 0; // 最新一次请求刷新token的请求id。
    /**
     * Created in initWorkHandler; every message sent to mWorkHandler runs on this single thread.
     */
    private HandlerThread mHandlerThread;
    private Handler mWorkHandler;
    public final String SP_KEY_WX_MSG_UNION_ID = "sp_key_wx_msg_union_id";

    /**
     * Held in fields so that this instance keeps references to the listener objects it hands to
     * the helpers.
     */
    private WeChatOAuthHelper.IWechatUserInfoListener iWechatUserInfoListener;
    private IAccessTokenObserver iAccessTokenObserver;
    /**
     * new Handler() binds to the looper of the thread running the constructor. showNotification
     * and launchHomeActivityForWechatPayAuth post their work through it.
     */
    private Handler mMainHandler;

    /** 微信小助手消息获取access token鉴权结果回调。 */
    private AccountManager.IWXAuthStateListener mWXAuthStateListener;

    /**
     * Receives QQ helper callbacks; set up by initQQLoginListener.
     */
    private QQAuthHelper.QQLoginListener mQQLoginListener;
    /**
     * Maps the device model string to a home Activity class name, and every model not listed falls
     * to the last branch. The result is used for notification intents, for the direct launch in
     * launchHomeActivityForWechatPayAuth and for the reflection in isGoerHomeActivityBackground.
     */
    static String getHomeClassName(){
        String homeclass ;
        String type = DeviceModelHelper.getInstance().getDeviceModel(GlobalObj.g_appContext);
        if (type.equals("NORVARIA")){
            homeclass ="com.alvalin.devicemanager.band.home.BandHomeActivity";
        }else if (type.equals("PACEKRONABY")){
            homeclass ="com.ixlanor.secondo.screens.MainActivity" ;
        }else if ( type.equals("PACELANJING")
                || type.equals("PACEBOHAI")){
            homeclass = "com.alvalin.devicemanager.common.home.CommonHomeActivity";
        }else if (type.equals("PACEMOBILE")){
            homeclass = "com.alvalin.devicemanager.mobile.home.MobileHomeActivity";
        }else {
            homeclass = "com.alvalin.devicemanager.hype.home.GoerHomeActivity";
        }
        QRomLog.d(TAG,"getHomeClassName, homeclass = "+homeclass);
        return homeclass;
    }

    /**
     * Runs from DevConnectReceiver. Head-image observers are told first. A download is queued only
     * when a head-image URL was saved earlier but the local file is gone. This path does not reset
     * the retry counter, so failed attempts already counted for an earlier download still count
     * toward the limit.
     */
    private void handleDevConntected() {
        QRomLog.d(TAG, "handleDevConntected, notifyObserverDevConnected");
        notifyObserverDevConnected();

        String lastHeadImgUrl = getLastHeadImgUrl();
        if (TextUtils.isEmpty(lastHeadImgUrl)){
            QRomLog.e(TAG,"handleDevConntected, lastHeadImgUrl is empty, ignore");
        }else {
            if (!FileUtils.isFileExist(getHeadImgPath())) {
                QRomLog.d(TAG, "handleDevConntected, " + getHeadImgPath() + " is not exist, to pull");
                asyncPullHeadImg(lastHeadImgUrl);
            }
        }
    }

    /** 通知观察者，设备已连接。 */
    private void notifyObserverDevConnected(){
        synchronized (mHeadimgObservers){
            for (IHeadimgObserver iHeadimgObserver : mHeadimgObservers){
                iHeadimgObserver.onDeviceConnceted();
            }
        }
    }

    /**
     * Double-checked locking: the unlocked check avoids taking lockObject once the instance
     * exists, and the locked check stops two threads that both saw null from building two
     * instances.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (lockObject){
                if(instance == null){
                    instance = new AccountManagerImp();
                }
            }
        }

        return instance;
    }

    /** 初始化操作放到其他接口。 */
    public void init(){
        // The constructor does not make this call, so the helper gets its save-login-token
        // listener only after a caller runs init() on the instance.
        WeChatOAuthHelper.getInstance().setSaveLoginAccessTokenInfoListener();
    }

    /**
     * initAccountFolder runs first because the static ACCOUNT_WX_FILE_FOLDER path is set only
     * there, and the migration message queued at the end of the constructor builds file paths from
     * it. That message is the first one sent to the new work thread, so it runs before any later
     * head-image, refresh or statistics message.
     */
    private AccountManagerImp() {
        mContext = GlobalObj.g_appContext;
        Constant.sContext = mContext;
        initAccountFolder();
        // This IWXAPI instance is passed to the WeChat helper and is also the one used by
        // getWXApi, handleWeChatIntent and registerWeChatApp.
        mWXApi = WXAPIFactory.createWXAPI(GlobalObj.g_appContext, WeChatAppInfo.getAppId(mContext), true);
        WeChatOAuthHelper.getInstance().init(mWXApi, WeChatAppInfo.getAppId(mContext));
        QQAuthHelper.getInstance().init(QQAppInfo.APP_ID, QQAppInfo.SUB_APP_ID);
        initWXRefreshAccessToken();
        initWXUserInfoGetListener();
        initQQLoginListener();
        registerDevConnectReceiver();

        // Must be assigned before getLoginAccountIdInfo on the next lines, which reads from it.
        mAccountSP = GlobalObj.g_appContext
                .getSharedPreferences(SP_ACCOUNT, Activity.MODE_PRIVATE);
        Tencent mTencent = QQAuthHelper.getInstance().getTencentApi();
        RomAccountInfo accountinfo = this.getLoginAccountIdInfo();
        String expirein = mAccountSP.getString(SP_QQ_KEY_EXPIRE_IN, "");

        // 0x20 equals 32, the type that refreshLoginAccessToken routes to asyncRefreshPaceQQToken.
        // For that type the saved token, the stored expiry string and the account id are loaded
        // into the QQ SDK object.
        if(accountinfo != null && accountinfo.getERomAccountType() == 0x20) {
            mTencent.setAccessToken(accountinfo.getSAccountToken(),expirein);
            mTencent.setOpenId(accountinfo.getSAccount());

        }

        // 准备异步刷新头像、刷新access token的handler。
        initWorkHandler();
        // The handler is created on the constructing thread; showNotification relies on it being
        // non-null.
        mMainHandler = new Handler();
        notiManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // 在WX的账号文件保存到SP中之前，其他走到这里的地方，不需要这个调用。
        mWorkHandler.sendEmptyMessage(MSG_ASYNC_COPY_WX_ACCOUNT_FILE_TO_SP);
    }


    /**
     * No handler is given, so onReceive runs on the main thread. The two disconnect actions are
     * delivered but match neither branch in onReceive, so they have no effect.
     */
    private void registerDevConnectReceiver() {
        devConnectReceiver = new DevConnectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Action.Tws.device_connected");
        filter.addAction("Action.Tws.device_active_disconnected");
        filter.addAction("Action.Tws.device_passive_disconnected");
        //qq relogin
        filter.addAction("Action.Tws.device_qq_relogin");
        mContext.registerReceiver(devConnectReceiver, filter);
    }

    private class DevConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("Action.Tws.device_connected")) {
                handleDevConntected();
            }
            else if("Action.Tws.device_qq_relogin".equals(action)){
                // A broadcast asking for QQ re-login follows the same path as the helper's
                // onNeedRelogin callback.
                notifyQQNeedRelogin();
            }
        }
    }

    private void initWXUserInfoGetListener() {
        iWechatUserInfoListener = new WeChatOAuthHelper.IWechatUserInfoListener() {

            @Override
            public void onWechatUserInfoGet(WeChatUserInfo weChatUserInfo) {
                handleWechatGetUserInfo(weChatUserInfo);
            }
        };
        WeChatOAuthHelper.getInstance().setWechatUserInfoListener(iWechatUserInfoListener);
    }

    /**
     * A null user info is logged and dropped.
     */
    private void handleWechatGetUserInfo(WeChatUserInfo weChatUserInfo){
        if (weChatUserInfo == null){
            QRomLog.e(TAG, "weChatUserInfo is null");
            return;
        }

        // isFromProfile is false, so a changed URL does not replace an existing local file; only
        // refreshGetHeadImage, fed from the user profile, does that.
        handleHeadImgUrlGet(weChatUserInfo.headimgurl, false);
    }

    private void initWorkHandler() {
        mHandlerThread = new HandlerThread(WORK_THREAD);
        mHandlerThread.start();

        // Returning false from the Callback also lets Handler.handleMessage run, and a plain
        // Handler's handleMessage does nothing.
        mWorkHandler = new Handler(mHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_ASYNC_GET_HEAD_IMG:
                        getAndSaveHeadImg(msg);
                        break;

                    case MSG_ASYNC_REFRESH_ACCESS_TOKEN:
                        refreshLoginAccessToken();
                        break;

                    case MSG_ASYNC_COPY_WX_ACCOUNT_FILE_TO_SP:
                        handleCopyWXAccountFileToSP();
                        break;
                    case MSG_ASYNC_STAT_LOGIN_TYPE:
                        // asyncQStatLoginData boxes the account type into msg.obj; a null or
                        // non-Integer obj is dropped.
                        if (msg.obj == null || !(msg.obj instanceof Integer)){
                            break;
                        }

                        int accountType = (int) msg.obj;
                        handleLoginQStatData(accountType);
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
    }

    /** 把Wechat的账号文件迁移到SharedPreference。 */
    private void handleCopyWXAccountFileToSP() {
        // 1、判断是否是登陆微信。
        if (getLoginAccountType() != 1){
            // Only a WeChat login (type 1) is migrated; for any other type the file is left in
            // place.
            QRomLog.d(TAG,"handleCopyWXAccountFileToSP, this is not login wx, ignore");
            return;
        }

        // 2、判断SP记录的OpenId是否为空，如果不为空，则使用这个ID寻找文件。
        // 这个逻辑主要用于区分微信登陆账号，和小助手的账号的区分。
        String loginRecvMsgOpenId = getRecvMsgOpenIdOfLogin();
        if (TextUtils.isEmpty(loginRecvMsgOpenId)){
            QRomLog.d(TAG,"handleCopyWXAccountFileToSP, loginRecvMsgOpenId is empty");
            return;
        }

        // 3、使用这个Id寻找Token文件。
        String weChatAccessTokenPath = AccountManager.ACCOUNT_WX_FILE_FOLDER + loginRecvMsgOpenId + ".txt";
        if (!FileUtils.isFileExist(weChatAccessTokenPath)){
            QRomLog.e(TAG, "handleCopyWXAccountFileToSP err, file not exist");
            return;
        }

        // The file is deleted after this call even when the read returned null or the expire-in
        // field failed to parse, so each file is migrated at most once.
        getTokenInfoFromFileAndSaveToSP(weChatAccessTokenPath);

        // 4、删除源文件。
        FileUtils.deleteFile(weChatAccessTokenPath);
    }

    /** 从文件中读取WX的Token信息，并保存到SP中。 */
    private void getTokenInfoFromFileAndSaveToSP(String weChatAccessTokenPath) {
        // 2、读出文件内容。
        byte[] result = FileUtils.getBytes(weChatAccessTokenPath);
        if (result != null) {
            // new String(byte[]) decodes the bytes with the platform default charset.
            String resultContent = new String(result);
            // The file holds five semicolon-separated fields: access token, expire-in integer,
            // refresh token, open id and scope. The -1 limit keeps trailing empty fields, so
            // "a;7200;r;o;" splits into five parts with an empty scope rather than four.
            String[] resultContentArray = resultContent.split(";", -1);

            // 3、保存配置。
            String strAccessToken = resultContentArray[0];
            int nExpireIn;
            try {
                // A non-numeric expire-in returns before anything is written, so the stored token
                // keys keep their previous values.
                nExpireIn = Integer.parseInt(resultContentArray[1]);
            } catch (NumberFormatException e) {
                QRomLog.e(TAG, "getTokenInfoFromFileAndSaveToSP, expireIn is not a number");
                return;
            }
            String strRefreshToken = resultContentArray[2];
            String strOpenId = resultContentArray[3];
            String strScope = resultContentArray[4];
            saveWeChatAccessTokenInfo(strAccessToken, nExpireIn, strRefreshToken, strOpenId, strScope);
        }
    }

    private void getAndSaveHeadImg(Message msg) {
        String headimgUrl = (String) msg.obj;
        // Attaches a new RuntimeException only so the log carries the caller's stack trace;
        // nothing is thrown.
        QRomLog.d(TAG,"getAndSaveHeadImg headimgUrl = "+headimgUrl, new RuntimeException());
        if (TextUtils.isEmpty(headimgUrl)){
            QRomLog.e(TAG,"getAndSaveHeadImg, headimgUrl is empty");
            return;
        }

        // Runs on the work thread. The URL is written by saveHeadImgUrl only here, after a
        // successful download into the fixed head-image path, or removed by clearSPAccount.
        boolean saveSuc = BitmapUtils.saveImgFileFromUrl(headimgUrl, Const.ACCOUNT_HEAD_IMG_DIR,
                AccountManager.ACCOUNT_HEAD_IMG_FILE_NAME);
        if (!saveSuc){
            QRomLog.e(TAG, "getAndSaveHeadImgFail, retry");
            retryToPullHeadImg(headimgUrl);
        }else {
            // Observers receive the local file path, not the URL, and they are called on the work
            // thread.
            saveHeadImgUrl(headimgUrl);
            notifyObserverHeadimgGet(getHeadImgPath());
        }
    }

    private void notifyObserverHeadimgGet(String localHeadimgPath) {
        synchronized (mHeadimgObservers){
            for (IHeadimgObserver iHeadimgObserver : mHeadimgObservers){
                iHeadimgObserver.onHeadimgGet(localHeadimgPath);
            }
        }
    }

    /**
     * Fired by handleHeadImgUrlGet when the local file exists but the last push to the watch was
     * not recorded as a success; observers get the local path to send again.
     */
    private void notifyObserverNeedRepushToWatch(String localHeadimgPath){
        synchronized (mHeadimgObservers){
            for (IHeadimgObserver iHeadimgObserver : mHeadimgObservers){
                iHeadimgObserver.onNeedRepushToWatch(localHeadimgPath);
            }
        }
    }

    /**
     * Routes QQ helper events: a login failure goes to account observers, onNeedRelogin goes to
     * notifyQQNeedRelogin, and head-image URLs go to the shared head-image logic with
     * isFromProfile false.
     */
    private void initQQLoginListener(){
        mQQLoginListener = new QQAuthHelper.QQLoginListener(){
            @Override
            public void onLoginFail(String strErrInfo) {
                handleQQLoginFail(strErrInfo);
            }

            @Override
            public void onNeedRelogin() {
                handleQQNeedRelogin();
            }

            @Override
            public void onHeadImgUrlGet(String headImgUrl) {
                handleHeadImgUrlGet(headImgUrl, false);
            }
        };

        QQAuthHelper.getInstance().setQQLoginListener(mQQLoginListener);
    }

    /**
     * Chooses between delete, download and re-push. For example, an empty URL deletes the local
     * image. A profile URL "b" with "a" saved downloads "b". A helper URL "b" with "a" saved and a
     * file present does not download, but may ask for a re-push. Any URL with no local file
     * downloads.
     */
    private void handleHeadImgUrlGet(String headImgUrl, boolean isFromProfile) {
        QRomLog.d(TAG,"handleHeadImgUrlGet, headImgUrl =="+headImgUrl, new RuntimeException());
        // The retry budget is reset for every incoming URL, even when no download follows.
        resetRetryTimesOfPullHeadImg();
        if (TextUtils.isEmpty(headImgUrl)){
            // 可能发生在dm卸载又去重新下载dm的情况，这个时候做个删除缓存清理。
            QRomLog.e(TAG,"headImgUrl is empty, delete old head img if need(happen in uninstall dm)");
            FileUtils.deleteFile(getHeadImgPath());
        }else {
            String lastHeadImgUrl = getLastHeadImgUrl();
            // getLastHeadImgUrl returns "" when nothing is stored, so the equals call gets a
            // non-null receiver.
            if (!lastHeadImgUrl.equals(headImgUrl) && isFromProfile ){
                QRomLog.d(TAG,"handleHeadImgUrlGet, headImgUrl is a new headimgurl, to pull " +
                        "lastHeadImgUrl = "+lastHeadImgUrl + ", headImgUrl = "+headImgUrl);
                asyncPullHeadImg(headImgUrl);
            }else {
                if (!FileUtils.isFileExist(getHeadImgPath())){ // 有url, 但是没有头像就去下载。
                    QRomLog.d(TAG,"handleHeadImgUrlGet, local headimg is not exist, to pull a new one");
                    asyncPullHeadImg(headImgUrl);
                }else {
                    // The flag is false after asyncPullHeadImg resets it, and it stays false until
                    // savePushHeadImgToWatchResult(true) records a success.
                    if (!getLastPushHeadImgToWatchResult()) { // 推送头像不成功，那就去再次推送。
                        QRomLog.d(TAG, "handleHeadImgUrlGet, local headimg push to watch fail, to notifyObserverNeedRepushToWatch");
                        notifyObserverNeedRepushToWatch(getHeadImgPath());
                    }
                }
            }
        }
    }

    /**
     * Clears the pushed-to-watch flag first, so the image about to be downloaded counts as not yet
     * pushed. The download itself runs on the work thread.
     */
    private void asyncPullHeadImg(String headImgUrl){
        resetLastPushHeadImgToWatchResult();
        QRomLog.d(TAG,"asyncPullHeadImg===headImgUrl==="+headImgUrl);
        Message msg = Message.obtain(mWorkHandler, MSG_ASYNC_GET_HEAD_IMG, headImgUrl);
        msg.sendToTarget();
    }

    /**
     * Re-queues the same URL behind any messages already waiting on the work thread, with no delay
     * between attempts.
     */
    private void retryToPullHeadImg(String headImgUrl){
        m_iRetryTimesOfPullHeadImg++;
        QRomLog.d(TAG,"retryToPullHeadImg, m_iRetryTimesOfPullHeadImg is : "+m_iRetryTimesOfPullHeadImg);
        if (m_iRetryTimesOfPullHeadImg > MAX_PULL_HEAD_IMG_COUNT){
            QRomLog.d(TAG,"retryToPullHeadImg, reach the max retry times : "+String.valueOf(MAX_PULL_HEAD_IMG_COUNT));
        }else {
            asyncPullHeadImg(headImgUrl);
        }
    }

    private void resetRetryTimesOfPullHeadImg(){
        m_iRetryTimesOfPullHeadImg = 0;
    }

    private void handleQQNeedRelogin(){
        notifyQQNeedRelogin();
    }



    /**
     * Each observer call is wrapped in its own try/catch, so one throwing observer does not stop
     * the rest.
     */
    private void handleQQLoginFail(String strErrInfo) {
        // 通知登陆失败。
        synchronized (mAccountObservers){
            for (IAccountObserver listener : mAccountObservers){
                try {
                    listener.onQQLoginFail(strErrInfo);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Order: mark the login expired, ask the device to disconnect, post a type 2 notification,
     * then tell observers with reason 0. Expired WeChat login and expired phone login use the same
     * sequence with reasons 1 and 3. The values 0, 1 and 3 match the account types that
     * getLoginAccountType stores for QQ, WeChat and phone.
     */
    @Override
    public void notifyQQNeedRelogin()
    {
        QRomLog.d(TAG,"notifyQQNeedRelogin, asyncDisconnectDev");
        AccountUtils.setLoginAccountExpire();
        DevMgr.getInstance().asyncDisconnectDev();
        showNotification(R.string.relogin_tips, 2);
        synchronized (mAccountObservers){
            for (IAccountObserver observer : mAccountObservers){
                try {
                    observer.onNeedRelogin(0);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * authType 2 is the message-auth token, the same value getNewRefreshTokenForMsg requests. In
     * that case only the expire flag and a type 4 notification are set, and the login and the
     * device connection stay. Any other authType counts as an expired login.
     */
    @Override
    public void notifyWXRTokenExpire(int authType){
        if (authType == 2) {
            QRomLog.i(TAG, "notifyWXRTokenExpire of msg");
            showNotification(R.string.normal_remind_rtoken_expire_of_msg_tips, 4);
            setWXMsgRTokenExpire();
            synchronized (mAccountObservers) {
                for (IAccountObserver listener : mAccountObservers) {
                    try {
                        listener.onWXRTokenExpireOfMsg();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else {
            QRomLog.i(TAG, "notifyWXRTokenExpire of login, asyncDisconnectDev");
            AccountUtils.setLoginAccountExpire();
            DevMgr.getInstance().asyncDisconnectDev();
            showNotification(R.string.relogin_tips, 2);
            synchronized (mAccountObservers) {
                for (IAccountObserver observer : mAccountObservers) {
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
     * The phone login follows the same expiry sequence, with reason 3.
     */
    public void notifyPhoneLoginExpire(){
        QRomLog.i(TAG, "notifyPhoneLoginExpire of login");
        AccountUtils.setLoginAccountExpire();
        DevMgr.getInstance().asyncDisconnectDev();
        showNotification(R.string.relogin_tips, 2);
        synchronized (mAccountObservers) {
            for (IAccountObserver observer : mAccountObservers) {
                try {
                    observer.onNeedRelogin(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Entry point for URLs taken from the user profile; isFromProfile true lets a changed URL
     * replace the local image.
     */
    @Override
    public void refreshGetHeadImage(String headimageurl) {
        handleHeadImgUrlGet(headimageurl,true);
    }

    /**
     * Posts to mMainHandler, so it can be called from any thread. Nothing is posted when the
     * context or manager is missing or the device model is empty. Nothing is posted either when no
     * intent was built, which happens for an unknown type or when the type 3 class cannot be
     * loaded.
     */
    public void showNotification(final int stringId,final int notifyType) {

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext == null || notiManager == null ) {
                    return;
                }

                String type = DeviceModelHelper.getInstance().getDeviceModel(GlobalObj.g_appContext);
                if ( type == null || type.length() <= 0) {
                    return;
                }

                Intent intent = null;
                int nofityId = 0;
                Intent homeintent = getHomeIntent(mContext);
                switch (notifyType){
                    case 1:
                        nofityId = mWXAdvanceRemindNotifyId;
                        intent = homeintent;
                        break;
                    case 2:
                        nofityId = mAccountExpireNotifyId;
                        intent = homeintent;
                        break;
                    case 3:
                        nofityId = mWXAccountChangedNofityId;
                        try {
                            intent = new Intent(mContext,Class.forName(
                                    "com.tencent.tws.phoneside.notification.management.NotificationManagerActivity"));
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        nofityId = mWXRTokenExpireMsg;
                        intent = homeintent;
                        break;
                    case 5:
                        nofityId = NOTIFICATION_ID_WECHAT_AUTH;
                        intent = homeintent;
                        break;

                    default:
                        QRomLog.e(TAG,"this notify type is not supported : "+notifyType);
                        break;
                }

                // Types 1, 2, 4 and 5 always get an intent here, because getHomeIntent never
                // returns null.
                if (intent == null){
                    QRomLog.e(TAG,"showNotification, intent is null");
                    return;
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(Constant.sContext);
                builder.setSmallIcon(HostProxy.getShareDrawableId(("twatch_ic_launcer")));
                String content = Constant.sContext.getString(stringId);
                builder.setContentTitle(Constant.sContext.getString(R.string.app_name));
                builder.setContentText(content);
                builder.setTicker(content);
                builder.setDefaults(Notification.DEFAULT_ALL);
                builder.setAutoCancel(true);

                // These extras tell the opened Activity that it came from a notification and which
                // kind. launchHomeActivityForWechatPayAuth sets the same extras for type 5, so
                // both paths arrive alike.
                intent.putExtra("key_from_notification", true);
                intent.putExtra("notify_type", notifyType);
                // FLAG_ACTIVITY_NEW_TASK is required because the Activity is started from a
                // non-Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A random request code gives each PendingIntent its own identity, so
                // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification
                // that targets the same home class.
                PendingIntent pd = PendingIntent.getActivity(mContext, UUID.randomUUID().hashCode(),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                QRomLog.i(TAG, "showNotification");
                builder.setContentIntent(pd);
                notiManager.notify(nofityId, builder.build());
            }
        });

    }
    /**
     * Falls back to an empty Intent when the home class cannot be loaded.
     */
    public static Intent getHomeIntent(Context ctx) {
        Intent i = new Intent();
        String homeclass = getHomeClassName();
        try {
            i = new Intent(ctx,Class.forName(homeclass));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // For PACEKRONABY the class-based intent is replaced by an action-only intent.
        if (DeviceModelHelper.getInstance().getDeviceModel(GlobalObj.g_appContext).equals("PACEKRONABY")) {
            i = new Intent("com.tencent.tws.gdevicemanager.action.PAIR");
        }
        return i;
    }

    /**
     * Maps types 1 to 4 to the ids that showNotification uses. Type 5 and unknown types leave the
     * id at 0, so nothing is cancelled.
     */
    public void removeNotify(int notifyType){
        int nofityId = 0;
        switch (notifyType){
            case 1:
                nofityId = mWXAdvanceRemindNotifyId;
                break;
            case 2:
                nofityId = mAccountExpireNotifyId;
                break;
            case 3:
                nofityId = mWXAccountChangedNofityId;
                break;
            case 4:
                nofityId = mWXRTokenExpireMsg;
                break;
        }
        if (nofityId != 0){
            QRomLog.d(TAG,"nofityId = "+nofityId);
            notiManager.cancel(nofityId);
        }

    }

    /**
     * Each observer call is wrapped in its own try/catch.
     */
    @Override
    public void notifyQQRefreshToken() {
        synchronized (mAccountObservers) {
            for (IAccountObserver listener : mAccountObservers) {
                try{
                    listener.onQQRefreshToken();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * m_lReqIdOfAsyncGetAToken is set by loginWX, refreshLoginAccessToken and
     * getNewRefreshTokenForMsg. Only the result of the latest of those requests passes the id
     * check, and results of requests it replaced are dropped.
     */
    private void initWXRefreshAccessToken(){
        // 注册刷新AccessToken的结果观察者。
        iAccessTokenObserver = new IAccessTokenObserver() {

            @Override
            public void onGetAccessTokenResult(long lReqId, boolean bSuc) {
                if (m_lReqIdOfAsyncGetAToken != lReqId){
                    QRomLog.e(TAG,"recv Get Access Token Result not belong the self req, ignore");
                    return;
                }
                QRomLog.d(TAG, "access token get success = " + bSuc);
                synchronized (mAccountObservers) {
                    for (IAccountObserver listener : mAccountObservers) {
                        try{
                            listener.onWXGetAccessTokenResult(lReqId, bSuc);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Account-change events carry no request id and are always forwarded to observers.
            @Override
            public void onCanGetATokenWithNewAccount(String strAccountOpenId) {
                synchronized (mAccountObservers) {
                    for (IAccountObserver listener : mAccountObservers) {
                        try{
                            listener.onWXCanGetATokenWithNewAccount(strAccountOpenId);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        WeChatOAuthHelper.getInstance().addAccessTokenObserver(iAccessTokenObserver);
    }

    /**
     * Does nothing when offline or for account types other than 1, 0 and 32, including logged out
     * (2) and phone (3). Only the WeChat refresh records its request id for the result filter.
     */
    @Override
    public void refreshLoginAccessToken(){
        if (NetworkUitls.isNetConnected(GlobalObj.g_appContext)){
            int loginType = AccountManager.getInstance().getLoginAccountType();
            if (loginType == 1){
                QRomLog.d(TAG,"login type is wx, refresh accessToken");
                m_lReqIdOfAsyncGetAToken = WeChatOAuthHelper.getInstance().asyncGetAccessToken(1);
            }else if (loginType == 0){
                QRomLog.d(TAG,"login type is QQ, refresh a2 ticket");
                QQAuthHelper.getInstance().asyncRefreshToken();
            }
            else if (loginType == 32){
                QRomLog.d(TAG,"login type is QQ, refresh a2 ticket");
                QQAuthHelper.getInstance().asyncRefreshPaceQQToken();
            }
        }
    }

    /**
     * Clears the actual recv-msg open id before requesting with authType 2. The returned id is the
     * one onWXGetAccessTokenResult carries for this request.
     */
    public long getNewRefreshTokenForMsg(){
        deleteRecvMsgOpenIdOfActual();
        m_lReqIdOfAsyncGetAToken = WeChatOAuthHelper.getInstance().asyncGetAccessToken(2);
        return m_lReqIdOfAsyncGetAToken;
    }

    /**
     * Sets the static folder paths under the app files directory, ending with a separator so that
     * a file name can be appended directly, and then creates any folder that is missing.
     */
    private void initAccountFolder(){
        AccountManager.ACCOUNT_WX_FILE_FOLDER = GlobalObj.g_appContext.getFilesDir().getPath() + File.separator
                + "loginAccount"+File.separator+"wechat" +File.separator;

        AccountManager.ACCOUNT_QQ_FILE_FOLDER = GlobalObj.g_appContext.getFilesDir().getPath() + File.separator
                + "loginAccount"+File.separator+"QQ" +File.separator;

        File wxAccountFolder = new File(AccountManager.ACCOUNT_WX_FILE_FOLDER);
        if (!wxAccountFolder.exists()){
            wxAccountFolder.mkdirs();
        }

        File qqAccountFolder = new File(AccountManager.ACCOUNT_QQ_FILE_FOLDER);
        if (!qqAccountFolder.exists()){
            qqAccountFolder.mkdirs();
        }
    }

    @Override
    public void loginQQ(Activity activity) {
        QQAuthHelper.getInstance().quickQQLogin(activity);
    }

    @Override
    public void loginWX() {
        QRomLog.d(TAG,"loginWX");
        // 1、删除已有的登陆信息文件。
        deleteRecvMsgOpenIdOfLogin();
        // With the login message open id and token keys empty, handleCopyWXAccountFileToSP finds
        // nothing to migrate and getWeChatAccessTokenInfo returns null until the new authorization
        // saves fresh values.
        deleteWechatAccessTokenInfo();
        // 4、开始登陆授权。
        m_lReqIdOfAsyncGetAToken = WeChatOAuthHelper.getInstance().asyncGetAccessToken(1);
    }

    @Override
    public void logout() {
        QRomLog.d(TAG,"logout");
        WeChatOAuthHelper.getInstance().clearAccountInfo();
        // Clearing the whole file makes isFirstLogin read true again and getLoginAccountIdInfo
        // return null.
        clearSPAccount();
        // The head image is deleted on a separate thread, so observers may be notified before the
        // file is gone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFile(getHeadImgPath());
            }
        }).start();

        synchronized (mAccountObservers){
            for (IAccountObserver listener : mAccountObservers){
                listener.onLogout();
            }
        }
    }

    @Override
    public void saveAccount(int accountType, String accountId, String token){
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putInt(SP_KEY_ACCOUNT_TYPE, accountType);
        editor.putString(SP_KEY_ACCOUNT_ID, accountId);
        editor.putString(SP_KEY_TOKEN, token);
        // The QQ nickname is looked up only for type 0; a null nickname leaves any stored one in
        // place.
        if (accountType == 0) {
            String nick = QQAuthHelper.getInstance().getNickName(accountId);
            if (nick != null) {
                editor.putString(SP_KEY_NICK_NAME, nick);
            }
        }
        editor.commit();
        setLoginAccountType(accountType);
        QRomLog.i(TAG, "onNewAccount, account id = " + accountId + ", connectRemoteDeviceIfDisconnect=======accountType"+accountType);
        // The expiry is lifted before the reconnect below; the connect call is made only for the
        // three listed models.
        AccountUtils.setLoginAccountNotExpire();
        String model = DeviceModelHelper.getInstance().getDeviceModel(mContext);
        if("ALVALIN_HYPE_1".equals(model)||"PACE_HENGSHAN".equals(model) || "PACE_PANGU".equals(model)) {
            ConnectionStrategy.getInstance().connectRemoteDeviceIfDisconnect();
        }
        QRomLog.i(TAG, "saveAccount, before getUserProfile ");
        // On a first login, loginPaceServer starts the chain that ends in the first-login
        // callbacks. Either way, observers get onAccountUpdate from this method as well.
        if(isFirstLogin()) {
            QRomLog.i(TAG, "[saveAccount] first login, now get profile");
            this.loginPaceServer();
        }
        QRomLog.i(TAG, "[saveAccount] not first login, now notify observers");
        synchronized (mAccountObservers) {
            for (IAccountObserver listener : mAccountObservers) {
                try {
                    listener.onAccountUpdate(accountId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void getUserProfile() {
        QRomLog.i(TAG, "getUserProfile, getUserProfile ");
        UserInfoUtils.loadUserInfo(new IProfileWupManager.IProfileWupManagerCallback() {
            @Override
            public boolean onWupResult(int errorCode, UserProfile profile) {
                TwsLog.w(TAG, "[reqUserProfile] get profile errorCode=" + errorCode + "profile=" + profile);
                // A null profile or a non-zero code counts as failure, and handleGetProfileErr
                // then logs out.
                if (profile == null || errorCode != 0) {
                    AccountManagerImp.this.handleGetProfileErr(errorCode, profile);
                } else {
                    AccountManagerImp.this.handleGetProfileSuc(errorCode, profile);
                }
                return true;
            }
        });
    }

    /**
     * The request carries the base info and the account from getLoginAccountIdInfo. Success needs
     * both ret and the error code to be 0. The first-login flag is cleared before getUserProfile,
     * which is what lets handleGetProfileSuc go on past its early return.
     */
    public void loginPaceServer() {
        QRomLog.i(TAG, "loginPaceServer, loginPaceServer ");
        RomBaseInfo romBaseInfo = new RomBaseInfoBuilder().build();

        final RomAccountInfo romAccountInfo= getLoginAccountIdInfo();
        RomAccountReq inAuth = new RomAccountReq();
        inAuth.setStRomBaseInfo(romBaseInfo);
        inAuth.setStRomAccountInfo(romAccountInfo);

        MsgloginManager.getInstance().loginServer(inAuth, new PaceUnifyAccountStubAndroid.ILoginCallback() {
            @Override
            public void onLoginCallback(PaceUnifyAccountStubAndroid.LoginResult result) {
                PaceLoginRsp loginrsp = result.getRsp();
                int ret = result.getRet();
                SharedPreferences.Editor editor = mAccountSP.edit();
                // Any returned response's bind type, user id, phone number and UUID are stored
                // even when the login itself failed.
                if(loginrsp != null) {
                    editor.putInt(SP_KEY_EACCOUNT_TYPE, loginrsp.getEAccountBind());
                    editor.putString(SP_KEY_USER_ID, loginrsp.getSUserId());
                    editor.putString(SP_KEY_BIND_PHONENUM, loginrsp.getSPhoneNumber());
                    editor.putString(SP_KEY_UUID, loginrsp.getSUUID());
                    editor.commit();
                    Log.e("loginPaceServer", "ret=" + ret + " EAccountBind =" + loginrsp.getEAccountBind() + " SUserId= " + loginrsp.getSUserId()
                            + " SPhoneNumber=" + loginrsp.getSPhoneNumber() +" getSUUID="+loginrsp.getSUUID());
                }else{
                    Log.e("loginPaceServer", "ret=" + ret +" loginrsp = null");
                }
                if (ret == 0 && result.getErrorCode() == 0) { //登录成功
                    AccountManagerImp.this.setNotFirstLogin();
                    AccountManagerImp.this.getUserProfile();
                } else {//登录失败
                    // Failure passes ret to Pace login observers, so they can receive 0 when only
                    // the error code was non-zero.
                    synchronized (AccountManagerImp.this.mPaceLoginObservers) {
                        for (IPaceLoginObserver listener : AccountManagerImp.this.mPaceLoginObservers) {
                            try {
                                listener.onLoginFailed(ret);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    public int checkPaceLoginStatus(){
        int ret = -1;
        RomBaseInfo romBaseInfo= new RomBaseInfoBuilder().build();
        final RomAccountInfo romAccountInfo= getLoginAccountIdInfo();

        Map<String, String> map = new HashMap<String, String>();
        // The stored UUID, or "" if none was ever saved, goes to the server under the key "UUID"
        // in the base info's extra map.
        String uuid  = mAccountSP.getString(SP_KEY_UUID, "");
        map.put("UUID", uuid);
        RomAccountReq inAuth = new RomAccountReq();
        inAuth.setStRomBaseInfo(romBaseInfo);
        inAuth.setStRomAccountInfo(romAccountInfo);
        inAuth.getStRomBaseInfo().setMExtData(map);
        // The outcome reaches callers through ICheckLoginStatusObserver: ret 0 calls
        // onCheckSuccess, and any other value calls onCheckFailed(ret).
        MsgloginManager.getInstance().checkGetRomId(inAuth, new PaceUnifyAccountStubAndroid.IAccountCallback() {
            @Override
            public void onAccountCallback(PaceUnifyAccountStubAndroid.AccountResult result) {
                int ret = result.getRet();

                synchronized (mCheckLoginStatusObservers) {
                    for (ICheckLoginStatusObserver listener : mCheckLoginStatusObservers) {
                        try {
                            if(ret == 0) {
                                listener.onCheckSuccess();
                            }else{
                                listener.onCheckFailed(ret);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        return ret;
    }

    private void handleGetProfileSuc(int errCode, UserProfile profile) {
        TwsLog.w(TAG, "[handleGetProfileSuc] romid = " + profile.rom_id + " phone = " + profile.phone_num);
        // This returns early while the flag is still true. On the loginPaceServer path it has
        // already been cleared before getUserProfile ran.
        if(AccountManager.getInstance().isFirstLogin() == true) {
            TwsLog.w(TAG, "not save account return.");
            return ;
        }

        // The profile's head image takes the profile path, so a changed URL replaces the local
        // image.
        if (!TextUtils.isEmpty(profile.getHead_image())) {
            AccountManager.getInstance().refreshGetHeadImage(profile.getHead_image());
        }
        UserInfoUtils.saveUserProfile(GlobalObj.g_appContext, profile);
        // The profile's rom id is stored as "band_id" in the sport preferences file.
        SharedPreferencesUtils.putLongWithApply(GlobalObj.g_appContext, SharedPreferencesUtils.SP_SPORT_FILE_NAME, "band_id", profile.getRom_id());
        synchronized (mPaceLoginObservers) {
            for (IPaceLoginObserver listener : mPaceLoginObservers) {
                listener.onLoginSuccess();
            }
        }
        // Runs after every successful profile fetch that gets past the flag check, not only the
        // first one.
        hanleFirstLoginSuc();
    }

    private void hanleFirstLoginSuc() {
        // 回调监听器。
        int accountType = getLoginAccountType();
        // The account id is "" if none is stored.
        String accountId = mAccountSP.getString(SP_KEY_ACCOUNT_ID, "");

        // 统计日志。
        asyncQStatLoginData(accountType);

        // 通知监听器。
        synchronized (mAccountObservers){
            for (IAccountObserver listener : mAccountObservers){
                try {
                    // Each observer gets onFirstLoginSuccess and then onAccountUpdate before the
                    // next observer is called.
                    listener.onFirstLoginSuccess(accountType);
                    listener.onAccountUpdate(accountId);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        setNotFirstLogin();
    }

    private void handleGetProfileErr(int errCode, UserProfile profile) {
        // 回调监听器。
        int accountType = getLoginAccountType();
        // Types 0 and 32 report a QQ failure, 1 a WeChat token failure and 3 a phone relogin.
        // Every type then logs out, which discards the account that saveAccount stored.
        if(accountType == 0 || accountType == 32) {
            handleQQLoginFail("Login error for get profile failed");
        }else if(accountType == 1) {
            handleWXLoginFail();
        }else if(accountType == 3){
            handlePhoneGetProfileFail();
        }
        this.logout();
    }

    private void handlePhoneGetProfileFail() {
        synchronized (mAccountObservers){
            for (IAccountObserver observer : mAccountObservers){
                try {
                    observer.onNeedRelogin(3);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleWXLoginFail() {
        // 微信获取access token失败。
        synchronized (mAccountObservers) {
            for (IAccountObserver observer : mAccountObservers) {
                try {
                    // Calls observers directly with id -1, so the request-id filter in
                    // initWXRefreshAccessToken does not apply here.
                    observer.onWXGetAccessTokenResult(-1, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void notifyWXRevMsgNotSupport(){
        synchronized (mAccountObservers){
            for (IAccountObserver listener : mAccountObservers){
                listener.onWXRevMsgNotSupport();
            }
        }
    }

    public void notifyWXAccountChanged(){
        synchronized (mAccountObservers) {
            for (IAccountObserver listener : mAccountObservers) {
                listener.onWXAccountChanged();
            }
        }
    }

    /**
     * The int is autoboxed into msg.obj, which the work handler checks with instanceof Integer.
     */
    private void asyncQStatLoginData(int accountType) {
        Message msg = Message.obtain(mWorkHandler, MSG_ASYNC_STAT_LOGIN_TYPE, accountType);
        mWorkHandler.sendMessage(msg);
    }

    private void handleLoginQStatData(int accountType){
    }

    @Override
    public void saveWXUserInfo(WeChatUserInfo weChatUserInfo) {
        String unionid = weChatUserInfo.unionid;
        String nickname = weChatUserInfo.nickName;
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putString(SP_KEY_WX_UNION_ID, unionid);
        editor.putString(SP_KEY_NICK_NAME, nickname);
        // The nickname goes to both the generic key and the WeChat key, so getNickName and
        // getWechatNickname agree after a WeChat login; a later saveNickName changes only the
        // generic key.
        editor.putString(SP_KEY_WX_NICK_NAME, nickname);
        editor.commit();
        synchronized (mAccountObservers){
            for (IAccountObserver listener : mAccountObservers){
                try {
                    listener.onWXGetUserInfoSuc(weChatUserInfo);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void clearSPAccount() {
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.clear();
        editor.commit();
    }

    public void setLoginAccountType(int accountType) {
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putInt(SP_KEY_ACCOUNT_TYPE, accountType);
        editor.commit();
    }

    @Override
    public int getLoginAccountType() {
        // Defaults to 2 when nothing is stored, and getLoginAccountIdInfo treats 2 as logged out.
        return mAccountSP.getInt(SP_KEY_ACCOUNT_TYPE, 2);
    }

    public String getWechatOpenId() {
        // 和getLoginAccountIdInfo逻辑一致。
        String openId = null;
        if (getLoginAccountType() == 1){
            openId = mAccountSP.getString(SP_WX_KEY_OPENID, "");
        }else {
            // When WeChat is not the login type, the open id saved by saveWechatOpenIdForPay,
            // under the key with "_pay" appended, is returned instead; "" if unset.
            openId = mAccountSP.getString(SP_WX_KEY_OPENID+"_pay", "");
        }

        QRomLog.d(TAG,"[getWechatOpenId] openId="+openId);
        return openId;
    }

    public void saveWechatOpenIdForPay(String openId) {
        mAccountSP.edit().putString(SP_WX_KEY_OPENID+"_pay", openId).commit();
    }

    public void startWechatAuthForPay(IWXAuthStateListener listener) {
        mWXAuthStateListener = listener;
        // The listener is kept for whoever completes the auth later. When the app is in the
        // background or the screen is locked, a type 5 notification is posted; otherwise the home
        // Activity is started directly with the same extras.
        if (isAppBackground()){
            QRomLog.d(TAG,"[startWechatAuthForPay] notify ");
            showNotification(R.string.wechat_auth_dlg_msg, 5);
        }else {
            QRomLog.d(TAG,"[startWechatAuthForPay] startActivity");
            launchHomeActivityForWechatPayAuth();
        }
    }

    public IWXAuthStateListener getWXAuthStateListener() {
        return mWXAuthStateListener;
    }

    public void setWXAuthStateListener(IWXAuthStateListener listener) {
        mWXAuthStateListener = listener;
    }

    private boolean isGoerHomeActivityBackground(){
        boolean isbackground = true;
        Class<?> cls = null;
        try {
            cls = Class.forName(getHomeClassName());
            Field field = null;
            try {
                field = cls.getField("isbackground");
                try {
                    // Reads a public static boolean field named "isbackground" on the home class.
                    // Any failure to load the class, find the field or read it leaves the result
                    // true.
                    isbackground = field.getBoolean(null);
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

        return isbackground;
    }

    public boolean isAppBackground() {
        boolean isBackground = false;
        if (mContext == null){
            return true;
        }
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager keyguardManager =  (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            QRomLog.d(TAG,"[isAppBackground] appProcess.processName = "+appProcess.processName+", packageName = "+mContext.getPackageName());
            // Only the process whose name equals the package name is checked, and the method
            // returns on the first match. With no context it returns true; with no matching
            // process it returns false.
            if (TextUtils.equals(appProcess.processName, mContext.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    isBackground = true;
                } else {
                    isBackground = false;
                }
                // A locked keyguard counts as background even when the process importance is
                // FOREGROUND or VISIBLE.
                boolean isLockedState = keyguardManager.inKeyguardRestrictedInputMode();
                QRomLog.d(TAG,"[isAppBackground] isBackground = " + isBackground + ", isLockedState = "
                        + isLockedState);
                if (isBackground || isLockedState) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return isBackground;
    }

    private void launchHomeActivityForWechatPayAuth(){
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext == null ) {
                    return;
                }

                Intent intent = null;
                    try {
                        intent = new Intent(mContext, Class.forName(getHomeClassName()));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        return;
                    }

                // Same extras as a type 5 notification, so the home Activity handles both entry
                // paths alike. A missing home class stops the launch without starting anything.
                intent.putExtra("key_from_notification", true);
                intent.putExtra("notify_type", 5);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public RomAccountInfo getLoginAccountIdInfo() {
        RomAccountInfo romAccountInfo = null;
        int accountType = mAccountSP.getInt(SP_KEY_ACCOUNT_TYPE, 2);
        // Returns null only for type 2, which is also the default when no type is stored;
        // otherwise a new object is built from preferences on every call.
        if (accountType == 2){
            QRomLog.d(TAG,"accountType====ACCOUNT_LOGOUT====   return null");
            return null;
        }

        String accountId = mAccountSP.getString(SP_KEY_ACCOUNT_ID, "");
        String accountTicketValue = mAccountSP.getString(SP_KEY_TOKEN, "");

        romAccountInfo = new RomAccountInfo();
        romAccountInfo.setSAccount(accountId);
        romAccountInfo.setSAccountToken(accountTicketValue);
        // Types 1, 3 and 32 keep their own type, and 1 also carries the login union id. Type 0 and
        // any other stored value become type 0, with token type 0 and the fixed token app id.
        if (accountType == 1) {
            romAccountInfo.setERomAccountType(1);
            romAccountInfo.setSUnionId(mAccountSP.getString(SP_KEY_WX_UNION_ID, ""));
        }else if (accountType == 3){
            romAccountInfo.setERomAccountType(3);
        }else if (accountType == 32) {
            romAccountInfo.setERomAccountType(32);
        }else {
            romAccountInfo.setITokenAppId(1600000642);
            romAccountInfo.setERomAccountType(0);
            romAccountInfo.setERomTokenType(0);
        }

        return romAccountInfo;
    }

    public String getNickName() {
        return mAccountSP.getString(SP_KEY_NICK_NAME, "");
    }

    @Override
    public void saveNickName(String nickname) {
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putString(SP_KEY_NICK_NAME, nickname);
        editor.commit();
    }

    @Override
    public String getPhoneNumber() {
        return mAccountSP.getString(SP_KEY_BIND_PHONENUM, "");
    }

    @Override
    public void saveRecvMsgOpenIdOfLogin(String openId) {
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putString(SP_KEY_WX_RECV_MSG_ID_OF_LOGIN, openId);
        editor.commit();
    }

    public void saveRecvMsgOpenIdOfActual(String openId){
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putString(SP_KEY_WX_RECV_MSG_ID_OF_ACTUAL, openId);
        editor.commit();
    }

    public void deleteRecvMsgOpenIdOfActual(){
        SharedPreferences.Editor editor = mAccountSP.edit();
        // Writes "" instead of removing the key; the getters return "" in either case.
        editor.putString(SP_KEY_WX_RECV_MSG_ID_OF_ACTUAL, "");
        editor.commit();
    }

    public void deleteRecvMsgOpenIdOfLogin(){
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putString(SP_KEY_WX_RECV_MSG_ID_OF_LOGIN, "");
        editor.commit();
    }

    @Override
    public String getRecvMsgOpenIdOfLogin() {
        return mAccountSP.getString(SP_KEY_WX_RECV_MSG_ID_OF_LOGIN, "");
    }

    @Override
    public String getRecvMsgIdOfActual() {
        return mAccountSP.getString(SP_KEY_WX_RECV_MSG_ID_OF_ACTUAL, "");
    }

    @Override
    public void setNotFirstLogin() {
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putBoolean(SP_KEY_FIRST_LOGIN, false);
        editor.commit();
    }

    @Override
    public boolean isFirstLogin() {
        return mAccountSP.getBoolean(SP_KEY_FIRST_LOGIN, true);
    }

    private void setWXMsgRTokenExpire(){
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putBoolean(SP_KEY_WX_MSG_RTOKEN_EXPIRE, true);
        editor.commit();
    }

    @Override
    public void setWXMsgRTokenNotExpire(){
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putBoolean(SP_KEY_WX_MSG_RTOKEN_EXPIRE, false);
        editor.commit();
    }

    public boolean isWXMsgRTokenExpire(){
        return mAccountSP.getBoolean(SP_KEY_WX_MSG_RTOKEN_EXPIRE, false);
    }


    /** 保存最新的头像url */
    private void saveHeadImgUrl(String headImgUrl){
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putString(SP_KEY_HEADIMG_URL, headImgUrl);
        editor.commit();
    }

    public String getLastHeadImgUrl(){
        return mAccountSP.getString(SP_KEY_HEADIMG_URL, "");
    }

    public void savePushHeadImgToWatchResult(boolean suc){
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putBoolean(SP_KEY_PUSH_HEADIMG_TO_WATCH_SUC, suc);
        editor.commit();
    }

    private boolean getLastPushHeadImgToWatchResult(){
        // Defaults to false, so with nothing recorded handleHeadImgUrlGet asks for a re-push
        // whenever the local file exists.
        return mAccountSP.getBoolean(SP_KEY_PUSH_HEADIMG_TO_WATCH_SUC, false);
    }

    public void resetLastPushHeadImgToWatchResult(){
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putBoolean(SP_KEY_PUSH_HEADIMG_TO_WATCH_SUC, false);
        editor.commit();
    }

    /**
     * The same directory and file name that getAndSaveHeadImg downloads into.
     */
    public String getHeadImgPath(){
        return Const.ACCOUNT_HEAD_IMG_DIR + AccountManager.ACCOUNT_HEAD_IMG_FILE_NAME;
    }

    @Override
    public Bitmap getHeadImgBitmap(){
        return getHeadImgBitmap(HEAD_IMG_WIDTH, HEAD_IMG_HEIGHT);
    }

    public Bitmap getHeadImgBitmap(int reqWith, int reqHeight){
        return com.alvalin.tws.phoneside.plugin.util.BitmapUtils.decodeSampledBitmapFromFile(getHeadImgPath(), reqWith, reqHeight);
    }

    /**
     * Decodes the whole file with no sampling; BitmapFactory returns null if the file is missing
     * or cannot be decoded.
     */
    public Bitmap getOrignHeadImgBitmap(){
        return BitmapFactory.decodeFile(getHeadImgPath());
    }

    public IWXAPI getWXApi(){
        return mWXApi;
    }

    @Override
    public void addAccountObserver(IAccountObserver observer) {
        synchronized (mAccountObservers){
            // Adding an observer that is already present only logs.
            if (mAccountObservers.contains(observer)){
                QRomLog.d(TAG,"addAccountObserver, mAccountObservers have this observer, do not add again! observer is = "+observer);
            }else {
                mAccountObservers.add(observer);
            }
        }
    }

    @Override
    public void removeAccountObserver(IAccountObserver observer) {
        synchronized (mAccountObservers){
            mAccountObservers.remove(observer);
        }
    }

    /**
     * Writes the same four keys as the loginPaceServer callback, taking them from the response
     * type in the TRom.paceunifyaccount package.
     */
    @Override
    public void saveLoginRsp(TRom.paceunifyaccount.PaceLoginRsp loginrsp) {
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putInt(SP_KEY_EACCOUNT_TYPE, loginrsp.getEAccountBind());
        editor.putString(SP_KEY_USER_ID, loginrsp.getSUserId());
        editor.putString(SP_KEY_BIND_PHONENUM, loginrsp.getSPhoneNumber());
        editor.putString(SP_KEY_UUID, loginrsp.getSUUID());
        editor.commit();
    }

    @Override
    public void updatePhoneNumber(String PhoneNum) {
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putString(SP_KEY_BIND_PHONENUM, PhoneNum);
        // apply writes to disk asynchronously, unlike the commit calls elsewhere, but a read
        // through mAccountSP sees the new value at once.
        editor.apply();
    }

    @Override
    public void addHeadimgObserver(IHeadimgObserver iHeadimgObserver) {
        synchronized (mHeadimgObservers){
            if (mHeadimgObservers.contains(iHeadimgObserver)){
                QRomLog.d(TAG,"mHeadimgObservers have this observer, not need to add again! iHeadimgObserver is "
                +iHeadimgObserver);
            }else {
                mHeadimgObservers.add(iHeadimgObserver);
            }
        }
    }

    public void removeHeadimgObserver(IHeadimgObserver iHeadimgObserver){
        synchronized (mHeadimgObservers){
            mHeadimgObservers.remove(iHeadimgObserver);
        }
    }

    @Override
    public void addPaceLoginObserver(IPaceLoginObserver observer) {
        synchronized (mPaceLoginObservers){
            if (mPaceLoginObservers.contains(observer)){
                QRomLog.d(TAG,"mPaceLoginObservers, mPaceLoginObservers have this observer, do not add again! observer is = "+observer);
            }else {
                mPaceLoginObservers.add(observer);
            }
        }
    }

    @Override
    public void removePaceLoginObserver(IPaceLoginObserver observer) {
        synchronized (mPaceLoginObservers){
            mPaceLoginObservers.remove(observer);
        }
    }

    public void addCheckLoginStatusObserver(ICheckLoginStatusObserver observer) {
        synchronized (mCheckLoginStatusObservers){
            if (mCheckLoginStatusObservers.contains(observer)){
                QRomLog.d(TAG,"mCheckLoginStatusObservers, mCheckLoginStatusObservers have this observer, do not add again! observer is = "+observer);
            }else {
                mCheckLoginStatusObservers.add(observer);
            }
        }
    }

    public void removeCheckLoginStatusObserver(ICheckLoginStatusObserver observer) {
        synchronized (mCheckLoginStatusObservers){
            mCheckLoginStatusObservers.remove(observer);
        }
    }

    @Override
    public void saveWeChatAccessTokenInfo(WeChatAccessTokenInfo oInfo){
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putString(SP_WX_KEY_ATOKEN, oInfo.accessToken());
        editor.putInt(SP_WX_KEY_EXPIRE_IN, oInfo.expireIn());
        editor.putString(SP_WX_KEY_RTOKEN, oInfo.refreshToken());
        editor.putString(SP_WX_KEY_OPENID, oInfo.openId());
        String strScope = "";
        String[] strScopeArray = oInfo.arrOfScope();
        // A null scope array is stored as "".
        if (strScopeArray == null){
            QRomLog.e(TAG,"strScopeArray is null");
        }else {
            StringBuffer strScopeBuffer = new StringBuffer();
            for (int i = 0; i < strScopeArray.length; i++){
                // Joins the scope with commas, with no comma after the last element: ["a","b"]
                // becomes "a,b" and ["a"] stays "a".
                if (i != strScopeArray.length -1 ){
                    strScopeBuffer.append(strScopeArray[i]+",");
                }else {
                    strScopeBuffer.append(strScopeArray[i]);
                }
            }

            strScope = strScopeBuffer.toString();
        }

        editor.putString(SP_WX_KEY_ARR_SCOPE, strScope);
        editor.commit();
    }

    /**
     * Used by the file migration; the scope string is stored exactly as read from the file.
     */
    private void saveWeChatAccessTokenInfo(String accessToken, int expireIn,
                                                    String refreshToken, String openId, String strScope){
        SharedPreferences.Editor editor = mAccountSP.edit();
        editor.putString(SP_WX_KEY_ATOKEN, accessToken);
        editor.putInt(SP_WX_KEY_EXPIRE_IN, expireIn);
        editor.putString(SP_WX_KEY_RTOKEN, refreshToken);
        editor.putString(SP_WX_KEY_OPENID, openId);
        editor.putString(SP_WX_KEY_ARR_SCOPE, strScope);
        editor.commit();
    }

    @Override
    public WeChatAccessTokenInfo getWeChatAccessTokenInfo(){
        String accessToken = mAccountSP.getString(SP_WX_KEY_ATOKEN, "");
        // -1 means the key was never written, while deleteWechatAccessTokenInfo writes 0.
        int expireIn = mAccountSP.getInt(SP_WX_KEY_EXPIRE_IN, -1);
        String refreshToken = mAccountSP.getString(SP_WX_KEY_RTOKEN, "");
        String openId = mAccountSP.getString(SP_WX_KEY_OPENID, "");
        String scope = mAccountSP.getString(SP_WX_KEY_ARR_SCOPE, "");

        WeChatAccessTokenInfo info;
        if (TextUtils.isEmpty(openId)){
            QRomLog.d(TAG,"getWeChatAccessTokenInfo, open id is empty, return null");
            info = null;
        } else {
            // An empty stored scope splits into a one-element array holding "", not an empty
            // array.
            info = new WeChatAccessTokenInfo(accessToken,expireIn,refreshToken,openId,scope.split(","));
        }

        return info;
    }

    public void deleteWechatAccessTokenInfo(){
        QRomLog.d(TAG,"deleteWechatAccessTokenInfo", new RuntimeException());
        SharedPreferences.Editor editor = mAccountSP.edit();
        // Writes empty values instead of removing keys. With the open id empty,
        // getWeChatAccessTokenInfo returns null afterwards.
        editor.putString(SP_WX_KEY_ATOKEN, "");
        editor.putInt(SP_WX_KEY_EXPIRE_IN, 0);
        editor.putString(SP_WX_KEY_RTOKEN, "");
        editor.putString(SP_WX_KEY_OPENID, "");
        editor.putString(SP_WX_KEY_ARR_SCOPE, "");
        editor.commit();
    }

    public String getWeChatAppId(){
        return WeChatAppInfo.getAppId(GlobalObj.g_appContext);
    }
    public String getWeChatAppSecret(){
        return WeChatAppInfo.getAppSecret(GlobalObj.g_appContext);
    }

    /**
     * This and the following methods down to handleWeChatIntent forward directly to the WeChat
     * helper.
     */
    public boolean isMoreThan25DaysLessThan30Days(){
        return WeChatOAuthHelper.getInstance().isMoreThan25DaysLessThan30Days();
    }

    public void setRefreshTokenTimeToCurrentTime() {
        WeChatOAuthHelper.getInstance().setRefreshTokenTimeToCurrentTime();
    }

    public void saveAccessTokenToFile(String recvMsgOpenId, WeChatAccessTokenInfo oInfo) {
        WeChatOAuthHelper.getInstance().saveAccessTokenToFile(recvMsgOpenId, oInfo);
    }

    public ENUM_GET_ATOKEN_RESULT accessToken(StringBuffer oTokenBuf, StringBuffer oOpenId) {
        return WeChatOAuthHelper.getInstance().accessToken(oTokenBuf, oOpenId);
    }

    public void addAccessTokenObserver(IAccessTokenObserver oObserver) {
        WeChatOAuthHelper.getInstance().addAccessTokenObserver(oObserver);
    }

    public WeChatAccessTokenInfo getWeChatAccessTokenInfoFromRomFile(String strCurAccountOpenId) {
        return WeChatOAuthHelper.getInstance().getWeChatAccessTokenInfoFromRomFile(strCurAccountOpenId);
    }

    public void setWeChatAccessToken(String accessToken) {
        WeChatOAuthHelper.getInstance().setAccessToken(accessToken);
    }

    public long asyncGetAccessToken(int authType) {
        // Unlike loginWX and getNewRefreshTokenForMsg, this does not update
        // m_lReqIdOfAsyncGetAToken, so this class's result filter keeps comparing against the
        // earlier request id.
        return WeChatOAuthHelper.getInstance().asyncGetAccessToken(authType);
    }

    public void handleWeChatIntent(Intent intent) {
        mWXApi.handleIntent(intent, new IWXAPIEventHandler(){

            public void onResp(BaseResp resp) {
                // Only SendAuth responses are passed to the helper; incoming requests are ignored.
                if (resp instanceof SendAuth.Resp) {
                    WeChatOAuthHelper.getInstance().onRecvSendAuthResp((SendAuth.Resp) resp);
                }
            }

            public void onReq(BaseReq req) {
            }
        });
    }

    /**
     * Reads the helper's public field directly.
     */
    public boolean isReceivedWXRsp(){
        return WeChatOAuthHelper.getInstance().isReceivedWXRsp;
    }

    public void clearLoginReq(){
        WeChatOAuthHelper.getInstance().clearLoginReq();
    }

    /**
     * Registers with the same app id that was used to create mWXApi.
     */
    public boolean registerWeChatApp() {
        return mWXApi.registerApp(getWeChatAppId());
    }

    public void handleQQLoginResult(Intent intent){
        QQAuthHelper.getInstance().handleLoginResult(intent);
    }

    @Override
    public String getWechatMsgUnionId() {
        // The message-path union id has its own key, separate from the login union id that
        // saveWXUserInfo writes and getLoginAccountIdInfo sends.
        String unionId = mAccountSP.getString(SP_KEY_WX_MSG_UNION_ID, "");
        QRomLog.d(TAG, "[getWechatMsgUnionId] unionId = "+ unionId);
        return unionId;
    }

    @Override
    public void setWechatMsgUnionId(String unionId) {
        mAccountSP.edit().putString(SP_KEY_WX_MSG_UNION_ID, unionId).commit();
    }

    public String getWechatLoginUnionId() {
        String unionId = mAccountSP.getString(SP_KEY_WX_UNION_ID, "");
        QRomLog.d(TAG, "[getWechatLoginUnionId] unionId = "+ unionId);
        return unionId;
    }

    @Override
    public void setWechatNickname(String nickname) {
        mAccountSP.edit().putString(SP_KEY_WX_NICK_NAME, nickname).commit();
    }

    public String getWechatNickname() {
        return mAccountSP.getString(SP_KEY_WX_NICK_NAME, "");
    }

    /**
     * The UUID stored from the Pace login response, which checkPaceLoginStatus sends back; "" if
     * none.
     */
    public String getPaceAccountUUID(){
        return mAccountSP.getString(SP_KEY_UUID, "");
    }

    public String getQQAccountOpenId()
    {
        return mAccountSP.getString(SP_QQ_KEY_OPENID, "");
    }

    @Override
    public void setQQAccountOpenId(String openid)
    {
        mAccountSP.edit().putString(SP_QQ_KEY_OPENID, openid).commit();
    }

    public String getQQAccountAccesstoken()
    {
        return mAccountSP.getString(SP_QQ_KEY_ATOKEN, "");
    }

    @Override
    public void setQQAccountAccesstoken(String accesstoken)
    {
        mAccountSP.edit().putString(SP_QQ_KEY_ATOKEN, accesstoken).commit();
    }

    public String getQQAccountExpirein()
    {
        // These QQ getters return "" when unset; the expiry string is what the constructor hands
        // to the QQ SDK.
        return mAccountSP.getString(SP_QQ_KEY_EXPIRE_IN, "");
    }

    @Override
    public void setQQAccountExpirein(String expirein)
    {
        mAccountSP.edit().putString(SP_QQ_KEY_EXPIRE_IN, expirein).commit();
    }

}
