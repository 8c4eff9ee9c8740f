/*
 * Shows the push notification switches for one device, looked up by the serial number in the
 * fragment arguments, and saves each change to the server. onCreateView inflates the binding.
 * onViewCreated then sets each switch from the device's cached settings combined with the user's
 * global push flag, hides the rows the device type does not support, and wires the click
 * listeners. Each click goes to toggleNotificationSettings, which sends one key/value update and,
 * on success, writes the new value back into the device's in-memory settings. The notification
 * sound row opens NotificationSoundFragment with the same device id argument.
 */
package com.belvivik.android.store.devices.settings

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.User
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import app.ui.binding.NotificationSettingBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NotificationSettingFragment : BaseFragment() {
    /**
     * Backing field for binding: set in onCreateView and cleared in onDestroyView, so any binding
     * access outside that window throws.
     */
    private var _binding: NotificationSettingBinding? = null

    companion object {
        /**
         * Argument key for the device serial number; the device property reads it, and it is
         * passed on to NotificationSoundFragment.
         */
        const val EXTRA_DEVICE_ID = "device_id"

        /**
         * Each ITEM_ value is both the key sent to DeviceApi.updateSettings and the selector in
         * toggleNotificationSettings' success branch that picks which local settings field to
         * update.
         */
        private const val ITEM_MOTION = "allow_motion_notification"
        private const val ITEM_RING = "allow_ring_notification"
        private const val ITEM_HUMAN = "allow_human_notification"
        private const val ITEM_PET = "allow_pet_notification"
        private const val ITEM_VEHICLE = "allow_vehicle_notification"
        private const val ITEM_CRY_DETECTION = "allow_baby_cry"
        private const val ITEM_SOUND_DETECTION = "allow_volume_notification"
        private const val ITEM_IMAGE = "notif_with_image"
    }

    /**
     * This property is only valid between [onCreateView] and [onDestroyView].
     */
    private val binding: NotificationSettingBinding get() = _binding!!

    /**
     * Resolved once, on first access; throws NullPointerException if the argument is missing or
     * DeviceManager.findDeviceBySn returns null.
     */
    private val device: Device by lazy {
        arguments?.getString(EXTRA_DEVICE_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Throws if container is null; false leaves attaching the view to the fragment manager.
        _binding = NotificationSettingBinding.inflate(inflater, container!!, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(R.string.notification_setting_title))
        // A switch starts checked only when the device setting is true and the user's push flag is
        // on, and a null settings object counts as off; for example, a true setting with push
        // disabled shows unchecked.
        binding.motionSw.isChecked =
            (device.settings?.allowMotionNotification ?: false) && User.getCurrent()!!.isPushNotificationEnabled
        // The switch has already flipped when the click listener runs, so isChecked holds the
        // newly requested value.
        binding.motionSw.setOnClickListener {
            toggleNotificationSettings(it as SwitchCompat, ITEM_MOTION)
        }

        binding.ringSw.isChecked =
            (device.settings?.allowRingNotification ?: false) && User.getCurrent()!!.isPushNotificationEnabled
        binding.ringSw.setOnClickListener {
            toggleNotificationSettings(it as SwitchCompat, ITEM_RING)
        }
        // The ring row is shown only for these three device types; its switch is still initialised
        // while hidden.
        binding.ringItem.isVisible = when (device.type) {
            DeviceType.W0001, DeviceType.Y0210, DeviceType.Y0110 -> true
            else -> false
        }

        binding.humanSw.isChecked =
            (device.settings?.allowHumanNotification ?: false) && User.getCurrent()!!.isPushNotificationEnabled
        binding.humanSw.setOnClickListener {
            toggleNotificationSettings(it as SwitchCompat, ITEM_HUMAN)
        }
        binding.humanItem.isVisible = when (device.type) {
            DeviceType.Y0210,
            DeviceType.Y0110,
            DeviceType.Y0310,
            DeviceType.Y0910,
            DeviceType.Y0510,
            DeviceType.Y0410,
            DeviceType.Y0420,
            -> {
                true
            }

            else -> {
                false
            }
        }

        binding.petSw.isChecked =
            (device.settings?.allowPetNotification ?: false) && User.getCurrent()!!.isPushNotificationEnabled
        binding.petSw.setOnClickListener {
            toggleNotificationSettings(it as SwitchCompat, ITEM_PET)
        }
        // The pet and vehicle rows share the same device capability check.
        binding.petItem.isVisible = device.isVehiclePetDetectionSupported()

        binding.vehicleSw.isChecked =
            (device.settings?.allowVehicleNotification ?: false) && (User.getCurrent()!!.isPushNotificationEnabled)
        binding.vehicleSw.setOnClickListener {
            toggleNotificationSettings(it as SwitchCompat, ITEM_VEHICLE)
        }
        binding.vehicleItem.isVisible = device.isVehiclePetDetectionSupported()

        binding.volumeSw.isChecked =
            (device.settings?.allowVolumeNotification ?: false) && User.getCurrent()!!.isPushNotificationEnabled
        binding.volumeSw.setOnClickListener {
            toggleNotificationSettings(it as SwitchCompat, ITEM_SOUND_DETECTION)
        }
        binding.volumeItem.isVisible = device.type.isSoundDetectionSupported()

        binding.babyCrySw.isChecked = (device.settings?.allowBabyCryNotification
            ?: false) && User.getCurrent()!!.isPushNotificationEnabled
        binding.babyCrySw.setOnClickListener {
            toggleNotificationSettings(it as SwitchCompat, ITEM_CRY_DETECTION)
        }
        binding.babyCryItem.isVisible = device.type.isCryDetectionSupported()

        binding.withImageSw.isChecked = (device.settings?.withImageNotification
            ?: false) && User.getCurrent()!!.isPushNotificationEnabled
        binding.withImageSw.setOnClickListener {
            toggleNotificationSettings(it as SwitchCompat, ITEM_IMAGE)
        }

        // Initial tip visibility follows the image switch; the ITEM_IMAGE success branch keeps it
        // in step afterwards.
        binding.tipsTv.isVisible = binding.withImageSw.isChecked
        // The image option is shown only for owned devices of the 410 series.
        binding.withImageItem.isVisible = device.isOwned && device.type.is410Series()

        // Falls back to the literal "Default" when settings or its notificationSound is null, or
        // when getNameForFile yields null.
        binding.subtitleTv.text =
            device.settings?.notificationSound?.let { NotificationSound.getNameForFile(it) } ?: "Default"

        binding.noticeSoundItem.setOnClickListener {
            // commit(false) does not allow state loss, so the transaction is not committed
            // silently after the state is saved.
            parentFragmentManager.commit(false) {
                setCustomAnimations(
                    R.anim.slide_right_in,
                    R.anim.slide_fragment_left_out,
                    R.anim.slide_fragment_left_in,
                    R.anim.slide_right_out
                )
                // The sound fragment replaces the content in content_frame and gets the device
                // serial under the same EXTRA_DEVICE_ID key.
                replace<NotificationSoundFragment>(
                    R.id.content_frame,
                    NotificationSoundFragment::class.java.simpleName,
                    bundleOf(EXTRA_DEVICE_ID to device.sn)
                )
                setReorderingAllowed(true)
                // Adding the transaction to the back stack makes Back return here and play the pop
                // animations.
                addToBackStack(NotificationSoundFragment::class.java.simpleName)
            }
        }
    }

    /**
     * Sends the switch's new state for one setting key, or reverts the switch locally when push is
     * disabled globally. The server call runs on the io scheduler, and its result is handled on
     * the main thread behind a loading HUD. On success, the matching cached device setting is
     * updated. On failure, an error toast is shown and the switch is flipped back. The
     * subscription is added to mDisposables.
     */
    private fun toggleNotificationSettings(switch: SwitchCompat, item: String) {
        val currentUser = User.getCurrent()!!
        // Only turning a switch on is blocked when global push is off; turning one off still sends
        // the request.
        if (!currentUser.isPushNotificationEnabled && switch.isChecked) {
            val message = getString(R.string.notification_setting_tips)
            showDialogMessage(message)

            // Reverting here keeps the switch in step with the cached setting, since no request is
            // made.
            switch.isChecked = false
            return
        }
        // Sends a single-entry map, for example ITEM_PET to "true", with the value taken from the
        // switch at the moment of the click.
        DeviceApi.updateSettings(
            device.sn, mapOf(item to switch.isChecked.toString())
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).showLoadingHUD(requireContext())
            .checkError()
            .subscribe({ r ->
                when (item) {
                    // Each branch mirrors the accepted value into the cached settings; nothing is
                    // written when device.settings is null.
                    ITEM_MOTION -> {
                        device.settings?.allowMotionNotification = switch.isChecked
                    }

                    ITEM_RING -> {
                        device.settings?.allowRingNotification = switch.isChecked
                    }

                    ITEM_HUMAN -> {
                        device.settings?.allowHumanNotification = switch.isChecked
                    }

                    ITEM_PET -> {
                        device.settings?.allowPetNotification = switch.isChecked
                    }

                    ITEM_VEHICLE -> {
                        device.settings?.allowVehicleNotification = switch.isChecked
                    }

                    ITEM_IMAGE -> {
                        device.settings?.withImageNotification = switch.isChecked
                        // Only the image setting also drives other UI: the tip shows while image
                        // notifications are on.
                        binding.tipsTv.isVisible = switch.isChecked
                    }

                    ITEM_SOUND_DETECTION -> {
                        device.settings?.allowVolumeNotification = switch.isChecked
                    }

                    ITEM_CRY_DETECTION -> {
                        device.settings?.allowBabyCryNotification = switch.isChecked
                    }
                }
            }, { e ->
                showErrorToast(context, e!!)
                // On failure the switch is inverted, which puts it back to its state before the
                // click because the cached setting was never changed.
                switch.isChecked = !switch.isChecked
            }).addToComposite(mDisposables)
    }
}
