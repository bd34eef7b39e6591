/*
 * Sends account-server requests through one PaceUnifyAccountStubAndroid: SMS codes, login, account
 * lookup, register, bind and rebind. The builders fill a RomAccountInfo with the phone number, and
 * with the password as account token when one is given. They add a RomBaseInfo from
 * RomBaseInfoBuilder and, when a code is involved, put it under "CODE" in that base info's extra
 * data map. Each async method builds or takes a request and sends it with a normal WUP option.
 * Results come back only through the caller's callback, and a WupException becomes a failed result
 * on that same callback. The class also keeps an int login state and a public bind flag for
 * callers to set and read.
 */
package com.alvalin.tws.phoneside.plugin.msglogin;

import TRom.RomAccountInfo;
import TRom.RomAccountReq;
import TRom.RomBaseInfo;
import TRom.SecurityCodeNewReq;

import android.util.Log;

import com.tencent.tws.phoneside.account.AccountManager;

import java.util.HashMap;
import java.util.Map;

import paceunifyaccount.BindPhoneReq;
import paceunifyaccount.PaceUnifyAccountStubAndroid;

import qrom.component.log.QRomLog;
import qrom.component.wup.apiv2.AsyncWupOption;
import qrom.component.wup.apiv2.RomBaseInfoBuilder;
import qrom.component.wup.apiv2.WupException;
import qrom.component.wup.apiv2.WupOption;

/**
 * Wup接口管理类
 */
public class MsgloginManager {

    /**
     * Public bind-mode flag, initialised to FLAG_BIND_NULL. This class only sets that initial
     * value, so any change to FLAG_BIND_NORMAL or FLAG_BIND_REBIND comes from callers.
     */
    public int mStateBindFlag = FLAG_BIND_NULL;
    /**
     * Created once in the constructor and shared by every request method of this instance.
     */
    private PaceUnifyAccountStubAndroid mPaceAccountStub;

    /**
     * Lazily created by the first getInstance call; every later call returns that same object.
     */
    private static MsgloginManager sInstance = null;
    public static MsgloginManager getInstance() {
        if (null == sInstance) {
            sInstance = new MsgloginManager();
        }
        return sInstance;
    }
    /***********************登陆过程中的用户状态*********************************************/

    //未登陆
    public static final int STATE_LOGIN_IDLE = 0x000;
    //已经登陆
    public static final int STATE_LOGIN_HAVE_LOGIN = 0x001;

    public static final int STATE_LOGIN_INPUT_PHONENUM = 0x002;//用户输入手机界面

    public static final int STATE_LOGIN_ENTER_VERIFICATION_CODE_VIEW = 0x003;//  用户已经输入了手机号，正准备输入验证码

    public static final int STATE_LOGIN_SEND_VERIFICATION_CODE_WAIT = 0x004;// 已发送验证码，等待中

    /**
     * These state codes run from 0x000 to 0x15, but they are plain ints. changeState stores any
     * value it is given without checking it against this list.
     */
    public static final int STATE_LOGIN_SHOW_LOGIN_PROGRESS = 0x005;
    public static final int STATE_LOGIN_LOGIN_BY_PASSWD = 0x006;

    public static final int STATE_LOGIN_LOGIN_BY_PASSWD_ERROR = 0x007;
    public static final int STATE_LOGIN_LOGIN_TIMEOUT = 0x008;
    public static final int STATE_LOGIN_SHOW_FAIL_ERROR = 0x009;
    public static final int STATE_LOGIN_SEND_VERIFICATION_CODE_ERROR = 0x0a;

    public static final int STATE_LOGIN_COMPLETE_LOGIN_INPUT_PHONENUM = 0x0b;

    public static final int STATE_LOGIN_SHOW_ERROR_STATE_LOGIN = 0x0c;
    public static final int STATE_LOGIN_ENTER_REGISTER_ACCOUNT_VIEW = 0x0d;

    public static final int STATE_LOGIN_BIND_INPUT_PHONENUM = 0x0e;
    public static final int STATE_LOGIN_RESET_INPUT_PHONENUM = 0x0f;

    public static final int STATE_LOGIN_REGISTERACCOUNT_VERIFICATION_CODE_VIEW = 0x10;
    public static final int STATE_LOGIN_REGISTERACCOUNT_CREATEPWD_VIEW = 0x11;
    public static final int STATE_LOGIN_BINDACCOUNT_VERIFICATION_CODE_VIEW = 0x12;
    public static final int STATE_LOGIN_BINDACCOUNT_CREATEPWD_VIEW = 0x13;
    public static final int STATE_LOGIN_RESETACCOUNT_VERIFICATION_CODE_VIEW = 0x14;
    public static final int STATE_LOGIN_RESETACCOUNT_CREATEPWD_VIEW = 0x15;
    /**
     * Service name handed to the stub constructor; every request of this class goes through that
     * stub.
     */
    public static final String ACCOUNT_SERVER_NAME = "pacenewaccountsvr";

