/*
 * Turns each assignment of the delegated integer into a playback speed on the player's stream.
 */
package com.belvivik.android.store.player

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PlaybackRateObserver(
    initialValue: Int,
    private val player: PlaybackPlayer
) : ObservableProperty<Int>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        // Only 2 and 3 speed playback up; any other value, such as 0 or 5, plays at 1.0.
        val speed = when (newValue) {
            2 -> 1.5f
            3 -> 2.0f
            else -> 1.0f
        }

        player.streamPlayer.playbackRate = speed
    }
}
