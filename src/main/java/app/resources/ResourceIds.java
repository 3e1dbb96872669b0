/*
 * Declares a final holder of int constants that the class Javadoc describes as string resource
 * IDs; the code only stores numbers and has no methods, state or required call order. Each field
 * is public static final with a literal initializer, so it is a compile-time constant that javac
 * copies into every class reading it. Editing a value here therefore reaches other classes only
 * after they are recompiled. The values follow the names' character order rather than their
 * position in the file: APK_DESCRIPTION_UPGRADE holds the lowest value, 2131755008, while the last
 * field declared holds 2131755575.
 */
package app.resources;

/**
 * String Resources' IDs
 */
@SuppressWarnings("unused")
public final class ResourceIds {
	/**
	 * Its value 2131755252 falls between icon_content_description (2131755251) and img_desc
	 * (2131755255), which are declared far lower. The numbers in between belong to other
	 * short-named fields near the end, so a field's value cannot be read from where it is
	 * declared.
	 */
	public static final int id = 2131755252;
	/**
	 * These two hold 2131755186 and 2131755187, directly after dialog_desc_vpn_module (2131755185)
	 * and before dialog_googleplay_upgrade_desc (2131755188). They are declared here rather than
	 * with the other dialog_ fields, so a search of the dialog block alone misses them.
	 */
	public final static int dialog_email_content = 2131755186;
	public final static int dialog_email_title = 2131755187;

	/**
	 * The failed and success tips of the boost pair are one apart, failed at 2131755072 and
	 * success at 2131755073. Together they fill the gap between a short-named field at 2131755071
	 * and bottom_sheet_behavior at 2131755074.
	 */
	public static final int boost_vpn_connect_failed_tip = 2131755072;
	public static final int boost_vpn_connect_success_tip = 2131755073;
	/**
	 * Success is listed before failed here, yet failed has the lower value (2131755220 against
	 * 2131755221), the reverse of the boost pair's listing. Callers must name the constant they
	 * want rather than add or subtract one from its partner.
	 */
	public static final int extend_vpn_connect_success_tip = 2131755221;
	public static final int extend_vpn_connect_failed_tip = 2131755220;

	/**
	 * Value 2131755647 comes right after vpn_boost_speed_step_2 (2131755646) and right before
	 * vpn_connected_time_left (2131755648), both declared far away. As constant variables these
	 * fields can serve as switch case labels, and two labels with the same value in one switch
	 * would not compile.
	 */
	public static final int vpn_connect_failed_tip = 2131755647;
	/**
	 * The two failed_to_open fields are consecutive, 2131755224 and 2131755225. They sit between
	 * fab_transformation_sheet_behavior (2131755223) and fcm_fallback_notification_channel_label
	 * (2131755226).
	 */
	public static final int failed_to_open_vpn_because_get_ad_failed = 2131755224;
	public static final int failed_to_open_vpn_because_sdk_start_crash = 2131755225;

	/**
	 * The offline variant is 2131755470, one below main_node_auto_online (2131755471) and two
	 * below main_node_template (2131755472); those two are declared much later, among the loc_ and
	 * material_ fields.
	 */
	public static final int main_node_auto_offline = 2131755470;
	/**
	 * The _CN variant holds 2131755028, one above the plain link at 2131755027, the same order in
	 * which the longer name sorts after the shorter one. The rating link follows at 2131755029,
	 * which closes the all-caps range.
	 */
	public static final int STORE_LINK_PRO_FOR_NOT_SUPPORT_COUNTRY_CN = 2131755028;
	public static final int STORE_LINK_PRO_FOR_NOT_SUPPORT_COUNTRY = 2131755027;
	public static final int STORE_LINK_URL_FOR_FREE_VERSION_RATING = 2131755029;

	/**
	 * At 2131755010 this sits between the two APK_ fields (2131755008 and 2131755009) and the
	 * first NOTIFICATION_ field (2131755011), as its name sorts between them.
	 */
	public static final int FIREBASE_PERFORMANCE_DOMAIN_TEMPLATE = 2131755010;

	/**
	 * The name format is declared first but holds 2131755009. The description below it,
	 * 2131755008, is the smallest value in the file.
	 */
	public static final int APK_NAME_FORMAT_FOR_UPGRADE = 2131755009;
	public static final int APK_DESCRIPTION_UPGRADE = 2131755008;
	/**
	 * Each channel has a DESCRIPTION, ID and NAME field with consecutive values in that order. The
	 * base service channel uses 2131755011 to 2131755013, EXTEND uses 2131755014 to 2131755016,
	 * and STATUS uses 2131755017 to 2131755019. So the STATUS group, declared before EXTEND, is
	 * numbered after it.
	 */
	public static final int NOTIFICATION_VPN_SERVICE_CHANNEL_DESCRIPTION = 2131755011;
	public static final int NOTIFICATION_VPN_SERVICE_CHANNEL_ID = 2131755012;
	public static final int NOTIFICATION_VPN_SERVICE_CHANNEL_NAME = 2131755013;
	public static final int NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_DESCRIPTION = 2131755017;
	/**
	 * Despite its name this field holds only an int like every other member, not the channel's
	 * identifying text; any text has to come from whatever this number is looked up against.
	 */
	public static final int NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_ID = 2131755018;
	public static final int NOTIFICATION_VPN_SERVICE_STATUS_CHANNEL_NAME = 2131755019;
	public static final int NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_DESCRIPTION = 2131755014;
	public static final int NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_ID = 2131755015;
	public static final int NOTIFICATION_VPN_SERVICE_EXTEND_CHANNEL_NAME = 2131755016;
	/**
	 * The mixed-case Notification_ fields take 2131755020 to 2131755024, after every all-caps
	 * NOTIFICATION_ field, because a lowercase 'o' sorts after an uppercase 'O'. title_starting is
	 * 2131755023, while content_alive_extend declared below it is 2131755020.
	 */
	public static final int Notification_title_starting = 2131755023;

	public static final int Notification_title_stopping = 2131755024;
	/**
	 * Within this group content_alive_extend is 2131755020, title_alive_extend is 2131755021 and
	 * title_connected is 2131755022. Declaration order, starting then stopping then content, does
	 * not match that numbering.
	 */
	public static final int Notification_content_alive_extend = 2131755020;
	public static final int Notification_title_connected = 2131755022;
	public static final int Notification_title_alive_extend = 2131755021;

