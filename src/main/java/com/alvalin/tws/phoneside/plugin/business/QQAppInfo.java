package com.alvalin.tws.phoneside.plugin.business;

/**
 * QQ_APP_ID goes to Tencent.createInstance; APP_ID and SUB_APP_ID go to QQAuthHelper.init and the
 * wtlogin refresh calls.
 */
public class QQAppInfo {
    public static final String QQ_APP_ID = "1105222839";
    public static final long APP_ID = 1600000642;
    public static final long SUB_APP_ID = 1;
}
