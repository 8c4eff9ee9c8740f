/*
 * Sends a changed resolution to the live session and the listener; assigning the same value again
 * does nothing.
 */
package com.belvivik.android.store.player

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ResolutionObserver(
    initialValue: Int,
    private val player: LivePlayer
) : ObservableProperty<Int>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        if (oldValue != newValue) {
            // Coming from -1, only the listener is told. For example, -1 to 720 only notifies,
            // while 480 to 720 also updates the session.
            if (oldValue != -1) {
                player.liveSession.setResolution(newValue)
            }
            player.listener?.onChangeVideoResolution(player, newValue)
        }
    }
}