	/**
	 * The abc_ run has 27 fields numbered 2131755030 to 2131755056 with no gaps. It is one of the
	 * stretches where declaration order and value order agree, so a field inserted here would
	 * still not shift these numbers.
	 */
	public static final int abc_action_bar_home_description = 2131755030;
	public static final int abc_action_bar_up_description = 2131755031;
	public static final int abc_action_menu_overflow_description = 2131755032;
	public static final int abc_action_mode_done = 2131755033;
	public static final int abc_activity_chooser_view_see_all = 2131755034;
	public static final int abc_activitychooserview_choose_application = 2131755035;
	public static final int abc_capital_off = 2131755036;
	public static final int abc_capital_on = 2131755037;
	public static final int abc_menu_alt_shortcut_label = 2131755038;
	public static final int abc_menu_ctrl_shortcut_label = 2131755039;
	public static final int abc_menu_delete_shortcut_label = 2131755040;
	public static final int abc_menu_enter_shortcut_label = 2131755041;
	public static final int abc_menu_function_shortcut_label = 2131755042;
	public static final int abc_menu_meta_shortcut_label = 2131755043;
	public static final int abc_menu_shift_shortcut_label = 2131755044;
	public static final int abc_menu_space_shortcut_label = 2131755045;
	public static final int abc_menu_sym_shortcut_label = 2131755046;
	public static final int abc_prepend_shortcut_label = 2131755047;
	public static final int abc_search_hint = 2131755048;
	public static final int abc_searchview_description_clear = 2131755049;
	public static final int abc_searchview_description_query = 2131755050;
	public static final int abc_searchview_description_search = 2131755051;
	public static final int abc_searchview_description_submit = 2131755052;
	public static final int abc_searchview_description_voice = 2131755053;
	public static final int abc_shareactionprovider_share_with = 2131755054;
	public static final int abc_shareactionprovider_share_with_application = 2131755055;
	public static final int abc_toolbar_collapse_description = 2131755056;
	public static final int ad = 2131755057;
	public static final int ad_loading = 2131755058;
	/**
	 * add_time_for_free is 2131755059 and androidx_startup jumps to 2131755062. The two numbers
	 * skipped belong to short-named fields declared near the end of the class.
	 */
	public static final int add_time_for_free = 2131755059;
	public static final int androidx_startup = 2131755062;

	/**
	 * app_name, app_slogan and appbar_scrolling_view_behavior run 2131755063 to 2131755065, but
	 * bottom_sheet_behavior is 2131755074. Between them, 2131755066 to 2131755071 go to
	 * short-named fields declared later and 2131755072 to 2131755073 go to the boost tips at the
	 * top.
	 */
	public static final int app_name = 2131755063;
	public static final int app_slogan = 2131755064;
	public static final int appbar_scrolling_view_behavior = 2131755065;
	public static final int bottom_sheet_behavior = 2131755074;
	public static final int bottomsheet_action_expand_halfway = 2131755075;
	/**
	 * These four are declared among the b names but hold 2131755643 to 2131755646, next to the
	 * other vpn_ fields. max is lowest and step_2 highest, following their names' character order.
	 */
	public static final int vpn_boost_speed_max = 2131755643;
	public static final int vpn_boost_speed_slow = 2131755644;
	public static final int vpn_boost_speed_step_1 = 2131755645;
	public static final int vpn_boost_speed_step_2 = 2131755646;
	/**
	 * The btn_ and button_ fields run consecutively from btn_down_now at 2131755077 to
	 * button_stop_vpn at 2131755085. btn_ sorts before button_, so btn_go_google (2131755078)
	 * comes before button_boost_continue_1 (2131755079).
	 */
	public static final int btn_down_now = 2131755077;
	public static final int btn_go_google = 2131755078;
	public static final int button_boost_continue_1 = 2131755079;
	public static final int button_boost_continue_2 = 2131755080;
	public static final int button_boost_max = 2131755081;
	public static final int button_boost_now = 2131755082;
	public static final int button_extend_text = 2131755083;
	public static final int button_start_vpn = 2131755084;
	public static final int button_stop_vpn = 2131755085;
	/**
	 * card_content_descriptor is 2131755087, but the character_counter_ trio starts at 2131755089.
	 * The number 2131755088 belongs to a short-named field declared lower down.
	 */
	public static final int card_content_descriptor = 2131755087;
	public static final int character_counter_content_description = 2131755089;
	public static final int character_counter_overflowed_content_description = 2131755090;
	public static final int character_counter_pattern = 2131755091;
	public static final int chip_text = 2131755092;
	public static final int clear_text_end_icon_content_description = 2131755094;
	public static final int click_to_connect = 2131755095;
	/**
	 * The com_facebook_ fields are 23 consecutive values, 2131755098 to 2131755120. The common_
	 * fields below continue at 2131755121, so the two groups form one unbroken run up to
	 * 2131755138.
	 */
	public static final int com_facebook_device_auth_instructions = 2131755098;
	public static final int com_facebook_image_download_unknown_error = 2131755099;
	public static final int com_facebook_internet_permission_error_message = 2131755100;
	public static final int com_facebook_internet_permission_error_title = 2131755101;

