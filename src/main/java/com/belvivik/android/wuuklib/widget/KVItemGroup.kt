/*
 * Holds styling settings for a vertical LinearLayout meant to group key/value rows: key and value
 * text sizes and colors, the key-to-value margin, line spacing, a layout type and a null-handling
 * flag. Defaults come from dimension and color resources. XML attributes then override them in
 * loadAttributes, and the setters or setFormat replace them afterwards. The shown code only stores
 * these values and does not create or style any children itself.
 */
package com.belvivik.android.wuuklib.widget

import com.belvivik.android.wuuklib.ResUtil
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.belvivik.android.store.R

class KVItemGroup : LinearLayout {
    constructor(context: Context) : super(context) {
        loadAttributes(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyles: Int) : super(context, attrs, defStyles) {
        loadAttributes(context, attrs, defStyles)
    }

    /**
     * Index 0 is the key and index 1 the value; sizes are in pixels and colors are packed ARGB.
     * loadAttributes writes into these arrays in place, while the setters swap in the caller's
     * array, so that array must also hold at least two entries.
     */
    var textSizes: IntArray = intArrayOf(resources.getDimensionPixelSize(R.dimen.dp_14), resources.getDimensionPixelSize(R.dimen.dp_14))
    var textColors: IntArray = intArrayOf(ResUtil.getColor(R.color.grey_3), ResUtil.getColor(R.color.grey_3))

    private var lineSpace: Int = resources.getDimensionPixelOffset(R.dimen.dp_4)
    private var kvMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)
    private var layoutType = 1
    private var ignoreNull = true

    fun setIgnoreNull(ignoreNull: Boolean) {
        this.ignoreNull = ignoreNull
    }

    fun setKvMargin(kvMargin: Int) {
        this.kvMargin = kvMargin
    }


    fun setKvTextColor(kvTextColor: IntArray) {
        this.textColors = kvTextColor
    }


    fun setKvTextSize(kvTextSize: IntArray) {
        this.textSizes = kvTextSize
    }


    fun setLayoutType(layoutType: Int) {
        this.layoutType = layoutType
    }

    fun setLineSpace(lineSpace: Int) {
        this.lineSpace = lineSpace
    }

    /**
     * Every constructor runs this after the property initializers, so each lookup falls back to
     * the value already stored in the field.
     */
    fun loadAttributes(context: Context, attrs: AttributeSet?, defStyles: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.KVItemGroup, defStyles, 0)
        textSizes[0] = typedArray.getDimensionPixelSize(R.styleable.KVItemGroup_group_key_text_size, textSizes[0])
        textSizes[1] = typedArray.getDimensionPixelSize(R.styleable.KVItemGroup_group_value_text_size, textSizes[1])
        kvMargin = typedArray.getDimensionPixelOffset(R.styleable.KVItemGroup_group_kv_margin, kvMargin)
        textColors[0] = typedArray.getColor(R.styleable.KVItemGroup_group_key_text_color, textColors[0])
        textColors[1] = typedArray.getColor(R.styleable.KVItemGroup_group_value_text_color, textColors[1])
        lineSpace = typedArray.getDimensionPixelSize(R.styleable.KVItemGroup_line_space, lineSpace)
        ignoreNull = typedArray.getBoolean(R.styleable.KVItemGroup_ignore_null, ignoreNull)
        layoutType = typedArray.getInt(R.styleable.KVItemGroup_group_layout_type, layoutType)
        typedArray.recycle()

        // Set after the attributes are read, so any orientation given in XML is overridden with
        // vertical.
        orientation = LinearLayout.VERTICAL
    }

    /**
     * Type 1 gives the dp_12 size and grey_9 color, and any other value gives the dp_14 size and
     * grey_3 color. Key and value get the same size and color in both cases.
     */
    fun setFormat(type: Int) {
        val textSize: Int
        val textColor: Int
        if (type == 1) {
            textSize = ResUtil.getDimen(R.dimen.dp_12)
            textColor = ResUtil.getColor(R.color.grey_9)
        } else {
            textSize = ResUtil.getDimen(R.dimen.dp_14)
            textColor = ResUtil.getColor(R.color.grey_3)
        }

        // The layout type becomes 1 whatever the argument was.
        setLayoutType(1)
        setKvTextSize(intArrayOf(textSize, textSize))
        setKvTextColor(intArrayOf(textColor, textColor))
    }

}
