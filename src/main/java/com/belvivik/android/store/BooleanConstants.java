package com.belvivik.android.store;

public abstract class BooleanConstants {
    /**
     * Autoboxed through Boolean.valueOf, so this is the same object as Boolean.FALSE.
     */
    public static final Boolean falseValue = false;

    /** Whether this is the factory build (BuildConfig holds the flag). */
    public static final Boolean IS_FACTORY_VERSTION = BuildConfig.IS_FACTORY_VERSTION;
}
