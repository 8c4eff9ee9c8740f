/*
 * Property delegate that hands each newly assigned player the view's render surface.
 */
package com.belvivik.android.store.other.player

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PlayerObserver (
    initialValue: MediaPlayer?,
    private val view: MediaPlayerView
):ObservableProperty<MediaPlayer?>(initialValue){
    override fun afterChange(
        property: KProperty<*>,
        oldValue: MediaPlayer?,
        newValue: MediaPlayer?
    ) {
        // Assigning null does nothing here, and the previous player is left as it was.
        newValue?.setSurfaceView(view.renderView)
    }
}
