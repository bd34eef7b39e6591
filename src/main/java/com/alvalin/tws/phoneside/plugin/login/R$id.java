package com.alvalin.tws.phoneside.plugin.login;

/**
 * View ids used in the plugin's layouts. Each value must match the id assigned to that view name.
 */
public final class R$id {
    public static final int agreeProtocolTextView = 2064056324;
    public static final int avatarImageView = 2064056328;
    public static final int loginView = 2064056320;
    public static final int logoImageView = 2064056326;
    public static final int protocolTextView = 2064056325;
    public static final int protocolView = 2064056323;
    public static final int qqLoginView = 2064056322;
    public static final int webView = 2064056327;
    public static final int wechatLoginView = 2064056321;

    public R$id() {
    }
}
