/*
 * Fills a static int array, indexed by DeviceType ordinal, with fixed numbers 1 to 13 for thirteen
 * listed constants. The table is built once in the static initializer and read through the public
 * field.
 */
package com.belvivik.android.store.network.p2p;

import com.belvivik.android.store.model.DeviceType;

public abstract class DeviceTypeSwitchMap {
    /**
     * Slots for DeviceType constants not listed below stay 0, so a lookup can tell unmapped values
     * from the numbered ones.
     */
    public static final int[] $SwitchMap$com$belvivik$android$store$model$DeviceType;

    // Maps each DeviceType ordinal to its switch case index.
    static {
        // Sized from values() so every constant's ordinal is a valid index, including types that
        // get no number.
        int[] mapping = new int[DeviceType.values().length];
        // Each assignment sits in its own try, so a NoSuchFieldError for one constant leaves only
        // that slot at 0 and the remaining entries still get filled.
        try {
            mapping[DeviceType.W0001.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[DeviceType.B0210.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[DeviceType.Y0410.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[DeviceType.Y0420.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[DeviceType.Y0210.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[DeviceType.Y0310.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[DeviceType.Y0510.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[DeviceType.Y0110.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[DeviceType.Y0910.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[DeviceType.BA530.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[DeviceType.BA531.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[DeviceType.BA540.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[DeviceType.B0110.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        // The field is assigned only after all entries are set, so it never refers to a partly
        // filled array.
        $SwitchMap$com$belvivik$android$store$model$DeviceType = mapping;
    }
}
