/*
 * Error handler for the motion setting check that silently discards the throwable.
 */
package com.belvivik.android.store.devices

internal val CheckMotionSettingError: (Throwable) -> Unit = {}
