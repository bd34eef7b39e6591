// Stand-in for the host's check that the installed WeChat can deliver messages to the assistant.
package com.tencent.tws.phoneside.account.wechat;

public class WeChatSupport {
    private static volatile boolean sSupportWeChat = true;

    /** Setting: whether the installed WeChat is recent enough (default true). */
    public static void setSupportWeChat(boolean support) {
        sSupportWeChat = support;
    }

    public static boolean isSupportWeChat() {
        return sSupportWeChat;
    }
}
