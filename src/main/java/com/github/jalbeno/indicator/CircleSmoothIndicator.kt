/*
 * Draws equal-sized dots in the default color, then one dot in the selected color that slides
 * between positions as pages scroll. onPageScrolled updates currentPage and triggers a redraw, and
 * the draw methods add the inherited offset to currentPage to place the moving dot. radius is set
 * in onSizeChanged, so dots only get a size once the view has been laid out. setDefaultValue
 * supplies the sizes, spacing and colors left at zero or transparent.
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
import kotlin.math.min

/**
 * 圆形的滚动效果
 */
class CircleSmoothIndicator(context: Context) : BaseIndicator(context) {
    var radius = 0f

    /**
     * Left empty so that currentPage follows only onPageScrolled.
     */
    override fun onPageSelected(position: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        // Set after the super call, then the view is redrawn so the sliding dot follows the
        // finger.
        currentPage = position
        invalidate()// 刷新重新绘制
    }

    // 重写drawHorizontal
    override fun drawHorizontal(canvas: Canvas?) {
        // 绘制默认的指示点
        var position = 0f
        // Each default dot uses the shared radius but advances by the item width plus the spacing.
        for (idx in 0 until itemCount) {
            indicatorPaint.color = getDefaultColor()
            canvas?.drawCircle(
                radius + position,
                height / 2f,
                radius,
                indicatorPaint
            )
            position += getItemWidth() + getItemSpace()
        }
        // 绘制滚动点,需要在偏移量变化的情况下来再进行绘制.就是onPageScrolled触发,把每一页的偏移量显示在指示器
        // 通过传递的position和positionOffset来确定当前选中的position和下一页position的距离
        val cx = radius + (currentPage + offset) * (radius * 2 + getItemSpace())
        // min取最小值,避免滑动到最后时滑动的距离太远，滑动不到最后一个item上
        val drawX = min(cx, width - radius)
        indicatorPaint.color = getSelectedColor()
        canvas?.drawCircle(drawX, height / 2f, radius, indicatorPaint)
    }

    override fun drawVertical(canvas: Canvas?) {
        // Computed before the loop, unlike the horizontal case, but with the same formula along y.
        val cy = radius + (currentPage + offset) * (radius * 2 + getItemSpace())
        // 绘制默认的指示点
        var position = 0f
        for (idx in 0 until itemCount) {
            indicatorPaint.color = getDefaultColor()
            canvas?.drawCircle(
                width / 2f,
                position + radius,
                radius,
                indicatorPaint
            )
            position += getItemHeight() + getItemSpace()
        }
        // 绘制滚动点
        val drawY = min(cy, (height - radius))
        indicatorPaint.color = getSelectedColor()
        canvas?.drawCircle(width / 2f, drawY, radius, indicatorPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 0为水平方向
        if (getOrientation() == 0) {
            // Width is n*width + (n-1)*space, e.g. 3*6 + 2*4 = 26; with zero items it would be
            // -space, so it is clamped to 0.
            setMeasuredDimension(
                max(0, itemCount * getItemWidth() + (itemCount - 1) * getItemSpace()),
                max(getItemWidth(), getItemHeight())
            )
        } else {
            setMeasuredDimension(
                max(getItemWidth(), getItemHeight()),
                max(0, itemCount * getItemHeight() + (itemCount - 1) * getItemSpace())
            )
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Uses the larger dimension so the dot fits the biggest side.
        radius = max(getItemWidth(), getItemHeight()) / 2f
    }

    override fun setDefaultValue() {
        // Unlike CircleIndicator, no selected sizes are defaulted here, since all dots share one
        // size.
        if (getItemWidth() == 0) {
            setItemWidth(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f, Resources.getSystem().displayMetrics
                ).toInt()
            )
        }
        if (getItemHeight() == 0) {
            setItemHeight(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f, Resources.getSystem().displayMetrics
                ).toInt()
            )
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
        if (getDefaultColor() == Color.TRANSPARENT) {
            setDefaultColor(Color.WHITE)
        }
        if (getSelectedColor() == Color.TRANSPARENT) {
            setSelectedColor(context.getThemeColor(R.attr.colorPrimary))
        }
    }
}
