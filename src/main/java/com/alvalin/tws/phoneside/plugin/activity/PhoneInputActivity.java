/*
 * Collects a phone number, and in password mode a password, then drives the next login or binding
 * step according to the shared MsgloginWupManager state. initData picks that state from the
 * intent, and initActionbar builds the title and bar buttons for it. Text watchers keep the next
 * button enabled only for long-enough input. The next button either opens VerifyCodeActivity with
 * the number or calls loginByPwd, whose result reaches onLoginCallback and becomes saved account
 * data and a jump to pairing, or a message handled by mUIHandler. The bar's menu runs a
 * phone-exists check that leads to the reset-password screen.
 */
package com.alvalin.tws.phoneside.plugin.activity;

import android.app.TwsActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TwsEditText;
import android.widget.TwsLottieProgressDialog;

import com.alvalin.tws.phoneside.plugin.business.AccountManagerImp;
import com.alvalin.tws.phoneside.plugin.login.R;
import com.alvalin.tws.phoneside.plugin.msglogin.MsgloginManager;
import com.alvalin.tws.phoneside.plugin.msglogin.MsgloginWupManager;
import com.tencent.tws.assistant.app.ActionBar;
import com.tencent.tws.assistant.app.AlertDialog;
import com.tencent.tws.phoneside.account.AccountManager;

import paceunifyaccount.CheckPhoneReq;
import paceunifyaccount.PaceLoginRsp;
import paceunifyaccount.PaceUnifyAccountStubAndroid;

import qrom.component.log.Log;
import qrom.component.log.QRomLog;
import qrom.component.wup.apiv2.WupException;

/**
 * 手机号输入界面
 */
