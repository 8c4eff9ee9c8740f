/*
 * Gives a text view a background that switches between rounded rectangles for the pressed,
 * disabled and other states, each with its own fill, border width, border color and corner radius.
 * Values come from styled attributes, and pressed and disabled ones fall back to the resolved
 * normal values. Each constructor runs the superclass setup, then the property initializers and
 * the init block, then readAttributes and applyBackground, so the final background reflects the
 * attribute values.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.StateSet
import com.belvivik.android.store.StyleableIds

class CustomBgTextView : CustomFontTextView {

    constructor(context: Context) : super(context) {
        readAttributes(context, null, 0)
        applyBackground()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs, 0)
        applyBackground()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(context, attrs, defStyleAttr)
        applyBackground()
    }


    var bgDisabledBorderWidth: Int = 0

    var bgDisabledCornerRadius: Int = 0

    /**
     * Passed as the default style resource to obtainStyledAttributes; 0 means no fallback style.
     */
    var defStyleRes: Int = 0

    var bgNormalSolidColor: Int = 0

    var bgNormalBorderWidth = 0

    var bgNormalCornerRadius: Int = 0

    var bgPressedSolidColor = 0

    var bgPressedBorderWidth = 0

    var bgPressedCornerRadius: Int = 0

    var bgDisabledSolidColor = 0

    var bgDisabledBorderColor = 0

    var bgPressedBorderColor: Int = 0

    /**
     * Only this property rebuilds the background when assigned; after changing any other bg field,
     * call applyBackground to show it.
     */
    var bgNormalBorderColor: Int = 0
        set(value) {
            field = value
            applyBackground()
        }

    /**
     * Runs before readAttributes, while bgNormalSolidColor still holds its initializer value. The
     * assignment to bgNormalBorderColor here already triggers applyBackground through its setter.
     */
    init {
        bgNormalBorderColor = bgNormalSolidColor
        bgPressedBorderColor = bgNormalSolidColor
        bgDisabledBorderColor = bgNormalSolidColor
    }

    /**
     * Normal values default to the current fields. Pressed and disabled values default to the
     * normal ones read just above, so a layout that sets only bg_normal_solid_color gets the same
     * fill in every state. The normal reads must come first for that fallback to work.
     */
    private fun readAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val attributes = context.obtainStyledAttributes(
            attrs,
            StyleableIds.CustomBgTextView,
            defStyleAttr,
            defStyleRes
        )

        bgNormalSolidColor =
            attributes.getColor(
                StyleableIds.CustomBgTextView_bg_normal_solid_color,
                bgNormalSolidColor
            )

        bgNormalBorderColor =
            attributes.getColor(
                StyleableIds.CustomBgTextView_bg_normal_border_color,
                bgNormalBorderColor
            )

        bgNormalBorderWidth =
            attributes.getDimensionPixelSize(
                StyleableIds.CustomBgTextView_bg_normal_border_width,
                bgNormalBorderWidth
            )

        bgNormalCornerRadius =
            attributes.getDimensionPixelSize(
                StyleableIds.CustomBgTextView_bg_normal_corner_radius,
                bgNormalCornerRadius
            )

        bgPressedSolidColor =
            attributes.getColor(
                StyleableIds.CustomBgTextView_bg_pressed_solid_color,
                bgNormalSolidColor
            )
        bgPressedBorderColor =
            attributes.getColor(
                StyleableIds.CustomBgTextView_bg_pressed_border_color,
                bgNormalBorderColor
            )

        bgPressedBorderWidth =
            attributes.getDimensionPixelSize(
                StyleableIds.CustomBgTextView_bg_pressed_border_width,
                bgNormalBorderWidth
            )

        bgPressedCornerRadius =
            attributes.getDimensionPixelSize(
                StyleableIds.CustomBgTextView_bg_pressed_corner_radius,
                bgNormalCornerRadius
            )

        bgDisabledSolidColor =
            attributes.getColor(
                StyleableIds.CustomBgTextView_bg_disabled_solid_color,
                bgNormalSolidColor
            )

        bgDisabledBorderColor =
            attributes.getColor(
                StyleableIds.CustomBgTextView_bg_disabled_border_color,
                bgNormalBorderColor
            )

        bgDisabledBorderWidth =
            attributes.getDimensionPixelSize(
                StyleableIds.CustomBgTextView_bg_disabled_border_width,
                bgNormalBorderWidth
            )

        bgDisabledCornerRadius =
            attributes.getDimensionPixelSize(
                StyleableIds.CustomBgTextView_bg_disabled_corner_radius,
                bgNormalCornerRadius
            )

        // The TypedArray must be recycled once all values are read and must not be used
        // afterwards.
        attributes.recycle()
    }

    /**
     * StateListDrawable uses the first entry whose state set matches, in the order added: pressed,
     * then focused, then not enabled. The wildcard is added last and catches every other state.
     */
    fun createStateDrawable(
        normal: Drawable?,
        pressed: Drawable?,
        focused: Drawable?,
        disabled: Drawable?
    ): StateListDrawable {
        val states = StateListDrawable()

        states.addState(
            intArrayOf(android.R.attr.state_pressed),
            pressed
        )

        states.addState(
            intArrayOf(android.R.attr.state_focused),
            focused
        )

        // The negative id matches views that are not enabled.
        states.addState(
            intArrayOf(-android.R.attr.state_enabled),
            disabled
        )

        states.addState(StateSet.WILD_CARD, normal)

        return states
    }

    /**
     * The single radius applies to all four corners, in pixels.
     */
    fun createRoundedDrawable(
        color: Int,
        cornerRadius: Float,
        strokeWidth: Int,
        strokeColor: Int
    ): GradientDrawable {
        val drawable = createShapeDrawable(color, strokeWidth, strokeColor)
        drawable.cornerRadius = cornerRadius
        return drawable
    }

    fun createShapeDrawable(
        color: Int,
        strokeWidth: Int,
        strokeColor: Int
    ): GradientDrawable {

        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(color)
        drawable.setStroke(strokeWidth, strokeColor)
        return drawable
    }

    /**
     * Builds new drawables on every call and replaces the view's background with them. Corner
     * radii are converted from pixel ints to floats, and the focused slot receives no drawable.
     */
    fun applyBackground() {
        val normalDrawable =
            createRoundedDrawable(
                bgNormalSolidColor,
                bgNormalCornerRadius.toFloat(),
                bgNormalBorderWidth,
                bgNormalBorderColor
            )
        val pressedDrawable =
            createRoundedDrawable(
                bgPressedSolidColor,
                bgPressedCornerRadius.toFloat(),
                bgPressedBorderWidth,
                bgPressedBorderColor
            )
        val disabledDrawable =
            createRoundedDrawable(
                bgDisabledSolidColor,
                bgDisabledCornerRadius.toFloat(),
                bgDisabledBorderWidth,
                bgDisabledBorderColor
            )
        val stateDrawable = createStateDrawable(
            normalDrawable,
            pressedDrawable,
            null,
            disabledDrawable
        )
        background = stateDrawable
    }
}
