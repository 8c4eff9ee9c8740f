/*
 * Kotlin objects that give the wuuklib classes their font, colour, dimension, drawable, version,
 * logging and screen helpers. They delegate to blankj Utils, ColorUtils and LogUtils, to Android's
 * drawable classes and to ScreenUtils, and they hold no state. Colour and dimension lookups
 * resolve against the application returned by Utils.getApp(), which has to be initialised before
 * first use.
 */
package com.belvivik.android.wuuklib

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.StateSet
import com.belvivik.android.store.util.ScreenUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils

// The font, resource, drawable, logging and screen helpers that the wuuklib classes call
// (FontProvider/FontUtil, ResUtil, DrawableUtil, BuildVersion, AppLogger, DeviceOrientation),
// done with what the main version uses: blankj Utils/ColorUtils/LogUtils and util.ScreenUtils.

internal object FontProvider {
    /**
     * Returns the object itself, so calls written as FontProvider.instance.regular() work.
     */
    val instance get() = this

    fun appContext(): Context = Utils.getApp()

    fun regular(): Typeface = Typeface.create("sans-serif", Typeface.NORMAL)

    fun bold(): Typeface = Typeface.create("sans-serif", Typeface.BOLD)
}

internal object ResUtil {
    fun getColor(id: Int): Int = ColorUtils.getColor(id)

    /**
     * Converts the dimension to whole pixels through the resource's pixel-size rounding.
     */
    fun getDimen(id: Int): Int = Utils.getApp().resources.getDimensionPixelSize(id)
}

internal object DrawableUtil {
    fun createRoundRect(solidColor: Int, radius: Int, strokeWidth: Int, strokeColor: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(solidColor)
        drawable.setStroke(strokeWidth, strokeColor)
        // Corner radius in pixels, applied to all four corners.
        drawable.cornerRadius = radius.toFloat()
        return drawable
    }

    // Pressed, then focused, then disabled; the wildcard entry last.
    fun createStateDrawable(normal: Drawable?, pressed: Drawable?, focused: Drawable?, disabled: Drawable?): StateListDrawable {
        val drawable = StateListDrawable()
        // StateListDrawable uses the first entry whose states match, so a view both pressed and
        // focused shows the pressed drawable, and the wildcard, which matches every state, has to
        // come last.
        drawable.addState(intArrayOf(android.R.attr.state_pressed), pressed)
        drawable.addState(intArrayOf(android.R.attr.state_focused), focused)
        drawable.addState(intArrayOf(-android.R.attr.state_enabled), disabled)
        drawable.addState(StateSet.WILD_CARD, normal)
        return drawable
    }
}

internal object BuildVersion {
    /**
     * True on API 23 and later.
     */
    fun has_m(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}

internal object AppLogger {
    val instance get() = this

    /**
     * Logs at info level under the given tag.
     */
    fun log(tag: String, message: String) = LogUtils.iTag(tag, message)
}

internal object DeviceOrientation {
    val instance get() = this

    fun screenWidth(): Float = ScreenUtils.screenWidth.toFloat()
}
