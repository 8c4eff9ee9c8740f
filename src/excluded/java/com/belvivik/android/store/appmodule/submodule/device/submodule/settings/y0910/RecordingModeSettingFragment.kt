/*
 * Lets the user choose between continuous and event recording for one device and saves the choice
 * to it. The adapter is built lazily with both rows and a click rule that allows continuous
 * recording only when the has_sd argument is true, and shows a dialog otherwise. The initial check
 * comes from the shared view model's deviceInfo.recordingMode, unless a row is already checked. On
 * save, the device found from device_id receives setRecordingMode, and success writes the value
 * back and navigates up.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0910

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.RecordingMode
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import res.R
import extensions.DialogHelper
import extensions.FragmentNavigation
import extensions.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import databinding.SettingListBinding
import rx.RxUtils
import repository.DeviceRepository

class RecordingModeSettingFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
        const val HAS_SD = "has_sd"
    }

    private val viewModel: DeviceSettingViewModel by activityViewModels()

    private var mode: RecordingMode? = null
    /**
     * This is read from arguments on every access; a missing argument or missing arguments counts
     * as no SD card.
     */
    private val hasSd get() = arguments?.getBoolean(HAS_SD) ?: false

    /**
     * Being lazy, the adapter and its checked state outlive view recreation for the same fragment
     * instance, which is why getRecordingMode first looks for an existing check.
     */
    private val adapter by lazy {
        RecordingModeAdapter().apply {
            setOnItemClickListener { _, _, pos ->
                getItem(pos)?.let {
                    // continuous recording is only allowed with an SD card
                    if (it.mode != RecordingMode.CONTINUOUS || hasSd) {
                        mode = it.mode
                        // This is -1 when no row has been checked yet.
                        val old = data.indexOfFirst { old -> old.isChecked }
                        getItem(old)?.isChecked = false
                        notifyItemChanged(old)
                        // Because the check is set after the old one is cleared, tapping the row
                        // that is already checked leaves it checked.
                        it.isChecked = true
                        notifyItemChanged(pos)
                    } else {
                        showMessageDialog(getString(R.string.recording_mode_setting_tips))
                    }
                }
            }
            // Both rows start unchecked; getRecordingMode marks the stored one.
            setNewData(listOf(
                RecordingOption(RecordingMode.CONTINUOUS, false),
                RecordingOption(RecordingMode.EVENT, false),
            ))
        }
    }

    private var _binding: SettingListBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = SettingListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setTitle(this, getString(R.string.recording_mode_setting_title))
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.saveButton.setOnClickListener {
            save()
        }
        getRecordingMode()
    }

    private fun getRecordingMode() {
        // A row checked earlier in this fragment instance keeps the current choice.
        if (adapter.data.any { it.isChecked }) return
        // If fromInt yields a mode that no row holds, indexOfFirst returns -1 and nothing is
        // checked, though mode is still assigned.
        viewModel.deviceInfo()?.recordingMode?.toInt()?.also {
            mode = RecordingMode.fromInt(it)
            adapter.data.indexOfFirst { it.mode == mode }.let { index ->
                if (index != -1) {
                    adapter.data[index].apply {
                        isChecked = true
                    }
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }

    private fun save() {
        // The local copy allows a smart cast of the mutable property to non-null.
        val mode = mode
        if (mode == null) {
            FragmentNavigation.navigateUp(this)
            return
        }
        getDevice()?.p2p?.setRecordingMode(mode)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.let { RxUtils.withLoading(it, requireContext()) }
            ?.subscribe({
                // Updates the shared deviceInfo so a later screen reading recordingMode starts
                // from the saved value.
                viewModel.deviceInfo()?.recordingMode = this.mode?.value
                FragmentNavigation.navigateUp(this)
            }, {
                showError(context, it)
            })
            ?.addTo(mDisposables)
    }

    private fun getDevice(): Device? {
        // A missing argument or an unknown id gives null, which makes save do nothing.
        return arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) }
    }

    private fun showMessageDialog(message: String) {
        // Once the fragment is detached, context is null and no dialog is shown.
        context?.let {
            DialogHelper.showDialog(it, message = message, positiveText = getString(R.string.dialog_action_ok))
        }
    }
}
