/*
 * Collects a phone number for password reset, asks the account service whether it is registered,
 * and routes the user from the answer. onCreate builds the views, prefills the number from the
 * PHONE_NUM extra, registers the text watcher and sets up the action bar. The next button is
 * enabled only while the field holds at least 11 characters. onNextClick shows a loading dialog
 * and starts an async check; its callback hides the dialog and then shows a not-registered dialog,
 * shows a network toast, or switches the manager to the reset state and opens VerifyCodeActivity.
 * Leaving through back or the action bar button restores PhoneInputActivity.input_state.
 */
package com.alvalin.tws.phoneside.plugin.activity;

import android.app.TwsActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.TwsEditText;
import android.widget.TwsLottieProgressDialog;

import com.alvalin.tws.phoneside.plugin.login.R;
import com.alvalin.tws.phoneside.plugin.msglogin.MsgloginWupManager;
import com.tencent.tws.assistant.app.ActionBar;
import com.tencent.tws.assistant.app.AlertDialog;

import paceunifyaccount.CheckPhoneReq;
import paceunifyaccount.PaceUnifyAccountStubAndroid;

import qrom.component.log.QRomLog;
import qrom.component.wup.apiv2.WupException;

public class ResetPwdPhoneInputActivity extends TwsActivity implements TextWatcher {
    private String TAG = "ResetPwdPhoneInputActivity";

