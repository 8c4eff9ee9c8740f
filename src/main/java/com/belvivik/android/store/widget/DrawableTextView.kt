/*
 * Extends CustomFontTextView so each of the four relative compound drawables can be given a fixed
 * pixel size, and all of them one shared tint. Sizes and color come from XML attributes in the
 * attribute constructors or from the setters. Every path ends in applyDrawables, which reads the
 * current compoundDrawablesRelative array, resizes and tints each entry by its index, and writes
 * the array back. The array index doubles as the position constant, so start, top, end and bottom
 * must stay 0 to 3.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.graphics.drawable.DrawableCompat
import com.belvivik.android.store.StyleableIds

class DrawableTextView : CustomFontTextView {
    companion object {
        private const val DRAWABLE_NONE = -1
        const val DRAWABLE_START = 0
        const val DRAWABLE_TOP = 1
        const val DRAWABLE_END = 2
        const val DRAWABLE_BOTTOM = 3
    }

    /**
     * Pixel sizes per side, -1 when unset; loadAttributes reads them with -1 as the fallback.
     */
    var startWidth: Int = DRAWABLE_NONE
    var startHeight: Int = DRAWABLE_NONE
    var topWidth: Int = DRAWABLE_NONE
    var topHeight: Int = DRAWABLE_NONE
    var endWidth: Int = DRAWABLE_NONE
    var endHeight: Int = DRAWABLE_NONE
    var bottomWidth: Int = DRAWABLE_NONE
    var bottomHeight: Int = DRAWABLE_NONE

    /**
     * Color.WHITE works as the "no tint" value: applyDrawables skips tinting while this equals
     * white.
     */
    private var drawableColor: Int = Color.WHITE

    /**
     * Only the context is given, so no attributes are read: every size stays -1 and no tint is
     * applied until a setter runs.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttrs: Int) : super(
        context,
        attrs,
        defStyleAttrs
    ) {
        loadAttributes(context, attrs, defStyleAttrs)
    }

    private fun loadAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val array = context.obtainStyledAttributes(
            attrs,
            StyleableIds.DrawableTextView,
            defStyle,
            0
        )

        bottomHeight = array.getDimensionPixelSize(
            StyleableIds.DrawableTextView_drawable_bottom_height, DRAWABLE_NONE
        )
        bottomWidth = array.getDimensionPixelSize(
            StyleableIds.DrawableTextView_drawable_bottom_width, DRAWABLE_NONE
        )
        startHeight = array.getDimensionPixelSize(
            StyleableIds.DrawableTextView_drawable_start_height, DRAWABLE_NONE
        )
        startWidth = array.getDimensionPixelSize(
            StyleableIds.DrawableTextView_drawable_start_width, DRAWABLE_NONE
        )
        endHeight = array.getDimensionPixelSize(
            StyleableIds.DrawableTextView_drawable_end_height, DRAWABLE_NONE
        )
        endWidth = array.getDimensionPixelSize(
            StyleableIds.DrawableTextView_drawable_end_width, DRAWABLE_NONE
        )
        topHeight = array.getDimensionPixelSize(
            StyleableIds.DrawableTextView_drawable_top_height, DRAWABLE_NONE
        )
        topWidth =
            array.getDimensionPixelSize(StyleableIds.DrawableTextView_drawable_top_width, DRAWABLE_NONE)

        // The fallback -1 is the ARGB int 0xFFFFFFFF, which equals Color.WHITE, so leaving
        // drawable_color out of the XML means no tint.
        drawableColor = array.getColor(StyleableIds.DrawableTextView_drawable_color, DRAWABLE_NONE)

        array.recycle()

        // The superclass constructor has already run, so any compound drawables it set are resized
        // and tinted here.
        val drawables = compoundDrawablesRelative
        applyDrawables(drawables)
    }

    private fun setDrawableBounds(drawable: Drawable?, drawablePosition: Int) {
        if (drawable == null) return

        val boundsWidth: Int
        val boundsHeight: Int

        when (drawablePosition) {
            DRAWABLE_START -> {
                boundsHeight = startHeight
                boundsWidth = startWidth
            }
            DRAWABLE_TOP -> {
                boundsHeight = topHeight
                boundsWidth = topWidth
            }
            DRAWABLE_END -> {
                boundsHeight = endHeight
                boundsWidth = endWidth
            }
            DRAWABLE_BOTTOM -> {
                boundsHeight = bottomHeight
                boundsWidth = bottomWidth
            }
            else -> {
                boundsHeight = -1
                boundsWidth = -1
            }
        }

        // Both sizes must be set: with startWidth 48 and startHeight -1 the start drawable keeps
        // whatever bounds it had, such as the intrinsic bounds setDrawableStart gives it.
        if (boundsWidth != -1 && boundsHeight != -1) {
            drawable.setBounds(0, 0, boundsWidth, boundsHeight)
        }
    }

    private fun applyDrawables(drawables: Array<Drawable?>) {
        for (i in drawables.indices) {
            val drawable = drawables[i]
            setDrawableBounds(drawable, i)

            // Bounds are applied before this check, so they still apply when the color is white.
            // Only tinting is skipped.
            if (drawableColor == Color.WHITE) continue

            // Null slots are skipped, so a side without a drawable stays empty, and every non-null
            // side gets the same color.
            drawable?.let {
                DrawableCompat.setTint(DrawableCompat.wrap(it), drawableColor)
            }
        }
        // Writing the array back makes the TextView take up the new bounds; the four slots go in
        // the same start, top, end, bottom order they were read in.
        setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3])
    }

    /**
     * 设置drawable的color,4个drawable颜色一致
     */
    fun setDrawableColor(color: Int) {
        // Passing Color.WHITE skips tinting, so a tint already on the drawables is kept rather
        // than cleared.
        drawableColor = color

        val drawables = compoundDrawablesRelative
        applyDrawables(drawables)
    }

    /**
     * 设置start drawable
     * @param resource start drawable
     */
    fun setDrawableStart(
        @DrawableRes resource: Int,
        @ColorInt color: Int? = null,
    ) {
        val drawables = compoundDrawablesRelative
        // The per-call color goes on first. applyDrawables may then tint again with drawableColor
        // unless that is white.
        val drawable = resources.getDrawable(resource)
        // Intrinsic bounds are only a fallback; applyDrawables replaces them when startWidth and
        // startHeight are both set.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        if (color != null) {
            drawable.setTint(color)
        }
        drawables[DRAWABLE_START] = drawable
        applyDrawables(drawables)
    }

    fun setDrawableStartSize(width: Int, height: Int) {
        // Values are pixels; passing -1 for either makes applyDrawables leave the start drawable's
        // current bounds as they are.
        startWidth = width
        startHeight = height

        val drawables = compoundDrawablesRelative
        applyDrawables(drawables)
    }

    /**
     * 设置top drawable
     * @param resource top drawable
     */
    fun setDrawableTop(
        @DrawableRes resource: Int,
        @ColorInt color: Int? = null,
    ) {
        val drawables = compoundDrawablesRelative
        val drawable = resources.getDrawable(resource)
        // Same steps as setDrawableStart, at the top slot: intrinsic bounds, an optional per-call
        // tint, then the shared size and color from applyDrawables.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        if (color != null) {
            drawable.setTint(color)
        }
        drawables[DRAWABLE_TOP] = drawable
        applyDrawables(drawables)
    }
}
