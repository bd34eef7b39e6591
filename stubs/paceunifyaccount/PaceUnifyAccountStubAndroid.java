// Stand-in for the account server "pacenewaccountsvr" (and the profile server) with its client stub: one in-memory server, answering on its own thread.
package paceunifyaccount;

import TRom.RomAccountInfo;
import TRom.RomAccountReq;
import TRom.SecurityCodeNewReq;
import TRom.VerifySecurityCodeReq;
import TRom.paceprofile.UserProfile;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.tws.phoneside.wup.IProfileWupManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import qrom.component.wup.apiv2.AsyncWupOption;
import qrom.component.wup.apiv2.WupException;

public class PaceUnifyAccountStubAndroid {
    private static final String TAG = "pacenewaccountsvr";
    private static final Executor SERVER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private static final List<Account> ACCOUNTS = new ArrayList<>();
    private static final Map<String, String> CODES = new HashMap<>(); // number -> SMS code sent and not used yet
    private static final Random RANDOM = new Random();
    private static volatile boolean sReachable = true;

    public PaceUnifyAccountStubAndroid(String servantName) {
    }

    /** An account. phone: the login number of a phone account (type 3), the bound number of a WeChat/QQ one. */
    public static class Account {
        public String phone = "", pwd = "", nick = "", headUrl = "";
        public final String userId = String.valueOf(10000 + ACCOUNTS.size()), uuid = UUID.randomUUID().toString();
        public final String token = UUID.randomUUID().toString(); // session token, handed out once a password is set
        final Map<Integer, String> ids = new HashMap<>(); // account type (1 WeChat, 32 / 0 QQ) -> its sAccount
    }

    /** An answer: errorCode 0 as the server was reached, ret the server's code (0 success), rsp its data. */
    public static class Result<T> {
        int errorCode, ret;
        T rsp;
        Result() {}
        /** The answer to a request that could not be sent: errorCode -1, and ret -1 as no server answered. */
        Result(WupException e) { errorCode = ret = -1; }
        public int getErrorCode() { return errorCode; }
        public int getRet() { return ret; }
        public String getErrorMsg() { return ret == 0 ? "" : "ret " + ret; }
        public T getRsp() { return rsp; }
    }
    public static class LoginResult extends Result<PaceLoginRsp> { LoginResult() {} public LoginResult(WupException e) { super(e); } }
    public static class RegisterPhoneResult extends Result<PaceLoginRsp> { RegisterPhoneResult() {} public RegisterPhoneResult(WupException e) { super(e); } }
    public static class BindPhoneResult extends Result<PaceLoginRsp> { BindPhoneResult() {} public BindPhoneResult(WupException e) { super(e); } }
    public static class AccountResult extends Result<PaceLoginRsp> { AccountResult() {} public AccountResult(WupException e) { super(e); } }
    public static class RebindPhoneResult extends Result<RetCodeRsp> { RebindPhoneResult() {} public RebindPhoneResult(WupException e) { super(e); rsp = retCode(ret); } }
    public static class ResetPhonePwdResult extends Result<RetCodeRsp> { ResetPhonePwdResult() {} public ResetPhonePwdResult(WupException e) { super(e); rsp = retCode(ret); } }
    public static class SendSecurityCodeNewResult extends Result<Object> { SendSecurityCodeNewResult() {} public SendSecurityCodeNewResult(WupException e) { super(e); } }
    public static class CheckSMSCodeResult extends Result<Object> {}
    public static class CheckPhoneExistResult extends Result<Object> {}

    public interface ILoginCallback { void onLoginCallback(LoginResult result); }
    public interface IRegisterPhoneCallback { void onRegisterPhoneCallback(RegisterPhoneResult result); }
    public interface IBindPhoneCallback { void onBindPhoneCallback(BindPhoneResult result); }
    public interface IRebindPhoneCallback { void onRebindPhoneCallback(RebindPhoneResult result); }
    public interface IResetPhonePwdCallback { void onResetPhonePwdCallback(ResetPhonePwdResult result); }
    public interface IAccountCallback { void onAccountCallback(AccountResult result); }
    public interface ISendSecurityCodeNewCallback { void onSendSecurityCodeNewCallback(SendSecurityCodeNewResult result); }
    public interface ICheckSMSCodeCallback { void onCheckSMSCodeCallback(CheckSMSCodeResult result); }
    public interface ICheckPhoneExistCallback { void onCheckPhoneExistCallback(CheckPhoneExistResult result); }

    public void asyncSendSecurityCodeNew(SecurityCodeNewReq req, ISendSecurityCodeNewCallback cb, AsyncWupOption o) throws WupException {
        send(() -> cb.onSendSecurityCodeNewCallback(answer(new SendSecurityCodeNewResult(), sendCode(req.sPhoneNum), null)));
    }

