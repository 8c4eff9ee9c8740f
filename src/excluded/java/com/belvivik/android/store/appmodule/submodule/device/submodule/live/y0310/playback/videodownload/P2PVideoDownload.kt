/*
 * Turns a DownloadBean into either a local file path or an error. loadVideo first checks whether
 * the destination file exists and, if it does, answers at once with that path. Otherwise download
 * builds a P2PDownloadVideoTask from the bean's fields, adapts its DownloadListener to the two
 * lambdas and starts it. Each call that reaches download creates a new task, and running tasks are
 * not tracked.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.y0310.playback.videodownload

import util.Logger
import com.belvivik.android.store.appmodule.submodule.event.p2pvideodownload.P2PDownloadException
import com.belvivik.p2p.P2PVersion
import com.belvivik.p2p.model.DeviceType
import java.io.File

/**
 * 对外的视频下载入口
 */
object P2PVideoDownload {

    val tag = "P2PVideoDownload"

    /**
     * 第一个参数表示下载相关的数据，第二个参数表示下载完成后的路径
     */
    private fun download(
        loaderBean: DownloadBean,
        onCallback: (String) -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        // destination becomes the task's filePath, which its onFinish passes back as the url.
        val task = P2PDownloadVideoTask(
            loaderBean.sn,
            loaderBean.deviceType,
            loaderBean.did,
            loaderBean.server,
            loaderBean.version,
            loaderBean.downloadFileName,
            loaderBean.destination,
                object : P2PDownloadVideoTask.DownloadListener {

                    override fun onFinish(taskId: String, url: String) {
                        onCallback(url)
                    }

                    override fun onError(taskId: String, error: P2PDownloadException) {
                        onFailure(error)
                    }
                }
        )
        // This returns at once; the result arrives later through the listener, on the main thread.
        task.start()
    }

    fun loadVideo(
        loaderBean: DownloadBean,
        onCallback: (String) -> Unit,
        onError: (Exception) -> Unit
    ) {
        Logger.log(tag, "传过来的参数:$loaderBean")
        // Only existence is checked, not size or content: any file present at destination is
        // returned without contacting the device.
        if (File(loaderBean.destination).exists()) {
            Logger.log(tag, "已经下载过了")
            // 文件已经下载过了，直接回调
            onCallback(loaderBean.destination)
        } else {
            Logger.log(tag, "去下载")
            download(loaderBean, { onCallback(it) }, { onError(it) })
        }
    }

    /**
     * Every field is passed unchanged to the task; destination is both where the file is written
     * and the path handed back.
     */
    data class DownloadBean(
        val sn: String,
        val deviceType: DeviceType,
        val did: String,
        val server: String,
        val version: P2PVersion,
        val downloadFileName: String,
        val destination: String
    )

}
