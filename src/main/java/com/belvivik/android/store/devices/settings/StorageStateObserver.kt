/*
 * A property delegate that updates CloudStorageSettingFragment's views when its stored State is
 * assigned. Kotlin's ObservableProperty calls afterChange after every assignment, even one that
 * repeats the old value, but not for the initial value. The code branches on the new State only.
 * Because it reads the fragment's binding, assignments must happen while the fragment's view
 * exists. Each branch sets only some of the views and leaves the others as they were before.
 */
package com.belvivik.android.store.devices.settings

import android.view.View
import com.belvivik.android.store.StringResources
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class StorageStateObserver(initialValue: CloudStorageSettingFragment.State,
                           private val fragment: CloudStorageSettingFragment) : ObservableProperty<CloudStorageSettingFragment.State>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: CloudStorageSettingFragment.State, newValue: CloudStorageSettingFragment.State) {
        when (newValue) {
            CloudStorageSettingFragment.State.OUTDATED -> {
                fragment.binding.dateTv.visibility = View.GONE
                fragment.binding.stateTv.visibility = View.GONE
                fragment.binding.trialBtn.text = fragment.getString(StringResources.cloud_storage_purchase)
                fragment.binding.optionVg.visibility = View.GONE
            }
            // A type that supports a trial shows the option group and keeps the button's current
            // text. Other types relabel the button to purchase. The date and state views are left
            // untouched here.
            CloudStorageSettingFragment.State.INACTIVE -> {
                if (fragment.device.type.isCloudStorageTrailSupported()) {
                    fragment.binding.optionVg.visibility = View.VISIBLE
                } else {
                    fragment.binding.trialBtn.text = fragment.getString(StringResources.cloud_storage_purchase)
                }
            }
            // The expiry date is read through a nullable subscription and passed as the format
            // argument of the tips text.
            CloudStorageSettingFragment.State.TRIAL -> {
                fragment.binding.dateTv.visibility = View.VISIBLE
                fragment.binding.dateTv.text = String.format(fragment.getString(StringResources.cloud_storage_tips1),
                        fragment.device.subscription?.expiresDate)
                fragment.binding.stateTv.visibility = View.VISIBLE
                fragment.binding.stateTv.text = fragment.getString(StringResources.cloud_storage_in_trial)
                fragment.binding.trialBtn.visibility = View.GONE
                fragment.binding.optionVg.visibility = View.VISIBLE
            }
            // Matches TRIAL except for the state label and for hiding the option group.
            CloudStorageSettingFragment.State.ACTIVE -> {
                fragment.binding.dateTv.visibility = View.VISIBLE
                fragment.binding.dateTv.text = String.format(fragment.getString(StringResources.cloud_storage_tips1),
                        fragment.device.subscription?.expiresDate)
                fragment.binding.stateTv.visibility = View.VISIBLE
                fragment.binding.stateTv.text = fragment.getString(StringResources.cloud_storage_in_active)
                fragment.binding.trialBtn.visibility = View.GONE
                fragment.binding.optionVg.visibility = View.GONE
            }
            else -> {}
        }
    }
}
