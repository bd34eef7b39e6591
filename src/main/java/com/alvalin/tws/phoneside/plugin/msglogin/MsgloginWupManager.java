/*
 * Sends account-server calls through its own PaceUnifyAccountStubAndroid: register, bind, rebind,
 * password reset, and login by password or by code. Most requests come from buildBasicReqWithCode.
 * It takes an account request from buildRomAccountReq, which sets the password as token only when
 * it is non-empty, and adds the code under "CODE". Bind and rebind wrap that request together with
 * the current login account from AccountManager. Each async call uses a normal WUP option and
 * reports only through its callback, where a WupException becomes a failed result. An int mode,
 * kept through changeState, and getWup, which exposes the stub itself, are shared with callers.
 */
package com.alvalin.tws.phoneside.plugin.msglogin;

import TRom.RomAccountInfo;
import TRom.RomAccountReq;
import TRom.RomBaseInfo;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.tws.phoneside.account.AccountManager;

import java.util.HashMap;
import java.util.Map;

import paceunifyaccount.BindPhoneReq;
import paceunifyaccount.PaceUnifyAccountStubAndroid;
import paceunifyaccount.ResetPhonePwdReq;

import qrom.component.wup.apiv2.AsyncWupOption;
import qrom.component.wup.apiv2.RomBaseInfoBuilder;
import qrom.component.wup.apiv2.WupException;
import qrom.component.wup.apiv2.WupOption;

/**
 * Wup接口管理类
 */
public class MsgloginWupManager {

    public static final String TAG = "MsgloginWupManager";
    /**
     * The mode values run 0 to 4; changeState accepts any int without checking it against them.
     */
    public static final int STATE_LOGIN_PHONE_CODE = 0;
    public static final int STATE_LOGIN_PHONE_AND_PWD = 1;
    public static final int STATE_LOGIN_PHONE_RESET_PWD = 2;
    public static final int STATE_LOGIN_PHONE_BIND = 3;
    public static final int STATE_LOGIN_RESET_PHONE_BIND = 4;//更换绑定的手机号
    public static final String ACCOUNT_SERVER_NAME = "pacenewaccountsvr";

    private static MsgloginWupManager sInstance = null;

    /**
     * Created in the constructor. getWup hands out this same object, so callers share it with this
     * class's own requests.
     */
    private PaceUnifyAccountStubAndroid mPaceAccountStub;

    /**
     * Starts at zero, which equals STATE_LOGIN_PHONE_CODE, until changeState is called.
     */
    private int mCurrentState;

    /**
     * Public constructor; each instance made with new gets its own stub and state, apart from the
     * one returned by getInstance.
     */
    public MsgloginWupManager() {
        mPaceAccountStub = new PaceUnifyAccountStubAndroid(
                ACCOUNT_SERVER_NAME);
    }

    public synchronized void changeState(final int targetstate){
        changeState(targetstate, true);
    }

    /**
     * Synchronized on this instance. Storing the value it already holds leaves the state as it
     * was.
     */
    public synchronized void changeState(final int targetstate, boolean notifyMsg){
        if(mCurrentState != targetstate) {
            mCurrentState = targetstate;
        }
    }

    public int getCurrentState(){
        return mCurrentState;
    }

    /**
     * Lazily created on the first call and returned unchanged on every later call.
     */
    public static MsgloginWupManager getInstance() {
        if(null == sInstance){
            sInstance = new MsgloginWupManager();
        }
        return  sInstance;
    }

    public PaceUnifyAccountStubAndroid getWup() {
        return mPaceAccountStub;
    }

    /**
     * 注册接口
     */
    public void registerPhoneNumber(PaceUnifyAccountStubAndroid.IRegisterPhoneCallback callback,
                                    final String vercode, final String phonenum, final String pwd){
        AsyncWupOption option = new AsyncWupOption(WupOption.WupType.WUP_NORMAL_REQUEST, null);
        try {
            Log.e(TAG,"registerPhoneNumber ");
            // Sends phone number, code and password together. An empty pwd leaves the token unset,
            // so the request then carries only phone and CODE.
            mPaceAccountStub.asyncRegisterPhone(this.buildBasicReqWithCode(vercode, phonenum, pwd), callback, option);
        } catch (WupException e) {
            e.printStackTrace();
            callback.onRegisterPhoneCallback(new PaceUnifyAccountStubAndroid.RegisterPhoneResult(e));
        }
    }


