/*
 * Builds a rounded-rectangle button background from a theme preset plus optional XML overrides.
 * loadAttributes first picks the theme, then fills that theme's colors, then lets explicit
 * attributes override them. applyBackground turns the resulting fields into a state drawable with
 * separate normal, pressed and disabled shapes. Changing the public fields later has no visible
 * effect until applyBackground is called again.
 */
package com.belvivik.android.wuuklib.widget

import com.belvivik.android.wuuklib.DrawableUtil
import android.content.Context
import android.util.AttributeSet
import com.belvivik.android.store.R

class RoundCornerButton : CustomFontButton {
    constructor(context: Context) : super(context) {
        loadAttributes(context, null, 0)
        applyBackground()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadAttributes(context, attrs, 0)
        applyBackground()
    }

    constructor(context: Context, attrs: AttributeSet, defStyles: Int) : super(context, attrs, defStyles) {
        loadAttributes(context, attrs, defStyles)
        applyBackground()
    }

    /**
     * The color and stroke fields below start at zero; loadAttributes fills them before
     * applyBackground reads them.
     */
    var themeType = ThemeType.Normal
    var cornerRadius = resources.getDimensionPixelSize(R.dimen.dp_6)
    var backgroundColorNormal: Int = 0
    var backgroundColorPressed: Int = 0
    var backgroundColorDisabled: Int = 0
    var strokeColor: Int = 0
    var strokeWidth: Int = 0
    /**
     * The array index matches the theme_type attribute value: 0 is Normal and 1 is White.
     */
    val themeTypes = arrayOf(ThemeType.Normal, ThemeType.White)

    private fun loadAttributes(context: Context, attrs: AttributeSet?, defStyles: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerButton, defStyles, 0)
        // 首先加载主题风格，如果设置了theme_type属性，首先设置按钮的主题风格
        val themeTypeOrdinal = typedArray.getInt(R.styleable.RoundCornerButton_theme_type, -1)
        // A value of -1 means the attribute was absent, so the Normal default stays.
        if (themeTypeOrdinal >= 0) {
            themeType = themeTypes[themeTypeOrdinal]
        }
        // 然后加载主题风格默认的初始值，之后再获取自定义属性，重置初始色值
        when (themeType) {
            ThemeType.Normal -> {
                backgroundColorNormal = resources.getColor(R.color.btn_bg_normal)
                backgroundColorPressed = resources.getColor(R.color.btn_bg_normal_pressed)
                backgroundColorDisabled = resources.getColor(R.color.grey_ea)
            }
            ThemeType.White -> {
                backgroundColorNormal = resources.getColor(R.color.white)
                backgroundColorPressed = resources.getColor(R.color.white_80)
                backgroundColorDisabled = resources.getColor(R.color.white_50)
                // This width of 1 is raw pixels, whereas the stroke_width attribute below is
                // converted from a dimension.
                strokeWidth = 1
                strokeColor = resources.getColor(R.color.btn_bg_normal)
            }
            else -> {}
        }
        // 最后加载自定义属性，重置默认属性
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundCornerButton_corner_radius, cornerRadius)
        backgroundColorNormal = typedArray.getColor(R.styleable.RoundCornerButton_background_color_normal, backgroundColorNormal)
        backgroundColorPressed = typedArray.getColor(R.styleable.RoundCornerButton_background_color_pressed, backgroundColorPressed)
        backgroundColorDisabled = typedArray.getColor(R.styleable.RoundCornerButton_background_color_disabled, backgroundColorDisabled)
        strokeColor = typedArray.getColor(R.styleable.RoundCornerButton_stroke_color, strokeColor)
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.RoundCornerButton_stroke_width, strokeWidth)

        typedArray.recycle()

    }

     /**
      * Only the normal shape gets the stroke; the pressed and disabled shapes pass zero width and
      * color. All three shapes share cornerRadius.
      */
     fun applyBackground() {
        val normalDrawable = DrawableUtil.createRoundRect(backgroundColorNormal, cornerRadius, strokeWidth, strokeColor)
        val pressedDrawable = DrawableUtil.createRoundRect(backgroundColorPressed, cornerRadius, 0, 0)
        val disabledDrawable = DrawableUtil.createRoundRect(backgroundColorDisabled, cornerRadius, 0, 0)
        background = DrawableUtil.createStateDrawable(normalDrawable, pressedDrawable, null, disabledDrawable)

        // The Normal theme forces white text, while the White theme keeps whatever text color the
        // button already had.
        if (themeType==ThemeType.Normal) {
            setTextColor(resources.getColor(R.color.white))
        }
    }

    enum class ThemeType(val type: Int) {
        Normal(0),
        White(1);
    }
}
