package com.belvivik.android.store.network.p2p

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey

class P2PModelLoader : ModelLoader<String, Any> {
    override fun handles(url: String): Boolean = url.startsWith("p2p")
    /**
     * The whole URL, query included, is the cache key.
     */
    override fun buildLoadData(
        url: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Any> =
        ModelLoader.LoadData(
            ObjectKey(url),
            P2PImageDataFetcher(url)
        )
}
