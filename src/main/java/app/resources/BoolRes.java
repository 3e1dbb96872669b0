/*
 * Public int constants, one per name, whose values run without gaps from 2130968576 to 2130968590
 * in alphabetical name order; no code in the class reads or changes them.
 */
package app.resources;

public final class BoolRes {
    public static final int abc_action_bar_embed_tabs = 2130968576;
    public static final int abc_config_actionMenuItemAllCaps = 2130968577;
    public static final int enable_system_alarm_service_default = 2130968578;
    public static final int enable_system_foreground_service_default = 2130968579;
    public static final int enable_system_job_service_default = 2130968580;
    public static final int intercom_composer_fits_system_windows = 2130968581;
    public static final int intercom_composer_keyboard_takes_full_screen_in_landscape = 2130968582;
    /**
     * Declared without an initializer, so this and the other blank finals are not compile-time
     * constants: other classes read them at run time and cannot use them as switch case labels.
     */
    public static final int is_recommend_pro_version_while_not_support_country;
    public static final int is_show_error_dialog_because_no_internet;
    public static final int is_support_boost = 2130968585;
    public static final int is_support_extend_dialog;
    public static final int is_support_extend_notification;
    public static final int mtrl_btn_textappearance_all_caps = 2130968588;
    public static final int using_vpn_load_ad;
    public static final int workmanager_test_configuration = 2130968590;

    static {
        // Fills the five blank finals once, when the class is first initialized.
        is_recommend_pro_version_while_not_support_country = 2130968583;
        is_show_error_dialog_because_no_internet = 2130968584;
        is_support_extend_dialog = 2130968586;
        is_support_extend_notification = 2130968587;
        using_vpn_load_ad = 2130968589;
    }
}