    /**
     * An int field starts at zero, so a new manager reports STATE_LOGIN_IDLE (0x000) before any
     * changeState call.
     */
    private int mStateValue;
    //无绑定标识
    public static final int FLAG_BIND_NULL = -1;
    //正常绑定标识
    public static final int FLAG_BIND_NORMAL = 30;
    //重新绑定标识
    public static final int FLAG_BIND_REBIND = 31;

    /**
     * The constructor is public, so an instance made with new has its own stub and state, apart
     * from the one returned by getInstance.
     */
    public MsgloginManager() {
        mPaceAccountStub = new PaceUnifyAccountStubAndroid(
                ACCOUNT_SERVER_NAME);
    }
    /**
     * Same as calling the two-argument form with notifyMsg set to true.
     */
    public synchronized void changeState(final int targetstate){
        changeState(targetstate, true);
    }
    /**
     * Synchronized on this instance so concurrent state changes do not interleave. Passing the
     * current value again leaves the state unchanged.
     */
    public synchronized void changeState(final int targetstate, boolean notifyMsg){
        if(mStateValue != targetstate) {
            mStateValue = targetstate;
        }
    }

    public int getCurrentState(){
        return mStateValue;
    }

    /**
     * 获取验证码
     * @param phonenum 用户的手机号码
     * @return 请求联网的请求体
     */
    public SecurityCodeNewReq buildGetSecurityCodeReq(final String phonenum){
        // Only the phone number is set; the code is generated and sent by the server side of
        // asyncSendSecurityCodeNew.
        SecurityCodeNewReq getSecurityCodeNewReq = new SecurityCodeNewReq();
        getSecurityCodeNewReq.setSPhoneNum(phonenum);
        return getSecurityCodeNewReq;
    }

    /**
     * Builds a fresh request on each call: a new base info from RomBaseInfoBuilder and account
     * info of type 3 with the phone number as account. No token is set, unlike the private
     * two-argument overload below.
     */
    public RomAccountReq buildRomAccountReq(final String phonenum){
        RomBaseInfoBuilder romBaseInfoBuilder = new RomBaseInfoBuilder();
        RomBaseInfo romBaseInfo = romBaseInfoBuilder.build();
        RomAccountInfo romAccountInfo = new RomAccountInfo();
        romAccountInfo.setERomAccountType(3);
        romAccountInfo.setSAccount(phonenum);

        RomAccountReq getRegisterPhoneReq = new RomAccountReq();
        getRegisterPhoneReq.setStRomAccountInfo(romAccountInfo);
        getRegisterPhoneReq.setStRomBaseInfo(romBaseInfo);
        return getRegisterPhoneReq;
    }
    /**
     * 请求服务器下发验证码
     * @param callback 回调函数
     * @param phonenum 用户的手机号码
     */
    public void requestSmsVerifyCode(PaceUnifyAccountStubAndroid.ISendSecurityCodeNewCallback callback, final String phonenum){
        // This returns normally either way. Results arrive only through the callback, which also
        // gets a failed result when a WupException stops the request.
        AsyncWupOption option = new AsyncWupOption(WupOption.WupType.WUP_NORMAL_REQUEST, null);
        try {
            QRomLog.d("MessageLoginActivity","asyncSendSecurityCodeNew ");
            mPaceAccountStub.asyncSendSecurityCodeNew(buildGetSecurityCodeReq(phonenum), callback, option);
        } catch (WupException e) {
            e.printStackTrace();
            callback.onSendSecurityCodeNewCallback(new PaceUnifyAccountStubAndroid.SendSecurityCodeNewResult(e));
        }
    }



    /**
     * 构建带验证码、不带token的手机号请求体
     * @param vercode 用户输入的验证码
     * @param phonenum 用户手机号码
     * @return  联网的请求体
     */
    public RomAccountReq buildRegisterPhoneReq(final String vercode, final String phonenum){
        // Starts from the token-less request, then sets the base info's extra data to a new map
        // with one entry. For vercode "4821" the map is {"CODE"="4821"}. A null vercode is kept as
        // a null value, since HashMap allows it.
        RomAccountReq getRegisterPhoneReq = buildRomAccountReq(phonenum);
        Map<String, String> map = new HashMap<>();
        map.put("CODE", vercode);
        getRegisterPhoneReq.getStRomBaseInfo().setMExtData(map);
        return getRegisterPhoneReq;
    }

