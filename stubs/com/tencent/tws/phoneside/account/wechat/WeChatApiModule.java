// Stand-in for the host's WeChat-assistant module.
package com.tencent.tws.phoneside.account.wechat;

/**
 * Registers a WeChat account to receive messages and reports the message openid (made from the
 * account's openid) through the listener, on its own thread.
 */
public class WeChatApiModule {
    private static final WeChatApiModule sInstance = new WeChatApiModule();
    private volatile WeChatMsgRecvLogic.RecvMsgOpenIdListener mListener;

    public static WeChatApiModule getInstance() {
        return sInstance;
    }

    public void setSaveLoginAccessTokenInfoListener(WeChatMsgRecvLogic.RecvMsgOpenIdListener listener) {
        mListener = listener;
    }

    /** authType 1: login; otherwise messages. Fails when WeChat is not supported. */
    public void registerRecvMsgToWechat(final WeChatAccessTokenInfo oInfo, final int authType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeChatMsgRecvLogic.RecvMsgOpenIdListener listener = mListener;
                if (listener == null) {
                    return;
                }
                if (!WeChatSupport.isSupportWeChat()) {
                    listener.onRegRecvMsgOpenIdError();
                } else if (authType == 1) {
                    listener.onMsgOpenIdOfLoginGetSuc("msg_" + oInfo.openId(), oInfo);
                } else {
                    listener.onSaveMsgAccessTokenInfoSuc();
                }
            }
        }).start();
    }
}
