package com.alvalin.tws.phoneside.plugin.login;

/**
 * Colour resource ids. Each value must equal the id of the same-named entry in the packaged
 * resource table.
 */
public final class R$color {
    public static final int login_protocol_text_color = 2063859712;
    public static final int login_text_color = 2063859713;
    public static final int my_action_bar_bg_color = 2063859714;
    public static final int text_view = 2063859715;

    public R$color() {
    }
}
