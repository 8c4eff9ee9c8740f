/*
 * Property delegate that copies each assigned effect into the player's audio filter.
 */
package com.belvivik.android.store.player

import com.belvivik.media.AudioFilter
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class EffectObserver(
    initialValue: AudioFilter.Effect,
    private val player: LivePlayer
) : ObservableProperty<AudioFilter.Effect>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: AudioFilter.Effect, newValue: AudioFilter.Effect) {
        // Runs on every assignment, even one that repeats the current effect.
        player.audioFilter.effect = newValue
    }
}
