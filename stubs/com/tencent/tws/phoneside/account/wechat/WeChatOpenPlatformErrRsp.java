// Stand-in for the host's reader of WeChat's error answer ({"errcode":..,"errmsg":..}).
package com.tencent.tws.phoneside.account.wechat;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatOpenPlatformErrRsp {
    private final int m_nErrCode;
    private final String m_strErrMsg;

    private WeChatOpenPlatformErrRsp(int errCode, String errMsg) {
        m_nErrCode = errCode;
        m_strErrMsg = errMsg;
    }

    /** Null when the text is not an error answer. */
    public static WeChatOpenPlatformErrRsp parseFrom(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return o.has("errcode") ? new WeChatOpenPlatformErrRsp(o.getInt("errcode"), o.optString("errmsg")) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public int errCode() {
        return m_nErrCode;
    }

    public String errMsg() {
        return m_strErrMsg;
    }
}
