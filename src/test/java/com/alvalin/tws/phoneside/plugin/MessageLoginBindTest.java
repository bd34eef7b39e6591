/*
 * Drives MessageLoginActivity through binding and rebinding a phone number for an account first
 * logged in through QQAuthHelper. PaceUnifyAccountStubAndroid answers the server calls and records
 * each code it sends. Each test resets the shared singletons in hostPart, logs in and opens the
 * screen with a bind or rebind type. It then types a number, waits for the code box and the sent
 * code, and types that code. Server answers come on another thread and are posted to the main
 * looper, so every check goes through waitFor, which alternates short sleeps with advancing the
 * looper's clock. Outcomes are read from the next started activity, the latest alert dialog or the
 * account AccountManager holds.
 */
package com.alvalin.tws.phoneside.plugin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvalin.tws.phoneside.plugin.activity.BindDoneActivity;
import com.alvalin.tws.phoneside.plugin.activity.LoginActivity;
import com.alvalin.tws.phoneside.plugin.activity.MessageLoginActivity;
import com.alvalin.tws.phoneside.plugin.activity.ReadyPairActivity;
import com.alvalin.tws.phoneside.plugin.business.QQAuthHelper;
import com.alvalin.tws.phoneside.plugin.login.R;
import com.tencent.tws.devicemanager.devicemodel.DeviceModelHelper;
import com.tencent.tws.framework.common.DevMgr;
import com.tencent.tws.framework.common.Device;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.AccountManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import paceunifyaccount.PaceUnifyAccountStubAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bind and rebind a phone on MessageLoginActivity with a QQ account logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alvalin.tws.phoneside.plugin.presenter") // its resend countdown reads System.currentTimeMillis: the looper's clock here
public class MessageLoginBindTest {

    /**
     * Static singletons keep their state between tests, so each test starts with the application
     * as context, no saved account, the server side emptied, no last connected watch and an empty
     * device model.
     */
    @Before
    public void hostPart() {
        GlobalObj.g_appContext = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().init();
        AccountManager.getInstance().clearSPAccount();
        PaceUnifyAccountStubAndroid.reset();
        DevMgr.getInstance().setLastConnectedDev(null);
        DeviceModelHelper.setDeviceModel("");
    }

    @Test
    public void bindNewNumberEndsOnReadyPair() throws Exception {
        loginQQ("qq-a"); // no phone bound: the server answers -202, as before the host opens binding
        MessageLoginActivity activity = open(MessageLoginActivity.LOGIN_TYPE_BINDPHONE);
        sendCode(activity, "13812345678");
        typeCode(activity, PaceUnifyAccountStubAndroid.lastCode("13812345678"));
        Intent next = waitStarted();
        assertEquals(ReadyPairActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13812345678", AccountManager.getInstance().getPhoneNumber());
        // a bind, not a rebind, reached the server: its answer, the account now bound, is kept
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("sp_account", 0).getInt("sp_key_eaccount_type", 0));
    }

    @Test
    public void rebindSecondNumberEndsOnBindDone() throws Exception {
        // Registers a type-32 account with a number already bound, so the login below brings that
        // number into AccountManager; waitFor holds until it has arrived, and only then does the
        // rebind start.
        PaceUnifyAccountStubAndroid.account(32, "qq-b", true).phone = "13800000001";
        loginQQ("qq-b");
        waitFor(() -> "13800000001".equals(AccountManager.getInstance().getPhoneNumber()));
        MessageLoginActivity activity = open(MessageLoginActivity.LOGIN_TYPE_REBINDPHONE);
        sendCode(activity, "13812345678");
        typeCode(activity, PaceUnifyAccountStubAndroid.lastCode("13812345678"));
        Intent next = waitStarted();
        assertEquals(BindDoneActivity.class.getName(), next.getComponent().getClassName());
        BindDoneActivity done = Robolectric.buildActivity(BindDoneActivity.class, next).setup().get();
        // Worked example: 13812345678 is shown split 3-4-4 as 138-1234-5678 after the bound label.
        assertEquals(done.getString(R.string.login_number_bound) + " 138-1234-5678",
                ((TextView) done.findViewById(R.id.PhoneNumTextView)).getText().toString());
        // The server-side account, not only the local one, now holds the new number.
        assertEquals("13812345678", PaceUnifyAccountStubAndroid.account(32, "qq-b", false).phone);
    }

