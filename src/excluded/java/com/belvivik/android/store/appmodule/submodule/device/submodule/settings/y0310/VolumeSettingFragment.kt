/*
 * Lets the user read and change a device's volume with a seek bar. On view creation it reads the
 * current volume over the device's p2p channel and puts it on the bar. Releasing the bar sends the
 * new value, and the volume field keeps the last confirmed value so a failed send can restore it.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0310

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.belvivik.android.store.base.BaseFragmentNew
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.p2p
import com.belvivik.android.store.other.util.showErrorDialog
import common.DeviceManager
import common.PageTracker
import common.showError
import databinding.VolumeSettingBinding
import ext.NavigationHelper
import ext.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.collectError
import rx.logError
import rx.showLoadingHUD

class VolumeSettingFragment : BaseFragmentNew() {
    companion object {
        const val KEY_ID = "device_id"
    }

    private var _binding: VolumeSettingBinding? = null
    private val binding
        get() = _binding!!

    /**
     * Last volume read from or accepted by the device; null until the first read succeeds.
     */
    private var volume: Int? = null
    /**
     * Looked up again on each access; if the id or device is missing, the safe-call chains below
     * stop and no request is made.
     */
    private val device: Device? get() = arguments?.getString(KEY_ID)?.let { DeviceManager.findDevice(it) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = VolumeSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        PageTracker.trackPage(this, "Volume")

        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) { }
            override fun onStartTrackingTouch(seekBar: SeekBar?) { }

            // Only releasing the bar sends a value, so one drag makes one request rather than one
            // per progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar ?: return
                updateVolume(seekBar)
            }
        })

        getVolume()
    }

    private fun getVolume() {
        device?.p2p?.getVolume()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.showLoadingHUD(requireContext())
            ?.logError("VolumeSetting")
            ?.subscribe({ volume ->
                this.volume = volume
                // Safe call because the view may already be destroyed when the reply arrives.
                _binding?.seekBar?.progress = volume
            }, {
                // A failed read leaves nothing to edit, so the dialog's callback leaves the
                // screen.
                context?.showErrorDialog { NavigationHelper.navigateBack(this) }
            })?.addTo(disposables)
    }

    private fun updateVolume(seekBar: SeekBar) {
        device?.p2p?.setVolume(seekBar.progress)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.showLoadingHUD(requireContext())
            ?.collectError()
            ?.subscribe({
                volume = seekBar.progress
            }, {
                // For example, with 40 loaded and a failed send of 70, the bar returns to 40; if
                // no read ever succeeded it drops to 0.
                showError(context, it)
                // Roll the bar back to the last confirmed volume
                seekBar.progress = volume ?: 0
            })?.addTo(disposables)
    }
}
