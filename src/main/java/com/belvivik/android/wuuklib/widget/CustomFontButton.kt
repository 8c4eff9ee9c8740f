/*
 * Makes a button use the app's regular or bold font from FontProvider. During construction it
 * reads the android textStyle value directly from the layout attributes and passes it to
 * setTypeface. Any later caller also goes through that override. Only a style equal to BOLD
 * selects the bold font, so italic and bold italic both get the regular font.
 */
package com.belvivik.android.wuuklib.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import com.belvivik.android.wuuklib.FontProvider

@Suppress("DEPRECATION")
open class CustomFontButton : AppCompatButton {
    constructor(context: Context) : super(context) {
        initAttrs(context)
    }

    /**
     * getAttributeIntValue reads only what is written on the tag itself, so a textStyle that comes
     * from a style or theme is not seen and the regular font is used.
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
     * The typeface argument is ignored; only the style decides which FontProvider font is applied.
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
