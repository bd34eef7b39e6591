package com.alvalin.tws.phoneside.plugin.login;

/**
 * Drawable resource ids. Names such as seletor and launcer keep their spelling, because the values
 * are matched by name against the packaged drawables.
 */
public final class R$drawable {
    public static final int ab_solid_light_holo_opacity = 2063728640;
    public static final int button_state_disabled = 2063728641;
    public static final int button_state_normal = 2063728642;
    public static final int button_state_pressed = 2063728643;
    public static final int button_state_seletor = 2063728644;
    public static final int ic_launcer = 2063728645;
    public static final int login_avatar = 2063728646;
    public static final int login_bg = 2063728647;
    public static final int login_logo = 2063728648;
    public static final int logo_login = 2063728649;

    public R$drawable() {
    }
}
