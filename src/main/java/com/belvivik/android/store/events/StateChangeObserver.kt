package com.belvivik.android.store.events

import com.blankj.utilcode.util.LogUtils
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

// Logs every state transition of the task and forwards the new state to its listener.
class StateChangeObserver(initialValue: EventVideoDownloadTask.State, private val task: EventVideoDownloadTask) : ObservableProperty<EventVideoDownloadTask.State>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: EventVideoDownloadTask.State, newValue: EventVideoDownloadTask.State) {
        LogUtils.iTag("EventVideoDownloadTask", "[${task.event.id}] $oldValue -> $newValue")
        // Runs after every assignment, even to the same state, so listeners may see repeats;
        // progress is read at that moment.
        task.listener.onStateChanged(task.event.id, newValue, task.progress)
    }
}
