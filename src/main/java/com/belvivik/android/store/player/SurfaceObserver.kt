/*
 * Property delegate that rebinds video output whenever the surface property is assigned. An EXO
 * player gets the new SurfaceView directly, while an MPV player moves itself as the surface-holder
 * callback from the old view to the new one.
 */
package com.belvivik.android.store.player

import android.view.SurfaceView
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class SurfaceObserver(initialValue: SurfaceView?,
                      private val player: MediaPlayer)
    : ObservableProperty<SurfaceView?>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: SurfaceView?, newValue: SurfaceView?) {
        when (player.type()) {
            MediaPlayer.Type.EXO -> player.exoPlayer().setVideoSurfaceView(newValue)
            MediaPlayer.Type.MPV -> {
                oldValue?.holder?.removeCallback(player)
                newValue?.holder?.addCallback(player)
            }
            else -> {
            }
        }
    }

}
