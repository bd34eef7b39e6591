/*
 * String keys for passing the login fields (phone number, password, verification code, login
 * type); each value equals its constant's name.
 */
package com.alvalin.tws.phoneside.plugin.constant;

/**
 * Intent相关的常量
 */
public class IntentFlag {
    public static final String PHONE_NUM = "PHONE_NUM";
    public static final String PHONE_PWD = "PHONE_PWD";
    public static final String VERIFY_CODE = "VERIFY_CODE";
    public static final String LOGIN_TYPE = "LOGIN_TYPE";
}
