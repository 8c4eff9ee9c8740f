/*
 * Supplies a local path for a device image, downloading the file first when it is not already on
 * disk. loadImage checks the destination file; if the file is missing, startDownload builds a
 * P2PDownloadImageTask from the bean and starts it. UrlCallbackListener forwards the finished path
 * to the callback. A failed download never calls the callback.
 */
package com.belvivik.android.store.appmodule.submodule.event.p2pimageloader

import com.belvivik.android.store.appmodule.submodule.event.p2pvideodownload.P2PDownloadException
import com.belvivik.p2p.P2PVersion
import com.belvivik.p2p.model.DeviceType
import java.io.File

object P2PImageLoader {

    /**
     * destination is both the path checked for an existing file and the download target.
     */
    data class ImageLoaderBean(
            val sn: String,
            val deviceType: DeviceType,
            val did: String,
            val server: String,
            val version: P2PVersion,
            val downloadFileName: String,
            val destination: String
    )

    fun startDownload(bean: ImageLoaderBean, onCallback: (String) -> Unit) {

        val task = P2PDownloadImageTask(
                bean.sn, bean.deviceType,
                bean.did, bean.server, bean.version,
                bean.downloadFileName, bean.destination,
                UrlCallbackListener(onCallback)
        )

        task.start()
    }

    fun loadImage(loaderBean: ImageLoaderBean, onCallback: (String) -> Unit) {
        val file = File(loaderBean.destination)
        // Only the file's existence is checked, not its size or content.
        if (file.exists()) {
            onCallback(loaderBean.destination)
        } else {
            startDownload(loaderBean) { onCallback(it) }
        }
    }

    private class UrlCallbackListener(private val onCallback: (String) -> Unit) : P2PDownloadImageTask.DownloadListener {

        /**
         * url is the task's filePath, which is the bean's destination.
         */
        override fun onFinish(taskId: String, url: String) {
            onCallback(url)
        }

        /**
         * Errors are dropped, so onCallback is not called when a download fails.
         */
        override fun onError(taskId: String, error: P2PDownloadException) {
            // do nothing
        }
    }
}
