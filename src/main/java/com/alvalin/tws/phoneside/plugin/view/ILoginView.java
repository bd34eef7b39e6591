/*
 * The login screen as LoginPresenter sees it: a Context, a progress dialog, an error toast, and
 * the two ways out of the screen after login.
 */
package com.alvalin.tws.phoneside.plugin.view;

import android.content.Context;

/**
 * The WeChat/QQ login screen as LoginPresenter drives it. hideLoading and gotoBindAccountActivity
 * may be called from the account server's thread.
 */
public interface ILoginView {
    Context getContext();
    void showLoading();
    void hideLoading();
    void showFailError(String msg);
    void gotoPairActivity();
    /**
     * The account has no phone bound yet (server answer -202).
     */
    void gotoBindAccountActivity();
}
