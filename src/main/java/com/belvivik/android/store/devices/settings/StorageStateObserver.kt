package com.belvivik.android.store.devices.settings

import android.view.View
import com.belvivik.android.store.StringResources
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Delegate that restyles the fragment's views each time the state is assigned, even to the same
 * value.
 */
class StorageStateObserver(initialValue: CloudStorageSettingFragment.State,
                           private val fragment: CloudStorageSettingFragment) : ObservableProperty<CloudStorageSettingFragment.State>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: CloudStorageSettingFragment.State, newValue: CloudStorageSettingFragment.State) {
        when (newValue) {
            CloudStorageSettingFragment.State.OUTDATED -> {
                fragment.binding.tips1.visibility = View.GONE
                fragment.binding.status.visibility = View.GONE
                fragment.binding.purchase.text = fragment.getString(StringResources.cloud_storage_purchase)
                fragment.binding.switcher.visibility = View.GONE
            }
            // Only the switcher or the purchase text is touched here; every other view keeps what
            // the previous state left.
            CloudStorageSettingFragment.State.INACTIVE -> {
                if (fragment.device.type.isCloudStorageTrailSupported()) {
                    fragment.binding.switcher.visibility = View.VISIBLE
                } else {
                    fragment.binding.purchase.text = fragment.getString(StringResources.cloud_storage_purchase)
                }
            }
            CloudStorageSettingFragment.State.TRIAL -> {
                fragment.binding.tips1.visibility = View.VISIBLE
                // A missing subscription formats its expiry date as "null".
                fragment.binding.tips1.text = String.format(fragment.getString(StringResources.cloud_storage_tips1),
                        fragment.device.subscription?.expiresDate)
                fragment.binding.status.visibility = View.VISIBLE
                fragment.binding.status.text = fragment.getString(StringResources.cloud_storage_in_trial)
                fragment.binding.purchase.visibility = View.GONE
                fragment.binding.switcher.visibility = View.VISIBLE
            }
            CloudStorageSettingFragment.State.ACTIVE -> {
                fragment.binding.tips1.visibility = View.VISIBLE
                fragment.binding.tips1.text = String.format(fragment.getString(StringResources.cloud_storage_tips1),
                        fragment.device.subscription?.expiresDate)
                fragment.binding.status.visibility = View.VISIBLE
                fragment.binding.status.text = fragment.getString(StringResources.cloud_storage_in_active)
                fragment.binding.purchase.visibility = View.GONE
                fragment.binding.switcher.visibility = View.GONE
            }
            else -> {}
        }
    }
}
