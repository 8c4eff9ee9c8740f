/*
 * Runs one recorded-file download from a device over a P2P session and reports the outcome to a
 * Listener on the Android main thread. start() sets DOWNLOADING, builds a session from the device
 * fields and subscribes to downloadRecord with a MuxerImpl for the filename, keeping the
 * subscription in disposables. Success and error both go through markDone first, so state is DONE
 * and the subscription is cleared before the listener hears about it.
 */
package com.belvivik.android.store.appmodule.submodule.event.p2pvideodownload

import ad.RxUtils
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PVersion
import com.belvivik.p2p.model.DeviceType
import ed.P2PSession
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import vc.MuxerImpl

internal class P2PDownloadTask(
        val serialNumber: String,
        val deviceType: DeviceType,
        val deviceId: String,
        val server: String,
        val version: P2PVersion,

        val filename: String,
        val destination: String,

        val listener: Listener
) {

    interface Listener {

        fun onFinish(taskId: String, destination: String)
        fun onError(taskId: String, exception: P2PDownloadException)

    }

    enum class State {
        IDLE,
        DOWNLOADING,
        DONE
    }

    /**
     * Joins serial number and filename, e.g. "SN1" and "a.mp4" give "SN1-a.mp4"; two tasks for the
     * same file on the same device get the same id.
     */
    val taskId: String
        get() = serialNumber + "-" + filename

    /**
     * DONE is set on both success and error, so state alone does not tell the two apart.
     */
    var state = State.IDLE
        private set

    val disposables = CompositeDisposable()

    fun start() {
        state = State.DOWNLOADING

        val disposable = P2PSession.create(serialNumber, deviceType, deviceId, server, version).downloadRecord(
                filename,
                destination,
                MuxerImpl(filename)
        )
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            onFinish()
                        },
                        {
                            // A P2PException keeps its own code; any other error is reported as
                            // ERROR_CONNECT_FAILED.
                            if (it is P2PException) {
                                onError(it.code)
                            } else {
                                onError(P2PDownloadException.ERROR_CONNECT_FAILED)
                            }
                        }
                )

        RxUtils.addTo(disposable, disposables)
    }

    fun onError(code: Int) {
        markDone()
        listener.onError(taskId, P2PDownloadException(code))
    }

    fun onFinish() {
        markDone()
        listener.onFinish(taskId, destination)
    }

    /**
     * clear() disposes the subscription but leaves the CompositeDisposable usable, so a later
     * start() can add to it again.
     */
    fun markDone() {
        state = State.DONE
        disposables.clear()
    }

}
