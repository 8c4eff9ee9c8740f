/*
 * A property delegate that, after each assignment of the playback state, passes the new value to
 * every listener on the given player, even when it equals the old value.
 */
package com.belvivik.android.store.other.player

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PlaybackStateObserver(initialValue: MediaPlayer.State, private val player: MediaPlayer) :
    ObservableProperty<MediaPlayer.State>(initialValue) {

    override fun afterChange(
        property: KProperty<*>,
        oldValue: MediaPlayer.State,
        newValue: MediaPlayer.State
    ) {
        player.listeners.forEach { it.onPlaybackStateChanged(newValue) }
    }
}
