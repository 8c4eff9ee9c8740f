/*
 * Lets the user choose continuous or event recording for a device and send the choice to it. A
 * lazily built two-row adapter is highlighted from the mode in the activity-scoped
 * DeviceSettingViewModel. Clicks update mode, but continuous recording is refused with a tip
 * dialog when the has_sd argument is false or missing. save pushes mode over the device's p2p
 * link, then writes the shared deviceInfo and closes the screen; with no mode it only closes.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0310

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
import databinding.SettingListBinding
import dialog.DialogHelper
import dialog.FragmentNavigator2
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import res.StringRes
import rxutil.withProgress

class RecordingModeSettingFragment : BaseFragment() {

    private var _binding: SettingListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    private val viewModel by activityViewModels<DeviceSettingViewModel>()

    private val adapter: RecordingModeAdapter by lazy {
        RecordingModeAdapter().also {
            it.setOnItemClickListener { _, _, position ->

                it.getItem(position)?.let { item ->
                    if(item.mode == RecordingMode.CONTINUOUS && !hasSd) {
                        showMessageDialog(getString(StringRes.recording_mode_setting_tips))
                        return@let
                    }

                    mode = item.mode
                    // Clears the row currently flagged selected and redraws it before flagging the
                    // clicked row.
                    val prevPosition = it.data.indexOfFirst { item -> item.selected }
                    it.getItem(prevPosition)?.selected = false
                    it.notifyItemChanged(prevPosition)

                    item.selected = true
                    it.notifyItemChanged(position)

                }
            }
            // Rows are fixed as CONTINUOUS at position 0 and EVENT at position 1, and the adapter
            // lives as long as the fragment.
            it.setNewData(
                listOf(
                    RecordingModeItem(RecordingMode.CONTINUOUS, false),
                    RecordingModeItem(RecordingMode.EVENT, false)
                )
            )
        }
    }

    private var mode: RecordingMode? = null

    /**
     * Falls back to false when arguments or the HAS_SD entry are missing, which blocks continuous
     * mode.
     */
    private val hasSd get() = arguments?.getBoolean(HAS_SD) ?: false

    /**
     * Looked up in the repository on every access by the id under KEY_ID; null when that argument
     * is absent or no device matches.
     */
    private val device: Device?
        get() = arguments?.getString(KEY_ID)?.let { id ->
            DeviceRepository.findDevice(id)
        }

    private fun getRecordingMode(){

        viewModel.deviceInfo?.let { info ->
            info.recordingMode?.toInt()?.let { mode ->
                this@RecordingModeSettingFragment.mode = RecordingMode.fromInt(mode)
                // If fromInt gives EVENT, position is 1; a value matching no row leaves nothing
                // highlighted, but mode is still set and will be sent on save.
                val position = adapter.data.indexOfFirst { item -> item.mode == this@RecordingModeSettingFragment.mode }
                if(position != -1) {
                    adapter.data[position].selected = true
                    adapter.notifyItemChanged(position)
                }
            }
        }
    }

    private fun save(){

        // Nothing chosen or loaded, so there is no request and the screen just closes.
        val mode = mode ?: run {
            FragmentNavigator2.navigateBack(this)
            return
        }
        // The enum itself goes to the device, while the view model stores its value; a null device
        // or p2p makes the whole chain do nothing.
        device?.p2p?.setRecordingMode(mode)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.withProgress(requireContext())
            ?.subscribe({
                // The shared copy is written only after the device confirms the change.
                viewModel.deviceInfo?.recordingMode = this.mode?.value
                FragmentNavigator2.navigateBack(this)
            }, {
                showError(context, it)
            })?.addTo(mDisposables)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = SettingListBinding.inflate(inflater, container, false)
        val root = binding.root

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Shows no dialog when the fragment has no context, such as after detaching.
     */
    private fun showMessageDialog(message: String){
        DialogHelper.showDialog(
            context = context ?: return,
            message = message,
            positiveButtonText = getString(StringRes.dialog_action_ok)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(this, getString(StringRes.recording_mode_setting_title))

        with(binding) {
            list.layoutManager = LinearLayoutManager(context)
            list.adapter = adapter

            save.setOnClickListener {
                save()
            }
        }

        // Runs on each view creation and re-flags the stored mode in the adapter that outlives the
        // view.
        getRecordingMode()
    }


    companion object {

        /**
         * Argument keys: KEY_ID holds the device id read by device, and HAS_SD holds the flag read
         * by hasSd.
         */
        const val KEY_ID = "device_id"
        const val HAS_SD = "has_sd"
    }
}
