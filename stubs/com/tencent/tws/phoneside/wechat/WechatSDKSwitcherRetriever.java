// Stand-in for the host's switch that turns the WeChat-assistant SDK on or off: on, as the host ships it.
package com.tencent.tws.phoneside.wechat;

public class WechatSDKSwitcherRetriever {
    private static final WechatSDKSwitcherRetriever sInstance = new WechatSDKSwitcherRetriever();

    public static WechatSDKSwitcherRetriever getInstance() {
        return sInstance;
    }

    public boolean isWechatSDKEnable() {
        return true;
    }
}
