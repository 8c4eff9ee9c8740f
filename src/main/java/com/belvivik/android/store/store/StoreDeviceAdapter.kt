/*
 * Binds each ProductBean to a grid cell showing its title, minimum price, a struck-through maximum
 * price and an image loaded by Glide.
 */
package com.belvivik.android.store.store

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.LayoutResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.model.bean.ProductBean

class StoreDeviceAdapter(data: MutableList<ProductBean>) :
    BaseQuickAdapter<ProductBean, BaseViewHolder>(LayoutResources.recycler_item_store, data) {


    override fun convert(helper: BaseViewHolder, item: ProductBean?) {
        helper.setText(ViewIds.tv_deviceName, item?.title)

        // A null item shows the text "null", because toString is called on the nullable price.
        helper.setText(ViewIds.tv_price, item?.minPrice.toString())

        helper.setText(ViewIds.tv_price_max, item?.maxPrice.toString())

        // Visibility of the max price view is driven by whether the two prices differ; for
        // example, min 10 and max 10 compare equal and pass false.
        helper.setGone(ViewIds.tv_price_max, item?.minPrice != item?.maxPrice)

        helper.getView<TextView>(ViewIds.tv_price_max).let {
            // OR-ing the flag is idempotent, so rebinding a recycled view keeps it set only once.
            it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        helper.getView<ImageView>(ViewIds.iv_deviceAvatar).let {
            Glide.with(it).load(item?.image).into(it)
        }
    }

    override fun convertPayloads(helper: BaseViewHolder, item: ProductBean?, payloads: MutableList<Any>) {
        super.convertPayloads(helper, item, payloads)
    }
}
