/*
 * A property delegate that, after each assignment of a surface view, routes the new view by the
 * player's type: EXO passes it to t, MPV registers the player as holder callback.
 */
package com.belvivik.android.store.other.player

import android.view.SurfaceView
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class SurfaceViewObserver(initialValue: SurfaceView?, private val player: MediaPlayer) :
    ObservableProperty<SurfaceView?>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: SurfaceView?, newValue: SurfaceView?) {
        val surfaceView = newValue

        when (player.type) {
            MediaPlayer.Type.EXO -> player.exoPlayer.t(surfaceView)

            // A null view skips the safe calls, so the player then gets no surfaceCreated,
            // surfaceChanged or surfaceDestroyed from any holder.
            MediaPlayer.Type.MPV -> surfaceView?.holder?.addCallback(player)
        }
    }
}
