/*
 * Draws one dot per item in a row or column, with the current page's dot using the selected size
 * and color. onMeasure sizes the view from the item count and dimensions, and the two draw methods
 * walk a running offset along the axis to place each dot. setDefaultValue fills zero dimensions
 * and transparent colors with defaults, with the selected size copying the normal size.
 */
package com.github.jalbeno.indicator

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.util.TypedValue
import androidx.appcompat.R
import com.github.jalbeno.getThemeColor
import kotlin.math.max

/**
 * 圆形指示器
 */
class CircleIndicator(context: Context) : BaseIndicator(context) {
    /**
     * Overwritten for every dot while drawing, so it holds the last drawn dot's radius afterwards.
     */
    var radius = 0f

    // 用来绘制默认的banner指示点。其中使用canvas.drawCircle（圆心x，圆心y，半径，画笔）
    override fun drawHorizontal(canvas: Canvas?) {
        var position = 0f
        for (idx in 0 until itemCount) {
            //由于是圆点，所以半径是宽的一半也是高的一半
            radius = (if (idx == currentPage) {
                getItemSelectWidth()
            } else {
                getItemWidth()
            }) / 2f
            if (idx == currentPage) {
                indicatorPaint.color = getSelectedColor() // 设置选项的颜色
            } else {
                indicatorPaint.color = getDefaultColor() // 设置默认的颜色
            }
            // Centering at radius + position puts the dot's left edge at position.
            canvas?.drawCircle(
                radius + position,
                height / 2f, radius, indicatorPaint
            )
            // With widths 6, selected 10, space 4 and page 1 of 3: centers fall at 3, 15 and 27,
            // and the last dot ends at 30.
            position += (if (currentPage == idx) {
                getItemSelectWidth()
            } else {
                getItemWidth()
            }) + getItemSpace()
        }
    }

    override fun drawVertical(canvas: Canvas?) {
        var position = 0f
        for (idx in 0 until itemCount) {
            //由于是圆点，所以半径是宽的一半也是高的一半
            radius = (if (idx == currentPage) {
                getItemSelectHeight()
            } else {
                getItemHeight()
            }) / 2f
            if (idx == currentPage) {
                indicatorPaint.color = getSelectedColor()
            } else {
                indicatorPaint.color = getDefaultColor()
            }
            canvas?.drawCircle(
                width / 2f,
                position + radius,
                radius,
                indicatorPaint
            )
            position += (if (currentPage == idx) {
                getItemSelectHeight()
            } else {
                getItemHeight()
            }) + getItemSpace()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The cross-axis size uses the largest of all four dimensions so the biggest dot always
        // fits.
        val itemMaxWidth = max(getItemWidth(), getItemSelectWidth())
        val itemMaxHeight = max(getItemHeight(), getItemSelectHeight())
        val maxWH = max(itemMaxWidth, itemMaxHeight)
        // 0为水平方向
        if (getOrientation() == 0) {
            // Width is (n-1)*(space+width)+selectedWidth, e.g. 2*10+10 = 30; with zero items this
            // can go negative, hence the clamp to 0.
            setMeasuredDimension(
                max(0, (itemCount - 1) * (getItemSpace() + getItemWidth()) + getItemSelectWidth()),
                maxWH
            )
        } else {
            setMeasuredDimension(
                maxWH,
                max(0, (itemCount - 1) * (getItemSpace() + getItemHeight()) + getItemSelectHeight())
            )
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //由于一定是圆形，所以取宽高的最大值为目标
        radius = max(getItemWidth(), getItemHeight()) / 2f
    }

    override fun setDefaultValue() {
        // The width defaults must come before the selected-width default, since the selected width
        // copies whatever the width is by then.
        if (getItemWidth() == 0) {
            setItemWidth(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f, Resources.getSystem().displayMetrics
                ).toInt()
            )
        }
        if (getItemSelectWidth() == 0) {
            setItemSelectWidth(getItemWidth())
        }
        if (getItemHeight() == 0) {
            setItemHeight(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f, Resources.getSystem().displayMetrics
                ).toInt()
            )
        }
        if (getItemSelectHeight() == 0) {
            setItemSelectHeight(getItemHeight())
        }
        if (getItemSpace() == 0) {
            setItemSpace(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4f, Resources.getSystem().displayMetrics
                )
                    .toInt()
            )
        }
        // Transparent counts as unset, so a fully transparent dot color cannot be kept.
        if (getDefaultColor() == Color.TRANSPARENT) {
            setDefaultColor(Color.WHITE)
        }
        if (getSelectedColor() == Color.TRANSPARENT) {
            // Falls back to the theme's colorPrimary.
            setSelectedColor(context.getThemeColor(R.attr.colorPrimary))
        }
    }
}
