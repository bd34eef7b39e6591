/*
 * Walks the phone-number flows from PhoneInputActivity across VerifyCodeActivity, PwdActivity,
 * ResetPwdPhoneInputActivity, ReadyPairActivity and BindDoneActivity. PaceUnifyAccountStubAndroid
 * answers the server calls, records sent codes and switches reachability. Each screen starts the
 * next; the tests take that intent from the application's started-activity queue with started()
 * and build the activity themselves with open(), so screens run in the order the app starts them.
 * setUp resets the shared singletons and registers PHONE with a password, so PHONE counts as
 * registered while NEW_PHONE and PHONE_2 do not. Server answers come from another thread, so every
 * check of their effect goes through waitFor, which runs only due looper tasks; only explicit
 * idleFor calls move the looper clock.
 */
package com.alvalin.tws.phoneside.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvalin.tws.phoneside.plugin.activity.BindDoneActivity;
import com.alvalin.tws.phoneside.plugin.activity.PhoneInputActivity;
import com.alvalin.tws.phoneside.plugin.activity.PwdActivity;
import com.alvalin.tws.phoneside.plugin.activity.ReadyPairActivity;
import com.alvalin.tws.phoneside.plugin.activity.ResetPwdPhoneInputActivity;
import com.alvalin.tws.phoneside.plugin.activity.VerifyCodeActivity;
import com.alvalin.tws.phoneside.plugin.login.R;
import com.alvalin.tws.phoneside.plugin.msglogin.MsgloginWupManager;
import com.alvalin.devicemanager.common.home.CommonHomeActivity;
import com.tencent.tws.devicemanager.devicemodel.DeviceModelHelper;
import com.tencent.tws.framework.common.Device;
import com.tencent.tws.framework.common.DevMgr;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.AccountManager;

