/*
 * Lets the user pick one of three night vision modes for a device and send the choice to it. The
 * lazily built adapter holds one row per mode, all unselected at first. onViewCreated attaches the
 * adapter, and getNightVisionMode then marks the row stored in the activity-scoped view model's
 * device info. Each tap moves the single selected flag and records the mode. save sends the mode
 * through the device's p2p link; on success it writes the value back into the view model's device
 * info and navigates back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0510

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.NightVisionMode
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError
import databinding.SettingListBinding
import dialog.addTo
import dialog.navigateBack
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import resources.R
import rx.bindLifecycle

class NightVisionSettingFragment : BaseFragment() {
    companion object {
        const val KEY_ID = "device_id"
    }

    /**
     * Usable only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!
    private val viewModel: DeviceSettingsViewModel by activityViewModels()
    private var _binding: SettingListBinding? = null
    /**
     * Null until the stored device value is read or a row is tapped; save treats null as nothing
     * to send.
     */
    private var mode: NightVisionMode? = null
    /**
     * The adapter is created on first access and belongs to the fragment, not the view, so the
     * selection flags survive view recreation.
     */
    private val adapter by lazy {
        val ra = NightVisionAdapter()
        ra.setOnItemClickListener { _, _, position ->
            val item = ra.getItem(position)

            if (item != null) {
                mode = item.mode
                // Clears the previous selection before marking the tapped row, so at most one row
                // is selected. For example, with ON (index 1) selected, tapping OFF clears index
                // 1, sets index 2 and redraws both rows.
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

        // List order fixes the row positions: AUTO 0, ON 1, OFF 2.
        ra.setNewData(
            listOf(
                NightVisionItem(NightVisionMode.AUTO, false),
                NightVisionItem(NightVisionMode.ON, false),
                NightVisionItem(NightVisionMode.OFF, false),
            ),
        )
        ra
    }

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
        // Drops the binding so the fragment does not hold on to a destroyed view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(getString(R.string.night_vision_setting_title))

        val layoutManager = LinearLayoutManager(context)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.saveButton.setOnClickListener { save() }

        getNightVisionMode()
    }

    private fun getNightVisionMode() {
        val deviceInfo = viewModel.getDeviceInfo()
        val state = deviceInfo?.nightVisionMode

        if (state != null) {
            mode = NightVisionMode.fromInt(state)
            // An index of -1 means the stored integer matches no row; mode is still set, but no
            // row is highlighted.
            val index = adapter.data.indexOfFirst { it.mode == NightVisionMode.fromInt(state) }

            if (index != -1) {
                adapter.data[index].selected = true
                adapter.notifyItemChanged(index)
            }
        }
    }

    private fun save() {
        if (mode == null) {
            navigateBack()
            return
        }

        val device = getDevice()

        // Each call is null-safe, so a missing device or p2p link means no request is sent.
        // Results are observed on the main thread because the handlers touch the view model and
        // navigation, and the subscription is tied to the lifecycle and to mDisposables.
        device?.p2p?.setNightVisionMode(mode!!.value)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.bindLifecycle(requireContext())
            ?.subscribe(
                {
                    // Updates the shared cached device info, so screens reading the view model see
                    // the new value.
                    viewModel.getDeviceInfo()?.nightVisionMode = mode?.value
                    navigateBack()
                },
                { throwable -> context.showError(throwable) },
            )?.addTo(mDisposables)
    }

    private fun getDevice(): Device? {
        // A missing KEY_ID argument yields null, and no device is looked up.
        val id = arguments?.getString(KEY_ID)
        return if (id != null) {
            DeviceRepository.findDevice(id)
        } else {
            null
        }
    }

}
