/*
 * Shows the WeChat and QQ login choices and a user-agreement link, and hands every action to a
 * LoginPresenter built with this screen as its view. When the chosen app is not installed, a
 * dialog offers its store page instead. The QQ app's answers come back through onActivityResult:
 * quick-login results go to the presenter, and SDK results go through Tencent.onActivityResultData
 * into the IUiListener methods, which pass them to the QQAuthHelper singleton. The presenter
 * reports back through the ILoginView methods to show progress, toast errors, or move on to
 * pairing or phone binding. Its listener is registered in onCreate and dropped in onDestroy.
 */
package com.alvalin.tws.phoneside.plugin.activity;

import android.app.TwsActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TwsLottieProgressDialog;

import com.alvalin.tws.phoneside.plugin.business.AccountManagerImp;
import com.alvalin.tws.phoneside.plugin.business.QQAuthHelper;
import com.alvalin.tws.phoneside.plugin.login.R;
import com.alvalin.tws.phoneside.plugin.presenter.LoginPresenter;
import com.alvalin.tws.phoneside.plugin.view.ILoginView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.tws.assistant.app.AlertDialog;

import org.json.JSONObject;

import qrom.component.log.QRomLog;

/**
 * 登录界面：微信、QQ登录和用户协议。
 */
public class LoginActivity extends TwsActivity implements ILoginView, IUiListener, View.OnClickListener {
    private static final String TAG = "LoginActivity";

    /**
     * Built in onCreate with this activity as both view and Context; every click, download request
     * and QQ result is delegated to it.
     */
    private LoginPresenter mLoginPresenter;
    /**
     * Created on the first showLoading and reused afterwards, so repeated calls never stack
     * dialogs.
     */
    private TwsLottieProgressDialog mLoginProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTwsActionBar().hide();
        setContentView(R.layout.activity_login);
        findViewById(R.id.wechatLoginView).setOnClickListener(this);
        findViewById(R.id.qqLoginView).setOnClickListener(this);
        TextView protocol = (TextView) findViewById(R.id.protocolTextView);
        // Paint.setFlags replaces the whole flag set rather than adding to it, so underline ends
        // up as the only paint flag.
        protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        protocol.setOnClickListener(this);
        mLoginPresenter = new LoginPresenter(this);
        // Kept for the activity's lifetime: the WeChat/QQ answers arrive while other apps are in
        // front.
        mLoginPresenter.registerListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerListener in onCreate; the presenter's listener lives exactly as long
        // as this activity.
        mLoginPresenter.unregisterListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechatLoginView:
                // getInstance's result is cast to AccountManagerImp to reach the WeChat API; a
                // missing WeChat app leads to the download offer instead of a login attempt.
                if (((AccountManagerImp) AccountManagerImp.getInstance()).getWXApi().isWXAppInstalled()) {
                    mLoginPresenter.loginByWeChat();
                } else {
                    showDownloadDialog(R.string.login_download_mm, true);
                }
                break;
            case R.id.qqLoginView:
                if (Tencent.isQQInstalled(this)) {
                    // The activity is passed so the QQ login can start from it and its answer
                    // returns to this activity's onActivityResult.
                    mLoginPresenter.loginByQQ(this);
                } else {
                    showDownloadDialog(R.string.login_download_qq, false);
                }
                break;
            case R.id.protocolTextView:
                Intent intent = new Intent(this, ProtocolActivity.class);
                // ProtocolActivity loads whatever URL arrives under URL_PARAM_NAME; here that is
                // MessageLoginActivity's privacy address.
                intent.putExtra(MessageLoginActivity.URL_PARAM_NAME, MessageLoginActivity.URL_PRIVACY);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * weChat selects which store page the positive button opens: true for WeChat, false for QQ.
     * The cancel button has no listener, so it only closes the dialog.
     */
    private void showDownloadDialog(int msgId, final boolean weChat) {
        new AlertDialog.Builder(this)
                .setMessage(msgId)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (weChat) {
                            mLoginPresenter.openTMAssistantForWeChat(LoginActivity.this);
                        } else {
                            mLoginPresenter.openTMAssistantForQQ(LoginActivity.this);
                        }
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QRomLog.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // The two QQ request codes take different routes: the quick-login answer goes straight to
        // the presenter, while the SDK answer is parsed by the QQ SDK below.
        if (requestCode == QQAuthHelper.REQ_QLOGIN) {
            mLoginPresenter.handleQQAuthResult(data);
        } else if (requestCode == QQAuthHelper.REQ_ACTION_QLOGIN) {
            // The QQ SDK reads the QQ app's answer and calls back onComplete/onError/onCancel.
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
    }

    @Override
    public void onComplete(Object response) {
        // Progress is shown before the token is handed on, because a server login follows; the
        // cast assumes the SDK's answer is a JSONObject and otherwise throws ClassCastException.
        showLoading();
        QQAuthHelper.getInstance().handleQQLoginOnComplete((JSONObject) response);
    }

    @Override
    public void onError(UiError uiError) {
        QQAuthHelper.getInstance().handleQQLoginOnError(uiError);
    }

    @Override
    public void onCancel() {
        QQAuthHelper.getInstance().handleQQLoginOnCancel();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showLoading() {
        // The dialog is built once and then reused; its message is the logging-in text.
        if (mLoginProgressDialog == null) {
            mLoginProgressDialog = new TwsLottieProgressDialog(this);
            mLoginProgressDialog.setMessage(getString(R.string.loging));
        }
        if (!mLoginProgressDialog.isShowing()) {
            // Showing a dialog can throw, for example when the window is already gone; the error
            // is only printed and the login continues.
            try {
                mLoginProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void hideLoading() {
        // Posted to the UI thread because ILoginView allows this call from the account server's
        // thread; showLoading is not posted and so must be called on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoginProgressDialog != null && mLoginProgressDialog.isShowing()) {
                    try {
                        mLoginProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void showFailError(String msg) {
        // No toast once the activity is finishing, for example after gotoPairActivity has already
        // run.
        if (!isFinishing()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void gotoPairActivity() {
        startActivity(new Intent(this, ReadyPairActivity.class));
        // Login is finished so that Back from the pairing welcome screen does not return here.
        finish();
    }

    @Override
    public void gotoBindAccountActivity() {
        // Posted because the call may come from the server thread; this screen is not finished, so
        // the user returns here after binding.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LoginActivity.this, MessageLoginActivity.class);
                intent.putExtra(MessageLoginActivity.EXTRA_LOGIN_TYPE, MessageLoginActivity.LOGIN_TYPE_BINDPHONE);
                startActivity(intent);
            }
        });
    }
}