	public static final int com_facebook_like_button_liked = 2131755102;
	public static final int com_facebook_like_button_not_liked = 2131755103;
	public static final int com_facebook_loading = 2131755104;
	public static final int com_facebook_loginview_cancel_action = 2131755105;
	public static final int com_facebook_loginview_log_in_button = 2131755106;
	public static final int com_facebook_loginview_log_in_button_continue = 2131755107;
	public static final int com_facebook_loginview_log_in_button_long = 2131755108;
	public static final int com_facebook_loginview_log_out_action = 2131755109;
	public static final int com_facebook_loginview_log_out_button = 2131755110;
	public static final int com_facebook_loginview_logged_in_as = 2131755111;
	public static final int com_facebook_loginview_logged_in_using_facebook = 2131755112;
	public static final int com_facebook_send_button_text = 2131755113;
	public static final int com_facebook_share_button_text = 2131755114;
	public static final int com_facebook_smart_device_instructions = 2131755115;
	public static final int com_facebook_smart_device_instructions_or = 2131755116;
	public static final int com_facebook_smart_login_confirmation_cancel = 2131755117;
	public static final int com_facebook_smart_login_confirmation_continue_as = 2131755118;
	public static final int com_facebook_smart_login_confirmation_title = 2131755119;
	public static final int com_facebook_tooltip_default = 2131755120;
	/**
	 * The common_ fields are 18 values, 2131755121 to 2131755138, in declaration order.
	 * common_open_on_phone (2131755136) precedes the two common_signin_ fields.
	 */
	public static final int common_google_play_services_enable_button = 2131755121;
	public static final int common_google_play_services_enable_text = 2131755122;
	public static final int common_google_play_services_enable_title = 2131755123;
	public static final int common_google_play_services_install_button = 2131755124;
	public static final int common_google_play_services_install_text = 2131755125;
	public static final int common_google_play_services_install_title = 2131755126;
	public static final int common_google_play_services_notification_channel_name = 2131755127;
	public static final int common_google_play_services_notification_ticker = 2131755128;
	public static final int common_google_play_services_unknown_issue = 2131755129;
	public static final int common_google_play_services_unsupported_text = 2131755130;
	public static final int common_google_play_services_update_button = 2131755131;
	public static final int common_google_play_services_update_text = 2131755132;
	public static final int common_google_play_services_update_title = 2131755133;
	public static final int common_google_play_services_updating_text = 2131755134;
	public static final int common_google_play_services_wear_update_text = 2131755135;
	public static final int common_open_on_phone = 2131755136;
	public static final int common_signin_button_text = 2131755137;
	public static final int common_signin_button_text_long = 2131755138;

	/**
	 * connect_time_remaining and connected are 2131755139 and 2131755140. The current_ trio then
	 * starts at 2131755142, leaving 2131755141 to a short-named field declared later.
	 */
	public static final int connect_time_remaining = 2131755139;
	public static final int connected = 2131755140;
	public static final int current_country = 2131755142;
	public static final int current_network = 2131755143;
	public static final int current_selected = 2131755144;
	/**
	 * The dialog_btn_ values span 2131755148 to 2131755163, but only some are declared here and
	 * the rest are near the end. For example, dialog_btn_cancel (2131755149) falls between
	 * again_ask_perm (2131755148) and chg_location (2131755150).
	 */
	public static final int dialog_btn_again_ask_perm = 2131755148;
	public static final int dialog_btn_chg_location = 2131755150;
	public static final int dialog_btn_helpe_center = 2131755154;
	public static final int dialog_btn_log = 2131755156;

	/**
	 * dialog_btn_ok is 2131755157 and dialog_btn_reconnect is 2131755159. The number between them
	 * is dialog_btn_pay_cancel, declared further below.
	 */
	public static final int dialog_btn_ok = 2131755157;
	public static final int dialog_btn_reconnect = 2131755159;
	/**
	 * dialog_button_ covers 2131755164 to 2131755168. The two change_node fields (2131755165 and
	 * 2131755166) are declared near the end, between boost_connect and extend_connect in value.
	 */
	public static final int dialog_button_boost_connect = 2131755164;
	public static final int dialog_button_extend_connect = 2131755167;
	public static final int dialog_button_goto_google_play = 2131755168;
	/**
	 * dialog_content_ runs 2131755169 to 2131755175, with change_other_node (2131755170) declared
	 * elsewhere. The names debg_finish and debug_open stay adjacent at 2131755171 and 2131755172
	 * despite the spelling difference.
	 */
	public static final int dialog_content_boost_connect = 2131755169;
	public static final int dialog_content_debg_finish = 2131755171;
	public static final int dialog_content_debug_open = 2131755172;
	public static final int dialog_content_extend_connect = 2131755173;
	public static final int dialog_content_not_support_your_country = 2131755174;
	public static final int dialog_content_not_support_your_country_cn = 2131755175;
	/**
	 * dialog_desc_ spans 2131755176 to 2131755185. check_env (2131755178) and no_net (2131755183)
	 * are declared further down, and the vpn_ pair closes the range.
	 */
	public static final int dialog_desc_account_error = 2131755176;
	public static final int dialog_desc_by_removed = 2131755177;
	public static final int dialog_desc_conflict = 2131755179;
	public static final int dialog_desc_force_upgrade = 2131755180;
	public static final int dialog_desc_log = 2131755181;
	public static final int dialog_desc_maintain = 2131755182;
	public static final int dialog_desc_vpn_connect_failed_account_expired = 2131755184;
	public static final int dialog_desc_vpn_module = 2131755185;
	/**
	 * After dialog_googleplay_upgrade_desc (2131755188) and dialog_need_upgrade_desc (2131755189),
	 * the notification pair declared near the end takes 2131755190 and 2131755191.
	 */
	public static final int dialog_googleplay_upgrade_desc = 2131755188;
	public static final int dialog_need_upgrade_desc = 2131755189;
	/**
	 * dialog_title_ covers 2131755192 to 2131755202. error (2131755195), regist (2131755200) and
	 * tip (2131755202) are declared separately near the end.
	 */
	public static final int dialog_title_account_error = 2131755192;
	public static final int dialog_title_debug_finish = 2131755193;
	public static final int dialog_title_debug_open = 2131755194;
	public static final int dialog_title_log = 2131755196;
	public static final int dialog_title_login = 2131755197;
	public static final int dialog_title_login_fail = 2131755198;

