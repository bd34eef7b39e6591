/*
 * Welcome screen after login: it shows the account's head image when one exists and offers to
 * start pairing or to switch accounts. Pairing is handed to whatever activity answers the pair
 * action. Switching logs the account out and returns to LoginActivity.
 */
package com.alvalin.tws.phoneside.plugin.activity;

import android.app.TwsActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alvalin.tws.phoneside.plugin.login.R;
import com.tencent.tws.phoneside.account.AccountManager;

/**
 * 登录成功后的欢迎界面：头像、欢迎语和开始配对按钮。
 */
public class ReadyPairActivity extends TwsActivity {

    private ImageView mAvatarImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTwsActionBar().hide();
        setContentView(R.layout.activity_ready_pair);
        mAvatarImageView = (ImageView) findViewById(R.id.avatarImageView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The head image is pulled on a work thread after login, so it is read again on each
        // resume; without one the layout's login_avatar stays.
        Bitmap head = AccountManager.getInstance().getHeadImgBitmap();
        if (head != null) {
            mAvatarImageView.setImageBitmap(head);
        }
    }

    public void onStartPairClick(View view) {
        // An implicit action intent with NEW_TASK; if no activity takes it, the exception is only
        // printed and this screen stays open.
        Intent intent = new Intent("com.tencent.tws.gdevicemanager.action.PAIR");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onChangeAccountClick(View view) {
        // Logout runs before LoginActivity starts, so the login screen opens with no account
        // stored.
        AccountManager.getInstance().logout();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
