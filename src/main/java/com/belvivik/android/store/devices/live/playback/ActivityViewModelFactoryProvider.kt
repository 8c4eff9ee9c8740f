/*
 * Wraps a fragment as a no-argument function that returns its hosting activity's default ViewModel
 * factory.
 */
package com.belvivik.android.store.devices.live.playback

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
	override fun invoke(): ViewModelProvider.Factory {
		// requireActivity throws IllegalStateException if the fragment is not attached to an
		// activity when invoked.
		return fragment.requireActivity().defaultViewModelProviderFactory
	}
}
