/*
 * Downloads one playback file from a device over P2P and reports the result once through
 * DownloadListener. start() opens a session that asks for the download, then attaches
 * responseHandler to a connection for the same device. The handler moves state from IDLE to
 * DOWNLOADING when the transfer begins and passes matching data packets to the transfer message.
 * On completion or error it calls release() and then the listener on the main thread. release()
 * sets DONE, cancels the subscription and detaches the handler, so later responses no longer reach
 * this task.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.y0310.playback.videodownload

import util.Logger
import util.addTo
import com.belvivik.android.store.appmodule.submodule.event.p2pvideodownload.P2PDownloadException
import com.belvivik.p2p.P2PConnection
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PVersion
import com.belvivik.p2p.model.DeviceType
import p2pclient.P2PConnectionFactory
import p2pclient.P2PFileTransfer
import p2pclient.P2PListener
import p2pclient.P2PResponse
import p2pclient.P2PResponseHandler
import p2pclient.P2PSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONObject

/**
 * 下载回放用的任务,下载完成后，释放资源，状态重置为完成
 *
 * 作为独立的类，管理自身状态，不依赖外部状态
 */
class P2PDownloadVideoTask(
	val sn: String,
	val deviceType: DeviceType,
	val did: String,
	val server: String,
	val version: P2PVersion,
	val downloadFileName: String,
	val filePath: String,
	/**
	 * 下载完成后的回调
	 */
	val listener: DownloadListener
) : P2PListener {
	private val tag = "P2PVideoDownload"

	/**
	 * Holds the session subscription from start() so that release() can cancel it.
	 */
	private val disposables = CompositeDisposable()

	/**
	 * 内部维护一个状态机
	 */
	enum class State {
		IDLE, // 默认状态，可以开启下载
		DOWNLOADING, // 下载中
		DONE // 下载结束
	}

	interface DownloadListener {
		fun onFinish(taskId: String, url: String)

		fun onError(taskId: String, error: P2PDownloadException)
	}

	var state: State = State.IDLE

	/**
	 * 连接，用它来拿到对应的消息
	 */
	private var connection: P2PConnection? = null
	/**
	 * Stays -1 until result 5 arrives, so no data packet can match before the transfer has begun.
	 */
	var transferId = -1

	/**
	 * 任务id,方便识别哪个任务完成了
	 */
	fun taskId() = sn + "-" + downloadFileName

	private val responseHandler = object : P2PResponseHandler {

		// Returns true when the response belongs to this task's transfer and was consumed, false
		// otherwise.
		override fun handle(response: P2PResponse): Boolean {
			when (response.header.type) {
				// 7: 文件传输状态，"r" 字段表示结果
				7 -> {
					val jsonObject = JSONObject(String(response.data))
					// Results 1 and 2 fail the task with that value as the error code; other
					// values fall through to the data check below.
					when (jsonObject.getInt("r")) {
						1 -> onError(1)
						2 -> onError(2)
						5 -> {
							Logger.log(tag, "开始传输文件")
							// Later packets carrying this response id are treated as file data.
							transferId = response.id
							state = State.DOWNLOADING

							return true
						}
						6 -> {
							// Looks up the transfer message on the connection by the same id; if
							// none is found, the response counts as not handled.
							val message =
								connection?.messages?.firstOrNull { it.id == response.id } as P2PFileTransfer?
									?: return false
							message.finish()
							Logger.log(tag, "传输文件完成")
							onFinish()
							return true
						}
					}
				}
			}
			// Appends only packets with the id recorded at result 5, and only while downloading.
			if (response.id == transferId && state == State.DOWNLOADING) {
				val message =
					connection?.messages?.firstOrNull { it.id == response.id } as P2PFileTransfer?
						?: return false
				message.onData(response.data)
				return true
			}
			return false
		}
	}

	/**
	 * 释放所有资源和数据
	 */
	private fun release() {
		// Nothing in this class sets state back to IDLE, so each task runs once.
		state = State.DONE
		disposables.clear()
		// Detaching the handler keeps later responses from calling onFinish or onError again.
		connection?.removeListener(responseHandler)
		connection = null
	}

	/**
	 * 下载失败时释放资源并回调错误码
	 */
	private fun onError(error: Int) {
		// The launch runs on the main thread, so release and the callback happen there, after the
		// handler has returned.
		GlobalScope.launch(Dispatchers.Main) {
			release()
			listener.onError(taskId(), P2PDownloadException(error))
		}
	}

	/**
	 * 必须是下载完成后才能调用。
	 */
	fun onFinish() {
		GlobalScope.launch(Dispatchers.Main) {
			release()
			// The filePath given at construction is reported as the result's url.
			listener.onFinish(taskId(), filePath)
		}
	}

	/**
	 * 开始下载
	 */
	fun start() {
		val disposable = P2PSession.create(sn, deviceType, did, server, version)
			.downloadPlayback(downloadFileName, filePath)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe({}, { onError((it as? P2PException)?.code ?: P2PDownloadException.ERROR_CONNECT_FAILED) })
		disposable.addTo(disposables)
		connection = P2PConnectionFactory.create(sn, did, server)
		connection?.addListener(responseHandler)
	}
}
