/*
 * Lets the user pick one of three night-vision modes for a device and send the choice to it. The
 * list comes from a lazily built adapter. getNightVisionMode highlights the row matching the mode
 * held in the activity-scoped DeviceSettingViewModel, and clicks move the highlight and update
 * mode. save pushes mode over the device's p2p link, then writes it back to the shared deviceInfo
 * and closes the screen.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0310

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.NightVisionMode
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import databinding.SettingListBinding
import dialog.FragmentNavigator2
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import res.StringRes
import rxutil.withProgress

class NightVisionSettingFragment : BaseFragment(){

    private var _binding: SettingListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    private val viewModel by activityViewModels<DeviceSettingViewModel>()

    /**
     * Built once per fragment instance and kept across view recreation, so the selected flags live
     * as long as the fragment; rows are fixed as AUTO, ON, OFF.
     */
    private val adapter: NightVisionAdapter by lazy {
        NightVisionAdapter().also {
            it.setOnItemClickListener { _, _, position ->
                val item = it.getItem(position)
                if (item != null) {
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
            it.setNewData(
                listOf(
                    NightVisionItem(NightVisionMode.AUTO, false),
                    NightVisionItem(NightVisionMode.ON, false),
                    NightVisionItem(NightVisionMode.OFF, false)
                )
            )
        }
    }

    /**
     * Mode picked here or loaded from deviceInfo; null means there is nothing to save.
     */
    private var mode: NightVisionMode? = null

    /**
     * Looked up in the repository on every access by the id stored under KEY_ID; null when that
     * argument is absent or no device matches.
     */
    private val device: Device?
        get() = arguments?.getString(KEY_ID)?.let { id ->
            DeviceRepository.findDevice(id)
        }

    private fun getNightVisionMode(){

        viewModel.deviceInfo?.let { info ->
            info.nightVisionMode?.toInt()?.let { mode ->
                this@NightVisionSettingFragment.mode = NightVisionMode.fromInt(mode)
                // With rows AUTO, ON, OFF, a stored value that fromInt maps to ON gives position
                // 1; a value matching no row leaves nothing highlighted while mode is still set.
                val position = adapter.data.indexOfFirst { item -> item.mode == NightVisionMode.fromInt(mode) }
                if(position != -1) {
                    adapter.data[position].selected = true
                    adapter.notifyItemChanged(position)
                }
            }
        }
    }

    private fun save(){

        // Nothing chosen or loaded, so the screen just closes.
        val mode = mode ?: run {
            FragmentNavigator2.navigateBack(this)
            return
        }
        // If device or its p2p is null, the chain stops here: no progress, no request, no
        // navigation.
        device?.p2p?.setNightVisionMode(mode.value)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.withProgress(requireContext())
            ?.subscribe({
                // The shared copy changes only after the device confirms, so other screens of the
                // activity see the confirmed value.
                viewModel.deviceInfo?.nightVisionMode = mode.value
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(this, getString(StringRes.night_vision_setting_title))

        with(binding) {
            list.layoutManager = LinearLayoutManager(context)
            list.adapter = adapter

            save.setOnClickListener {
                save()
            }
        }

        // Runs on each view creation and re-flags the device's stored mode in the retained
        // adapter.
        getNightVisionMode()
    }


    companion object {

        const val KEY_ID = "device_id"
    }
}
