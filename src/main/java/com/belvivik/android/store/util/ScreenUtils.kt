/*
 * Reports screen size in pixels and orientation from a Resources object set through setResources.
 * Every getter reads sResources, so setResources must be called first.
 */
package com.belvivik.android.store.util

import android.content.res.Configuration
import android.content.res.Resources

object ScreenUtils {

    // The forms some callers use
    val instance: ScreenUtils
        get() = this
    val screenOrientation: Int
        get() = orientation

    fun getOrientation() = orientation
    fun getScreenWidth() = screenWidth

    @Suppress("DEPRECATION")
    val orientation: Int
        /**
         * JvmName avoids a JVM clash with getOrientation above; screenWidth's getter is renamed
         * for the same reason.
         */
        @JvmName("orientationOf") get() {
            val screenWidth = screenWidth
            val screenHeight = screenHeight
            return when {
                // Compares pixel sizes: 1080 wide by 2340 high gives portrait, and equal sides
                // give undefined.
                screenWidth == screenHeight -> Configuration.ORIENTATION_UNDEFINED
                screenWidth < screenHeight -> Configuration.ORIENTATION_PORTRAIT
                else -> Configuration.ORIENTATION_LANDSCAPE
            }
        }

    /**
     * Reading any size before setResources throws UninitializedPropertyAccessException.
     */
    lateinit var sResources: Resources

    /**
     * Must call this method before using any APIs in this class
     */
    fun setResources(resources: Resources) {
        sResources = resources
    }

    /**
     * Returns the screen height in pixel.
     */
    val screenHeight: Int
        get() = sResources.displayMetrics.heightPixels

    val screenWidth: Int
        @JvmName("screenWidthOf") get() = sResources.displayMetrics.widthPixels

}
