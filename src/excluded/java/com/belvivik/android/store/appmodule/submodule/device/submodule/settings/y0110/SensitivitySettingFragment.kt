/*
 * Lets the user pick one of three sensitivity levels for one kind of detection on a device and
 * sends the choice to that device. The kind comes from the SENSITIVITY_TYPE argument through
 * getLight, and the device comes from the KEY_ID argument through DeviceRepository. onViewCreated
 * fills the adapter with the kind's low, medium and high items, reads the current value from
 * DeviceViewModel or FacialViewModel into sense, and marks the matching row. Tapping a row changes
 * sense, and save sends it over device.p2p; on success it writes the value back into the shared
 * view model and navigates back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0110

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
import databinding.SensitivitySettingBinding
import dialog.FragmentNavigator2
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import resources.StringRes
import rx.applyDefaults
import rx.withProgress

class SensitivitySettingFragment : BaseFragment() {

    companion object {

        const val KEY_ID = "device_id"

        const val SENSITIVITY_TYPE = "sensitivity_type"
    }

    private var _binding: SensitivitySettingBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private val viewModel: DeviceViewModel by activityViewModels()

    private val faceViewModel: FacialViewModel by activityViewModels()

    /**
     * Resolved on first use, which happens in save. It throws DeviceNotFoundException, carrying
     * the id or "Invalid argument", when the id argument is missing or no device is found for it.
     */
    private val device by lazy {
        arguments?.getString(KEY_ID)?.let { id ->
            DeviceRepository.findDevice(id)
        } ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    /**
     * Holds the level to send; any negative value makes save navigate back without contacting the
     * device.
     */
    private var sense: Int = -1

    private val adapter by lazy { SensitivityAdapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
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

        // Rows that return no item are ignored, so sense keeps its previous value.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (item != null) {
                sense = item.value
                selectItem()
            }
        }

        // Each row carries the level's numeric value, which save sends, and its label, with an
        // empty label when the Sensitivity gives none.
        adapter.setNewData(
            listOf(
                getLight().let {
                    SensitivityItem(
                        it.lowValue,
                        it.lowString(context) ?: ""
                    )
                },
                getLight().let {
                    SensitivityItem(
                        it.mediumValue,
                        it.mediumString(context) ?: ""
                    )
                },
                getLight().let {
                    SensitivityItem(
                        it.highValue,
                        it.highString(context) ?: ""
                    )
                }
            )
        )

        // Without stored data the defaults are 1 for motion and 2 for human and face. Other
        // Sensitivity values make the screen throw here.
        sense = getLight().let {
            when (it) {
                Sensitivity.MOTION_SENSITIVITY -> (viewModel.currentDeviceInfo()?.pirSensibility ?: 1)
                Sensitivity.HUMAN_SENSITIVITY -> viewModel.currentDeviceInfo()?.humanSensibility ?: 2
                Sensitivity.FACE_SENSITIVITY -> faceViewModel.currentFacialData()?.sensitivity ?: 2
                else -> throw IllegalStateException("Unsupported Sensitivity")
            }
        }
        // Stored values above the highest level are shown as the highest level
        if (sense > 3) {
            sense = 3
        }
        // If sense matches no row's value, every row stays unselected.
        selectItem()
    }

    private fun save() {
        // A negative sense means no level to send, so the screen just closes.
        if (sense < 0) {
            FragmentNavigator2.popBack(this)
            return
        }
        getLight().let {
            when (it) {
                Sensitivity.MOTION_SENSITIVITY -> {
                    // The result is observed on the main thread because the success handler
                    // touches the view model and navigation. The disposable is tracked in
                    // mDisposables, so it is disposed along with the fragment's other
                    // subscriptions.
                    device.p2p.setPirSensitivity(sense).observeOn(AndroidSchedulers.mainThread())
                        .withProgress(requireContext())
                        .applyDefaults()
                        .subscribe(
                            {
                                // The cached device info is updated only after the device accepts
                                // the value, so screens reading the shared view model see the
                                // confirmed level.
                                if (viewModel.currentDeviceInfo() != null) {
                                    viewModel.currentDeviceInfo()!!.pirSensibility = sense
                                }
                                FragmentNavigator2.popBack(this@SensitivitySettingFragment)
                            },
                            { err ->
                                context.showError(err)
                            }
                        ).addTo(mDisposables)
                }
                Sensitivity.HUMAN_SENSITIVITY -> {
                    device.p2p.setHumanSensitivity(sense).observeOn(AndroidSchedulers.mainThread())
                        .withProgress(requireContext())
                        .applyDefaults()
                        .subscribe(
                            {
                                if (viewModel.currentDeviceInfo() != null) {
                                    viewModel.currentDeviceInfo()!!.humanSensibility = sense
                                }
                                FragmentNavigator2.popBack(this@SensitivitySettingFragment)
                            },
                            { err ->
                                context.showError(err)
                            }
                        ).addTo(mDisposables)
                }
                Sensitivity.FACE_SENSITIVITY -> {
                    device.p2p.setFaceSensitivity(sense).observeOn(AndroidSchedulers.mainThread())
                        .withProgress(requireContext())
                        .applyDefaults()
                        .subscribe(
                            {
                                // The facial data is updated only after the device accepts the
                                // value, mirroring the other two branches.
                                if (faceViewModel.currentFacialData() != null) {
                                    faceViewModel.currentFacialData()!!.sensitivity = sense
                                }
                                FragmentNavigator2.popBack(this@SensitivitySettingFragment)
                            },
                            { err ->
                                context.showError(err)
                            }
                        ).addTo(mDisposables)
                }
                else -> Unit
            }
        }
    }

    /**
     * Clears the previously selected row before marking the new one, so at most one row is
     * selected. Only the two affected positions are redrawn.
     */
    private fun selectItem() {
        adapter.data.indexOfFirst { it.isSelected }.let {
            if (it != -1) {
                adapter.data[it].isSelected = false
                adapter.notifyItemChanged(it)
            }
        }
        adapter.data.indexOfFirst {
            it.value == sense
        }.let {
            if (it != -1) {
                adapter.data[it].isSelected = true
                adapter.notifyItemChanged(it)
            }
        }
    }

    private fun getLight(): Sensitivity {
        // Falls back to MOTION_SENSITIVITY when the argument is absent or Sensitivity.fromType
        // yields null.
        return arguments?.getString(SENSITIVITY_TYPE)?.let { Sensitivity.fromType(it) }
            ?: Sensitivity.MOTION_SENSITIVITY
    }
}
