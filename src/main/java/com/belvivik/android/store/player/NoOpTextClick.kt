/*
 * Provides a text-click handler that ignores its argument and does nothing.
 */
package com.belvivik.android.store.player

val NoOpTextClick : (String) -> Unit = {}
