package com.alvalin.tws.phoneside.plugin.login;

/**
 * Layout resource ids. The values must match the packaged layout table.
 */
public final class R$layout {
    public static final int activity_login = 2063794176;
    public static final int activity_protocal = 2063794177;
    public static final int activity_ready_pair = 2063794178;

    public R$layout() {
    }
}
