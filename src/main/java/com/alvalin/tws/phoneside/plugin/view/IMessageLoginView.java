/*
 * The phone-number login screen as MsgLoginPresenter sees it: one method per step to show (number,
 * code, password, register, create password), progress and errors, navigation, and dialogs for
 * bound or re-login numbers.
 */
package com.alvalin.tws.phoneside.plugin.view;

import android.content.Context;

/**
 * The phone-number login, bind and rebind screen as MsgLoginPresenter drives it.
 */
public interface IMessageLoginView {
    Context getContext();
    void showInputPhoneNumberView();
    void showInputMsgCodeView();
    void showPwdLoginView();
    void showRegisterAccountView();
    void showCreatPasswdView();
    void showLoading();
    void hideLoading();
    void showFailError(String msg);
    void gotoPairActivity();
    void gotoHomeActivity();
    /**
     * count is the seconds left before a code can be resent; 0 means it can be resent now.
     */
    void updateCountResendTextView(int count);
    void showMsgLoginNumberBoundDialog(String errormsg);
    void showMsgLoginNumberBoundDialog(String title, String errormsg);
    void showMsgLoginNumberReloginDialog(String msg);
    void showVerifyCodeErrorView();
}