    public void asyncSendSecurityCodeNew(SecurityCodeNewReq req, ISendSecurityCodeNewCallback cb) throws WupException {
        asyncSendSecurityCodeNew(req, cb, null);
    }

    public void asyncCheckSMSCode(VerifySecurityCodeReq req, ICheckSMSCodeCallback cb) throws WupException {
        send(() -> cb.onCheckSMSCodeCallback(answer(new CheckSMSCodeResult(), checkCode(req.sPhoneNum, req.sCode), null)));
    }

    /** ret 0: the number is not registered; 1: it is (as a phone account or bound to a WeChat/QQ one). */
    public void asyncCheckPhoneExist(CheckPhoneReq req, ICheckPhoneExistCallback cb) throws WupException {
        send(() -> cb.onCheckPhoneExistCallback(answer(new CheckPhoneExistResult(), account(3, req.sPhoneNum, false) == null ? 0 : 1, null)));
    }

    public void asyncLogin(RomAccountReq req, ILoginCallback cb, AsyncWupOption o) throws WupException {
        send(() -> cb.onLoginCallback(login(req)));
    }

    public void asyncRegisterPhone(RomAccountReq req, IRegisterPhoneCallback cb, AsyncWupOption o) throws WupException {
        send(() -> cb.onRegisterPhoneCallback(register(req)));
    }

    public void asyncBindPhone(BindPhoneReq req, IBindPhoneCallback cb, AsyncWupOption o) throws WupException {
        send(() -> cb.onBindPhoneCallback(bind(req)));
    }

    public void asyncRebindPhone(BindPhoneReq req, IRebindPhoneCallback cb, AsyncWupOption o) throws WupException {
        send(() -> {
            int ret = bind(req).ret;
            cb.onRebindPhoneCallback(answer(new RebindPhoneResult(), ret, retCode(ret)));
        });
    }

    public void asyncResetPhonePwd(ResetPhonePwdReq req, IResetPhonePwdCallback cb, AsyncWupOption o) throws WupException {
        send(() -> {
            int ret = resetPwd(req);
            cb.onResetPhonePwdCallback(answer(new ResetPhonePwdResult(), ret, retCode(ret)));
        });
    }

    /** Is the login still valid: its session, and the UUID in mExtData that the login answered. */
    public void asyncAccount(RomAccountReq req, IAccountCallback cb, AsyncWupOption o) throws WupException {
        send(() -> cb.onAccountCallback(checkAccount(req)));
    }

    /** The profile server: the profile of the account a login stands for (0), else -100 / -101 and null. */
    public static void asyncGetProfile(RomAccountInfo login, IProfileWupManager.IProfileWupManagerCallback cb) {
        SERVER.execute(() -> {
            UserProfile profile = profile(login);
            cb.onWupResult(profile == null ? noSession(login) : 0, profile);
        });
    }

    /** For tests: the SMS code last sent to a number and not used yet (what its phone shows), or null. */
    public static synchronized String lastCode(String phone) {
        return CODES.get(phone);
    }

    /** The account of this type with this id (the number for type 3); a new one when create is set (tests seed accounts so). */
    public static synchronized Account account(int type, String id, boolean create) {
        for (Account a : ACCOUNTS) {
            if (id != null && id.equals(type == 3 ? a.phone : a.ids.get(type))) return a;
        }
        if (!create) return null;
        Account a = new Account();
        if (type == 3) a.phone = id; else a.ids.put(type, id);
        ACCOUNTS.add(a);
        return a;
    }

    public static synchronized void reset() { ACCOUNTS.clear(); CODES.clear(); sReachable = true; }

    /** Setting for runs and tests: while false the server cannot be reached, and each request throws WupException. */
    public static void setReachable(boolean reachable) {
        sReachable = reachable;
    }

    private static void send(Runnable answer) throws WupException {
        if (!sReachable) throw new WupException();
        SERVER.execute(answer);
    }

    private static synchronized int sendCode(String phone) {
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        CODES.put(phone, code);
        Log.i("SMS", "to " + phone + ": your code is " + code);
        return 0;
    }

    private static synchronized int checkCode(String phone, String code) {
        return code != null && code.equals(CODES.get(phone)) ? 0 : -203;
    }

    /** Checks the code and, when right, uses it up. */
    private static synchronized int useCode(String phone, String code) {
        int ret = checkCode(phone, code);
        if (ret == 0) CODES.remove(phone);
        return ret;
    }

    /** The account whose session a login info carries: a phone account's token, or a known WeChat/QQ id with a token. */
    private static synchronized Account session(RomAccountInfo i) {
        if (i == null || TextUtils.isEmpty(i.sAccountToken)) return null;
        if (i.eRomAccountType != 3) return account(i.eRomAccountType, i.sAccount, false);
        for (Account a : ACCOUNTS) {
            if (a.token.equals(i.sAccountToken) && !TextUtils.isEmpty(a.pwd)) return a;
        }
        return null;
    }

