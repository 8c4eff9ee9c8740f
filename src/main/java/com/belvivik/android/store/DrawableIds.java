/*
 * Maps several hundred names to int ids through public static fields of one abstract class, with
 * no methods and no logic. Callers read a field by name; for example DrawableIds.ic_logo yields
 * 2131231185. The only state is these fields, which are assigned when the class is first
 * initialized. Names appear in ascending character order and the values rise with them, so a
 * field's neighbours in the listing hold the nearest smaller and larger ids. No call order is
 * needed beyond Java's rule that the static initializer finishes before the first field read
 * returns.
 */
package com.belvivik.android.store;

/**
 * The class is abstract although it has no abstract members; this only stops direct construction
 * with new, and no instance is needed because every member is static. It is not final, so a
 * subclass can exist, but a subclass shares these same static fields rather than getting its own
 * copies.
 */
public abstract class DrawableIds {
    /**
     * Every field below is static but not final, and that has three effects. javac does not inline
     * the value into callers, so each read fetches the field's current value. The fields cannot
     * serve as case labels in a switch, which requires constant expressions. Any assignment
     * anywhere changes the id seen by every later reader of the class loaded through the same
     * class loader.
     */
    public static int background_black_to_gray = 2131230883;
    /**
     * Adjacent names in this first run differ in value by exactly one. For example,
     * background_black_to_gray is 2131230883 and background_bottom is 2131230884, and the unit
     * step continues through background_top at 2131230903, which makes twenty-one fields in a row.
     */
    public static int background_bottom = 2131230884;
    public static int background_center = 2131230885;
    public static int background_event_filter = 2131230886;
    public static int background_event_filter_selected = 2131230887;
    public static int background_events_date_textview = 2131230888;
    public static int background_gradient_btn = 2131230889;
    public static int background_left = 2131230890;
    public static int background_normal = 2131230891;
    public static int background_playback_date_right = 2131230892;
    public static int background_right = 2131230893;
    public static int background_round_b1b1b1 = 2131230894;
    public static int background_round_ffffff = 2131230895;
    public static int background_selected_event_filter_device = 2131230896;
    public static int background_selected_event_filter_event_face = 2131230897;
    public static int background_selected_event_filter_event_type = 2131230898;
    public static int background_selected_event_filter_normal = 2131230899;
    public static int background_snooze_filter = 2131230900;
    public static int background_snooze_filter_selected = 2131230901;
    public static int background_tag = 2131230902;
    public static int background_top = 2131230903;
    /**
     * The run breaks here: background_top holds 2131230903 and bg_left_corners holds 2131230918, a
     * jump of 15. An id can therefore be worked out from a group's first value only inside an
     * unbroken run, never across a break like this one.
     */
    public static int bg_left_corners = 2131230918;
    public static int bg_top_corners = 2131230919;
    /**
     * circle_control_bg at 2131230931 is 12 above bg_top_corners. Each circle_control direction is
     * followed directly by its _landscape name, for example circle_control_top 2131230941 and
     * circle_control_top_landscape 2131230942, while circle_control_landscape itself sorts between
     * down_landscape and left and takes 2131230935.
     */
    public static int circle_control_bg = 2131230931;
    public static int circle_control_btn = 2131230932;
    public static int circle_control_down = 2131230933;
    public static int circle_control_down_landscape = 2131230934;
    public static int circle_control_landscape = 2131230935;
    public static int circle_control_left = 2131230936;
    public static int circle_control_left_landscape = 2131230937;
    public static int circle_control_reset = 2131230938;
    public static int circle_control_right = 2131230939;
    public static int circle_control_right_landscape = 2131230940;
    public static int circle_control_top = 2131230941;
    public static int circle_control_top_landscape = 2131230942;
    public static int circle_indicator = 2131230943;
    /**
     * The five custom_ fields run without gaps from 2131230963 to 2131230967, so custom_track_on
     * equals custom_seekbar_thumb plus 4. circle_indicator (2131230943) and custom_seekbar_thumb
     * differ by 20 even though they are neighbours in the listing.
     */
    public static int custom_seekbar_thumb = 2131230963;
    public static int custom_switch_track = 2131230964;
    public static int custom_thumb = 2131230965;
    public static int custom_track_off = 2131230966;
    public static int custom_track_on = 2131230967;
    public static int email_icon = 2131230973;
    /**
     * event_bottom_corners, event_playing_bg and event_top_corners take 2131230974 to 2131230976
     * purely by the character order of their middle words; email_icon sits just below them at
     * 2131230973.
     */
    public static int event_bottom_corners = 2131230974;
    public static int event_playing_bg = 2131230975;
    public static int event_top_corners = 2131230976;
    /**
     * green_linear jumps to 2131231058 from event_top_corners at 2131230976, a gap of 82. From
     * here the values climb one per field through ic_banner_placeholder at 2131231066.
     */
    public static int green_linear = 2131231058;
    /**
     * humidity is a separate field from svg_humidity_live (2131231622) and svg_ic_event_humidity
     * (2131231696). The three share a word but hold unrelated values, so reading one says nothing
     * about the others; temperature near the end of the class relates to its namesakes in the same
     * way.
     */
    public static int humidity = 2131231059;
    public static int ic_accessory = 2131231060;
    public static int ic_add_img = 2131231061;
    public static int ic_add_mode = 2131231062;
    /**
     * ic_b0110 is one of several names that carry a code such as b0110 or y0310. The same code
     * recurs under different prefixes, such as ic_dashboard_, ic_dev_setting_device_name_ and
     * ic_on_boarding_, and each combination is its own field with its own value.
     */
    public static int ic_b0110 = 2131231063;
    public static int ic_backgroud_new = 2131231064;
    public static int ic_banner_close = 2131231065;
    public static int ic_banner_placeholder = 2131231066;
    /**
     * ic_call_end_white_24dp resumes at 2131231073, seven past ic_banner_placeholder, and
     * ic_close_c at 2131231079 is again four past ic_checkbox_y at 2131231075, so this stretch is
     * split into short runs.
     */
    public static int ic_call_end_white_24dp = 2131231073;
    public static int ic_checkbox_n = 2131231074;
    public static int ic_checkbox_y = 2131231075;
    public static int ic_close_c = 2131231079;
    /**
     * Among the ic_dashboard_ codes, digits sort before letters, which is why ic_dashboard_b0210
     * (2131231080) comes before ic_dashboard_ba530 (2131231081). Word names such as disconnect,
     * mine_bg and web_open fall between the codes by the same order, which puts w0001 at
     * 2131231085, between mine_bg and web_open.
     */
    public static int ic_dashboard_b0210 = 2131231080;
    public static int ic_dashboard_ba530 = 2131231081;
    public static int ic_dashboard_ba540 = 2131231082;
    public static int ic_dashboard_disconnect = 2131231083;
    public static int ic_dashboard_mine_bg = 2131231084;
    public static int ic_dashboard_w0001 = 2131231085;
    public static int ic_dashboard_web_open = 2131231086;
    public static int ic_dashboard_y0110 = 2131231087;
    public static int ic_dashboard_y0310 = 2131231088;
    public static int ic_dashboard_y0510 = 2131231089;
    public static int ic_dashboard_y0910 = 2131231090;
    public static int ic_day_select = 2131231091;
    public static int ic_dev_about_device = 2131231092;
    /**
     * ic_dev_battery_n holds 2131231093 + (n - 1) for n from 1 to 4, and ic_dev_battery_charging_n
     * is exactly 4 more than ic_dev_battery_n. For n = 2 that gives 2131231094 and 2131231098.
     * These relations hold only for the values written here and stop holding once any one of these
     * fields is reassigned.
     */
    public static int ic_dev_battery_1 = 2131231093;
    public static int ic_dev_battery_2 = 2131231094;
    public static int ic_dev_battery_3 = 2131231095;
    public static int ic_dev_battery_4 = 2131231096;
    public static int ic_dev_battery_charging_1 = 2131231097;
    public static int ic_dev_battery_charging_2 = 2131231098;
    public static int ic_dev_battery_charging_3 = 2131231099;
    public static int ic_dev_battery_charging_4 = 2131231100;
    /**
     * The ic_dev_setting_ names form one unbroken run of 40 values, from 2131231101 for
     * ic_dev_setting_alert to 2131231140 for ic_dev_setting_wifi. Inside the run, a field's value
     * minus 2131231101 equals its position counted from zero.
     */
    public static int ic_dev_setting_alert = 2131231101;
    public static int ic_dev_setting_c_m = 2131231102;
    public static int ic_dev_setting_camera_switch = 2131231103;
    public static int ic_dev_setting_cloud_storage = 2131231104;
    /**
     * The eleven ic_dev_setting_device_name_ codes take 2131231105 to 2131231115, with b0110 first
     * and y0910 last. Codes b0110, y0210 and y0410 have a field here but none under ic_dashboard_,
     * so the set of codes differs between the two prefixes.
     */
    public static int ic_dev_setting_device_name_b0110 = 2131231105;
    public static int ic_dev_setting_device_name_b0210 = 2131231106;
    public static int ic_dev_setting_device_name_ba530 = 2131231107;
    public static int ic_dev_setting_device_name_ba540 = 2131231108;
    public static int ic_dev_setting_device_name_w0001 = 2131231109;
    public static int ic_dev_setting_device_name_y0110 = 2131231110;
    public static int ic_dev_setting_device_name_y0210 = 2131231111;
    public static int ic_dev_setting_device_name_y0310 = 2131231112;
    public static int ic_dev_setting_device_name_y0410 = 2131231113;
    public static int ic_dev_setting_device_name_y0510 = 2131231114;
    public static int ic_dev_setting_device_name_y0910 = 2131231115;
    public static int ic_dev_setting_face = 2131231116;
    public static int ic_dev_setting_firmware = 2131231117;
    public static int ic_dev_setting_guest = 2131231118;
    /**
     * ic_dev_setting_light (2131231119) and ic_dev_setting_lights (2131231120) are distinct fields
     * that differ only by the final letter; the shorter name sorts first, which puts it one lower.
     */
    public static int ic_dev_setting_light = 2131231119;
    public static int ic_dev_setting_lights = 2131231120;
    public static int ic_dev_setting_motion = 2131231121;
    public static int ic_dev_setting_network_diagnosis = 2131231122;
    public static int ic_dev_setting_night_vision = 2131231123;
    public static int ic_dev_setting_notification = 2131231124;
    public static int ic_dev_setting_paired_devices = 2131231125;
    public static int ic_dev_setting_placement_angle = 2131231126;
    public static int ic_dev_setting_power_management = 2131231127;
    public static int ic_dev_setting_privacy_mode = 2131231128;
    public static int ic_dev_setting_reboot = 2131231129;
    public static int ic_dev_setting_recording_duration = 2131231130;
    public static int ic_dev_setting_recording_mode = 2131231131;
    public static int ic_dev_setting_sd_card = 2131231132;
    public static int ic_dev_setting_sentry_mode = 2131231133;
    public static int ic_dev_setting_ss = 2131231134;
    public static int ic_dev_setting_temperature_humidity = 2131231135;
    public static int ic_dev_setting_time_zone = 2131231136;
    public static int ic_dev_setting_video_quality = 2131231137;
    public static int ic_dev_setting_volume = 2131231138;
    public static int ic_dev_setting_watermark = 2131231139;
    public static int ic_dev_setting_wifi = 2131231140;
    /**
     * ic_dev_signal_n equals 2131231141 + n for n from 0 to 3; for example, n = 2 gives
     * 2131231143. ic_dev_signal_not_online takes the next value, 2131231145, because "n" sorts
     * after every digit.
     */
    public static int ic_dev_signal_0 = 2131231141;
    public static int ic_dev_signal_1 = 2131231142;
    public static int ic_dev_signal_2 = 2131231143;
    public static int ic_dev_signal_3 = 2131231144;
    public static int ic_dev_signal_not_online = 2131231145;
    /**
     * ic_device_b0210 at 2131231146 follows every ic_dev_ name because the underscore in ic_dev_
     * sorts below the letter i in ic_device_, so the ic_dev_ and ic_device_ groups never
     * interleave.
     */
    public static int ic_device_b0210 = 2131231146;
    public static int ic_device_mode_ques = 2131231147;
    public static int ic_device_notifi = 2131231148;
    public static int ic_device_setting_update = 2131231149;
    public static int ic_device_share = 2131231150;
    /**
     * ic_doorbell_n and ic_doorbell_s take 2131231151 and 2131231152; the _n name is one below the
     * _s name here, as with several n/s pairs further down.
     */
    public static int ic_doorbell_n = 2131231151;
    public static int ic_doorbell_s = 2131231152;
    public static int ic_duration_select = 2131231153;
    public static int ic_empty_dashboard = 2131231154;
    public static int ic_events = 2131231155;
    public static int ic_help = 2131231156;
    /**
     * The ic_help_center_ suffixes 001, 210, 310, 410, 510 and jz sort in that order and take
     * 2131231157 to 2131231162 without gaps, one above ic_help at 2131231156.
     */
    public static int ic_help_center_001 = 2131231157;
    public static int ic_help_center_210 = 2131231158;
    public static int ic_help_center_310 = 2131231159;
    public static int ic_help_center_410 = 2131231160;
    public static int ic_help_center_510 = 2131231161;
    public static int ic_help_center_jz = 2131231162;
    public static int ic_ifttt = 2131231163;
    /**
     * ic_item_s (2131231164) sorts before ic_item_select_n and ic_item_select_s because it is
     * their prefix, and ic_item_x then follows at 2131231167.
     */
    public static int ic_item_s = 2131231164;
    public static int ic_item_select_n = 2131231165;
    public static int ic_item_select_s = 2131231166;
    public static int ic_item_x = 2131231167;
    /**
     * ic_j_i_a and ic_j_j take 2131231168 and 2131231169. ic_launcher_foreground then skips to
     * 2131231171, so no field in this class holds 2131231170.
     */
    public static int ic_j_i_a = 2131231168;
    public static int ic_j_j = 2131231169;
    public static int ic_launcher_foreground = 2131231171;
    public static int ic_lights_rules_delete = 2131231172;
    /**
     * For down, left, right and top, ic_live_X_p is one above ic_live_X; for example, ic_live_left
     * is 2131231175 and ic_live_left_p is 2131231176. ic_live_light_nor and ic_live_light_sel sit
     * between left_p and right, so the direction pairs are not evenly spaced.
     */
    public static int ic_live_down = 2131231173;
    public static int ic_live_down_p = 2131231174;
    public static int ic_live_left = 2131231175;
    public static int ic_live_left_p = 2131231176;
    public static int ic_live_light_nor = 2131231177;
    public static int ic_live_light_sel = 2131231178;
    public static int ic_live_right = 2131231179;
    public static int ic_live_right_p = 2131231180;
    public static int ic_live_top = 2131231181;
    public static int ic_live_top_p = 2131231182;
    /**
     * ic_loading_view_fail (2131231183) is one below ic_loading_view_success, because "f" sorts
     * before "s".
     */
    public static int ic_loading_view_fail = 2131231183;
    public static int ic_loading_view_success = 2131231184;
    public static int ic_logo = 2131231185;
    /**
     * The four ic_mode_ names take 2131231186 to 2131231189 in the order away, custom, home, more;
     * ic_add_mode and ic_no_mode sit far from this group because their prefixes differ.
     */
    public static int ic_mode_away = 2131231186;
    public static int ic_mode_custom = 2131231187;
    public static int ic_mode_home = 2131231188;
    public static int ic_mode_more = 2131231189;
    public static int ic_motion_setting_1 = 2131231190;
    public static int ic_motion_setting_bg = 2131231191;
    public static int ic_motion_setting_off = 2131231192;
    /**
     * ic_nav_help jumps to 2131231197 from ic_motion_setting_off at 2131231192, a gap of 5.
     */
    public static int ic_nav_help = 2131231197;
    public static int ic_nav_help_event = 2131231198;
    public static int ic_network = 2131231199;
    public static int ic_network_error = 2131231200;
    public static int ic_network_loading = 2131231201;
    public static int ic_no_mode = 2131231202;
    public static int ic_notifysvg = 2131231203;
    /**
     * The ic_on_boarding_ names span 2131231204 to 2131231271 without gaps. Inside them, step
     * numbers order by character rather than by number, so a field's position does not follow its
     * step count.
     */
    public static int ic_on_boarding_b0110 = 2131231204;
    public static int ic_on_boarding_b0110_bindb0210_step1 = 2131231205;
    public static int ic_on_boarding_b0110_step1 = 2131231206;
    public static int ic_on_boarding_b0110_step2 = 2131231207;
    public static int ic_on_boarding_b0110_step3_fail = 2131231208;
    public static int ic_on_boarding_ba530 = 2131231209;
    public static int ic_on_boarding_ba530_category = 2131231210;
    public static int ic_on_boarding_ba530_step1 = 2131231211;
    /**
     * ic_on_boarding_ba530_step11_1 (2131231212) comes after ba530_step1 (2131231211) only because
     * step1 is a whole prefix of it; compare the y0110 step names below, where the order turns the
     * other way.
     */
    public static int ic_on_boarding_ba530_step11_1 = 2131231212;
    public static int ic_on_boarding_ba540 = 2131231213;
    public static int ic_on_boarding_camera310_step1 = 2131231214;
    public static int ic_on_boarding_camera310_step2 = 2131231215;
    public static int ic_on_boarding_camera510_step1 = 2131231216;
    public static int ic_on_boarding_camera510_step2 = 2131231217;
    public static int ic_on_boarding_camera910_step1 = 2131231218;
    /**
     * ic_on_boarding_camera_step1_1 (2131231219) follows camera910_step1 because the digit 9 sorts
     * below the underscore, so the numbered camera names come before the plain camera_ ones.
     */
    public static int ic_on_boarding_camera_step1_1 = 2131231219;
    public static int ic_on_boarding_camera_step2 = 2131231220;
    public static int ic_on_boarding_camera_step3 = 2131231221;
    public static int ic_on_boarding_camera_step7_1 = 2131231222;
    public static int ic_on_boarding_camera_step7_2 = 2131231223;
    public static int ic_on_boarding_camera_step8 = 2131231224;
    public static int ic_on_boarding_chime = 2131231225;
    public static int ic_on_boarding_chime_category = 2131231226;
    public static int ic_on_boarding_chime_step1 = 2131231227;
    public static int ic_on_boarding_chime_step3 = 2131231228;
    public static int ic_on_boarding_chime_step4 = 2131231229;
    public static int ic_on_boarding_chime_step6 = 2131231230;
    public static int ic_on_boarding_doorbell = 2131231231;
    public static int ic_on_boarding_doorbell_step2 = 2131231232;
    /**
     * ic_on_boarding_doorbell_step30, step31 and step32 take 2131231233 to 2131231235 and come
     * before step5 (2131231236) and step9 (2131231237), because names compare one character at a
     * time and "3" sorts below "5".
     */
    public static int ic_on_boarding_doorbell_step30 = 2131231233;
    public static int ic_on_boarding_doorbell_step31 = 2131231234;
    public static int ic_on_boarding_doorbell_step32 = 2131231235;
    public static int ic_on_boarding_doorbell_step5 = 2131231236;
    public static int ic_on_boarding_doorbell_step9 = 2131231237;
    public static int ic_on_boarding_y0110 = 2131231238;
    public static int ic_on_boarding_y0110_category = 2131231239;
    /**
     * Every y0110 power_step name comes before the plain y0110 step names because "p" sorts below
     * "s"; power_step4_1_1 at 2131231244 sits right after power_step4_1 at 2131231243.
     */
    public static int ic_on_boarding_y0110_power_step1_2 = 2131231240;
    public static int ic_on_boarding_y0110_power_step2_1 = 2131231241;
    public static int ic_on_boarding_y0110_power_step3_1 = 2131231242;
    public static int ic_on_boarding_y0110_power_step4_1 = 2131231243;
    public static int ic_on_boarding_y0110_power_step4_1_1 = 2131231244;
    /**
     * ic_on_boarding_y0110_step11_1 (2131231245) comes before step1_1 (2131231246) because, after
     * "step1", the digit "1" sorts below "_". A higher step number can therefore hold a lower
     * value.
     */
    public static int ic_on_boarding_y0110_step11_1 = 2131231245;
    public static int ic_on_boarding_y0110_step1_1 = 2131231246;
    public static int ic_on_boarding_y0110_step1_2 = 2131231247;
    public static int ic_on_boarding_y0110_step2_1 = 2131231248;
    public static int ic_on_boarding_y0110_step3_1 = 2131231249;
    public static int ic_on_boarding_y0110_step4_1 = 2131231250;
    public static int ic_on_boarding_y0110_step5_1 = 2131231251;
    public static int ic_on_boarding_y0110_step5_2 = 2131231252;
    public static int ic_on_boarding_y0110_step6_1 = 2131231253;
    public static int ic_on_boarding_y0110_step7_1 = 2131231254;
    public static int ic_on_boarding_y0110_step8_1 = 2131231255;
    public static int ic_on_boarding_y0110_step8_1_1 = 2131231256;
    public static int ic_on_boarding_y0210 = 2131231257;
    public static int ic_on_boarding_y0210_category = 2131231258;
    public static int ic_on_boarding_y0210_step1_1 = 2131231259;
    public static int ic_on_boarding_y0210_step2_1 = 2131231260;
    public static int ic_on_boarding_y0210_step3_1 = 2131231261;
    public static int ic_on_boarding_y0210_step4_1 = 2131231262;
    public static int ic_on_boarding_y0210_step7_1 = 2131231263;
    public static int ic_on_boarding_y0210_step7_2 = 2131231264;
    public static int ic_on_boarding_y0210_step8 = 2131231265;
    /**
     * Only ba530, chime, y0110, y0210, y0410 and y0510 have an ic_on_boarding_ …_category field;
     * y0310 and y0910 have none, so a category name cannot be formed for every code.
     */
    public static int ic_on_boarding_y0310 = 2131231266;
    public static int ic_on_boarding_y0410 = 2131231267;
    public static int ic_on_boarding_y0410_category = 2131231268;
    public static int ic_on_boarding_y0510 = 2131231269;
    public static int ic_on_boarding_y0510_category = 2131231270;
    public static int ic_on_boarding_y0910 = 2131231271;
    /**
     * The four ic_placeholder_ fields run from 2131231272 to 2131231275, with
     * ic_placeholder_default just before default_timeline; svg_ic_placeholder_dashboard
     * (2131231805) is a separate field with an unrelated value.
     */
    public static int ic_placeholder_avatar = 2131231272;
    public static int ic_placeholder_dashboard = 2131231273;
    public static int ic_placeholder_default = 2131231274;
    public static int ic_placeholder_default_timeline = 2131231275;
    public static int ic_playback_audio_off = 2131231276;
    public static int ic_playback_audio_on = 2131231277;
    public static int ic_playback_del_video = 2131231278;
    public static int ic_playback_download = 2131231279;
    public static int ic_playback_event_top = 2131231280;
    public static int ic_playback_face = 2131231281;
    public static int ic_playback_pause = 2131231282;
    public static int ic_playback_record_bu = 2131231283;
    /**
     * ic_playback_record_bu, record_off and record_on take 2131231283 to 2131231285, ordered by
     * the letters after record_.
     */
    public static int ic_playback_record_off = 2131231284;
    public static int ic_playback_record_on = 2131231285;
    /**
     * ic_playback_speed_land_15 (2131231287) falls between _1 (2131231286) and _2 (2131231288),
     * because "15" sorts after "1" and before "2" when compared by character.
     */
    public static int ic_playback_speed_land_1 = 2131231286;
    public static int ic_playback_speed_land_15 = 2131231287;
    public static int ic_playback_speed_land_2 = 2131231288;
    public static int ic_playback_start = 2131231289;
    public static int ic_profile_icon_add = 2131231290;
    public static int ic_settings = 2131231291;
    public static int ic_settings_n = 2131231292;
    public static int ic_sleep_mode_is_on = 2131231293;
    public static int ic_transparent = 2131231294;
    /**
     * ic_video_alarm and ic_video_alarm_disable take 2131231298 and 2131231299, after a jump of 4
     * from ic_transparent at 2131231294.
     */
    public static int ic_video_alarm = 2131231298;
    public static int ic_video_alarm_disable = 2131231299;
    /**
     * Both the spelling _disable and the spelling _disabled occur in the clarity names.
     * ic_video_clarity_720_disable (2131231305) and ic_video_clarity_720_disabled (2131231306) are
     * two separate fields, and picking one spelling for another yields a different value.
     */
    public static int ic_video_clarity_1080 = 2131231300;
    public static int ic_video_clarity_1080_disable = 2131231301;
    public static int ic_video_clarity_2k = 2131231302;
    public static int ic_video_clarity_2k_disable = 2131231303;
    public static int ic_video_clarity_720 = 2131231304;
    public static int ic_video_clarity_720_disable = 2131231305;
    public static int ic_video_clarity_720_disabled = 2131231306;
    public static int ic_video_clarity_auto = 2131231307;
    public static int ic_video_clarity_auto_disabled = 2131231308;
    /**
     * Each ic_video_clarity_ name with a _510 twin is followed directly by that twin at one more;
     * for example, hd is 2131231309 and hd_510 is 2131231310, and hd_disabled is 2131231311 and
     * hd_disabled_510 is 2131231312.
     */
    public static int ic_video_clarity_hd = 2131231309;
    public static int ic_video_clarity_hd_510 = 2131231310;
    public static int ic_video_clarity_hd_disabled = 2131231311;
    public static int ic_video_clarity_hd_disabled_510 = 2131231312;
    public static int ic_video_clarity_null = 2131231313;
    public static int ic_video_clarity_null_disabled = 2131231314;
    public static int ic_video_clarity_sd = 2131231315;
    public static int ic_video_clarity_sd_510 = 2131231316;
    public static int ic_video_clarity_sd_disabled = 2131231317;
    public static int ic_video_clarity_sd_disabled_510 = 2131231318;
    /**
     * ic_video_light_close, disable and open take 2131231319 to 2131231321 in that order, and this
     * trio has no _510 twins.
     */
    public static int ic_video_light_close = 2131231319;
    public static int ic_video_light_disable = 2131231320;
    public static int ic_video_light_open = 2131231321;
    /**
     * Where an ic_video_ name has a _510 twin, the twin's value is the plain value plus one,
     * because "_5" sorts before any letter suffix that follows. For example, ic_video_speak_p is
     * 2131231345 and ic_video_speak_p_510 is 2131231346.
     */
    public static int ic_video_menu_close = 2131231322;
    public static int ic_video_menu_close_510 = 2131231323;
    public static int ic_video_menu_open = 2131231324;
    public static int ic_video_menu_open_510 = 2131231325;
    public static int ic_video_playback = 2131231326;
    public static int ic_video_record_bg = 2131231327;
    public static int ic_video_record_bg_510 = 2131231328;
    public static int ic_video_record_bg_check = 2131231329;
    public static int ic_video_record_bg_check_510 = 2131231330;
    public static int ic_video_record_disabled = 2131231331;
    public static int ic_video_record_disabled_510 = 2131231332;
    public static int ic_video_reply_disabled = 2131231333;
    public static int ic_video_reply_disabled_510 = 2131231334;
    public static int ic_video_reply_n = 2131231335;
    public static int ic_video_reply_n_510 = 2131231336;
    public static int ic_video_snapshot_disabled = 2131231337;
    public static int ic_video_snapshot_disabled_510 = 2131231338;
    public static int ic_video_snapshot_n = 2131231339;
    public static int ic_video_snapshot_n_510 = 2131231340;
    public static int ic_video_speak_bg = 2131231341;
    public static int ic_video_speak_bg_510 = 2131231342;
    public static int ic_video_speak_disabled = 2131231343;
    public static int ic_video_speak_disabled_510 = 2131231344;
    public static int ic_video_speak_p = 2131231345;
    public static int ic_video_speak_p_510 = 2131231346;
    public static int ic_video_tone_disabled = 2131231347;
    public static int ic_video_tone_disabled_510 = 2131231348;
    /**
     * Each tone has four consecutive fields: plain, _510, _disabled and _disabled_510. Female runs
     * from 2131231349 to 2131231352, male from 2131231353 to 2131231356, and neutral from
     * 2131231359 to 2131231362; tone_disabled and its _510 twin sit before all three at 2131231347
     * and 2131231348.
     */
    public static int ic_video_tone_female = 2131231349;
    public static int ic_video_tone_female_510 = 2131231350;
    public static int ic_video_tone_female_disabled = 2131231351;
    public static int ic_video_tone_female_disabled_510 = 2131231352;
    public static int ic_video_tone_male = 2131231353;
    public static int ic_video_tone_male_510 = 2131231354;
    public static int ic_video_tone_male_disabled = 2131231355;
    public static int ic_video_tone_male_disabled_510 = 2131231356;
    /**
     * ic_video_tone_n and its _510 twin take 2131231357 and 2131231358, between the male and
     * neutral groups, because the shorter "n" name sorts before "neutral".
     */
    public static int ic_video_tone_n = 2131231357;
    public static int ic_video_tone_n_510 = 2131231358;
    public static int ic_video_tone_neutral = 2131231359;
    public static int ic_video_tone_neutral_510 = 2131231360;
    public static int ic_video_tone_neutral_disabled = 2131231361;
    public static int ic_video_tone_neutral_disabled_510 = 2131231362;
    public static int ic_video_volume_close = 2131231363;
    public static int ic_video_volume_close_510 = 2131231364;
    /**
     * ic_video_volume_disableb is spelled as shown and holds 2131231365, with its _510 twin at
     * 2131231366, between the close pair and the open pair.
     */
    public static int ic_video_volume_disableb = 2131231365;
    public static int ic_video_volume_disableb_510 = 2131231366;
    public static int ic_video_volume_open = 2131231367;
    public static int ic_video_volume_open_510 = 2131231368;
    public static int ic_welcome = 2131231369;
    public static int ic_welcome_new = 2131231370;
    /**
     * The three ic_yNNNN_pair_failed fields take 2131231371 to 2131231373. ic_y_g_g_t follows at
     * 2131231374 because digits sort below the underscore.
     */
    public static int ic_y0310_pair_failed = 2131231371;
    public static int ic_y0510_pair_failed = 2131231372;
    public static int ic_y0910_pair_failed = 2131231373;
    public static int ic_y_g_g_t = 2131231374;
    public static int live_full_screen = 2131231375;
    public static int live_nav_back = 2131231376;
    /**
     * multi_choose_close jumps to 2131231411 from live_nav_back at 2131231376, a gap of 35, and
     * offline_bg then jumps again by 15 to 2131231427.
     */
    public static int multi_choose_close = 2131231411;
    public static int multi_live_add = 2131231412;
    public static int offline_bg = 2131231427;
    public static int password_icon = 2131231428;
    public static int playback_fullscreen = 2131231429;
    public static int playback_snapshot = 2131231430;
    /**
     * playback_speed_1, _15 and _2 take 2131231431 to 2131231433. Like the ic_playback_speed_land_
     * names, 15 falls between 1 and 2, and these three are separate fields from those.
     */
    public static int playback_speed_1 = 2131231431;
    public static int playback_speed_15 = 2131231432;
    public static int playback_speed_2 = 2131231433;
    public static int progress_bar_status = 2131231434;
    /**
     * From ripple_item at 2131231496 through temperature at 2131231848, values run without a gap,
     * 353 fields in all. Any field in that span equals 2131231496 plus the number of fields before
     * it in the span; for example, speed, the 124th, is 2131231496 + 123 = 2131231619.
     */
    public static int ripple_item = 2131231496;
    public static int ripple_item_oval = 2131231497;
    public static int ripple_item_setting = 2131231498;
    public static int ripple_item_setting_boarding = 2131231499;
    public static int ripple_item_setting_new = 2131231500;
    /**
     * The selector_ names run from selector_bind_agree at 2131231501 to
     * selector_white_text_color_510 at 2131231568, right after the five ripple_ fields.
     */
    public static int selector_bind_agree = 2131231501;
    public static int selector_change_number = 2131231502;
    public static int selector_change_sound_select = 2131231503;
    public static int selector_detection_sentivity = 2131231504;
    /**
     * selector_direction_reset (2131231507) sorts between left and right, so the four direction
     * values are not consecutive: down 2131231505, left 2131231506, right 2131231508, top
     * 2131231509.
     */
    public static int selector_direction_down = 2131231505;
    public static int selector_direction_left = 2131231506;
    public static int selector_direction_reset = 2131231507;
    public static int selector_direction_right = 2131231508;
    public static int selector_direction_top = 2131231509;
    public static int selector_doorbell_open_close = 2131231510;
    public static int selector_event_audio = 2131231511;
    public static int selector_event_filter = 2131231512;
    public static int selector_event_full_screen = 2131231513;
    public static int selector_event_play = 2131231514;
    public static int selector_face_delete_select = 2131231515;
    public static int selector_history_delete_select = 2131231516;
    public static int selector_human_detec_notify = 2131231517;
    public static int selector_human_detec_record = 2131231518;
    public static int selector_item_open_close = 2131231519;
    public static int selector_item_select = 2131231520;
    public static int selector_item_select_2 = 2131231521;
    public static int selector_live_alarm = 2131231522;
    /**
     * The clarity selectors sort as 1080, 2k, 720 by their first character, so
     * selector_live_clarity_2k (2131231524) lies between 1080 (2131231523) and 720 (2131231525).
     * The hd and sd entries each have a _510 twin at one more.
     */
    public static int selector_live_clarity_1080 = 2131231523;
    public static int selector_live_clarity_2k = 2131231524;
    public static int selector_live_clarity_720 = 2131231525;
    public static int selector_live_clarity_auto = 2131231526;
    public static int selector_live_clarity_hd = 2131231527;
    public static int selector_live_clarity_hd_510 = 2131231528;
    public static int selector_live_clarity_null = 2131231529;
    public static int selector_live_clarity_sd = 2131231530;
    public static int selector_live_clarity_sd_510 = 2131231531;
    public static int selector_live_light = 2131231532;
    public static int selector_live_menu_open = 2131231533;
    public static int selector_live_menu_open_510 = 2131231534;
    public static int selector_live_record = 2131231535;
    public static int selector_live_record_510 = 2131231536;
    public static int selector_live_reply = 2131231537;
    public static int selector_live_reply_510 = 2131231538;
    public static int selector_live_snapshot = 2131231539;
    public static int selector_live_snapshot_510 = 2131231540;
    public static int selector_live_speak = 2131231541;
    public static int selector_live_speak_510 = 2131231542;
    /**
     * Each selector_live_tone_ name is followed by its _510 twin at one more: female 2131231543
     * and 2131231544, male 2131231545 and 2131231546, neutral 2131231547 and 2131231548, original
     * 2131231549 and 2131231550.
     */
    public static int selector_live_tone_female = 2131231543;
    public static int selector_live_tone_female_510 = 2131231544;
    public static int selector_live_tone_male = 2131231545;
    public static int selector_live_tone_male_510 = 2131231546;
    public static int selector_live_tone_neutral = 2131231547;
    public static int selector_live_tone_neutral_510 = 2131231548;
    public static int selector_live_tone_original = 2131231549;
    public static int selector_live_tone_original_510 = 2131231550;
    public static int selector_live_volume = 2131231551;
    public static int selector_live_volume_510 = 2131231552;
    /**
     * The four selector_navigation_ fields take 2131231553 to 2131231556 in the order device,
     * event, mine, security.
     */
    public static int selector_navigation_device = 2131231553;
    public static int selector_navigation_event = 2131231554;
    public static int selector_navigation_mine = 2131231555;
    public static int selector_navigation_security = 2131231556;
    /**
     * selector_on_calling_female, male and neutral take 2131231557 to 2131231559, before
     * selector_on_device_remove_radio, because "c" sorts below "d".
     */
    public static int selector_on_calling_female = 2131231557;
    public static int selector_on_calling_male = 2131231558;
    public static int selector_on_calling_neutral = 2131231559;
    public static int selector_on_device_remove_radio = 2131231560;
    public static int selector_on_live_audio_toggle = 2131231561;
    public static int selector_on_live_light = 2131231562;
    public static int selector_on_playback_audio_mute = 2131231563;
    public static int selector_on_playback_record = 2131231564;
    public static int selector_playback_start_puase = 2131231565;
    public static int selector_snooze_filter = 2131231566;
    /**
     * selector_white_text_color and its _510 twin at 2131231567 and 2131231568 end the selector_
     * names; shape_circle_device_offline starts the shape_ names at 2131231569.
     */
    public static int selector_white_text_color = 2131231567;
    public static int selector_white_text_color_510 = 2131231568;
    /**
     * shape_circle_device_offline (2131231569) is one below shape_circle_device_online
     * (2131231570), because "f" sorts below "n".
     */
    public static int shape_circle_device_offline = 2131231569;
    public static int shape_circle_device_online = 2131231570;
    public static int shape_circle_line_ffffff = 2131231571;
    public static int shape_dashline = 2131231572;
    /**
     * The seven shape_gradient_ names take 2131231573 to 2131231579. Each shorter name sorts
     * before its longer extension, so bottom precedes bottom_no_corner, and line precedes
     * line_bottom.
     */
    public static int shape_gradient_bottom = 2131231573;
    public static int shape_gradient_bottom_no_corner = 2131231574;
    public static int shape_gradient_dashboard_event = 2131231575;
    public static int shape_gradient_line = 2131231576;
    public static int shape_gradient_line_bottom = 2131231577;
    public static int shape_gradient_top = 2131231578;
    public static int shape_gradient_top_no_corner = 2131231579;
    public static int shape_guide_setting = 2131231580;
    public static int shape_help_center_tv = 2131231581;
    public static int shape_line_divide = 2131231582;
    public static int shape_live_speed = 2131231583;
    public static int shape_playback_speed = 2131231584;
    public static int shape_round_circle_2abbc1 = 2131231585;
    public static int shape_round_circle_f6f6f6 = 2131231586;
    /**
     * The shape_round_corner suffixes that start with a digit, such as _0000 (2131231588) and
     * _10dp (2131231589), sort before every suffix that starts with a letter; plain
     * shape_round_corner comes first at 2131231587.
     */
    public static int shape_round_corner = 2131231587;
    public static int shape_round_corner_0000 = 2131231588;
    public static int shape_round_corner_10dp = 2131231589;
    public static int shape_round_corner_142abbc1 = 2131231590;
    public static int shape_round_corner_142abbc1_stroke = 2131231591;
    public static int shape_round_corner_47bfc4_4 = 2131231592;
    public static int shape_round_corner_666666 = 2131231593;
    public static int shape_round_corner_a6000000 = 2131231594;
    public static int shape_round_corner_dark_6dp = 2131231595;
    public static int shape_round_corner_f5f5f5 = 2131231596;
    public static int shape_round_corner_f6f6f6 = 2131231597;
    public static int shape_round_corner_f6f7f9 = 2131231598;
    public static int shape_round_corner_fafafa = 2131231599;
    public static int shape_round_corner_ffffff = 2131231600;
    public static int shape_round_corner_ffffff_2 = 2131231601;
    public static int shape_round_corner_ffffff_4 = 2131231602;
    public static int shape_round_corner_history_event = 2131231603;
    public static int shape_round_corner_line = 2131231604;
    public static int shape_round_corner_line_dedede = 2131231605;
    public static int shape_round_corner_line_ffffff = 2131231606;
    public static int shape_round_corner_primary = 2131231607;
    public static int shape_round_corner_primary_tone = 2131231608;
    public static int shape_round_ed7070 = 2131231609;
    /**
     * The shape_round_radius4_ names (2131231610 to 2131231612) come before
     * shape_round_radius_detection_ names (2131231613 and 2131231614) because the digit 4 sorts
     * below the underscore.
     */
    public static int shape_round_radius4_abcdf3 = 2131231610;
    public static int shape_round_radius4_c7eeee = 2131231611;
    public static int shape_round_radius4_ffffa15a = 2131231612;
    public static int shape_round_radius_detection_save_landscape = 2131231613;
    public static int shape_round_radius_detection_save_portation = 2131231614;
    public static int shape_seek_bar_custom = 2131231615;
    public static int shape_setting_item = 2131231616;
    public static int shape_setting_item_boarding = 2131231617;
    public static int shape_update_firmware_text_bg = 2131231618;
    /**
     * speed (2131231619) is its own field, distinct from shape_live_speed (2131231583) and
     * svg_speed_live (2131231846), even though the three share a word.
     */
    public static int speed = 2131231619;
    /**
     * sv_ic_motion_setting_help differs by one letter from svg_ic_motion_setting_help and holds
     * 2131231620 against that field's 2131231762. Referencing one in place of the other compiles
     * and silently yields the other id.
     */
    public static int sv_ic_motion_setting_help = 2131231620;
    /**
     * svg_event_full_screen (2131231621) is separate from selector_event_full_screen (2131231513);
     * it begins the svg_ names, which run to svg_temperature_live at 2131231847.
     */
    public static int svg_event_full_screen = 2131231621;
    public static int svg_humidity_live = 2131231622;
    public static int svg_ic_accept = 2131231623;
    public static int svg_ic_action_next = 2131231624;
    public static int svg_ic_action_previous = 2131231625;
    /**
     * The eight svg_ic_add_reply_ fields run without gaps from down at 2131231626 to stop at
     * 2131231633, in the order down, idle, pause, play, record, replay, reset, stop.
     */
    public static int svg_ic_add_reply_down = 2131231626;
    public static int svg_ic_add_reply_idle = 2131231627;
    public static int svg_ic_add_reply_pause = 2131231628;
    public static int svg_ic_add_reply_play = 2131231629;
    public static int svg_ic_add_reply_record = 2131231630;
    public static int svg_ic_add_reply_replay = 2131231631;
    public static int svg_ic_add_reply_reset = 2131231632;
    public static int svg_ic_add_reply_stop = 2131231633;
    public static int svg_ic_add_zone = 2131231634;
    /**
     * svg_ic_alexa and svg_ic_alexa_link take 2131231635 and 2131231636. svg_icon_alexa_failure
     * and svg_icon_alexa_link_success are separate fields far below, at 2131231839 and 2131231840.
     */
    public static int svg_ic_alexa = 2131231635;
    public static int svg_ic_alexa_link = 2131231636;
    public static int svg_ic_b_x_z = 2131231637;
    public static int svg_ic_baby_cry = 2131231638;
    public static int svg_ic_barnd_font = 2131231639;
    public static int svg_ic_battery = 2131231640;
    public static int svg_ic_brand = 2131231641;
    public static int svg_ic_brand_hourse = 2131231642;
    /**
     * The calling-tone names come in _n, _s and _s_reply triples for female, male and neutral,
     * from 2131231643 to 2131231651; origin has only _n and _s, at 2131231652 and 2131231653.
     */
    public static int svg_ic_calling_tone_female_n = 2131231643;
    public static int svg_ic_calling_tone_female_s = 2131231644;
    public static int svg_ic_calling_tone_female_s_reply = 2131231645;
    public static int svg_ic_calling_tone_male_n = 2131231646;
    public static int svg_ic_calling_tone_male_s = 2131231647;
    public static int svg_ic_calling_tone_male_s_reply = 2131231648;
    public static int svg_ic_calling_tone_neutral_n = 2131231649;
    public static int svg_ic_calling_tone_neutral_s = 2131231650;
    public static int svg_ic_calling_tone_neutral_s_reply = 2131231651;
    public static int svg_ic_calling_tone_origin_n = 2131231652;
    public static int svg_ic_calling_tone_origin_s = 2131231653;
    /**
     * In the _normal and _press pairs, _normal is always the lower of the two, as here with
     * 2131231654 and 2131231655 and again with face_select at 2131231720 and history_select at
     * 2131231737.
     */
    public static int svg_ic_change_sound_select_normal = 2131231654;
    public static int svg_ic_change_sound_select_press = 2131231655;
    public static int svg_ic_clear_all_zone = 2131231656;
    public static int svg_ic_close_black = 2131231657;
    public static int svg_ic_contact_us_add = 2131231658;
    public static int svg_ic_contact_us_camera = 2131231659;
    public static int svg_ic_contact_us_delete = 2131231660;
    public static int svg_ic_dashboard_add_black = 2131231661;
    public static int svg_ic_dashboard_add_white = 2131231662;
    public static int svg_ic_dashboard_call = 2131231663;
    public static int svg_ic_dashboard_device_delete = 2131231664;
    public static int svg_ic_dashboard_disconnect = 2131231665;
    public static int svg_ic_dashboard_dismount = 2131231666;
    public static int svg_ic_dashboard_drag = 2131231667;
    public static int svg_ic_dashboard_force_update = 2131231668;
    public static int svg_ic_dashboard_guide_background = 2131231669;
    public static int svg_ic_dashboard_live = 2131231670;
    public static int svg_ic_dashboard_livechat_black = 2131231671;
    public static int svg_ic_dashboard_livechat_white = 2131231672;
    public static int svg_ic_dashboard_modify = 2131231673;
    public static int svg_ic_dashboard_more = 2131231674;
    public static int svg_ic_dashboard_multi = 2131231675;
    /**
     * The three svg_ic_dashboard_sort_ fields take 2131231676 to 2131231678 in the order black,
     * gray, white.
     */
    public static int svg_ic_dashboard_sort_black = 2131231676;
    public static int svg_ic_dashboard_sort_gray = 2131231677;
    public static int svg_ic_dashboard_sort_white = 2131231678;
    public static int svg_ic_dashboard_web_close = 2131231679;
    public static int svg_ic_dashboard_web_refresh = 2131231680;
    public static int svg_ic_del_img = 2131231681;
    public static int svg_ic_deny = 2131231682;
    public static int svg_ic_detection_sensitivity_normal = 2131231683;
    public static int svg_ic_detection_sensitivity_select = 2131231684;
    public static int svg_ic_dev_setting_csl = 2131231685;
    public static int svg_ic_device_remove_radio_n = 2131231686;
    public static int svg_ic_device_remove_radio_s = 2131231687;
    public static int svg_ic_empty_condition = 2131231688;
    public static int svg_ic_empty_data = 2131231689;
    public static int svg_ic_empty_event = 2131231690;
    public static int svg_ic_empty_network_dashboard = 2131231691;
    public static int svg_ic_empty_notification = 2131231692;
    public static int svg_ic_event_covered_face = 2131231693;
    public static int svg_ic_event_history_call = 2131231694;
    public static int svg_ic_event_history_dismount = 2131231695;
    public static int svg_ic_event_humidity = 2131231696;
    public static int svg_ic_event_passed_by = 2131231697;
    public static int svg_ic_event_pet = 2131231698;
    public static int svg_ic_event_safe_zone = 2131231699;
    public static int svg_ic_event_temperature = 2131231700;
    public static int svg_ic_event_vehicle = 2131231701;
    public static int svg_ic_event_video_download = 2131231702;
    public static int svg_ic_event_video_fullscreen_on = 2131231703;
    public static int svg_ic_event_video_human_report = 2131231704;
    public static int svg_ic_event_video_pause = 2131231705;
    public static int svg_ic_event_video_play = 2131231706;
    public static int svg_ic_event_video_screen_off = 2131231707;
    /**
     * svg_ic_event_video_sound_off, off_new, on and on_new take 2131231708 to 2131231711; each
     * _new name sits one above its plain name.
     */
    public static int svg_ic_event_video_sound_off = 2131231708;
    public static int svg_ic_event_video_sound_off_new = 2131231709;
    public static int svg_ic_event_video_sound_on = 2131231710;
    public static int svg_ic_event_video_sound_on_new = 2131231711;
    public static int svg_ic_event_volume = 2131231712;
    public static int svg_ic_events_motion = 2131231713;
    public static int svg_ic_eye_close = 2131231714;
    public static int svg_ic_eye_open = 2131231715;
    public static int svg_ic_face_check = 2131231716;
    public static int svg_ic_face_dec_delete = 2131231717;
    public static int svg_ic_face_modify = 2131231718;
    public static int svg_ic_face_rec_delete = 2131231719;
    public static int svg_ic_face_select_normal = 2131231720;
    public static int svg_ic_face_select_press = 2131231721;
    public static int svg_ic_filter_call = 2131231722;
    public static int svg_ic_filter_checked = 2131231723;
    public static int svg_ic_filter_dismount = 2131231724;
    public static int svg_ic_filter_filter = 2131231725;
    public static int svg_ic_filter_pass_by = 2131231726;
    public static int svg_ic_guidview_left_arrow = 2131231727;
    public static int svg_ic_guidview_right_arrow = 2131231728;
    /**
     * svg_ic_history_call and call_select, dismount and dismount_select, and passed_by and
     * passed_by_select each pair as one value and that value plus one. drawer_handle and
     * missed_call fall between them at 2131231733 and 2131231734.
     */
    public static int svg_ic_history_call = 2131231729;
    public static int svg_ic_history_call_select = 2131231730;
    public static int svg_ic_history_dismount = 2131231731;
    public static int svg_ic_history_dismount_select = 2131231732;
    public static int svg_ic_history_drawer_handle = 2131231733;
    public static int svg_ic_history_missed_call = 2131231734;
    public static int svg_ic_history_passed_by = 2131231735;
    public static int svg_ic_history_passed_by_select = 2131231736;
    public static int svg_ic_history_select_normal = 2131231737;
    public static int svg_ic_history_select_press = 2131231738;
    /**
     * The three svg_ic_history_triangle_ fields take 2131231739 to 2131231741 in the order down,
     * left, right.
     */
    public static int svg_ic_history_triangle_down = 2131231739;
    public static int svg_ic_history_triangle_left = 2131231740;
    public static int svg_ic_history_triangle_right = 2131231741;
    /**
     * The human-detection fields come as _n then _s: notify at 2131231742 and 2131231743, and
     * record at 2131231744 and 2131231745.
     */
    public static int svg_ic_human_detection_notify_n = 2131231742;
    public static int svg_ic_human_detection_notify_s = 2131231743;
    public static int svg_ic_human_detection_record_n = 2131231744;
    public static int svg_ic_human_detection_record_s = 2131231745;
    public static int svg_ic_human_type = 2131231746;
    public static int svg_ic_inverted_triangle = 2131231747;
    public static int svg_ic_live_chat = 2131231748;
    public static int svg_ic_liveview = 2131231749;
    public static int svg_ic_liveview_nor = 2131231750;
    public static int svg_ic_login_device = 2131231751;
    public static int svg_ic_m_s_j_t = 2131231752;
    public static int svg_ic_mine_about = 2131231753;
    public static int svg_ic_mine_check_update = 2131231754;
    public static int svg_ic_mine_general_setting = 2131231755;
    public static int svg_ic_mine_help_center = 2131231756;
    public static int svg_ic_mine_permissions = 2131231757;
    public static int svg_ic_mine_quick_reply = 2131231758;
    public static int svg_ic_mine_subscription_plan = 2131231759;
    public static int svg_ic_mine_work_with = 2131231760;
    public static int svg_ic_mode_dao = 2131231761;
    public static int svg_ic_motion_setting_help = 2131231762;
    public static int svg_ic_motion_type = 2131231763;
    public static int svg_ic_nav_account = 2131231764;
    public static int svg_ic_nav_help = 2131231765;
    public static int svg_ic_nav_notification = 2131231766;
    public static int svg_ic_nav_setting = 2131231767;
    public static int svg_ic_navi_event_pause = 2131231768;
    public static int svg_ic_navi_event_play = 2131231769;
    public static int svg_ic_navi_events_edit = 2131231770;
    public static int svg_ic_navi_events_edit_s = 2131231771;
    public static int svg_ic_navi_events_filter = 2131231772;
    /**
     * Each svg_ic_navigation_ name with a _clk twin is followed by it at one more: devices
     * 2131231773 and 2131231774, events 2131231775 and 2131231776, mine 2131231777 and 2131231778,
     * security 2131231779 and 2131231780.
     */
    public static int svg_ic_navigation_devices = 2131231773;
    public static int svg_ic_navigation_devices_clk = 2131231774;
    public static int svg_ic_navigation_events = 2131231775;
    public static int svg_ic_navigation_events_clk = 2131231776;
    public static int svg_ic_navigation_mine = 2131231777;
    public static int svg_ic_navigation_mine_clk = 2131231778;
    public static int svg_ic_navigation_security = 2131231779;
    public static int svg_ic_navigation_security_clk = 2131231780;
    /**
     * svg_ic_navigation_store at 2131231781 has no _clk twin, so the plus-one pairing above does
     * not extend to it.
     */
    public static int svg_ic_navigation_store = 2131231781;
    public static int svg_ic_network_diagmosis = 2131231782;
    public static int svg_ic_network_failed = 2131231783;
    public static int svg_ic_network_loading = 2131231784;
    public static int svg_ic_network_log = 2131231785;
    public static int svg_ic_network_success = 2131231786;
    public static int svg_ic_notification_dot = 2131231787;
    public static int svg_ic_notification_large = 2131231788;
    public static int svg_ic_notification_small = 2131231789;
    public static int svg_ic_on_boarding_camera = 2131231790;
    public static int svg_ic_on_boarding_chime = 2131231791;
    public static int svg_ic_on_boarding_complete = 2131231792;
    public static int svg_ic_on_boarding_connect = 2131231793;
    public static int svg_ic_on_boarding_doorbell = 2131231794;
    public static int svg_ic_on_boarding_failed = 2131231795;
    public static int svg_ic_on_boarding_warning = 2131231796;
    /**
     * svg_ic_on_boarding_wifi_n equals 2131231797 + (n - 1) for n from 1 to 4. wifi_state_1 and
     * wifi_state_2 follow at 2131231801 and 2131231802.
     */
    public static int svg_ic_on_boarding_wifi_1 = 2131231797;
    public static int svg_ic_on_boarding_wifi_2 = 2131231798;
    public static int svg_ic_on_boarding_wifi_3 = 2131231799;
    public static int svg_ic_on_boarding_wifi_4 = 2131231800;
    public static int svg_ic_on_boarding_wifi_state_1 = 2131231801;
    public static int svg_ic_on_boarding_wifi_state_2 = 2131231802;
    public static int svg_ic_on_boarding_y0310 = 2131231803;
    /**
     * svg_ic_onboarding_wifi (2131231804) sorts after svg_ic_on_boarding_y0310 (2131231803)
     * because "_" sorts below "b".
     */
    public static int svg_ic_onboarding_wifi = 2131231804;
    public static int svg_ic_placeholder_dashboard = 2131231805;
    /**
     * svg_ic_playback_back_15 (2131231806) and forward_15 (2131231808) are two apart because
     * svg_ic_playback_delete sorts between them.
     */
    public static int svg_ic_playback_back_15 = 2131231806;
    public static int svg_ic_playback_delete = 2131231807;
    public static int svg_ic_playback_forward_15 = 2131231808;
    public static int svg_ic_playback_play = 2131231809;
    public static int svg_ic_playback_speed = 2131231810;
    public static int svg_ic_refund = 2131231811;
    public static int svg_ic_setting_arrow_right = 2131231812;
    public static int svg_ic_setting_arrow_right_dark = 2131231813;
    public static int svg_ic_setting_deleted = 2131231814;
    public static int svg_ic_setting_notification = 2131231815;
    public static int svg_ic_setting_reboot_failed = 2131231816;
    public static int svg_ic_setting_reboot_success = 2131231817;
    public static int svg_ic_setting_search = 2131231818;
    public static int svg_ic_setting_update = 2131231819;
    /**
     * svg_ic_setting_update, update_failed, update_success and update_warring take 2131231819 to
     * 2131231822; the plain name sorts first as the shared prefix.
     */
    public static int svg_ic_setting_update_failed = 2131231820;
    public static int svg_ic_setting_update_success = 2131231821;
    public static int svg_ic_setting_update_warring = 2131231822;
    public static int svg_ic_video_accept = 2131231823;
    public static int svg_ic_video_dashboard = 2131231824;
    public static int svg_ic_video_deny = 2131231825;
    public static int svg_ic_video_download = 2131231826;
    public static int svg_ic_video_pause = 2131231827;
    public static int svg_ic_video_play = 2131231828;
    public static int svg_ic_video_reply_p = 2131231829;
    public static int svg_ic_video_retry = 2131231830;
    public static int svg_ic_video_scale_in_new = 2131231831;
    public static int svg_ic_video_scale_out_new = 2131231832;
    public static int svg_ic_video_snapshot_p = 2131231833;
    public static int svg_ic_video_sound_on = 2131231834;
    public static int svg_ic_x_d_p = 2131231835;
    public static int svg_ic_x_z_l = 2131231836;
    /**
     * svg_ic_yt_reset_a and svg_ic_yt_reset_d take 2131231837 and 2131231838, which close the
     * svg_ic_ names.
     */
    public static int svg_ic_yt_reset_a = 2131231837;
    public static int svg_ic_yt_reset_d = 2131231838;
    /**
     * The svg_icon_ names start at 2131231839, after every svg_ic_ name, because the underscore in
     * svg_ic_ sorts below the letter o.
     */
    public static int svg_icon_alexa_failure = 2131231839;
    public static int svg_icon_alexa_link_success = 2131231840;
    public static int svg_icon_google_home = 2131231841;
    public static int svg_icon_time = 2131231842;
    public static int svg_nav_back = 2131231843;
    public static int svg_setting_night_vision = 2131231844;
    public static int svg_setting_screen_flip = 2131231845;
    public static int svg_speed_live = 2131231846;
    public static int svg_temperature_live = 2131231847;
    /**
     * temperature at 2131231848 is the last field of the unbroken run that began at ripple_item;
     * it is distinct from svg_temperature_live (2131231847) and svg_ic_event_temperature
     * (2131231700).
     */
    public static int temperature = 2131231848;
    /**
     * toggle_password_drawable skips to 2131231850, so no field in this class holds 2131231849.
     */
    public static int toggle_password_drawable = 2131231850;
    /**
     * y0110_new_wiring_13 holds the largest value in the class, 2131231873, 23 above
     * toggle_password_drawable, and sorts last because its name starts with "y".
     */
    public static int y0110_new_wiring_13 = 2131231873;
}
