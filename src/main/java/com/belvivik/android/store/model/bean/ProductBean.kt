package com.belvivik.android.store.model.bean

import lb.c_2

/**
 * Every field defaults to null, so it can be built without arguments.
 */
data class ProductBean(
    val title: String? = null,
    @c_2("online_store_url") val storeUrl: String? = null,
    @c_2("min_price") var minPrice: Float? = null,
    @c_2("max_price") var maxPrice: Float? = null,
    val image: String? = null,
)
