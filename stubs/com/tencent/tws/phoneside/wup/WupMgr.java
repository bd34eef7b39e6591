// Stand-in for the host's WUP channel and the WeChat token server "wxmrouter" behind it: packets go as bytes, answers come on the channel's thread.
package com.tencent.tws.phoneside.wup;

import com.qq.TRom.GenAccessTokenReq;
import com.qq.TRom.GenAccessTokenRsp;
import com.qq.jce.wup.UniPacket;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WupMgr {
    private static final WupMgr sInstance = new WupMgr();
    private static final ScheduledExecutorService NETWORK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "wup");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger mLastReqId = new AtomicInteger();

    public interface WupResultObserver {
        void onReceiveAllData(int fromModelType, int nReqId, int operType, byte[] oResponse);

        void onReceiveError(int fromModelType, int nReqId, int operType, int nErrCode, String strDescription);
    }

    public static WupMgr getInstance() {
        return sInstance;
    }

    /** Returns the request id; the answer arrives 100 ms later (the caller keeps the id before it). */
    public int reqWup(int fromModelType, int operType, UniPacket packet, int timeout, WupResultObserver observer) {
        int reqId = mLastReqId.incrementAndGet();
        byte[] request = packet.encode();
        NETWORK.schedule(() -> {
            UniPacket in = UniPacket.decode(request);
            if ("wxmrouter".equals(in.servant) && "genAccessToken".equals(in.func)) {
                UniPacket out = new UniPacket();
                out.data.put("stRsp", genAccessToken((GenAccessTokenReq) in.data.get("stReq")));
                observer.onReceiveAllData(fromModelType, reqId, operType, out.encode());
            } else {
                observer.onReceiveError(fromModelType, reqId, operType, -1, "no servant " + in.servant + "." + in.func);
            }
        }, 100, TimeUnit.MILLISECONDS);
        return reqId;
    }

    /** The token server: openid and tokens derived from the code; an empty code or one starting with "refused" gets iRet -1. */
    private static GenAccessTokenRsp genAccessToken(GenAccessTokenReq req) {
        GenAccessTokenRsp rsp = new GenAccessTokenRsp();
        String code = req.sWxCode;
        if (code == null || code.isEmpty() || code.startsWith("refused")) {
            rsp.iRet = -1;
            return rsp;
        }
        rsp.sOpenId = derive("openid", code);
        rsp.sAccessToken = derive("access", code);
        rsp.sRefreshToken = derive("refresh", code);
        rsp.iExpires = 7200;
        rsp.sScope = "snsapi_userinfo";
        return rsp;
    }

    /** What the token server derives from a code, e.g. derive("openid", code) (tests use it to seed a WeChat account). */
    public static String derive(String kind, String code) {
        return kind + "-" + UUID.nameUUIDFromBytes((kind + ":" + code).getBytes());
    }
}
