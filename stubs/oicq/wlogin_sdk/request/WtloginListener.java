// Stand-in for wtlogin's result callback.
package oicq.wlogin_sdk.request;

import oicq.wlogin_sdk.tools.ErrMsg;

public interface WtloginListener {
    void OnGetStWithPasswd(String userAccount, long dwSrcAppid, int dwMainSigMap, long dwSubDstAppid,
            String userPasswd, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg);

    void OnGetStWithoutPasswd(String userAccount, long dwSrcAppid, long dwDstAppid, int dwMainSigMap,
            long dwSubDstAppid, WUserSigInfo userSigInfo, int ret, ErrMsg errMsg);
}
