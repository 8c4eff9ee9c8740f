/*
 * Lets the user pick one of three sensitivity levels for a device and sends the choice to it. The
 * SENSITIVITY_TYPE argument selects the kind of sensitivity, which decides the level values and
 * labels in the list, where the starting value is read from (device settings or facial data) and
 * which p2p setter save calls. A click stores the item's value in sense and moves the single
 * highlighted row through selectItem. save writes to the device; only on success is the value
 * copied into the activity-scoped view model and the screen closed.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0510

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial.FacialViewModel
import com.belvivik.android.store.model.enums.Sensitivity
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import extensions.addTo
import extensions.navigateBack
import databinding.SensitivitySettingBinding
import resources.R
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.applyDefaults
import rx.withHud
import repository.DeviceRepository

class SensitivitySettingFragment : BaseFragment() {
    companion object {
        const val KEY_ID = "device_id"
        const val SENSITIVITY_TYPE = "sensitivity_type"
    }

    private var _binding: SensitivitySettingBinding? = null
    private val binding: SensitivitySettingBinding get() = _binding!!
    private val viewModel: DeviceSettingsViewModel by activityViewModels()
    private val faceViewModel: FacialViewModel by activityViewModels()

    /**
     * Resolved lazily, so a missing or unknown device id only throws when save first uses it. The
     * DeviceNotFoundException carries the id, or "Invalid argument" when the id itself is missing.
     */
    private val device by lazy {
        DeviceRepository.findDevice(
            arguments?.getString(KEY_ID) ?: throw DeviceNotFoundException(
                arguments?.getString(
                    KEY_ID
                ) ?: "Invalid argument"
            )
        ) ?: throw DeviceNotFoundException(
            arguments?.getString(KEY_ID) ?: "Invalid argument"
        )
    }

    /**
     * -1 means no level is known yet. onViewCreated replaces it with the loaded value or a
     * default.
     */
    private var sense = -1
    private val adapter: SensitivityAdapter by lazy {
        SensitivityAdapter()
    }

    /**
     * Re-reads the arguments on every call. A missing type argument, or a null from fromType,
     * falls back to MOTION_SENSITIVITY.
     */
    private fun getLight() =
        (arguments?.getString(SENSITIVITY_TYPE)?.let { Sensitivity.fromType(it) }
            ?: Sensitivity.MOTION_SENSITIVITY)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SensitivitySettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here avoids holding the destroyed view; any binding access after
        // this point throws.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setTitle(this, getString(R.string.settings_motion_detection_sensitivity))
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.saveButton.setOnClickListener { save() }
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let {
                sense = it.value
                selectItem()
            }
        }
        adapter.setNewData(
            arrayOf(
                SensitivityItem(getLight().lowValue, getLight().lowString(context) ?: ""),
                SensitivityItem(getLight().mediumValue, getLight().mediumString(context) ?: ""),
                SensitivityItem(getLight().highValue, getLight().highString(context) ?: "")
            ).asList()
        )
        // Defaults apply while no data is loaded: motion 1, human 2, face 2. Any other kind
        // throws, so the screen only supports these three.
        sense = when (getLight()) {
            Sensitivity.MOTION_SENSITIVITY -> {
                viewModel.deviceInfo?.pirSensibility ?: 1
            }
            Sensitivity.HUMAN_SENSITIVITY -> {
                viewModel.deviceInfo?.humanSensibility ?: 2
            }
            Sensitivity.FACE_SENSITIVITY -> {
                faceViewModel.allFacialData?.sensitivity ?: 2
            }
            else -> throw IllegalStateException("Unsupported Sensitivity")
        }
        // Values above the highest level are shown as the highest level
        sense.let {
            // Only the upper end is capped; a stored 5 becomes 3, while a value below every level
            // is kept and leaves no row highlighted.
            if (it > 3) {
                sense = 3
            }
        }
        selectItem()
    }

    /**
     * Clears the previously highlighted row, then highlights the first item whose value equals
     * sense, notifying only the changed rows. If nothing matches, no row is highlighted, yet save
     * still sends sense.
     */
    private fun selectItem() {
        adapter.data.indexOfFirst { it.selected }.let {
            if (it != -1) {
                adapter.data[it].selected = false
                adapter.notifyItemChanged(it)
            }
        }
        adapter.data.indexOfFirst { it.value == sense }.let {
            if (it != -1) {
                adapter.data[it].selected = true
                adapter.notifyItemChanged(it)
            }
        }
    }

    private fun save() {
        // A negative value means nothing valid was chosen, so the device is left unchanged.
        if (sense < 0) {
            navigateBack()
            return
        }
        val light = getLight()
        // Kinds other than these three do nothing here; onViewCreated has already rejected them.
        when (light) {
            Sensitivity.MOTION_SENSITIVITY -> {
                // Results are handled on the main thread with a progress HUD shown. The shared
                // value changes only on success, so after an error the old value stays and the
                // screen remains open. The subscription goes into mDisposables.
                device.p2p.setPirSensitivity(sense)
                    .observeOn(AndroidSchedulers.mainThread())
                    .withHud(requireContext())
                    .applyDefaults()
                    .subscribe({
                        viewModel.deviceInfo?.pirSensibility = sense
                        navigateBack()
                    }, {
                        showError(context, it)
                    }).addTo(mDisposables)
            }
            Sensitivity.HUMAN_SENSITIVITY -> {
                device.p2p.setHumanSensitivity(sense).observeOn(AndroidSchedulers.mainThread())
                    .withHud(requireContext())
                    .applyDefaults()
                    .subscribe({
                        viewModel.deviceInfo?.humanSensibility = sense
                        navigateBack()
                    }, {
                        showError(context, it)
                    }).addTo(mDisposables)
            }
            Sensitivity.FACE_SENSITIVITY -> {
                device.p2p.setFaceSensitivity(sense).observeOn(AndroidSchedulers.mainThread())
                    .withHud(requireContext())
                    .applyDefaults()
                    .subscribe({
                        faceViewModel.allFacialData?.sensitivity = sense
                        navigateBack()
                    }, {
                        showError(context, it)
                    }).addTo(mDisposables)
            }
        }
    }
}
