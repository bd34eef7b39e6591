/*
 * Obtains and refreshes a WeChat OAuth access token for the phone side and keeps it in memory, in
 * account storage and in per-open-id files. asyncGetAccessToken hands out a sequence id and queues
 * one request onto a worker HandlerThread. With no stored token, that request asks the WeChat app
 * for an auth code and trades it for a token over WUP; otherwise it calls the WeChat refresh_token
 * HTTP endpoint. Results pass through handleAccessTokenSucGet, handleGetAccessTokenFail or
 * handleRTokenExpire, which drop a result whose id is no longer pending or that arrives during an
 * account change, then tell the registered observers. m_oLockForSerialOp guards the pending id,
 * the account-changing flag and the current token, and init must run before any request because it
 * creates the handlers, queue and preferences.
 */
package com.alvalin.tws.phoneside.plugin.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qq.TRom.GenAccessTokenReq;
import com.qq.TRom.GenAccessTokenRsp;
import com.qq.jce.wup.UniPacket;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tws.framework.common.DevMgr;
import com.tencent.tws.framework.common.Device;
import com.tencent.tws.framework.common.LocalDevice;
import com.tencent.tws.framework.common.MsgSender;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.AccountManager;
import com.tencent.tws.phoneside.account.wechat.WeChatAccessTokenInfo;
import com.tencent.tws.phoneside.account.wechat.WeChatAccountMgr;
import com.tencent.tws.phoneside.account.wechat.WeChatApiModule;
import com.tencent.tws.phoneside.account.wechat.WeChatGetUserInfo;
import com.tencent.tws.phoneside.account.wechat.WeChatMsgRecvLogic;
import com.tencent.tws.phoneside.account.wechat.WeChatOpenPlatformErrRsp;
import com.tencent.tws.phoneside.account.wechat.WeChatUserInfo;
import com.tencent.tws.phoneside.wechat.WechatSDKSwitcherRetriever;
import com.tencent.tws.phoneside.wup.WupMgr;
import com.tencent.tws.proto.NotifyUserGetWeChatAuthOnPhoneReq;
import com.tencent.tws.util.FileUtils;
import com.tencent.tws.util.SeqGeneratorUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.http.util.ByteArrayBuffer;

import qrom.component.log.QRomLog;
import qrom.component.wup.QRomWupDataBuilder;

/**
 * Singleton that is both the account observer, so an account switch cancels pending work, and the
 * Handler.Callback for the worker and main handlers created in init.
 */
