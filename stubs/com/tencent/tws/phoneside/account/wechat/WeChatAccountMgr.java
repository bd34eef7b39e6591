// Stand-in for the host's WeChat account manager: the WeChat account the assistant receives messages for.
package com.tencent.tws.phoneside.account.wechat;

import com.tencent.tws.phoneside.account.AccountManager;

public class WeChatAccountMgr {
    private static final WeChatAccountMgr sInstance = new WeChatAccountMgr();

    public interface IWeChatAccountObserver {
        void onAccountBeginChange(String strPreAccountOpenId);

        void onAccountChangeSuc(String strCurAccountOpenId);
    }

    public static WeChatAccountMgr getInstace() {
        return sInstance;
    }

    public void addAccountObserver(IWeChatAccountObserver observer) {
        // the stand-in host never switches WeChat accounts, so there is no change to report
    }

    public String curAccountOpenId() {
        return AccountManager.getInstance().getRecvMsgIdOfActual();
    }
}