    /**
     * 手机号码和密码登陆
     * @param vercode 验证码
     * @param phonenum 用户的手机号码
     * @param pwd 用户的手机密码
     * @return 联网的请求体
     */
    public RomAccountReq buildLoginPhonepwdReq(final String vercode,
                                                        final String phonenum ,
                                                        final String pwd){
        // Same steps as buildRegisterPhoneReq, except the account info also carries pwd as its
        // token.
        RomAccountReq getRegisterPhoneReq = buildRomAccountReq(phonenum, pwd);
        Map<String, String> map = new HashMap<>();
        map.put("CODE", vercode);
        getRegisterPhoneReq.getStRomBaseInfo().setMExtData(map);

        return getRegisterPhoneReq;
    }
    /**
     * Differs from the public one-argument builder only by setting pwd as account token. There is
     * no empty check here, so an empty or null pwd is set as is.
     */
    private RomAccountReq buildRomAccountReq(final String phonenum, final String pwd){
        RomBaseInfoBuilder romBaseInfoBuilder = new RomBaseInfoBuilder();
        RomBaseInfo romBaseInfo = romBaseInfoBuilder.build();
        RomAccountInfo romAccountInfo = new RomAccountInfo();
        romAccountInfo.setERomAccountType(3);
        romAccountInfo.setSAccount(phonenum);
        romAccountInfo.setSAccountToken(pwd);

        RomAccountReq getRegisterPhoneReq = new RomAccountReq();
        getRegisterPhoneReq.setStRomAccountInfo(romAccountInfo);
        getRegisterPhoneReq.setStRomBaseInfo(romBaseInfo);
        return getRegisterPhoneReq;
    }
    /**
     * 请求服务器登录
     * @param callback 回调函数
     * @param request 联网的请求体
     */
    public void loginServer(RomAccountReq request, PaceUnifyAccountStubAndroid.ILoginCallback callback){
        // Same handling as requestSmsVerifyCode: a WupException reaches the caller only as a
        // failed result in the callback.
        AsyncWupOption option = new AsyncWupOption(WupOption.WupType.WUP_NORMAL_REQUEST, null);
        try {
            Log.e("MessageLoginActivity","asyncSendSecurityCodeNew ");
            mPaceAccountStub.asyncLogin(request, callback, option);
        } catch (WupException e) {
            e.printStackTrace();
            callback.onLoginCallback(new PaceUnifyAccountStubAndroid.LoginResult(e));
        }
    }

    /**
     * 请求服务器获取账号信息
     *
     * @param callback 回调函数
     * @param request  联网的请求体
     */
    public void checkGetRomId(RomAccountReq request, PaceUnifyAccountStubAndroid.IAccountCallback callback) {
        // The request is taken ready-made from the caller. A WupException reaches the caller as a
        // failed AccountResult on the callback rather than as a thrown exception.
        AsyncWupOption option = new AsyncWupOption(WupOption.WupType.WUP_NORMAL_REQUEST, null);
        try {
            Log.e("MessageLoginActivity", "asyncSendSecurityCodeNew ");
            mPaceAccountStub.asyncAccount(request, callback, option);
        } catch (WupException e) {
            e.printStackTrace();
            callback.onAccountCallback(new PaceUnifyAccountStubAndroid.AccountResult(e));
        }
    }

    /**
     * 注册用户账号到服务器
     * @param callback 回调函数
     * @param vercode 用户输入的验证码
     * @param phonenum 用户手机号
     */
    public void registerPhoneNumber(PaceUnifyAccountStubAndroid.IRegisterPhoneCallback callback,
                                    final String vercode,
                                    final String phonenum){
        // The request carries the phone number and the CODE entry but no token, because it is
        // built by buildRegisterPhoneReq.
        AsyncWupOption option = new AsyncWupOption(WupOption.WupType.WUP_NORMAL_REQUEST, null);
        try {
            Log.e("MessageLoginActivity","asyncSendSecurityCodeNew ");
            mPaceAccountStub.asyncRegisterPhone(this.buildRegisterPhoneReq(vercode, phonenum), callback, option);
        } catch (WupException e) {
            e.printStackTrace();
            callback.onRegisterPhoneCallback(new PaceUnifyAccountStubAndroid.RegisterPhoneResult(e));
        }
    }

