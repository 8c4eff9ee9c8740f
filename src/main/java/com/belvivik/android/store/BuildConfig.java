package com.belvivik.android.store;

/**
 * Build constants (the Android Gradle build generates this class; the Maven build has it written).
 * This is the release build: the factory-test additions stay off.
 */
public final class BuildConfig {
    public static final boolean IS_FACTORY_VERSTION = false;

    private BuildConfig() {
    }
}
