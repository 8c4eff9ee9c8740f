package com.belvivik.android.store.devices.settings

/**
 * statusText and state are mutable; the diagnosis updates tasks in place as it runs.
 */
data class NetworkDiagnosisTask(
    val name: String,
    var statusText: String? = null,
    val showHelp: Boolean = false,
    var state: State = State.PENDING,
    var isError: Boolean = false,
) {
    enum class State {
        PENDING, LOADING, SUCCESS, FAILED
    }
}
