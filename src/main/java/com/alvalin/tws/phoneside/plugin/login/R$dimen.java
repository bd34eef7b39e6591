package com.alvalin.tws.phoneside.plugin.login;

/**
 * Dimension resource ids. The values do not follow declaration order; for example
 * login_animation_distance has the highest one. Do not renumber or sort them. Each must stay equal
 * to the packaged table's id for that name, and names keep their spelling, such as orgin and
 * heigh.
 */
public final class R$dimen {
    public static final int activity_horizontal_margin = 2063925248;
    public static final int activity_vertical_margin = 2063925249;
    public static final int login_animation_distance = 2063925265;
    public static final int login_button_corners = 2063925256;
    public static final int login_button_height = 2063925255;
    public static final int login_button_qq_margin_top = 2063925257;
    public static final int login_button_text_size = 2063925251;
    public static final int login_button_width = 2063925254;
    public static final int login_logo_margin_top = 2063925253;
    public static final int login_protocol_margin_bottom = 2063925259;
    public static final int login_protocol_margin_top = 2063925258;
    public static final int login_protocol_text_size = 2063925250;
    public static final int ready_pair_welcome_text_size = 2063925252;
    public static final int watch_animation_distance = 2063925260;
    public static final int watch_animation_orgin_heigh = 2063925264;
    public static final int watch_animation_orgin_width = 2063925263;
    public static final int watch_orgin_heigh = 2063925262;
    public static final int watch_orgin_width = 2063925261;

    public R$dimen() {
    }
}
