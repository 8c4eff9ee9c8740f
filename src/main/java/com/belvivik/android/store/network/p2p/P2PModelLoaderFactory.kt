package com.belvivik.android.store.network.p2p

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

class P2PModelLoaderFactory : ModelLoaderFactory<String, Any> {
    /**
     * Builds a P2PModelLoader without delegating to other loaders.
     */
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, Any> = P2PModelLoader()

    companion object
}
