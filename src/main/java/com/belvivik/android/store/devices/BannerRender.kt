package com.belvivik.android.store.devices

import adapter.ItemViewHolder
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.model.bean.AdModel

/**
 * The same drawable is passed to both V and i; the cast fails unless the item view is an
 * ImageView.
 */
internal val BannerRender: (ItemViewHolder, Int, AdModel) -> Unit = { holder, position, item ->
    Glide.with(holder.itemView)
        .load(item.image)
        .V(DrawableIds.ic_banner_placeholder)
        .i(DrawableIds.ic_banner_placeholder)
        .into(holder.itemView as ImageView)
}
