/*
 * Draws a row of itemCount boxes or underlines over an otherwise invisible numeric EditText, with
 * each typed digit (or a fixed itemText mask) centered in its own cell. The constructors read
 * colors, sizes, count and shape from XML through initAttrs, which also sets up the paints, hides
 * the real text and cursor, and caps the length at itemCount. onTextChanged caches the text and
 * triggers onDraw. onMeasure derives the view size from the cells when wrapping content and then
 * recomputes the gap so the cells spread across the final width. When the length reaches
 * itemCount, onInputComplete receives the whole string.
 */
package com.belvivik.android.store.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.belvivik.android.store.ColorResIds
import com.belvivik.android.store.DimenResources
import com.belvivik.android.store.StyleableIds

class CustomInputView : AppCompatEditText {
    private val tag = "CustomInputView"

    /**
     * Outline drawn per cell: Line strokes only the bottom edge, Square strokes a rounded
     * rectangle.
     */
    enum class Type {
        Line, Square
    }

    private lateinit var rectF: RectF
    private lateinit var paint: Paint
    private lateinit var paintText: Paint

    private var normalColor = ContextCompat.getColor(context, ColorResIds.grey_9)
    private var selectColor = ContextCompat.getColor(context, ColorResIds.colorPrimary)
    private var itemText :String? = null
    private var itemTextColor = ContextCompat.getColor(context, ColorResIds.grey_3)
    private var itemWidth = resources.getDimensionPixelSize(DimenResources.dp_44).toFloat()
    private var itemGap = resources.getDimensionPixelSize(DimenResources.dp_16)
    private var itemRadius = resources.getDimensionPixelSize(DimenResources.dp_2).toFloat()
    private var itemCount = 4

    private var inputText: CharSequence? = null
    /**
     * Index 0 is Line and 1 is Square, matching the integer read from the type attribute; without
     * that attribute the view uses Square.
     */
    private val types = arrayOf(Type.Line, Type.Square)
    private var type = types[1]

    /**
     * Receives the full text each time a change leaves exactly itemCount characters; the default
     * does nothing.
     */
    var onInputComplete:(Input:String)->Unit = {}

