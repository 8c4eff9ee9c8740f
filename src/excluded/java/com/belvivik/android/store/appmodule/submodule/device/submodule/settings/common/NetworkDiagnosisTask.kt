package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

/**
 * value and state are mutable; the diagnosis updates tasks in place as it runs.
 */
data class NetworkDiagnosisTask(
    val name: String,
    var value: String? = null,
    val showHelp: Boolean = false,
    var state: State = State.PENDING,
) {
    enum class State {
        PENDING, LOADING, SUCCESS, FAILED
    }
}
