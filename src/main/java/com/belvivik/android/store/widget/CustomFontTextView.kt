/*
 * Forces every typeface change on this text view to one of two fixed families and chooses between
 * them by style alone. The constructors read the layout's textStyle attribute and pass it through
 * setTypeface, which picks lightTypeface for bold and regularTypeface otherwise.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class CustomFontTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        initAttrs(context)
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

    private fun setCustomFont(attrs: AttributeSet?) {
        if (attrs != null) {
            val androidTextStyle = "http://schemas.android.com/apk/res/android"
            // Reads the raw textStyle value from the standard Android namespace and defaults to
            // NORMAL when the attribute is absent.
            val textStyle = attrs.getAttributeIntValue(androidTextStyle, "textStyle", Typeface.NORMAL)
            setTypeface(null, if (textStyle == Typeface.ITALIC) Typeface.ITALIC else textStyle)
        } else {
            setTypeface(null, Typeface.NORMAL)
        }
    }

    var regularTypeface: Typeface = Typeface.create("sans-serif", Typeface.NORMAL)

    var lightTypeface: Typeface = Typeface.create("sans-serif-light", Typeface.BOLD)

    /**
     * The passed typeface is ignored. Style BOLD selects lightTypeface, and any other style,
     * including ITALIC or BOLD_ITALIC, selects regularTypeface.
     */
    override fun setTypeface(typeface: Typeface?, style: Int) {
        if (style == Typeface.BOLD) {
            super.setTypeface(lightTypeface)
        } else {
            super.setTypeface(regularTypeface)
        }
    }

    fun initAttrs(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) {
        setCustomFont(attrs)
    }
}
