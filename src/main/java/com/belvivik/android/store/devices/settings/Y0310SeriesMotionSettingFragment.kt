/*
 * Shows a device's detection settings as switches and rows, and lets the user turn each kind of
 * detection on or off. The device is looked up by the serial passed in the arguments. Once the
 * view is built, the click listeners are attached and the device info is fetched over p2p. That
 * info is stored in the activity-scoped view model, and updateView copies it into the switches,
 * the subtitles and the visibility of the dependent rows. A switch click sends the switch's new
 * state to the device. On success most handlers refresh the dependent rows and write the state
 * into viewModel.deviceInfo; on failure they show a toast and flip the switch back. Tapping a row
 * replaces content_frame with the detection-zone or sensitivity screen and pushes it onto the back
 * stack.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.account.SubscriptionActivity
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.Sensitivity
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import app.ui.binding.MotionSettingBinding3
import app.util.toInt
import io.reactivex.android.schedulers.AndroidSchedulers

class Y0310SeriesMotionSettingFragment : BaseFragment() {

    /**
     * Scoped to the activity, so deviceInfo is shared with the other fragments created from the
     * same activity and outlives this fragment's replacement.
     */
    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    /**
     * Set only between onCreateView and onDestroyView, so the views are not held after the view is
     * destroyed.
     */
    private var _binding: MotionSettingBinding3? = null

    /**
     * Throws if read while _binding is null, that is before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Resolved on first use from the EXTRA_DEVICE_ID argument; the !! throws if that argument is
     * absent or DeviceManager.findDeviceBySn returns null.
     */
    private val device: Device by lazy {
        arguments?.getString(EXTRA_DEVICE_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
    }

    private fun getDeviceInfo() {
        // Callbacks run on the main thread because they touch views, and the disposable joins
        // mDisposables. The result replaces the cached deviceInfo before updateView reads it.
        device.p2p.getDeviceInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe(
                {
                    viewModel.deviceInfo = it
                    updateView()
                },
                {
                    showErrorToast(context, it)
                }
            )
            .addToComposite(mDisposables)
    }

    private fun petVehicleShow() {
        // A single support check drives both the pet row and the vehicle row.
        binding.petItem.isVisible = device.isVehiclePetDetectionSupported()
        binding.vehicleItem.isVisible = device.isVehiclePetDetectionSupported()
    }

    /**
     * Called from the click listener after SwitchCompat has already toggled, so isChecked is the
     * requested new state and flipping it back restores the old one.
     */
    private fun setHumanStatus(buttonView: SwitchCompat) {
        val status = buttonView.isChecked.toInt()
        device.p2p.setHumanDetection(status)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe(
                {
                    // updateHPV reads the switches rather than deviceInfo, so running it before
                    // the cache write gives the same result.
                    updateHPV()
                    viewModel.deviceInfo?.human = status
                },
                {
                    showErrorToast(context, it)
                    // Reverts the toggle so the switch matches the device again after the call
                    // failed.
                    buttonView.isChecked = !buttonView.isChecked
                }
            )
            .addToComposite(mDisposables)
    }

    private fun setMotionStatus(buttonView: SwitchCompat) {
        val status = buttonView.isChecked.toInt()
        device.p2p.setMotionDetection(status)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe(
                {
                    // Only the motion sensitivity row depends on this switch, so updateMotion is
                    // enough here.
                    updateMotion()
                    viewModel.deviceInfo?.motion = status
                },
                {
                    showErrorToast(context, it)
                    buttonView.isChecked = !buttonView.isChecked
                }
            )
            .addToComposite(mDisposables)
    }

    private fun setPetStatus(buttonView: SwitchCompat) {
        // The check applies only to turning pet detection on. Turning it off is sent to the device
        // even without cloud storage.
        if (buttonView.isChecked && !device.isCloudStorageEnabled) {
            showDialogMessage(
                getString(StringResources.cloud_suggest_pet),
                getString(StringResources.cloud_suggest_device_list_btn),
                callBackP = {
                    SubscriptionActivity.start(
                        activity
                    )
                }
            )
            // The device was not asked to change, so the toggle already applied by the click is
            // undone before returning.
            buttonView.isChecked = !buttonView.isChecked
           return
        }
        val status = buttonView.isChecked.toInt()
        device.p2p.setPetDetection(status)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe(
                {
                    updateHPV()
                    viewModel.deviceInfo?.pet = status
                },
                {
                    showErrorToast(context, it)
                    buttonView.isChecked = !buttonView.isChecked
                }
            )
            .addToComposite(mDisposables)
    }

    private fun setTrackingStatus(buttonView: SwitchCompat) {
        val status = buttonView.isChecked.toInt()
        device.p2p.setTrackingDetection(status)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe(
                {
                    // Tracking does not feed any visibility rule, so no update method is called on
                    // success.
                    viewModel.deviceInfo?.tracking = status
                },
                {
                    showErrorToast(context, it)
                    buttonView.isChecked = !buttonView.isChecked
                }
            )
            .addToComposite(mDisposables)
    }

    private fun setVehicleStatus(buttonView: SwitchCompat) {
        // The same cloud storage check as for pet: enabling without cloud storage shows the
        // subscription dialog and sends nothing.
        if (buttonView.isChecked && !device.isCloudStorageEnabled) {
            showDialogMessage(
                getString(StringResources.cloud_suggest_vehicle),
                getString(StringResources.cloud_suggest_device_list_btn),
                callBackP = {
                    SubscriptionActivity.start(
                        activity
                    )
                }
            )
            buttonView.isChecked = !buttonView.isChecked
            return
        }
        val status = buttonView.isChecked.toInt()
        device.p2p.setVehicleDetection(status)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe(
                {
                    updateHPV()
                    viewModel.deviceInfo?.vehicle = status
                },
                {
                    showErrorToast(context, it)
                    buttonView.isChecked = !buttonView.isChecked
                }
            )
            .addToComposite(mDisposables)
    }

    /**
     * Rebuilds row visibility from the current switch states. For example, with tracking
     * supported, human off and a non-530 device, the tracking row and tip are hidden. With pet on
     * and the other two off, the human sensitivity row is still shown.
     */
    private fun updateHPV() {
        val human = binding.humanSwitch.isChecked
        val pet = binding.petSwitch.isChecked
        val vehicle = binding.vehicleSwitch.isChecked
        binding.trackingItem.isVisible =
            (device.isMotionTrackingSupported() && human) || device.type.is530Series()
        binding.trackingTipTv.isVisible =
            (device.isMotionTrackingSupported() && human) || device.type.is530Series()
        // Depends only on the device type, yet it is recomputed on every call.
        binding.detectionZoneTv.isVisible = !device.type.is530Series()
        binding.humanSensitivityItem.isVisible = human || pet || vehicle
    }

    private fun updateMotion() {
        val motion = binding.motionSwitch.isChecked
        // The motion sensitivity row is shown only while the motion switch is on.
        binding.sensitivityItem.isVisible = motion
    }

    /**
     * If deviceInfo is null, every switch is unchecked and both subtitles get null text. Setting
     * isChecked here does not fire the OnClickListeners, so nothing is sent to the device.
     */
    private fun updateView() {
        binding.trackingSwitch.isChecked = viewModel.deviceInfo?.tracking == 1
        binding.humanSwitch.isChecked = viewModel.deviceInfo?.human == 1
        binding.motionSwitch.isChecked = viewModel.deviceInfo?.motion == 1
        binding.petSwitch.isChecked = viewModel.deviceInfo?.pet == 1
        binding.vehicleSwitch.isChecked = viewModel.deviceInfo?.vehicle == 1
        // pirSensibility is mapped through the MOTION kind and humanSensibility through the HUMAN
        // kind, matching the type sent to SensitivitySettingFragment.
        binding.subtitleTv.text = viewModel.deviceInfo?.pirSensibility?.let {
            Sensitivity.fromValue(it, Sensitivity.Kind.MOTION).toString()
        }
        binding.humanSubtitleTv.text = viewModel.deviceInfo?.humanSensibility?.let {
            Sensitivity.fromValue(it, Sensitivity.Kind.HUMAN).toString()
        }

        // These must run after the switch assignments above, because updateMotion and updateHPV
        // read the switch states.
        petVehicleShow()
        updateMotion()
        updateHPV()
    }

    // ==============================================================================================
    // Method Override
    // ==============================================================================================

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view returned by the superclass is ignored; this fragment's view comes from the
        // binding.
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = MotionSettingBinding3.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here means any later use of binding, including from a subscription
        // callback, would throw.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.settings_motion_title))

        //region region - View Listener
        binding.detectionZoneItem.setOnClickListener {
            // Because the replace is added to the back stack, pressing back destroys the new
            // screen and recreates this view, which runs onViewCreated and getDeviceInfo again.
            val transaction = parentFragmentManager.beginTransaction()
            // Only the device serial is passed to the detection-zone screen, under the shared key.
            val bundle = bundleOf(EXTRA_DEVICE_ID to device.sn)
            transaction
                .setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                .replace(
                    ViewIds.content_frame,
                    Y0310SeriesDetectionZoneSettingFragment::class.java,
                    bundle,
                    Y0310SeriesDetectionZoneSettingFragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(Y0310SeriesDetectionZoneSettingFragment::class.java.simpleName)
                .commit()
        }

        binding.sensitivityItem.setOnClickListener {
            val transaction = parentFragmentManager.beginTransaction()
            // The literal "device_id" equals EXTRA_DEVICE_ID. The value is null if device info has
            // not loaded yet.
            val bundle = bundleOf(
                "device_id" to device.sn,
                "type" to "MOTION",
                "value" to viewModel.deviceInfo?.pirSensibility
            )
            transaction
                .setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                .replace(
                    ViewIds.content_frame,
                    SensitivitySettingFragment::class.java,
                    bundle,
                    SensitivitySettingFragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(SensitivitySettingFragment::class.java.simpleName)
                .commit()
        }

        // Each switch uses a click listener rather than a checked-change listener, so only user
        // taps send commands and programmatic updates in updateView do not.
        binding.trackingSwitch.setOnClickListener {
            setTrackingStatus(it as SwitchCompat)
        }

        binding.humanSwitch.setOnClickListener {
            setHumanStatus(it as SwitchCompat)
        }

        binding.motionSwitch.setOnClickListener {
            setMotionStatus(it as SwitchCompat)
        }

        // Pet and vehicle clicks may be turned back by setPetStatus or setVehicleStatus before
        // anything is sent.
        binding.petSwitch.setOnClickListener {
            setPetStatus(it as SwitchCompat)
        }

        binding.vehicleSwitch.setOnClickListener {
            setVehicleStatus(it as SwitchCompat)
        }

        binding.humanSensitivityItem.setOnClickListener {
            val transaction = parentFragmentManager.beginTransaction()
            // Same navigation as the motion sensitivity row, but with type HUMAN and the
            // humanSensibility value.
            val bundle = bundleOf(
                EXTRA_DEVICE_ID to device.sn,
                "type" to "HUMAN",
                "value" to viewModel.deviceInfo?.humanSensibility
            )
            transaction
                .setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                .replace(
                    ViewIds.content_frame,
                    SensitivitySettingFragment::class.java,
                    bundle,
                    SensitivitySettingFragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(SensitivitySettingFragment::class.java.simpleName)
                .commit()
        }
        //endregion

        getDeviceInfo()
    }

    // ==============================================================================================
    // Companion Object
    // ==============================================================================================

    companion object {
        /**
         * Argument key read by the device lazy and written into the bundles for the detection-zone
         * and human sensitivity screens.
         */
        const val EXTRA_DEVICE_ID = "device_id"
    }
}