    constructor(context: Context) : super(context) { initAttrs(context, null) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initAttrs(context, attrs) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { initAttrs(context, attrs) }

    /**
     * Each styled attribute falls back to the value already in its field, so the property
     * initializers must have run first; Kotlin runs them after the super call and before a
     * secondary constructor's body, so they have.
     */
    fun initAttrs(context: Context, attrs: AttributeSet?) {
        val ta = context.obtainStyledAttributes(attrs, StyleableIds.CustomInputView)
        normalColor = ta.getColor(StyleableIds.CustomInputView_normal_color, normalColor)
        selectColor = ta.getColor(StyleableIds.CustomInputView_select_color, selectColor)
        itemTextColor = ta.getColor(StyleableIds.CustomInputView_text_color, itemTextColor)

        itemWidth = ta.getDimension(StyleableIds.CustomInputView_item_with, itemWidth)
        itemGap = ta.getDimensionPixelSize(StyleableIds.CustomInputView_item_gap, itemGap)
        itemRadius = ta.getDimension(StyleableIds.CustomInputView_item_radius, itemRadius)
        itemCount = ta.getInt(StyleableIds.CustomInputView_item_num, itemCount)
        // When set, every filled cell shows this string instead of its own digit.
        itemText = ta.getString(StyleableIds.CustomInputView_item_text)

        // -1 marks the attribute as absent, which keeps the default type.
        var typePosition = ta.getInt(StyleableIds.CustomInputView_type, -1)
        if (typePosition >= 0){
            type = types[typePosition]
        }
        ta.recycle()

        rectF = RectF()

		paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.isDither = true
        paint.style = Paint.Style.STROKE
        paint.color = normalColor
        paint.strokeWidth = 4f

        paintText = Paint(Paint.ANTI_ALIAS_FLAG)
        paintText.isDither = true
        paintText.style = Paint.Style.FILL
        paintText.textAlign = Paint.Align.CENTER
        paintText.color = itemTextColor
        paintText.textSize = resources.getDimensionPixelSize(DimenResources.dp_16).toFloat()

        // Numeric keyboard, no cursor, no long-press menu and no selection, so input only grows or
        // shrinks at the end.
        inputType = InputType.TYPE_CLASS_NUMBER
        isCursorVisible = false
        isLongClickable = false
        setTextIsSelectable(false)
        // 点击时光标移到末尾
        setOnClickListener {
            val length = text?.length ?:0
            setSelection(length)
        }

        // The EditText's own background and text are made transparent; onDraw paints the cells and
        // characters instead.
        setBackgroundColor(ContextCompat.getColor(context, ColorResIds.transparent))
        setTextColor(ContextCompat.getColor(context, ColorResIds.transparent))
        // Limits input to itemCount characters, which also keeps the index used in onDraw within
        // the text.
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(itemCount))
        addTextChangedListener(object : LoggingTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (s.toString().length == itemCount) onInputComplete(s.toString())
            }
        })
    }

    /**
     * Caches the latest text for onDraw and requests a redraw after every change.
     */
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        inputText = text
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val length = inputText?.length ?: 0
        // Half of the absolute value of ascent plus descent; adding it to the cell's vertical
        // center puts the baseline where glyphs appear centered, e.g. ascent -15 and descent 4
        // give 5.5.
        val textBase = Math.abs((paintText.fontMetrics?.ascent ?: 0f) + (paintText.fontMetrics?.descent ?: 0f))/2

        for (i in 0 until itemCount) {

            // Cell i starts after i steps of width plus gap: with width 44, gap 16 and no padding,
            // cell 2 spans 120 to 164.
            val rectLeft = paddingStart + i * (itemWidth + itemGap)
            val rectRight = i * (itemGap + itemWidth) + itemWidth + paddingStart
            val rectTop = paddingTop.toFloat()
            val rectBottom = height - paddingBottom.toFloat()

            rectF[rectLeft, rectTop, rectRight] = rectBottom

            // Cells already holding a character get the select color and their text; the remaining
            // cells get the normal color.
            if (i < length) {
                paint.color = selectColor
                var drawText = if(itemText.isNullOrEmpty()) inputText!![i].toString() else itemText ?: ""
                canvas?.drawText(drawText, (rectRight - rectLeft)/2+rectLeft, (rectTop+rectBottom)/2+textBase , paintText)
            } else {
                paint.color = normalColor
            }

            when (type) {
                Type.Line -> canvas?.drawLine(rectLeft, rectBottom, rectRight, rectBottom, paint)
                Type.Square -> canvas?.drawRoundRect(rectF, itemRadius, itemRadius, paint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val modeW = MeasureSpec.getMode(widthMeasureSpec)
        val sizeW = MeasureSpec.getSize(widthMeasureSpec)
        val modeH = MeasureSpec.getMode(heightMeasureSpec)
        val sizeH = MeasureSpec.getSize(heightMeasureSpec)
        // Content size assumes square cells of itemWidth with no gaps; the gaps are derived
        // afterwards from the final width.
        var itemAllWidth = itemWidth.toInt()*itemCount
        var itemAllHeight = itemWidth.toInt()
        var width: Int
        var height: Int

        if (modeW == MeasureSpec.AT_MOST && modeH == MeasureSpec.AT_MOST) { // WRAP_CONTENT
            width = paddingLeft + itemAllWidth + paddingRight
            height = itemAllHeight + paddingTop + paddingBottom
        } else if (modeW == MeasureSpec.AT_MOST) {// wrap_content
            width = paddingLeft + itemAllWidth + paddingRight
            height = sizeH
        } else if (modeH == MeasureSpec.AT_MOST) {// wrap_content
            width = sizeW
            height = itemAllHeight + paddingTop + paddingBottom
        } else {
            width = sizeW
            height = sizeH
        }
        // 计算间距
        if (itemCount > 1) {
            // Spreads the leftover width evenly and replaces the gap from attributes: width 400,
            // no padding and four 44-wide cells leave 224, giving a gap of 74 after integer
            // division. With a single cell the gap is left unchanged.
            itemGap = (width-(paddingStart + paddingEnd)-itemAllWidth)/(itemCount-1)
        }

        setMeasuredDimension(width, height)
    }

}
