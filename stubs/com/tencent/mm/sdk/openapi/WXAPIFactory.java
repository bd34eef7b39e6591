// Stand-in for the WeChat SDK's factory and API object (the WeChat app is absent here).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * A request is recorded (getLastReq) for a run or test, which plays the WeChat app by passing an
 * answer intent (extras from SendAuth.Resp.toBundle) to the host.
 */
public class WXAPIFactory {
    private static volatile boolean sWXAppInstalled = true;
    private static volatile BaseReq sLastReq;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi();
    }

    /** Setting: whether the WeChat app is on the phone (default true). */
    public static void setWXAppInstalled(boolean installed) {
        sWXAppInstalled = installed;
    }

    /** The last request handed to the WeChat app, or null. */
    public static BaseReq getLastReq() {
        return sLastReq;
    }

    private static class WXApi implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            return sWXAppInstalled;
        }

        @Override
        public boolean isWXAppInstalled() {
            return sWXAppInstalled;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!sWXAppInstalled) {
                return false;
            }
            sLastReq = req;
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey(BaseResp.KEY_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
