package com.belvivik.android.store.util

import android.app.Activity

/**
 * Sets this window's brightness (0..1) while a pairing screen shows its code, and hands it back to
 * the system setting afterwards. The onboarding screens call it under three pairs of names.
 */
object WindowDimmer {
    fun setWindowBrightness(activity: Activity, brightness: Float) = activity.setScreenBrightness(brightness)

    fun resetWindowBrightness(activity: Activity) = activity.setScreenBrightness(-1f)

    fun dim(activity: Activity, brightness: Float) = setWindowBrightness(activity, brightness)

    fun undim(activity: Activity) = resetWindowBrightness(activity)

    fun setLevel(activity: Activity, brightness: Float) = setWindowBrightness(activity, brightness)

    fun reset(activity: Activity) = resetWindowBrightness(activity)
}
