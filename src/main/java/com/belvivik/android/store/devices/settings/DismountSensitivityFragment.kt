/*
 * Shows five tappable level images for one device, looked up by the serial number in its
 * arguments, and keeps exactly one of them highlighted. A tap maps the 0-based level index to a
 * device value, sends it over the device's p2p channel behind a loading HUD, and moves the
 * highlight only after the device confirms. The initial highlight comes from the SENSE argument.
 * The view binding exists only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addTo
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import app.ui.binding.DismountSensitivityBinding
import io.reactivex.android.schedulers.AndroidSchedulers

class DismountSensitivityFragment : BaseFragment() {

    /**
     * Resolved on first access; throws NullPointerException if the arguments lack KEY_ID or no
     * device has that serial number.
     */
    private val device: Device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!!
    }

    private fun setPIRSensibility(level: Int) {
        // Device-side sensitivity values for the five selectable levels
        val sense = listOf(60, 65, 78, 80, 81)[level]
        // For example, tapping the third image gives level 2, which sends 78; an index outside
        // 0..4 throws before anything is sent.
        device.p2p.setDismountSensitivity(sense)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                // The highlight changes only on success, so a failed call leaves the previous
                // level shown.
                updateSensibility(level)
            }, {
                showErrorToast(context, it)
            })
            .addTo(mDisposables)
    }

    /**
     * The selection is exclusive; a level outside 0..4 leaves every image unselected.
     */
    private fun updateSensibility(level: Int) {
        with(binding) {
            listOf(
                level1Iv,
                level2Iv,
                level3Iv,
                level4Iv,
                level5Iv
            ).forEachIndexed { index, imageView ->
                imageView.isSelected = index == level
            }
        }
    }

    /**
     * Non-null only while the view exists; reading binding outside that window throws.
     */
    private var _binding: DismountSensitivityBinding? = null
    private val binding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DismountSensitivityBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setNavigationBarTitle(getString(StringResources.settings_motion_detection_sensitivity))

        with(binding) {
            listOf(
                level1Iv,
                level2Iv,
                level3Iv,
                level4Iv,
                level5Iv
            ).forEachIndexed { index, imageView ->
                imageView.setOnClickListener {
                    // The 0-based index matches both the value table and updateSensibility.
                    setPIRSensibility(index)
                }
            }
        }

        // The fallback to 1 applies only when arguments is null; a bundle without SENSE makes
        // getInt return 0, which highlights the first image.
        updateSensibility(arguments?.getInt(SENSE) ?: 1)
    }

    companion object {
        const val KEY_ID = "device_id"
        const val SENSE = "sense"
    }
}
