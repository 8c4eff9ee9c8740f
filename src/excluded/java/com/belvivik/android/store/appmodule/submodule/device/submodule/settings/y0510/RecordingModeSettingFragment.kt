/*
 * Lets the user choose between continuous and event recording for a device and send the choice to
 * it. Continuous recording is refused with a message dialog unless the arguments report an SD
 * card. The current mode is read from the activity-scoped view model's device info and
 * preselected. Taps move the single selected flag and update mode. save sends mode over the
 * device's p2p link; on success it caches the integer value in the view model and navigates back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0510

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.RecordingMode
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError
import databinding.SettingListBinding
import dialog.DialogHelper
import dialog.addTo
import dialog.navigateBack
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import resources.R
import rx.bindLifecycle

class RecordingModeSettingFragment : BaseFragment() {
    companion object {
        const val KEY_ID = "device_id"
        /**
         * A boolean argument key; hasSd reads it.
         */
        const val HAS_SD = "has_sd"
    }

    private val binding get() = _binding!!
    private val viewModel: DeviceSettingsViewModel by activityViewModels()
    private var _binding: SettingListBinding? = null
    private var mode: RecordingMode? = null
    private val adapter by lazy {
        val ra = RecordingModeAdapter()
        ra.setOnItemClickListener { _, _, position ->
            val item = ra.getItem(position)

            if (item != null) {
                // Continuous recording is only selectable with an SD card.
                if (item.mode == RecordingMode.CONTINUOUS && !hasSd) {
                    // The selection and mode stay unchanged; only an explanatory dialog is shown.
                    val title = getString(R.string.recording_mode_setting_tips)
                    showMessageDialog(title)
                } else {
                    mode = item.mode
                    // Moves the single selected flag. For example, with EVENT (index 1) selected,
                    // tapping CONTINUOUS clears index 1, sets index 0 and redraws both rows.
                    val index = ra.data.indexOfFirst { it.selected }
                    val item2 = ra.getItem(index)

                    if (item2 != null) {
                        item2.selected = false
                    }
                    ra.notifyItemChanged(index)

                    item.selected = true
                    ra.notifyItemChanged(position)
                }
            }
        }

        // Rows are fixed at CONTINUOUS 0 and EVENT 1.
        ra.setNewData(
            listOf(
                RecordingModeItem(RecordingMode.CONTINUOUS, false),
                RecordingModeItem(RecordingMode.EVENT, false),
            ),
        )
        ra
    }

    /**
     * Read from the arguments on every access; a missing bundle or key gives false, which blocks
     * continuous recording.
     */
    private val hasSd: Boolean
        get() = arguments?.getBoolean(HAS_SD) ?: false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = SettingListBinding.inflate(
            inflater,
            container,
            false
        )

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(getString(R.string.recording_mode_setting_title))

        val layoutManager = LinearLayoutManager(context)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.saveButton.setOnClickListener { save() }

        getRecordingMode()
    }

    private fun getRecordingMode() {
        val deviceInfo = viewModel.getDeviceInfo()
        val state = deviceInfo?.recordingMode

        if (state != null) {
            mode = RecordingMode.fromInt(state)
            // Matches rows against the mode converted from the stored integer; an index of -1
            // leaves every row unselected.
            val index = adapter.data.indexOfFirst { it.mode == mode }

            if (index != -1) {
                adapter.data[index].selected = true
                adapter.notifyItemChanged(index)
            }
        }
    }

    private fun save() {
        // With no stored value and no tap, nothing needs sending, so the screen just closes.
        if (mode == null) {
            navigateBack()
            return
        }

        // Unlike the cache update, setRecordingMode takes the enum itself. A missing device or p2p
        // link means no request is sent, and the subscription is tied to the lifecycle and to
        // mDisposables.
        getDevice()?.p2p?.setRecordingMode(mode!!)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.bindLifecycle(requireContext())
            ?.subscribe(
                {
                    // The cache stores the integer form, matching what getRecordingMode reads back
                    // with fromInt.
                    viewModel.getDeviceInfo()?.recordingMode = mode?.value
                    navigateBack()
                },
                { throwable -> context.showError(throwable) },
            )?.addTo(mDisposables)
    }

    private fun showMessageDialog(title: String) {
        // Reads context once into a local; the dialog is shown only while the fragment has a
        // context.
        val context = context
        if (context != null) {
            DialogHelper.show(context = context, title = title, negativeText = getString(R.string.dialog_action_ok))
        }
    }

    private fun getDevice(): Device? {
        // The device id comes from the KEY_ID argument; without it the result is null.
        val id = arguments?.getString(KEY_ID)
        return if (id != null) {
            DeviceRepository.findDevice(id)
        } else {
            null
        }
    }

}
