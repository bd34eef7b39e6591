/*
 * Collects a new password and sends it with the phone number and the already verified code to
 * MsgloginWupManager. The manager's current state picks reset, bind or register, and this activity
 * is the callback for each. After a successful register or reset it logs in with the same
 * password, and onLoginCallback stores the account before opening the pairing screen. A bind needs
 * no second login, because its result already carries the login response. Server callbacks may
 * arrive off the UI thread, so showFail and gotoActivity post their UI work and also hide the
 * loading dialog that onNextClick showed.
 */
package com.alvalin.tws.phoneside.plugin.activity;

import android.app.TwsActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.TwsEditText;
import android.widget.TwsLottieProgressDialog;

import com.alvalin.tws.phoneside.plugin.business.AccountManagerImp;
import com.alvalin.tws.phoneside.plugin.constant.IntentFlag;
import com.alvalin.tws.phoneside.plugin.login.R;
import com.alvalin.tws.phoneside.plugin.msglogin.MsgloginWupManager;
import com.tencent.tws.phoneside.account.AccountManager;

import paceunifyaccount.PaceLoginRsp;
import paceunifyaccount.PaceUnifyAccountStubAndroid;

import qrom.component.log.QRomLog;

/**
 * 设置密码界面，由 VerifyCodeActivity 带着已验证的验证码和手机号打开。按 MsgloginWupManager 的状态：
 * 2 重设密码，3 绑定手机号，其余（未注册的号码）注册；重设和注册之后用新密码登录。
 */
