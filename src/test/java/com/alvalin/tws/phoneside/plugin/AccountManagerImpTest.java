/*
 * Drives AccountManagerImp under Robolectric as the host does: each test starts from fresh
 * singletons and cleared PaceUnifyAccountStubAndroid accounts, logs in through the QQ or WeChat
 * entry points, and checks account state, observer calls and posted notifications. One dynamic
 * proxy records every observer callback as a string in events, so assertions read like
 * "onNeedRelogin[0]". Work done on background threads is waited for with await, which polls while
 * draining the main looper. Head images come from a local file URI or a loopback HTTP server, so
 * no test reaches the network.
 */
package com.alvalin.tws.phoneside.plugin;

import TRom.RomAccountInfo;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alvalin.devicemanager.common.home.CommonHomeActivity;
import com.alvalin.tws.phoneside.plugin.business.AccountManagerImp;
import com.alvalin.tws.phoneside.plugin.business.QQAuthHelper;
import com.alvalin.tws.phoneside.plugin.business.WeChatOAuthHelper;
import com.alvalin.tws.phoneside.plugin.login.R;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tws.devicemanager.devicemodel.DeviceModelHelper;
import com.tencent.tws.framework.common.DevMgr;
import com.tencent.tws.framework.common.Device;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.AccountManager;
import com.tencent.tws.phoneside.account.AccountManager.ENUM_GET_ATOKEN_RESULT;
import com.tencent.tws.phoneside.account.wechat.WeChatAccessTokenInfo;
import com.tencent.tws.phoneside.account.wechat.WeChatSupport;
import com.tencent.tws.phoneside.wup.WupMgr;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import oicq.wlogin_sdk.request.WtloginHelper;
import paceunifyaccount.PaceUnifyAccountStubAndroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calls the host makes on AccountManagerImp, after its own part at start. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerImpTest {
    /**
     * A file URI of the bundled avatar, used wherever a face URL is needed, so downloads read a
     * local file.
     */
    private static final String FACE = new File("src/main/res/drawable/login_avatar.png").toURI().toString();
    /**
     * Synchronized because callbacks arrive on worker threads while the test thread reads the
     * list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Application app;
    private AccountManagerImp am;

    /** A fresh host process (the last test's singletons are dropped), then the host's part. */
    @Before
    public void hostStarts() throws Exception {
        // Nulling the static singleton fields, named instance and g_instance in the two classes,
        // makes the next getInstance build new objects; tokenFileFormat... reruns this method to
        // act out a restart.
        for (Class<?> c : new Class<?>[] {AccountManagerImp.class, WeChatOAuthHelper.class}) {
            Field field = c.getDeclaredField(c == AccountManagerImp.class ? "instance" : "g_instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Drops every account PaceUnifyAccountStubAndroid holds, so no login survives from another
        // test.
        PaceUnifyAccountStubAndroid.reset();
        DevMgr.getInstance().asyncDisconnectDev();
        // A non-empty device model; reloginNoticesPostNotificationAndTellObservers shows that
        // clearing it stops the relogin notification.
        DeviceModelHelper.setDeviceModel("PACEBOHAI");
        app = RuntimeEnvironment.getApplication();
        GlobalObj.g_appContext = app;
        // init runs before the cast, and getInstance hands back the AccountManagerImp that the
        // tests call.
        AccountManager.getInstance().init();
        am = (AccountManagerImp) AccountManager.getInstance();
        new File(am.getHeadImgPath()).delete(); // the head image folder outlives a test
        Object rec = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {
                AccountManager.IAccountObserver.class, AccountManager.IPaceLoginObserver.class,
                AccountManager.ICheckLoginStatusObserver.class, AccountManager.IHeadimgObserver.class},
                (p, m, a) -> {
                    // Object methods are answered here and not recorded: equals is identity,
                    // hashCode is 0 and toString is fixed, so observer collections can compare the
                    // proxy without adding events.
                    if (m.getDeclaringClass() == Object.class) {
                        return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : "recorder";
                    }
                    // Format: method name plus Arrays.toString of the arguments; a call with no
                    // arguments records the bare name. Example: onNeedRelogin(0) gives
                    // "onNeedRelogin[0]", and onLogout() gives "onLogout".
                    events.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
                    return null;
                });
        am.addAccountObserver((AccountManager.IAccountObserver) rec);
        am.addPaceLoginObserver((AccountManager.IPaceLoginObserver) rec);
        am.addCheckLoginStatusObserver((AccountManager.ICheckLoginStatusObserver) rec);
        am.addHeadimgObserver((AccountManager.IHeadimgObserver) rec);
    }

    /**
     * At most 500 rounds of 20 ms, about 10 s. Each round idles the main looper, so callbacks
     * posted there run and can make the condition true.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle(); // what was posted before it was done
        // On timeout the assertion message names what was awaited.
        assertTrue(what, done.getAsBoolean());
    }

    /** The QQ app's quick-login answer reaches the host, which hands it on; the account has a phone bound. */
    private void qqLogin(String uin) throws InterruptedException {
        // Registers the uin with PaceUnifyAccountStubAndroid and gives it a phone number, so the
        // login completes instead of asking for binding.
        PaceUnifyAccountStubAndroid.account(0, uin, true).phone = "13812345678";
        am.handleQQLoginResult(new Intent().putExtra("uin", uin).putExtra("sig", new byte[] {7}));
        // The login is complete once observers hear onFirstLoginSuccess(0).
        await("first login", () -> events.contains("onFirstLoginSuccess[0]"));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** "title: text" of the posted notification, or null. */
    private String notice(int id) {
        // The " (no icon)" suffix makes a match against notice(title, text) also prove that a
        // small icon was set.
        Notification n = shadowOf(notifications()).getNotification(id);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT) + (n.getSmallIcon() == null ? " (no icon)" : "");
    }

    private String notice(int title, int text) {
        return app.getString(title) + ": " + app.getString(text);
    }

    private boolean headImg() {
        return new File(am.getHeadImgPath()).isFile();
    }

    private int headImgsGot() {
        // Counts only saves to the current head image path; earlier events stay in the log, so
        // later tests compare against 2.
        return Collections.frequency(events, "onHeadimgGet[" + am.getHeadImgPath() + "]");
    }

    @Test
    public void qqLoginGivesAccountStateAndLogoutClearsIt() throws Exception {
        // Gives this uin a nickname and a face URL, which the asserts below read back.
        WtloginHelper.setBasicUserInfo("10001", "Ann", FACE);
        qqLogin("10001");
        RomAccountInfo info = am.getLoginAccountIdInfo();
        assertEquals(0, info.eRomAccountType);
        assertEquals("10001", info.sAccount);
        assertEquals(1600000642, info.iTokenAppId);
        assertFalse(info.sAccountToken.isEmpty());
        assertEquals(0, am.getLoginAccountType());
        assertEquals("Ann", am.getNickName());
        assertFalse(am.isFirstLogin());
        assertEquals("13812345678", am.getPhoneNumber());
        // The face is saved asynchronously, after login has already been reported.
        await("QQ face saved", () -> headImgsGot() == 1);
        am.updatePhoneNumber("13900000000");
        assertEquals("13900000000", am.getPhoneNumber());
        TRom.paceunifyaccount.PaceLoginRsp rsp = new TRom.paceunifyaccount.PaceLoginRsp();
        rsp.sPhoneNumber = "13700000000";
        rsp.sUUID = "uuid-2";
        // saveLoginRsp overrides the number set just before by updatePhoneNumber and also stores
        // the UUID.
        am.saveLoginRsp(rsp);
        assertEquals("13700000000", am.getPhoneNumber());
        assertEquals("uuid-2", am.getPaceAccountUUID());

        am.logout();
        assertTrue(events.contains("onLogout"));
        assertNull(am.getLoginAccountIdInfo());
        // After logout the type reads 2 and the phone number is empty.
        assertEquals(2, am.getLoginAccountType());
        assertTrue(am.isFirstLogin());
        assertEquals("", am.getPhoneNumber());
        // The head image is deleted asynchronously, so the test waits for it.
        await("head image deleted", () -> !headImg());
    }

    @Test
    public void refreshRenewsQQTicketOrAsksToLogInAgain() throws Exception {
        qqLogin("10002");
        // The old ticket is kept to prove that the refresh replaced it.
        String a2 = am.getLoginAccountIdInfo().sAccountToken;
        am.refreshLoginAccessToken();
        await("A2 renewed", () -> events.contains("onQQRefreshToken"));
        assertNotEquals(a2, am.getLoginAccountIdInfo().sAccountToken);

        am.saveAccount(0, "10003", "a2-unknown-to-wtlogin"); // its ticket needs the password
        am.refreshLoginAccessToken();
        await("relogin", () -> events.contains("onNeedRelogin[0]"));
        // A failed refresh also posts notification 20002 with the relogin text.
        assertEquals(notice(R.string.app_name, R.string.relogin_tips), notice(20002));

        // QQ SDK login (type 32) whose session has run out: checkLogin fails -> relogin
        QQAuthHelper.getInstance().handleQQLoginOnComplete(new JSONObject()
                .put("access_token", "qq-token").put("expires_in", "3600").put("openid", "openid-32"));
        // An SDK login sets the account type to 32.
        assertEquals(32, am.getLoginAccountType());
        // An expiry of "0" makes the SDK session invalid, so the next refresh fails.
        QQAuthHelper.getInstance().getTencentApi().setAccessToken("qq-token", "0");
        am.refreshLoginAccessToken();
        // 2 because the first onNeedRelogin[0] is still in the log.
        await("relogin of type 32", () -> Collections.frequency(events, "onNeedRelogin[0]") == 2);
    }

    @Test
    public void reloginNoticesPostNotificationAndTellObservers() throws Exception {
        // A connected device lets the test see that the relogin broadcast disconnects it.
        DevMgr.getInstance().connectDev(new Device("w"));
        app.sendBroadcast(new Intent("Action.Tws.device_qq_relogin"));
        // The broadcast receiver runs on the main looper, so idling delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("onNeedRelogin[0]"));
        assertEquals(notice(R.string.app_name, R.string.relogin_tips), notice(20002));
        assertNull(DevMgr.getInstance().connectedDev());

        // Cleared so that the earlier 20002 cannot satisfy the assertNull below.
        notifications().cancelAll();
        // Argument 2 takes the message-token path: flag, observer call and notification 20004, but
        // no relogin notice.
        am.notifyWXRTokenExpire(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("onWXRTokenExpireOfMsg"));
        assertTrue(am.isWXMsgRTokenExpire());
        assertEquals(notice(R.string.app_name, R.string.normal_remind_rtoken_expire_of_msg_tips), notice(20004));
        assertNull(notice(20002));

        // Argument 1 is a relogin: observers get 1 and notification 20002 is posted.
        am.notifyWXRTokenExpire(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("onNeedRelogin[1]"));
        assertEquals(notice(R.string.app_name, R.string.relogin_tips), notice(20002));

        notifications().cancelAll();
        DeviceModelHelper.setDeviceModel(""); // no watch chosen: observers only
        // With no device model, observers still get onNeedRelogin(3), but no notification is
        // posted.
        am.notifyPhoneLoginExpire();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("onNeedRelogin[3]"));
        assertNull(notice(20002));
    }

    @Test
    public void headImageFromProfileIsSavedDecodedAndPulledAgainOnConnect() throws Exception {
        // The server profile points at the local face file.
        PaceUnifyAccountStubAndroid.account(0, "10004", true).headUrl = FACE;
        qqLogin("10004");
        await("profile face saved", () -> headImgsGot() == 1);
        // The saved file lies under ACCOUNT_HEAD_IMG_DIR.
        assertTrue(am.getHeadImgPath().startsWith(com.tencent.tws.util.Const.ACCOUNT_HEAD_IMG_DIR));
        // getHeadImgBitmap decodes the saved file.
        assertEquals(64, am.getHeadImgBitmap().getWidth());

        // Deleting the file and connecting a device shows that a connect triggers another pull.
        new File(am.getHeadImgPath()).delete();
        DevMgr.getInstance().connectDev(new Device("w"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("onDeviceConnceted"));
        // 2 because the first save's event is still counted.
        await("pulled again", () -> headImgsGot() == 2);
    }

    @Test
    public void hostGetsWeChatMessageTokenAndStartsPayAuth() throws Exception {
        // Output parameters that accessToken fills.
        StringBuffer token = new StringBuffer(), openId = new StringBuffer();
        // Before any request the result is NOTGETED.
        assertEquals(ENUM_GET_ATOKEN_RESULT.GET_ATOKEN_FAIL_WITH_NOTGETED, am.accessToken(token, openId));
        WeChatSupport.setSupportWeChat(false); // WeChat refuses to register the message openid: the request fails
        // -1 would mean the request was not started.
        assertNotEquals(-1L, am.asyncGetAccessToken(2));
        await("WeChat asked", () -> WXAPIFactory.getLastReq() instanceof SendAuth.Req);
        // Kept so that the next await can detect a new request.
        BaseReq refused = WXAPIFactory.getLastReq();
        SendAuth.Resp resp = new SendAuth.Resp(); // the WeChat app's answer
        resp.code = "code-0";
        Bundle extras = new Bundle();
        // The response is written into a Bundle, the form in which handleWeChatIntent reads the
        // WeChat app's answer.
        resp.toBundle(extras);
        am.handleWeChatIntent(new Intent().putExtras(extras));
        // A failed request leaves the state back at NOTGETED.
        await("failed", () -> am.accessToken(token, openId) == ENUM_GET_ATOKEN_RESULT.GET_ATOKEN_FAIL_WITH_NOTGETED);
        WeChatSupport.setSupportWeChat(true);

        assertNotEquals(-1L, am.asyncGetAccessToken(2));
        await("WeChat asked", () -> WXAPIFactory.getLastReq() != refused);
        // While a request waits for its answer, the result is AGETTING.
        assertEquals(ENUM_GET_ATOKEN_RESULT.GET_ATOKEN_FAIL_WITH_AGETTING, am.accessToken(token, openId));
        resp.code = "code-1";
        // The same Bundle is reused; toBundle overwrites the code with code-1.
        resp.toBundle(extras);
        am.handleWeChatIntent(new Intent().putExtras(extras));
        await("token", () -> am.accessToken(token, openId) == ENUM_GET_ATOKEN_RESULT.GET_ATOKEN_SUC);
        // The expected values are WupMgr.derive of code-1, which proves that the token came from
        // the second answer and not the refused one.
        assertEquals(WupMgr.derive("access", "code-1"), token.toString());
        assertEquals(WupMgr.derive("openid", "code-1"), openId.toString());

        AccountManager.IWXAuthStateListener listener = new AccountManager.IWXAuthStateListener() { };
        am.startWechatAuthForPay(listener); // app in the foreground: the host's home screen
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonHomeActivity.class.getName(), home.getComponent().getClassName());
        // The home screen is started with notify_type 5.
        assertEquals(5, home.getIntExtra("notify_type", 0));
        // The listener is kept for the auth flow to report to.
        assertEquals(listener, am.getWXAuthStateListener());

        ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // A single process record for this package with cached importance makes the app look
        // backgrounded.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(bg));
        am.startWechatAuthForPay(listener);
        shadowOf(Looper.getMainLooper()).idle();
        // In the background a notification, 20005, replaces the activity start.
        assertEquals(notice(R.string.app_name, R.string.wechat_auth_dlg_msg), notice(20005));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void checkLoginStatusTellsSuccessOrTheServersCode() throws Exception {
        qqLogin("10005");
        // PaceUnifyAccountStubAndroid still knows this login, so the check succeeds.
        am.checkPaceLoginStatus();
        await("checked", () -> events.contains("onCheckSuccess"));
        PaceUnifyAccountStubAndroid.reset(); // the server no longer knows this login
        am.checkPaceLoginStatus();
        // The server's code, -100, is passed to observers as is.
        await("check failed", () -> events.contains("onCheckFailed[-100]"));
    }

    @Test
    public void headImagePullIsRetriedThreeTimes() throws Exception {
        // Per-path hit counters, concurrent because the server handles requests on its own
        // threads.
        Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/login_avatar.png"));
        // Port 0 on loopback lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> { // "/flaky" fails twice, "/bad" always
            hits.putIfAbsent(x.getRequestURI().getPath(), new AtomicInteger());
            int n = hits.get(x.getRequestURI().getPath()).incrementAndGet();
            // "/flaky" succeeds from the third hit on (n = 1 and 2 fail, n = 3 passes); "/bad"
            // never does.
            boolean ok = x.getRequestURI().getPath().equals("/flaky") && n > 2;
            // A length of -1 sends a 404 with no body.
            x.sendResponseHeaders(ok ? 200 : 404, ok ? png.length : -1);
            try (OutputStream out = x.getResponseBody()) {
                out.write(ok ? png : new byte[0]);
            }
        });
        server.start();
        try {
            String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
            am.refreshGetHeadImage(base + "/bad");
            // 4 tries = the first try plus three retries.
            await("four tries", () -> hits.containsKey("/bad") && hits.get("/bad").get() == 4);
            // The pause gives a fifth try time to happen, so the next assert proves there is none.
            Thread.sleep(500);
            assertEquals(4, hits.get("/bad").get());
            assertFalse(headImg());
            am.refreshGetHeadImage(base + "/flaky");
            // Two failures followed by a success give one save after exactly 3 hits.
            await("saved on the third try", () -> headImgsGot() == 1);
            assertEquals(3, hits.get("/flaky").get());
            // The URL that succeeded is remembered as the last head image URL.
            assertEquals(base + "/flaky", am.getLastHeadImgUrl());
        } finally {
            server.stop(0);
        }
    }

    /** When WeChat's token is due (the refresh itself asks a public URL, so no test runs it). */
    @Test
    public void wechatRefreshWindowIs25To29WholeDays() {
        // No time stored yet, so the answer is false.
        assertFalse(am.isMoreThan25DaysLessThan30Days()); // never refreshed
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        // Each pair is {days back, 1 if inside the window}.
        long[][] cases = {{24, 0}, {25, 1}, {29, 1}, {30, 0}, {-2, 0}};
        for (long[] c : cases) {
            app.getSharedPreferences("refresh_token_time", 0).edit()
                    .putLong("key_refresh_token_time", now - c[0] * day - 60000).commit();
            assertEquals("days " + c[0], c[1] == 1, am.isMoreThan25DaysLessThan30Days());
        }
        // Stamping now gives 0 days, outside the window.
        am.setRefreshTokenTimeToCurrentTime();
        assertFalse(am.isMoreThan25DaysLessThan30Days());
    }

    @Test
    public void tokenFileFormatRoundTripsAndMovesToPreferencesAtStart() throws Exception {
        // Constructor order as the asserts read it back: access token, expiry, refresh token, open
        // id, scopes.
        am.saveAccessTokenToFile("msg-1", new WeChatAccessTokenInfo("AT", 7200, "RT", "oid", new String[] {"s1", "s2"}));
        File file = new File(AccountManager.ACCOUNT_WX_FILE_FOLDER, "msg-1.txt");
        // One line: fields joined by ';', scopes by ','.
        assertEquals("AT;7200;RT;oid;s1,s2", new String(Files.readAllBytes(file.toPath())));
        WeChatAccessTokenInfo back = am.getWeChatAccessTokenInfoFromRomFile("msg-1");
        assertEquals("AT", back.accessToken());
        assertEquals(7200, back.expireIn());
        assertEquals("RT", back.refreshToken());
        assertEquals("oid", back.openId());
        assertArrayEquals(new String[] {"s1", "s2"}, back.arrOfScope());
        assertNull(am.getWeChatAccessTokenInfoFromRomFile("msg-none"));
        // An empty id reads as null, like a missing file.
        assertNull(am.getWeChatAccessTokenInfoFromRomFile(""));
        am.saveAccessTokenToFile("msg-0", new WeChatAccessTokenInfo("AT", 0, "RT", "oid", new String[] {"s1"}));
        assertFalse(new File(AccountManager.ACCOUNT_WX_FILE_FOLDER, "msg-0.txt").exists()); // no expiry: not written
        // A single empty scope still round-trips the other fields.
        am.saveAccessTokenToFile("msg-2", new WeChatAccessTokenInfo("AT", 7200, "RT", "oid", new String[] {""}));
        assertEquals("oid", am.getWeChatAccessTokenInfoFromRomFile("msg-2").openId()); // no scope
        File bad = new File(AccountManager.ACCOUNT_WX_FILE_FOLDER, "msg-3.txt");
        Files.write(bad.toPath(), "AT;soon;RT;oid;s1".getBytes());
        assertNull(am.getWeChatAccessTokenInfoFromRomFile("msg-3")); // expiry not a number: unreadable

        // a WeChat login's file is moved into the preferences when the host starts
        am.setLoginAccountType(1);
        // Login type 1 plus this message id tell the restart which file belongs to the login.
        am.saveRecvMsgOpenIdOfLogin("msg-1");
        // A second start, like a new process; the move runs asynchronously, hence the await.
        hostStarts();
        await("moved", () -> !file.exists());
        // Now read from the preferences rather than from the file.
        WeChatAccessTokenInfo sp = am.getWeChatAccessTokenInfo();
        assertEquals("RT", sp.refreshToken());
        assertEquals("oid", sp.openId());
        assertArrayEquals(new String[] {"s1", "s2"}, sp.arrOfScope());
        // The unreadable file is marked the same way to show that it is deleted rather than moved.
        am.saveRecvMsgOpenIdOfLogin("msg-3"); // an unreadable file is dropped at start all the same
        hostStarts();
        await("dropped", () -> !bad.exists());
    }
}
