/*
 * Reads the device API level from Build.VERSION.SDK_INT and checks it against 29 (Android 10) and
 * 24 (Android 7.0).
 */
package com.belvivik.android.store.util;

import android.os.Build;

public final class AndroidVersion {
    public static final AndroidVersion INSTANCE = new AndroidVersion();

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isAtLeastQ() {
        return getSdkInt() >= 29;
    }

    public static boolean isAtLeastNougat() {
        return getSdkInt() >= 24;
    }
}
