package com.belvivik.android.store.util

import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.model.ListItem

/**
 * Helpers shared by the list adapters: images into rows, and the single check mark of radio lists.
 */
object AdapterUtils {

    /**
     * Loads a device cover snapshot into the row. The file is rewritten in place by each new
     * snapshot, so it is never served from Glide's caches. Returns [holder] for chaining.
     */
    fun loadCover(holder: BaseViewHolder, viewId: Int, context: Context, url: String): BaseViewHolder {
        Glide.with(context).load(url)
            .placeholder(DrawableIds.ic_placeholder_default)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(holder.getView<ImageView>(viewId))
        return holder
    }

    fun loadImage(holder: BaseViewHolder, viewId: Int, context: Context, url: String): BaseViewHolder {
        Glide.with(context).load(url).into(holder.getView<ImageView>(viewId))
        return holder
    }

    /** Row refreshes (notifyItemChanged) redraw in place instead of cross-fading. */
    fun setup(recyclerView: RecyclerView) {
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    /** Checks the row holding [data] and unchecks every other row. */
    fun setChecked(adapter: BaseQuickAdapter<out ListItem<*>, *>, data: Any?) {
        adapter.data.forEach { it.isChecked = it.data == data }
        adapter.notifyDataSetChanged()
    }

    fun markSelected(adapter: BaseQuickAdapter<out ListItem<*>, *>, data: Any?) = setChecked(adapter, data)
    fun markChecked(adapter: BaseQuickAdapter<out ListItem<*>, *>, data: Any?) = setChecked(adapter, data)
    fun selectItem(adapter: BaseQuickAdapter<out ListItem<*>, *>, data: Any?) = setChecked(adapter, data)
    fun checkItemWithData(adapter: BaseQuickAdapter<out ListItem<*>, *>, data: Any?) = setChecked(adapter, data)
}

// The extension forms some adapters call
fun BaseViewHolder.loadCoverImage(viewId: Int, context: Context, url: String) = AdapterUtils.loadCover(this, viewId, context, url)
fun BaseQuickAdapter<out ListItem<*>, *>.setCheckedStatus(data: Any?) = AdapterUtils.setChecked(this, data)
fun BaseQuickAdapter<out ListItem<*>, *>.selectItem(data: Any?) = AdapterUtils.setChecked(this, data)
