// Stand-in for the WeChat SDK's answer base: what the WeChat app sends back in its answer intent.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    /** Extra present in every answer intent; handleIntent ignores intents without it. */
    public static final String KEY_ERR_CODE = "wx_resp_err_code";

    /** 0 when the user agreed; anything else is a refusal or failure. */
    public int errCode;

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_ERR_CODE, errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
    }
}
