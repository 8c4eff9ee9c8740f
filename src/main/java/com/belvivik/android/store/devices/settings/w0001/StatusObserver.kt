/*
 * Property delegate that redraws UpdateFirmwareFragment's update screen each time its status is
 * assigned. afterChange maps the new status onto the fragment's binding: title and state icon,
 * message text, per-device progress rows with looping animations, and the bottom button's
 * visibility and label. The fragment's needsUpdateChime and needsUpdateDoorbell flags decide which
 * progress rows and which pending message appear. On success it also writes the fragment's
 * latestFirmware into its view model's statusLiveData.
 */
package com.belvivik.android.store.devices.settings.w0001

import android.animation.ValueAnimator
import android.text.Html
import android.view.View
import com.belvivik.android.store.DrawableIds
import com.belvivik.android.store.StringResources
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class StatusObserver(
    initialValue: UpdateFirmwareFragment.Status,
    private val fragment: UpdateFirmwareFragment
) : ObservableProperty<UpdateFirmwareFragment.Status>(initialValue) {
    /**
     * ObservableProperty calls this after every assignment, including one that repeats the current
     * status, so a branch can run again and restart its animations.
     */
    override fun afterChange(property: KProperty<*>, oldValue: UpdateFirmwareFragment.Status, newValue: UpdateFirmwareFragment.Status) {
        // With no view there is nothing to update; the new status is still stored, but this method
        // will not draw it later.
        if (fragment._binding == null) {
            return
        }
        when (newValue) {
            // Error layout: failure icon and text, progress rows hidden with their animations
            // stopped, close and help buttons shown.
            UpdateFirmwareFragment.Status.FAILED -> {
                fragment.binding.closeBtn.visibility = View.VISIBLE
                fragment.binding.stateIv.setImageResource(DrawableIds.svg_ic_setting_update_failed)
                fragment.binding.titleTv.visibility = View.VISIBLE
                fragment.binding.titleTv.setText(fragment.getString(StringResources.device_settings_update_firmware_failed_title))
                fragment.binding.textTv.setText(fragment.getString(StringResources.device_settings_update_firmware_failed_text))

                fragment.binding.chimeItem.visibility = View.GONE
                fragment.binding.chimeAnimView.cancelAnimation()
                fragment.binding.doorbellItem.visibility = View.GONE
                fragment.binding.doorbellAnimView.cancelAnimation()

                fragment.binding.updateBtn.visibility = View.VISIBLE
                fragment.binding.updateBtn.setText(fragment.getString(StringResources.button_help))
            }
            // Only the message changes here; every other view keeps whatever state it already has.
            UpdateFirmwareFragment.Status.PENDING -> {
                // Both flags set picks content_0, chime only picks content_1, and every other
                // case, doorbell only or neither, picks content_2; Html.fromHtml turns markup in
                // the string into styled text.
                fragment.binding.textTv.text = if(fragment.needsUpdateChime && fragment.needsUpdateDoorbell){
                    Html.fromHtml(fragment.getString(StringResources.device_settings_update_firmware_content_0))
                }else if(fragment.needsUpdateChime){
                    Html.fromHtml(fragment.getString(StringResources.device_settings_update_firmware_content_1))
                }else{
                    Html.fromHtml(fragment.getString(StringResources.device_settings_update_firmware_content_2))
                }
            }
            // Hides the close button, title and bottom button so only the message and progress
            // rows remain while updating.
            UpdateFirmwareFragment.Status.UPDATING -> {
                fragment.binding.closeBtn.visibility = View.GONE
                fragment.binding.titleTv.visibility = View.GONE
                fragment.binding.textTv.setText(fragment.getString(StringResources.device_settings_update_firmware_updating))
                // A row is shown only for a device that needs an update; a row for a device that
                // does not keeps its existing visibility.
                if (fragment.needsUpdateChime) {
                    fragment.binding.chimeItem.visibility = View.VISIBLE
                    // Loops frames 0 through 17 without end until a later status cancels the
                    // animation.
                    fragment.binding.chimeAnimView.setMinFrame(0)
                    fragment.binding.chimeAnimView.setMaxFrame(17)
                    fragment.binding.chimeAnimView.repeatCount = ValueAnimator.INFINITE
                    fragment.binding.chimeAnimView.playAnimation()
                }

                if (fragment.needsUpdateDoorbell) {
                    fragment.binding.doorbellItem.visibility = View.VISIBLE
                    fragment.binding.doorbellAnimView.setMinFrame(0)
                    fragment.binding.doorbellAnimView.setMaxFrame(17)
                    fragment.binding.doorbellAnimView.repeatCount = ValueAnimator.INFINITE
                    fragment.binding.doorbellAnimView.playAnimation()
                }
                fragment.binding.updateBtn.visibility = View.GONE
            }
            // Success layout follows the failure one but with the success icon and text and an OK
            // button.
            UpdateFirmwareFragment.Status.SUCCESS -> {
                fragment.binding.closeBtn.visibility = View.VISIBLE
                fragment.binding.stateIv.setImageResource(DrawableIds.svg_ic_setting_update_success)
                fragment.binding.titleTv.visibility = View.VISIBLE
                fragment.binding.titleTv.setText(fragment.getString(StringResources.device_settings_update_firmware_success_title))
                fragment.binding.textTv.setText(fragment.getString(StringResources.device_settings_update_firmware_success_text))
                fragment.binding.chimeItem.visibility = View.GONE
                fragment.binding.chimeAnimView.cancelAnimation()
                fragment.binding.doorbellItem.visibility = View.GONE
                fragment.binding.doorbellAnimView.cancelAnimation()
                fragment.binding.updateBtn.visibility = View.VISIBLE
                fragment.binding.updateBtn.setText(fragment.getString(StringResources.dialog_action_ok))
                // Publishes the new firmware through the view model; LiveData's value setter must
                // be called on the main thread.
                fragment.viewModel.statusLiveData.value = fragment.latestFirmware
            }

            // Some updates failed: warning icon, the success title paired with partial-failure
            // text, and a help button.
            UpdateFirmwareFragment.Status.PARTIAL_FAILED -> {
                fragment.binding.closeBtn.visibility = View.VISIBLE
                fragment.binding.stateIv.setImageResource(DrawableIds.svg_ic_setting_update_warring)
                fragment.binding.titleTv.visibility = View.VISIBLE
                fragment.binding.titleTv.setText(fragment.getString(StringResources.device_settings_update_firmware_success_title))
                fragment.binding.textTv.setText(fragment.getString(StringResources.device_settings_update_firmware_partial_failed_text))
                fragment.binding.chimeItem.visibility = View.GONE
                fragment.binding.chimeAnimView.cancelAnimation()
                fragment.binding.doorbellItem.visibility = View.GONE
                fragment.binding.doorbellAnimView.cancelAnimation()
                fragment.binding.updateBtn.visibility = View.VISIBLE
                fragment.binding.updateBtn.setText(fragment.getString(StringResources.button_help))
            }

            else -> {}
        }
    }
}
