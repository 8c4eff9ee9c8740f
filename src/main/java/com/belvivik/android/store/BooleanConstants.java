package com.belvivik.android.store;

public abstract class BooleanConstants {
    /**
     * Autoboxed through Boolean.valueOf, so this is the same object as Boolean.FALSE.
     */
    public static final Boolean falseValue = false;
}
