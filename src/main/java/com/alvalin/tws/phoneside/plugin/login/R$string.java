package com.alvalin.tws.phoneside.plugin.login;

/**
 * String resource ids, listed alphabetically, not by value. app_name has the lowest id. Keep each
 * value equal to the packaged id of the same name, and keep spellings such as loging as they are.
 * Adding a string means adding its id from the same table, not choosing a free number.
 */
public final class R$string {
    public static final int account_not_matched = 2063990798;
    public static final int advance_remind_rtoken_expire_of_msg_tips = 2063990807;
    public static final int app_name = 2063990784;
    public static final int cancel = 2063990795;
    public static final int close_txt = 2063990816;
    public static final int confirm = 2063990792;
    public static final int dm_upgrade_force_content = 2063990803;
    public static final int download = 2063990800;
    public static final int i_got_it = 2063990797;
    public static final int login_change_account = 2063990814;
    public static final int login_download_mm = 2063990790;
    public static final int login_download_qq = 2063990789;
    public static final int login_fail = 2063990787;
    public static final int login_install = 2063990791;
    public static final int login_qq = 2063990802;
    public static final int login_quit = 2063990793;
    public static final int login_start_pair = 2063990815;
    public static final int login_timeout = 2063990788;
    public static final int login_welcome = 2063990813;
    public static final int login_wx = 2063990801;
    public static final int loging = 2063990786;
    public static final int normal_remind_rtoken_expire_of_msg_tips = 2063990808;
    public static final int qq_quick_login_fail = 2063990796;
    public static final int qq_quick_login_support = 2063990804;
    public static final int relogin_tips = 2063990794;
    public static final int title_activity_login = 2063990785;
    public static final int title_activity_protocol = 2063990812;
    public static final int tos_protocol = 2063990810;
    public static final int tos_protocol_agree = 2063990811;
    public static final int use_terms_privacy_statement = 2063990799;
    public static final int wechat_auth_dlg_msg = 2063990809;
    public static final int wx_account_changed_need_relogin_to_recv_msg = 2063990806;
    public static final int wx_version_not_support = 2063990805;

    public R$string() {
    }
}
