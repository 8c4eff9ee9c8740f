/*
 * Reads and sets screen brightness on a 0 to 1 scale. Also switches an activity to a transparent
 * status bar drawn over its content, with light or dark icons.
 */
package com.belvivik.android.store.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.WindowManager

fun Activity.getScreenBrightness(): Float {
    // System brightness runs from 0 to 255, so 128 gives about 0.502; a missing setting throws
    // SettingNotFoundException.
    val value = Settings.System.getFloat(this.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
    return value / 255
}

fun Activity.setScreenBrightness(brightness: Float) {
    val window = this.window
    val attrs = window.attributes
    // Values outside 0 to 1 become -1, which makes the window follow the system brightness.
    attrs.screenBrightness = if (brightness > 1 || brightness < 0) {
        -1f
    } else {
        brightness
    }
    // Reassigning the attributes is what makes the window apply the change.
    window.attributes = attrs
}

fun Activity.setLightStatusBar(lightingStatusBar: Boolean = true) {
    val window = this.window
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

    val sdkInt = Build.VERSION.SDK_INT
    if (sdkInt >= Build.VERSION_CODES.M) {
        if (lightingStatusBar) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        // From O on, the light navigation bar flag is added whatever lightingStatusBar is.
        if (sdkInt >= Build.VERSION_CODES.O) {
            window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
    } else {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
    window.statusBarColor = Color.TRANSPARENT
}

// The form the activities call: setLightStatusBar(this, false)
@JvmName("setLightStatusBarOf")
fun setLightStatusBar(activity: Activity, lightingStatusBar: Boolean = true) = activity.setLightStatusBar(lightingStatusBar)
