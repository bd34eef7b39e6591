/*
 * Runs the SMS-code step of phone login: it sends a code to the phone number passed in the intent,
 * and it checks what the user types once six characters are in. A successful check continues
 * according to the state shared in MsgloginWupManager. It then either logs in by code, opens the
 * password screen or rebinds the phone. Server callbacks either hop to the UI thread with
 * runOnUiThread or post to mUIHandler, which shows the failure toasts and dialogs. A complete
 * login saves the account data and replaces the whole task with the pairing screen.
 */
package com.alvalin.tws.phoneside.plugin.activity;

import TRom.SecurityCodeNewReq;
import TRom.VerifySecurityCodeReq;

import android.app.TwsActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TwsLottieProgressDialog;

import com.alvalin.tws.phoneside.plugin.business.AccountManagerImp;
import com.alvalin.tws.phoneside.plugin.login.R;
import com.alvalin.tws.phoneside.plugin.msglogin.MsgloginWupManager;
import com.alvalin.tws.phoneside.plugin.util.CountDownTimerUtils;
import com.alvalin.tws.phoneside.plugin.widget.VerificationCodeEditView;
import com.tencent.tws.assistant.app.ActionBar;
import com.tencent.tws.assistant.app.AlertDialog;
import com.tencent.tws.phoneside.account.AccountManager;
import com.tencent.tws.util.ToastUtils;

import paceunifyaccount.CheckPhoneReq;
import paceunifyaccount.PaceLoginRsp;
import paceunifyaccount.PaceUnifyAccountStubAndroid;

import qrom.component.log.Log;
import qrom.component.log.QRomLog;
import qrom.component.wup.apiv2.WupException;

