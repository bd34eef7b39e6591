package com.alvalin.tws.phoneside.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TwsLottieProgressDialog;

import com.alvalin.tws.phoneside.plugin.activity.LoginActivity;
import com.alvalin.tws.phoneside.plugin.activity.MessageLoginActivity;
import com.alvalin.tws.phoneside.plugin.activity.ReadyPairActivity;
import com.alvalin.tws.phoneside.plugin.business.AccountManagerImp;
import com.alvalin.tws.phoneside.plugin.login.R;
import com.alvalin.tws.phoneside.plugin.msglogin.MsgloginManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tws.phoneside.account.AccountManager;
import com.tencent.tws.phoneside.account.wechat.WeChatSupport;
import com.tencent.tws.phoneside.wup.WupMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import paceunifyaccount.PaceUnifyAccountStubAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login and its -202 binding: this test plays the WeChat app through the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    private LoginActivity mLogin;

    @Before
    public void openLoginScreen() throws Exception {
        PaceUnifyAccountStubAndroid.reset();
        mLogin = StartLogin.start(new Intent(StartLogin.ACTION_LOGIN));
    }

    @After
    public void restoreSettings() {
        // These flags are static, so a test that turns them off must not leave them off for the
        // next test.
        WeChatSupport.setSupportWeChat(true);
        WXAPIFactory.setWXAppInstalled(true);
    }

    @Test
    public void weChatLoginEndsOnReadyPair() throws Exception {
        String openId = WupMgr.derive("openid", "code-1");
        PaceUnifyAccountStubAndroid.account(1, openId, true).phone = "13812345678";
        mLogin.findViewById(R.id.wechatLoginView).performClick();
        answer("code-1", 0);
        assertEquals(ReadyPairActivity.class.getName(), started(mLogin).getComponent().getClassName());
        AccountManager account = AccountManager.getInstance();
        assertEquals(1, account.getLoginAccountType());
        assertEquals(openId, account.getLoginAccountIdInfo().getSAccount());
        // The access token is derived from the same code, with a different key.
        assertEquals(WupMgr.derive("access", "code-1"), account.getLoginAccountIdInfo().getSAccountToken());
        assertEquals("13812345678", account.getPhoneNumber());
    }

    @Test
    public void weChatAccountWithoutPhoneIsBoundThenReadyPair() throws Exception {
        mLogin.findViewById(R.id.wechatLoginView).performClick();
        answer("code-2", 0);
        Intent bind = started(mLogin);
        assertEquals(MessageLoginActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(MessageLoginActivity.LOGIN_TYPE_BINDPHONE, bind.getStringExtra(MessageLoginActivity.EXTRA_LOGIN_TYPE));

        // Offline from here: the bind screen's token refresh would go to the WeChat servers.
        shadowOf((ConnectivityManager) mLogin.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The recorded intent is built into the bind screen, since Robolectric does not start it
        // by itself.
        MessageLoginActivity screen = Robolectric.buildActivity(MessageLoginActivity.class, bind).setup().get();
        ((EditText) screen.findViewById(R.id.loginMsgPhonenumEditBox)).setText("13912345678");
        screen.findViewById(R.id.loginNextStepBtn).performClick();
        waitFor(() -> MsgloginManager.getInstance().getCurrentState() == 18);
        ((EditText) screen.findViewById(R.id.loginMsgCodeEditBox)).setText(PaceUnifyAccountStubAndroid.lastCode("13912345678"));
        assertEquals(ReadyPairActivity.class.getName(), started(screen).getComponent().getClassName());
        // Shows the typed number was bound to the account derived from code-2.
        assertEquals("13912345678", PaceUnifyAccountStubAndroid.account(1, WupMgr.derive("openid", "code-2"), false).phone);
    }

    @Test
    public void tapWhenWeChatCannotSignIn() throws Exception {
        // Kept so that later identity checks prove no new auth request was sent to WeChat.
        BaseReq before = WXAPIFactory.getLastReq();
        WeChatSupport.setSupportWeChat(false);
        mLogin.findViewById(R.id.wechatLoginView).performClick();
        // With support switched off, the tap only shows a toast.
        assertEquals(mLogin.getString(R.string.wx_version_not_support), ShadowToast.getTextOfLatestToast());
        assertSame(before, WXAPIFactory.getLastReq());

        // With the app not installed, the tap offers the store instead of sending a request.
        WXAPIFactory.setWXAppInstalled(false);
        mLogin.findViewById(R.id.wechatLoginView).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mLogin.getString(R.string.login_download_mm), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = started(mLogin);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.tencent.mm", store.getDataString());
        assertSame(before, WXAPIFactory.getLastReq());

        // Asked while WeChat cannot be reached, the request fails at once and the next one runs.
        AccountManager.getInstance().loginWX();
        // Both flags are restored after a loginWX call made while WeChat was unreachable; the next
        // tap must still reach the worker, so that call left nothing pending.
        WXAPIFactory.setWXAppInstalled(true);
        WeChatSupport.setSupportWeChat(true);
        mLogin.findViewById(R.id.wechatLoginView).performClick();
        waitFor(WeChatLoginTest::workerWaits);
        assertNotSame(before, WXAPIFactory.getLastReq());
        answer(null, -4);
        waitFor(() -> !workerWaits());
    }

    @Test
    public void attemptEndsWithoutAnswerOrOnRefusal() throws Exception {
        // No answer from the WeChat app within 30 s: the request ends, a new tap sends a new one.
        mLogin.findViewById(R.id.wechatLoginView).performClick();
        waitFor(WeChatLoginTest::workerWaits);
        BaseReq first = WXAPIFactory.getLastReq();
        // After 29 s of looper time the worker still waits; one more second reaches the 30 s limit
        // and ends the request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(workerWaits());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !workerWaits());
        mLogin.findViewById(R.id.wechatLoginView).performClick();
        waitFor(WeChatLoginTest::workerWaits);
        assertNotSame(first, WXAPIFactory.getLastReq());

        // The WeChat app refuses (no code): nothing saved, and a new tap sends a new request.
        BaseReq second = WXAPIFactory.getLastReq();
        // errCode -4 with no code is the refusal; it leaves type 2 and no WeChat token.
        answer(null, -4);
        waitFor(() -> !workerWaits());
        assertNothingSaved();
        mLogin.findViewById(R.id.wechatLoginView).performClick();
        answer("refused-3", 0);
        assertNotSame(second, WXAPIFactory.getLastReq());

        // The token server refuses the code: the loading shown meanwhile is hidden, nothing saved.
        waitFor(() -> !workerWaits() && ShadowDialog.getLatestDialog() instanceof TwsLottieProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        assertNothingSaved();
        assertNull(shadowOf(mLogin).getNextStartedActivity());
    }

    /**
     * Type 2 with no WeChat token is the logged-out state the refusal cases must leave behind.
     */
    private static void assertNothingSaved() {
        assertEquals(2, AccountManager.getInstance().getLoginAccountType());
        assertNull(AccountManager.getInstance().getWeChatAccessTokenInfo());
    }

    /** Plays the WeChat app: answers the request it was handed, as the host's WeChat entry activity passes it on. */
    private static void answer(String code, int errCode) throws Exception {
        // The helper's worker must be waiting first: a token answer before that wait would be lost.
        waitFor(WeChatLoginTest::workerWaits);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The state is copied from the pending request, as the WeChat app echoes it back in its
        // answer.
        resp.state = ((SendAuth.Req) WXAPIFactory.getLastReq()).state;
        Bundle extras = new Bundle();
        // The response is packed into extras the way the WeChat SDK does it, so handleWeChatIntent
        // reads it like a real callback.
        resp.toBundle(extras);
        ((AccountManagerImp) AccountManager.getInstance()).handleWeChatIntent(new Intent().putExtras(extras));
    }

    /** True while WeChatOAuthHelper's worker waits in a request for the WeChat app's answer. */
    private static boolean workerWaits() {
        // The worker is found by its thread name, and it only counts while it is WAITING with
        // doReq on its stack; waiting anywhere else does not count as waiting for an answer.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if ("WeChatOAuthHelper_WorkerThread".equals(t.getKey().getName()) && t.getKey().getState() == Thread.State.WAITING) {
                for (StackTraceElement frame : t.getValue()) {
                    if ("doReq".equals(frame.getMethodName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static Intent started(Activity activity) throws Exception {
        // A one-slot array lets the lambda keep the intent it consumed; calling
        // getNextStartedActivity again would return the next one.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper (50 ms a step) while the stand-ins answer on their threads; at most 10 s. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Fails after 200 rounds: 200 × 20 ms is 4 s of real sleep, and 200 × 50 ms is the 10 s of
        // looper time.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 200);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
