/*
 * Shows one key/value pair as two text views inside a RelativeLayout, arranged by a numeric layout
 * type. Attributes are read into fields first. initViews then creates and adds the two children,
 * and applyLayout turns the fields into layout params, text, size, color, typeface and visibility.
 * setKV replaces several fields at once and reapplies the whole layout, while setKeyText and
 * setValueText change only one text and its visibility.
 */
package com.belvivik.android.wuuklib.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.belvivik.android.wuuklib.FontProvider
import com.belvivik.android.store.R

class KVItemView : RelativeLayout {
    /**
     * This constructor does not call applyLayout, so both children keep default params and no text
     * until setKV or applyLayout runs.
     */
    constructor(context: Context) : super(context) {
        loadAttributes(context, null, 0)
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadAttributes(context, attrs, 0)
        initViews()
        applyLayout()
    }

    constructor(context: Context, attrs: AttributeSet, defStyles: Int) : super(context, attrs, defStyles) {
        loadAttributes(context, attrs, defStyles)
        initViews()
        applyLayout()
    }

    /**
     * Assigned in initViews, which every constructor calls, so these are initialized before any
     * public method can be reached.
     */
    lateinit var keyTv: TextView
    lateinit var valueTv: TextView

    private var keyText: CharSequence? = null
    private var valueText: CharSequence? = null
    var keyIsBold = false
    var valueIsBold = false

    /**
     * Picks the arrangement in applyLayout; values 0 to 4 are handled there.
     */
    var layoutType = 2
    var keyTextColor = resources.getColor(R.color.grey_6)
    var valueTextColor = resources.getColor(R.color.grey_4)
    var keyTextSize = resources.getDimensionPixelSize(R.dimen.dp_12)
    var valueTextSize = resources.getDimensionPixelSize(R.dimen.dp_20)
    var kvMargin = resources.getDimensionPixelOffset(R.dimen.dp_4)

    /**
     * Each attribute falls back to the current field, except key and value text, which are null
     * when the attribute is absent. This only stores values; nothing is shown until applyLayout
     * runs.
     */
    fun loadAttributes(context: Context, attrs: AttributeSet?, defStyles: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.KVItemView, defStyles, 0)
        keyTextSize = typedArray.getDimensionPixelSize(R.styleable.KVItemView_key_text_size, keyTextSize)
        valueTextSize = typedArray.getDimensionPixelSize(R.styleable.KVItemView_value_text_size, valueTextSize)
        kvMargin = typedArray.getDimensionPixelOffset(R.styleable.KVItemView_kv_margin, kvMargin)
        keyText = typedArray.getString(R.styleable.KVItemView_key_text)
        valueText = typedArray.getString(R.styleable.KVItemView_value_text)
        keyTextColor = typedArray.getColor(R.styleable.KVItemView_key_text_color, keyTextColor)
        valueTextColor = typedArray.getColor(R.styleable.KVItemView_value_text_color, valueTextColor)
        layoutType = typedArray.getInt(R.styleable.KVItemView_layout_type, layoutType)