	public static final int dialog_title_maintain = 2131755199;
	public static final int dialog_title_safety_warning = 2131755201;
	/**
	 * The dialog_vpn_ group is ten consecutive values, 2131755203 to 2131755212, in declaration
	 * order; the extend button's not_auto_close variant sits just after the plain button.
	 */
	public static final int dialog_vpn_boost_button = 2131755203;
	public static final int dialog_vpn_boost_content = 2131755204;
	public static final int dialog_vpn_boost_title = 2131755205;
	public static final int dialog_vpn_extend_button = 2131755206;
	public static final int dialog_vpn_extend_button_not_auto_close = 2131755207;
	public static final int dialog_vpn_extend_content = 2131755208;
	public static final int dialog_vpn_extend_title = 2131755209;
	public static final int dialog_vpn_perm_desc = 2131755210;
	public static final int dialog_vpn_perm_tip_title = 2131755211;
	public static final int dialog_vpn_reconnect_button = 2131755212;
	/**
	 * disconnected is 2131755213 and error_icon_content_description is 2131755216. Short-named
	 * fields declared at the end take 2131755214 and 2131755215.
	 */
	public static final int disconnected = 2131755213;
	public static final int error_icon_content_description = 2131755216;
	public static final int exposed_dropdown_menu_content_description = 2131755218;
	public static final int extend_time = 2131755219;
	public static final int fab_transformation_scrim_behavior = 2131755222;
	public static final int fab_transformation_sheet_behavior = 2131755223;
	public static final int fcm_fallback_notification_channel_label = 2131755226;
	public static final int full_mask_desc = 2131755229;
	public static final int full_speed_desc = 2131755230;
	public static final int get_later = 2131755232;
	public static final int get_started = 2131755233;
	/**
	 * guide_desc_ takes 2131755239 to 2131755242 and guide_title_ takes 2131755243 to 2131755246,
	 * so all four descriptions are numbered before all four titles.
	 */
	public static final int guide_desc_1 = 2131755239;
	public static final int guide_desc_2 = 2131755240;

	public static final int guide_desc_3 = 2131755241;
	public static final int guide_desc_4 = 2131755242;
	public static final int guide_title_1 = 2131755243;
	public static final int guide_title_2 = 2131755244;
	public static final int guide_title_3 = 2131755245;
	public static final int guide_title_4 = 2131755246;
	public static final int hide_bottom_view_on_scroll_behavior = 2131755248;
	public static final int icon_content_description = 2131755251;
	public static final int img_desc = 2131755255;
	/**
	 * The intercom_ fields occupy 2131755257 up to intercom_your_conversations at 2131755455, from
	 * intercom_access_background_location_message onward in name order.
	 */
	public static final int intercom_access_background_location_message = 2131755257;

	public static final int intercom_access_background_location_title = 2131755258;
	public static final int intercom_access_photos = 2131755259;
	public static final int intercom_active_15m_ago = 2131755260;
	public static final int intercom_active_day_ago = 2131755261;
	public static final int intercom_active_hour_ago = 2131755262;
	public static final int intercom_active_minute_ago = 2131755263;
	public static final int intercom_active_state = 2131755264;
	public static final int intercom_active_week_ago = 2131755265;
	public static final int intercom_allow_access = 2131755266;
	public static final int intercom_allow_storage_access = 2131755267;
	public static final int intercom_also_in_this_conversation = 2131755268;
	public static final int intercom_android_activated_message = 2131755269;
	public static final int intercom_api_key = 2131755270;
	public static final int intercom_app_id = 2131755271;
	public static final int intercom_app_settings = 2131755272;
	public static final int intercom_article_load_error = 2131755273;
	public static final int intercom_article_question = 2131755274;
	public static final int intercom_article_response = 2131755275;
	public static final int intercom_ask_a_question = 2131755276;
	public static final int intercom_asked_about = 2131755277;
	public static final int intercom_attribute_collector_negative = 2131755278;
	public static final int intercom_attribute_collector_positive = 2131755279;
	public static final int intercom_away_state = 2131755280;
	public static final int intercom_bot = 2131755281;
	public static final int intercom_bot_expectation_text = 2131755282;
	public static final int intercom_browse_all_help_topics = 2131755283;
	public static final int intercom_cancel = 2131755284;
	public static final int intercom_choose_one = 2131755285;
	public static final int intercom_choose_the_date = 2131755286;
	public static final int intercom_clear = 2131755287;
	public static final int intercom_close = 2131755288;
	public static final int intercom_composer_send = 2131755289;
	public static final int intercom_composer_send_button_content_description = 2131755290;
	public static final int intercom_composer_tap_to_send = 2131755291;
	public static final int intercom_congratulations = 2131755292;

	public static final int intercom_connected = 2131755293;
	public static final int intercom_continue_the_conversation = 2131755294;
	public static final int intercom_conversation_card_office_hours_header = 2131755295;
	public static final int intercom_conversation_card_reply_time_header = 2131755296;
	public static final int intercom_conversation_has_ended = 2131755297;
	public static final int intercom_conversations = 2131755298;
	public static final int intercom_conversations_with_app = 2131755299;
	public static final int intercom_copied_to_clipboard = 2131755300;
	public static final int intercom_couldnt_complete_action = 2131755301;
	public static final int intercom_couldnt_load_apps = 2131755302;
	public static final int intercom_couldnt_load_content = 2131755303;
	public static final int intercom_couldnt_load_messenger = 2131755304;
	public static final int intercom_delivered = 2131755305;
	public static final int intercom_disappointed_face_emoji = 2131755306;
	public static final int intercom_dismiss = 2131755307;
	public static final int intercom_empty_conversations = 2131755308;

	public static final int intercom_error_loading_conversation = 2131755309;
	/**
	 * The numeric suffixes here order by character, not by size. _10800 is 2131755310, _1200 is
	 * 2131755311, _300 is 2131755317 and _86400 is 2131755322, so a larger suffix does not mean a
	 * larger value.
	 */
	public static final int intercom_expected_response_delay_10800 = 2131755310;
	public static final int intercom_expected_response_delay_1200 = 2131755311;
	public static final int intercom_expected_response_delay_14400 = 2131755312;
	public static final int intercom_expected_response_delay_172800 = 2131755313;
	public static final int intercom_expected_response_delay_1800 = 2131755314;
	public static final int intercom_expected_response_delay_18000 = 2131755315;
	public static final int intercom_expected_response_delay_21600 = 2131755316;
	public static final int intercom_expected_response_delay_300 = 2131755317;
	public static final int intercom_expected_response_delay_3600 = 2131755318;
	public static final int intercom_expected_response_delay_600 = 2131755319;
	public static final int intercom_expected_response_delay_604800 = 2131755320;
	public static final int intercom_expected_response_delay_7200 = 2131755321;
	public static final int intercom_expected_response_delay_86400 = 2131755322;
	public static final int intercom_facebook_like = 2131755323;
	public static final int intercom_failed_delivery = 2131755324;
	public static final int intercom_failed_to_load_conversation = 2131755325;