    private TwsEditText mEt_phone;
    private View mBtn_next;
    private TwsLottieProgressDialog mDialog_Loading;
    private com.tencent.tws.assistant.app.AlertDialog mNonSignupDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_reset_pwd);

        // initView must run first because initData and initListener dereference mEt_phone and
        // mBtn_next.
        initView();
        initData();
        initListener();
        initActionbar();
    }

    private void initData() {
        QRomLog.d(TAG, "ResetPwdPhoneInputActivity initData ");
        Bundle extras = getIntent().getExtras();
        // A missing extra yields an empty string, so the block below is skipped and the button
        // stays disabled as initView left it.
        String phonestr = extras.getString("PHONE_NUM", "");
        // The watcher is not registered yet, so setText here does not reach afterTextChanged and
        // the button state must be set by hand; a 10-character prefill leaves it disabled, an
        // 11-character one enables it.
        if (null != phonestr && null != mEt_phone && phonestr.length() > 0) {
            mEt_phone.setText(phonestr);
            if (mEt_phone.getText().length() >= 11) {
                mBtn_next.setEnabled(true);
                return;
            }
            mBtn_next.setEnabled(false);
        }
    }

    private void initView() {
        mEt_phone = (TwsEditText) findViewById(R.id.resetPwdPhonenumEditBox);
        mBtn_next = findViewById(R.id.resetPwdNextStepBtn);
        mBtn_next.setEnabled(false);
    }

    private void initListener() {
        mEt_phone.addTextChangedListener(this);
    }

    private void initActionbar() {
        ActionBar actionBar = getTwsActionBar();
        actionBar.setTitle(R.string.reset_phone_pwd);

        // The close view is relabelled as a back step, and its click undoes the manager state
        // before finishing.
        Button close = (Button) (actionBar.getCloseView(false));
        close.setText(R.string.login_last_step); // 上一步
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetWupState();
                finish();
            }
        });

    }

    public void onNextClick(View view) {
        showLoading();

        try {
            // Trimmed and final so the same value reaches the callback and the next screen.
            final String s_phone = mEt_phone.getText().toString().trim();
            MsgloginWupManager.getInstance().getWup().asyncCheckPhoneExist(new CheckPhoneReq
                            (s_phone),
                    new PaceUnifyAccountStubAndroid.ICheckPhoneExistCallback() {

                        @Override
                        public void onCheckPhoneExistCallback(final PaceUnifyAccountStubAndroid.CheckPhoneExistResult
                                                                      checkPhoneExistResult) {
                            // The callback is moved onto the UI thread before it touches the
                            // dialog, toasts or activities.
                            ResetPwdPhoneInputActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    // A non-zero error code means the request itself failed and
                                    // only a toast is shown; when it succeeds, ret 0 is treated as
                                    // not registered and any other value as registered.
                                    if (checkPhoneExistResult.getErrorCode() == 0) {
                                        if (checkPhoneExistResult.getRet() == 0) {
                                            QRomLog.d(TAG, "no signup");
                                            showNonSignupDlg();
                                        } else {
                                            QRomLog.d(TAG, "reset pwd");
                                            // Set before VerifyCodeActivity starts; resetWupState
                                            // later returns the manager to the input state.
                                            MsgloginWupManager.getInstance().changeState(MsgloginWupManager.STATE_LOGIN_PHONE_RESET_PWD);
                                            Intent intent = new Intent(ResetPwdPhoneInputActivity
                                                    .this, VerifyCodeActivity
                                                    .class);
                                            intent.putExtra("PHONE_NUM", s_phone);
                                            startActivity(intent);
                                        }
                                    } else {
                                        Toast.makeText(ResetPwdPhoneInputActivity.this, R.string
                                                .neterrortips, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
            );

        } catch (WupException e) {
            // A synchronous throw means the callback never runs, so the loading dialog has to be
            // hidden here.
            e.printStackTrace();
            hideLoading();
            Toast.makeText(this, R.string.neterrortips, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so the button tracks the field's current length.
        changeNextButtonState();
    }

    private void changeNextButtonState() {
        // Counts characters of any kind, including spaces, with no upper bound: 10 characters
        // disable the button, while 11 or 12 enable it.
        if (mEt_phone.getText().length() >= 11) {
            mBtn_next.setEnabled(true);
        } else {
            mBtn_next.setEnabled(false);
        }
    }

    public com.tencent.tws.assistant.app.AlertDialog createNonSignupDialog() {
        com.tencent.tws.assistant.app.AlertDialog alertDialog = new com.tencent.tws.assistant.app.AlertDialog
                .Builder(this)
                .setMessage(R.string.login_msg_phonenum_not_register_tips)
                .setPositiveButton(R.string.confirm, new android.content.DialogInterface
                        .OnClickListener
                        () {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // Confirming opens VerifyCodeActivity with the field's untrimmed text; any
                        // exception from startActivity is printed and dropped.
                        Intent intent = new Intent(ResetPwdPhoneInputActivity.this,
                                VerifyCodeActivity.class);
                        intent.putExtra("PHONE_NUM", mEt_phone.getText().toString());
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
        return alertDialog;
    }

    private void showNonSignupDlg() {
        // Built once and reused; the isShowing check stops a second show while the dialog is
        // already visible.
        if (null == mNonSignupDlg) {
            mNonSignupDlg = createNonSignupDialog();
        }
        if (null != mNonSignupDlg && !mNonSignupDlg.isShowing()) {
            mNonSignupDlg.show();
        }
    }

    public void showLoading() {
        // Created lazily with its message on the first click and reused on later clicks.
        if (null == mDialog_Loading) {
            mDialog_Loading = new TwsLottieProgressDialog(ResetPwdPhoneInputActivity.this);
            mDialog_Loading.setMessage(getString(R.string.loging));
        }

        if (!mDialog_Loading.isShowing()) {
            mDialog_Loading.show();
        }
    }

    public void hideLoading() {
        // Called from the callback and from onDestroy; a dismiss failure is printed and ignored so
        // neither caller is interrupted.
        try {
            if (null != mDialog_Loading && mDialog_Loading.isShowing()) {
                mDialog_Loading.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any visible dialog as the activity is destroyed, so it does not outlive the
        // activity.
        if (null != mNonSignupDlg && mNonSignupDlg.isShowing()) {
            mNonSignupDlg.dismiss();
        }
        hideLoading();
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity; the manager state is then restored, just as
        // with the action bar button.
        super.onBackPressed();
        resetWupState();
    }

    /**
     * Puts the login manager back to PhoneInputActivity.input_state, undoing the
     * STATE_LOGIN_PHONE_RESET_PWD set before the code screen.
     */
    private void resetWupState() {
        MsgloginWupManager.getInstance().changeState(PhoneInputActivity.input_state);
    }
}
