/*
 * Shows and edits the dismount alert of one device, found by the serial passed in the fragment's
 * arguments. When the view is created, onViewCreated wires the switch and the sensitivity row,
 * picks an animation by device type, and then calls isDismountAlertEnabled to load the current
 * state over the device's p2p link. Devices that support sensitivity also fetch the sensitivity,
 * which is reduced to a level and kept in a field. Tapping the switch sends the new value through
 * toggle, and tapping the sensitivity row opens DismountSensitivityFragment with the serial and
 * that level.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import app.ui.binding.DismountAlertSettingBinding
import io.reactivex.android.schedulers.AndroidSchedulers

class DismountAlertSettingFragment : BaseFragment() {
    companion object {
        const val EXTRA_DEVICE_ID = "device_id"
    }

    private var _binding: DismountAlertSettingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private val device by lazy {
        val deviceId = arguments?.getString(EXTRA_DEVICE_ID)
        // The lookup runs on first access and throws if the argument is missing or no device
        // matches the serial.
        deviceId?.let { DeviceManager.findDeviceBySn(deviceId) }!!
    }

    /**
     * Holds the level from 0 to 4; it stays null until the combined load succeeds, since only that
     * path sets it.
     */
    private var sensitivity: Int? = null

    /**
     * Both branches chain the p2p calls, show a loading HUD and update views on the main thread;
     * any error shows a help dialog whose action pops this fragment.
     */
    private fun isDismountAlertEnabled() {
        if (device.isDismountAlertSensitivitySupported) {
            device.p2p.isDismountAlertEnabled()
                    .flatMap { isEnabled ->
                        device.p2p.getDismountSensitivity().map {
                            // Map the raw sensitivity value to a level from 0 to 4
                            isEnabled to when (it) {
                                in Int.MIN_VALUE until 61 -> 0
                                in 61 until 66 -> 1
                                in 66 until 79 -> 2
                                in 79 until 81 -> 3
                                else -> 4
                            }
                        }
                    }.observeOn(AndroidSchedulers.mainThread())
                    .showLoadingHUD(requireContext())
                    .subscribe({
                        // For a raw value of 70 the level is 2, so the subtitle reads 3; the
                        // sensitivity row is shown only while the alert is on.
                        sensitivity = it.second
                        binding.alertSwitch.isChecked = it.first
                        binding.sensitivityLayout.isVisible = it.first
                        binding.dismountSubtitle.text = "${it.second + 1}"
                    }, {
                        requireContext().showP2PErrorWithHelp(device.type) { popBackStackIfAdded() }
                    }).addToComposite(mDisposables)
        } else {
            // Without sensitivity support, only the switch is updated, and the row's visibility is
            // not touched here.
            device.p2p.isDismountAlertEnabled()
                    .observeOn(AndroidSchedulers.mainThread())
                    .showLoadingHUD(requireContext())
                    .subscribe({
                        binding.alertSwitch.isChecked = it
                    }, {
                        requireContext().showP2PErrorWithHelp(device.type) { popBackStackIfAdded() }
                    }).addToComposite(mDisposables)
        }
    }

    /**
     * The click has already flipped the switch, so its state is the requested value; on failure
     * the switch is flipped back to match the device again.
     */
    private fun toggle(switch: SwitchCompat) {
        device.p2p.setDismountAlertEnabled(switch.isChecked).observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(requireContext())
                .subscribe({
                    binding.alertSwitch.isChecked = switch.isChecked
                    binding.sensitivityLayout.isVisible = device.isDismountAlertSensitivitySupported && switch.isChecked
                }, {
                    showErrorToast(context, it)
                    switch.isChecked = !switch.isChecked
                }).addToComposite(mDisposables)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DismountAlertSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(R.string.dismount_alert_setting_title))
        binding.alertSwitch.setOnClickListener {
            toggle(it as SwitchCompat)
        }
        val animName = when (device.type) {
            DeviceType.Y0210 -> "anim_dev_dismount_alert_y0210.json"
            DeviceType.W0001 -> "anim_dev_dismount_alert.json"
            else -> "anim_dev_dismount_alert_y0410.json"
        }
        binding.animView.setAnimation(animName)
        binding.sensitivityLayout.setOnClickListener {
            // Passes the level, not the raw value, under the key sense.
            val args = bundleOf("device_id" to device.sn,
                    "sense" to sensitivity!!)
            parentFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_right_in, R.anim.slide_fragment_left_out, R.anim.slide_fragment_left_in, R.anim.slide_right_out)
                    .replace(R.id.content_frame, DismountSensitivityFragment::class.java, args, DismountSensitivityFragment::class.java.simpleName)
                    .setReorderingAllowed(true)
                    .addToBackStack(DismountSensitivityFragment::class.java.simpleName)
                    .commit()
        }
        // Runs after the listeners are set, so the load starts each time the view is created.
        isDismountAlertEnabled()
    }
}
