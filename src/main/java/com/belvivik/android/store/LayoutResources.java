/*
 * Holds one int per named layout entry, grouped by name prefix, with values from 2131558428 to
 * 2131558905 and no methods or logic that read or check them. Within the class the values rise in
 * the text order of the names and run in consecutive blocks, with unused numbers between some
 * prefixes. Every field is public, static and not final. Each value is set once when the class
 * initializes, on first access to any field, and any code that can see a field can reassign it.
 */
package com.belvivik.android.store;

/**
 * The class is abstract and declares no constructor, so callers never create one and read values
 * as LayoutResources.name. Because no field is final, none is a compile-time constant. Readers
 * therefore fetch the current value at run time instead of having it inlined into their own class.
 * The fields also cannot be used as case labels in a switch statement, since those need constant
 * expressions.
 */
public abstract class LayoutResources {

    /**
     * The activity_ block is 22 fields on 22 consecutive values, from 2131558428 to 2131558449
     * (2131558449 - 2131558428 + 1 = 22). All values here sit below Integer.MAX_VALUE (2147483647)
     * and are positive. Any field added to this class needs a number that no other field here
     * already uses, or two names become indistinguishable to code that compares them.
     */
    public static int activity_about
            = 2131558428;
    public static int activity_action_switch
            = 2131558429;
    public static int activity_actions_time_des
            = 2131558430;
    /**
     * activity_actions_time_des_new (2131558431) follows activity_actions_time_des (2131558430) by
     * one. The _new suffix only places it after its shorter sibling in name order and gives it its
     * own value, so the two fields are not interchangeable.
     */
    public static int activity_actions_time_des_new
            = 2131558431;
    public static int activity_add_and_edit_mode
            = 2131558432;
    public static int activity_add_mode_time
            = 2131558433;
    public static int activity_base
            = 2131558434;
    public static int activity_buy_cloud_storage
            = 2131558435;
    public static int activity_call
            = 2131558436;
    public static int activity_change_mode
            = 2131558437;
    public static int activity_device_mode_des
            = 2131558438;
    public static int activity_edit_actions_time
            = 2131558439;
    public static int activity_enable_actions
            = 2131558440;
    public static int activity_enable_actions_new
            = 2131558441;
    public static int activity_fragment_container
            = 2131558442;
    public static int activity_launch
            = 2131558443;
    public static int activity_live_view
            = 2131558444;
    public static int activity_main
            = 2131558445;
    public static int activity_multi_live
            = 2131558446;
    public static int activity_web_view
            = 2131558447;
    public static int activity_web_view_advanced
            = 2131558448;
    public static int activity_web_view_store
            = 2131558449;

    /**
     * After activity_web_view_store at 2131558449, the next value in this class is 2131558459, so
     * the nine numbers 2131558450 to 2131558458 have no field here. The bottom_sheet_ block is ten
     * consecutive values, 2131558459 to 2131558468.
     */
    public static int bottom_sheet_common_hint
            = 2131558459;
    public static int bottom_sheet_nav_event_filter
            = 2131558460;
    public static int bottom_sheet_on_live_reply
            = 2131558461;
    /**
     * Each _landscape entry is a separate field whose value is one above its counterpart:
     * bottom_sheet_on_live_reply is 2131558461 and bottom_sheet_on_live_reply_landscape is
     * 2131558462. Choosing an orientation means choosing the field, since nothing here derives one
     * value from another.
     */
    public static int bottom_sheet_on_live_reply_landscape
            = 2131558462;
    public static int bottom_sheet_on_live_tone
            = 2131558463;
    public static int bottom_sheet_on_live_tone_landscape
            = 2131558464;
    public static int bottom_sheet_on_playback_date
            = 2131558465;
    public static int bottom_sheet_on_playback_speed
            = 2131558466;
    public static int bottom_sheet_on_playback_speed_landscape
            = 2131558467;
    public static int bottom_sheet_onboard_default
            = 2131558468;