	public static final int intercom_failed_to_send = 2131755326;
	public static final int intercom_file_access_failed = 2131755327;
	public static final int intercom_file_too_big = 2131755328;
	public static final int intercom_gcm_sender_id = 2131755329;
	public static final int intercom_get_help = 2131755330;
	public static final int intercom_gif_attribution = 2131755331;
	public static final int intercom_gifs_load_error = 2131755332;
	public static final int intercom_give_it_another_try = 2131755333;
	public static final int intercom_go_to_device_settings = 2131755334;
	public static final int intercom_grinning_face_with_big_eyes_emoji = 2131755335;
	public static final int intercom_help_center = 2131755336;
	public static final int intercom_how_can_we_help = 2131755337;
	public static final int intercom_image_attached = 2131755338;
	public static final int intercom_inbox_error_state_title = 2131755339;
	public static final int intercom_loading = 2131755340;
	public static final int intercom_message_failed_try_again = 2131755341;
	public static final int intercom_message_seen = 2131755342;
	public static final int intercom_message_state_sending = 2131755343;
	public static final int intercom_message_unseen = 2131755344;
	/**
	 * name_and_1_other (2131755345) comes before name_and_x_others (2131755346), since a digit
	 * sorts before a letter.
	 */
	public static final int intercom_name_and_1_other = 2131755345;
	public static final int intercom_name_and_x_others = 2131755346;

	public static final int intercom_navigation_back = 2131755347;
	public static final int intercom_neutral_face_emoji = 2131755348;
	public static final int intercom_new_conversation = 2131755349;
	public static final int intercom_new_message = 2131755350;
	public static final int intercom_new_messages = 2131755351;
	public static final int intercom_new_notifications = 2131755352;
	public static final int intercom_no_conversations = 2131755353;
	public static final int intercom_no_gifs_found = 2131755354;
	public static final int intercom_no_gifs_matching_query = 2131755355;
	public static final int intercom_no_messages_from_the_team = 2131755356;
	public static final int intercom_no_network_connection = 2131755357;
	public static final int intercom_no_photos = 2131755358;

	public static final int intercom_no_photos_on_device = 2131755359;
	public static final int intercom_not_now = 2131755360;
	public static final int intercom_nothing_to_see_here_yet = 2131755361;
	public static final int intercom_notification_channel_actions_description = 2131755362;
	public static final int intercom_notification_channel_actions_title = 2131755363;
	public static final int intercom_notification_channel_chat_replies_description = 2131755364;
	public static final int intercom_notification_channel_chat_replies_title = 2131755365;
	public static final int intercom_notification_channel_new_chats_description = 2131755366;
	public static final int intercom_notification_channel_new_chats_title = 2131755367;
	public static final int intercom_number_is_incorrect = 2131755368;
	public static final int intercom_one_new_message = 2131755369;
	public static final int intercom_page_not_found = 2131755370;

	public static final int intercom_permission_denied = 2131755371;
	public static final int intercom_photo_access_denied = 2131755372;
	public static final int intercom_plus_x_more = 2131755373;
	public static final int intercom_profile_location = 2131755374;
	public static final int intercom_rate_your_conversation = 2131755375;
	public static final int intercom_reload = 2131755376;
	public static final int intercom_reply = 2131755377;
	public static final int intercom_reply_from_admin = 2131755378;
	public static final int intercom_reply_to_conversation = 2131755379;
	public static final int intercom_retry = 2131755380;
	public static final int intercom_search_browse_empty_state_text = 2131755381;
	public static final int intercom_search_gif = 2131755382;
	public static final int intercom_search_help_articles = 2131755383;
	public static final int intercom_see_all = 2131755384;
	public static final int intercom_see_all_conversations = 2131755385;
	public static final int intercom_see_past_conversations = 2131755386;
	public static final int intercom_see_previous_conversations = 2131755387;
	public static final int intercom_send = 2131755388;
	public static final int intercom_send_us_a_message = 2131755389;
	public static final int intercom_something_went_wrong_try_again = 2131755390;
	public static final int intercom_start_a_conversation = 2131755391;

	public static final int intercom_start_another_conversation = 2131755392;
	public static final int intercom_start_conversation = 2131755393;
	public static final int intercom_storage_access_request = 2131755394;
	public static final int intercom_string_is_incorrect = 2131755395;
	public static final int intercom_submit = 2131755396;
	public static final int intercom_tap_to_send_image = 2131755397;
	public static final int intercom_team_name_custom_response_delay_2 = 2131755398;
	public static final int intercom_team_name_proactive_expected_response_delay_one_business_day = 2131755399;
	public static final int intercom_team_name_proactive_expected_response_delay_two_business_days = 2131755400;
	public static final int intercom_teammate_from_company = 2131755401;
	public static final int intercom_tell_us_more = 2131755402;
	public static final int intercom_tell_us_what_you_need = 2131755403;
	public static final int intercom_thanks_custom_response_delay_one_business_day = 2131755404;
	public static final int intercom_thanks_custom_response_delay_two_business_days = 2131755405;
	public static final int intercom_thanks_for_letting_us_know = 2131755406;
	public static final int intercom_thanks_proactive_expected_response_delay_unknown = 2131755407;
	public static final int intercom_that_country_code_doesnt_look_quite_right = 2131755408;
	public static final int intercom_that_email_address_doesnt_look_quite_right = 2131755409;

	public static final int intercom_that_number_doesnt_look_quite_right = 2131755410;
	public static final int intercom_that_number_has_too_many_digits = 2131755411;
	public static final int intercom_that_number_is_missing_a_few_digits = 2131755412;
	public static final int intercom_that_number_needs_a_prefix = 2131755413;
	public static final int intercom_the_team_can_help_if_needed = 2131755414;
	public static final int intercom_the_team_typically_replies_in_hours = 2131755415;
	public static final int intercom_the_team_typically_replies_in_one_business_day = 2131755416;
	public static final int intercom_the_team_typically_replies_in_two_business_days = 2131755417;
	public static final int intercom_time_day_ago = 2131755418;
	public static final int intercom_time_future_1h = 2131755419;
	public static final int intercom_time_future_2h = 2131755420;
	public static final int intercom_time_future_30m = 2131755421;