import TRom.RomAccountInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import paceunifyaccount.PaceUnifyAccountStubAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Phone code/password login, reset, bind and rebind from PhoneInputActivity, and the screens they end on. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    /**
     * Registered in setUp with password1; NEW_PHONE and PHONE_2 are never registered there, so
     * they take the new-number paths.
     */
    private static final String PHONE = "13800000001";
    private static final String NEW_PHONE = "13812345678";
    private static final String PHONE_2 = "13812345670";

    @Before
    public void setUp() {
        GlobalObj.g_appContext = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().clearSPAccount();
        PaceUnifyAccountStubAndroid.reset();
        PaceUnifyAccountStubAndroid.account(3, PHONE, true).pwd = "password1";
        DeviceModelHelper.setDeviceModel("");
        DevMgr.getInstance().setLastConnectedDev(null);
    }

    @Test
    public void codeLoginOfRegisteredNumberSavesPhoneAccountAndPairStarts() throws Exception {
        PhoneInputActivity in = StartLogin.start(phoneInput("LOGIN_TYPE", 0));
        next(in, PHONE, null);
        VerifyCodeActivity verify = open(VerifyCodeActivity.class);
        enterCode(verify, PHONE);
        ReadyPairActivity pair = open(ReadyPairActivity.class);

        // A code login of a registered number stores a type-3 account whose id and token match
        // those the server side holds for PHONE, and clears the first-login flag.
        AccountManager am = AccountManager.getInstance();
        assertEquals(3, am.getLoginAccountType());
        RomAccountInfo id = am.getLoginAccountIdInfo();
        assertEquals(3, id.getERomAccountType());
        assertEquals(PHONE, id.getSAccount());
        assertEquals(PaceUnifyAccountStubAndroid.account(3, PHONE, false).token, id.getSAccountToken());
        assertFalse(am.isFirstLogin());

        StringBuilder shown = new StringBuilder();
        StartLogin.texts(pair.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains(pair.getString(R.string.login_welcome)));
        // Tapping start pair on the welcome screen sends the host's pair action.
        click(pair.getWindow().getDecorView(), pair.getString(R.string.login_start_pair));
        assertEquals("com.tencent.tws.gdevicemanager.action.PAIR", started().getAction());
    }

    @Test
    public void codeLoginOfNewNumberSetsPasswordAndRegisters() throws Exception {
        PhoneInputActivity in = StartLogin.start(phoneInput("LOGIN_TYPE", 0));
        next(in, NEW_PHONE, null);
        enterCode(open(VerifyCodeActivity.class), NEW_PHONE);
        PwdActivity pwd = open(PwdActivity.class);
        // Reachability is switched off only after PwdActivity is open, so the code check succeeds
        // and only the register request fails.
        PaceUnifyAccountStubAndroid.setReachable(false); // the register request cannot be sent: failure shown
        setPassword(pwd, "newpass99");
        // The toast is the failure string followed by the returned code, here -1 while the server
        // is out of reach.
        waitFor(() -> (pwd.getString(R.string.login_fail) + " ret= -1").equals(ShadowToast.getTextOfLatestToast()));
        PaceUnifyAccountStubAndroid.setReachable(true);
        // The same screen can retry; the second attempt registers NEW_PHONE, logs it in as a
        // type-3 account and stores it as the phone number.
        setPassword(pwd, "newpass99");
        open(ReadyPairActivity.class);
        assertEquals(3, AccountManager.getInstance().getLoginAccountType());
        assertEquals(NEW_PHONE, AccountManager.getInstance().getLoginAccountIdInfo().getSAccount());
        assertEquals(NEW_PHONE, AccountManager.getInstance().getPhoneNumber());
    }

    @Test
    public void passwordLoginNotRegisteredWrongAndRight() throws Exception {
        PhoneInputActivity in = StartLogin.start(phoneInput("LOGIN_TYPE", 0));
        // Switches the screen to password entry, so next() below types both fields.
        in.findViewById(R.id.loginPwdLinkTxt).performClick();

        next(in, NEW_PHONE, "password1");
        String notRegistered = in.getString(R.string.login_msg_phonenum_not_register_tips);
        // An unregistered number in password mode answers with a dialog rather than a new screen;
        // it is dismissed so that later dialogs are the latest.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(notRegistered));
        ShadowDialog.getLatestDialog().dismiss();

        View tip = in.findViewById(R.id.tv_pwdError);
        next(in, PHONE, "password2");
        // A wrong password shows the tip and disables Next; the later next() calls use
        // checkedPerformClick, which fails on a disabled view, so new input must enable it again.
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertFalse(in.findViewById(R.id.loginNextStepBtn).isEnabled());

        // The server out of reach: the forgotten-password check closes its waiting box with a tip,
        // and a login reports failure.
        PaceUnifyAccountStubAndroid.setReachable(false);
        // The right action-bar button opens a menu dialog whose forgotten-password item is found
        // by its text.
        assertTrue(shadowOf((View) in.getTwsActionBar().getRightButtonView()).checkedPerformClick());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), in.getString(R.string.login_msg_forget_pwd_menu_txt));
        // With the server unreachable the toast appears at once and the waiting box is already
        // closed; its message shows that it is the loading box.
        assertEquals(in.getString(R.string.neterrortips), ShadowToast.getTextOfLatestToast());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());
        assertEquals(in.getString(R.string.waiting), shadowOf((ProgressDialog) loading).getMessage().toString());
        next(in, PHONE, "password1");
        waitFor(() -> in.getString(R.string.login_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        PaceUnifyAccountStubAndroid.setReachable(true);

        // Back in reach, the right password logs in and leads to ReadyPairActivity with PHONE as
        // the account.
        next(in, PHONE, "password1");
        open(ReadyPairActivity.class);
        assertEquals(PHONE, AccountManager.getInstance().getLoginAccountIdInfo().getSAccount());
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() throws Exception {
        PhoneInputActivity in = StartLogin.start(phoneInput("LOGIN_TYPE", 1));
        ((TextView) in.findViewById(R.id.loginMsgPhonenumEditBox)).setText(PHONE);
        assertTrue(shadowOf((View) in.getTwsActionBar().getRightButtonView()).checkedPerformClick());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), in.getString(R.string.login_msg_forget_pwd_menu_txt));
        ResetPwdPhoneInputActivity reset = open(ResetPwdPhoneInputActivity.class);
        PaceUnifyAccountStubAndroid.setReachable(false); // the check cannot be sent: waiting box closed, tip shown
        // Next on the reset screen checks the number; out of reach, the tip shows and the waiting
        // box closes without leaving the screen.
        assertTrue(shadowOf((View) reset.findViewById(R.id.resetPwdNextStepBtn)).checkedPerformClick());
        assertEquals(reset.getString(R.string.neterrortips), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        PaceUnifyAccountStubAndroid.setReachable(true);
        assertTrue(shadowOf((View) reset.findViewById(R.id.resetPwdNextStepBtn)).checkedPerformClick());
        VerifyCodeActivity verify = open(VerifyCodeActivity.class);
        // The reset flow puts MsgloginWupManager into its own state before the code is typed; the
        // bind test checks a different one.
        assertEquals(2, MsgloginWupManager.getInstance().getCurrentState());
        enterCode(verify, PHONE);
        PwdActivity pwd = open(PwdActivity.class);
        PaceUnifyAccountStubAndroid.setReachable(false); // the reset cannot be sent: failure shown
        setPassword(pwd, "newpass99");
        waitFor(() -> (pwd.getString(R.string.login_fail) + " ret= -1").equals(ShadowToast.getTextOfLatestToast()));
        PaceUnifyAccountStubAndroid.setReachable(true);
        // After a failed reset the same password is sent again; success leads to
        // ReadyPairActivity, and logout ends that session before PHONE logs in again.
        setPassword(pwd, "newpass99");
        open(ReadyPairActivity.class);
        AccountManager.getInstance().logout();

        PhoneInputActivity again = StartLogin.start(phoneInput("LOGIN_TYPE", 1));
        // Logging in with the new password shows that the reset reached the server side.
        next(again, PHONE, "newpass99");
        open(ReadyPairActivity.class);
        assertEquals(PHONE, AccountManager.getInstance().getLoginAccountIdInfo().getSAccount());

        // Leaving the reset screen while its dialogs show closes them.
        ActivityController<ResetPwdPhoneInputActivity> left = Robolectric.buildActivity(ResetPwdPhoneInputActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), ResetPwdPhoneInputActivity.class.getName())
                        .putExtra("PHONE_NUM", NEW_PHONE)).setup();
        // NEW_PHONE is not registered, so the check answers with a dialog that is not the loading
        // box.
        assertTrue(shadowOf((View) left.get().findViewById(R.id.resetPwdNextStepBtn)).checkedPerformClick());
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog notRegistered = ShadowDialog.getLatestDialog();
        // The second click's loading box is still showing because no looper task has run since;
        // destroying the screen must close it and detach the earlier dialog.
        assertTrue(left.get().findViewById(R.id.resetPwdNextStepBtn).performClick()); // its answer not yet shown
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        left.pause().stop().destroy();
        assertFalse(loading.isShowing());
        assertFalse(notRegistered.getWindow().getDecorView().isAttachedToWindow());
    }

    @Test
    public void bindPhoneToWeChatAccount() throws Exception {
        // A type-1 account is registered and saved as logged in, with the first-login flag
        // cleared.
        PaceUnifyAccountStubAndroid.account(1, "wx-openid", true);
        AccountManager.getInstance().setNotFirstLogin();
        AccountManager.getInstance().saveAccount(1, "wx-openid", "wx-token");

        PhoneInputActivity in = StartLogin.start(phoneInput(PhoneInputActivity.EXTRA_LOGIN_TYPE, PhoneInputActivity.LOGIN_TYPE_BINDPHONE));
        // Opening in bind mode sets MsgloginWupManager's state before any number is typed.
        assertEquals(3, MsgloginWupManager.getInstance().getCurrentState());
        next(in, NEW_PHONE, null);
        enterCode(open(VerifyCodeActivity.class), NEW_PHONE);
        // NEW_PHONE is unregistered, so after the code a password is set before the bind finishes;
        // the login stays a type-1 account with NEW_PHONE as its phone number.
        setPassword(open(PwdActivity.class), "newpass99");
        open(ReadyPairActivity.class);
        assertEquals(NEW_PHONE, AccountManager.getInstance().getPhoneNumber());
        assertEquals(1, AccountManager.getInstance().getLoginAccountType());

        // With a paired watch the bind ends on the host's home screen instead.
        DeviceModelHelper.setDeviceModel("PACEBOHAI");
        DevMgr.getInstance().setLastConnectedDev(new Device("watch"));
        // A fresh account is saved so that this bind does not reuse the first account, which now
        // holds NEW_PHONE.
        PaceUnifyAccountStubAndroid.account(1, "wx-openid-2", true);
        AccountManager.getInstance().saveAccount(1, "wx-openid-2", "wx-token");
        in = StartLogin.start(phoneInput(PhoneInputActivity.EXTRA_LOGIN_TYPE, PhoneInputActivity.LOGIN_TYPE_BINDPHONE));
        next(in, PHONE_2, null);
        enterCode(open(VerifyCodeActivity.class), PHONE_2);
        setPassword(open(PwdActivity.class), "newpass99");
        // With a device model set and a watch connected, the flow starts CommonHomeActivity
        // instead of ReadyPairActivity.
        assertEquals(CommonHomeActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void rebindShowsBoundNumberAndDoneGoesHomeWhenPaired() throws Exception {
        AccountManager.getInstance().setNotFirstLogin();
        // The saved token is read from the server side for PHONE, so the rebind runs as a valid
        // phone login.
        AccountManager.getInstance().saveAccount(3, PHONE, PaceUnifyAccountStubAndroid.account(3, PHONE, false).token);

        PhoneInputActivity in = StartLogin.start(phoneInput(PhoneInputActivity.EXTRA_LOGIN_TYPE, PhoneInputActivity.LOGIN_TYPE_REBINDPHONE));
        next(in, NEW_PHONE, null);
        enterCode(open(VerifyCodeActivity.class), NEW_PHONE);
        // A rebind of a new number ends right after the code, with no password screen, on
        // BindDoneActivity.
        Intent done = started();
        assertEquals(BindDoneActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(NEW_PHONE, AccountManager.getInstance().getPhoneNumber());

        // Each BindDoneActivity is built from the same intent, so one screen can be checked for
        // each watch situation.
        BindDoneActivity unpaired = Robolectric.buildActivity(BindDoneActivity.class, done).setup().get();
        assertEquals(unpaired.getString(R.string.login_number_bound) + " 138-1234-5678",
                ((TextView) unpaired.findViewById(R.id.PhoneNumTextView)).getText().toString());
        click(unpaired.getWindow().getDecorView(), unpaired.getString(R.string.login_done));
        assertTrue(unpaired.isFinishing());
        // With no watch connected, Done only finishes the screen and starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        DeviceModelHelper.setDeviceModel("PACEBOHAI");
        DevMgr.getInstance().setLastConnectedDev(new Device("watch"));
        BindDoneActivity paired = Robolectric.buildActivity(BindDoneActivity.class, done).setup().get();
        click(paired.getWindow().getDecorView(), paired.getString(R.string.login_done));
        // Done and back both lead to the common home action when the model is set and a watch is
        // connected; started() takes each intent in turn from the queue.
        assertEquals("com.tencent.tws.gdevicemanager.action.common.HOME", started().getAction());
        paired = Robolectric.buildActivity(BindDoneActivity.class, done).setup().get();
        paired.onBackPressed();
        assertEquals("com.tencent.tws.gdevicemanager.action.common.HOME", started().getAction());
        assertTrue(paired.isFinishing());
        DeviceModelHelper.setDeviceModel(""); // a watch with no home screen of its own: the host's pair screen
        paired = Robolectric.buildActivity(BindDoneActivity.class, done).setup().get();
        click(paired.getWindow().getDecorView(), paired.getString(R.string.login_done));
        assertEquals("com.tencent.tws.gdevicemanager.action.PAIR", started().getAction());
    }

    @Test
    public void wrongCodeClearsBoxAndResendWorksAfterCountdown() throws Exception {
        PhoneInputActivity in = StartLogin.start(phoneInput("LOGIN_TYPE", 0));
        next(in, PHONE, null);
        // Building VerifyCodeActivity through the controller keeps hold of it, so it can be
        // destroyed at the end.
        ActivityController<VerifyCodeActivity> screen = Robolectric.buildActivity(VerifyCodeActivity.class, started()).setup();
        VerifyCodeActivity verify = screen.get();
        waitFor(() -> PaceUnifyAccountStubAndroid.lastCode(PHONE) != null);
        TextView resend = (TextView) verify.findViewById(R.id.loginResendCodeTxt);
        // Sending the code starts the countdown, which disables resend.
        waitFor(() -> !resend.isEnabled());

        TextView box = (TextView) verify.findViewById(R.id.loginMsgCodeEditBox);
        String code = PaceUnifyAccountStubAndroid.lastCode(PHONE);
        // The typed code always differs from the real one: if the code is 000000 the test types
        // 111111, otherwise 000000.
        box.setText("000000".equals(code) ? "111111" : "000000");
        View error = verify.findViewById(R.id.loginCodeErrorTips);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, verify.findViewById(R.id.loginSendCodeTips).getVisibility());

        // Only idleFor moves the looper clock, so the 60-second countdown is exact: after 59 s
        // resend is still disabled, and one more second enables it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(resend.isEnabled());
        // Resending restarts the countdown and hides the wrong-code tip.
        assertTrue(shadowOf(resend).checkedPerformClick());
        waitFor(() -> !resend.isEnabled());
        assertEquals(View.GONE, error.getVisibility());

        // The server out of reach for the code check, then for the number check after it.
        PaceUnifyAccountStubAndroid.setReachable(false);
        // The code typed while unreachable fails the check at once with the network tip, and the
        // loading box closes.
        enterCode(verify, PHONE);
        assertEquals(verify.getString(R.string.neterrortips), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        PaceUnifyAccountStubAndroid.setReachable(true);
        // Clears the earlier network tip so that the next wait matches only a new toast.
        ShadowToast.reset();
        enterCode(verify, PHONE);
        // The code check goes out while reachable; switching off right after makes the number
        // check that follows it fail with the same tip.
        PaceUnifyAccountStubAndroid.setReachable(false);
        waitFor(() -> verify.getString(R.string.neterrortips).equals(ShadowToast.getTextOfLatestToast()));
        PaceUnifyAccountStubAndroid.setReachable(true);
        enterCode(verify, PHONE);
        open(ReadyPairActivity.class);

        screen.pause().stop().destroy(); // the countdown ends with the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Less than a minute of looper time has passed since the last resend, so the enabled link
        // shows the countdown ended with the screen rather than running out.
        assertTrue(resend.isEnabled());
    }

    private static Intent phoneInput(String key, Object value) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), PhoneInputActivity.class.getName());
        // The value's runtime type picks the putExtra overload, so an Integer is stored as an int
        // extra and a String as a string; any other type throws ClassCastException.
        return value instanceof Integer ? intent.putExtra(key, (Integer) value) : intent.putExtra(key, (String) value);
    }

    /** Types the number (and the password, if any) and taps Next. */
    private static void next(PhoneInputActivity in, String phone, String pwd) {
        ((TextView) in.findViewById(R.id.loginMsgPhonenumEditBox)).setText(phone);
        if (pwd != null) {
            ((TextView) in.findViewById(R.id.loginMsgPwdEditBox)).setText(pwd);
        }
        // checkedPerformClick fails the test if Next cannot be clicked, for example while it is
        // disabled.
        assertTrue(shadowOf((View) in.findViewById(R.id.loginNextStepBtn)).checkedPerformClick());
    }

    /** The phone receives the code; the user types it. */
    private static void enterCode(VerifyCodeActivity verify, String phone) throws Exception {
        // The code is read only once the server side has recorded one for this number; setting the
        // whole code submits it, since nothing is clicked.
        waitFor(() -> PaceUnifyAccountStubAndroid.lastCode(phone) != null);
        ((TextView) verify.findViewById(R.id.loginMsgCodeEditBox)).setText(PaceUnifyAccountStubAndroid.lastCode(phone));
    }

    private static void setPassword(PwdActivity pwd, String password) {
        ((TextView) pwd.findViewById(R.id.loginMsgPwdEditBox)).setText(password);
        assertTrue(shadowOf((View) pwd.findViewById(R.id.loginNextStepBtn)).checkedPerformClick());
    }

    /** The next activity the app starts, opened as the system would. */
    private static <T extends Activity> T open(Class<T> cls) throws Exception {
        // Each call consumes one started intent, so tests must open screens in the order the app
        // starts them.
        Intent intent = started();
        // The latest toast is the failure message, so landing on the wrong screen shows the error
        // the app reported.
        assertEquals(ShadowToast.getTextOfLatestToast(), cls.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Intent started() throws Exception {
        Intent[] next = new Intent[1];
        // The array holds the intent the lambda takes from the queue, since a lambda cannot assign
        // a local.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits up to 5 s for the stand-in server's answer to reach the screens. */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250; i++) {
            // idle() runs only tasks already due and leaves the clock still, so waiting never
            // moves countdowns on.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // The failure names the last toast, which is usually the error the app reported.
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static String text(View root) {
        StringBuilder out = new StringBuilder();
        // Joins the texts StartLogin.texts gathers from the tree, so dialog content can be
        // searched.
        StartLogin.texts(root, out);
        return out.toString();
    }

    /** Taps the view showing this text. */
    private static void click(View root, String text) {
        assertTrue(text, tap(root, text));
        // Runs the work the click posted before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean tap(View root, String text) {
        // Searches depth-first and clicks the first TextView whose whole text matches.
        // performClick returns true only when a click listener ran, so a match without a listener
        // does not stop the search and its siblings are still tried.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        // The loop condition also stops at once for views that are not groups.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tap(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
