/*
 * Lets Glide load "p2p" string models as ByteBuffers, with the fetching done by
 * P2PImageDataFetcher.
 */
package com.belvivik.android.store.network.p2p

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import java.nio.ByteBuffer

class P2PModelLoader : ModelLoader<String, ByteBuffer> {
    override fun handles(url: String): Boolean = url.startsWith("p2p")
    /**
     * The size and options are ignored, and the whole URL, query included, becomes the Glide cache
     * key.
     */
    override fun buildLoadData(
        url: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<ByteBuffer> =
        ModelLoader.LoadData(
            ObjectKey(url),
            P2PImageDataFetcher(url)
        )
}