    @Test
    public void bindErrorsAndResend() throws Exception {
        loginQQ("qq-c");
        PaceUnifyAccountStubAndroid.account(3, "13900000009", true); // another account's number
        MessageLoginActivity activity = open(MessageLoginActivity.LOGIN_TYPE_BINDPHONE);
        sendCode(activity, "13900000009");
        typeCode(activity, PaceUnifyAccountStubAndroid.lastCode("13900000009"));
        // waitDialog skips the loading box, so this is the answer to the bind attempt: the number
        // belongs to another account.
        AlertDialog dialog = waitDialog();
        assertEquals(activity.getString(R.string.login_msg_phone_number_bound_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        activity.getTwsActionBar().getCloseView(false).performClick(); // back to the number
        idle(0);
        sendCode(activity, "13812345678");
        TextView resend = activity.findViewById(R.id.loginResendCodeTxt);
        idle(1000); // counting down from 60
        // After one second of looper time the label shows 59, and the link stays disabled until
        // the count ends.
        assertEquals(activity.getString(R.string.login_msg_resend_code_time_txt, 59), resend.getText().toString());
        assertFalse(resend.isEnabled());
        // Keeping this code lets the check after the resend see that a new one was issued.
        String code = PaceUnifyAccountStubAndroid.lastCode("13812345678");
        typeCode(activity, code.equals("000000") ? "111111" : "000000"); // wrong code: -203
        TextView codeError = activity.findViewById(R.id.loginCodeErrorTips);
        waitFor(() -> codeError.getVisibility() == View.VISIBLE);
        // A rejected code clears the code box, so the next attempt starts empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.loginMsgCodeEditBox)).getText().toString());

        // Sixty seconds of looper time end the countdown and enable the resend link; clicking it
        // sends a new code, hides the error tip and starts counting again.
        idle(60000);
        assertTrue(resend.isEnabled());
        resend.performClick();
        waitFor(() -> !code.equals(PaceUnifyAccountStubAndroid.lastCode("13812345678")));
        assertEquals(View.GONE, codeError.getVisibility());
        assertFalse(resend.isEnabled());

        AccountManager.getInstance().saveAccount(32, "qq-c", ""); // the login's token is no longer valid: -101
        typeCode(activity, PaceUnifyAccountStubAndroid.lastCode("13812345678"));
        dialog = waitDialog();
        assertEquals(activity.getString(R.string.login_msg_phone_number_bound_token_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Confirming the token error sends the user back to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstBindWithPairedWatchGoesHome() throws Exception {
        DevMgr.getInstance().setLastConnectedDev(new Device("watch"));
        // a watch with no home screen of its own: Cancel leads to the host's pair screen
        open(MessageLoginActivity.LOGIN_TYPE_BINDPHONE).getTwsActionBar().getCloseView(false).performClick();
        assertEquals("com.tencent.tws.gdevicemanager.action.PAIR", waitStarted().getAction());

        // Once the device model is set, a finished first bind with the watch connected starts the
        // home action and finishes the screen.
        DeviceModelHelper.setDeviceModel("ALVALIN_HYPE_1");
        loginQQ("qq-d");
        MessageLoginActivity activity = open(MessageLoginActivity.LOGIN_TYPE_BINDPHONE);
        sendCode(activity, "13812345678");
        typeCode(activity, PaceUnifyAccountStubAndroid.lastCode("13812345678"));
        Intent next = waitStarted();
        assertEquals("com.tencent.tws.gdevicemanager.action.HOME", next.getAction());
        assertTrue(activity.isFinishing());
        TextView resend = activity.findViewById(R.id.loginResendCodeTxt);
        // The label is read after the screen finishes; had the countdown kept running, two more
        // seconds would change it.
        String shown = resend.getText().toString();
        idle(2000);
        assertEquals(shown, resend.getText().toString()); // the resend countdown ended with the screen
    }

    /** The QQ app's answer reaches QQAuthHelper as LoginActivity hands it on; it saves type 32 and logs in on the server. */
    private static void loginQQ(String openId) throws Exception {
        // The access token is built from the open id, so each test's login carries a distinct
        // token.
        QQAuthHelper.getInstance().handleQQLoginOnComplete(new JSONObject()
                .put("openid", openId).put("access_token", "token-" + openId).put("expires_in", "7776000"));
    }

    private static MessageLoginActivity open(String loginType) throws Exception {
        // StartLogin.start launches the screen from this explicit intent; the extra chooses bind
        // or rebind behaviour.
        return StartLogin.start(new Intent(RuntimeEnvironment.getApplication(), MessageLoginActivity.class)
                .putExtra(MessageLoginActivity.EXTRA_LOGIN_TYPE, loginType));
    }

    private static void sendCode(MessageLoginActivity activity, String phone) {
        ((TextView) activity.findViewById(R.id.loginMsgPhonenumEditBox)).setText(phone);
        activity.findViewById(R.id.loginNextStepBtn).performClick();
        View codeBox = activity.findViewById(R.id.loginMsgCodeEditBox);
        // Waiting for both the visible code box and a recorded code means typeCode never runs
        // before there is a code to type.
        waitFor(() -> codeBox.getVisibility() == View.VISIBLE && PaceUnifyAccountStubAndroid.lastCode(phone) != null);
    }

    private static void typeCode(MessageLoginActivity activity, String code) {
        ((TextView) activity.findViewById(R.id.loginMsgCodeEditBox)).setText(code);
    }

    /** The next activity the screen or the application context started. */
    private static Intent waitStarted() {
        // A lambda cannot assign a local, so the one-element array carries the intent out of the
        // condition; getNextStartedActivity also removes it from the queue, so each call sees the
        // following start.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static AlertDialog waitDialog() {
        AlertDialog[] dialog = new AlertDialog[1];
        // ProgressDialog is an AlertDialog too, so without these checks the loading box shown
        // during the request would be returned instead of the answer.
        waitFor(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
                && !(dialog[0] instanceof ProgressDialog) && dialog[0].isShowing()); // not the loading dialog
        return dialog[0];
    }

    private static void idle(long ms) {
        // Runs main-looper tasks due within the given span and moves the looper's clock forward by
        // it; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Up to 5 s: the server answers on its own thread, the screen on the main looper. */
    private static void waitFor(BooleanSupplier condition) {
        // The condition is checked once before any wait, so one that already holds costs no time.
        boolean met = condition.getAsBoolean();
        // At most 250 rounds of 20 ms give the five-second limit. Each round sleeps, letting the
        // server thread answer, and advances the looper clock by 20 ms, so a long wait also moves
        // the countdown on.
        for (int i = 0; i < 250 && !met; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle(20);
            met = condition.getAsBoolean();
        }
        // A condition still false after the last round fails the test.
        assertTrue("timed out", met);
    }
}