public class PwdActivity extends TwsActivity implements TextWatcher,
        PaceUnifyAccountStubAndroid.IRegisterPhoneCallback, PaceUnifyAccountStubAndroid.IResetPhonePwdCallback,
        PaceUnifyAccountStubAndroid.IBindPhoneCallback, PaceUnifyAccountStubAndroid.ILoginCallback {
    private String TAG = "PwdActivity";
    /**
     * Phone number and code are read once from the intent in onCreate and sent unchanged with
     * every request.
     */
    private String mStr_PhoneNum;
    private String mStr_VerifyCode;
    /**
     * Set on each next click and read again by loginWithNewPwd, so the follow-up login uses
     * exactly the password just submitted.
     */
    private String mStr_Pwd;
    private TwsEditText mEt_pwd;
    private View mBtn_next;
    private TwsLottieProgressDialog mDialog_Loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd);
        mStr_PhoneNum = getIntent().getStringExtra(IntentFlag.PHONE_NUM);
        mStr_VerifyCode = getIntent().getStringExtra(IntentFlag.VERIFY_CODE);
        mEt_pwd = (TwsEditText) findViewById(R.id.loginMsgPwdEditBox);
        mEt_pwd.addTextChangedListener(this);
        mBtn_next = findViewById(R.id.loginNextStepBtn);
        // Disabled until afterTextChanged counts at least 8 characters.
        mBtn_next.setEnabled(false);

        // The title is chosen once, at creation: only the reset state gets its own title, while
        // bind and register share the create-password title.
        getTwsActionBar().setTitle(MsgloginWupManager.getInstance().getCurrentState()
                == MsgloginWupManager.STATE_LOGIN_PHONE_RESET_PWD ? R.string.reset_phone_pwd : R.string.login_msg_create_passwd_title);
        Button button = (Button) getTwsActionBar().getCloseView(false);
        button.setText(R.string.login_last_step);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onNextClick(View v) {
        // The trimmed text is what the server gets and what the later login uses.
        mStr_Pwd = mEt_pwd.getText().toString().trim();
        // The dialog stays up until showFail or gotoActivity hides it.
        showLoading();
        switch (MsgloginWupManager.getInstance().getCurrentState()) {
            case MsgloginWupManager.STATE_LOGIN_PHONE_RESET_PWD:
                MsgloginWupManager.getInstance().resetPwd(this, mStr_VerifyCode, mStr_PhoneNum, mStr_Pwd);
                break;
            case MsgloginWupManager.STATE_LOGIN_PHONE_BIND:
                MsgloginWupManager.getInstance().BindPhoneNumber(this, mStr_VerifyCode, mStr_PhoneNum, mStr_Pwd);
                break;
            default:
                MsgloginWupManager.getInstance().registerPhoneNumber(this, mStr_VerifyCode, mStr_PhoneNum, mStr_Pwd);
                break;
        }
    }

    @Override
    public void onRegisterPhoneCallback(PaceUnifyAccountStubAndroid.RegisterPhoneResult result) {
        QRomLog.d(TAG, "onRegisterPhoneCallback ret=" + result.getRet());
        // Register and reset both end in loginWithNewPwd, so a new account and a new password are
        // handled the same way.
        loginWithNewPwd(result.getRet());
    }

    @Override
    public void onResetPhonePwdCallback(PaceUnifyAccountStubAndroid.ResetPhonePwdResult result) {
        QRomLog.d(TAG, "onResetPhonePwdCallback ret=" + result.getRet());
        loginWithNewPwd(result.getRet());
    }

    private void loginWithNewPwd(int ret) {
        // 0 is success; any other code is shown in the failure toast as is, for example "ret= 5".
        if (ret == 0) {
            MsgloginWupManager.getInstance().loginByPwd(mStr_PhoneNum, mStr_Pwd, this);
        } else {
            showFail(ret);
        }
    }

    @Override
    public void onLoginCallback(PaceUnifyAccountStubAndroid.LoginResult result) {
        PaceLoginRsp loginRsp = result.getRsp();
        // Three failures share one toast: a non-zero code, no response, or an empty token. With
        // ret 0 but an empty token, the toast reads "ret= 0".
        if (result.getRet() != 0 || loginRsp == null || TextUtils.isEmpty(loginRsp.getSPaceToken())) {
            showFail(result.getRet());
            return;
        }
        // Saved as PhoneInputActivity does after a password login.
        saveLoginRsp(loginRsp);
        AccountManager.getInstance().setNotFirstLogin();
        // setNotFirstLogin comes first, then the account is saved under type 3 with the response's
        // phone and token, and only then is the profile requested.
        AccountManager.getInstance().saveAccount(3, loginRsp.getSPhoneNumber(), loginRsp.getSPaceToken());
        AccountManagerImp.getInstance().getUserProfile();
        gotoPairActivity();
    }

    @Override
    public void onBindPhoneCallback(PaceUnifyAccountStubAndroid.BindPhoneResult result) {
        QRomLog.d(TAG, "onBindPhoneCallback ret=" + result.getRet());
        // A failed bind stops here, and nothing is saved.
        if (result.getRet() != 0) {
            showFail(result.getRet());
            return;
        }
        // The bind result carries its own login response, so it is saved directly without a
        // password login.
        saveLoginRsp(result.getRsp());
        // Ends as a bind on MessageLoginActivity does: the host's home when a watch is paired.
        if (MessageLoginActivity.hasPairSuccess()) {
            gotoActivity(AccountManagerImp.getHomeIntent(this));
        } else {
            gotoPairActivity();
        }
    }

    private void saveLoginRsp(PaceLoginRsp resultrsp) {
        // Only bind state, phone number, user id and UUID are copied from the server's response
        // type into the TRom type that AccountManager stores; the token is saved separately by
        // saveAccount.
        TRom.paceunifyaccount.PaceLoginRsp rsp = new TRom.paceunifyaccount.PaceLoginRsp();
        rsp.setEAccountBind(resultrsp.getEAccountBind());
        rsp.setSPhoneNumber(resultrsp.getSPhoneNumber());
        rsp.setSUserId(resultrsp.getSUserId());
        rsp.setSUUID(resultrsp.getSUUID());
        AccountManager.getInstance().saveLoginRsp(rsp);
    }

    private void showFail(final int ret) {
        // Posted because server callbacks may come off the UI thread; hiding the dialog lets the
        // user edit and press next again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                Toast.makeText(PwdActivity.this, getString(R.string.login_fail) + " ret= " + ret,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void gotoPairActivity() {
        gotoActivity(new Intent(this, ReadyPairActivity.class));
    }

    /**
     * Both destinations go through here, so the dialog is always hidden before the next screen
     * starts.
     */
    private void gotoActivity(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // NEW_TASK with CLEAR_TASK empties the task, so Back cannot return to this screen
                // or to the earlier login steps.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Same rule as PhoneInputActivity's password login: 8 or more characters.
        mBtn_next.setEnabled(s.length() >= 8);
    }

    public void showLoading() {
        if (mDialog_Loading == null) {
            mDialog_Loading = new TwsLottieProgressDialog(this);
            mDialog_Loading.setMessage(getString(R.string.waiting));
        }
        if (!mDialog_Loading.isShowing()) {
            try {
                mDialog_Loading.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Not posted: callers in this class reach it only from UI-thread runnables.
     */
    public void hideLoading() {
        if (mDialog_Loading != null && mDialog_Loading.isShowing()) {
            try {
                mDialog_Loading.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