    /**
     * The dialog_ block starts at 2131558488, leaving the 19 numbers 2131558469 to 2131558487
     * without a field. It holds 13 consecutive values through dialog_tone_picker_landscape at
     * 2131558500.
     */
    public static int dialog_common
            = 2131558488;
    public static int dialog_event_filter_picker
            = 2131558489;
    public static int dialog_human_report
            = 2131558490;
    public static int dialog_live_quick_reply_picker
            = 2131558491;
    public static int dialog_live_quick_reply_picker_landscape
            = 2131558492;
    public static int dialog_live_video_resolution_picker
            = 2131558493;
    public static int dialog_live_video_resolution_picker_landscape
            = 2131558494;
    public static int dialog_motion_setting
            = 2131558495;
    public static int dialog_remove_device
            = 2131558496;
    public static int dialog_remove_device_of_basestation
            = 2131558497;
    public static int dialog_text
            = 2131558498;
    public static int dialog_tone_picker
            = 2131558499;
    public static int dialog_tone_picker_landscape
            = 2131558500;
    /**
     * exo_playback_control_view stands alone at 2131558502. The single number 2131558501, between
     * it and dialog_tone_picker_landscape, has no field.
     */
    public static int exo_playback_control_view
            = 2131558502;

    /**
     * The fragment_ block is the largest: 149 fields on consecutive values from 2131558513 to
     * 2131558661 (2131558661 - 2131558513 + 1 = 149). The ten numbers 2131558503 to 2131558512
     * before it are unused here.
     */
    public static int fragment_about_device
            = 2131558513;
    public static int fragment_account
            = 2131558514;
    public static int fragment_add_reply
            = 2131558515;
    public static int fragment_b0110_bind_b0210_1
            = 2131558516;
    public static int fragment_b0110_bind_b0210_2
            = 2131558517;
    public static int fragment_b0110_chime_1
            = 2131558518;
    public static int fragment_b0110_chime_2
            = 2131558519;
    public static int fragment_b0110_chime_3
            = 2131558520;
    public static int fragment_b0110_chime_complete
            = 2131558521;
    public static int fragment_b0110_chime_fail
            = 2131558522;
    public static int fragment_camera_pair0
            = 2131558523;
    public static int fragment_camera_pair1
            = 2131558524;
    public static int fragment_camera_pair2
            = 2131558525;
    public static int fragment_camera_pair3
            = 2131558526;
    public static int fragment_camera_pair4
            = 2131558527;
    /**
     * Number suffixes in names do not index the values. fragment_camera_pair4 is 2131558527 and
     * fragment_camera_pair6 is 2131558528, adjacent even though no pair5 field exists. Computing a
     * value as a base plus a step number would therefore land on the wrong field.
     */
    public static int fragment_camera_pair6
            = 2131558528;
    public static int fragment_camera_pair7
            = 2131558529;
    public static int fragment_camera_pair8
            = 2131558530;
    public static int fragment_chime_pair1
            = 2131558531;
    public static int fragment_chime_pair2
            = 2131558532;
    public static int fragment_chime_pair3
            = 2131558533;
    public static int fragment_chime_pair4
            = 2131558534;
    public static int fragment_chime_pair6
            = 2131558535;
    public static int fragment_cloud_storage_setting
            = 2131558536;
    public static int fragment_cloud_storage_setting_y0410
            = 2131558537;
    public static int fragment_connection_mode
            = 2131558538;
    public static int fragment_contact_us
            = 2131558539;
    public static int fragment_create_share
            = 2131558540;
    public static int fragment_create_username
            = 2131558541;
    public static int fragment_crop
            = 2131558542;
    public static int fragment_delete_account
            = 2131558543;
    public static int fragment_detection_zone_setting
            = 2131558544;
    public static int fragment_device_list
            = 2131558545;
    public static int fragment_device_settings
            = 2131558546;
    public static int fragment_device_sorting
            = 2131558547;
    public static int fragment_dismount_alert_setting
            = 2131558548;
    public static int fragment_dismount_sensitivity
            = 2131558549;
    public static int fragment_doorbell
            = 2131558550;
    public static int fragment_enable_logging
            = 2131558551;
    public static int fragment_event_list
            = 2131558552;
    public static int fragment_event_list_landscape
            = 2131558553;
    public static int fragment_event_player
            = 2131558554;
    public static int fragment_event_player_landscape
            = 2131558555;
    public static int fragment_face_greeting
            = 2131558556;
    public static int fragment_face_move
            = 2131558557;
    public static int fragment_face_profiles
            = 2131558558;
    public static int fragment_face_profiles_des
            = 2131558559;
    public static int fragment_face_rec_history
            = 2131558560;
    public static int fragment_face_rec_profile
            = 2131558561;
    public static int fragment_face_rec_report
            = 2131558562;
    public static int fragment_face_rec_view_all
            = 2131558563;
    public static int fragment_face_recognition
            = 2131558564;
    public static int fragment_face_update_name
            = 2131558565;
    public static int fragment_facial_manage_sound
            = 2131558566;
    public static int fragment_facial_rec
            = 2131558567;
    public static int fragment_facial_sentry_mode
            = 2131558568;
    public static int fragment_facial_text_to_sound
            = 2131558569;
    public static int fragment_feedback_publish_result
            = 2131558570;
    public static int fragment_help_center
            = 2131558571;
    public static int fragment_lamp_socket
            = 2131558572;
    public static int fragment_lamp_socket_type
            = 2131558573;
    public static int fragment_light_setting
            = 2131558574;
    public static int fragment_link_alexa
            = 2131558575;
    public static int fragment_link_alexa_failure
            = 2131558576;
    public static int fragment_link_alexa_success
            = 2131558577;
    public static int fragment_list
            = 2131558578;
    public static int fragment_live
            = 2131558579;
    public static int fragment_live_landscape
            = 2131558580;
    public static int fragment_live_y0510
            = 2131558581;
    public static int fragment_live_y0510_landscape
            = 2131558582;
    public static int fragment_login_history
            = 2131558583;
    public static int fragment_manager_details
            = 2131558584;
    public static int fragment_modify_device_name
            = 2131558585;
    public static int fragment_modify_password
            = 2131558586;
    public static int fragment_modify_username
            = 2131558587;
    public static int fragment_motion_setting
            = 2131558588;
    public static int fragment_motion_setting_ba530
            = 2131558589;
    public static int fragment_motion_setting_y0510_new
            = 2131558590;
    public static int fragment_network_diagnosis
            = 2131558591;
    public static int fragment_night_vision_setting_y0310
            = 2131558592;
    public static int fragment_notification_setting
            = 2131558593;
    public static int fragment_on_boarding_new
            = 2131558594;
    public static int fragment_pair_complete_y0310
            = 2131558595;
    public static int fragment_paired_devices
            = 2131558596;
    public static int fragment_playback
            = 2131558597;
    public static int fragment_playback_landscape
            = 2131558598;
    public static int fragment_power_manager
            = 2131558599;
    public static int fragment_profile
            = 2131558600;
    public static int fragment_quick_reply
            = 2131558601;
    public static int fragment_reboot_device
            = 2131558602;
    public static int fragment_reset_password
            = 2131558603;
    public static int fragment_ringtone_setting
            = 2131558604;
    public static int fragment_ringtone_setting_b0210
            = 2131558605;
    public static int fragment_ringtone_upload
            = 2131558606;
    public static int fragment_screen_flip_setting
            = 2131558607;
    public static int fragment_security
            = 2131558608;
    public static int fragment_security_device
            = 2131558609;
    public static int fragment_security_mode
            = 2131558610;
    public static int fragment_sensitivity_setting
            = 2131558611;
    public static int fragment_setting_camera_status_light
            = 2131558612;
    public static int fragment_setting_camera_switch
            = 2131558613;
    public static int fragment_setting_change_cloud_sevice
            = 2131558614;
    public static int fragment_setting_change_number_of_devices
            = 2131558615;
    public static int fragment_setting_lights_motion
            = 2131558616;
    public static int fragment_setting_payment_subscription
            = 2131558617;
    public static int fragment_setting_payment_subscription_new
            = 2131558618;
    public static int fragment_setting_sound
            = 2131558619;
    public static int fragment_setting_temhum
            = 2131558620;
    public static int fragment_settings
            = 2131558621;
    public static int fragment_sign_in
            = 2131558622;
    public static int fragment_sign_up
            = 2131558623;
    public static int fragment_signal_history
            = 2131558624;
    public static int fragment_store_list
            = 2131558625;
    public static int fragment_time_zone_setting
            = 2131558626;
    public static int fragment_update_firmware
            = 2131558627;
    public static int fragment_update_firmware_b0210
            = 2131558628;
    public static int fragment_user_management
            = 2131558629;
    public static int fragment_verify_email
            = 2131558630;
    public static int fragment_volume_setting
            = 2131558631;
    public static int fragment_volume_setting_y0310
            = 2131558632;
    public static int fragment_wireless_network
            = 2131558633;
    public static int fragment_workwith
            = 2131558634;
    public static int fragment_y0110_pair_0
            = 2131558635;
    public static int fragment_y0110_pair_0_1
            = 2131558636;
    public static int fragment_y0110_pair_power_1
            = 2131558637;
    public static int fragment_y0110_pair_power_2
            = 2131558638;
    public static int fragment_y0110_pair_power_3
            = 2131558639;
    public static int fragment_y0110_pair_power_4
            = 2131558640;
    public static int fragment_y0110_pair_power_5
            = 2131558641;
    public static int fragment_y0110_pair_power_5_1
            = 2131558642;
    public static int fragment_y0110_pair_wiring_1
            = 2131558643;
    /**
     * Values follow the text order of names, not the numeric order of suffixes.
     * fragment_y0110_pair_wiring_1 is 2131558643, _11 is 2131558644 and _2 is 2131558645, so _11
     * sits between _1 and _2.
     */
    public static int fragment_y0110_pair_wiring_11
            = 2131558644;
    public static int fragment_y0110_pair_wiring_2
            = 2131558645;
    public static int fragment_y0110_pair_wiring_3
            = 2131558646;
    public static int fragment_y0110_pair_wiring_4
            = 2131558647;
    public static int fragment_y0110_pair_wiring_5
            = 2131558648;
    public static int fragment_y0110_pair_wiring_6
            = 2131558649;
    public static int fragment_y0110_pair_wiring_7
            = 2131558650;
    public static int fragment_y0110_pair_wiring_8
            = 2131558651;
    public static int fragment_y0110_pair_wiring_8_1
            = 2131558652;
    public static int fragment_y0510_pair_1
            = 2131558653;
    public static int fragment_y0510_pair_2
            = 2131558654;
    public static int fragment_y0510_pair_3
            = 2131558655;
    public static int fragment_y0510_pair_4
            = 2131558656;
    public static int fragment_y0510_pair_5
            = 2131558657;
    /**
     * The same text ordering holds here: _5 is 2131558657, _55 is 2131558658 and _6 is 2131558659.
     */
    public static int fragment_y0510_pair_55
            = 2131558658;
    public static int fragment_y0510_pair_6
            = 2131558659;
    public static int fragment_y0510_pair_complete
            = 2131558660;
    /**
     * The trailing underscore belongs to the identifier and must be written as is. This is the
     * last fragment_ entry at 2131558661, and head_bar follows at 2131558662 with no gap.
     */
    public static int fragment_y0510_pair_failed_
            = 2131558661;

