/*
 * Runs the phone-number screens for SMS login, password login, number binding, rebinding and
 * account reset. It uses one layout whose views are shown or hidden for each step, a
 * verification-code box that submits itself at six characters, and a resend countdown. Each click
 * and callback reads and writes the current step on the shared MsgloginManager instance.
 * MsgLoginPresenter is built with this activity as its view and receives the results and step
 * changes such as editPhoneNumber and enterCreatPasswdView. Requests go through MsgloginManager
 * with this activity as the callback, so service answers arrive in the on*Callback methods, which
 * hide the loading dialog and then report to the presenter or leave the screen.
 */
package com.alvalin.tws.phoneside.plugin.activity;

import android.app.TwsActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TwsEditText;
import android.widget.TwsLottieProgressDialog;

import com.alvalin.tws.phoneside.plugin.business.AccountManagerImp;
import com.alvalin.tws.phoneside.plugin.login.R;
import com.alvalin.tws.phoneside.plugin.msglogin.MsgloginManager;
import com.alvalin.tws.phoneside.plugin.presenter.MsgLoginPresenter;
import com.alvalin.tws.phoneside.plugin.view.IMessageLoginView;
import com.alvalin.tws.phoneside.plugin.widget.VerificationCodeEditView;
import com.tencent.tws.assistant.app.ActionBar;
import com.tencent.tws.assistant.app.AlertDialog;
import com.tencent.tws.devicemanager.devicemodel.DeviceModelHelper;
import com.tencent.tws.framework.common.BohaiDeviceInfoManager;
import com.tencent.tws.framework.common.DevMgr;
import com.tencent.tws.framework.common.Device;
import com.tencent.tws.framework.common.LanjingDeviceInfoManager;
import com.tencent.tws.framework.common.MobileDeviceInfoManager;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.AccountManager;
import com.tencent.tws.util.UserInfoUtils;

import paceunifyaccount.PaceLoginRsp;
import paceunifyaccount.PaceUnifyAccountStubAndroid;
import paceunifyaccount.RetCodeRsp;

import qrom.component.log.QRomLog;

/**
 * Screen for phone-number login, bind and rebind. It is the view driven by MsgLoginPresenter and
 * also receives the account service callbacks. The flow state lives in the MsgloginManager
 * singleton, as its STATE_LOGIN_ values.
 */
public class MessageLoginActivity extends TwsActivity implements IMessageLoginView, View.OnClickListener, PaceUnifyAccountStubAndroid.IRegisterPhoneCallback, PaceUnifyAccountStubAndroid.ISendSecurityCodeNewCallback, PaceUnifyAccountStubAndroid.IBindPhoneCallback, PaceUnifyAccountStubAndroid.IRebindPhoneCallback {
    private final static String TAG = "MessageLoginActivity";

    private static final String SHOW_ANIMATION = "showanimation";

    // 下一步按钮
    private View mNextButton;
    // 输入手机号
    private TwsEditText mEditPhoneNumBox;
    // 输入验证码
    private VerificationCodeEditView mEditVerificationCodeBox;
    // 输入密码
    private TwsEditText mEditMsgPwdEditBox;
    // 重新发送验证码文字按钮
    private TextView mResendCodeText;
    // 密码登录提示文字按钮
    private TextView mLoginByPwdTips;
    // 验证码发送提示
    private TextView mSendCodeTips;
    // 验证码错误提示
    private TextView mCodeErrorTips;
    // 密码格式错误提示
    private TextView mPwdFormatTips;

    //登陆按钮文字
    private TextView mLoginBtnTxt;

    // 流程控制器
    private MsgLoginPresenter mLoginPresenter;
    // 登录加载框
    private TwsLottieProgressDialog mLoginProgressDialog;

    public static final String INTENT_EXTRA_BACK_TO_LAUNCHER = "back_to_launcher";

    public static final String ACTIONBAR_TEXTBUTTONTEXT = "actionbar_textbtn_txt";

    /**
     * Key in the SP_PAIR preferences that hasPairSuccess reads for one device model; a missing
     * entry counts as not paired.
     */
    public final static String KEY_HAS_PAIR_SUCCESS = "key_has_pair_success";

    /**
     * Name of the private preferences file that holds KEY_HAS_PAIR_SUCCESS.
     */
    public final static String SP_PAIR = "sp_pair";
    public static final String URL_PARAM_NAME = "url";
    
    public static final String URL_PRIVACY = "file:///android_asset/common/agreement.html";

    /**
     * Broadcast action sent when the user confirms the relogin dialog, just before LoginActivity
     * is opened.
     */
    public static final String ACTION_NEED_RELOGIN = "action_need_relogin";

    /**
     * Built on the first menu selection and then reused, so createDialog runs once per activity
     * instance; onBackPressed closes it first if it is showing.
     */
    private AlertDialog mMenuDialog;

