/*
 * Runs at most one video download at a time and passes its state changes to the listener that last
 * asked for that event. The tracker is itself the task's listener, so every update goes through
 * onStateChanged and is checked against the current task's event id. The task and listener live in
 * the companion, so all callers share them.
 */
package com.belvivik.android.store.events

import com.blankj.utilcode.util.FileUtils
import com.belvivik.android.store.model.Event
import com.belvivik.android.store.model.cacheFileURL

class ActiveDownloadTracker : EventVideoDownloadTask.DownloadStateListener {
    companion object {
        @JvmStatic
        val instance = ActiveDownloadTracker()

        var currentTask: EventVideoDownloadTask? = null
        var currentListener: EventVideoDownloadTask.DownloadStateListener? = null

        // The static form some screens call
        fun startDownload(event: Event, listener: EventVideoDownloadTask.DownloadStateListener) =
            instance.startDownload(event, listener)
        fun clear() = instance.clear()
    }

    override fun onStateChanged(eventId: String, state: EventVideoDownloadTask.State, errorCode: Int) {
        // Drops updates from any task that is not the current one.
        if (eventId == currentTask?.event?.id) {
            currentListener?.onStateChanged(eventId, state, errorCode)
        }
    }

    fun startDownload(event: Event, listener: EventVideoDownloadTask.DownloadStateListener) {
        currentTask?.run {
            // A load for another event is cancelled. A finished or failed task falls through and
            // is replaced.
            if (state == EventVideoDownloadTask.State.LOADING && this.event.id != event.id) {
                cancel()
            } else if (this.event.id == event.id &&
                (state == EventVideoDownloadTask.State.LOADING || state == EventVideoDownloadTask.State.PARTIAL_FAILED)) {
                // Same event still loading or partly failed: only the listener is swapped, so no
                // second task starts.
                currentListener = listener
                return
            }
        }

        // When FileUtils.isFileExists holds for the cache path, READY is reported with error code 0 and no task is
        // created.
        if (FileUtils.isFileExists(event.cacheFileURL)) {
            listener.onStateChanged(event.id, EventVideoDownloadTask.State.READY, 0)
            return
        }

        val task = EventVideoDownloadTask(event, this)
        currentTask = task
        currentListener = listener
        task.start()
    }

    /**
     * Detaches the listener only. The task keeps running, and its updates are dropped until
     * startDownload sets a new listener.
     */
    fun clear() {
        currentListener = null
    }
}