    public void BindPhoneNumber(PaceUnifyAccountStubAndroid.IBindPhoneCallback callback,
                                final String vercode, final String phonenum, final String pwd){
        // Unlike MsgloginManager, the request is assembled inside the try along with the stub
        // call.
        AsyncWupOption option = new AsyncWupOption(WupOption.WupType.WUP_NORMAL_REQUEST, null);
        try {
            BindPhoneReq bindPhoneReq = new BindPhoneReq();
            RomBaseInfoBuilder romBaseInfoBuilder = new RomBaseInfoBuilder();
            RomBaseInfo romBaseInfo = romBaseInfoBuilder.build();
            // The current login account goes into the login part exactly as AccountManager returns
            // it.
            RomAccountInfo romAccountInfo = AccountManager.getInstance().getLoginAccountIdInfo();
            RomAccountReq inAuth =new RomAccountReq();
            inAuth.setStRomBaseInfo(romBaseInfo);
            inAuth.setStRomAccountInfo(romAccountInfo);
            bindPhoneReq.setStLoginInfo(inAuth);
            // The phone part carries the new number, the CODE entry and, if pwd is non-empty, a
            // token.
            bindPhoneReq.setStPhoneInfo(this.buildBasicReqWithCode(vercode, phonenum, pwd));
            Log.e(TAG,"BindPhoneNumber ");
            mPaceAccountStub.asyncBindPhone(bindPhoneReq, callback, option);
        } catch (WupException e) {
            e.printStackTrace();
            callback.onBindPhoneCallback(new PaceUnifyAccountStubAndroid.BindPhoneResult(e));
        }
    }
    public void rebindPhone( PaceUnifyAccountStubAndroid.IRebindPhoneCallback callback,
                             final String vercode, final String phonenum){
        AsyncWupOption option = new AsyncWupOption(WupOption.WupType.WUP_NORMAL_REQUEST, null);
        try {
            BindPhoneReq bindPhoneReq =new BindPhoneReq();
            RomBaseInfoBuilder romBaseInfoBuilder = new RomBaseInfoBuilder();
            RomBaseInfo romBaseInfo = romBaseInfoBuilder.build();
            RomAccountInfo romAccountInfo =  AccountManager.getInstance().getLoginAccountIdInfo();
            RomAccountReq inAuth =new RomAccountReq();
            inAuth.setStRomBaseInfo(romBaseInfo);
            inAuth.setStRomAccountInfo(romAccountInfo);
            bindPhoneReq.setStLoginInfo(inAuth);
            // Passing "" means the phone part of a rebind never carries a token.
            bindPhoneReq.setStPhoneInfo(this.buildBasicReqWithCode(vercode, phonenum, ""));
            Log.e(TAG,"rebindPhone ");
            mPaceAccountStub.asyncRebindPhone(bindPhoneReq, callback, option);
        } catch (WupException e) {
            e.printStackTrace();
            callback.onRebindPhoneCallback(new PaceUnifyAccountStubAndroid.RebindPhoneResult(e));
        }
    }
    /**
     * 重设密码
     */
    public void resetPwd(PaceUnifyAccountStubAndroid.IResetPhonePwdCallback callback,
                         final String vercode, final String phonenum, final String pwd){
        AsyncWupOption option = new AsyncWupOption(WupOption.WupType.WUP_NORMAL_REQUEST, null);
        try {
            Log.e(TAG,"resetPwd ");
            // This request is filled field by field from the three strings. It has no RomBaseInfo
            // and no CODE map; the code goes in its own SCode field.
            ResetPhonePwdReq resetPhonePwdReq = new ResetPhonePwdReq();
            resetPhonePwdReq.setSPhoneNumber(phonenum);
            resetPhonePwdReq.setSCode(vercode);
            resetPhonePwdReq.setSNewPwd(pwd);
            mPaceAccountStub.asyncResetPhonePwd(resetPhonePwdReq, callback, option);
        } catch (WupException e) {
            e.printStackTrace();
            callback.onResetPhonePwdCallback(new PaceUnifyAccountStubAndroid.ResetPhonePwdResult(e));
        }
    }
    /**
     * 用户使用手机号码和密码登录
     */
    public void loginByPwd(String phonenum, String pwd, PaceUnifyAccountStubAndroid.ILoginCallback callback) {
        // Builds the request without a CODE entry. Because an empty pwd sets no token,
        // loginByPwd(number, "") sends only the phone number.
        loginServer(buildRomAccountReq(phonenum, pwd), callback);
    }

    /**
     * 用户使用手机号和验证码登录
     */
    public void loginByCode(String phonenum, String verifyCode, PaceUnifyAccountStubAndroid.ILoginCallback callback) {
        // Passes "" as the password, so the request holds the phone number and the CODE entry but
        // no token.
        loginServer(buildBasicReqWithCode(verifyCode, phonenum, ""), callback);
    }

    public void loginServer(RomAccountReq request, PaceUnifyAccountStubAndroid.ILoginCallback callback){
        AsyncWupOption option = new AsyncWupOption(WupOption.WupType.WUP_NORMAL_REQUEST, null);
        try {
            Log.e(TAG,"loginServer ");
            // The callback is the only result channel; a WupException reaches it as a failed result.
            mPaceAccountStub.asyncLogin(request, callback, option);
        } catch (WupException e) {
            e.printStackTrace();
            callback.onLoginCallback(new PaceUnifyAccountStubAndroid.LoginResult(e));
        }
    }
    /**
     * Public builder that the register, bind, rebind and code-login paths all share. For example,
     * ("4821", number, "") gives account type 3 with the number, no token, and extra data
     * {"CODE"="4821"}.
     */
    public RomAccountReq buildBasicReqWithCode(final String vercode, final String phonenum, final String pwd){
        RomAccountReq getRegisterPhoneReq = buildRomAccountReq(phonenum, pwd);
        Map<String, String> map = new HashMap<>();
        map.put("CODE", vercode);
        getRegisterPhoneReq.getStRomBaseInfo().setMExtData(map);
        return getRegisterPhoneReq;
    }

    private RomAccountReq buildRomAccountReq(final String phonenum, final String pwd){
        RomBaseInfoBuilder romBaseInfoBuilder = new RomBaseInfoBuilder();
        RomBaseInfo romBaseInfo = romBaseInfoBuilder.build();
        RomAccountInfo romAccountInfo = new RomAccountInfo();
        romAccountInfo.setERomAccountType(3);
        romAccountInfo.setSAccount(phonenum);
        // TextUtils.isEmpty is true for both null and "", and either one leaves the token unset.
        if (!TextUtils.isEmpty(pwd)) {
            romAccountInfo.setSAccountToken(pwd);
        }

        RomAccountReq getRegisterPhoneReq = new RomAccountReq();
        getRegisterPhoneReq.setStRomAccountInfo(romAccountInfo);
        getRegisterPhoneReq.setStRomBaseInfo(romBaseInfo);
        return getRegisterPhoneReq;
    }

}
