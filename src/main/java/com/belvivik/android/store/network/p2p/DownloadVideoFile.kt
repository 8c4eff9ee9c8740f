/*
 * Maps a DownloadResult to its file string; it is visible only inside this module.
 */
package com.belvivik.android.store.network.p2p

import com.belvivik.android.store.model.DownloadResult

internal object DownloadVideoFile : (DownloadResult) -> String {
    override fun invoke(it: DownloadResult): String {
        return it.file
    }
}
