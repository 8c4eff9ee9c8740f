/*
 * Product entry read by Gson. Every field is nullable with a null default, so absent JSON keys
 * stay null.
 */
package com.belvivik.android.store.model.bean

import com.google.gson.annotations.SerializedName

data class ProductBean(
    val title: String? = null,
    @SerializedName("online_store_url") val storeUrl: String? = null,
    @SerializedName("min_price") var minPrice: Float? = null,
    @SerializedName("max_price") var maxPrice: Float? = null,
    val image: String? = null,
)