    /**
     * Intent extra read in onCreate; a value other than the two below, or no extra at all, is
     * handled like a normal bind.
     */
    public static final String EXTRA_LOGIN_TYPE = "logintype";
    //以下是可传入的状态
    public static final String LOGIN_TYPE_BINDPHONE = "bindphonenum";
    public static final String LOGIN_TYPE_REBINDPHONE = "rebindphonenum";

    /**
     * True only when the activity was opened with LOGIN_TYPE_REBINDPHONE; it picks the phone-entry
     * title and is exposed through isRebind().
     */
    private boolean isRebind = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0, 0 turns off the transition animation for this screen.
        overridePendingTransition(0, 0);
        getTwsActionBar().setTitle(R.string.login_msg_phone_number_login_title);
        setContentView(R.layout.activity_msglogin);
        setupView();
        isRebind = false;
        // Each branch writes mStateBindFlag as well as the state, because both live on the shared
        // MsgloginManager instance. A rebind flag left from an earlier use would otherwise change
        // which call a completed code makes.
        if (LOGIN_TYPE_BINDPHONE.equals(getIntent().getStringExtra(EXTRA_LOGIN_TYPE))) {
            MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_BIND_INPUT_PHONENUM);
            MsgloginManager.getInstance().mStateBindFlag = MsgloginManager.FLAG_BIND_NORMAL;
        } else if (LOGIN_TYPE_REBINDPHONE.equals(getIntent().getStringExtra(EXTRA_LOGIN_TYPE))) {
            MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_RESET_INPUT_PHONENUM);
            MsgloginManager.getInstance().mStateBindFlag = MsgloginManager.FLAG_BIND_REBIND;
            isRebind = true;
        } else {
            MsgloginManager.getInstance().mStateBindFlag = MsgloginManager.FLAG_BIND_NORMAL;
            MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_BIND_INPUT_PHONENUM);
        }
        // The presenter is created after the state, flag and isRebind are set, so its first
        // editPhoneNumber call sees the chosen flow. showInputPhoneNumberView reads isRebind for
        // the title and the state for the password-login link.
        mLoginPresenter = new MsgLoginPresenter(this);
        mLoginPresenter.editPhoneNumber();
        // The token refresh starts on every create, whichever flow was chosen.
        AccountManagerImp.getInstance().refreshLoginAccessToken();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_menu, menu);
        // Only the first menu item is changed: its icon becomes the overflow icon.
        // onPrepareOptionsMenu toggles this same item.
        menu.getItem(0).setIcon(com.tencent.tws.sharelib.R.drawable.ic_menu_moreoverflow);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is offered only in the plain SMS-login and password-login states. The show*
        // methods call invalidateOptionsMenu, so this runs again after each step change.
        int state = MsgloginManager.getInstance().getCurrentState();
        if (state != MsgloginManager.STATE_LOGIN_LOGIN_BY_PASSWD &&
                state != MsgloginManager.STATE_LOGIN_INPUT_PHONENUM) {
            menu.getItem(0).setVisible(false);
        } else {
            menu.getItem(0).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.id_menu_reset:
                if (mMenuDialog == null) {
                    mMenuDialog = createDialog();
                }
                mMenuDialog.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Two bottom buttons: index 0 switches the flow to the reset state and returns to phone entry,
     * and index 1 only closes the dialog. The listener closes the dialog through mMenuDialog,
     * which onOptionsItemSelected assigns before showing it.
     */
    public AlertDialog createDialog() {
        AlertDialog.Builder dialogbuild = new AlertDialog.Builder(this, true);

        //设置按钮名称和按钮和时间处理
        String[] items = new String[]{getString(R.string.login_msg_forget_pwd_menu_txt), getString(android.R.string.cancel)};
        dialogbuild.setBottomButtonItems(items,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            mMenuDialog.dismiss();
                            MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_RESET_INPUT_PHONENUM);
                            mLoginPresenter.editPhoneNumber();
                        } else if (which == 1) {
                            mMenuDialog.dismiss();
                        }
                    }
                });
        AlertDialog dialog = dialogbuild.create(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showInputPhoneNumberView() {
        // Resets the shared layout to the phone-entry step: the phone box and next button are
        // shown, and every code, password and tip view is hidden.
        ActionBar actionBar = getTwsActionBar();
        if (isRebind) {
            actionBar.setTitle(R.string.login_msg_rebind_phonenum_title);
        } else {
            actionBar.setTitle(R.string.login_msg_bd_phonenum_title);

        }
        mEditPhoneNumBox.setVisibility(View.VISIBLE);
        // 11 characters is the same threshold the phone box's text watcher uses, so a number typed
        // before returning here keeps a matching button state; for example, 10 characters leaves
        // it disabled.
        if (mEditPhoneNumBox.getText().length() >= 11) {
            mNextButton.setEnabled(true);
        } else {
            mNextButton.setEnabled(false);
        }
        mNextButton.setVisibility(View.VISIBLE);
        mEditVerificationCodeBox.setVisibility(View.GONE);
        mResendCodeText.setVisibility(View.GONE);
        mLoginByPwdTips.setVisibility(View.GONE);
        mEditMsgPwdEditBox.setVisibility(View.GONE);
        mResendCodeText.setVisibility(View.GONE);
        mSendCodeTips.setVisibility(View.GONE);
        mPwdFormatTips.setVisibility(View.GONE);
        mCodeErrorTips.setVisibility(View.GONE);
        // The action bar close view is rebound at every step; here it acts as Cancel. Without a
        // paired device it logs out, clears stored user info and opens the LOGIN action in a fresh
        // task; with one it goes home instead.
        Button button = (Button) getTwsActionBar().getCloseView(false);
        button.setText(android.R.string.cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPairSuccess()) {
                    Intent intent = new Intent();
                    intent.setAction("com.tencent.tws.gdevicemanager.action.LOGIN");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    try {
                        QRomLog.d(TAG, "getTwsActionBar().getCloseView setOnClickListener");
                        AccountManager.getInstance().logout();
                        UserInfoUtils.clearUserInfo(GlobalObj.g_appContext);
                        // If no activity handles the action, the exception is only printed; logout
                        // and clearing user info have already run by then.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    gotoHomeActivity();
                }
            }
        });
        mLoginBtnTxt.setText(R.string.login_next_step);
        mLoginByPwdTips.setText(R.string.login_msg_bypwd_link_txt);
        // In this step the link switches to password login: the presenter is told first, then the
        // state is set to STATE_LOGIN_LOGIN_BY_PASSWD.
        mLoginByPwdTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPwdLoginClick(v);
                MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_LOGIN_BY_PASSWD);
            }
        });
        // The link is shown only in the plain SMS-login state; the bind and reset flows hide it.
        if (MsgloginManager.getInstance().getCurrentState() == MsgloginManager.STATE_LOGIN_INPUT_PHONENUM) {
            mLoginByPwdTips.setVisibility(View.VISIBLE);
        } else {
            mLoginByPwdTips.setVisibility(View.GONE);

        }
        invalidateOptionsMenu();
    }

    @Override
    public void showInputMsgCodeView() {
        ActionBar actionBar = getTwsActionBar();
        actionBar.setTitle(R.string.login_msg_verification_title);
        // Here the close view acts as Back. It returns to phone entry and maps the code state to
        // its phone state: SMS login goes to STATE_LOGIN_INPUT_PHONENUM and bind goes to
        // STATE_LOGIN_BIND_INPUT_PHONENUM. Any other state keeps its value.
        Button button = (Button) actionBar.getCloseView(false);
        button.setText(R.string.login_last_step);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLoginPresenter.editPhoneNumber();
                switch (MsgloginManager.getInstance().getCurrentState()) {
                    case MsgloginManager.STATE_LOGIN_ENTER_VERIFICATION_CODE_VIEW:
                        MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_INPUT_PHONENUM);
                        break;
                    case MsgloginManager.STATE_LOGIN_BINDACCOUNT_VERIFICATION_CODE_VIEW:
                        MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_BIND_INPUT_PHONENUM);
                        break;
                    default:
                        break;
                }

            }
        });
        mNextButton.setVisibility(View.GONE);
        mEditPhoneNumBox.setVisibility(View.GONE);
        // Clearing fires the code box watcher with length 0, which is under its 6-character
        // threshold, so no request is sent.
        mEditVerificationCodeBox.getText().clear();

        mEditVerificationCodeBox.setVisibility(View.VISIBLE);
        mEditVerificationCodeBox.setFocusableInTouchMode(true);
        mEditVerificationCodeBox.requestFocus();
        mResendCodeText.setVisibility(View.GONE);
        mLoginByPwdTips.setVisibility(View.GONE);
        mEditMsgPwdEditBox.setVisibility(View.GONE);

        String temp = getResources().getString(R.string.login_msg_resend_code_txt);
        mResendCodeText.setText(temp);
        mResendCodeText.setVisibility(View.VISIBLE);
        mLoginByPwdTips.setVisibility(View.GONE);

        temp = getResources().getString(R.string.login_msg_send_tips);
        // The number is split as 3, 4 and the rest, so it needs at least 7 characters or substring
        // throws. For example, 12345678901 becomes 123-4567-8901, which is then placed into the
        // send-tips string.
        String phonenumstr = mEditPhoneNumBox.getText().toString();
        String tempstr = phonenumstr.substring(0, 3) + "-" + phonenumstr.substring(3, 7) + "-"
                + phonenumstr.substring(7, phonenumstr.length());
        String timeTip = String.format(temp, tempstr);
        mSendCodeTips.setText(timeTip);
        mSendCodeTips.setVisibility(View.VISIBLE);
        mPwdFormatTips.setVisibility(View.GONE);
        mCodeErrorTips.setVisibility(View.GONE);

        invalidateOptionsMenu();
    }

    @Override
    public void showPwdLoginView() {
        // The password step keeps the phone box and adds the password box. The next button is
        // enabled without the 11-character check used on phone entry.
        mEditPhoneNumBox.setVisibility(View.VISIBLE);
        mEditVerificationCodeBox.setVisibility(View.GONE);
        mEditMsgPwdEditBox.setVisibility(View.VISIBLE);
        mResendCodeText.setVisibility(View.GONE);
        mLoginByPwdTips.setVisibility(View.VISIBLE);
        mSendCodeTips.setVisibility(View.GONE);
        mPwdFormatTips.setVisibility(View.GONE);
        mCodeErrorTips.setVisibility(View.GONE);

        mNextButton.setEnabled(true);

        mLoginBtnTxt.setText(R.string.title_activity_login);
        mLoginByPwdTips.setText(R.string.login_msg_phone_number_login_title);
        // In this step the same link leads back to SMS login: first phone entry through the
        // presenter, then STATE_LOGIN_INPUT_PHONENUM.
        mLoginByPwdTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginPresenter.editPhoneNumber();
                MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_INPUT_PHONENUM);
            }
        });

        invalidateOptionsMenu();
    }

    @Override
    public void showLoading() {
        // The dialog is built once and reused; a second call while it is showing does nothing.
        if (mLoginProgressDialog == null) {
            mLoginProgressDialog = new TwsLottieProgressDialog(this);
            mLoginProgressDialog.setMessage(getString(R.string.waiting));
        }
        if (!mLoginProgressDialog.isShowing()) {
            // show can throw if the activity window is no longer valid, for example when a
            // callback arrives while the screen is closing. The error is printed and the dialog
            // stays hidden.
            try {
                mLoginProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void hideLoading() {

        // Does nothing if showLoading never created the dialog or it is already hidden; a failed
        // dismiss is only printed.
        if (mLoginProgressDialog != null && mLoginProgressDialog.isShowing()) {
            try {
                mLoginProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showFailError(String msg) {
        // Toasts are skipped once the activity is finishing.
        if (!isFinishing()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void gotoPairActivity() {
        // NEW_TASK with CLEAR_TASK replaces the current task, so Back on the pairing screen does
        // not return here.
        Intent intent = new Intent(this, ReadyPairActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void gotoHomeActivity() {
        // The device model selects the home action. Bohai and Lanjing models share the common HOME
        // action. A null or unrecognised model falls through to PAIR. Each intent carries
        // FLAG_ACTIVITY_NEW_TASK, as it is started from the application context.
        String type = DeviceModelHelper.getInstance().getDeviceModel(GlobalObj.g_appContext);
        QRomLog.d(TAG, "===gotoHomeActivity==type=" + type);
        Intent intent = null;
        // Exact model strings are checked before isBohai and isLanjing, so a model listed here
        // takes its own action even if one of those helpers would also accept it.
        if (type != null && (type.equals("ALVALIN_HYPE_1") || type.equals("PACE_HENGSHAN") || type.equals("PACE_PANGU"))) {
            intent = new Intent("com.tencent.tws.gdevicemanager.action.HOME");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (type != null && type.equals("NORVARIA")) {
            intent = new Intent("com.tencent.tws.gdevicemanager.action.band.HOME");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (type != null && type.equals("PACEKRONABY")) {
            intent = new Intent("com.tencent.tws.gdevicemanager.action.PAIR");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (type != null && type.equals("PACEMOBILE")) {
            intent = new Intent("com.tencent.tws.gdevicemanager.action.mobile.HOME");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (type != null && DeviceModelHelper.isBohai(type)) {
            intent = new Intent("com.tencent.tws.gdevicemanager.action.common.HOME");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        } else if (type != null && DeviceModelHelper.isLanjing(type)) {
            intent = new Intent("com.tencent.tws.gdevicemanager.action.common.HOME");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        } else {
            intent = new Intent("com.tencent.tws.gdevicemanager.action.PAIR");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (intent != null) {
            // finish is called only after startActivity succeeds. If no activity matches, the
            // exception is printed and this screen stays open.
            try {
                GlobalObj.g_appContext.startActivity(intent);
                finish();


            } catch (android.content.ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void showRegisterAccountView() {

    }

    @Override
    public void showCreatPasswdView() {
        // Password-creation step: only the password box, its format tips and the next button
        // remain. The button reads as commit and the link is hidden.
        getTwsActionBar().setTitle(R.string.login_msg_create_passwd_title);
        mEditPhoneNumBox.setVisibility(View.GONE);
        mEditVerificationCodeBox.setVisibility(View.GONE);
        mEditMsgPwdEditBox.setVisibility(View.VISIBLE);
        mResendCodeText.setVisibility(View.GONE);
        mLoginByPwdTips.setVisibility(View.GONE);
        mSendCodeTips.setVisibility(View.GONE);
        mPwdFormatTips.setVisibility(View.VISIBLE);
        mCodeErrorTips.setVisibility(View.GONE);
        mNextButton.setVisibility(View.VISIBLE);
        mNextButton.setEnabled(true);
        mLoginBtnTxt.setText(R.string.login_msg_commit_pwd_btn_txt);
        mLoginByPwdTips.setText(R.string.login_msg_phone_number_login_title);

        mLoginByPwdTips.setVisibility(View.GONE);
        invalidateOptionsMenu();
    }

    @Override
    public void updateCountResendTextView(int count) {
        // A count of 0 restores the resend text and enables it. 1 to 60 shows the formatted
        // countdown with the link disabled; for example, 45 fills the time string with 45. Any
        // other value, such as 61 or -1, leaves the view unchanged.
        if (count == 0) {
            mResendCodeText.setText(R.string.login_msg_resend_code_txt);
            mResendCodeText.setEnabled(true);
        } else if (count <= 60 && count > 0) {
            String temp = getResources().getString(
                    R.string.login_msg_resend_code_time_txt);
            String timeTip = String.format(temp, count);
            mResendCodeText.setText(timeTip);
            mResendCodeText.setEnabled(false);
        }
    }

    private void setupView() {
        // The next button's clicks go to onClick(View) below, which branches on the current state.
        mNextButton = findViewById(R.id.loginNextStepBtn);
        mNextButton.setOnClickListener(this);
        mEditMsgPwdEditBox = (TwsEditText) findViewById(R.id.loginMsgPwdEditBox);
        mEditPhoneNumBox = (TwsEditText) findViewById(R.id.loginMsgPhonenumEditBox);
        mEditPhoneNumBox.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables next once at least 11 characters are typed; 10 keeps it disabled.
                if (s.length() >= 11) {
                    mNextButton.setEnabled(true);
                } else {
                    mNextButton.setEnabled(false);
                }
            }
        });

        mEditVerificationCodeBox = (VerificationCodeEditView) findViewById(R.id.loginMsgCodeEditBox);
        mEditVerificationCodeBox.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Six characters count as a complete code, and loading is shown before the request
                // goes out. Because the check is >= 6, any later edit that leaves six or more
                // characters triggers it again.
                if (s.length() >= 6) {
                    mLoginPresenter.showBindLoading();
                    // Only states 16, 18 (bind) and 20 (rebind) act on a complete code. In states
                    // 18 and 20 the call depends on mStateBindFlag (FLAG_BIND_REBIND for rebind). Any
                    // other state ignores the input.
                    switch (MsgloginManager.getInstance().getCurrentState()) {
                        case MsgloginManager.STATE_LOGIN_REGISTERACCOUNT_VERIFICATION_CODE_VIEW:
                            MsgloginManager.getInstance().registerPhoneNumber(MessageLoginActivity.this, mEditVerificationCodeBox.getText().toString(), MessageLoginActivity.this.mEditPhoneNumBox.getText().toString());
                            break;
                        case MsgloginManager.STATE_LOGIN_BINDACCOUNT_VERIFICATION_CODE_VIEW:
                        case MsgloginManager.STATE_LOGIN_RESETACCOUNT_VERIFICATION_CODE_VIEW:
                            if(MsgloginManager.getInstance().mStateBindFlag == MsgloginManager.FLAG_BIND_REBIND) {
                                MsgloginManager.getInstance().reBindPhoneNumber(MessageLoginActivity.this, mEditVerificationCodeBox.getText().toString(), MessageLoginActivity.this.mEditPhoneNumBox.getText().toString());
                            } else {
                                MsgloginManager.getInstance().bindPhoneNumber(MessageLoginActivity.this, mEditVerificationCodeBox.getText().toString(), MessageLoginActivity.this.mEditPhoneNumBox.getText().toString());
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        mResendCodeText = (TextView) findViewById(R.id.loginResendCodeTxt);
        //下划线
        mResendCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Resend hides the error tip and empties the code box, so the watcher sees length 0 and
        // sends nothing. It then asks for a new SMS code for the typed number and restarts the
        // countdown.
        mResendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideVerifyCodeErrorView();
                mEditVerificationCodeBox.getText().clear();
                MsgloginManager.getInstance().requestSmsVerifyCode(
                        MessageLoginActivity.this,
                        mEditPhoneNumBox.getText().toString());
                mLoginPresenter.startResendTimer();
            }
        });

        mLoginByPwdTips = (TextView) findViewById(R.id.loginPwdLinkTxt);
        //下划线
        mLoginByPwdTips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mSendCodeTips = (TextView) findViewById(R.id.loginSendCodeTips);
        mPwdFormatTips = (TextView) findViewById(R.id.loginPwdFormatTips);
        mCodeErrorTips = (TextView) findViewById(R.id.loginCodeErrorTips);
        mLoginBtnTxt = (TextView) findViewById(R.id.loginBtnTxt);

        // The intent is built once here and used by the long-press listener below; it names its
        // target by package and class.
        Intent intentlogaction = new Intent();
        intentlogaction
                .setClassName("com.tencent.tws.gdevicemanager",
                        "com.alvalin.devicemanager.band.controller.TestHomeActivity");
        TextView logbutton = (TextView) findViewById(R.id.logbutton);
        // A long press on logbutton opens that screen. Returning true consumes the event, so no
        // click follows.
        logbutton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                startActivity(intentlogaction);
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        QRomLog.e(TAG, "onClick id=" + view.getId());
        switch (view.getId()) {
            case R.id.loginNextStepBtn:
                Log.e(TAG, "requestSmsVerifyCode ");
                // What Next does depends on the state. Phone entry checks registration first,
                // while reset and bind entry request a code directly. The password state checks
                // registration and then calls registerPhoneNumber with the code box text and the
                // number. Any other state ignores the click.
                switch (MsgloginManager.getInstance().getCurrentState()) {
                    case MsgloginManager.STATE_LOGIN_INPUT_PHONENUM:
                        // An unregistered number opens the register prompt instead of sending a
                        // code; a registered one gets a code and the countdown starts.
                        if (!MsgloginManager.getInstance().isPhoneNumRegistered(mEditPhoneNumBox.getText().toString())) {
                            showMsgLoginRegisterDialog();
                        } else {
                            MsgloginManager.getInstance().requestSmsVerifyCode(
                                    this,
                                    mEditPhoneNumBox.getText().toString());
                            mLoginPresenter.startResendTimer();
                        }
                        break;
                    case MsgloginManager.STATE_LOGIN_RESET_INPUT_PHONENUM:
                        MsgloginManager.getInstance().requestSmsVerifyCode(
                                this,
                                mEditPhoneNumBox.getText().toString());
                        mLoginPresenter.startResendTimer();
                        break;
                    case MsgloginManager.STATE_LOGIN_LOGIN_BY_PASSWD:
                        if (!MsgloginManager.getInstance().isPhoneNumRegistered(mEditPhoneNumBox.getText().toString())) {
                            showMsgLoginRegisterDialog();
                        } else {
                            // Loading is shown here because the answer arrives in
                            // onRegisterPhoneCallback, which hides it.
                            showLoading();
                            MsgloginManager.getInstance().registerPhoneNumber(this, mEditVerificationCodeBox.getText().toString(), MessageLoginActivity.this.mEditPhoneNumBox.getText().toString());
                        }
                        break;
                    case MsgloginManager.STATE_LOGIN_BIND_INPUT_PHONENUM:
                        MsgloginManager.getInstance().requestSmsVerifyCode(
                                this,
                                mEditPhoneNumBox.getText().toString());
                        mLoginPresenter.startResendTimer();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the menu dialog if it is open; only otherwise does the activity handle
        // Back as usual.
        if (mMenuDialog != null && mMenuDialog.isShowing()) {
            mMenuDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Public; the password link listener in showInputPhoneNumberView calls it before changing the
     * state.
     */
    public void onPwdLoginClick(View btn) {
        mLoginPresenter.loginByPwd();
    }

    private void showMsgLoginRegisterDialog() {
        // Cancel has no listener and only closes the dialog. Register moves the flow to
        // STATE_LOGIN_ENTER_REGISTER_ACCOUNT_VIEW, then sends a code and starts the countdown.
        new AlertDialog.Builder(this)
                .setMessage(R.string.login_msg_phonenum_not_register_tips)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.login_msg_phonenum_register_txt,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int index) {
                                MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_ENTER_REGISTER_ACCOUNT_VIEW);
                                MsgloginManager.getInstance().requestSmsVerifyCode(
                                        MessageLoginActivity.this,
                                        mEditPhoneNumBox.getText().toString());
                                mLoginPresenter.startResendTimer();
                            }
                        }).show();
    }

    @Override
    public void showMsgLoginNumberBoundDialog(final String errormsg) {
        // Skipped entirely once the activity is finishing. The dialog cannot be cancelled, so the
        // user must press the button, which also empties the code box for another try.
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setMessage(errormsg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.sure,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int index) {
                                    dialog.dismiss();
                                    mEditVerificationCodeBox.getText().clear();
                                }
                            }).show();
        }
    }

    @Override
    public void showMsgLoginNumberBoundDialog(final String title, final String errormsg) {
        if (!isFinishing()) {
            // Same as the one-argument form, but with a title set to size 18 and black, and
            // without the setCancelable(false) call.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(errormsg)
                    .setPositiveButton(R.string.sure,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int index) {
                                    dialog.dismiss();
                                    mEditVerificationCodeBox.getText().clear();
                                }
                            }).create();
            dialog.setTitleTextSize(18.0F);
            dialog.setTitleTextColor(Color.BLACK);

            dialog.show();
        }
    }

    @Override
    public void showMsgLoginNumberReloginDialog(final String msg) {
        // Confirm empties the code box, broadcasts ACTION_NEED_RELOGIN, opens LoginActivity and
        // finishes this screen.
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int index) {
                                dialog.dismiss();
                                mEditVerificationCodeBox.getText().clear();
                                sendBroadcast(new Intent(ACTION_NEED_RELOGIN));
                                Intent intent = new Intent(MessageLoginActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).show();
    }

    @Override
    public void showVerifyCodeErrorView() {
        // Swaps the send tip for the error tip and empties the code box; hideVerifyCodeErrorView
        // reverses the tip swap.
        mCodeErrorTips.setVisibility(View.VISIBLE);
        mSendCodeTips.setVisibility(View.GONE);
        mEditVerificationCodeBox.getText().clear();

    }

    public void hideVerifyCodeErrorView() {
        mCodeErrorTips.setVisibility(View.GONE);
        mSendCodeTips.setVisibility(View.VISIBLE);
    }


    @Override
    public void onRegisterPhoneCallback(PaceUnifyAccountStubAndroid.RegisterPhoneResult resultinfo) {
        // The loading dialog is hidden for both outcomes. A non-zero ret is passed with the
        // failure text plus " ret= " and the code, so ret -5 ends in "ret= -5"; ret 0 passes
        // "Success".
        hideLoading();
        if (resultinfo.getRet() != 0) {
            mLoginPresenter.registerPhoneCallback(resultinfo.getRet(), getString(R.string.login_fail) + " ret= " + resultinfo.getRet());

        } else {
            mLoginPresenter.registerPhoneCallback(resultinfo.getRet(), "Success");
        }
        // Once registered (ret 0), the state advances 16→17, 18→19 or 20→21, and the
        // password-creation screen follows. Other states and failures leave it unchanged.
        if (resultinfo.getRet() == 0) {
            switch (MsgloginManager.getInstance().getCurrentState()) {
                case MsgloginManager.STATE_LOGIN_REGISTERACCOUNT_VERIFICATION_CODE_VIEW:
                    MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_REGISTERACCOUNT_CREATEPWD_VIEW);
                    mLoginPresenter.enterCreatPasswdView();
                    break;
                case MsgloginManager.STATE_LOGIN_BINDACCOUNT_VERIFICATION_CODE_VIEW:
                    MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_BINDACCOUNT_CREATEPWD_VIEW);
                    mLoginPresenter.enterCreatPasswdView();
                    break;
                case MsgloginManager.STATE_LOGIN_RESETACCOUNT_VERIFICATION_CODE_VIEW:
                    MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_RESETACCOUNT_CREATEPWD_VIEW);
                    mLoginPresenter.enterCreatPasswdView();
                    break;
            }
        }

        QRomLog.e(TAG, "onRegisterPhoneCallback = " + resultinfo);
    }

    @Override
    public void onSendSecurityCodeNewCallback(PaceUnifyAccountStubAndroid.SendSecurityCodeNewResult result) {
        // The error code goes to the presenter with one fixed error text; the service's own
        // message is only logged.
        int ret = result.getErrorCode();
        QRomLog.e(TAG, "onSendSecurityCodeNewCallback result = " + ret + "==ErrorMsg===" + result.getErrorMsg());
        mLoginPresenter.SendSecurityCodeCallback(ret, getString(R.string.login_msg_send_verification_code_error_tips));
    }

    @Override
    public void onBindPhoneCallback(PaceUnifyAccountStubAndroid.BindPhoneResult result) {
        Log.d("onBindPhoneCallback", " ret =" + result.getRet() + " errormsg= " + result.getErrorMsg() + " result=" + result.toString());
        hideLoading();
        // Every non-zero ret, whatever its value, reaches the presenter the same way, with the
        // code appended to the failure text.
        if (result.getRet() != 0) {
            if (result.getRet() == -201) {
                mLoginPresenter.registerPhoneCallback(result.getRet(), getString(R.string.login_fail) + " ret= " + result.getRet());
            } else if (result.getRet() == -203) {
                mLoginPresenter.registerPhoneCallback(result.getRet(), getString(R.string.login_fail) + " ret= " + result.getRet());
            } else if (result.getRet() == -100 || result.getRet() == -101) {
                mLoginPresenter.registerPhoneCallback(result.getRet(), getString(R.string.login_fail) + " ret= " + result.getRet());
            } else {
                mLoginPresenter.registerPhoneCallback(result.getRet(), getString(R.string.login_fail) + " ret= " + result.getRet());
            }
        } else {
            // A first bind means the account has no stored phone number, null or empty. It is read
            // before saveLoginRsp, so it reflects the account as it was before this response.
            boolean isFirstbind = false;
            if (AccountManager.getInstance().getPhoneNumber() != null && AccountManager.getInstance().getPhoneNumber().length() > 0) {
                isFirstbind = false;
            } else {
                isFirstbind = true;
            }
            // The service response is copied field by field into the TRom PaceLoginRsp type that
            // saveLoginRsp takes. Only the bind flag, phone number, user id and UUID are carried
            // over.
            PaceLoginRsp resultrsp = result.getRsp();
            TRom.paceunifyaccount.PaceLoginRsp rsp = new TRom.paceunifyaccount.PaceLoginRsp();
            rsp.setEAccountBind(resultrsp.getEAccountBind());
            rsp.setSPhoneNumber(resultrsp.getSPhoneNumber());
            rsp.setSUserId(resultrsp.getSUserId());
            rsp.setSUUID(resultrsp.getSUUID());
            QRomLog.d("onBindPhoneCallback", " EAccountBind =" + resultrsp.getEAccountBind()
                    + " SUserId= " + resultrsp.getSUserId() + " SPhoneNumber=" + resultrsp.getSPhoneNumber() + " getSUUID="
                    + resultrsp.getSUUID());
            AccountManager.getInstance().saveLoginRsp(rsp);
            // A first bind goes home after the presenter's removeHandler if a device is already
            // paired; otherwise the presenter gets a success result. Binding over an existing
            // number opens BindDoneActivity and closes this screen.
            if (isFirstbind) {
                        if (hasPairSuccess()) {
                            mLoginPresenter.removeHandler();
                            gotoHomeActivity();
                        } else {
                            mLoginPresenter.registerPhoneCallback(result.getRet(), "Success");
                        }
            } else {
                Intent intent = new Intent(this, BindDoneActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Static, reading only global state. The device model picks the source: for two exact model
     * strings, a stored preference flag or the mobile device manager's selection; for models the
     * isBohai and isLanjing helpers accept, that family's manager.
     */
    public static boolean hasPairSuccess() {
        boolean paired = false;
        String type = DeviceModelHelper.getInstance().getDeviceModel(GlobalObj.g_appContext);
        if (type.equals("PACEKRONABY")) {
            SharedPreferences sharedPreferences = GlobalObj.g_appContext
                    .getSharedPreferences(SP_PAIR, Context.MODE_PRIVATE);
            paired = sharedPreferences.getBoolean(KEY_HAS_PAIR_SUCCESS, false);
        } else if (type.equals("PACEMOBILE")) {
            paired = MobileDeviceInfoManager.getInstance().isSelected();
        } else if (DeviceModelHelper.isBohai(type)) {
            paired = BohaiDeviceInfoManager.getInstance().hasPair();
        } else if (DeviceModelHelper.isLanjing(type)) {
            paired = LanjingDeviceInfoManager.getInstance().hasPair();
        } else {
            // For any other model, paired means DevMgr still reports a last connected device; null
            // means not paired.
            Device device = DevMgr.getInstance().lastConnectedDev();
            QRomLog.i(TAG, "hasPairSuccess device=" + device);
            if (device != null) {
                paired = true;
            }
        }

        return paired;
    }

    public boolean isRebind() {
        return isRebind;
    }

    @Override
    public void onRebindPhoneCallback(PaceUnifyAccountStubAndroid.RebindPhoneResult result) {
        QRomLog.d("onReBindPhoneCallback", " ret =" + result.getRet() + " errormsg= " + result.getErrorMsg() + " result=" + result.toString());
        hideLoading();

        // Success is judged by iRetCode in the response body, while a failure reports
        // result.getRet() to the presenter.
        RetCodeRsp resultrsp = result.getRsp();
        if (resultrsp.iRetCode != 0) {
            if (result.getRet() == -201) {
                mLoginPresenter.registerPhoneCallback(result.getRet(), getString(R.string.login_fail) + " ret= " + result.getRet());
            } else if (result.getRet() == -203) {
                mLoginPresenter.registerPhoneCallback(result.getRet(), getString(R.string.login_fail) + " ret= " + result.getRet());
            } else if (result.getRet() == -100 || result.getRet() == -101) {
                mLoginPresenter.registerPhoneCallback(result.getRet(), getString(R.string.login_fail) + " ret= " + result.getRet());
            } else {
                mLoginPresenter.registerPhoneCallback(result.getRet(), getString(R.string.login_fail) + " ret= " + result.getRet());
            }
        } else {
            // Computed as in onBindPhoneCallback, and before updatePhoneNumber stores the new
            // number.
            boolean isFirstbind = false;
            if (AccountManager.getInstance().getPhoneNumber() != null && AccountManager.getInstance().getPhoneNumber().length() > 0) {
                isFirstbind = false;
            } else {
                isFirstbind = true;
            }
            // The answer carries no login response, so the new number is stored as it was sent.
            AccountManager.getInstance().updatePhoneNumber(mEditPhoneNumBox.getText().toString());

            // Same completion path as onBindPhoneCallback.
            if (isFirstbind) {
                        if (hasPairSuccess()) {
                            mLoginPresenter.removeHandler();
                            gotoHomeActivity();
                        } else {
                            mLoginPresenter.registerPhoneCallback(result.getRet(), "Success");
                        }
            } else {
                Intent intent = new Intent(this, BindDoneActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }


}
