/*
 * Lets the user pick one of three sensitivity levels for a device feature and sends the choice to
 * the device. The kind of sensitivity comes from the fragment arguments. onViewCreated builds low,
 * medium and high rows for that kind, reads the current level from one of two activity-scoped view
 * models, and checks the matching row. Tapping a row stores its value in sense and moves the
 * check. save pushes sense to the device and, on success, writes it back to the view model before
 * navigating back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0310

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial.FacialViewModel
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.enums.Sensitivity
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError
import databinding.SensitivitySettingBinding
import dialog.FragmentNavigator2
import dialog.disposeWith
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import resources.R
import rxutil.applyDefaults
import rxutil.bindToContext

class SensitivitySettingFragment : BaseFragment() {
    companion object {
        const val KEY_ID = "device_id"

        const val SENSITIVITY_TYPE = "sensitivity_type"
    }

    private var _binding: SensitivitySettingBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; access outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private val viewModel by activityViewModels<DeviceSettingViewModel>()
    private val faceViewModel by activityViewModels<FacialViewModel>()

    /**
     * Resolved on first access, which happens in save; a missing or unknown id throws
     * DeviceNotFoundException carrying the id, or "Invalid argument" when no id was passed.
     */
    private val device: Device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceRepository.findById(it) } ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    // -1 until a value is loaded or picked
    private var sense = -1

    /**
     * Recomputed on each access; a missing type, or one fromType returns null for, falls back to
     * MOTION_SENSITIVITY.
     */
    private val light: Sensitivity
        get() {
            val value = arguments?.getString(SENSITIVITY_TYPE)
            return value?.let { Sensitivity.fromType(it) } ?: Sensitivity.MOTION_SENSITIVITY
        }

    private val adapter by lazy {
        FaceRecListPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SensitivitySettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setTitle(getString(R.string.settings_motion_detection_sensitivity))
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.saveButton.setOnClickListener {
            save()
        }
        // A tap only changes the local selection; nothing is sent until the save button is
        // pressed.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (item !== null) {
                sense = item.value()
                selectItem()
            }
        }

        // Rows keep the order low, medium, high; a null label becomes an empty string.
        val array = arrayOf(
            FaceRecViewAllView(light.lowValue, light.lowString(context) ?: ""),
            FaceRecViewAllView(light.mediumValue, light.mediumString(context) ?: ""),
            FaceRecViewAllView(light.highValue, light.highString(context) ?: ""),
        )

        adapter.setNewData(array.asList())

        // When no stored value is available, motion defaults to 1 and human and face to 2; any
        // other kind throws IllegalStateException.
        sense = when (light) {
            Sensitivity.MOTION_SENSITIVITY -> {
                viewModel.deviceInfo()?.pirSensibility ?: 1
            }
            Sensitivity.HUMAN_SENSITIVITY -> {
                viewModel.deviceInfo()?.humanSensibility ?: 2
            }
            Sensitivity.FACE_SENSITIVITY -> {
                faceViewModel.currentData()?.sensitivity ?: 2
            }
            else -> {
                error("Unsupported Sensitivity")
            }
        }
        // Stored values above 3 are clamped, so a stored 5 becomes 3; selectItem then checks a row
        // only if one has the value 3.
        if (sense > 3) {
            sense = 3
        }
        selectItem()
    }

    private fun save() {
        // A negative value means nothing was loaded or picked, so the screen closes without a
        // request.
        if (sense < 0) {
            FragmentNavigator2.goBack(this)
            return
        }
        // Each branch observes on the main thread and updates the cached value only on success, so
        // the shared view model matches the device. On error the message is shown and the screen
        // stays open. The subscription is disposed with mDisposables. Other kinds do nothing.
        when (light) {
            Sensitivity.MOTION_SENSITIVITY -> {
                device.p2p.setPirSensitivity(sense)
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToContext(requireContext()).applyDefaults().subscribe({
                        viewModel.deviceInfo()?.pirSensibility = sense
                        FragmentNavigator2.goBack(this)
                    }, {
                        context.showError(it)
                    })
                    .disposeWith(mDisposables)
            }
            Sensitivity.HUMAN_SENSITIVITY -> {
                device.p2p.setHumanSensitivity(sense)
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToContext(requireContext()).applyDefaults().subscribe({
                        viewModel.deviceInfo()?.humanSensibility = sense
                        FragmentNavigator2.goBack(this)
                    }, {
                        context.showError(it)
                    })
                    .disposeWith(mDisposables)
            }
            Sensitivity.FACE_SENSITIVITY -> {
                device.p2p.setFaceSensitivity(sense)
                    .observeOn(AndroidSchedulers.mainThread())
                    .bindToContext(requireContext()).applyDefaults().subscribe({
                        faceViewModel.currentData()?.sensitivity = sense
                        FragmentNavigator2.goBack(this)
                    }, {
                        context.showError(it)
                    })
                    .disposeWith(mDisposables)
            }
            else -> {

            }
        }
    }

    /**
     * Unchecks the first checked row, then checks the first row whose value equals sense,
     * notifying only those positions. If no row matches, every row is left unchecked.
     */
    private fun selectItem() {
        var old = adapter.data.indexOfFirst {
            it.isChecked()
        }
        if (old != -1) {
            adapter.data[old].setChecked(false)
            adapter.notifyItemChanged(old)
        }
        var index = adapter.data.indexOfFirst {
            it.value() == sense
        }
        if (index != -1) {
            adapter.data[index].setChecked(true)
            adapter.notifyItemChanged(index)
        }
    }
}