	public static final int intercom_time_future_3h = 2131755422;
	/**
	 * future_day_0 to future_day_6 are seven consecutive values, 2131755423 to 2131755429. Here
	 * the suffix order and value order agree, and future_later_today follows at 2131755430.
	 */
	public static final int intercom_time_future_day_0 = 2131755423;
	public static final int intercom_time_future_day_1 = 2131755424;
	public static final int intercom_time_future_day_2 = 2131755425;
	public static final int intercom_time_future_day_3 = 2131755426;
	public static final int intercom_time_future_day_4 = 2131755427;
	public static final int intercom_time_future_day_5 = 2131755428;
	public static final int intercom_time_future_day_6 = 2131755429;
	public static final int intercom_time_future_later_today = 2131755430;
	public static final int intercom_time_future_next_week = 2131755431;
	public static final int intercom_time_future_tomorrow = 2131755432;
	public static final int intercom_time_hour_ago = 2131755433;
	public static final int intercom_time_just_now = 2131755434;
	public static final int intercom_time_minute_ago = 2131755435;
	public static final int intercom_time_week_ago = 2131755436;
	public static final int intercom_time_yesterday = 2131755437;
	public static final int intercom_try_again = 2131755438;

	public static final int intercom_try_again_minute = 2131755439;
	public static final int intercom_twitter_follow = 2131755440;
	public static final int intercom_two_business_days = 2131755441;
	public static final int intercom_type_a_number = 2131755442;
	public static final int intercom_typically_replies_in_one_business_day = 2131755443;
	public static final int intercom_typically_replies_in_two_business_days = 2131755444;
	public static final int intercom_upfront_collection_form_close_out = 2131755445;
	public static final int intercom_upfront_collection_form_introduction = 2131755446;
	public static final int intercom_upfront_collection_form_submission_confirmation = 2131755447;
	public static final int intercom_upfront_collection_form_subtitle = 2131755448;
	public static final int intercom_upfront_collection_form_subtitle_submitted = 2131755449;
	public static final int intercom_upfront_collection_form_title = 2131755450;
	public static final int intercom_upfront_collection_form_title_submitted = 2131755451;
	public static final int intercom_we_run_on_intercom = 2131755452;
	public static final int intercom_you = 2131755453;
	public static final int intercom_you_rated_the_conversation = 2131755454;
	public static final int intercom_your_conversations = 2131755455;
	/**
	 * item_view_role_description is 2131755459 and the loc_ fields start at 2131755462. The gap
	 * before it and the gap after it both go to short-named fields declared later.
	 */
	public static final int item_view_role_description = 2131755459;
	public static final int loc_desc_auto = 2131755462;
	public static final int loc_opt_global = 2131755463;
	public static final int loc_opt_smart = 2131755464;
	public static final int loc_select_country = 2131755465;
	public static final int loc_select_network = 2131755466;
	public static final int loc_title_auto = 2131755467;

	public static final int loc_title_country = 2131755468;
	public static final int main_node_auto_online = 2131755471;
	public static final int main_node_template = 2131755472;
	/**
	 * The material_ fields are 20 consecutive values, 2131755473 to 2131755492. The menu_ fields
	 * continue from 2131755493.
	 */
	public static final int material_clock_display_divider = 2131755473;
	public static final int material_clock_toggle_content_description = 2131755474;
	public static final int material_hour_selection = 2131755475;
	public static final int material_hour_suffix = 2131755476;
	public static final int material_minute_selection = 2131755477;
	public static final int material_minute_suffix = 2131755478;
	public static final int material_motion_easing_accelerated = 2131755479;
	public static final int material_motion_easing_decelerated = 2131755480;
	public static final int material_motion_easing_emphasized = 2131755481;
	public static final int material_motion_easing_linear = 2131755482;
	public static final int material_motion_easing_standard = 2131755483;
	public static final int material_slider_range_end = 2131755484;
	public static final int material_slider_range_start = 2131755485;
	public static final int material_timepicker_am = 2131755486;
	public static final int material_timepicker_clock_mode_description = 2131755487;
	public static final int material_timepicker_hour = 2131755488;
	public static final int material_timepicker_minute = 2131755489;
	public static final int material_timepicker_pm = 2131755490;
	public static final int material_timepicker_select_time = 2131755491;
	public static final int material_timepicker_text_input_mode_description = 2131755492;
	/**
	 * The menu_ fields cover ten values, 2131755493 to 2131755502, across the blank line. menu_id
	 * (2131755495) is directly before menu_id_subfix (2131755496).
	 */
	public static final int menu_chg_country = 2131755493;
	public static final int menu_cs_intercom = 2131755494;

	public static final int menu_id = 2131755495;
	public static final int menu_id_subfix = 2131755496;
	public static final int menu_log = 2131755497;
	public static final int menu_notification = 2131755498;
	public static final int menu_rate_app = 2131755499;
	public static final int menu_version = 2131755500;
	public static final int menu_version_check_upgrade = 2131755501;
	public static final int menu_version_upgrade = 2131755502;
	public static final int message_center = 2131755503;
	public static final int message_no_data = 2131755504;
	public static final int messenger_send_button_text = 2131755505;
	public static final int modal_content_descriptor = 2131755506;
	public static final int modal_inner_content_descriptor = 2131755507;
	public static final int more_feature = 2131755508;
	/**
	 * The mtrl_ fields are 35 consecutive values, 2131755509 to 2131755543, unbroken across both
	 * blank lines.
	 */
	public static final int mtrl_badge_numberless_content_description = 2131755509;
	public static final int mtrl_chip_close_icon_content_description = 2131755510;
	public static final int mtrl_exceed_max_badge_number_content_description = 2131755511;
	public static final int mtrl_exceed_max_badge_number_suffix = 2131755512;
	public static final int mtrl_picker_a11y_next_month = 2131755513;
	public static final int mtrl_picker_a11y_prev_month = 2131755514;