    /**
     * 使用手机号码、验证码和密码请求服务器注册接口
     * @param callback 回调函数
     * @param vercode 用户输入的验证码
     * @param phonenum 用户手机号
     * @param pwd 用户手机密码
     */
    public void loginPhoneNumber(PaceUnifyAccountStubAndroid.IRegisterPhoneCallback callback,
                                    final String vercode,
                                    final String phonenum ,
                                    final String pwd ){
        // This sends through asyncRegisterPhone, the same stub call as registerPhoneNumber. The
        // only difference is the request, which also carries pwd as account token. Its result
        // arrives on an IRegisterPhoneCallback.
        AsyncWupOption option = new AsyncWupOption(WupOption.WupType.WUP_NORMAL_REQUEST, null);
        try {
            Log.e("MessageLoginActivity","asyncSendSecurityCodeNew ");
            mPaceAccountStub.asyncRegisterPhone(this.buildLoginPhonepwdReq(vercode, phonenum, pwd), callback, option);
        } catch (WupException e) {
            e.printStackTrace();
            callback.onRegisterPhoneCallback(new PaceUnifyAccountStubAndroid.RegisterPhoneResult(e));
        }
    }

    /**
     * 改绑用户账号到服务器
     * @param callback 回调函数
     * @param vercode 用户输入的验证码
     * @param phonenum 用户手机号
     */
    public void reBindPhoneNumber(PaceUnifyAccountStubAndroid.IRebindPhoneCallback callback,
                                    final String vercode,
                                    final String phonenum){
        AsyncWupOption option = new AsyncWupOption(WupOption.WupType.WUP_NORMAL_REQUEST, null);
        // The request is built before the try, so the WupException handler covers only the
        // asyncRebindPhone call.
        BindPhoneReq  bindPhoneReq = this.buildBindPhoneReq(vercode, phonenum);
        try {
            Log.e("MessageLoginActivity","asyncSendSecurityCodeNew ");
            // A failure here is turned into a RebindPhoneResult and passed to the callback, the
            // same way the other methods report errors.
            mPaceAccountStub.asyncRebindPhone(bindPhoneReq, callback, option);
        } catch (WupException e) {
            e.printStackTrace();
            callback.onRebindPhoneCallback(new PaceUnifyAccountStubAndroid.RebindPhoneResult(e));
        }
    }
    /**
     * 绑定用户账号到服务器
     * @param callback 回调函数
     * @param vercode 用户输入的验证码
     * @param phonenum 用户手机号
     */
    public void bindPhoneNumber(PaceUnifyAccountStubAndroid.IBindPhoneCallback callback,
                                    final String vercode,
                                    final String phonenum ){
        AsyncWupOption option = new AsyncWupOption(WupOption.WupType.WUP_NORMAL_REQUEST, null);
        // As in reBindPhoneNumber, building happens outside the try and only the stub call is
        // guarded.
        BindPhoneReq  bindPhoneReq = this.buildBindPhoneReq(vercode, phonenum);
        try {
            Log.e("MessageLoginActivity","asyncSendSecurityCodeNew ");
            mPaceAccountStub.asyncBindPhone(bindPhoneReq, callback, option);
        } catch (WupException e) {
            e.printStackTrace();
            callback.onBindPhoneCallback(new PaceUnifyAccountStubAndroid.BindPhoneResult(e));
        }
    }

    /**
     * 构建绑定手机的请求体
     * @param vercode 用户输入的验证码
     * @param phonenum 用户手机号
     * @return BindPhoneReq
     */
    private BindPhoneReq buildBindPhoneReq(String vercode, String phonenum){
        // Combines two requests. The login part is the currently logged-in account plus a fresh
        // base info. The phone part comes from buildRegisterPhoneReq and is the only one whose
        // base info holds the CODE entry.
        BindPhoneReq bindPhoneReq =new BindPhoneReq();
        RomBaseInfoBuilder romBaseInfoBuilder = new RomBaseInfoBuilder();
        RomBaseInfo romBaseInfo = romBaseInfoBuilder.build();
        // Whatever AccountManager returns as the login account is placed in the request as is,
        // with no check here.
        RomAccountInfo romAccountInfo =  AccountManager.getInstance().getLoginAccountIdInfo();
        RomAccountReq inAuth =new RomAccountReq();
        inAuth.setStRomBaseInfo(romBaseInfo);
        inAuth.setStRomAccountInfo(romAccountInfo);
        bindPhoneReq.setStLoginInfo(inAuth);
        bindPhoneReq.setStPhoneInfo(this.buildRegisterPhoneReq(vercode, phonenum));
        return bindPhoneReq;
    }
    /**
     * 判断手机号码是否已经被注册过，目前始终返回false
     * @param phonenum 用户输入手机号
     * @return  false
     */
    public boolean isPhoneNumRegistered(final String phonenum){
        boolean ret = false;

        return ret;
    }


}
