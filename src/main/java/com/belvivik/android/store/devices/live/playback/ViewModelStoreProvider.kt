/*
 * Resolves the owner through ownerProducer on each call and returns that owner's ViewModelStore.
 */
package com.belvivik.android.store.devices.live.playback

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {
	override fun invoke(): ViewModelStore {
		return ownerProducer().viewModelStore
	}
}
