/*
 * Adapts a list of arbitrary items to a RecyclerView, inflating one layout per item and passing
 * each holder, position and item to a caller-supplied render function. setData replaces the list
 * contents but sends no change notification to the RecyclerView.
 */
package com.github.jalbeno.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.github.jalbeno.holder.BannerViewHolder
import kotlin.LazyThreadSafetyMode

class BannerAdapter(
    @LayoutRes private val layoutId: Int,
    private val renderScope: (BannerViewHolder, Int, Any) -> Unit
) : RecyclerView.Adapter<BannerViewHolder>() {

    /**
     * Unsynchronized lazy, so the list should be created and used on one thread.
     */
    val dataList: ArrayList<Any> by lazy(LazyThreadSafetyMode.NONE) { arrayListOf() }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        renderScope.invoke(holder, position, getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return BannerViewHolder(itemView)
    }

    fun setData(data: List<Any>) {
        // Clearing before adding makes setData a full replacement, not an append.
        if (dataList.isNotEmpty()) dataList.clear()
        dataList.addAll(data)
    }

    fun getItem(position: Int) = dataList[position]
}
