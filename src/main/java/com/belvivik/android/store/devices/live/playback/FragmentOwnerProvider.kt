/*
 * Wraps a fragment as a no-argument function that returns that same fragment on each call.
 */
package com.belvivik.android.store.devices.live.playback

import androidx.fragment.app.Fragment

class FragmentOwnerProvider(private val fragment: Fragment) : () -> Fragment {
	override fun invoke(): Fragment {
		return fragment
	}
}
