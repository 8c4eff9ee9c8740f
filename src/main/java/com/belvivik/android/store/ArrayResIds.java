/*
 * Holds int resource ids for arrays as non-final static fields read by name. Their values skip,
 * for example from 2130903043 to 2130903046.
 */
package com.belvivik.android.store;

/* Array resource ids. */
public abstract class ArrayResIds {
    public static int edit_mode_days = 2130903040;
    public static int edit_mode_days_sx = 2130903041;
    public static int events_month_labels = 2130903042;
    public static int events_weekday_labels = 2130903043;
    public static int planets_array = 2130903046;
}
