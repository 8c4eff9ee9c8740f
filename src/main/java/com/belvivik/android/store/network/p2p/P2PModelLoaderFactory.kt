/*
 * Glide factory that supplies P2PModelLoader for String-to-ByteBuffer loading and builds a new
 * loader on each call.
 */
package com.belvivik.android.store.network.p2p

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.nio.ByteBuffer

class P2PModelLoaderFactory : ModelLoaderFactory<String, ByteBuffer> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, ByteBuffer> = P2PModelLoader()

    /**
     * There is nothing to release because the factory keeps no state.
     */
    override fun teardown() = Unit

    companion object
}
