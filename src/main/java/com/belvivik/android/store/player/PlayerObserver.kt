/*
 * Backs a delegated player property: after each assignment of a non-null player, it attaches the
 * view's render surface and then calls onPlayerAttached. Assigning null changes nothing.
 */
package com.belvivik.android.store.player

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PlayerObserver(value: MediaPlayer?, private val view: MediaPlayerView) :
    ObservableProperty<MediaPlayer?>(value) {

  override fun afterChange(
    property: KProperty<*>,
    oldValue: MediaPlayer?,
    newValue: MediaPlayer?
  ) {
    if (newValue != null) {
      newValue.attachRenderView(view.renderView)
    }
    if (newValue != null) {
      view.onPlayerAttached()
    }
  }
}
