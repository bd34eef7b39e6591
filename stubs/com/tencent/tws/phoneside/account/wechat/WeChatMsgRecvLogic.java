// Stand-in for the host's WeChat message-receiving logic: only its listener type is used here.
package com.tencent.tws.phoneside.account.wechat;

public class WeChatMsgRecvLogic {

    public interface RecvMsgOpenIdListener {
        void onSaveMsgAccessTokenInfoSuc();

        void onRegRecvMsgOpenIdError();

        void onMsgOpenIdOfLoginGetSuc(String msgOpenId, WeChatAccessTokenInfo oInfo);
    }
}
