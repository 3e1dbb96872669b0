/*
 * Exposes the app's view ids as static int constants under the same names, so code using these
 * fields reaches the ids without naming the app's R class. Each field takes the matching R.id
 * value when the class is initialized. If an id is renamed or deleted from the layouts, this class
 * no longer compiles.
 */
package app.resources;

/**
 * View ids read through this holder; each is the app's R.id entry of the same name.
 */
public final class IdRes {
    /**
     * The level ids come in sets for level_first, level_second and level_third: create, clear and
     * consume buttons, delay add and sub buttons, and cache count views. Each name must exist in
     * the layouts on its own.
     */
    public static final int bt_ad_cache_create_for_level_first = com.norroro.thumb.up.R.id.bt_ad_cache_create_for_level_first;
    public static final int bt_ad_cache_create_for_level_second = com.norroro.thumb.up.R.id.bt_ad_cache_create_for_level_second;
    public static final int bt_ad_cache_create_for_level_third = com.norroro.thumb.up.R.id.bt_ad_cache_create_for_level_third;
    public static final int bt_ad_clear_cache = com.norroro.thumb.up.R.id.bt_ad_clear_cache;
    public static final int bt_ad_clear_for_level_first = com.norroro.thumb.up.R.id.bt_ad_clear_for_level_first;
    public static final int bt_ad_clear_for_level_second = com.norroro.thumb.up.R.id.bt_ad_clear_for_level_second;
    public static final int bt_ad_clear_for_level_third = com.norroro.thumb.up.R.id.bt_ad_clear_for_level_third;
    public static final int bt_ad_consume_for_level_first = com.norroro.thumb.up.R.id.bt_ad_consume_for_level_first;
    public static final int bt_ad_consume_for_level_second = com.norroro.thumb.up.R.id.bt_ad_consume_for_level_second;
    public static final int bt_ad_consume_for_level_third = com.norroro.thumb.up.R.id.bt_ad_consume_for_level_third;
    public static final int bt_ad_delay_for_level_first_add = com.norroro.thumb.up.R.id.bt_ad_delay_for_level_first_add;
    public static final int bt_ad_delay_for_level_first_sub = com.norroro.thumb.up.R.id.bt_ad_delay_for_level_first_sub;
    public static final int bt_ad_delay_for_level_second_add = com.norroro.thumb.up.R.id.bt_ad_delay_for_level_second_add;
    public static final int bt_ad_delay_for_level_second_sub = com.norroro.thumb.up.R.id.bt_ad_delay_for_level_second_sub;
    public static final int bt_ad_delay_for_level_third_add = com.norroro.thumb.up.R.id.bt_ad_delay_for_level_third_add;
    public static final int bt_ad_delay_for_level_third_sub = com.norroro.thumb.up.R.id.bt_ad_delay_for_level_third_sub;
    public static final int bt_ad_fetch = com.norroro.thumb.up.R.id.bt_ad_fetch;
    public static final int bt_ad_fetch_interrupt_by_vpn_connect = com.norroro.thumb.up.R.id.bt_ad_fetch_interrupt_by_vpn_connect;
    public static final int bt_ad_fetch_interrupt_by_vpn_disconnect = com.norroro.thumb.up.R.id.bt_ad_fetch_interrupt_by_vpn_disconnect;
    public static final int bt_ad_show = com.norroro.thumb.up.R.id.bt_ad_show;
    public static final int bt_ad_show_no_bind = com.norroro.thumb.up.R.id.bt_ad_show_no_bind;
    public static final int bt_clear_all_ad_cache = com.norroro.thumb.up.R.id.bt_clear_all_ad_cache;
    public static final int bt_fetch_all_ad = com.norroro.thumb.up.R.id.bt_fetch_all_ad;
    public static final int bt_function_test = com.norroro.thumb.up.R.id.bt_function_test;
    public static final int bt_terminal_all_ad_fetching = com.norroro.thumb.up.R.id.bt_terminal_all_ad_fetching;
    public static final int btn_auto_upload_log_by_path = com.norroro.thumb.up.R.id.btn_auto_upload_log_by_path;
    public static final int btn_cancel = com.norroro.thumb.up.R.id.btn_cancel;
    public static final int btn_catch_error = com.norroro.thumb.up.R.id.btn_catch_error;
    public static final int btn_clear_log = com.norroro.thumb.up.R.id.btn_clear_log;
    public static final int btn_control_remote_config = com.norroro.thumb.up.R.id.btn_control_remote_config;
    public static final int btn_get_app_local_ip = com.norroro.thumb.up.R.id.btn_get_app_local_ip;
    public static final int btn_get_browser_local_ip = com.norroro.thumb.up.R.id.btn_get_browser_local_ip;
    public static final int btn_show_log = com.norroro.thumb.up.R.id.btn_show_log;
    public static final int btn_upload_log_by_path = com.norroro.thumb.up.R.id.btn_upload_log_by_path;
    public static final int btn_write_log = com.norroro.thumb.up.R.id.btn_write_log;
    public static final int btn_write_log_one_line = com.norroro.thumb.up.R.id.btn_write_log_one_line;
    public static final int btn_write_log_sync = com.norroro.thumb.up.R.id.btn_write_log_sync;
    public static final int content_layout = com.norroro.thumb.up.R.id.content_layout;
    public static final int fl_root_layout = com.norroro.thumb.up.R.id.fl_root_layout;
    public static final int iv_step_icon = com.norroro.thumb.up.R.id.iv_step_icon;
    public static final int li_extend_vpn = com.norroro.thumb.up.R.id.li_extend_vpn;
    public static final int pb_step_progress = com.norroro.thumb.up.R.id.pb_step_progress;
    public static final int select_line_toolbar = com.norroro.thumb.up.R.id.select_line_toolbar;
    public static final int spinner_ad_type = com.norroro.thumb.up.R.id.spinner_ad_type;
    public static final int tv_ad_cache_count_for_level_first = com.norroro.thumb.up.R.id.tv_ad_cache_count_for_level_first;
    public static final int tv_ad_cache_count_for_level_second = com.norroro.thumb.up.R.id.tv_ad_cache_count_for_level_second;
    public static final int tv_ad_cache_count_for_level_third = com.norroro.thumb.up.R.id.tv_ad_cache_count_for_level_third;
    public static final int tv_ad_cache_count_total = com.norroro.thumb.up.R.id.tv_ad_cache_count_total;
    public static final int tv_ad_config = com.norroro.thumb.up.R.id.tv_ad_config;
    public static final int tv_ad_fetch_engine_watching = com.norroro.thumb.up.R.id.tv_ad_fetch_engine_watching;
    public static final int tv_app_ip_info = com.norroro.thumb.up.R.id.tv_app_ip_info;
    public static final int tv_extend_vpn = com.norroro.thumb.up.R.id.tv_extend_vpn;
    public static final int tv_fetch_all_status = com.norroro.thumb.up.R.id.tv_fetch_all_status;
    public static final int tv_soft_info = com.norroro.thumb.up.R.id.tv_soft_info;
    public static final int tv_step_text = com.norroro.thumb.up.R.id.tv_step_text;
    public static final int tv_vpn_connect_timer = com.norroro.thumb.up.R.id.tv_vpn_connect_timer;

    /**
     * The private constructor prevents instances; the class carries only static fields.
     */
    private IdRes() {
    }
}
