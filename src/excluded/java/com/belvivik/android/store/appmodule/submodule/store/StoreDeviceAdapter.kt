/*
 * Binds ProductBean items into grid cells. Each convert call writes the title and minimum price
 * and sets the maximum price text. It shows or hides the maximum price depending on whether the
 * two prices differ, strikes that price through and loads the item image with Glide into the
 * avatar view.
 */
package com.belvivik.android.store.appmodule.submodule.store

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.model.bean.ProductBean
import res.IdRes
import res.LayoutRes

/**
 * 专柜设备适配器
 */
class StoreDeviceAdapter(data: List<ProductBean>) : BaseQuickAdapter<ProductBean, BaseViewHolder>(LayoutRes.recycler_item_store, data) {
    public override fun convert(helper: BaseViewHolder, bean: ProductBean?) {
        // With a null bean or price, Kotlin's toString on null writes the text "null" into the
        // price fields.
        helper
                .setText(IdRes.tv_deviceName, bean?.title)
                .setText(IdRes.tv_price, bean?.minPrice.toString())
                .setText(IdRes.tv_price_max, bean?.maxPrice.toString())
                .setGone(IdRes.tv_price_max, bean?.minPrice != bean?.maxPrice)
        helper.getView<TextView>(IdRes.tv_price_max).let {
            // OR-ing the flag leaves it set however often a recycled view is rebound, and nothing
            // here ever clears it.
            it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        helper.getView<ImageView>(IdRes.iv_deviceAvatar).let {
            Glide.with(it)
                    .load(bean?.image)
                    .into(it)
        }
    }

    public override fun convertPayloads(helper: BaseViewHolder, bean: ProductBean?, payloads: MutableList<Any>) {
        super.convertPayloads(helper, bean, payloads)
    }
}
