/*
 * Empty abstract class that declares nothing and cannot be instantiated on its own.
 */
package com.belvivik.android.store.util;

public abstract class ScreenUtils {
}
