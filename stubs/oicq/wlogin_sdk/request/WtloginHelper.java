// Stand-in for the wtlogin SDK (the QQ app and the ticket server are absent here).
package oicq.wlogin_sdk.request;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

/**
 * The QQ app's quick-login answer (extras "uin" String, "sig" byte[]) is exchanged for an A2
 * ticket made from its input, kept per account in memory; answers come on a thread of their own
 * like the network's.
 */
public class WtloginHelper {
    private static final int SIG_A2 = 64;
    private static final int RET_EXPIRED = 15;
    private static final long A2_LIFE_MS = 30L * 24 * 3600 * 1000;
    private static final Map<String, String[]> sUserInfos = new ConcurrentHashMap<String, String[]>();
    private final Map<String, Ticket> mA2s = new ConcurrentHashMap<String, Ticket>();
    private WtloginListener mListener;

    public WtloginHelper(Context context) {
    }

    /** Setting: nickname and face image URL GetBasicUserInfo gives for uin (default: the uin, no image). */
    public static void setBasicUserInfo(String uin, String nick, String imgUrl) {
        sUserInfos.put(uin, new String[] {nick, imgUrl});
    }

    public void SetImgType(int imgType) {
        // the stand-in has no face images of its own to size
    }

    public void SetListener(WtloginListener listener) {
        mListener = listener;
    }

    /** Reads the QQ app's quick-login answer; null when it carries no uin or ticket. */
    public WUserSigInfo ResolveQloginIntent(Intent data) {
        String uin = data.getStringExtra("uin");
        byte[] sig = data.getByteArrayExtra("sig");
        if (TextUtils.isEmpty(uin) || sig == null) {
            return null;
        }
        WUserSigInfo info = new WUserSigInfo();
        info.uin = uin;
        info.mQloginSig = sig;
        return info;
    }

    /** Grants A2 for the QQ app's quick-login ticket in sigInfo (the stand-in checks no passwords). */
    public void GetStWithPasswd(final String account, final long appId, final long subAppId, final int mainSigMap,
            final String passwd, final WUserSigInfo sigInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (sigInfo.mQloginSig == null || !account.equals(sigInfo.uin)) {
                    mListener.OnGetStWithPasswd(account, appId, mainSigMap, subAppId, passwd, sigInfo, 1,
                            new ErrMsg("no quick login ticket for " + account));
                    return;
                }
                grantA2(account, appId, sigInfo.mQloginSig, sigInfo);
                mListener.OnGetStWithPasswd(account, appId, mainSigMap, subAppId, passwd, sigInfo, 0, new ErrMsg(""));
            }
        }).start();
    }

    /** Renews A2 from the account's A2 still in force; ret 15 when there is none. */
    public void GetStWithoutPasswd(final String account, final long srcAppId, final long dstAppId,
            final long subDstAppId, final int mainSigMap, final WUserSigInfo sigInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (IsNeedLoginWithPasswd(account, dstAppId)) {
                    mListener.OnGetStWithoutPasswd(account, srcAppId, dstAppId, mainSigMap, subDstAppId, sigInfo,
                            RET_EXPIRED, new ErrMsg("A2 expired, login with password"));
                    return;
                }
                grantA2(account, dstAppId, mA2s.get(account)._sig, sigInfo);
                mListener.OnGetStWithoutPasswd(account, srcAppId, dstAppId, mainSigMap, subDstAppId, sigInfo, 0,
                        new ErrMsg(""));
            }
        }).start();
    }

    public boolean IsNeedLoginWithPasswd(String account, long appId) {
        Ticket a2 = account == null ? null : mA2s.get(account);
        return a2 == null || a2._expire_time <= System.currentTimeMillis();
    }

    public void GetBasicUserInfo(String account, WloginSimpleInfo info) {
        String[] user = sUserInfos.get(account);
        info._uin = account;
        info._nick = (user != null ? user[0] : account).getBytes();
        info._img_url = (user != null && user[1] != null ? user[1] : "").getBytes();
    }

    public static Ticket GetUserSigInfoTicket(WUserSigInfo sigInfo, int sigType) {
        return sigType == SIG_A2 && sigInfo != null ? sigInfo.mA2 : null;
    }

    /** A new A2 made from the account, app id, the ticket it replaces and the time. */
    private void grantA2(String account, long appId, byte[] seed, WUserSigInfo sigInfo) {
        long now = System.currentTimeMillis();
        String input = account + "/" + appId + "/" + util.buf_to_string(seed) + "/" + now;
        UUID sig = UUID.nameUUIDFromBytes(input.getBytes());
        byte[] bytes = ByteBuffer.allocate(16).putLong(sig.getMostSignificantBits())
                .putLong(sig.getLeastSignificantBits()).array();
        sigInfo.uin = account;
        sigInfo.mA2 = new Ticket(bytes, now, now + A2_LIFE_MS);
        mA2s.put(account, sigInfo.mA2);
    }
}
