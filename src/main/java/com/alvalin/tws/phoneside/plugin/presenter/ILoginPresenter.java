/*
 * Declares the actions a login screen presenter offers: password, token, WeChat and QQ login, QQ
 * authorization results, cancel and clear, listener registration, and opening a helper for the QQ
 * or WeChat package.
 */
package com.alvalin.tws.phoneside.plugin.presenter;

import android.app.Activity;
import android.content.Intent;

public interface ILoginPresenter {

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
}
