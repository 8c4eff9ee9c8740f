/*
 * Holds 31 public static int fields, one per named raw entry, with values from 2131820544 to
 * 2131820578. Nothing here reads, checks or groups them. As in the layout holder, the fields are
 * not final, so they are read at run time, may be reassigned, and cannot serve as switch case
 * labels.
 */
package com.belvivik.android.store;

public abstract class RawResources {

    public static int b0110_onboard
            = 2131820544;
    public static int ba530_hxd
            = 2131820545;
    public static int ba530_pair
            = 2131820546;
    public static int bell
            = 2131820547;
    public static int breath_light
            = 2131820548;
    public static int chime
            = 2131820549;
    /**
     * Values are in name order but not contiguous. chime is 2131820549 and disconnect is
     * 2131820552, so 2131820550 and 2131820551 have no field. 2131820555 and 2131820564 are
     * skipped as well, giving 35 numbers in range for 31 fields.
     */
    public static int disconnect
            = 2131820552;
    public static int doorbell_pair_2
            = 2131820553;
    public static int echo
            = 2131820554;
    public static int guitar
            = 2131820556;
    public static int incoming
            = 2131820557;
    public static int loading
            = 2131820558;
    public static int loading_light
            = 2131820559;
    public static int network
            = 2131820560;
    public static int onboard_camera
            = 2131820561;
    public static int onboard_chime
            = 2131820562;
    public static int onboard_loading
            = 2131820563;
    public static int qr_code_1
            = 2131820565;
    public static int quiet
            = 2131820566;
    public static int reboot_loading
            = 2131820567;
    public static int update_loading
            = 2131820568;
    public static int update_loading_new
            = 2131820569;
    public static int y0110_new_onboard_1
            = 2131820570;
    public static int y0110_onboard
            = 2131820571;
    public static int y0110_onboard_1
            = 2131820572;
    public static int y0110_onboard_2
            = 2131820573;
    public static int y0310_hxd
            = 2131820574;
    public static int y0310_qr
            = 2131820575;
    public static int y0510_hxd
            = 2131820576;
    public static int y0510_qr
            = 2131820577;
    public static int y0910_hxd
            = 2131820578;

}
