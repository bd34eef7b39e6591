package com.alvalin.tws.phoneside.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alvalin.tws.phoneside.plugin.activity.LoginActivity;
import com.alvalin.tws.phoneside.plugin.activity.MessageLoginActivity;
import com.alvalin.tws.phoneside.plugin.activity.ReadyPairActivity;
import com.alvalin.tws.phoneside.plugin.business.AccountManagerImp;
import com.alvalin.tws.phoneside.plugin.business.QQAuthHelper;
import com.alvalin.tws.phoneside.plugin.login.R;
import com.alvalin.tws.phoneside.plugin.msglogin.MsgloginManager;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.tencent.tws.phoneside.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import oicq.wlogin_sdk.request.WtloginHelper;
import paceunifyaccount.PaceUnifyAccountStubAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QQ login from the login screen, its -202 binding and store dialog; the test plays the QQ app. */
@RunWith(RobolectricTestRunner.class)
public class QQLoginTest {
    /**
     * Thread-safe list, so failures added by the observer on any thread are seen by the test
     * thread's size checks.
     */
    private final List<String> mFails = new CopyOnWriteArrayList<String>();
    private AccountManagerImp mAccounts;
    private LoginActivity mLogin;

    @Before
    public void openLogin() throws Exception {
        // Cleared before the screen opens, so accounts and codes seeded by an earlier test cannot
        // change this test's login path.
        PaceUnifyAccountStubAndroid.reset();
        mLogin = StartLogin.start(new Intent(StartLogin.ACTION_LOGIN));
        // Kept as the concrete type because the tests also call clearSPAccount on it.
        mAccounts = (AccountManagerImp) AccountManager.getInstance();
        // A dynamic proxy implements IAccountObserver without spelling out each callback; only
        // onQQLoginFail does anything.
        mAccounts.addAccountObserver((AccountManager.IAccountObserver) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {AccountManager.IAccountObserver.class}, (p, m, a) -> {
                    if (m.getName().equals("onQQLoginFail")) {
                        mFails.add((String) a[0]);
                    }
                    // equals is answered by identity, so the manager can tell this observer apart
                    // from others; every other call returns null.
                    return m.getName().equals("equals") ? p == a[0] : null;
                }));
    }

    /** Taps QQ; the QQ app, asked for a result, answers with resultCode and answer. */
    private void qqAnswers(int resultCode, Intent answer) {
        mLogin.findViewById(R.id.qqLoginView).performClick();
        // Asserts that the tap asked the QQ package for a result with the QLOGIN action's request
        // code.
        ShadowActivity.IntentForResult asked = shadowOf(mLogin).getNextStartedActivityForResult();
        assertEquals("com.tencent.mobileqq", asked.intent.getPackage());
        assertEquals(QQAuthHelper.REQ_ACTION_QLOGIN, asked.requestCode);
        // Robolectric records a start-for-result in both lists, so this drains the plain list;
        // otherwise next() would return the QQ intent instead of the screen that follows the
        // login.
        shadowOf(mLogin).getNextStartedActivity(); // the same start, in the plain list
        // Feeds the answer back through onActivityResult, as if the QQ app had returned.
        shadowOf(mLogin).receiveResult(asked.intent, resultCode, answer);
    }

    /**
     * Builds the extras the QQ app returns; expires_in is a string, and "0" is used later for a
     * token that has already expired.
     */
    private static Intent token(String openId, String accessToken, String expiresIn) {
        return new Intent().putExtra("openid", openId).putExtra("access_token", accessToken)
                .putExtra("expires_in", expiresIn);
    }

    /** Runs the main looper while the stand-in servers answer, up to 5 s, until done holds. */
    private static boolean until(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 20 ms of real time, so 250 rounds give about 5 s, while the looper
        // clock moves 50 ms a round, 12.5 s in all.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more and returned, so callers can assert on it rather than
        // this method throwing.
        return done.getAsBoolean();
    }

    /**
     * Returns the started activity's class name or, for an intent with no component such as a
     * store URI, its data string; it returns null if nothing started in time.
     */
    private static String next(Activity activity) throws InterruptedException {
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void qqLoginSavesAccountAndOpensPairScreen() throws Exception {
        PaceUnifyAccountStubAndroid.account(32, "openid-1", true).phone = "13800000001";
        UserInfo.setUserInfo("openid-1", "Ann", "");
        qqAnswers(Activity.RESULT_OK, token("openid-1", "tok-1", "7776000"));

        assertEquals(ReadyPairActivity.class.getName(), next(mLogin));
        assertEquals(32, mAccounts.getLoginAccountType());
        assertEquals("openid-1", mAccounts.getLoginAccountIdInfo().getSAccount());
        assertEquals("tok-1", mAccounts.getLoginAccountIdInfo().getSAccountToken());
        assertEquals("Ann", mAccounts.getNickName());
        assertTrue(mLogin.isFinishing());
    }

    @Test
    public void qqAccountWithoutPhoneBindsThenOpensPairScreen() throws Exception {
        qqAnswers(Activity.RESULT_OK, token("openid-2", "tok-2", "7776000"));
        until(() -> shadowOf(mLogin).peekNextStartedActivity() != null);
        Intent bind = shadowOf(mLogin).getNextStartedActivity();
        assertEquals(MessageLoginActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(MessageLoginActivity.LOGIN_TYPE_BINDPHONE, bind.getStringExtra(MessageLoginActivity.EXTRA_LOGIN_TYPE));

        // Robolectric records the start but does not create the activity, so the bind screen is
        // built from the recorded intent.
        MessageLoginActivity msg = Robolectric.buildActivity(MessageLoginActivity.class, bind).setup().get();
        ((EditText) msg.findViewById(R.id.loginMsgPhonenumEditBox)).setText("13800000002");
        msg.findViewById(R.id.loginNextStepBtn).performClick();
        assertTrue(until(() -> MsgloginManager.getInstance().getCurrentState() == 18));
        ((EditText) msg.findViewById(R.id.loginMsgCodeEditBox)).setText(PaceUnifyAccountStubAndroid.lastCode("13800000002"));

        assertEquals(ReadyPairActivity.class.getName(), next(msg));
        assertEquals("13800000002", PaceUnifyAccountStubAndroid.account(32, "openid-2", false).phone);
    }

    @Test
    public void qqErrorAndCancelReportFailure() throws Exception {
        // A RESULT_OK that carries an error_code and no token still counts as a failure, which is
        // the first one.
        qqAnswers(Activity.RESULT_OK, new Intent().putExtra("error_code", -6)); // the QQ SDK's own error
        assertEquals(1, mFails.size());

        // A token the profile request refuses (already expired): loading shown, then hidden.
        qqAnswers(Activity.RESULT_OK, token("openid-3", "tok-3", "0"));
        // The latest dialog is the loading indicator shown while the profile request runs.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(until(() -> !loading.isShowing()));
        assertEquals(2, mFails.size());

        // The user backs out of QQ: failure reported, still on the login screen, no account saved (2: none).
        qqAnswers(Activity.RESULT_CANCELED, null);
        // Runs the cancel's posted work before the count and screen checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, mFails.size());
        assertNull(shadowOf(mLogin).getNextStartedActivity());
        assertFalse(mLogin.isFinishing());
        assertEquals(2, mAccounts.getLoginAccountType());
    }

    @Test
    public void wtloginResultSavesQQAccountType0() throws Exception {
        // Logs out first, so the type checked at the end can only come from this result.
        mAccounts.clearSPAccount(); // logged out
        // Calls onActivityResult directly with REQ_QLOGIN, the wtlogin path rather than the QQ-app
        // action; a uin with no sig is reported as one failure.
        shadowOf(mLogin).callOnActivityResult(QQAuthHelper.REQ_QLOGIN, Activity.RESULT_OK,
                new Intent().putExtra("uin", "10001")); // no ticket
        assertEquals(1, mFails.size());

        // Same seeding as the first test, but for account type 0 and the uin.
        PaceUnifyAccountStubAndroid.account(0, "10001", true).phone = "13800000004";
        WtloginHelper.setBasicUserInfo("10001", "Bob", "");
        // With a sig present the uin is accepted, and the nickname comes from WtloginHelper's
        // basic user info.
        shadowOf(mLogin).callOnActivityResult(QQAuthHelper.REQ_QLOGIN, Activity.RESULT_OK,
                new Intent().putExtra("uin", "10001").putExtra("sig", new byte[] {7, 8, 9}));
        assertEquals(ReadyPairActivity.class.getName(), next(mLogin));
        assertEquals(0, mAccounts.getLoginAccountType());
        assertEquals("10001", mAccounts.getLoginAccountIdInfo().getSAccount());
        assertEquals("Bob", mAccounts.getNickName());
    }

    @Test
    public void qqNotInstalledOffersAppStore() throws Exception {
        // The flag is set back right after the tap, once the dialog is showing, because it is
        // static state that other tests read.
        Tencent.setQQInstalled(false);
        mLogin.findViewById(R.id.qqLoginView).performClick();
        Tencent.setQQInstalled(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mLogin.getString(R.string.login_download_qq), shadowOf(dialog).getMessage().toString());
        // The positive button opens the store page for the QQ package; next() returns its data
        // string because the intent has no component.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=com.tencent.mobileqq", next(mLogin));
    }
}
