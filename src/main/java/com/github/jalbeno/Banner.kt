/*
 * Combines a ViewPager2 with a CircleIndicator laid over its bottom centre, and the pager's page
 * callbacks drive the indicator. setPages builds a fresh BannerAdapter, resets the dots to page 0
 * and restarts auto-play. Auto-play advances one page per interval, only while the view is
 * attached, and wraps back to the first page. A click on a page reports its bound position to the
 * listener set through setOnBannerItemClickListener.
 */
package com.github.jalbeno

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.viewpager2.widget.ViewPager2
import com.github.jalbeno.adapter.BannerAdapter
import com.github.jalbeno.holder.BannerViewHolder
import com.github.jalbeno.indicator.BaseIndicator
import com.github.jalbeno.indicator.CircleIndicator

/**
 * Pages through a list in a ViewPager2, one page per item inflated from a layout and bound by a render
 * function, advances every [interval] ms while attached, shows the page dots and reports a tap with the
 * page's position.
 */
class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager2(context)
    private val indicator: BaseIndicator = CircleIndicator(context)
    private var onItemClick: ((Int) -> Unit)? = null
    /**
     * Read on each run of autoPlay, so a change takes effect from the next scheduled step.
     */
    var interval = 3000L

    private val autoPlay = object : Runnable {
        override fun run() {
            val count = pager.adapter?.itemCount ?: 0
            // Wraps around: with 3 pages, page 2 moves to (2 + 1) % 3 = 0. With 0 or 1 page
            // nothing moves, but the runnable keeps rescheduling itself.
            if (count > 1) pager.currentItem = (pager.currentItem + 1) % count
            postDelayed(this, interval)
        }
    }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = (8 * resources.displayMetrics.density).toInt() })
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
            }
        })
    }

    /**
     * Shows [data], one page each, inflated from [layoutId] and bound by [render].
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> setPages(@LayoutRes layoutId: Int, data: List<T>, render: (BannerViewHolder, Int, T) -> Unit) {
        val adapter = BannerAdapter(layoutId) { holder, position, item ->
            // ViewPager2 pages must fill the pager
            holder.itemView.layoutParams?.apply { width = LayoutParams.MATCH_PARENT; height = LayoutParams.MATCH_PARENT }
            // Unchecked cast: the adapter hands back items of the data list passed to setPages, so
            // they are of type T.
            render(holder, position, item as T)
            // Captures the bound position, so a tap reports the index of its item in data.
            holder.itemView.setOnClickListener { onItemClick?.invoke(position) }
        }
        adapter.setData(data)
        pager.adapter = adapter
        indicator.itemCount = data.size
        // A new adapter starts at page 0, so the dots are reset to match.
        indicator.onPageSelected(0)
        restart()
    }

    fun setOnBannerItemClickListener(listener: (Int) -> Unit) {
        onItemClick = listener
    }

    private fun restart() {
        // Removing first keeps a single chain of autoPlay posts; without it each call would add
        // another chain and pages would advance faster.
        removeCallbacks(autoPlay)
        if (isAttachedToWindow) postDelayed(autoPlay, interval)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restart()
    }

    override fun onDetachedFromWindow() {
        // Stops the self-reposting runnable so it does not keep running for a detached view.
        removeCallbacks(autoPlay)
        super.onDetachedFromWindow()
    }
}