public class PhoneInputActivity extends TwsActivity implements TextWatcher, PaceUnifyAccountStubAndroid.ILoginCallback, View.OnClickListener, View.OnFocusChangeListener {
    private TwsEditText mEt_phone = null;
    private TwsEditText mEt_pwd = null;
    private View mBtn_next = null;
    private TextView mTxt_next = null;
    private TextView mTxt_LinkPwd = null;
    private ImageView mBtn_BarRight = null;
    private RelativeLayout mLL_pwd = null;
    private TextView mTV_pwdError = null;
    /**
     * Created lazily by either showLoading overload and reused. hideLoading dismisses it.
     */
    private TwsLottieProgressDialog mDialog_Loading = null;
    /**
     * Built on the first click of the right bar button and reused for later toggles.
     */
    private AlertDialog mMenuDialog = null;
    /**
     * What codes 100, 101 and 102 post to mUIHandler, which maps each to a toast, the
     * wrong-password display or the register dialog.
     */
    private static final int MSG_UI_OTHER_FAILED = 100;
    private static final int MSG_UI_WRONG_PWD    = MSG_UI_OTHER_FAILED + 1;
    private static final int MSG_UI_NOT_RIGISTER = MSG_UI_WRONG_PWD + 1;
    public static final String LOGIN_TYPE_BINDPHONE = "bindphonenum";
    public static final String LOGIN_TYPE_REBINDPHONE = "rebindphonenum";
    public static final String EXTRA_LOGIN_TYPE = "logintype";
    /**
     * Static, so it outlives this activity instance. It is set by initData and again just before
     * the reset check changes the state.
     */
    public static int input_state = -1;
    /**
     * Login result code for which onLoginCallback deliberately shows nothing.
     */
    int LOGIN_ERR_NO_PWD = 1024;
    private String TAG = "PhoneInputActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView must run first because initData hides mTxt_LinkPwd, and
        // initData must run before initActionbar, which reads the state initData sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        initView();
        initData();
        initActionbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listeners are attached here, after the views exist. Each callback only recomputes
        // the button from the current fields.
        initListener();
    }

    private void initData() {
        // Defaults to STATE_LOGIN_PHONE_CODE when no LOGIN_TYPE extra is given. The
        // EXTRA_LOGIN_TYPE string then overrides it, so "bindphonenum" gives
        // STATE_LOGIN_PHONE_BIND and also sets MsgloginManager's bind flag to FLAG_BIND_NORMAL.
        int loginType = getIntent().getExtras().getInt("LOGIN_TYPE", MsgloginWupManager.STATE_LOGIN_PHONE_CODE) ;

        //bind phone
        if (LOGIN_TYPE_BINDPHONE.equals(getIntent().getStringExtra(EXTRA_LOGIN_TYPE))){
            loginType = MsgloginWupManager.STATE_LOGIN_PHONE_BIND;
            MsgloginManager.getInstance().mStateBindFlag= MsgloginManager.FLAG_BIND_NORMAL;
        }else if (LOGIN_TYPE_REBINDPHONE.equals(getIntent().getStringExtra(EXTRA_LOGIN_TYPE))){
            loginType = MsgloginWupManager.STATE_LOGIN_RESET_PHONE_BIND;
            MsgloginManager.getInstance().mStateBindFlag= MsgloginManager.FLAG_BIND_REBIND;
        }
        // The chosen state goes into the shared manager, and initActionbar, onNextClick and
        // changeNextButtonState all read it back from there.
        MsgloginWupManager.getInstance().changeState(loginType);
        input_state = loginType;

        // The switch-to-password link is offered only in plain code login. Bind, rebind and every
        // other state hide it.
        if (loginType != MsgloginWupManager.STATE_LOGIN_PHONE_CODE){
            mTxt_LinkPwd.setVisibility(View.GONE);
        }
    }

    private void initView(){
        mEt_phone = (TwsEditText) findViewById(R.id.loginMsgPhonenumEditBox);
        mEt_pwd = (TwsEditText) findViewById(R.id.loginMsgPwdEditBox);
        mEt_pwd.setNeedShowClearAction(false);
        mTxt_LinkPwd = (TextView) findViewById(R.id.loginPwdLinkTxt);
        mTxt_next = (TextView) findViewById(R.id.loginBtnTxt);
        mBtn_next = findViewById(R.id.loginNextStepBtn);
        // Next starts disabled until changeNextButtonState sees enough input.
        mBtn_next.setEnabled(false);
        mLL_pwd = (RelativeLayout) findViewById(R.id.rl_loginMsgContent);
        mTV_pwdError = (TextView) findViewById(R.id.tv_pwdError);
    }

    private void initListener(){
        mEt_phone.addTextChangedListener(this);
        mEt_pwd.addTextChangedListener(this);
        mEt_pwd.setOnFocusChangeListener(this);
    }

    private void initActionbar(){
        ActionBar acBar = getTwsActionBar();
        // The title follows the current state. Any state not listed falls back to the phone hint
        // title.
        if (MsgloginWupManager.getInstance().getCurrentState() == MsgloginWupManager.STATE_LOGIN_PHONE_BIND){
            acBar.setTitle(R.string.login_msg_bd_phonenum_title);
        }else if (MsgloginWupManager.getInstance().getCurrentState() == MsgloginWupManager.STATE_LOGIN_RESET_PHONE_BIND){
            acBar.setTitle(R.string.login_msg_rebind_phonenum_title);
        }else if (MsgloginWupManager.getInstance().getCurrentState() == MsgloginWupManager.STATE_LOGIN_PHONE_AND_PWD){
            acBar.setTitle(R.string.login_pwd);
        }else if (MsgloginWupManager.getInstance().getCurrentState() == MsgloginWupManager.STATE_LOGIN_PHONE_CODE){
            acBar.setTitle(R.string.login_code);
        }else{
            acBar.setTitle(R.string.login_msg_phone_hint);
        }
        Button btn_left = null;

        // In password mode the left button cancels and the right button shows the more icon. Its
        // click reaches onClick(View), which toggles the reset menu.
        if (MsgloginWupManager.getInstance().getCurrentState() == MsgloginWupManager.STATE_LOGIN_PHONE_AND_PWD){
            btn_left = (Button) acBar.getCloseView(false);
            btn_left.setText(android.R.string.cancel);
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            mBtn_BarRight = acBar.getRightButtonView();
            mBtn_BarRight.setVisibility(View.VISIBLE);
            mBtn_BarRight.setImageResource(R.drawable.ic_more);
            mBtn_BarRight.setOnClickListener(PhoneInputActivity.this);
        }else if (MsgloginWupManager.getInstance().getCurrentState() == MsgloginWupManager.STATE_LOGIN_PHONE_BIND){
            btn_left = (Button) acBar.getCloseView(false);
            // In bind state the left button leads to the login screen with either label. The label
            // is cancel only when isFirstLogin is true and the account type is not 2.
            if (AccountManager.getInstance().isFirstLogin()
                    && AccountManager.getInstance().getLoginAccountType() != 2){
                btn_left.setText(android.R.string.cancel);
            }else{
                btn_left.setText(R.string.login_change_account_text);
            }
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoLoginActivity();
                }
            });

            mBtn_BarRight = acBar.getRightButtonView();
            mBtn_BarRight.setVisibility(View.GONE);
            // The right button is hidden and its listener removed. Switching out of password mode
            // therefore also removes access to the reset menu.
            mBtn_BarRight.setOnClickListener(null);
        }else if (MsgloginWupManager.getInstance().getCurrentState() == MsgloginWupManager.STATE_LOGIN_RESET_PHONE_BIND ||
                MsgloginWupManager.getInstance().getCurrentState() == MsgloginWupManager.STATE_LOGIN_PHONE_CODE){
            btn_left = (Button) acBar.getCloseView(false);
            btn_left.setText(android.R.string.cancel);
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            mBtn_BarRight = acBar.getRightButtonView();
            mBtn_BarRight.setVisibility(View.GONE);
            mBtn_BarRight.setOnClickListener(null);

        }else{
            btn_left = (Button) acBar.getCloseView(false);
            btn_left.setText(R.string.login_last_step);
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            mBtn_BarRight = acBar.getRightButtonView();
            mBtn_BarRight.setVisibility(View.GONE);
            mBtn_BarRight.setOnClickListener(null);

        }
    }

    @Override
    public void onBackPressed() {
        // Back presses the bar's close button, so it does whatever initActionbar wired for the
        // current state. If there is no close view, back does nothing.
        Button btn = (Button)getTwsActionBar().getCloseView(false);
        if(btn != null){

            btn.performClick();

        }
    }

    public void onNextClick(View v){
        // Both fields are trimmed. The phone number travels to the next screen as the PHONE_NUM
        // extra.
        String s_phone = mEt_phone.getText().toString().trim();
        String s_pwd = mEt_pwd.getText().toString().trim();
        QRomLog.e(TAG,"onNextClick MsgloginWupManager.getInstance().getCurrentState() ="+ MsgloginWupManager.getInstance().getCurrentState());

        Intent intent = new Intent(this,VerifyCodeActivity.class);
        intent.putExtra("PHONE_NUM",s_phone);
        // Every listed state except password login only opens VerifyCodeActivity. Unlisted states
        // do nothing.
        switch (MsgloginWupManager.getInstance().getCurrentState()) {
            case MsgloginWupManager.STATE_LOGIN_PHONE_CODE:
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MsgloginWupManager.STATE_LOGIN_PHONE_AND_PWD:
                // pwd login state.
                showLoading(getString(R.string.loging));
                // Password login stays on this screen: the loading dialog is shown and the result
                // comes back through onLoginCallback, since this activity is passed as the
                // callback.
                MsgloginWupManager.getInstance().loginByPwd(s_phone, s_pwd, this);
                break;

            case MsgloginWupManager.STATE_LOGIN_PHONE_RESET_PWD:
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case MsgloginWupManager.STATE_LOGIN_PHONE_BIND:
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MsgloginWupManager.STATE_LOGIN_RESET_PHONE_BIND:
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    public void onPwdLoginClick(View v){
        // Toggles between code login and password login, showing or hiding the password area and
        // relabelling the link and the next button. Other states only clear the password and
        // refresh.
        switch (MsgloginWupManager.getInstance().getCurrentState()) {
            case MsgloginWupManager.STATE_LOGIN_PHONE_CODE:
                MsgloginWupManager.getInstance().changeState(MsgloginWupManager.STATE_LOGIN_PHONE_AND_PWD);
                mTxt_LinkPwd.setText(getResources().getText(R.string.login_msg_bycode_link_txt));
                mLL_pwd.setVisibility(View.VISIBLE);
                // The phone field is cleared on every switch, so the button must be re-earned in
                // the new mode.
                mEt_phone.setText("");
                mTxt_next.setText(R.string.title_activity_login);
                break;
            case MsgloginWupManager.STATE_LOGIN_PHONE_AND_PWD:
                MsgloginWupManager.getInstance().changeState(MsgloginWupManager.STATE_LOGIN_PHONE_CODE);
                mTxt_LinkPwd.setText(getResources().getText(R.string.login_msg_bypwd_link_txt));
                mLL_pwd.setVisibility(View.GONE);
                mEt_phone.setText("");
                mTxt_next.setText(R.string.login_next_step);
                break;
            default:
                break;
        }
        mEt_pwd.setText("");
        // The action bar is rebuilt because its buttons depend on the state. The next button is
        // then recomputed because the input rules differ between modes.
        initActionbar();
        changeNextButtonState();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in either field re-evaluates whether next may be pressed.
        changeNextButtonState();
    }

    private void changeNextButtonState(){

        // Every handled state needs a phone text of at least 11 characters, and password mode also
        // needs at least 8 password characters. For example, an 11-character phone with a
        // 7-character password keeps the button disabled. Lengths count the raw, untrimmed text.
        // States not listed leave the button as it is.
        switch (MsgloginWupManager.getInstance().getCurrentState()) {
            case MsgloginWupManager.STATE_LOGIN_PHONE_CODE:
                if (mEt_phone.getText().length() >= 11) {
                    mBtn_next.setEnabled(true);
                }else{
                    mBtn_next.setEnabled(false);
                }
                break;
            case MsgloginWupManager.STATE_LOGIN_PHONE_AND_PWD:
                if (mEt_phone.getText().length() >= 11 && mEt_pwd.getText().length() >= 8) {
                    mBtn_next.setEnabled(true);
                }else{
                    mBtn_next.setEnabled(false);
                }
                break;
            case MsgloginWupManager.STATE_LOGIN_PHONE_BIND:
                if (mEt_phone.getText().length() >= 11) {
                    mBtn_next.setEnabled(true);
                }else{
                    mBtn_next.setEnabled(false);
                }
                break;
            case MsgloginWupManager.STATE_LOGIN_RESET_PHONE_BIND:
                if (mEt_phone.getText().length() >= 11) {
                    mBtn_next.setEnabled(true);
                }else{
                    mBtn_next.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    private void showMsgLoginRegisterDialog(){
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);

        aBuilder
                .setMessage(R.string.login_msg_phonenum_not_register_tips)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.login_msg_phonenum_register_txt,new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 去注册
                                MsgloginManager.getInstance().changeState(MsgloginManager.STATE_LOGIN_ENTER_REGISTER_ACCOUNT_VIEW);
                                // The positive button switches MsgloginManager into the register
                                // state and opens VerifyCodeActivity with the untrimmed number.
                                // The negative button only dismisses.
                                Intent intent = new Intent(PhoneInputActivity.this,VerifyCodeActivity.class);
                                intent.putExtra("PHONE_NUM",mEt_phone.getText().toString());
                                try{
                                    startActivity(intent);
                                }catch(Exception e){
                                    e.printStackTrace();
                                }


                            }
                        }).show();
    }

    @Override
    public void onLoginCallback(PaceUnifyAccountStubAndroid.LoginResult result) {
        // Any exception thrown while handling the result ends as the generic failure toast through
        // mUIHandler.
        try {
            //hide loading dialog
            hideLoading();

            //login success
            if(result.getRet() == 0){
                PaceLoginRsp loginRsp = result.getRsp();

                if (loginRsp == null) {
                    Log.e(TAG, "loginRsp is null");
                } else if(TextUtils.isEmpty(loginRsp.getSPaceToken())){
                    Log.e(TAG, "login success, but pwd is empty");
                } else {
                    //save login rsp data
                    TRom.paceunifyaccount.PaceLoginRsp rsp = new TRom.paceunifyaccount.PaceLoginRsp();
                    rsp.setEAccountBind(loginRsp.getEAccountBind());
                    rsp.setSPhoneNumber(loginRsp.getSPhoneNumber());
                    rsp.setSUserId(loginRsp.getSUserId());
                    rsp.setSUUID(loginRsp.getSUUID());
                    AccountManager.getInstance().saveLoginRsp(rsp);

                    //first login set false
                    AccountManager.getInstance().setNotFirstLogin();

                    AccountManager.getInstance().saveAccount(3, loginRsp.getSPhoneNumber(), loginRsp.getSPaceToken());

                    //登录成功后拉用户信息
                    AccountManagerImp.getInstance().getUserProfile();

                    // The user-profile fetch is started before this screen navigates away to
                    // pairing.
                    gotoPairActivity();
                }
            }else if(result.getRet() == -207){
                QRomLog.d(TAG, "login fail");
                //phone num no register
                mUIHandler.sendEmptyMessage(MSG_UI_NOT_RIGISTER);
            }else if(result.getRet() == LOGIN_ERR_NO_PWD){
                //no pwd: nothing is shown
            }else if (result.getRet() == -208){
                //pwd wrong
                mUIHandler.sendEmptyMessage(MSG_UI_WRONG_PWD);
            }else{
                //other error
                mUIHandler.sendEmptyMessage(MSG_UI_OTHER_FAILED);
            }
        }catch (Exception e){
            e.printStackTrace();
            mUIHandler.sendEmptyMessage(MSG_UI_OTHER_FAILED);
        }

    }

    public void gotoPairActivity(){
        Intent intent = new Intent(this, ReadyPairActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the task, so back from pairing cannot return
        // to the login screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void gotoLoginActivity() {
        // The login screen is opened by action name. If nothing handles the action, the trace is
        // printed and this screen stays.
        Intent intent = new Intent("com.tencent.tws.gdevicemanager.action.LOGIN");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("showanimation", true);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    public AlertDialog createResetDialog(){
        // Bottom-button menu with two entries: index 0 is forget password and index 1 is cancel,
        // matching the which values handled below.
        AlertDialog.Builder dialogbuild = new AlertDialog.Builder(this,true);
        String menuItems[] = new String[2];

        menuItems[0] = getString(R.string.login_msg_forget_pwd_menu_txt);
        menuItems[1] = getString(android.R.string.cancel);

        dialogbuild.setBottomButtonItems(menuItems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    //重置
                    try {
                        mMenuDialog.dismiss();
                        final String s_phone = mEt_phone.getText().toString().trim();


                        //call check phone num reset
                        input_state = MsgloginWupManager.getInstance().getCurrentState();
                        showLoading(getString(R.string.waiting));
                        // The check runs asynchronously. Its callback moves to the UI thread with
                        // runOnUiThread before touching the dialog, toasts or activities.
                        MsgloginWupManager.getInstance().getWup().asyncCheckPhoneExist(new CheckPhoneReq(s_phone),
                                new PaceUnifyAccountStubAndroid.ICheckPhoneExistCallback() {

                                    @Override
                                    public void onCheckPhoneExistCallback(
                                            final PaceUnifyAccountStubAndroid.CheckPhoneExistResult checkPhoneExistResult) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // An errorCode of 0 means the request itself
                                                // succeeded. Then a ret of 0 selects the code state
                                                // and anything else selects the reset-password
                                                // state, and both open ResetPwdPhoneInputActivity
                                                // with the trimmed number. A non-zero errorCode
                                                // shows the network error toast.
                                                if (checkPhoneExistResult
                                                        .getErrorCode() == 0) {
                                                    if (checkPhoneExistResult
                                                            .getRet() == 0) {
                                                        //已注册
                                                        MsgloginWupManager
                                                                .getInstance()
                                                                .changeState(
                                                                        MsgloginWupManager.STATE_LOGIN_PHONE_CODE);
                                                    } else {
                                                        MsgloginWupManager
                                                                .getInstance()
                                                                .changeState(
                                                                        MsgloginWupManager.STATE_LOGIN_PHONE_RESET_PWD);
                                                    }
                                                    hideLoading();
                                                    Intent intent = new Intent(
                                                            PhoneInputActivity.this,
                                                            ResetPwdPhoneInputActivity.class);
                                                    intent.putExtra(
                                                            "PHONE_NUM",
                                                            s_phone);
                                                    startActivity(intent);
                                                } else {
                                                    hideLoading();
                                                    Toast.makeText(
                                                            PhoneInputActivity.this,
                                                            R.string.neterrortips,
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                }
                                            }
                                        });
                                    }
                                });
                    } catch (WupException e) {
                        // A WupException raised while starting the request gets the same network
                        // error handling as a failed response.
                        e.printStackTrace();
                        hideLoading();
                        Toast.makeText(PhoneInputActivity.this, R.string.neterrortips, Toast.LENGTH_SHORT).show();
                    }
                } else if (which == 1) {
                    mMenuDialog.dismiss();
                }
            }
        });

        final AlertDialog dialog = dialogbuild.create(true);
        //去掉标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The first click builds the menu, and later clicks toggle it between shown and hidden.
        if (mMenuDialog == null) {
            mMenuDialog = createResetDialog();
        }
        if (!mMenuDialog.isShowing()) {
            mMenuDialog.show();
        }else{
            mMenuDialog.hide();
        }
    }

    /**
     * Built with no Looper argument during activity construction, so it binds to the main thread's
     * Looper and handleMessage runs where views may be changed.
     */
    private Handler mUIHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_UI_OTHER_FAILED :
                    handleLoginOtherFailed();
                    break;
                case MSG_UI_NOT_RIGISTER :
                    showMsgLoginRegisterDialog();
                    break;
                case MSG_UI_WRONG_PWD :
                    showPwdClearAndEyeError();
                    break;

                default:
                    break;
            }
        };
    };
    private void handleLoginOtherFailed(){
        Toast.makeText(this, getString(R.string.login_login_failed), Toast.LENGTH_SHORT).show();
    }

    private void showPwdClearAndEyeError(){
        // The error shows only when the password area is visible and something has been typed. It
        // also disables next until the next edit re-runs changeNextButtonState.
        if ( (mLL_pwd.getVisibility() == View.VISIBLE) && (mEt_pwd.getText().length() > 0)){
            mTV_pwdError.setVisibility(View.VISIBLE);
            mBtn_next.setEnabled(false);
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.loginMsgPwdEditBox:
                // Focusing the password clears it. The clear fires afterTextChanged, which
                // disables next until 8 characters are typed again.
                if (hasFocus) {
                    mEt_pwd.setText("");
                }
                break;

            default:
                break;
        }

    }


    public void showLoading(){
        // This overload sets the message only when the dialog is first created. The String
        // overload replaces the message on every call.
        if (mDialog_Loading == null){
            mDialog_Loading = new TwsLottieProgressDialog(this);
            mDialog_Loading.setMessage( getString(R.string.waiting));
        }

        if (!mDialog_Loading.isShowing()){
            try {
                mDialog_Loading.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void showLoading(String str){
        if (mDialog_Loading == null){
            mDialog_Loading = new TwsLottieProgressDialog(this);
        }
        mDialog_Loading.setMessage(str);

        if (!mDialog_Loading.isShowing()){
            try {
                mDialog_Loading.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    public void hideLoading(){
        // Dismisses only a dialog that exists and is showing. Exceptions from dismiss are printed,
        // not rethrown.
        if (mDialog_Loading!= null && mDialog_Loading.isShowing()){
            try {
                mDialog_Loading.dismiss();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
