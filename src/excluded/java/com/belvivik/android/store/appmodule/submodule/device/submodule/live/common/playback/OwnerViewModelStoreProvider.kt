/*
 * Resolves the ViewModelStore of whatever owner the producer returns at call time.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.live.common.playback

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerViewModelStoreProvider(
    private val ownerProducer: () -> Any
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        // The cast throws if the producer returns something that is not a ViewModelStoreOwner.
        return (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