        keyIsBold = typedArray.getBoolean(R.styleable.KVItemView_key_is_bold, keyIsBold)
        valueIsBold = typedArray.getBoolean(R.styleable.KVItemView_value_is_bold, valueIsBold)
        typedArray.recycle()

    }

    fun initViews() {
        val context = getContext()

        keyTv = CustomFontTextView(context)
        // The ids let the value view's RIGHT_OF and BELOW rules in applyLayout point at the key
        // view.
        keyTv.id = R.id.kv_item_key
        valueTv = CustomFontTextView(context)
        valueTv.id = R.id.kv_item_value

        // addView without params gives RelativeLayout default params, which applyLayout replaces
        // with fresh ones each time it runs.
        addView(keyTv)
        addView(valueTv)

    }

    /**
     * Fresh params are built on each call, so a second call replaces the earlier rules instead of
     * adding to them. Any layoutType other than 0 to 4 adds no rules, which leaves both children
     * at the top-left corner, though text and style are still applied.
     */
    fun applyLayout() {
        val keyLayoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        val valueLayoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        when (layoutType) {
            // Inline: the value sits directly right of the key, separated by kvMargin.
            0 -> {
                keyTv.gravity = Gravity.START
                keyLayoutParams.width = LayoutParams.WRAP_CONTENT
                keyLayoutParams.height = LayoutParams.WRAP_CONTENT
                keyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)

                valueTv.gravity = Gravity.START
                valueLayoutParams.width = LayoutParams.WRAP_CONTENT
                valueLayoutParams.height = LayoutParams.WRAP_CONTENT
                valueLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.kv_item_key)
                valueLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                valueLayoutParams.leftMargin = kvMargin
            }
            // Split row: the key is pinned left, and the value stretches from the key to the
            // parent's right edge. END gravity then puts its text flush right.
            1 -> {
                keyTv.gravity = Gravity.START
                keyLayoutParams.width = LayoutParams.WRAP_CONTENT
                keyLayoutParams.height = LayoutParams.WRAP_CONTENT
                keyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                keyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)

                valueTv.gravity = Gravity.END
                valueLayoutParams.width = LayoutParams.WRAP_CONTENT
                valueLayoutParams.height = LayoutParams.WRAP_CONTENT
                valueLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                valueLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.kv_item_key)
                valueLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                valueLayoutParams.leftMargin = kvMargin
            }
            // Stacked: the value sits below the key, both start-aligned, with kvMargin as the
            // vertical gap.
            2 -> {
                keyTv.gravity = Gravity.START
                keyLayoutParams.width = LayoutParams.WRAP_CONTENT
                keyLayoutParams.height = LayoutParams.WRAP_CONTENT

                valueTv.gravity = Gravity.START
                valueLayoutParams.width = LayoutParams.WRAP_CONTENT
                valueLayoutParams.height = LayoutParams.WRAP_CONTENT
                valueLayoutParams.addRule(RelativeLayout.BELOW, R.id.kv_item_key)
                valueLayoutParams.topMargin = kvMargin
            }
            // Stacked with both views full width and their text centered.
            3 -> {
                keyTv.gravity = Gravity.CENTER
                keyLayoutParams.width = LayoutParams.MATCH_PARENT
                keyLayoutParams.height = LayoutParams.WRAP_CONTENT

                valueTv.gravity = Gravity.CENTER
                valueLayoutParams.width = LayoutParams.MATCH_PARENT
                valueLayoutParams.height = LayoutParams.WRAP_CONTENT
                valueLayoutParams.addRule(RelativeLayout.BELOW, R.id.kv_item_key)
                valueLayoutParams.topMargin = kvMargin
            }
            // Stacked with both views full width and their text end-aligned.
            4 -> {
                keyTv.gravity = Gravity.END
                keyLayoutParams.width = LayoutParams.MATCH_PARENT
                keyLayoutParams.height = LayoutParams.WRAP_CONTENT

                valueTv.gravity = Gravity.END
                valueLayoutParams.width = LayoutParams.MATCH_PARENT
                valueLayoutParams.height = LayoutParams.WRAP_CONTENT
                valueLayoutParams.addRule(RelativeLayout.BELOW, R.id.kv_item_key)
                valueLayoutParams.topMargin = kvMargin
            }
        }
        keyTv.layoutParams = keyLayoutParams
        valueTv.layoutParams = valueLayoutParams

        keyTv.text = keyText
        // Sizes are already in pixels, so COMPLEX_UNIT_PX stops a second scaling. For example, a
        // 20dp resource at density 2 is read as 40 and drawn at 40 px.
        keyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyTextSize.toFloat())
        keyTv.setTextColor(keyTextColor)
        keyTv.typeface = if (keyIsBold) FontProvider.bold() else FontProvider.regular()
        valueTv.text = valueText
        valueTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize.toFloat())

        valueTv.setTextColor(valueTextColor)
        valueTv.typeface = if (valueIsBold) FontProvider.bold() else FontProvider.regular()

        // An empty or null text removes the view from layout instead of leaving an empty gap.
        if (TextUtils.isEmpty(keyTv.text)) {
            keyTv.visibility = View.GONE
        } else {
            keyTv.visibility = View.VISIBLE
        }

        if (TextUtils.isEmpty(valueTv.text)) {
            valueTv.visibility = View.GONE
        } else {
            valueTv.visibility = View.VISIBLE
        }
    }

    /**
     * A non-null size or color array needs at least two entries: index 0 for the key and 1 for the
     * value. Null keeps the current pair. For example, size = [24, 40] makes the key 24 px and the
     * value 40 px. Margin and type always replace their fields before the full layout is
     * reapplied.
     */
    fun setKV(key: String?, value: String?, size: IntArray?, color: IntArray?, margin: Int, type: Int) {
        this.keyText = key
        this.valueText = value
        if (size != null) {
            this.keyTextSize = size[0]
            this.valueTextSize = size[1]
        }
        if (color != null) {
            this.keyTextColor = color[0]
            this.valueTextColor = color[1]
        }
        this.kvMargin = margin
        this.layoutType = type

        applyLayout()
    }

    /**
     * Only the text and visibility change; size, color, typeface and params stay as last applied.
     */
    fun setKeyText(text: CharSequence?) {
        this.keyText = text
        keyTv.text = keyText
        if (TextUtils.isEmpty(keyTv.text)) {
            keyTv.visibility = View.GONE
        } else {
            keyTv.visibility = View.VISIBLE
        }
    }

    fun setValueText(text: CharSequence?) {
        this.valueText = text
        valueTv.text = valueText
        if (TextUtils.isEmpty(valueTv.text)) {
            valueTv.visibility = View.GONE
        } else {
            valueTv.visibility = View.VISIBLE
        }
    }
}
