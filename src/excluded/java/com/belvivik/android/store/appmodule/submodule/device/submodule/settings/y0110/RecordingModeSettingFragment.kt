/*
 * Lets the user pick a device's recording mode from a two-row list and save it. When the view is
 * created, the current mode is read from the activity-scoped DeviceViewModel's deviceInfo and
 * marked in the adapter. Each click updates the pending mode and moves the single selected flag.
 * Saving sends the mode over the device's p2p connection, writes it back into deviceInfo on
 * success and navigates back; with no mode set it just goes back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.RecordingMode
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import dialog.DialogHelper
import dialog.FragmentNavigation
import dialog.addTo
import res.StringRes
import io.reactivex.android.schedulers.AndroidSchedulers
import databinding.SettingListBinding
import rx.bindContext
import repository.DeviceRepository

class RecordingModeSettingFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
        const val HAS_SD = "has_sd"
    }

    private var _binding: SettingListBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Looked up again on every access from the id argument, and null when no id argument is set.
     */
    private val device
        get() = arguments?.getString(KEY_ID)?.let { deviceId -> DeviceRepository.getDevice(deviceId) }

    /**
     * Falls back to false when the fragment has no arguments bundle.
     */
    private val hasSd
        get() = arguments?.getBoolean(HAS_SD) ?: false

    /**
     * The pending selection stays null until deviceInfo supplies a value or the user taps a row.
     */
    private var mode: RecordingMode? = null

    private val viewModel: DeviceViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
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
        ToolbarHelper.setTitle(this, getString(StringRes.recording_mode_setting_title))

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.saveButton.setOnClickListener { save() }

        getRecordingMode()
    }

    private val adapter: ModeAdapter by lazy {
        ModeAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val item = getItem(position)
                if (item != null) {
                    // Continuous recording is refused without an SD card: a tip is shown and the
                    // current selection is left unchanged.
                    if (item.mode == RecordingMode.CONTINUOUS && !hasSd) {
                        val message = getString(StringRes.recording_mode_setting_tips)
                        showMessageDialog(message)
                        return@setOnItemClickListener
                    }
                    mode = item.mode

                    // Clears the previously selected row before marking the tapped one, so only
                    // one row shows as selected.
                    var checkedIndex = data.indexOfFirst { it.selected }
                    getItem(checkedIndex)?.selected = false
                    notifyItemChanged(checkedIndex)

                    item.selected = true
                    notifyItemChanged(position)
                }
            }
            // Both rows start unselected; getRecordingMode marks the stored one after the view is
            // set up.
            setNewData(listOf(
                ModeItem(RecordingMode.CONTINUOUS, false),
                ModeItem(RecordingMode.EVENT, false)
            ))
        }
    }

    private fun getRecordingMode() {
        val value = viewModel.deviceInfo?.recordingMode
        if (value != null) {
            // If the converted mode matches neither row, no row is marked, yet mode is still set
            // and save will send it.
            mode = RecordingMode.fromInt(value.toInt())

            val selectedIndex = adapter.data.indexOfFirst { it.mode == mode }
            if (selectedIndex != -1) {
                adapter.data[selectedIndex].selected = true
                adapter.notifyItemChanged(selectedIndex)
            }
        }
    }

    private fun save() {
        if (mode == null) {
            FragmentNavigation.goBack(this)
            return
        }
        // If device or p2p is null, the chain does nothing and the screen stays open.
        device?.p2p?.setRecordingMode(mode!!)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.bindContext(requireContext())
                ?.subscribe({
                    // The cached deviceInfo changes only after the device confirms, so reopening
                    // this screen shows the saved mode.
                    viewModel.deviceInfo?.recordingMode = mode?.value
                    FragmentNavigation.goBack(this)
                }, {
                    // On failure the screen stays open, so the user can retry.
                    showError(context, it)
                })
                ?.addTo(mDisposables)
    }

    private fun showMessageDialog(message: String) {
        // The dialog is skipped when the fragment has no context.
        context?.let {
            DialogHelper.show(it, message = message, completeButtonText = getString(StringRes.dialog_action_ok))
        }
    }
}
