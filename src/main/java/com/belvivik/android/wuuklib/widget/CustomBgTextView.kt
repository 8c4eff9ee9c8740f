/*
 * Gives a font-aware text view a rounded-rectangle background that changes with state, built from
 * XML attributes. Each constructor lets the parent set up the font first, then reads fill, border
 * and corner values for the normal, pressed and disabled states, and then calls updateBackground.
 * updateBackground turns each state's values into a GradientDrawable and combines them in a
 * StateListDrawable. Pressed and disabled attributes fall back to the normal ones, so a layout can
 * set only the normal look. The drawables are built from the fields rather than bound to them, so
 * any setter must call updateBackground again.
 */
package com.belvivik.android.wuuklib.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.StateSet

import androidx.annotation.ColorInt

import com.belvivik.android.store.StyleableIds

/**
 *     custom:bg_normal_solid_color
 *     custom:bg_normal_border_width
 *     custom:bg_normal_border_color
 *     custom:bg_normal_corner_radius
 *
 *     state_pressed级别应该要大于state_selected/state_focused级别，否则按下去也不一定出现按下效果。
 */
class CustomBgTextView : CustomFontTextView {
    /**
     * All fields start at 0, which as a color is fully transparent, so without attributes the
     * background shows no fill or border and has square corners.
     */
    private var bgNormalSolidColor = 0
    private var bgNormalBorderColor = bgNormalSolidColor
    private var bgNormalBorderWidth = 0
    private var bgNormalCornerRadius = 0

    private var bgPressedSolidColor = 0
    private var bgPressedBorderColor = bgNormalSolidColor
    private var bgPressedBorderWidth = 0
    private var bgPressedCornerRadius = 0

    private var bgDisabledSolidColor = 0
    private var bgDisabledBorderColor = bgNormalSolidColor
    private var bgDisabledBorderWidth = 0
    private var bgDisabledCornerRadius = 0

    constructor(context: Context) : super(context) {
        initBackgroundAttrs(context, null, 0)
        updateBackground()
    }

    /**
     * Normal values must be read first because they are the fallbacks for the pressed and disabled
     * values. Dimensions are read as whole pixels.
     */
    private fun initBackgroundAttrs(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val ta =
            context.obtainStyledAttributes(attrs, StyleableIds.CustomBgTextView, defStyleAttr, 0)
        bgNormalSolidColor = ta.getColor(
            StyleableIds.CustomBgTextView_bg_normal_solid_color,
            bgNormalSolidColor
        )
        bgNormalBorderColor = ta.getColor(
            StyleableIds.CustomBgTextView_bg_normal_border_color,
            bgNormalBorderColor
        )
        bgNormalBorderWidth = ta.getDimensionPixelSize(
            StyleableIds.CustomBgTextView_bg_normal_border_width,
            bgNormalBorderWidth
        )
        bgNormalCornerRadius = ta.getDimensionPixelSize(
            StyleableIds.CustomBgTextView_bg_normal_corner_radius,
            bgNormalCornerRadius
        )
        bgPressedSolidColor = ta.getColor(
            StyleableIds.CustomBgTextView_bg_pressed_solid_color,
            bgNormalSolidColor
        )
        bgPressedBorderColor = ta.getColor(
            StyleableIds.CustomBgTextView_bg_pressed_border_color,
            bgNormalBorderColor
        )
        bgPressedBorderWidth = ta.getDimensionPixelSize(
            StyleableIds.CustomBgTextView_bg_pressed_border_width,
            bgNormalBorderWidth
        )
        bgPressedCornerRadius = ta.getDimensionPixelSize(
            StyleableIds.CustomBgTextView_bg_pressed_corner_radius,
            bgNormalCornerRadius
        )
        bgDisabledSolidColor = ta.getColor(
            StyleableIds.CustomBgTextView_bg_disabled_solid_color,
            bgNormalSolidColor
        )
        bgDisabledBorderColor = ta.getColor(
            StyleableIds.CustomBgTextView_bg_disabled_border_color,
            bgNormalBorderColor
        )
        bgDisabledBorderWidth = ta.getDimensionPixelSize(
            StyleableIds.CustomBgTextView_bg_disabled_border_width,
            bgNormalBorderWidth
        )
        bgDisabledCornerRadius = ta.getDimensionPixelSize(
            StyleableIds.CustomBgTextView_bg_disabled_corner_radius,
            bgNormalCornerRadius
        )
        ta.recycle()
    }

    fun createStateDrawable(
        normalDrawable: Drawable?,
        pressedDrawable: Drawable?,
        focusedDrawable: Drawable?,
        unableDrawable: Drawable?
    ): StateListDrawable {
        val bg = StateListDrawable()
        // StateListDrawable uses the first entry whose states match, so this order sets priority:
        // pressed, then focused, then not enabled (the negated id), with the wildcard last
        // matching any state.
        bg.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
        bg.addState(intArrayOf(android.R.attr.state_focused), focusedDrawable)
        bg.addState(intArrayOf(-android.R.attr.state_enabled), unableDrawable)
        bg.addState(StateSet.WILD_CARD, normalDrawable)
        return bg
    }

    fun createRoundedBackground(
        @ColorInt solidColor: Int,
        radius: Float,
        strokeWidth: Int,
        @ColorInt strokeColor: Int
    ): GradientDrawable {
        val shapeDrawable = createBackgroundDrawable(solidColor, strokeWidth, strokeColor)
        // The radius is in pixels and applies to all four corners.
        shapeDrawable.cornerRadius = radius
        return shapeDrawable
    }

    fun createBackgroundDrawable(
        @ColorInt solidColor: Int,
        strokeWidth: Int,
        @ColorInt strokeColor: Int
    ): GradientDrawable {
        // A plain rectangle with a solid fill and a border of the given pixel width;
        // createRoundedBackground adds the corners on top.
        val shapeDrawable = GradientDrawable()
        shapeDrawable.shape = GradientDrawable.RECTANGLE
        shapeDrawable.setColor(solidColor)
        shapeDrawable.setStroke(
            strokeWidth, strokeColor
        )
        return shapeDrawable
    }

    fun updateBackground() {
        // Rebuilds every state drawable from the current fields and replaces the whole background;
        // the focused state is given null.
        background = createStateDrawable(
            createRoundedBackground(
                bgNormalSolidColor,
                bgNormalCornerRadius.toFloat(),
                bgNormalBorderWidth,
                bgNormalBorderColor
            ),
            createRoundedBackground(
                bgPressedSolidColor,
                bgPressedCornerRadius.toFloat(),
                bgPressedBorderWidth,
                bgPressedBorderColor
            ),
            null,
            createRoundedBackground(
                bgDisabledSolidColor,
                bgDisabledCornerRadius.toFloat(),
                bgDisabledBorderWidth,
                bgDisabledBorderColor
            )
        )
    }

    /**
     * Only the normal border changes: the pressed and disabled border colors copied the old value
     * when attributes were read, so they keep it.
     */
    fun setBgNormalBorderColor(bgNormalBorderColor: Int) {
        this.bgNormalBorderColor = bgNormalBorderColor
        updateBackground()
    }

    /**
     * The parent constructor completes first, so font setup always happens before background
     * setup.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initBackgroundAttrs(context, attrs, 0)
        updateBackground()
    }

    constructor(
        context: Context, attrs: AttributeSet, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initBackgroundAttrs(context, attrs, defStyleAttr)
        updateBackground()
    }
}
