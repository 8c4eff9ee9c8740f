/*
 * Shows a screen for picking one of three sensitivity levels for motion, human or face detection
 * on a device, then sends the choice to the device. The type comes from the fragment arguments and
 * decides both where the starting level is read and which device update runs on save. The chosen
 * level lives in `sense`; row clicks change it, `selectItem` mirrors it into the list, and `save`
 * sends it and, on success, copies it into the shared view models.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0910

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
import fd.StringRes
import fe.FragmentNavigator2
import fe.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import pd.SensitivitySettingBinding
import qd.autoDismiss
import qd.showLoading
import wd.DeviceRepository

class SensitivitySettingFragment : BaseFragment() {

    private var _binding: SensitivitySettingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * Both view models are scoped to the activity, so the values written after a successful save
     * are visible to other screens in the same activity.
     */
    private val viewModel: DeviceSettingViewModel by activityViewModels()
    private val faceViewModel: FacialViewModel by activityViewModels()
    /**
     * Resolved lazily on first use in save; a missing id argument or an unknown id throws
     * DeviceNotFoundException.
     */
    private val device by lazy {
        DeviceRepository.findById(arguments?.getString(KEY_ID) ?: throw DeviceNotFoundException("Invalid argument"))
            ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }
    /**
     * A negative value means there is no level to send; save then just pops back.
     */
    private var sense = -1

    private val adapter by lazy { SensitivityAdapter() }

    /**
     * Re-read from the arguments on every access; when the key is absent it falls back to motion
     * sensitivity.
     */
    private val light: Sensitivity
        get() = arguments?.getString(SENSITIVITY_TYPE)?.let {
            Sensitivity.fromType(it)
        } ?: Sensitivity.MOTION_SENSITIVITY


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SensitivitySettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(this, getString(StringRes.settings_motion_detection_sensitivity))


        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter

        binding.saveButton.setOnClickListener { save() }

        // A click only changes the local selection; nothing reaches the device until save.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let {
                sense = it.value
                selectItem()

            }

        }
        // Each row's value comes from the selected sensitivity type, and a null label becomes an
        // empty string.
        adapter.setNewData(listOf(
                SensitivityItem(light.lowValue, light.lowString(context) ?: ""),
                SensitivityItem(light.mediumValue, light.mediumString(context) ?: ""),
                SensitivityItem(light.highValue, light.highString(context) ?: ""),
        ))

        // The starting level is the stored value for the type; if no data is loaded, it falls back
        // to 1 for motion and to 2 for human or face. Any other type throws.
        sense = when (light) {
            Sensitivity.MOTION_SENSITIVITY -> {
                viewModel.deviceInfo?.pirSensibility ?: 1
            }
            Sensitivity.HUMAN_SENSITIVITY -> {
                viewModel.deviceInfo?.humanSensibility ?: 2
            }
            Sensitivity.FACE_SENSITIVITY -> {
                faceViewModel.facialData?.sensitivity ?: 2
            }
            else -> throw IllegalStateException("Unsupported Sensitivity")
        }
        // Clamp to the highest supported level
        if (sense > 3) {
            // For example, a stored 5 becomes 3; a row is highlighted only if some row's value
            // equals 3.
            sense = 3
        }
        selectItem()
    }

    private fun save() {
        if (sense < 0) {
            FragmentNavigator2.popBack(this)
            return
        }
        // Other sensitivity types match no branch, so nothing is sent and the screen stays open.
        when (light) {
            Sensitivity.MOTION_SENSITIVITY -> {

                // Shows a loading dialog while the request runs. On success it stores the level in
                // the view model and closes the screen. On error it shows the message and keeps
                // the screen open. The subscription joins mDisposables.
                device.p2p.updatePirSensibility(sense)
                    .observeOn(AndroidSchedulers.mainThread())
                    .showLoading(requireContext())
                    .autoDismiss()
                    .subscribe({
                        viewModel.deviceInfo?.pirSensibility = sense
                        FragmentNavigator2.popBack(this)
                    },
                        { e ->
                            context.showError(e)
                        }).addTo(mDisposables)

            }
            Sensitivity.HUMAN_SENSITIVITY -> {
                device.p2p.updateHumanSensibility(sense)
                    .observeOn(AndroidSchedulers.mainThread())
                    .showLoading(requireContext())
                    .autoDismiss()
                    .subscribe({
                        viewModel.deviceInfo?.humanSensibility = sense
                        FragmentNavigator2.popBack(this)
                    },
                        { e ->
                            context.showError(e)
                        }).addTo(mDisposables)
            }

            Sensitivity.FACE_SENSITIVITY -> {
                device.p2p.updateFaceSensitivity(sense)
                    .observeOn(AndroidSchedulers.mainThread())
                    .showLoading(requireContext())
                    .autoDismiss()
                    .subscribe({
                        faceViewModel.facialData?.sensitivity = sense
                        FragmentNavigator2.popBack(this)
                    },
                        { e ->
                            context.showError(e)
                        }).addTo(mDisposables)
            }
        }
    }

    private fun selectItem() {
        // Clears the old highlight first, so at most one row stays selected, and notifies only the
        // rows that changed.
        val select = adapter.data.indexOfFirst {
            it.selected
        }
        if (select != -1) {
            adapter.data[select].selected = false
            adapter.notifyItemChanged(select)
        }
        val toSelect = adapter.data.indexOfFirst {
            it.value == sense
        }
        // If no row's value equals sense, every row is left unselected.
        if (toSelect != -1) {
            adapter.data[toSelect].selected = true
            adapter.notifyItemChanged(toSelect)
        }

    }

    companion object {

        /**
         * Argument keys: the device id looked up in DeviceRepository and the type string passed to
         * Sensitivity.fromType.
         */
        const val KEY_ID = "device_id"
        const val SENSITIVITY_TYPE = "sensitivity_type"
    }
}
