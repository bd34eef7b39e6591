/*
 * Shows the confirmation screen after a phone number is bound, with the bound number from
 * AccountManager formatted into a text view. The back key and the done button share one rule. They
 * close the screen, or, once MessageLoginActivity reports a successful pairing, open a screen
 * chosen from the connected device model. gotoHomeActivity maps the model string to an intent
 * action, starts it from the application context, and finishes this activity only if the start
 * succeeds.
 */
package com.alvalin.tws.phoneside.plugin.activity;

import android.app.TwsActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalin.tws.phoneside.plugin.login.R;
import com.tencent.tws.devicemanager.devicemodel.DeviceModelHelper;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.AccountManager;

import qrom.component.log.QRomLog;

public class BindDoneActivity extends TwsActivity {

    private ImageView mAvatarImageView;

    public static final String INTENT_EXTRA_BACK_TO_LAUNCHER = "back_to_launcher";
    public static final String TAG = BindDoneActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTwsActionBar().hide();
        setContentView(R.layout.activity_bind_done);
        mAvatarImageView = (ImageView) findViewById(R.id.avatarImageView);

        String phonenumstr = AccountManager.getInstance().getPhoneNumber();
        // The number is split into groups of three, four and the rest, so 12345678901 becomes
        // 123-4567-8901 after the bound-number label. The number needs at least seven characters,
        // because substring(3,7) throws on anything shorter.
        String tempstr = getString(R.string.login_number_bound) + " " + phonenumstr.substring(0,3) + "-"
                + phonenumstr.substring(3,7) + "-" + phonenumstr.substring(7,phonenumstr.length());
        TextView numtext = (TextView)findViewById(R.id.PhoneNumTextView);
        numtext.setText(tempstr);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back uses the same rule as the done button, so both exits lead to the same place: the home
     * or pairing screen after a successful pairing, otherwise this screen just closes.
     */
    public void onBackPressed() {
        if (MessageLoginActivity.hasPairSuccess()){
            gotoHomeActivity();
        }else{
            finish();
        }
    }

    public void onDoneClick(View view){
        if (MessageLoginActivity.hasPairSuccess()){
            gotoHomeActivity();
        }else{
            finish();
        }
    }


    public void gotoHomeActivity(){
        Intent intent = null;
        // The model is read through the application-wide context. A null model fails every check
        // below and ends in the pairing action.
        String type = DeviceModelHelper.getInstance().getDeviceModel(GlobalObj.g_appContext);

        QRomLog.d(TAG, "===gotoHomeActivity==type="+type);
        //如果hype已配对，就弹出pace界面
        if (type != null && (type.equals("ALVALIN_HYPE_1")||
                type.equals("PACE_HENGSHAN")||
                type.equals("PACE_PANGU"))) {
            // The first three model strings share one home action. Models accepted by
            // DeviceModelHelper.isBohai or isLanjing both get the common home action.
            intent = new Intent("com.tencent.tws.gdevicemanager.action.HOME");
            // NEW_TASK is needed because the intent is started from the application context, not
            // from an activity.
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
        } else if (type != null && DeviceModelHelper.isBohai(type)){
            intent = new Intent("com.tencent.tws.gdevicemanager.action.common.HOME");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (type != null && DeviceModelHelper.isLanjing(type)){
            intent = new Intent("com.tencent.tws.gdevicemanager.action.common.HOME");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent("com.tencent.tws.gdevicemanager.action.PAIR");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent != null) {
            try {
                GlobalObj.g_appContext.startActivity(intent);
                // finish runs only after startActivity returns. On ActivityNotFoundException the
                // trace is printed and this screen stays open.
                finish();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
