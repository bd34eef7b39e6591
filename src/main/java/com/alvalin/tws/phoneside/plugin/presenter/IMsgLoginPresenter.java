/*
 * Holds the same login actions as the plain login presenter and adds a phone-number flow. That
 * flow covers password login, moving between the verification-code, register-account and
 * create-password views, a resend timer, bind loading, and editing the phone number. It also takes
 * callbacks that deliver a result code with text for phone registration and for security-code
 * sending.
 */
package com.alvalin.tws.phoneside.plugin.presenter;

import android.app.Activity;
import android.content.Intent;

public interface IMsgLoginPresenter {
    public void login(String name, String passwd);
    public void loginByToken(String token);
    public void loginByWeChat();
    public void loginByQQ(Activity activity);
    public void handleQQAuthResult(Intent data);
    public void clearLoginInfo();
    public void handleLoginCancel();
    public void unregisterListener();
    public void registerListener();
    public void openTMAssistantForQQ(Activity activity);
    public void openTMAssistantForWeChat(Activity activity);
    public void loginByPwd();
    public void enterVerificationCodeView();
    public void enterRegisterAccountView();
    public void enterCreatPasswdView();
    public void removeHandler();
    public void startResendTimer();
    public void showBindLoading();

    void editPhoneNumber();

    void completeEditPhoneNumber();

    /**
     * ret is a result code and msgDetail is its accompanying text.
     */
    void registerPhoneCallback(int ret, String msgDetail);

    /**
     * Takes the same pair of result code and text as the registration callback, here for the
     * request that sends a security code.
     */
    void SendSecurityCodeCallback(int ret, String msgDetail);
}
