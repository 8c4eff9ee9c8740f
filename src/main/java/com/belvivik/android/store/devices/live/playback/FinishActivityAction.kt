/*
 * Finishes the fragment's host activity, or does nothing when the fragment is detached.
 */
package com.belvivik.android.store.devices.live.playback

internal class FinishActivityAction(
    private val fragment: PlaybackFragment,
) : (() -> Unit) {
    override fun invoke(): Unit = fragment.activity?.finish() ?: Unit
}
