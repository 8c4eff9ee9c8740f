/*
 * Shows power statistics as title and value rows. The live view row shows liveValue instead of
 * value. Payload updates look up fresh values in a separate list given through setItems, matched
 * by title, and animate other rows from the old number to the new one.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.power

import android.animation.ValueAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import res.IdRes
import res.LayoutRes
import res.StringRes

class PowerManageAdapter :
    BaseQuickAdapter<PowerStatistic, BaseViewHolder>(
        LayoutRes.recycler_item_power_statistic
    ) {

    /**
     * Newest statistics, kept apart from data; setItems must be called before a payload update,
     * otherwise no new value is found.
     */
    private var items: List<PowerStatistic>? = null

    override fun convert(helper: BaseViewHolder, item: PowerStatistic?) {
        if (item == null) return
        helper.setText(IdRes.titleTV, item.title)
        // The live view row, titled by liveview_title, shows liveValue; every other row shows value.
        if (item.title == mContext.getString(StringRes.liveview_title)) {
            helper.setText(IdRes.valueTV, item.liveValue)
        } else {
            helper.setText(IdRes.valueTV, item.value)
        }
    }

    override fun convertPayloads(helper: BaseViewHolder, item: PowerStatistic?, payloads: MutableList<Any>) {
        if (item == null) return
        val newItem = items?.firstOrNull {
            it.title == item.title
        }
        if (item.title == mContext.getString(StringRes.liveview_title)) {
            helper.setText(IdRes.valueTV, newItem?.liveValue)
        } else {
            if (newItem != null) {
                // Animate the shown value from the item's value to the updated one.
                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.duration = 550
                animator.addUpdateListener { animation ->
                    val animatedValue = animation.animatedValue as Float
                    val currentValue = (1 - animatedValue) * item.value.toInt() + animatedValue * newItem.value.toInt()
                    helper.setText(IdRes.valueTV, currentValue.toInt().toString())
                }
                animator.start()
                // Storing newItem makes the next animation start from the value now shown. indexOf
                // uses equality, and -1 means no matching entry is replaced.
                val index = data.indexOf(item)
                if (index >= 0) data[index] = newItem
            }
        }
    }

    fun setItems(items: List<PowerStatistic>) {
        this.items = items
    }

    companion object
}