public class WeChatOAuthHelper
        implements
            WeChatAccountMgr.IWeChatAccountObserver,
            Handler.Callback {
    private static final String TAG = "WECHAT.PHONE_DM.WeChatOAuthHelper";
    private static final String WORKER_THREAD = "WeChatOAuthHelper_WorkerThread";
    /**
     * Set when WeChat answers the auth request, and cleared again once a result is delivered or
     * login info is updated.
     */
    public boolean isReceivedWXRsp = false;
    /**
     * EVENT_REQ_ADD is only sent to the worker handler; the two timeout codes are only sent to the
     * main handler, so the message code decides which thread handleMessage runs on.
     */
    private final int EVENT_REQ_ADD = 1;
    private final int EVENT_REQ_TIMEOUT = 2;
    private final int EVENT_GET_ACCESS_TOKEN_TIMEOUT = 3;
    /**
     * Guards m_bAccountChanging, m_lReqIdOfGetAccessToken and m_oAccessTokenInfo across the
     * caller, worker and main threads.
     */
    private Object m_oLockForSerialOp = new Object();
    /**
     * Holds requests between postReq and the worker's EVENT_REQ_ADD handling; each put is paired
     * with one EVENT_REQ_ADD message, so each request is polled once.
     */
    private BlockingQueue<GetATokenReq> m_oReqQue;
    private Handler m_oHandler;
    private Handler m_mainHandler;
    private HandlerThread m_oWorkerThread;
    private IWXAPI m_oApi;
    private String m_strAppid;
    /**
     * Current token for the active account; set from storage when a request starts, replaced on
     * success and set to null on failure, expiry, account change or clearAccountInfo.
     */
    public WeChatAccessTokenInfo m_oAccessTokenInfo = null;
    /**
     * While true, new requests are refused and results of requests already running are discarded
     * without telling observers.
     */
    private boolean m_bAccountChanging = false;
    /**
     * Sequence id of the one pending request, or -1 when none is pending; results are only
     * accepted while they carry this id.
     */
    private long m_lReqIdOfGetAccessToken = -1L;
    /**
     * Request that the worker thread is running. It stays set for as long as a code request waits,
     * so main-thread callbacks and clearLoginReq can reach that request.
     */
    private GetATokenReq m_oCurReq = null;
    private SharedPreferences mSharedPreferences;
    /**
     * Preference file and key storing the time, in epoch milliseconds, when a token was last
     * received through the auth-code path.
     */
    private final String SP_REFRESH_TOKEN_TIME = "refresh_token_time";
    private final String KEY_REFRESH_TOKEN_TIME = "key_refresh_token_time";

    /**
     * Runs once, from getInstance; registering here means account changes reach this helper even
     * before init.
     */
    private WeChatOAuthHelper() {
        WeChatAccountMgr.getInstace().addAccountObserver(this);
        mWeChatGetUserInfo = new WeChatGetUserInfo();
    }

    /**
     * 清除正在进行的微信登陆请求
     */
    public void clearLoginReq() {
        // Clearing the id under the lock makes any later result of the abandoned request fail the
        // id check and be ignored.
        QRomLog.d(TAG,
                "clearLoginReq before m_lReqIdOfGetAccessToken=" + m_lReqIdOfGetAccessToken);
        synchronized (m_oLockForSerialOp) {
            m_lReqIdOfGetAccessToken = -1L;
        }
        QRomLog.d(TAG,
                "clearLoginReq after m_lReqIdOfGetAccessToken=" + m_lReqIdOfGetAccessToken);
        // Wakes the worker thread blocked in a code request's doReq, so queued requests can run.
        if (null != m_oCurReq && m_oCurReq instanceof GetATokenWithACodeReq) {
            GetATokenWithACodeReq oReq = (GetATokenWithACodeReq)m_oCurReq;
            // 通知，这个请求结束了
            oReq.notifyReqFinish();
        }
        QRomLog.d(TAG,
                "clearLoginReq end m_lReqIdOfGetAccessToken=" + m_lReqIdOfGetAccessToken);
    }

    /**
     * Calls mSharedPreferences, which init creates, so init must run first. commit writes the
     * value before returning.
     */
    public void setRefreshTokenTimeToCurrentTime() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(KEY_REFRESH_TOKEN_TIME, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Returns 0 when no time was ever stored, which makes the age check below count from the
     * epoch.
     */
    private long getLastRefreshTokenTime() {
        return mSharedPreferences.getLong(KEY_REFRESH_TOKEN_TIME, 0);
    }

    /**
     * Checks whether the last auth-code token is between 25 and 29 whole days old, for example
     * 26.5 days gives days 26 and returns true, while exactly 30 days returns false.
     */
    public boolean isMoreThan25DaysLessThan30Days() {
        boolean bRet = false;
        long currentTime = System.currentTimeMillis();
        long lastRefreshTokenTime = getLastRefreshTokenTime();
        long diffTime = currentTime - lastRefreshTokenTime;
        // A stored time that is equal to or later than now, as after a clock change, gives false.
        if (diffTime <= 0) {
            QRomLog.e(TAG, "diffTime <=0, the time is before");
        } else {
            // Integer division by 86,400,000 ms drops partial days, so 24 days and 23 hours count
            // as 24.
            int days = (int)(diffTime / (60 * 60 * 1000 * 24));
            if (days >= 25 && days < 30) { //25到29天期间
                bRet = true;
            }
        }
        return bRet;
    }
    private static volatile WeChatOAuthHelper g_instance = null;
    private static Object g_instanceLock = new Object();

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static WeChatOAuthHelper getInstance() {
        if (g_instance == null) {
            synchronized (g_instanceLock) {
                if (g_instance == null) {
                    g_instance = new WeChatOAuthHelper();
                }
            }
        }
        return g_instance;
    }

    /**
     * Duplicate observers are not added, so each observer gets one callback per result.
     */
    public void addAccessTokenObserver(AccountManager.IAccessTokenObserver oObserver) {
        synchronized (m_oSetOfAccessTokenObserver) {
            if (!m_oSetOfAccessTokenObserver.contains(oObserver)) {
                m_oSetOfAccessTokenObserver.add(oObserver);
            }
        }
    }

    public void removeAccessTokenObserver(AccountManager.IAccessTokenObserver oObserver) {
        synchronized (m_oSetOfAccessTokenObserver) {
            m_oSetOfAccessTokenObserver.remove(oObserver);
        }
    }

    private HashSet<AccountManager.IAccessTokenObserver> m_oSetOfAccessTokenObserver = new HashSet<AccountManager.IAccessTokenObserver>();
    private AccountManager.IHaveSendReqToGetATokenFromPriServerListener mIHaveSendReqToGetATokenFromPriServerListener;

    /**
     * Called after a WUP token request has been sent with the WeChat auth code.
     */
    public void setOnHaveSendReqToGetATokenFromPriServerListener(
            AccountManager.IHaveSendReqToGetATokenFromPriServerListener iHaveSendReqToGetATokenFromPriServerListener) {
        mIHaveSendReqToGetATokenFromPriServerListener = iHaveSendReqToGetATokenFromPriServerListener;
    }

    /**
     * Must run once before asyncGetAccessToken: it starts the worker thread, creates the worker
     * and main handlers, the request queue and the preferences.
     */
    public void init(IWXAPI oApi, String strAppid) {
        QRomLog.i(TAG, "init..........");
        m_oApi = oApi;
        m_strAppid = strAppid;
        m_oWorkerThread = new HandlerThread(WORKER_THREAD);
        m_oWorkerThread.start();
        m_oHandler = new Handler(m_oWorkerThread.getLooper(),
                this);
        m_mainHandler = new Handler(Looper.getMainLooper(),
                this);
        // put waits for space once 10 requests are queued.
        m_oReqQue = new ArrayBlockingQueue<GetATokenReq>(10);
        mSharedPreferences = GlobalObj.g_appContext.getSharedPreferences(SP_REFRESH_TOKEN_TIME,
                Context.MODE_PRIVATE);
    }

    public IWXAPI wxApi() {
        return m_oApi;
    }

    /**
     * Starts fetching a token for authType 1 (login) or any other value (message) and returns the
     * request id that observers will receive, or -1 if nothing was started.
     */
    public long asyncGetAccessToken(final int authType) {
        long lReturn = -1L;
        synchronized (m_oLockForSerialOp) {
            do {
                if (m_bAccountChanging) {
                    QRomLog.i(TAG,
                            "AsyncGetAccessToken, AccountChanging, return INVALID_SEQ");
                    lReturn = -1L;
                    break;
                }
                // Only one fetch runs at a time; a second caller gets the id of the pending one
                // and waits for the same observer callback.
                if (m_lReqIdOfGetAccessToken != -1L) {
                    QRomLog.i(TAG,
                            "AsyncGetAccessToken, already async getting, return "
                                    + m_lReqIdOfGetAccessToken);
                    lReturn = m_lReqIdOfGetAccessToken;
                    break;
                }
                // The id is set before queuing so that a result arriving from the worker already
                // matches it.
                m_lReqIdOfGetAccessToken = SeqGeneratorUtils.getInstance().genSeq();
                final GetATokenReq oReq;
                final String recvMsgOpenId;
                // For login the token comes from the account store; for a message auth it is the
                // login token only when the message open id equals the login one, otherwise the
                // token file for that open id.
                if (authType == 1) {
                    recvMsgOpenId = AccountManager.getInstance().getRecvMsgOpenIdOfLogin();
                    QRomLog.d(TAG, "asyncGetAccessToken, auth type is login, open id is : "
                            + recvMsgOpenId+ ",reqId is " + m_lReqIdOfGetAccessToken);
                    m_oAccessTokenInfo = AccountManager.getInstance().getWeChatAccessTokenInfo();
                } else {
                    recvMsgOpenId = AccountManager.getInstance().getRecvMsgIdOfActual();
                    QRomLog.d(TAG, "asyncGetAccessToken, auth type is msg, open id is : "
                            + recvMsgOpenId+ ",reqId is " + m_lReqIdOfGetAccessToken);
                    if (recvMsgOpenId.equals(AccountManager.getInstance().getRecvMsgOpenIdOfLogin())) {
                        m_oAccessTokenInfo = AccountManager.getInstance().getWeChatAccessTokenInfo();
                    } else {
                        m_oAccessTokenInfo = getWeChatAccessTokenInfoFromRomFile(recvMsgOpenId);
                    }
                }
                // No stored token means the WeChat app must authorise again; a stored token is
                // renewed with its refresh token.
                if (m_oAccessTokenInfo == null) {
                    oReq = new GetATokenWithACodeReq(m_lReqIdOfGetAccessToken, recvMsgOpenId, authType);
                } else {
                    // 直接用refresh_token去拿
                    oReq = new GetATokenWithRTokenReq(m_lReqIdOfGetAccessToken,
                            m_oAccessTokenInfo, recvMsgOpenId, authType);
                }
                // On a failed queue put the id is cleared so the next call can start a new
                // request.
                if (false == postReq(oReq)) {
                    m_lReqIdOfGetAccessToken = -1L;
                    lReturn = -1L;
                } else {
                    QRomLog.d(TAG,
                            "asyncGetAccessToken,sendEmptyMessageDelayed EVENT_GET_ACCESS_TOKEN_TIMEOUT..2mins.......");
                    // Replaces any earlier 2-minute timer so only one is pending; handleMessage
                    // only logs it, so it does not end the request.
                    if (m_mainHandler.hasMessages(EVENT_GET_ACCESS_TOKEN_TIMEOUT)) {
                        m_mainHandler.removeMessages(EVENT_GET_ACCESS_TOKEN_TIMEOUT);
                    }
                    m_mainHandler.sendEmptyMessageDelayed(EVENT_GET_ACCESS_TOKEN_TIMEOUT, 120000);// 2分钟超时
                    lReturn = m_lReqIdOfGetAccessToken;
                }
            } while (false);
        }
        return lReturn;
    }

    /**
     * Copies the current token and open id into the caller's buffers on success. It reports
     * ACCOUNTCHANGING, AGETTING while a fetch is pending, or NOTGETED when no token is held, and
     * in those cases the buffers are left as they were.
     */
    public AccountManager.ENUM_GET_ATOKEN_RESULT accessToken(StringBuffer oTokenBuf,
            StringBuffer oOpenId) {
        // Access_Token有效性检查
        synchronized (m_oLockForSerialOp) {
            if (m_bAccountChanging) {
                return AccountManager.ENUM_GET_ATOKEN_RESULT.GET_ATOKEN_FAIL_WITH_ACCOUNTCHANGING;
            }
            if (m_lReqIdOfGetAccessToken != -1L) {
                return AccountManager.ENUM_GET_ATOKEN_RESULT.GET_ATOKEN_FAIL_WITH_AGETTING;
            }
            if (m_oAccessTokenInfo == null) {
                return AccountManager.ENUM_GET_ATOKEN_RESULT.GET_ATOKEN_FAIL_WITH_NOTGETED;
            }
            // setLength(0) clears the buffers before appending, so earlier contents never stay in
            // front of the token.
            oTokenBuf.setLength(0);
            oTokenBuf.append(m_oAccessTokenInfo.accessToken());
            oOpenId.setLength(0);
            oOpenId.append(m_oAccessTokenInfo.openId());
            return AccountManager.ENUM_GET_ATOKEN_RESULT.GET_ATOKEN_SUC;
        }
    }

    /**
     * Entry point for the WeChat auth response, called on the main thread. It only acts while a
     * code request waits on the worker, and it cancels that request's 30 s timeout before passing
     * the response on.
     */
    public void onRecvSendAuthResp(SendAuth.Resp oResp) {
        QRomLog.d(TAG, "onRecvSendAuthResp: Wechat resp");
        if (null != m_oCurReq && m_oCurReq instanceof GetATokenWithACodeReq) {
            QRomLog.d(TAG, "onRecvSendAuthResp: removeMessages  EVENT_REQ_TIMEOUT");
            if (m_mainHandler.hasMessages(EVENT_REQ_TIMEOUT)) {
                m_mainHandler.removeMessages(EVENT_REQ_TIMEOUT);
            }
            GetATokenWithACodeReq oReq = (GetATokenWithACodeReq)m_oCurReq;
            oReq.onRecvSendAuthResp(oResp);
        }
    }

    /**
     * Auth-code flow: asks the WeChat app for a code, tells a connected remote device to prompt
     * the user, then sends the code to the token server over WUP. The worker thread is held until
     * one of the finishing paths calls notifyReqFinish.
     */
    private class GetATokenWithACodeReq extends GetATokenReq
            implements  WupMgr.WupResultObserver {
        private static final String TAG = WeChatOAuthHelper.TAG + ".GetATokenWithACodeReq";
        private final String WECHAT_AUTH_FILE_PATH = "wechatAuthInfo.txt";
        /**
         * Module and operation codes passed to reqWup for the token request.
         */
        private final int WECHAT_OAUTH_HELPER_MODULE = 0;
        private final int WECHAT_GETACCESSTOKEN_OP = 0;
        private int m_nWupGetAccessTokenReqId;
        private boolean m_bReqFinished = false;
        /**
         * WUP timeout in milliseconds for the token exchange, separate from the 30 s wait for the
         * user's consent.
         */
        private final int GET_ACCESS_TOKEN_TIME_OUT = 10000;
        private final String BUSSID = "2";

        public GetATokenWithACodeReq(long lReqId, String recvMsgOpenId, int authType) {
            super(lReqId, recvMsgOpenId, authType);
        }

        /**
         * The monitor of this request object is used for the wait, so notifyReqFinish from the
         * WUP, main or clearing thread wakes exactly this request.
         */
        @Override
        public void doReq() {
            QRomLog.d(TAG, "getATokenWithACodeReq");
            getAccessTokenWithAuthCodeImpl();
            synchronized (this) {// 通过同步锁，使doReq等待请求结束
                try {
                    QRomLog.d(TAG, " doReq wait ");
                    // Blocks the worker thread, and so every queued request after this one, until
                    // notifyReqFinish is called: by a WUP result or error, a failed auth response,
                    // the 30 s EVENT_REQ_TIMEOUT, or clearLoginReq. A finish that came before this
                    // point (a failed send to WeChat) is not waited for.
                    while (!m_bReqFinished) {
                        this.wait();
                    }
                } catch (InterruptedException e) {
                    QRomLog.e(TAG, "wait be interrupt");
                }
            }
        }

        /**
         * Called by WupMgr with the token server's reply. Only a reply whose id matches the sent
         * request is parsed, but the worker is released in every case.
         */
        @Override
        public void onReceiveAllData(int fromModelType, int nReqId, int operType,
                byte[] oResponse) {
            QRomLog.d(TAG, "onReceiveAllData, threadId is : "
                    + Thread.currentThread().getId());
            if (nReqId == m_nWupGetAccessTokenReqId) {
                handleRecvGenAccessTokenRsp(oResponse, getRecvOpenId(), getAuthType());
            }
            notifyReqFinish();
        }

        /**
         * A matching WUP error fails the pending fetch; the worker is released even for an
         * unmatched id.
         */
        @Override
        public void onReceiveError(int fromModelType, int nReqId, int operType,
                int nErrCode, String strDescription) {
            if (nReqId == m_nWupGetAccessTokenReqId) {
                QRomLog.e(TAG, "onReceiveError from wup, err code is "
                        + String.valueOf(nErrCode) + " Des:" + strDescription);
                handleGetAccessTokenFail(getReqId());
            }
            notifyReqFinish();
        }

        /**
         * The code from WeChat is traded for a token. If the WUP request cannot be sent, the fetch
         * fails and the worker is released at once; otherwise the release waits for the WUP
         * callback.
         */
        public void onRecvSendAuthResp(SendAuth.Resp oResp) {
            WeChatOAuthHelper.this.isReceivedWXRsp = true;
            QRomLog.d(TAG, "onRecvSendAuthResp: asyncGetAccessTokenFromPrivateServer with code "+oResp.code);
            // A null code, as when the user declines, is rejected by
            // asyncGetAccessTokenFromPrivateServer and takes the failure branch.
            boolean bRet = asyncGetAccessTokenFromPrivateServer(oResp.code);
            if (!bRet) {
                handleGetAccessTokenFail(getReqId());
                notifyReqFinish();
            }else{
                // The listener is optional and only hears that the WUP request was sent, not its
                // outcome.
                if(null != mIHaveSendReqToGetATokenFromPriServerListener){
                    mIHaveSendReqToGetATokenFromPriServerListener.onHaveSendReqToGetATokenFromPriServer();
                }
            }
        }


        /**
         * The 30 s timer only starts after WeChat accepted the request; if it fires first,
         * handleMessage fails the fetch and releases the worker.
         */
        private void getAccessTokenWithAuthCodeImpl() {
            QRomLog.d(TAG, "getAccessTokenWithAuthCodeImpl ");
            boolean bGetCodeSucRet = getCodeFromWeChat();
            if (bGetCodeSucRet) {
                QRomLog.d(TAG, "getAccessTokenWithAuthCodeImpl end getcode =true");
                // Runs before the timer, so the watch prompt goes out as soon as the WeChat app
                // has been asked.
                notifyUserToGetWeChatAuthOnPhone();

                // 失败30s超时
                if (m_mainHandler.hasMessages(EVENT_REQ_TIMEOUT)) {
                    m_mainHandler.removeMessages(EVENT_REQ_TIMEOUT);
                }
                m_mainHandler.sendEmptyMessageDelayed(EVENT_REQ_TIMEOUT,
                        30 * 1000);
                QRomLog.d(TAG, "getATokenWithACodeReq setTimeout 30s........");
            } else {
                QRomLog.e(TAG, "GetCodeFromWeChat fail");
                handleGetAccessTokenFail(getReqId());
                notifyReqFinish();
            }
        }

        /**
         * Requests user info, friend and message scopes; a false return from m_oApi.sendReq makes
         * the caller fail the fetch at once.
         */
        private boolean getCodeFromWeChat() {
            String strScope = "snsapi_userinfo,snsapi_friend,snsapi_message";
            SendAuth.Req oReq = new SendAuth.Req();
            oReq.scope = strScope;
            oReq.state = "none";
            return m_oApi.sendReq(oReq);
        }

        /**
         * Skipped when no device is connected or the connected device is this phone itself;
         * command 17 carries the prompt to the remote device.
         */
        private void notifyUserToGetWeChatAuthOnPhone() {
            Device oDev = DevMgr.getInstance().connectedDev();
            if (null == oDev || (oDev instanceof LocalDevice)) {
                return;
            }
            NotifyUserGetWeChatAuthOnPhoneReq oReq = new NotifyUserGetWeChatAuthOnPhoneReq("need to auth on phone");
            MsgSender.getInstance().sendCmd(oDev, 17,
                    oReq, null);
        }

        /**
         * Builds a GenAccessTokenReq with the code and business id "2" and sends it to the
         * wxmrouter servant's genAccessToken function. It returns false for a null code or when
         * reqWup returns -1.
         */
        private boolean asyncGetAccessTokenFromPrivateServer(String strCode) {
            boolean bRet = false;
            do {
                if (strCode == null) {
                    break;
                }
                GenAccessTokenReq oReq = new GenAccessTokenReq();
                oReq.setSWxCode(strCode);
                oReq.setSBussId(BUSSID);
                UniPacket oPacket = QRomWupDataBuilder
                        .createReqUnipackageV3("wxmrouter",
                                "genAccessToken", "stReq", oReq);
                // The returned id is kept so onReceiveAllData and onReceiveError can match the
                // reply to this request.
                m_nWupGetAccessTokenReqId = WupMgr.getInstance().reqWup(WECHAT_OAUTH_HELPER_MODULE,
                        WECHAT_GETACCESSTOKEN_OP, oPacket, GET_ACCESS_TOKEN_TIME_OUT, this);
                if (m_nWupGetAccessTokenReqId == -1) {
                    QRomLog.e(TAG, "AsyncGetAccessTokenFromPrivateServer, fail");
                    break;
                }
                bRet = true;
            } while (false);
            return bRet;
        }

        /**
         * The reply is parsed from its "stRsp" field; an iRet of 0 means success and any other
         * value fails the pending fetch.
         */
        private void handleRecvGenAccessTokenRsp(byte[] oResponse, final String openId, final int authType) {
            GenAccessTokenRsp oRsp = new GenAccessTokenRsp();
            oRsp = (GenAccessTokenRsp)QRomWupDataBuilder.parseWupResponseByFlgV3(oResponse,
                    "stRsp", oRsp);
            int nRspCode = oRsp.getIRet();
            switch (nRspCode) {
                case 0 :// 成功了
                    QRomLog.i(TAG, "suc Recv Access Token from Token Server");
                    handleSucGetATokenWithACode(oRsp, openId, authType);
                    break;
                default :
                    handleGetAccessTokenFail(getReqId());
                    QRomLog.e(TAG, "fail recv Access Token from Token Server, err code is "
                            + String.valueOf(nRspCode));
                    break;
            }
        }

        /**
         * The comma-separated scope string from the server becomes the scope array of the new
         * token info.
         */
        private void handleSucGetATokenWithACode(GenAccessTokenRsp oRsp, final String openId, final int authType) {
            do {
                WeChatAccessTokenInfo oInfo = new WeChatAccessTokenInfo(
                        oRsp.getSAccessToken(), oRsp.getIExpires(),
                        oRsp.getSRefreshToken(), oRsp.getSOpenId(),
                        oRsp.getSScope().split(","));
                QRomLog.d(TAG + ".handleSucGetATokenWithACode()", "into handleSucGetATokenWithACode()");
                handleAccessTokenSucGet(oInfo, getReqId(), openId, authType);
                /**
                 * 记录获取token的时间
                 */
                QRomLog.d(TAG,
                        "handleSucGetATokenWithACode, setRefreshTokenTime, notifyWXRTokenGetSuc");
                // Only this auth-code path records the time; the refresh-token path does not
                // update it.
                setRefreshTokenTimeToCurrentTime();
            } while (false);
        }

        /**
         * Setting the flag under the monitor before notify lets doReq's loop see it whether the
         * wait has started or not.
         */
        private void notifyReqFinish() {
            synchronized (this) {
                m_bReqFinished = true;
                this.notify();
            }
        }
    }

    /**
     * Refresh flow: calls the WeChat refresh_token endpoint synchronously on the worker thread and
     * passes the result to the shared success, failure or expiry handlers.
     */
    private class GetATokenWithRTokenReq extends GetATokenReq {
        private static final String TAG = "WECHAT.PHONE_DM.GetATokenWithRTokenReq";
        /**
         * Read cap of 5 KB, used only when the response has no Content-Length.
         */
        private final int MAX_CONTENT_LENGTH = (5) * 1024;
        private final String GET_METHOD = "GET";
        private final int CONNECT_TIMEOUT = 15 * 1000;
        private final int READ_TIMEOUT = 15 * 1000;
        /**
         * Stored token whose refresh token is sent; it is not changed here.
         */
        private WeChatAccessTokenInfo m_oPreATokenInfo;

        public GetATokenWithRTokenReq(long lReqId,
                WeChatAccessTokenInfo oPreATokenInfo, String recvMsgOpenId, int authType) {
            super(lReqId, recvMsgOpenId, authType);
            m_oPreATokenInfo = oPreATokenInfo;
        }

        /**
         * Does not wait for anything beyond the HTTP call, so the worker moves to the next queued
         * request as soon as this returns.
         */
        @Override
        public void doReq() {
            QRomLog.d(TAG, "GetATokenWithRTokenReq");
            refreshAccessTokenImpl(m_oPreATokenInfo.refreshToken(), getRecvOpenId(), getAuthType());
        }

        /**
         * The body is first tried as a token; if that does not parse, it is tried as an
         * open-platform error reply; if neither parses, the fetch fails.
         */
        private void refreshAccessTokenImpl(String strRefreshToken, final String openId, final int authType) {
            String strResp = getRespFromRefreshAccessTokenUrl(strRefreshToken);
            do {
                // Null or an empty body, for example a reply with Content-Length 0, fails the
                // fetch.
                if (TextUtils.isEmpty(strResp)) {
                    QRomLog.e(TAG, "getRespFromRefreshAccessTokenUrl, return null");
                    handleGetAccessTokenFail(getReqId());
                    return;
                }
                WeChatAccessTokenInfo oInfo = WeChatAccessTokenInfo
                        .parseFrom(strResp);
                if (oInfo != null) {
                    QRomLog.d(TAG + ".refreshAccessTokenImpl()", "RefreshAccessTokenImpl suc");
                    handleAccessTokenSucGet(oInfo, getReqId(), openId, authType);
                    break;
                }
                WeChatOpenPlatformErrRsp oErrRsp = WeChatOpenPlatformErrRsp
                        .parseFrom(strResp);
                if (oErrRsp == null) {
                    QRomLog.e(TAG, "RefreshAccessTokenImpl fail with parse resp");
                    handleGetAccessTokenFail(getReqId());
                    break;
                }
                QRomLog.e(TAG, "refreshAccessTokenImpl, err code = "
                        + oErrRsp.errCode() + ", strErrMsg = "
                        + oErrRsp.errMsg());
                // 错误码42002或40030时视为refresh token过期
                if (oErrRsp.errCode() == 42002 || oErrRsp.errCode() == 40030) {
                    QRomLog.e(TAG,
                            "RefreshAccessTokenImpl, Refresh Token expired, openId is : "
                                    + openId);
                    handleRTokenExpire(getReqId(), openId, authType);
                } else {
                    QRomLog.e(TAG, "refreshAccessTokenImpl, err code = "
                            + oErrRsp.errCode() + ", strErrMsg = "
                            + oErrRsp.errMsg()
                            + ", and go relogin....");
                    handleGetAccessTokenFail(getReqId());
                }
            } while (false);

        }

        /**
         * Returns the response body, or null on any URL, connection, read or length error.
         */
        private String getRespFromRefreshAccessTokenUrl(String strRefreshToken) {
            // The app id from init and the stored refresh token are appended to the URL as they
            // are.
            String strRenewTokenUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token"
                    + "?appid=" + m_strAppid
                    + "&grant_type=refresh_token" + "&refresh_token="
                    + strRefreshToken;
            URL url;
            HttpURLConnection oCon;
            do {
                try {
                    url = new URL(strRenewTokenUrl);
                } catch (MalformedURLException ex) {
                    QRomLog.e(TAG, ex);
                    return null;
                }
                try {
                    oCon = (HttpURLConnection)url.openConnection();
                } catch (IOException ex) {
                    QRomLog.e(TAG, ex);
                    return null;
                }
                try {
                    oCon
                            .setRequestMethod(GetATokenWithRTokenReq.this.GET_METHOD);
                } catch (ProtocolException ex) {
                    QRomLog.e(TAG, ex);
                    return null;
                }
                // Caches are turned off so every call reaches the server; connect and read each
                // time out after 15 s.
                oCon.setUseCaches(false);
                oCon.setConnectTimeout(GetATokenWithRTokenReq.this.CONNECT_TIMEOUT);
                oCon.setReadTimeout(GetATokenWithRTokenReq.this.READ_TIMEOUT);
                try {
                    oCon.connect();
                } catch (IOException e) {
                    QRomLog.e(TAG,
                            "GetRespFromRefreshAccessTokenUrl,Connect Refresh token fail");
                    return null;
                }
                InputStream oIn;
                try {
                    oIn = oCon.getInputStream();
                } catch (IOException e) {
                    QRomLog.e(TAG,
                            "GetRespFromRefreshAccessTokenUrl,get inputstream fail");
                    break;
                }
                // HttpURLConnection returns -1 when the header is absent; the body is then read up
                // to MAX_CONTENT_LENGTH and anything beyond it is not read.
                int nContentLength = oCon.getContentLength();
                boolean bHasContentLength = true;
                if (nContentLength == -1) {
                    bHasContentLength = false;
                    nContentLength = MAX_CONTENT_LENGTH;
                }
                // The buffer is allocated with nContentLength bytes and read directly through
                // buffer(), so reads never go past its end.
                ByteArrayBuffer oByteArrBuf = new ByteArrayBuffer(
                        nContentLength);
                int nOffset = 0;
                int nCntBytesToRead = nContentLength - nOffset;
                do {
                    int nBytesReaded;
                    try {
                        nBytesReaded = oIn.read(oByteArrBuf.buffer(),
                                nOffset, nCntBytesToRead);
                        // Math.max keeps an end-of-stream -1 from lowering the offset.
                        nOffset += Math.max(nBytesReaded, 0);
                        nCntBytesToRead = nContentLength - nOffset;
                    } catch (IOException e) {
                        QRomLog.e(TAG,
                                "GetRespFromRefreshAccessTokenUrl,Reads byte from inputstream err");
                        return null;
                    }
                    // Example: Content-Length 300 read as 200 then 100 bytes stops at offset 300;
                    // if the stream ends after 200, read returns -1 and the loop stops at 200.
                    if (nOffset >= nContentLength || (nBytesReaded == -1)) {
                        break;
                    }
                } while (true);
                QRomLog.d(TAG, "gotoGetWechatUserInfo, nOffset is : " + nOffset
                        + ", nContentLength is : " + nContentLength
                        + ", bHasContentLength is : " + bHasContentLength);
                String strBody = null;
                // With a Content-Length, a short read such as 200 of 300 bytes returns null;
                // without one, whatever was read is returned.
                if (bHasContentLength && (nOffset != nContentLength)) {
                    QRomLog.e(TAG,
                            "GetRespFromRefreshAccessTokenUrl,cant read full msg from http, err");
                } else {
                    strBody = new String(oByteArrBuf.buffer(), 0, nOffset);
                }
                return strBody;
            } while (false);
            return null;
        }
    }

    /**
     * Shared by both handlers. Requests run one at a time on the worker, and the 30 s timeout is
     * handled on the main thread.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // m_oCurReq is set around doReq so callbacks on other threads can find the running
            // request, then cleared.
            case EVENT_REQ_ADD :
                GetATokenReq oReq = m_oReqQue.poll();
                if (null != oReq) {
                    QRomLog.e(TAG, "handleMessage : EVENT_REQ_ADD m_oCurReq = "
                            + m_oCurReq);
                    m_oCurReq = oReq;
                    oReq.doReq();
                    m_oCurReq = null;
                }
                break;
            // Fires when WeChat has not answered within 30 s. The fetch fails and the waiting
            // worker is released, and after a response has already cancelled the timer, this does
            // not run.
            case EVENT_REQ_TIMEOUT :
                QRomLog.e(TAG, "handleMessage : EVENT_REQ_TIMEOUT 30s is comings");
                if (null != m_oCurReq && m_oCurReq instanceof GetATokenWithACodeReq) {
                    GetATokenWithACodeReq oReqTmp = (GetATokenWithACodeReq)m_oCurReq;
                    handleGetAccessTokenFail(oReqTmp.getReqId());
                    oReqTmp.notifyReqFinish();
                }
                break;
            case EVENT_GET_ACCESS_TOKEN_TIMEOUT :
                QRomLog.e(TAG,
                        "handleMessage : EVENT_GET_ACCESS_TOKEN_TIMEOUT 30s is comings");
                break;
            default :
                break;
        }
        return true;
    }

    /**
     * Carries the sequence id, receiving open id and auth type of one fetch; subclasses run the
     * fetch on the worker thread in doReq.
     */
    private abstract class GetATokenReq {
        private long m_lReqId;
        private String recvMsgOpenId;
        private int authType;

        public GetATokenReq(long lReqId, String recvMsgOpenId, int authType) {
            m_lReqId = lReqId;
            this.recvMsgOpenId = recvMsgOpenId;
            this.authType = authType;
        }

        public long getReqId() {
            return m_lReqId;
        }

        public String getRecvOpenId() {
            return recvMsgOpenId;
        }

        public int getAuthType() {
            return authType;
        }

        public abstract void doReq();
    }

    /**
     * Queues the request and wakes the worker; returns false only when put throws.
     */
    private boolean postReq(GetATokenReq oReq) {
        boolean bRet = true;
        do {
            try {
                // Waits while the queue holds 10 requests.
                m_oReqQue.put(oReq);
            } catch (Exception ex) {
                QRomLog.e(TAG, ex);
                bRet = false;
                break;
            }
            m_oHandler.sendEmptyMessage(EVENT_REQ_ADD);
        } while (false);
        return bRet;
    }

    /**
     * Ends the pending fetch as failed: clears the token and notifies observers.
     */
    private void handleGetAccessTokenFail(long lReqId) {
        synchronized (m_oLockForSerialOp) {
            do {
                if (m_bAccountChanging) {
                    QRomLog.i(TAG,
                            "HandleGetAccessTokenFail, AccountChanging, return without notify observer");
                    break;
                }
                // A result for an id that is no longer pending, such as after clearLoginReq reset
                // it, is dropped.
                if (m_lReqIdOfGetAccessToken != lReqId) {
                    break;
                }
                QRomLog.i(TAG, "handleGetAccessTokenFail   set m_oAccessTokenInfo to null !");
                m_oAccessTokenInfo=null;
                handleGetAccessTokenResult(false);
            } while (false);
        }
    }

    /**
     * Accepts a new token for the pending fetch, stores it and, except in the case noted below,
     * notifies observers of success.
     */
    private void handleAccessTokenSucGet(WeChatAccessTokenInfo oInfo, long lReqId, final String openId, final int authType) {
        synchronized (m_oLockForSerialOp) {
            do {
                if (m_bAccountChanging) {
                    QRomLog.i(TAG,
                            "HandleAccessTokenSucGet, AccountChanging, return without notify observer");
                    break;
                }
                if (m_lReqIdOfGetAccessToken != lReqId) {
                    break;
                }
                // The save runs while the lock is held, so accessToken and new requests wait until
                // it is done.
                m_oAccessTokenInfo = oInfo;
                saveWeChatAccessTokenInfo(oInfo, openId, authType);
                // For a message auth with the SDK on and no receive-message open id,
                // saveWeChatAccessTokenInfo starts registration instead. The request id stays set,
                // so callers keep getting AGETTING, and the result is sent later through
                // onSaveMsgAccessTokenInfoSuc or onRegRecvMsgOpenIdError.
                if (2 == authType
                        && WechatSDKSwitcherRetriever.getInstance().isWechatSDKEnable()
                        && TextUtils.isEmpty(openId)) {
                    QRomLog.d(TAG,
                            "handleAccessTokenSucGet, AUTH_TYPE_MSG, isWechatSDKEnable, but recvMsgOpenId is empty");
                } else {
                    handleGetAccessTokenResult(true);
                }
            } while (false);
        }
    }

    /**
     * 根据微信SDK开关、recvMsgOpenId和授权类型保存accessTokenInfo：
     * SDK关闭时直接保存为登陆信息；recvMsgOpenId为空时去注册接收消息；
     * 否则登陆类型更新登陆信息，消息类型保存到recvMsgOpenId对应的文件
     */
    private void saveWeChatAccessTokenInfo(WeChatAccessTokenInfo oInfo, String recvMsgOpenId, int authType) {
        // A null token is only logged, and nothing is stored.
        if (oInfo == null) {
            QRomLog.e(TAG, "saveWeChatAccessTokenInfo, oInfo is null");
            return;
        }
        QRomLog.i(TAG, "saveWeChatAccessTokenInfo, authType is " + authType + ", msg open id is = "
                + (recvMsgOpenId == null ? "null" : recvMsgOpenId) + ", login open id is : " + oInfo.openId());
        // With the SDK switch off, the token is always treated as the login token, whatever the
        // auth type.
        if (!WechatSDKSwitcherRetriever.getInstance().isWechatSDKEnable()) {
            QRomLog.d(TAG, "saveWeChatAccessTokenInfo, wx sdk is disable");
            handleWXSDKDisable(oInfo);
        } else {
            //recvMsgOpenId为空时去注册接收消息
            if (TextUtils.isEmpty(recvMsgOpenId)) {
                QRomLog.d(TAG, "saveWeChatAccessTokenInfo, recvMsgOpenid is empty, to register recv msg to wechat");
                WeChatApiModule.getInstance().registerRecvMsgToWechat(oInfo, authType);
            } else {
                // Auth type 1 stores through updateLoginInfo; any other type writes the token file
                // for the open id and marks the message refresh token as valid.
                if(authType == 1) {
                    QRomLog.d(TAG, "saveWeChatAccessTokenInfo authType is login, to sp, and updateLoginInfo");
                    updateLoginInfo(recvMsgOpenId, oInfo);
                } else {
                    QRomLog.d(TAG, "saveWeChatAccessTokenInfo authType is msg, to file, file name is : "
                            + WeChatAccountMgr.getInstace().curAccountOpenId() + ".txt");
                    saveAccessTokenToFile(recvMsgOpenId, oInfo);
                    AccountManager.getInstance().setWXMsgRTokenNotExpire();
                }
            }
        }
    }




    /**
     * Saves the token to the account store and updates login info with an empty message open id.
     */
    private void handleWXSDKDisable(WeChatAccessTokenInfo oInfo) {
        AccountManager.getInstance().saveWeChatAccessTokenInfo(oInfo);
        updateLoginInfo("", oInfo);
    }


    private void updateLoginInfo(String msgOpenId, WeChatAccessTokenInfo oInfo) {
        // Login info is only updated for login account types 1 and 2; for other types this method
        // does nothing.
        if (AccountManager.getInstance().getLoginAccountType() == 2
                || AccountManager.getInstance().getLoginAccountType() == 1) {
            String loginOpenId = oInfo.openId();
            String accessToken = oInfo.accessToken();
            QRomLog.i(TAG, "msgOpenIdForLogin is : " + msgOpenId + ", loginOpenId is : " + loginOpenId);
            QRomLog.i(TAG, "go to get wechat user info");
            long beginTime = System.currentTimeMillis();
            // The user info is fetched synchronously on the calling thread; the listener and store
            // only see it when it is not null, while the account and token are saved either way.
            WeChatUserInfo weChatUserInfo = mWeChatGetUserInfo.getWeChatUserInfo(oInfo);
            QRomLog.i(TAG, "go to get wechat user info end cost=" + (System.currentTimeMillis() - beginTime) + "weChatUserInfo=" + weChatUserInfo);
            if (weChatUserInfo != null) {
                if (iWechatUserInfoListener != null) {
                    iWechatUserInfoListener.onWechatUserInfoGet(weChatUserInfo);
                }
                AccountManager.getInstance().saveWXUserInfo(weChatUserInfo);
            }
            // The account is saved with type 1 and the token's open id and access token.
            AccountManager.getInstance().saveAccount(1,
                    loginOpenId, accessToken);
            AccountManager.getInstance().saveWeChatAccessTokenInfo(oInfo);
            //作为微信消息来使用
            AccountManager.getInstance().saveRecvMsgOpenIdOfLogin(msgOpenId);
            // Resets the flag set when the WeChat response arrived.
            isReceivedWXRsp = false;
        }
    }

    /**
     * Optional; receives user info fetched during updateLoginInfo.
     */
    private IWechatUserInfoListener iWechatUserInfoListener;

    public void setWechatUserInfoListener(IWechatUserInfoListener iWechatUserInfoListener) {
        this.iWechatUserInfoListener = iWechatUserInfoListener;
    }

    public interface IWechatUserInfoListener {
        public void onWechatUserInfoGet(WeChatUserInfo oUserInfo);
    }


    private WeChatGetUserInfo mWeChatGetUserInfo;


    /**
     * Serialises a token as accessToken;expireIn;refreshToken;openid;scope. It returns null when
     * any field is null or expireIn is 0, so such a token is never written to a file.
     */
    private StringBuffer getAccessTokenBuffer(WeChatAccessTokenInfo oInfo) {
        StringBuffer strAccessToken = null;
        do {
            String accessToken = oInfo.accessToken();
            if (accessToken == null) {
                QRomLog.e(TAG, "strAccessToken is null");
                break;
            }
            int nExpireIn = oInfo.expireIn();
            if (nExpireIn == 0) {
                QRomLog.e(TAG, "nExpireIn is 0");
                break;
            }
            String strRefreshToken = oInfo.refreshToken();
            if (strRefreshToken == null) {
                QRomLog.e(TAG, "strRefreshToken is null");
                break;
            }
            String strOpenId = oInfo.openId();
            if (strOpenId == null) {
                QRomLog.e(TAG, "strOpenId is null");
                break;
            }
            String[] strScopeArray = oInfo.arrOfScope();
            if (strScopeArray == null) {
                QRomLog.e(TAG, "strScopeArray is null");
                break;
            }
            // Scopes are joined with commas and no trailing comma, for example [snsapi_userinfo,
            // snsapi_message] becomes "snsapi_userinfo,snsapi_message".
            StringBuffer strScopeBuffer = new StringBuffer();
            for (int iIndex = 0; iIndex < strScopeArray.length; iIndex++) {
                if (iIndex != strScopeArray.length - 1) {
                    strScopeBuffer.append(strScopeArray[iIndex] + ",");
                } else {
                    strScopeBuffer.append(strScopeArray[iIndex]);
                }
            }
            // Example: access token AT, expireIn 7200, refresh token RT, open id OID and that
            // scope give "AT;7200;RT;OID;snsapi_userinfo,snsapi_message".
            strAccessToken = new StringBuffer();// accessToken;expireIn;refreshToken;openid;scope
            strAccessToken.append(accessToken).append(";").append(nExpireIn).append(";").append(strRefreshToken).append(";").append(strOpenId)
                    .append(";").append(strScopeBuffer.toString());
        } while (false);
        return strAccessToken;
    }

    /**
     * Writes the token to the file named after the receiving open id, which
     * getWeChatAccessTokenInfoFromRomFile reads back, then fills the message union id and nickname
     * if none is stored.
     */
    public void saveAccessTokenToFile(final String recvMsgOpenId, final WeChatAccessTokenInfo oInfo) {
        StringBuffer strAccessToken = getAccessTokenBuffer(oInfo);
        if (strAccessToken == null) {
            QRomLog.e(TAG, "saveAccessTokenToFile, saveContentBuffer is null");
            return;
        }
        // The open id is used as the file name, with ".txt" appended, inside
        // ACCOUNT_WX_FILE_FOLDER.
        String loginAccountFile = AccountManager.ACCOUNT_WX_FILE_FOLDER + recvMsgOpenId + ".txt";
        File accountFile = new File(loginAccountFile);
        if (!accountFile.exists()) {//判断文件是否存在，若不存在则创建
            try {
                accountFile.createNewFile();
            } catch (IOException e) {
                QRomLog.e(TAG, "accountFile.createNewFile(), exception : " + e);
            }
        }
        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates the file, so each save replaces the earlier token for
            // that open id.
            fos = new FileOutputStream(loginAccountFile);
            fos.write(strAccessToken.toString().getBytes());
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // User info is fetched only while no message union id is stored, so later saves skip that
        // network step.
        String unionId = AccountManager.getInstance().getWechatMsgUnionId();
        if(unionId.isEmpty()){
            long beginTime = System.currentTimeMillis();
            WeChatUserInfo weChatUserInfo = mWeChatGetUserInfo.getWeChatUserInfo(oInfo);
            QRomLog.i(TAG, "last go to get wechat user info end cost=" + (System.currentTimeMillis() - beginTime) + "weChatUserInfo=" + weChatUserInfo);
            if (weChatUserInfo != null) {
                AccountManager.getInstance().setWechatMsgUnionId(weChatUserInfo.unionid);
                AccountManager.getInstance().setWechatNickname(weChatUserInfo.nickName);
            }
        }
    }


    /**
     * Reads back a token written by saveAccessTokenToFile. It returns null for an empty open id, a
     * missing or unreadable file, or a non-numeric expireIn.
     */
    public WeChatAccessTokenInfo getWeChatAccessTokenInfoFromRomFile(String strCurAccountOpenId) {
        WeChatAccessTokenInfo info = null;
        do {
            if (TextUtils.isEmpty(strCurAccountOpenId)) {
                QRomLog.e(TAG, "getWeChatAccessTokenInfoFromRomFile, strCurAccountOpenId is empty");
                break;
            }
            // Same path scheme as saveAccessTokenToFile.
            String weChatAccessTokenPath = AccountManager.ACCOUNT_WX_FILE_FOLDER + strCurAccountOpenId + ".txt";
            if (!FileUtils.isFileExist(weChatAccessTokenPath)) {
                QRomLog.e(TAG, "getWeChatAccessTokenInfoFromRomFile err, file not exist");
                break;
            }
            byte[] result = FileUtils.getBytes(weChatAccessTokenPath);
            if (result == null) {
                break;
            }
            // A file whose resultContent[1] is not a decimal int is unreadable. The limit -1 keeps
            // an empty scope as the fifth field.
            String[] resultContent = new String(result).split(";", -1);
            String strAccessToken = resultContent[0];// accessToken;expireIn;refreshToken;openid;scope
            int nExpireIn;
            try {
                nExpireIn = Integer.parseInt(resultContent[1]);
            } catch (NumberFormatException e) {
                QRomLog.e(TAG, "getWeChatAccessTokenInfoFromRomFile, expireIn is not a number");
                break;
            }
            String strRefreshToken = resultContent[2];
            String strOpenId = resultContent[3];
            String strScope = resultContent[4];
            // The file holds five ";"-separated fields, as getAccessTokenBuffer writes them; the
            // scope field is split on commas again.
            info = new WeChatAccessTokenInfo(strAccessToken, nExpireIn,
                    strRefreshToken, strOpenId, strScope.split(","));
        } while (false);
        return info;
    }

    /**
     * Clears the pending id without the lock, then clears the account-changing flag under it.
     */
    public void reset() {
        m_lReqIdOfGetAccessToken = -1L;
        resetAccountChanging();
    }

    private void resetAccountChanging() {
        QRomLog.d(TAG, "resetAccountChanging");
        synchronized (m_oLockForSerialOp) {
            m_bAccountChanging = false;
        }
    }

    /**
     * From this point until onAccountChangeSuc, new fetches are refused and any running fetch's
     * result is ignored; the pending id and token are cleared right away.
     */
    @Override
    public void onAccountBeginChange(String strPreAccountOpenId) {
        synchronized (m_oLockForSerialOp) {
            m_bAccountChanging = true;
            m_lReqIdOfGetAccessToken = -1L;
            QRomLog.i(TAG, "onAccountBeginChange   set m_oAccessTokenInfo to null !");
            m_oAccessTokenInfo = null;
        }
    }

    /**
     * The new account's token is loaded from its file, or is null if none exists, and then
     * observers learn they can fetch for this account.
     */
    @Override
    public void onAccountChangeSuc(String strCurAccountOpenId) {
        synchronized (m_oLockForSerialOp) {
            m_bAccountChanging = false;
            // 重新读取当前帐号的accessTokenInfo
            m_oAccessTokenInfo = getWeChatAccessTokenInfoFromRomFile(strCurAccountOpenId);
            // Observer callbacks run while both locks are held.
            synchronized (m_oSetOfAccessTokenObserver) {
                for (AccountManager.IAccessTokenObserver oObserver : m_oSetOfAccessTokenObserver) {
                    oObserver.onCanGetATokenWithNewAccount(strCurAccountOpenId);
                }
            }
        }
    }

    /**
     * The id is read and cleared before observers run, so an observer that calls accessToken no
     * longer gets AGETTING and can start a new fetch.
     */
    private void handleGetAccessTokenResult(boolean bSuc) {
        long lReqId = m_lReqIdOfGetAccessToken;
        m_lReqIdOfGetAccessToken = -1L;
        notifyGetAccessTokenResult(bSuc, lReqId);
        isReceivedWXRsp = false;
    }

    /**
     * Each observer gets the request id together with the success flag.
     */
    private void notifyGetAccessTokenResult(boolean bSuc, long lReqId) {
        synchronized (m_oSetOfAccessTokenObserver) {
            for (AccountManager.IAccessTokenObserver oObserver : m_oSetOfAccessTokenObserver) {
                oObserver.onGetAccessTokenResult(lReqId, bSuc);
            }
        }
    }

    /**
     * refresh token过期处理，通知帐号管理
     *
     * @param lReqId
     */
    private void handleRTokenExpire(long lReqId, final String openId, final int authType) {
        synchronized (m_oLockForSerialOp) {
            do {
                if (m_bAccountChanging) {
                    QRomLog.i(TAG, "HandleRTokenExpire, AccountChanging, return without notify observer");
                    break;
                }
                if (m_lReqIdOfGetAccessToken != lReqId) {
                    break;
                }
                QRomLog.i(TAG, "handleRTokenExpire   set m_oAccessTokenInfo to null !");
                m_oAccessTokenInfo = null;
                // The id is cleared directly and observers are not called;
                // AccountManager.notifyWXRTokenExpire is told the auth type instead.
                m_lReqIdOfGetAccessToken = -1L;
                QRomLog.e(TAG, "HandleRTokenExpire, showNotification and showDialog, " +
                        "authType(1 is login; 2 is msg) = " + authType + ", openId = " + openId);
                AccountManager.getInstance().notifyWXRTokenExpire(authType);
            } while (false);
        }
    }

    /**
     * Registers callbacks with WeChatApiModule for receive-message registration, which
     * saveWeChatAccessTokenInfo starts when the receiving open id is empty.
     */
    public void setSaveLoginAccessTokenInfoListener() {
        mSaveLoginAccessTokenInfoListener = new WeChatMsgRecvLogic.RecvMsgOpenIdListener() {
            @Override
            public void onSaveMsgAccessTokenInfoSuc() {
                // Finishes a message auth that was held pending during registration, reporting
                // success for the id still set.
                handleGetAccessTokenResult(true);
            }

            @Override
            public void onRegRecvMsgOpenIdError() {
                resetAccountChanging();
                // A message auth waits for this registration with its request id still set.
                if (m_lReqIdOfGetAccessToken != -1L) {
                    handleGetAccessTokenFail(m_lReqIdOfGetAccessToken);
                }
            }

            @Override
            public void onMsgOpenIdOfLoginGetSuc(String msgOpenId, WeChatAccessTokenInfo oInfo) {
                // Completes login storage once the login's message open id is known.
                updateLoginInfo(msgOpenId, oInfo);
            }
        };
        WeChatApiModule.getInstance().setSaveLoginAccessTokenInfoListener(mSaveLoginAccessTokenInfoListener);
    }

    private WeChatMsgRecvLogic.RecvMsgOpenIdListener mSaveLoginAccessTokenInfoListener;

    /**
     * Clears the in-memory token under the lock, then deletes the files directly inside the token
     * folder on a separate thread, so this returns before the files are gone.
     */
    public void clearAccountInfo() {
        //清除oAuthHelper中登陆信息
        synchronized (m_oLockForSerialOp) {
            if (null != m_oAccessTokenInfo) {
                QRomLog.i(TAG, "clearAccountInfo   set m_oAccessTokenInfo to null !");
                m_oAccessTokenInfo = null;
            }
        }
        //清除微信授权的所有文件
        if (!TextUtils.isEmpty(AccountManager.ACCOUNT_WX_FILE_FOLDER)) {
            // Only entries directly inside the folder are deleted, and the result of each delete
            // is not checked.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File loginAccountForWechatFile = new File(AccountManager.ACCOUNT_WX_FILE_FOLDER);
                    if (loginAccountForWechatFile.isDirectory()) {
                        File[] childFiles = loginAccountForWechatFile.listFiles();
                        if (childFiles != null) {// 删除文件夹中的文件
                            if (childFiles.length != 0) {
                                for (int i = 0; i < childFiles.length; i++) {
                                    childFiles[i].delete();
                                }
                            }
                        }
                    }
                }
            }).start();

        }
    }

    /**
     * Changes only the in-memory token's access token, and does nothing when no token is held.
     */
    public void setAccessToken(String accessToken){
        if(null != m_oAccessTokenInfo){
            m_oAccessTokenInfo.setM_strAccessToken(accessToken);
        }
    }
}