    public static int head_bar
            = 2131558662;
    /**
     * head_bar_balck (2131558663) and head_bar_black (2131558664) are two fields with different
     * values. Naming one where the other is meant compiles without error and selects a different
     * number.
     */
    public static int head_bar_balck
            = 2131558663;
    public static int head_bar_black
            = 2131558664;
    public static int head_bar_landscape
            = 2131558665;
    public static int head_bar_liveview_landscape
            = 2131558666;
    public static int head_bar_white
            = 2131558667;

    /**
     * The item_ block is 39 consecutive values, 2131558670 to 2131558708, with 2131558668 and
     * 2131558669 unused before it. The three layout_ fields continue directly after it, at
     * 2131558709 to 2131558711.
     */
    public static int item_active_days
            = 2131558670;
    public static int item_change_mode
            = 2131558671;
    public static int item_change_number_of_devices
            = 2131558672;
    public static int item_device_b0110
            = 2131558673;
    public static int item_device_b0210
            = 2131558674;
    public static int item_device_mode
            = 2131558675;
    public static int item_device_w0001
            = 2131558676;
    public static int item_device_y0110
            = 2131558677;
    public static int item_device_y0310
            = 2131558678;
    public static int item_device_y0410
            = 2131558679;
    public static int item_dropdown
            = 2131558680;
    public static int item_event
            = 2131558681;
    public static int item_event_filter
            = 2131558682;
    public static int item_face_greeting
            = 2131558683;
    public static int item_face_move
            = 2131558684;
    public static int item_face_profiles
            = 2131558685;
    public static int item_face_profiles_add
            = 2131558686;
    public static int item_face_profiles_des
            = 2131558687;
    public static int item_help_center
            = 2131558688;
    public static int item_img_video
            = 2131558689;
    public static int item_live_quick_reply
            = 2131558690;
    public static int item_live_tone
            = 2131558691;
    public static int item_mode_action
            = 2131558692;
    public static int item_mode_action_show
            = 2131558693;
    public static int item_multi_choose
            = 2131558694;
    public static int item_network_diagnosis_info
            = 2131558695;
    public static int item_network_diagnosis_task
            = 2131558696;
    public static int item_ringtone_b0210
            = 2131558697;
    public static int item_ringtone_header_b0210
            = 2131558698;
    public static int item_ringtone_header_y0210
            = 2131558699;
    public static int item_ringtone_y0210
            = 2131558700;
    public static int item_security_mode
            = 2131558701;
    public static int item_selected_event_filter
            = 2131558702;
    public static int item_setting
            = 2131558703;
    public static int item_subscription_cloud_storge
            = 2131558704;
    public static int item_subscription_trials
            = 2131558705;
    public static int item_text
            = 2131558706;
    public static int item_text_option
            = 2131558707;
    public static int item_text_option_210
            = 2131558708;

