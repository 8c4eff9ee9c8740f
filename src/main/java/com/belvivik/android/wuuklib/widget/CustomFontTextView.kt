/*
 * Makes a text view use the app's regular or bold font from FontProvider, and CustomBgTextView
 * builds on it. During construction it reads the android textStyle value directly from the layout
 * attributes and passes it to setTypeface, which every later caller also goes through. A style
 * equal to BOLD selects the bold font. Any other style, including bold italic, selects the regular
 * font.
 */
package com.belvivik.android.wuuklib.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.belvivik.android.wuuklib.FontProvider

@Suppress("DEPRECATION")
open class CustomFontTextView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        initAttrs(context)
    }

    /**
     * Only textStyle written directly on the tag is found this way; a value from a style or theme
     * is not seen, so the regular font is used.
     */
    private fun setCustomFont(attrs: AttributeSet?) {
        if (attrs != null) {
            var textStyle = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android",
                "textStyle",
                Typeface.NORMAL
            )
            setTypeface(null, textStyle)
        } else {
            setTypeface(null, Typeface.NORMAL) // 默认
        }
    }

    /**
     * The incoming typeface is discarded; the style alone chooses between the two FontProvider
     * fonts.
     */
    override fun setTypeface(tf: Typeface?, style: Int) {
        if (style == Typeface.BOLD) {
            super.setTypeface(FontProvider.bold())
        } else {
            super.setTypeface(FontProvider.regular())
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttrs(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttrs(context, attrs, defStyleAttr)
    }

    fun initAttrs(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) {
        setCustomFont(attrs)
    }

}
