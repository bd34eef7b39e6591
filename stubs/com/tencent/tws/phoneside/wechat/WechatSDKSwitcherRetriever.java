// Stand-in for the host's switch that turns the WeChat-assistant SDK on or off.
package com.tencent.tws.phoneside.wechat;

public class WechatSDKSwitcherRetriever {
    private static final WechatSDKSwitcherRetriever sInstance = new WechatSDKSwitcherRetriever();
    private volatile boolean mWechatSDKEnable = true;

    public static WechatSDKSwitcherRetriever getInstance() {
        return sInstance;
    }

    /** Setting: the switch (default on). */
    public void setWechatSDKEnable(boolean enable) {
        mWechatSDKEnable = enable;
    }

    public boolean isWechatSDKEnable() {
        return mWechatSDKEnable;
    }
}
