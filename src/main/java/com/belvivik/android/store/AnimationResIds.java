/*
 * Holds int resource ids for animations as public static fields that callers read by name, with no
 * methods or state beyond the fields. The ids rise in the same order as the alphabetically sorted
 * names, and most are one apart.
 */
package com.belvivik.android.store;

/* Animation resource ids. */
public abstract class AnimationResIds {
    public static int enter_bottom = 2130771999;
    public static int enter_left = 2130772000;
    public static int enter_right = 2130772001;
    public static int enter_top = 2130772002;
    public static int exit_bottom = 2130772003;
    public static int exit_left = 2130772004;
    public static int exit_right = 2130772005;
    public static int exit_top = 2130772006;
    /**
     * The jump from 2130772006 to 2130772033 shows the ids do not form one unbroken run, so no id
     * can be found by adding an offset to another field.
     */
    public static int slide_activity_left_in = 2130772033;
    public static int slide_activity_left_out = 2130772034;
    public static int slide_fragment_left_in = 2130772035;
    public static int slide_fragment_left_out = 2130772036;
    public static int slide_fragment_left_out_new = 2130772037;
    public static int slide_in_from_bottom = 2130772038;
    public static int slide_out_to_bottom = 2130772039;
    public static int slide_right_in = 2130772040;
    public static int slide_right_out = 2130772041;
}