	public static final int mtrl_picker_announce_current_selection = 2131755515;
	public static final int mtrl_picker_cancel = 2131755516;
	public static final int mtrl_picker_confirm = 2131755517;
	public static final int mtrl_picker_date_header_selected = 2131755518;
	public static final int mtrl_picker_date_header_title = 2131755519;
	public static final int mtrl_picker_date_header_unselected = 2131755520;
	public static final int mtrl_picker_day_of_week_column_header = 2131755521;
	public static final int mtrl_picker_invalid_format = 2131755522;
	public static final int mtrl_picker_invalid_format_example = 2131755523;
	public static final int mtrl_picker_invalid_format_use = 2131755524;
	public static final int mtrl_picker_invalid_range = 2131755525;
	public static final int mtrl_picker_navigate_to_year_description = 2131755526;
	public static final int mtrl_picker_out_of_range = 2131755527;
	public static final int mtrl_picker_range_header_only_end_selected = 2131755528;
	public static final int mtrl_picker_range_header_only_start_selected = 2131755529;
	public static final int mtrl_picker_range_header_selected = 2131755530;
	public static final int mtrl_picker_range_header_title = 2131755531;
	public static final int mtrl_picker_range_header_unselected = 2131755532;
	public static final int mtrl_picker_save = 2131755533;

	public static final int mtrl_picker_text_input_date_hint = 2131755534;
	public static final int mtrl_picker_text_input_date_range_end_hint = 2131755535;
	public static final int mtrl_picker_text_input_date_range_start_hint = 2131755536;
	public static final int mtrl_picker_text_input_day_abbr = 2131755537;
	public static final int mtrl_picker_text_input_month_abbr = 2131755538;
	public static final int mtrl_picker_text_input_year_abbr = 2131755539;
	public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131755540;
	public static final int mtrl_picker_toggle_to_day_selection = 2131755541;
	public static final int mtrl_picker_toggle_to_text_input_mode = 2131755542;
	public static final int mtrl_picker_toggle_to_year_selection = 2131755543;
	/**
	 * network_ runs 2131755545 to 2131755551 and next is 2131755552. The value just before,
	 * 2131755544, belongs to a short-named field.
	 */
	public static final int network_mode = 2131755545;
	public static final int network_speed = 2131755546;
	public static final int network_speed_fast = 2131755547;
	public static final int network_speed_slow = 2131755548;
	public static final int network_status = 2131755549;
	public static final int network_status_boost = 2131755550;
	public static final int network_status_not_boost = 2131755551;
	public static final int next = 2131755552;
	/**
	 * notify_no_data is 2131755558, while notification_flow_donw and notification_flow_up,
	 * declared near the end, take 2131755556 and 2131755557.
	 */
	public static final int notify_no_data = 2131755558;
	public static final int offline_notification_text = 2131755560;
	public static final int offline_notification_title = 2131755561;
	public static final int offline_opt_in_confirm = 2131755562;
	public static final int offline_opt_in_confirmation = 2131755563;
	public static final int offline_opt_in_decline = 2131755564;
	public static final int offline_opt_in_message = 2131755565;
	public static final int offline_opt_in_title = 2131755566;
	public static final int password_toggle_content_description = 2131755567;

	public static final int path_password_eye = 2131755568;
	public static final int path_password_eye_mask_strike_through = 2131755569;
	public static final int path_password_eye_mask_visible = 2131755570;
	public static final int path_password_strike_through = 2131755571;
	public static final int rating_email_content = 2131755577;
	public static final int rating_email_hint = 2131755578;
	public static final int rating_email_title = 2131755579;
	public static final int rating_feedback_content = 2131755580;
	public static final int rating_feedback_go_back = 2131755581;
	public static final int rating_feedback_reason_tip = 2131755582;
	public static final int rating_feedback_submit = 2131755583;

	public static final int rating_feedback_title = 2131755584;

	/**
	 * very_bad and very_good are 2131755585 and 2131755586, just after rating_feedback_title
	 * (2131755584).
	 */
	public static final int rating_feedback_very_bad = 2131755585;
	public static final int rating_feedback_very_good = 2131755586;

	public static final int rating_success_tip = 2131755587;
	/**
	 * The rating_type_ fields are listed in value order, 2131755588 to 2131755592, from
	 * ad_loading_failed to poor_network.
	 */
	public static final int rating_type_ad_loading_failed = 2131755588;
	public static final int rating_type_cannot_connect = 2131755589;
	public static final int rating_type_connect_interrupted = 2131755590;
	public static final int rating_type_other = 2131755591;
	public static final int rating_type_poor_network = 2131755592;
	public static final int remote_debug_text_tip = 2131755593;
	public static final int remote_debug_will_end = 2131755594;
	public static final int search_menu_title = 2131755605;
	public static final int signal_strength = 2131755607;

	public static final int skip_open_app_native_ad = 2131755608;
	public static final int slide_to_connect_vpn = 2131755609;

	/**
	 * These seven hold consecutive values 2131755596 through 2131755602, one per digit suffix in
	 * order.
	 */
	public static final int s1 = 2131755596;
	public static final int s2 = 2131755597;
	public static final int s3 = 2131755598;
	public static final int s4 = 2131755599;
	public static final int s5 = 2131755600;
	public static final int s6 = 2131755601;
	public static final int s7 = 2131755602;

	/**
	 * start is 2131755610 and start_check_dns_failed is 2131755611, followed by the status_ trio
	 * at 2131755612 to 2131755614 and stop at 2131755615.
	 */
	public static final int start = 2131755610;
	public static final int start_check_dns_failed = 2131755611;

	public static final int status_bar_notification_info_overflow = 2131755612;
	public static final int status_connected = 2131755613;
	public static final int status_unconnected = 2131755614;
	public static final int stop = 2131755615;
	public static final int switch_region = 2131755616;

	/**
	 * download_end (2131755619) is lower than download_start (2131755620) because "end" sorts
	 * before "start". The other toast_ values from 2131755621 to 2131755632 are split between this
	 * spot and the end of the class.
	 */
	public static final int toast_download_end = 2131755619;
	public static final int toast_download_start = 2131755620;

	public static final int toast_exit_account_success = 2131755622;

	/**
	 * toast_log_success is 2131755627, one above toast_log_failed (2131755626), which is declared
	 * much further down.
	 */
	public static final int toast_log_success = 2131755627;
	public static final int toast_menu_id = 2131755628;
	public static final int toast_try_auto_conn = 2131755630;
	public static final int toast_update_line_fail = 2131755631;
	public static final int toast_vpn_service_prepare_error = 2131755632;
	/**
	 * The double underscore is part of the name and is kept as written. Its value 2131755633
	 * follows toast_vpn_service_prepare_error (2131755632).
	 */
	public static final int tray__authority = 2131755633;
	public static final int unconnected = 2131755636;