    /** Why a login info has no session: -100 no such login, -101 its token is not valid. */
    private static synchronized int noSession(RomAccountInfo i) {
        return i == null || account(i.eRomAccountType, i.sAccount, false) == null ? -100 : -101;
    }

    /**
     * Phone (type 3): by CODE in mExtData (-203 wrong) or by password (-208 wrong, 1024 the account has none);
     * -207 not registered. WeChat/QQ: the account is kept by its id; -202 while it has no phone bound.
     */
    private static synchronized LoginResult login(RomAccountReq req) {
        RomAccountInfo i = req.stRomAccountInfo;
        String code = req.stRomBaseInfo.mExtData.get("CODE");
        int ret;
        Account a = null;
        if (i == null) {
            ret = -100;
        } else if (i.eRomAccountType != 3) {
            a = TextUtils.isEmpty(i.sAccountToken) ? null : account(i.eRomAccountType, i.sAccount, true);
            ret = a == null ? -101 : a.phone.isEmpty() ? -202 : 0;
        } else if ((a = account(3, i.sAccount, false)) == null) {
            ret = -207;
        } else if (code != null) {
            ret = useCode(a.phone, code);
        } else {
            ret = TextUtils.isEmpty(a.pwd) ? 1024 : a.pwd.equals(i.sAccountToken) ? 0 : -208;
        }
        return answer(new LoginResult(), ret, ret == 0 || ret == -202 ? rsp(a) : null);
    }

    /** -201 the number is registered already, -203 wrong code; a password (sAccountToken) is optional. */
    private static synchronized RegisterPhoneResult register(RomAccountReq req) {
        RomAccountInfo i = req.stRomAccountInfo;
        int ret = account(3, i.sAccount, false) != null ? -201 : useCode(i.sAccount, req.stRomBaseInfo.mExtData.get("CODE"));
        Account a = ret == 0 ? account(3, i.sAccount, true) : null;
        if (a != null && !TextUtils.isEmpty(i.sAccountToken)) a.pwd = i.sAccountToken;
        return answer(new RegisterPhoneResult(), ret, a == null ? null : rsp(a));
    }

    /** Binds the number (and the password, if given) to the account in stLoginInfo: -100/-101 no valid login, -201 number taken, -203 wrong code. */
    private static synchronized BindPhoneResult bind(BindPhoneReq req) {
        RomAccountInfo login = req.stLoginInfo.stRomAccountInfo, p = req.stPhoneInfo.stRomAccountInfo;
        Account a = session(login), owner = account(3, p.sAccount, false);
        int ret = a == null ? noSession(login) : owner != null && owner != a ? -201
                : useCode(p.sAccount, req.stPhoneInfo.stRomBaseInfo.mExtData.get("CODE"));
        if (ret == 0) {
            a.phone = p.sAccount;
            if (!TextUtils.isEmpty(p.sAccountToken)) a.pwd = p.sAccountToken;
        }
        return answer(new BindPhoneResult(), ret, ret == 0 ? rsp(a) : null);
    }

    /** -207 not registered, -203 wrong code. */
    private static synchronized int resetPwd(ResetPhonePwdReq req) {
        Account a = account(3, req.sPhoneNumber, false);
        int ret = a == null ? -207 : useCode(req.sPhoneNumber, req.sCode);
        if (ret == 0) a.pwd = req.sNewPwd;
        return ret;
    }

    private static synchronized AccountResult checkAccount(RomAccountReq req) {
        Account a = session(req.stRomAccountInfo);
        int ret = a == null ? noSession(req.stRomAccountInfo) : a.uuid.equals(req.stRomBaseInfo.mExtData.get("UUID")) ? 0 : -101;
        return answer(new AccountResult(), ret, ret == 0 ? rsp(a) : null);
    }

    private static synchronized UserProfile profile(RomAccountInfo login) {
        Account a = session(login);
        if (a == null) return null;
        UserProfile p = new UserProfile();
        p.rom_id = Long.parseLong(a.userId);
        p.nick_name = a.nick;
        p.head_image = a.headUrl;
        p.phone_num = a.phone;
        return p;
    }

    private static PaceLoginRsp rsp(Account a) {
        PaceLoginRsp r = new PaceLoginRsp();
        r.sPaceToken = TextUtils.isEmpty(a.pwd) ? "" : a.token;
        r.eAccountBind = a.phone.isEmpty() ? 0 : 1;
        r.sUserId = a.userId;
        r.sPhoneNumber = a.phone;
        r.sUUID = a.uuid;
        return r;
    }

    private static RetCodeRsp retCode(int ret) {
        RetCodeRsp r = new RetCodeRsp();
        r.iRetCode = ret;
        return r;
    }

    private static <R extends Result<T>, T> R answer(R r, int ret, T rsp) {
        r.ret = ret;
        r.rsp = rsp;
        return r;
    }
}