    public static int layout_dialog_default
            = 2131558709;
    public static int layout_list_load_fail_view
            = 2131558710;
    public static int layout_list_view_load_more
            = 2131558711;

    /**
     * multi_player_view stands alone at 2131558772. The 60 numbers 2131558712 to 2131558771 before
     * it have no field in this class.
     */
    public static int multi_player_view
            = 2131558772;

    /**
     * The recycler_item_ block is 24 consecutive values, 2131558810 to 2131558833. It follows a
     * gap of 37 unused numbers, 2131558773 to 2131558809.
     */
    public static int recycler_item_add_reply_tone
            = 2131558810;
    public static int recycler_item_device
            = 2131558811;
    public static int recycler_item_device_type
            = 2131558812;
    public static int recycler_item_device_type_front
            = 2131558813;
    public static int recycler_item_doorbell_onboard_wifi
            = 2131558814;
    public static int recycler_item_empty
            = 2131558815;
    public static int recycler_item_event_filter_top
            = 2131558816;
    public static int recycler_item_face_history
            = 2131558817;
    public static int recycler_item_face_rec
            = 2131558818;
    public static int recycler_item_face_veiw_all
            = 2131558819;
    public static int recycler_item_hint_text
            = 2131558820;
    public static int recycler_item_history
            = 2131558821;
    public static int recycler_item_paired_device
            = 2131558822;
    public static int recycler_item_payment_subscrip
            = 2131558823;
    public static int recycler_item_playback_play_speed
            = 2131558824;
    public static int recycler_item_power_statistic
            = 2131558825;
    public static int recycler_item_quick_reply
            = 2131558826;
    public static int recycler_item_radio
            = 2131558827;
    public static int recycler_item_setting
            = 2131558828;
    public static int recycler_item_setting_image_text
            = 2131558829;
    public static int recycler_item_shared_user
            = 2131558830;
    public static int recycler_item_sorted_device
            = 2131558831;
    public static int recycler_item_store
            = 2131558832;
    public static int recycler_item_time_zone
            = 2131558833;

