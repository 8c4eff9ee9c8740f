/*
 * Extends a text view so that its compound drawables can get a fixed width and height per side and
 * a shared tint. The sizes and colour come from XML attributes or from setters. Each setter stores
 * its value and then reruns applyDrawables over the current drawables, which sets their bounds,
 * tints them and hands them back to the view. Slots follow relative order: 0 start, 1 top, 2 end,
 * 3 bottom, and -1 in any field means not configured.
 */
package com.belvivik.android.wuuklib.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.graphics.drawable.DrawableCompat
import com.belvivik.android.store.StyleableIds
import com.belvivik.android.wuuklib.BuildVersion

/**
 * provide the API for set the drawables size and set tint.
 *
 * Usage:
 * 1. for configure the size & color
 *
 *      <DrawableTextView
 *            layout_width=wrap_content
 *            layout_height=wrap_content
 *            drawable_top_height=20dp
 *            drawable_top_width=20dp
 *            drawable_color="@android:color/black"
 *
 *            drawableTop="@drawable/ic_setting" />
 *
 * 2. for apply the changes
 *
 *      textView.setDrawableColor(color)
 *
 */


class DrawableTextView : CustomFontTextView{
    /**
     * A side's size is applied only when both its width and height are set; otherwise the drawable
     * keeps the bounds it already has.
     */
    private var drawableTopHeight = -1
    private var drawableTopWidth = -1
    private var drawableBottomHeight = -1
    private var drawableBottomWidth = -1
    private var drawableStartHeight = -1
    private var drawableStartWidth = -1
    private var drawableEndHeight = -1
    private var drawableEndWidth = -1
    /**
     * Read as an ARGB int, so -1 equals opaque white, and that colour is treated as no tint.
     */
    private var drawableColor = -1

    companion object {}

    /**
     * Without attributes every field stays -1, so nothing changes until a setter is called.
     */
    constructor(context: Context) : super(context) {
        // no config for external creation
    }

    constructor(context: Context, attrs: AttributeSet) : super(context,attrs) {
        readAttributes(context,attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context,attrs,defStyleAttr) {
        readAttributes(context,attrs,defStyleAttr)
    }

    /**
     * Runs after the superclass constructor, so drawables declared through attributes such as
     * drawableTop already exist and receive the sizes and tint read here.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) {
        context.obtainStyledAttributes(attrs, StyleableIds.DrawableTextView,defStyleAttr,0)
            .apply {
                drawableStartHeight = getDimensionPixelSize(StyleableIds.DrawableTextView_drawable_start_height,-1)
                drawableStartWidth = getDimensionPixelSize(StyleableIds.DrawableTextView_drawable_start_width,-1)
                drawableTopHeight = getDimensionPixelSize(StyleableIds.DrawableTextView_drawable_top_height,-1)
                drawableTopWidth = getDimensionPixelSize(StyleableIds.DrawableTextView_drawable_top_width,-1)
                drawableEndHeight = getDimensionPixelSize(StyleableIds.DrawableTextView_drawable_end_height,-1)
                drawableEndWidth = getDimensionPixelSize(StyleableIds.DrawableTextView_drawable_end_width,-1)
                drawableBottomHeight = getDimensionPixelSize(StyleableIds.DrawableTextView_drawable_bottom_height,-1)
                drawableBottomWidth = getDimensionPixelSize(StyleableIds.DrawableTextView_drawable_bottom_width,-1)

                drawableColor = getColor(StyleableIds.DrawableTextView_drawable_color,-1)
            }.recycle()
        compoundDrawablesRelative.apply {
            applyDrawables(this)
        }
    }

    private fun applyBounds(drawable: Drawable?, index: Int) {
        drawable ?: return
        val height = when(index){
            0 -> drawableStartHeight
            1 -> drawableTopHeight
            2 -> drawableEndHeight
            3 -> drawableBottomHeight
            else -> -1
        }
        val width = when(index){
            0 -> drawableStartWidth
            1 -> drawableTopWidth
            2 -> drawableEndWidth
            3 -> drawableBottomWidth
            else -> -1
        }
        // For example, a 20dp width and a 20dp height at density 2 arrive here as 40 px and give
        // bounds 0, 0, 40, 40.
        if (width != -1 && height != -1)
            drawable.setBounds(0, 0, width, height)
    }

    private fun applyDrawables(drawables: Array<Drawable>) {
        drawables.forEachIndexed { index, drawable ->
            applyBounds(drawable,index)

            // The tint is applied only to a present drawable and when a color is set; mutate keeps
            // it off other users of the same resource.
            if (drawable != null && drawableColor != -1){
                DrawableCompat.setTint(DrawableCompat.wrap(drawable.mutate()), drawableColor)
            }
        }
        // Passing the array back is what makes the view take the new bounds and tint.
        setCompoundDrawablesRelative(drawables[0],drawables[1],drawables[2],drawables[3])
    }

    fun setDrawableColor(color: Int){
        drawableColor = color
        compoundDrawablesRelative.apply {
            applyDrawables(this)
        }
    }

    /**
     * The tint argument is applied first. applyDrawables then tints again with drawableColor when
     * one is set, which replaces it, and a configured start size replaces the intrinsic bounds.
     */
    fun setDrawableStart(res:Int,tint:Int? = null){
        compoundDrawablesRelative.apply {
            val drawable = resources.getDrawable(res)
            drawable.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                if (tint != null)
                    setTint(tint)
            }
            // The new drawable reaches the view only through the setCompoundDrawablesRelative call
            // inside applyDrawables.
            this[0] = drawable
            applyDrawables(this)
        }
    }

    /**
     * Values are in pixels, while the XML sizes are converted from their units when read.
     */
    fun setDrawableStartSize(width:Int, height:Int){
        drawableStartWidth = width
        drawableStartHeight = height
        compoundDrawablesRelative.apply {
            applyDrawables(this)
        }
    }

    /**
     * Works like setDrawableStart, but for the top slot at index 1.
     */
    fun setDrawableTop(res: Int,tint:Int? = null){
        compoundDrawablesRelative.apply {
            val drawable = resources.getDrawable(res)
            drawable.apply {
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                if (tint != null)
                    setTint(tint)
            }
            this[1] = drawable
            applyDrawables(this)
        }
    }

}
