/*
 * Binds power statistic rows, each showing a title and a value. A full bind writes the value
 * directly. A payload bind looks up the row's newer entry, by title, in the list given to
 * setItems. It animates from the shown value to the newer one and then swaps the newer entry into
 * the adapter data. The live view row is an exception: it always shows formatDuration instead of
 * the raw value.
 */
package com.belvivik.android.store.devices.settings.power

import android.animation.ValueAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds

class PowerManageAdapter:BaseQuickAdapter<PowerStatisticInfo, BaseViewHolder>(
    LayoutResources.recycler_item_power_statistic) {

    override fun convert(helper: BaseViewHolder, item: PowerStatisticInfo?) {
        item?:return
        helper.setText(ViewIds.titleTV, item.title)
        // Only the live view row, titled by liveview_title, shows a formatted duration.
        if (mContext.getString(StringResources.liveview_title)==item.title){
            helper.setText(ViewIds.valueTV,item.formatDuration())
        }else{
            helper.setText(ViewIds.valueTV,item.value)
        }
    }

    companion object

    /**
     * Newest values used by convertPayloads; it stays null until setItems is called, and then
     * payload binds change nothing.
     */
    private var items:List<PowerStatisticInfo>?=null
    override fun convertPayloads(helper: BaseViewHolder, item: PowerStatisticInfo?, payloads: MutableList<Any>) {
        item?:return
        // Entries are matched by title, so titles must be unique for the right value to be used.
        val data=items?.firstOrNull { it.title==item.title}
        if (mContext.getString(StringResources.liveview_title)==item.title){
            helper.setText(ViewIds.valueTV,data?.formatDuration())
        }else {
            data?.let {
                // Over 550 ms the text moves linearly; for example, going from 10 to 20, a
                // fraction of 0.5 shows 15.
                ValueAnimator.ofFloat(0f, 1f).apply {
                    this.duration=550
                    addUpdateListener { animation ->
                        // Interpolate between the old and the new value
                        val fraction =animation.animatedValue as Float
                        // Both values must parse as integers.
                        val v = Integer.parseInt(item.value) * (1 - fraction) + Integer.parseInt(data.value) * fraction
                        helper.setText(ViewIds.valueTV,v.toInt().toString())
                    }
                }.start()
                // Storing the new entry makes the next payload animation start from this value
                // rather than the older one.
                val index = this.data.indexOf(item)
                if (index >= 0) this.data[index] = it
            }
        }

    }

    /**
     * Java callers see this method as updateItems.
     */
    @JvmName("updateItems")
    fun setItems(data:MutableList<PowerStatisticInfo>){
        this.items = data
    }

}
