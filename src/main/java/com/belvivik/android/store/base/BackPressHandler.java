/*
 * Interface with a single callback, onBackPressed, that reports a boolean result.
 */
package com.belvivik.android.store.base;

public interface BackPressHandler {
    boolean onBackPressed();
}
