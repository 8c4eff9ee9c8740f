/*
 * Error callback for the timestamp request: it only hides the loading indicator and ignores the
 * throwable.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.common.playback

class TimestampsErrorHandler(
    private val fragment: PlaybackFragment
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        fragment.hideLoading()
    }
}