	public static final int upgrade_desc_sug = 2131755638;
	public static final int url_recover_my_account = 2131755639;

	/**
	 * The vpn_ fields from connected_time_left to status_title are 16 consecutive values,
	 * 2131755648 to 2131755663.
	 */
	public static final int vpn_connected_time_left = 2131755648;
	public static final int vpn_connecting_desc = 2131755649;
	public static final int vpn_connecting_error = 2131755650;
	public static final int vpn_connecting_interrupt_tip = 2131755651;
	public static final int vpn_connecting_step_1 = 2131755652;
	public static final int vpn_connecting_step_2 = 2131755653;
	public static final int vpn_connecting_step_3 = 2131755654;
	public static final int vpn_connecting_step_4 = 2131755655;
	public static final int vpn_disconnect_tips = 2131755656;
	public static final int vpn_have_been_connected = 2131755657;
	public static final int vpn_left_time_status_title = 2131755658;
	public static final int vpn_status_connected = 2131755659;
	public static final int vpn_status_disconnect = 2131755660;
	public static final int vpn_status_time_extend = 2131755661;
	public static final int vpn_status_time_left = 2131755662;
	public static final int vpn_status_title = 2131755663;
	/**
	 * From here to the next blank-separated group, each short-named field takes the number where
	 * its name sorts among the longer names. The values are spread over the whole range, from
	 * 2131755060 up to 2131755664, the largest in the file.
	 */
	public static final int ae = 2131755060;
	public static final int af = 2131755061;
	public static final int ar = 2131755066;
	public static final int at = 2131755067;
	public static final int au = 2131755068;
	public static final int az = 2131755069;
	public static final int be = 2131755070;
	public static final int bh = 2131755071;
	public static final int br = 2131755076;
	public static final int ca = 2131755086;
	public static final int ch = 2131755088;
	public static final int cl = 2131755093;
	public static final int cn = 2131755096;
	public static final int cu = 2131755141;
	public static final int cz = 2131755145;
	public static final int de = 2131755146;

	public static final int dk = 2131755214;
	public static final int er = 2131755215;
	public static final int es = 2131755217;
	public static final int fl = 2131755227;
	public static final int fr = 2131755228;

	public static final int hk = 2131755249;
	public static final int hu = 2131755250;
	public static final int ie = 2131755253;
	public static final int il = 2131755254;
	public static final int in = 2131755256;

	public static final int ir = 2131755457;
	public static final int it = 2131755458;
	public static final int jp = 2131755460;
	public static final int kr = 2131755461;
	public static final int lu = 2131755469;
	public static final int my = 2131755544;
	public static final int ng = 2131755553;
	public static final int nl = 2131755554;
	public static final int no = 2131755555;
	public static final int nz = 2131755559;
	public static final int ph = 2131755572;
	public static final int pk = 2131755573;
	public static final int pl = 2131755574;
	public static final int ru = 2131755595;
	public static final int sa = 2131755603;
	public static final int se = 2131755604;
	public static final int sg = 2131755606;
	public static final int th = 2131755617;
	public static final int tm = 2131755618;
	public static final int tw = 2131755634;
	public static final int uk = 2131755635;
	public static final int us = 2131755641;
	public static final int vn = 2131755642;
	public static final int za = 2131755664;

	/**
	 * Both misspellings are kept as written. The two values are far apart, 2131755637 and
	 * 2131755247, because the names start with different letters.
	 */
	public static final int unknow = 2131755637;
	public static final int have_unkonw_error = 2131755247;

	/**
	 * country_chg is declared last but has the lowest value of the three toast_loc_ fields,
	 * 2131755623; global and smart follow at 2131755624 and 2131755625.
	 */
	public static final int toast_loc_global = 2131755624;
	public static final int toast_loc_smart = 2131755625;
	public static final int toast_loc_country_chg = 2131755623;

	public static final int toast_net_error = 2131755629;

	/**
	 * toast_error_api is 2131755621, between toast_download_start (2131755620) and
	 * toast_exit_account_success (2131755622).
	 */
	public static final int toast_error_api = 2131755621;

	public static final int toast_log_failed = 2131755626;

	/**
	 * regist (2131755200) is declared before error (2131755195), although error is the lower
	 * value.
	 */
	public static final int dialog_title_regist = 2131755200;
	public static final int dialog_title_error = 2131755195;

	public static final int dialog_title_tip = 2131755202;

	public static final int dialog_desc_no_net = 2131755183;

	public static final int dialog_btn_retry = 2131755160;

	public static final int dialog_btn_update = 2131755162;

	public static final int dialog_btn_got = 2131755153;

	public static final int dialog_btn_cancel = 2131755149;

	public static final int dialog_desc_check_env = 2131755178;

	public static final int dialog_btn_pay_cancel = 2131755158;

	public static final int dialog_btn_ignore = 2131755155;

	public static final int dialog_btn_update_later = 2131755163;

	public static final int dialog_btn_close = 2131755151;

	public static final int dialog_btn_cs = 2131755152;

	public static final int dialog_btn_to_open = 2131755161;

	/**
	 * now is declared before later but holds the higher value, 2131755166 against 2131755165.
	 */
	public static final int dialog_button_change_node_now = 2131755166;

	public static final int dialog_button_change_node_later = 2131755165;
	public static final int dialog_content_change_other_node = 2131755170;

	/**
	 * The title is declared before the content, but content is 2131755190 and title is 2131755191.
	 */
	public static final int dialog_notification_title = 2131755191;
	public static final int dialog_notification_content = 2131755190;

	/**
	 * The spelling "donw" is kept as written. It holds 2131755556, one below notification_flow_up
	 * at 2131755557.
	 */
	public static final int notification_flow_donw = 2131755556;
	public static final int notification_flow_up = 2131755557;

	/**
	 * This last field holds 2131755575, between two values held by rating_ and short-named fields
	 * declared earlier. Being last in the file says nothing about its number.
	 */
	public static final int pro_link_dialog_button_accept = 2131755575;
}