    /**
     * slider_layout is a single entry at 2131558837, with 2131558834 to 2131558836 unused before
     * it.
     */
    public static int slider_layout
            = 2131558837;

    /**
     * timeline_item_event is a single entry at 2131558854, after 16 unused numbers, 2131558838 to
     * 2131558853.
     */
    public static int timeline_item_event
            = 2131558854;

    /**
     * The view_ block is 43 consecutive values, 2131558863 to 2131558905, after eight unused
     * numbers, 2131558855 to 2131558862.
     */
    public static int view_change_image
            = 2131558863;
    public static int view_chip
            = 2131558864;
    public static int view_date_picker
            = 2131558865;
    public static int view_default_action
            = 2131558866;
    public static int view_dialog_calender
            = 2131558867;
    public static int view_dialog_change_sound
            = 2131558868;
    public static int view_dialog_device
            = 2131558869;
    public static int view_dialog_doorbell_setting_check
            = 2131558870;
    public static int view_dialog_face_switch
            = 2131558871;
    public static int view_dialog_get_order
            = 2131558872;
    public static int view_dialog_history_filter
            = 2131558873;
    public static int view_dialog_not_have_bs
            = 2131558874;
    public static int view_dialog_notification_setting
            = 2131558875;
    public static int view_dialog_share_device
            = 2131558876;
    public static int view_dialog_small_bell
            = 2131558877;
    public static int view_dialog_time
            = 2131558878;
    public static int view_dialog_upgrade_new
            = 2131558879;
    public static int view_empty
            = 2131558880;
    public static int view_empty_bottom
            = 2131558881;
    public static int view_empty_paired_devices
            = 2131558882;
    public static int view_footer_btn
            = 2131558883;
    public static int view_footer_device_paired
            = 2131558884;
    public static int view_footer_device_settings
            = 2131558885;
    public static int view_line_separator
            = 2131558886;
    public static int view_live_player
            = 2131558887;
    public static int view_live_player_control
            = 2131558888;
    public static int view_live_player_state
            = 2131558889;
    public static int view_load_more
            = 2131558890;
    public static int view_loading
            = 2131558891;
    public static int view_loading_data
            = 2131558892;
    public static int view_loading_reply
            = 2131558893;
    public static int view_media_playback
            = 2131558894;
    public static int view_media_player
            = 2131558895;
    public static int view_media_player_control
            = 2131558896;
    public static int view_media_player_state
            = 2131558897;
    public static int view_navigation_bar
            = 2131558898;
    public static int view_network_diagnosis_result
            = 2131558899;
    public static int view_network_error
            = 2131558900;
    public static int view_section_header
            = 2131558901;
    public static int view_section_header_event
            = 2131558902;
    public static int view_section_header_event_filter
            = 2131558903;
    public static int view_section_header_option_group
            = 2131558904;
    /**
     * This is the largest value in the class. The full range 2131558428 to 2131558905 covers 478
     * numbers: 313 fields use them and 165 are unused (9 + 19 + 1 + 10 + 2 + 60 + 37 + 3 + 16 +
     * 8).
     */
    public static int view_section_header_text
            = 2131558905;

}
