/*
 * Property delegate that switches a LiveFragment between its calling and live layouts whenever the
 * Style property gets a different value. CALLING shows the call banner, titled with the view
 * model's device name, detaches the render view's click listener and hides the player controls.
 * LIVE hides and clears the banner and shows the controls, with the fullscreen button invisible
 * but still taking its space. Any other style changes nothing.
 */
package com.belvivik.android.store.devices.live

import android.view.View
import com.belvivik.android.store.StringResources
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class StyleObserver(
    initialValue: LiveFragment.Style,
    private val fragment: LiveFragment
) : ObservableProperty<LiveFragment.Style>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: LiveFragment.Style,
        newValue: LiveFragment.Style
    ) {
        // Assigning the same style again is ignored, so the views are not reset.
        if (newValue == oldValue) {
            return
        }

        when (newValue) {
            LiveFragment.Style.CALLING -> {
                fragment.binding.callView.visibility = View.VISIBLE
                fragment.binding.callTitle.text = String.format(
                    fragment.getString(StringResources.liveview_calling),
                    fragment.viewModel.deviceName
                )
                fragment.playerView.renderView.setOnClickListener(null)
                fragment.playerView.controlView.visibility = View.GONE
            }

            LiveFragment.Style.LIVE -> {
                fragment.binding.callView.visibility = View.GONE
                fragment.binding.callTitle.text = ""
                fragment.playerView.controlView.visibility = View.VISIBLE
                fragment.playerView.controlView.fullscreenBtn.visibility = View.INVISIBLE
            }

            else -> {}
        }
    }
}
