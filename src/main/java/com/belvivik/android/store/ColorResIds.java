/*
 * Maps color names to int resource ids through public static fields that any code can read
 * directly. Nothing here turns an id into an actual color. The class is abstract and has no
 * methods, so it only holds values. The fields are not final, so they are not compile-time
 * constants. They cannot be used as switch case labels, and any code may reassign one, which
 * changes what every later reader sees. Names are sorted as text, and the ids rise in that same
 * order.
 */
package com.belvivik.android.store;

/* Color resource ids. */
public abstract class ColorResIds {
    /**
     * The ids rise with the names but skip values, for example from 2131099689 to 2131099697 and
     * then 2131099707. Stepping from one field's value does not reliably reach a neighbouring
     * field.
     */
    public static int brand_color_blue = 2131099688;
    public static int brand_color_blue_80 = 2131099689;
    public static int btn_bg_normal = 2131099696;
    public static int btn_bg_normal_pressed = 2131099697;
    public static int colorAccent = 2131099707;
    public static int colorBackground = 2131099708;
    public static int colorBackgroundWhite = 2131099709;
    public static int colorBatteryBlue = 2131099710;
    public static int colorBatteryBlueH = 2131099711;
    public static int colorBatteryRed = 2131099712;
    public static int colorBatteryRedH = 2131099713;
    public static int colorBatteryRedNew = 2131099714;
    public static int colorBatteryUn = 2131099715;
    public static int colorBatteryYellow = 2131099716;
    public static int colorBatteryYellowH = 2131099717;
    public static int colorDivider = 2131099718;
    public static int colorFontMessage = 2131099719;
    public static int colorFontNormal = 2131099720;
    public static int colorFontPrimary = 2131099721;
    public static int colorFontTitle = 2131099722;
    public static int colorFontWhite = 2131099723;
    public static int colorGreen = 2131099724;
    public static int colorPrimary = 2131099725;
    public static int colorPrimaryDark = 2131099726;
    public static int colorPrimaryIcon = 2131099727;
    public static int colorPrimaryLight = 2131099728;
    public static int colorPrimaryLightMore = 2131099729;
    /**
     * Because names sort as text, dark_6 comes after dark_50 and dark_8 comes after dark_70. The
     * ids follow that order: 2131099746, 2131099747, 2131099748.
     */
    public static int dark_10 = 2131099741;
    public static int dark_15 = 2131099742;
    public static int dark_20 = 2131099743;
    public static int dark_30 = 2131099744;
    public static int dark_40 = 2131099745;
    public static int dark_50 = 2131099746;
    public static int dark_6 = 2131099747;
    public static int dark_60 = 2131099748;
    public static int dark_70 = 2131099749;
    public static int dark_8 = 2131099750;
    public static int dark_80 = 2131099751;
    public static int dark_full = 2131099752;
    public static int dark_light_line = 2131099753;
    /**
     * Another gap comes before this field, from 2131099753 up to 2131099798, so the values here
     * are not a dense range.
     */
    public static int error = 2131099798;
    public static int grey_1 = 2131099811;
    public static int grey_2 = 2131099812;
    public static int grey_3 = 2131099813;
    public static int grey_4 = 2131099814;
    public static int grey_5c = 2131099815;
    public static int grey_6 = 2131099816;
    public static int grey_9 = 2131099817;
    public static int grey_97 = 2131099818;
    public static int grey_c1 = 2131099819;
    public static int grey_cd = 2131099820;
    public static int grey_e0 = 2131099821;
    public static int grey_ea = 2131099822;
    public static int grey_f2 = 2131099823;
    public static int grey_f4 = 2131099824;
    public static int grey_fa = 2131099825;
    public static int ic_launcher_background = 2131099829;
    public static int keyboard_key_pressed = 2131099830;
    public static int label_bg_color = 2131099831;
    public static int label_custom_edittext = 2131099832;
    public static int label_text_color = 2131099833;
    public static int live_black = 2131099834;
    /**
     * primary and primaryText hold 2131099932 and 2131099933, one apart. A check against an id
     * must use the exact field, because adjacent values belong to different names.
     */
    public static int primary = 2131099932;
    public static int primaryText = 2131099933;
    public static int print_connect_label_color = 2131099942;
    public static int red = 2131099987;
    public static int reminder_bg = 2131099988;
    public static int reminder_text = 2131099989;
    public static int secondary = 2131099992;
    public static int secondaryText = 2131099993;
    public static int selector_btn_text = 2131099998;
    public static int selector_btn_text1 = 2131099999;
    public static int selector_face_rec_chip_background = 2131100000;
    public static int selector_snooze_text = 2131100001;
    public static int separator_line_color = 2131100002;
    public static int tertiaryText = 2131100009;
    public static int tip_color = 2131100012;
    public static int title_color = 2131100013;
    public static int transparent = 2131100016;
    public static int verify_code = 2131100042;
    public static int verify_edittext = 2131100043;
    public static int view_bg_normal = 2131100044;
    public static int white = 2131100045;
    public static int white_10 = 2131100046;
    public static int white_20 = 2131100047;
    public static int white_50 = 2131100048;
    public static int white_6 = 2131100049;
    public static int white_80 = 2131100050;
    public static int white_background = 2131100051;
    public static int white_full = 2131100052;
    /**
     * This is the largest value in the class. It leaves 2147483647 - 2131100053 = 16383594 below
     * the int maximum, so every id here fits in int without overflow.
     */
    public static int white_title_background = 2131100053;
}
