/*
 * Property delegate that, after every assignment of the playback state, passes the new state to
 * each listener returned by player.listeners(), even when the value did not change.
 */
package com.belvivik.android.store.player

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PlaybackStateObserver(initialValue: MediaPlayer.State,
                            private val player: MediaPlayer)
    : ObservableProperty<MediaPlayer.State>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: MediaPlayer.State, newValue: MediaPlayer.State) {
        player.listeners().forEach { it.onPlaybackStateChanged(newValue) }
    }

}
