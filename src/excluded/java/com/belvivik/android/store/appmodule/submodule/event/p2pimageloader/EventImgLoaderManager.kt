/*
 * Fills an event list row's image view with the event's thumbnail. If the thumbnail URL is not set
 * yet, a placeholder is shown and the image is fetched over the P2P link. When that fetch reports
 * a URL, the URL is stored on the event and the row at the given position is redrawn with the
 * "updateImg" payload, so the next bind can load it.
 */
package com.belvivik.android.store.appmodule.submodule.event.p2pimageloader

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.belvivik.android.store.R
import com.belvivik.android.store.appmodule.ui.adapter.EventAdapter
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.cacheImageURL
import com.belvivik.android.store.model.deviceType
import com.belvivik.android.store.model.sdFilePath
import com.belvivik.p2p.P2PVersion
import util.ImageLoader

object EventImgLoaderManager {


    fun loadThumbnail(
        event: Event, imageView: ImageView, fragment: Fragment,
        adapter: EventAdapter?, integer: Int?
    ) {

        // Also true when the event has no thumbnail object at all.
        if (event.thumbnail?.url == null) {
            imageView.setImageResource(R.drawable.ic_placeholder_default)
            loadP2PImage(event, adapter, integer)
        } else {
            if (event.thumbnail?.url?.indexOf("http") ?: 0 > 0) {
                ImageLoader.load(
                    fragment,
                    imageView,
                    event.thumbnail?.url
                )
            } else {
                ImageLoader.load(
                    fragment,
                    imageView,
                    event.thumbnail?.url
                )

            }
        }

    }


    /**
     * Missing did or server values become empty strings. A version of 1 selects V1, and any other
     * value selects V2.
     */
    fun loadP2PImage(event: Event, adapter: EventAdapter?, integer: Int?) {
        val imgLoader = P2PImageLoader.ImageLoaderBean(
            event.deviceId,
            event.deviceType,
            event.did ?: "",
            event.server ?: "",
            if (event.version == 1) P2PVersion.V1 else P2PVersion.V2,
            event.sdFilePath,
            event.cacheImageURL
        )
        // If the event has no thumbnail object, the returned URL is not kept.
        P2PImageLoader.loadImage(imgLoader) { url ->
            event.thumbnail?.url = url
            // Without a position, the URL is stored but no row is redrawn.
            integer?.let {
                try {
                    // Any exception thrown while notifying the adapter is caught and ignored.
                    adapter?.notifyItemRangeChanged(integer, 1, "updateImg")

                } catch (e: Exception) {
                }
            }
        }
    }
}
