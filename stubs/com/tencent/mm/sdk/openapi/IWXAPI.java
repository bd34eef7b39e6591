// Stand-in for the WeChat SDK's API object: talks to the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands the request to the WeChat app; false when it could not be handed over. */
    boolean sendReq(BaseReq req);

    /** Turns the WeChat app's answer intent into a response for the handler; false if it is none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
