/*
 * Downloads one image file from a device over a peer-to-peer link and reports the result to a
 * DownloadListener. start() opens a P2PSession download into filePath and registers
 * connectionListener on the connection for the same serial, DID and server. File-transfer
 * responses then drive the task: a status-3 response sets the request id, a status-4 response
 * completes the matching FileTransferMessage, and statuses 2 and 76 become errors. Both outcomes
 * switch to the main thread and call cleanup() before they notify the listener.
 */
package com.belvivik.android.store.appmodule.submodule.event.p2pimageloader

import ad.Logger
import ad.RxUtils
import com.belvivik.android.store.appmodule.submodule.event.p2pvideodownload.P2PDownloadException
import com.belvivik.p2p.P2PConnection
import com.belvivik.p2p.P2PVersion
import com.belvivik.p2p.model.DeviceType
import ed.FileTransferMessage
import ed.P2PCommand
import ed.P2PConnectionFactory
import ed.P2PListener
import ed.P2PResponse
import ed.P2PSession
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class P2PDownloadImageTask(
        private val sn: String,
        private val deviceType: DeviceType,
        private val did: String,
        private val server: String,
        private val version: P2PVersion,
        private val downloadFileName: String,
        val filePath: String,
        val listener: DownloadListener
) : P2PListener {

    /**
     * Set by start(). It stays null before that, so calling cleanup() before start() removes no
     * listener.
     */
    private var connection: P2PConnection? = null
    private val connectionListener: P2PListener
    /**
     * Holds the request id of the transfer this task follows. It stays null until the first
     * status-3 response, whose id is taken. Until then, responses with statuses 2, 4 and 76 never
     * match and are ignored.
     */
    var requestId: Int? = null
    private val disposables = CompositeDisposable()
    private var state: State = State.IDLE

    /**
     * Key passed back to the listener; for example, sn "A1" and file "x.jpg" give "A1-x.jpg".
     */
    val taskId: String
        get() = "$sn-$downloadFileName"

    init {
        this.connectionListener = object : P2PListener {
            override fun onResponse(response: P2PResponse) {
                // Only file-transfer command responses are handled, and their body is parsed as
                // JSON text.
                if (response.command == P2PCommand.FileTransfer.code) {
                    // "r" carries the transfer status reported by the device
                    when (JSONObject(String(response.data)).getInt("r")) {
                        2 -> if (requestId == response.requestId) {
                            onError(2)
                        }
                        3 -> {
                            Logger.log(LOG_TAG, "开始传输文件")
                            // Only the first status-3 response sets the id, so later start
                            // statuses do not replace it.
                            if (requestId == null) {
                                requestId = response.requestId
                            }
                        }
                        4 -> if (requestId == response.requestId) {
                            val message = connection?.messages?.find { it.requestId == response.requestId }
                            // If no FileTransferMessage with this request id is found, onResponse
                            // returns here and the task never finishes.
                            val fileMessage = message as FileTransferMessage? ?: return

                            fileMessage.complete()
                            Logger.log(LOG_TAG, "传输文件完成")
                            onFinish()
                        }
                        76 -> if (requestId == response.requestId) {
                            onError(76)
                        }
                    }
                }

            }
        }
    }

    /**
     * Marks the task done, disposes the session subscription and detaches from the connection.
     * Each call repeats the same steps.
     */
    fun cleanup() {
        state = State.DONE
        disposables.clear()
        connection?.removeListener(connectionListener)
    }

    private fun onError(errorCode: Int) {
        // Runs on the main dispatcher, so cleanup and the listener callback happen on the UI
        // thread.
        GlobalScope.launch(Dispatchers.Main) {
            cleanup()
            listener.onError(taskId, P2PDownloadException(errorCode))
        }
    }

    private fun onFinish() {
        GlobalScope.launch(Dispatchers.Main) {
            cleanup()
            listener.onFinish(taskId, filePath)
        }
    }

    fun start() {

        state = State.DOWNLOADING

        // The Rx stream's success and error are ignored; the outcome arrives only through
        // connectionListener.
        val subscription = P2PSession.create(sn, deviceType, did, server, version)
                .downloadImage(downloadFileName, filePath)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { })

        // Kept in disposables so that cleanup() can dispose the session subscription.
        RxUtils.addTo(subscription, disposables)

        connection = P2PConnectionFactory.getConnection(sn, did, server)
        connection?.addListener(connectionListener)
    }

    interface DownloadListener {
        fun onFinish(taskId: String, downloadFilePath: String)

        fun onError(taskId: String, error: P2PDownloadException)
    }

    enum class State {
        IDLE,
        DOWNLOADING,
        DONE
    }

    companion object {
        private const val LOG_TAG = "P2PImageLoader"
    }
}