public class VerifyCodeActivity extends TwsActivity implements PaceUnifyAccountStubAndroid.IRebindPhoneCallback,
        PaceUnifyAccountStubAndroid.ILoginCallback {

    private String TAG = "VerifyCodeActivity";
    private String mStr_PhoneNum;
    private VerificationCodeEditView mEdit_VerificationCodeBox;
    private TextView mTv_SendCodeTips;
    private TextView mTv_ErrorCodeTips;
    private TextView mBtn_ResendCode;

    private CountDownTimerUtils mCountDownTimerUtils;
    /**
     * Resend countdown length in milliseconds: 60 * 1000 = 60000, one minute, used for every
     * CountDownTimerUtils this screen creates.
     */
    private static final long VERIFICATION_TIMEOUT = 60 * 1000;
    private TwsLottieProgressDialog mDialog_Loading;

    /**
     * Message codes for mUIHandler. They are sent from the login and rebind callbacks and
     * dispatched in mUICallback.
     */
    private final int LOGIN_FAIL = 1;
    private final int RESET_BIND_FAIL = 2;
    private final int LOGIN_PWD_EMPTY_RESET = 3;

    /**
     * Titled dialog with a single confirm button that only dismisses. Nothing is shown once the
     * activity is finishing, so no dialog is attached to a window that is going away.
     */
    public void showMsgDialog(String title, String errormsg) {
        if (isFinishing() == false) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)
                    .setMessage(errormsg)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            // Title size and colour are applied to the created dialog, after create and before
            // show.
            dialog.setTitleTextSize(18);
            dialog.setTitleTextColor(Color.BLACK);
            dialog.show();
        }
    }

    /**
     * Untitled variant, built and shown in one chain, with the same finishing guard as the titled
     * one.
     */
    public void showMsgDialog(String errormsg) {
        if (isFinishing() == false) {
            new AlertDialog.Builder(this).setMessage(errormsg)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Maps the rebind return code (msg.arg1 from onRebindPhoneCallback) to a dialog. Only -201
     * gets a titled dialog with its own two strings. Every other value, including -203, -100 and
     * -101, shows the same untitled bound_error message; for example arg1 = -203 leads to
     * showMsgDialog(bound_error).
     */
    private void dealBindFail(int ret) {
        if (ret == -201) {
            String errormsg =
                    getString(R.string.login_msg_phone_number_bound_message);
            String errortitle = getString(R.string.login_msg_phone_number_bound);
            showMsgDialog(errortitle, errormsg);
        } else if (ret == -203) {
            String errormsg = getString(R.string.login_msg_phone_number_bound_error);
            showMsgDialog(errormsg);
        } else if (ret == -100 || ret == -101 || ret == -100) {
            String errormsg = getString(R.string.login_msg_phone_number_bound_error);
            showMsgDialog(errormsg);
        } else {
            String errormsg = getString(R.string.login_msg_phone_number_bound_error);
            showMsgDialog(errormsg);
        }
    }

    /**
     * Handles the failure messages on mUIHandler's looper, so toasts and dialogs run on the main
     * thread even when the server callback did not. Returning false lets the Handler's own
     * handleMessage run too, which does nothing for this plain Handler.
     */
    Handler.Callback mUICallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_FAIL: {
                    QRomLog.e(TAG, "onLoginCallback fail");
                    ToastUtils.makeText(VerifyCodeActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
                    break;
                }
                case RESET_BIND_FAIL:
                    QRomLog.e(TAG, "onLoginCallback fail");
                    dealBindFail(msg.arg1);
                    break;

                case LOGIN_PWD_EMPTY_RESET:
                    QRomLog.e(TAG, "pwd empty, and reset");
                    showMsgLoginResetpwdDialog();
                    break;

                default:
                    break;
            }

            return false;
        }
    };
    /**
     * Created during field initialization, so it binds to the looper of the thread that constructs
     * the activity, the main thread.
     */
    private Handler mUIHandler = new Handler(mUICallback);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);

        // Order matters: initData reads the views found by initView to show the formatted number
        // and to bind the countdown to the resend view. Listeners are attached only after the
        // first code request has been sent.
        initView();
        initData();
        initListener();
        initActionbar();
    }

    private void initView() {
        mEdit_VerificationCodeBox = (VerificationCodeEditView) findViewById(
                R.id.loginMsgCodeEditBox);
        mTv_SendCodeTips = (TextView) findViewById(R.id.loginSendCodeTips);
        mTv_ErrorCodeTips = (TextView) findViewById(R.id.loginCodeErrorTips);
        mBtn_ResendCode = (TextView) findViewById(R.id.loginResendCodeTxt);
    }

    private void initData() {
        QRomLog.d(TAG, "  =====initData");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The number is shown split as 3-4-rest, for example "13812345678" becomes
            // "138-1234-5678". The substrings need a string of at least seven characters.
            mStr_PhoneNum = extras.getString("PHONE_NUM");
            String s_SendTip = getResources().getString(R.string.login_msg_send_tips);
            String tempstr = mStr_PhoneNum.substring(0, 3) + "-" + mStr_PhoneNum.substring(3, 7)
                    + "-" + mStr_PhoneNum.substring(7, mStr_PhoneNum.length());
            mTv_SendCodeTips.setText(String.format(s_SendTip, tempstr));
        }
        // The countdown is not started here. sendVerification starts it on the UI thread only
        // after the server answers the send request with 0.
        mCountDownTimerUtils = new CountDownTimerUtils(mBtn_ResendCode, VERIFICATION_TIMEOUT);
        if (!mCountDownTimerUtils.isRunning()) {
            sendVerification();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The resend countdown holds this screen's views; it ends with the screen.
        if (mCountDownTimerUtils != null && mCountDownTimerUtils.isRunning()) {
            mCountDownTimerUtils.cancel();
        }
    }

    private void initActionbar() {
        ActionBar actionBar = getTwsActionBar();
        actionBar.setTitle(R.string.login_msg_verification_title);
        // The action bar close view is relabelled as a back step and just finishes the screen;
        // onDestroy then cancels a running countdown.
        Button button = (Button) actionBar.getCloseView(false);
        button.setText(R.string.login_last_step);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyCodeActivity.this.finish();
            }
        });
    }

    private void initListener() {
        // Resending clears the typed code and swaps the error tip back to the send tip before
        // asking for a new code.
        mBtn_ResendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // /发送验证码
                mEdit_VerificationCodeBox.setText("");
                mTv_ErrorCodeTips.setVisibility(View.GONE);
                mTv_SendCodeTips.setVisibility(View.VISIBLE);
                sendVerification();
            }

        });

        mEdit_VerificationCodeBox.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each change leaving six or more characters fires a check. Typing the sixth digit
                // of "123456" calls checkVerification("123456"), while setText("") gives length 0
                // and never triggers a check.
                if (editable.length() >= 6) {
                    String verification = editable.toString().trim();
                    checkVerification(verification);
                }
            }
        });
    }


    /**
     * The dialog is created once and reused. Exceptions from show are printed and ignored, leaving
     * the screen without a loading indicator.
     */
    public void showLoading() {
        if (mDialog_Loading == null) {
            mDialog_Loading = new TwsLottieProgressDialog(this);
            mDialog_Loading.setMessage(getString(R.string.waiting));
        }
        if (mDialog_Loading.isShowing() == false) {
            try {
                mDialog_Loading.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void hideLoading() {
        if (mDialog_Loading != null && mDialog_Loading.isShowing()) {
            try {
                mDialog_Loading.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the loading dialog, then sends the typed code and phone number for checking. The
     * result is handled on the UI thread, where the dialog is hidden again.
     */
    private void checkVerification(String verification) {
        showLoading();

        VerifySecurityCodeReq verifySecurityCodeReq = new VerifySecurityCodeReq();
        verifySecurityCodeReq.setSCode(verification);
        verifySecurityCodeReq.setSPhoneNum(mStr_PhoneNum);

        try {
            MsgloginWupManager.getInstance().getWup()
                    .asyncCheckSMSCode(verifySecurityCodeReq,
                            new PaceUnifyAccountStubAndroid.ICheckSMSCodeCallback() {
                                @Override
                                public void onCheckSMSCodeCallback(
                                        final PaceUnifyAccountStubAndroid.CheckSMSCodeResult checkSMSCodeResult) {
                                    // Every result hides the loading dialog. Return code 0
                                    // continues in handleVerificationFinish. -203 or -105 clears
                                    // the box and shows the error tip, and any other value is only
                                    // logged, leaving the typed code in place.
                                    VerifyCodeActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            if (checkSMSCodeResult.getRet() == 0) {
                                                handleVerificationFinish();
                                            } else if (checkSMSCodeResult.getRet() == -203
                                                    || checkSMSCodeResult.getRet() == -105) {
                                                showVerificationError(true);
                                            } else {
                                                QRomLog.d(TAG, "checkVerification fail ");
                                            }

                                        }
                                    });

                                }
                            });
        } catch (WupException e) {
            // The request could not be issued, so the loading dialog shown above is hidden here
            // and a network error toast replaces it.
            e.printStackTrace();
            hideLoading();
            Toast.makeText(this, R.string.neterrortips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * true clears the box and replaces the send tip with the error tip; false restores the send
     * tip. Clearing fires the text watcher with length 0, so it starts no new check.
     */
    private void showVerificationError(boolean showError) {
        if (showError) {
            mEdit_VerificationCodeBox.setText("");
            mTv_ErrorCodeTips.setVisibility(View.VISIBLE);
            mTv_SendCodeTips.setVisibility(View.GONE);
        } else {
            mTv_ErrorCodeTips.setVisibility(View.GONE);
            mTv_SendCodeTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the next step from MsgloginWupManager's current state. PHONE_CODE or PHONE_BIND goes
     * to loginWithVerification, and RESET_PHONE_BIND goes to resetPhoneBind. Any other state, such
     * as STATE_LOGIN_PHONE_RESET_PWD set by the reset dialog, opens PwdActivity with the code and
     * number. The code is re-read from the box, which still holds it because only the error path
     * clears it.
     */
    private void handleVerificationFinish() {
        if (MsgloginWupManager.getInstance().getCurrentState() == MsgloginWupManager.STATE_LOGIN_PHONE_CODE
                || MsgloginWupManager.getInstance().getCurrentState() == MsgloginWupManager.STATE_LOGIN_PHONE_BIND) {
            QRomLog.d(TAG, "state_login_phone_code");
            loginWithVerification();
        } else if (MsgloginWupManager.getInstance().getCurrentState() == MsgloginWupManager.STATE_LOGIN_RESET_PHONE_BIND) {
            resetPhoneBind();
            QRomLog.d(TAG, "state_login_reset_phone_bind");
        } else {
            QRomLog.d(TAG, "reset pwd");
            String verifyCode = mEdit_VerificationCodeBox.getText().toString().trim();
            Intent intent = new Intent(this, PwdActivity.class);
            intent.putExtra("VERIFY_CODE", verifyCode);
            intent.putExtra("PHONE_NUM", mStr_PhoneNum);
            startActivity(intent);
        }
    }

    /**
     * Passes this activity as the callback, so the outcome arrives in onRebindPhoneCallback.
     */
    private void resetPhoneBind() {
        QRomLog.d(TAG, "resetPhoneBind");
        String verifyCode = mEdit_VerificationCodeBox.getText().toString().trim();
        MsgloginWupManager.getInstance().rebindPhone(this, verifyCode, mStr_PhoneNum);
    }

    /**
     * Return 0 stores the new number in AccountManager and opens BindDoneActivity. Any other value
     * is posted to mUIHandler with the code in arg1, so dealBindFail shows its dialog on the main
     * thread.
     */
    @Override
    public void onRebindPhoneCallback(
            PaceUnifyAccountStubAndroid.RebindPhoneResult rebindphoneresult) {

        QRomLog.d(TAG, "onRebindPhoneCallback");
        if (rebindphoneresult.getRet() == 0) {
            AccountManager.getInstance().updatePhoneNumber(mStr_PhoneNum);
            QRomLog.d(TAG, "onRebindPhoneCallback success");
            Intent intent = new Intent(this, BindDoneActivity.class);
            startActivity(intent);
        } else {
            QRomLog.d(TAG, "onRebindPhoneCallback fail");
            Message msg = mUIHandler.obtainMessage();
            msg.what = RESET_BIND_FAIL;
            msg.arg1 = rebindphoneresult.getRet();
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * Asks the server about the phone number before deciding how to continue. A non-zero error
     * code only shows a network toast. With error code 0, either ret 0 or the PHONE_BIND state
     * opens PwdActivity, and otherwise loginByCode runs with this activity as the login callback.
     */
    private void loginWithVerification() {
        try {
            QRomLog.d(TAG, "loginWithVerification");
            MsgloginWupManager.getInstance().getWup()
                    .asyncCheckPhoneExist(
                            new CheckPhoneReq(mStr_PhoneNum),
                            new PaceUnifyAccountStubAndroid.ICheckPhoneExistCallback() {
                                @Override
                                public void onCheckPhoneExistCallback(
                                        final PaceUnifyAccountStubAndroid.CheckPhoneExistResult checkPhoneExistResult) {
                                    VerifyCodeActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, "onCheckPhoneExistCallback checkPhoneExistResult.getErrorCode()="
                                                    + checkPhoneExistResult.getErrorCode() + " getRet()="
                                                    + checkPhoneExistResult.getRet());
                                            // Read before branching; both the password screen and
                                            // loginByCode need the verified code still in the box.
                                            String verifyCode =
                                                    mEdit_VerificationCodeBox.getText().toString().trim();
                                            if (checkPhoneExistResult.getErrorCode() == 0) {
                                                if (checkPhoneExistResult.getRet() == 0
                                                        || MsgloginWupManager.getInstance().getCurrentState() == MsgloginWupManager.STATE_LOGIN_PHONE_BIND) {
                                                    Log.d(TAG, "go PwdActivity");
                                                    Intent intent = new Intent(VerifyCodeActivity.this,
                                                            PwdActivity.class);
                                                    intent.putExtra("VERIFY_CODE", verifyCode);
                                                    intent.putExtra("PHONE_NUM", mStr_PhoneNum);
                                                    startActivity(intent);
                                                } else {
                                                    Log.d(TAG, "go verifyCode login");
                                                    // The result comes back through onLoginCallback
                                                    // below.
                                                    MsgloginWupManager.getInstance().loginByCode(
                                                            mStr_PhoneNum,
                                                            verifyCode,
                                                            VerifyCodeActivity.this);
                                                }
                                            } else {
                                                Toast.makeText(VerifyCodeActivity.this,
                                                        R.string.neterrortips,
                                                        Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                                }
                            });
        } catch (WupException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.neterrortips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests a new SMS code for mStr_PhoneNum. Only ret 0 starts the countdown, on the UI thread
     * and only if it is not already running, so a send that succeeds during a countdown does not
     * restart it. A non-zero ret is only logged.
     */
    private void sendVerification() {
        QRomLog.d(TAG, "[sendVerification] ");
        SecurityCodeNewReq securityCodeNewReq = new SecurityCodeNewReq();
        securityCodeNewReq.setSPhoneNum(mStr_PhoneNum);

        try {
            MsgloginWupManager.getInstance().getWup()
                    .asyncSendSecurityCodeNew(securityCodeNewReq,
                            new PaceUnifyAccountStubAndroid.ISendSecurityCodeNewCallback() {
                                @Override
                                public void onSendSecurityCodeNewCallback(final PaceUnifyAccountStubAndroid.SendSecurityCodeNewResult securityCodeNewRsp) {
                                    Log.i(TAG, "[onSendSecurityCodeNewCallback] " + securityCodeNewRsp.getRet());

                                    if (securityCodeNewRsp.getRet() == 0) {
                                        VerifyCodeActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mCountDownTimerUtils != null && !mCountDownTimerUtils.isRunning()) {
                                                    mCountDownTimerUtils.start();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
        } catch (WupException e) {
            // The request could not be issued: the countdown stays stopped and an error toast is
            // shown.
            e.printStackTrace();
            QRomLog.e(TAG, "[sendVerification] occured exception");
            Toast.makeText(VerifyCodeActivity.this,
                    getString(R.string.login_msg_send_verification_code_error_tips),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offered when login succeeded but returned an empty token. Cancel just closes. Confirm
     * switches the shared state to STATE_LOGIN_PHONE_RESET_PWD, so the next successful check falls
     * through to PwdActivity in handleVerificationFinish. It also clears the input, restores the
     * send tip and starts over with a fresh countdown and a new code.
     */
    private void showMsgLoginResetpwdDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.login_msg_phonenum_not_pwd_tips)
                .setNegativeButton(R.string.cancel, null).setPositiveButton(
                        R.string.login_msg_phonenum_setpwd_txt,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MsgloginWupManager.getInstance()
                                        .changeState(MsgloginWupManager.STATE_LOGIN_PHONE_RESET_PWD);
                                mEdit_VerificationCodeBox.setText("");
                                mTv_ErrorCodeTips.setVisibility(View.GONE);
                                mTv_SendCodeTips.setVisibility(View.VISIBLE);

                                // The old countdown is stopped before it is replaced, so it no
                                // longer ticks on the resend view.
                                if (mCountDownTimerUtils != null && mCountDownTimerUtils.isRunning()) {
                                    mCountDownTimerUtils.cancel();
                                }
                                mCountDownTimerUtils = new CountDownTimerUtils(mBtn_ResendCode,
                                        VERIFICATION_TIMEOUT);
                                // The fresh countdown has not been started yet, and
                                // sendVerification starts it when the new send request succeeds.
                                if (mCountDownTimerUtils != null && !mCountDownTimerUtils.isRunning()) {
                                    sendVerification();
                                }
                            }
                        }).show();
    }

    /**
     * A non-zero ret posts LOGIN_FAIL. A ret of 0 with a null response only logs and stays on this
     * screen, and a null or empty token posts LOGIN_PWD_EMPTY_RESET for the reset dialog.
     * Otherwise the response and account are saved, the profile is requested and the pairing
     * screen replaces the task.
     */
    @Override
    public void onLoginCallback(PaceUnifyAccountStubAndroid.LoginResult loginresult) {
        if (loginresult.getRet() == 0) {
            PaceLoginRsp loginRsp = loginresult.getRsp();
            if (loginRsp == null) {
                QRomLog.e(TAG, "loginRsp is null");
                return;
            }

            if (loginRsp.getSPaceToken() == null || loginRsp.getSPaceToken().length() == 0) {
                QRomLog.e(TAG, "login success, but pwd is empty");
                // Handled through mUIHandler because the dialog has to be built on the main
                // thread.
                mUIHandler.sendEmptyMessage(LOGIN_PWD_EMPTY_RESET);
                return;
            }
            QRomLog.d(TAG, "login success go pairActivity");

            saveLoginInfo(loginRsp);

            AccountManager.getInstance().setNotFirstLogin();
            AccountManager.getInstance().saveAccount(3,
                    loginRsp.getSPhoneNumber(), loginRsp.getSPaceToken());

            AccountManagerImp.getInstance().getUserProfile();
            gotoPairActivity();
        } else {
            mUIHandler.sendEmptyMessage(LOGIN_FAIL);
        }
    }

    /**
     * Copies only the bind flag, phone number, user id and UUID into the TRom PaceLoginRsp type
     * that saveLoginRsp takes; the token is stored separately by saveAccount.
     */
    private void saveLoginInfo(PaceLoginRsp resultrsp) {
        TRom.paceunifyaccount.PaceLoginRsp rsp = new TRom.paceunifyaccount.PaceLoginRsp();
        rsp.setEAccountBind(resultrsp.getEAccountBind());
        rsp.setSPhoneNumber(resultrsp.getSPhoneNumber());
        rsp.setSUserId(resultrsp.getSUserId());
        rsp.setSUUID(resultrsp.getSUUID());
        AccountManager.getInstance().saveLoginRsp(rsp);
    }

    public void gotoPairActivity() {
        Intent intent = new Intent(this, ReadyPairActivity.class);
        // NEW_TASK with CLEAR_TASK removes this screen and every earlier screen of the task, so
        // Back cannot return to the login flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
