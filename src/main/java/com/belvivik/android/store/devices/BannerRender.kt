package com.belvivik.android.store.devices

import com.github.jalbeno.holder.BannerViewHolder
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.model.bean.AdModel

/**
 * The same drawable is passed to both placeholder and error; the cast fails unless the item view is an
 * ImageView.
 */
internal val BannerRender: (BannerViewHolder, Int, AdModel) -> Unit = { holder, position, item ->
    Glide.with(holder.itemView)
        .load(item.image)
        .placeholder(DrawableIds.ic_banner_placeholder)
        .error(DrawableIds.ic_banner_placeholder)
        .into(holder.itemView as ImageView)
}
