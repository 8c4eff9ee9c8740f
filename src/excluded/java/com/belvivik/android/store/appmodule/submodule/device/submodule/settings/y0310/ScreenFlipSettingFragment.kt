/*
 * Shows one switch for flipping the device image and sends each change to the device. The switch
 * is first set from the activity-scoped DeviceSettingViewModel cache, and only then is the
 * listener attached. A change looks up the device from the device_id argument and sends the mapped
 * value over p2p. On failure the switch is flipped back, with its text " " as a one-shot marker so
 * the revert sends nothing.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0310

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import databinding.ScreenFlipSettingBinding
import disposables.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import mapper.BooleanMapper
import repository.DeviceRepository
import resources.StringRes
import rxutils.bindLoading
import rxutils.withLogTag

class ScreenFlipSettingFragment : BaseFragment() {

    private val viewModel: DeviceSettingViewModel by activityViewModels()
    private val binding get() = _binding!!
    private var _binding: ScreenFlipSettingBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = ScreenFlipSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(this, getString(StringRes.screen_flip_setting_title))

        // The saved state goes on before the listener, so loading it sends no command
        isScreenFlipped()
        binding.screenFlipToggle.setOnCheckedChangeListener { compoundButton, _ ->
            val switch = compoundButton as SwitchCompat
            toggle(switch)
        }
    }

    /**
     * The error handler below sets " " before flipping the switch; the flip calls this listener
     * synchronously, which clears the marker and returns without sending.
     */
    private fun toggle(compat: SwitchCompat) {
        if (compat.text == " ") {
            compat.text = ""
            return
        }

        val dev = getDevice()
        // With no argument or no matching device, single is null and the whole chain is skipped:
        // nothing is sent and the switch keeps its new position.
        val single = dev?.p2p?.setScreenFlipped(BooleanMapper.map(compat.isChecked))

        single?.observeOn(AndroidSchedulers.mainThread())
            ?.bindLoading(requireContext())
            ?.withLogTag("ScreenFlipped")
            ?.subscribe(
                {
                },
                { e ->
                    showError(context, e)
                    // Revert the switch after a failed update
                    compat.text = " "
                    compat.isChecked = !compat.isChecked
                }
            )?.addTo(mDisposables)
    }

    private fun getDevice(): Device? {
        val devId = arguments?.getString(KEY_ID) ?: return null
        return DeviceRepository.findDevice(devId)
    }

    /**
     * Reads the cache only; with no cached info the switch stays at its layout default. The
     * success handler in toggle writes nothing back, so the cache keeps its earlier value after a
     * change.
     */
    private fun isScreenFlipped() {
        val info = viewModel.getDeviceInfo() ?: return
        val isFlipped = info.isScreenFlipped
        _binding?.screenFlipToggle?.isChecked = isFlipped
    }

    companion object {
        const val KEY_ID = "device_id"
    }
}
