/*
 * Shows a volume slider for one device and keeps it in step with the device over its p2p link. The
 * volume is read once when the view is created, and a new value is sent only when the user
 * releases the slider. The volume field holds the last value the device confirmed, and the slider
 * returns to it when a set fails. A ringtone entry is wired to open RingtoneSettingFragment but
 * stays hidden.
 */
package com.belvivik.android.store.devices.settings.b0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.os.bundleOf
import app.ui.binding.VolumeSettingBinding
import com.belvivik.android.store.AnimationResIds
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.ViewIds
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.devices.settings.RingtoneSettingFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import io.reactivex.android.schedulers.AndroidSchedulers

class VolumeSettingFragment : BaseFragment() {

    private var _binding: VolumeSettingBinding? = null
    private val binding get() = _binding!!
    /**
     * Null until the first successful read.
     */
    private var volume: Int? = null

    /**
     * Looked up again on every access by serial number. It is null when the argument is missing or
     * no device matches, and then every p2p call below is skipped.
     */
    private val device: Device?
        get() {
            arguments?.getString(KEY_ID)?.let {
                return DeviceManager.findDeviceBySn(it)
            }
            return null
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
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
        getString(StringResources.volume_setting_title).let { setNavigationBarTitle(it) }

        // Set seek bar listener
        binding.volumeSb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // Sending only on release gives one setVolume call per drag, not one per progress
            // step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let { updateVolume(it) }
            }
        })

        // Set max volume
        if (device?.type == DeviceType.B0210) {
            // For B0210 devices the range is 0 to 37; other types keep the layout's maximum.
            binding.volumeSb.max = 37
        }

        // Hide ringtone setting
        binding.ringtoneItem.visibility = View.GONE

        // Get volume
        getVolume()
    }

    override fun initListeners() {
        // Ringtone setting
        binding.ringtoneItem.setOnClickListener {
            // The key matches KEY_ID.
            val bundle = bundleOf(
                "device_id" to device?.sn
            )
            parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    AnimationResIds.slide_right_in, AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in, AnimationResIds.slide_right_out
                )
                replace(
                    ViewIds.content_frame, RingtoneSettingFragment::class.java, bundle,
                    RingtoneSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(RingtoneSettingFragment::class.java.simpleName)
                commit()
            }
        }
    }

    /**
     * Get volume
     */
    private fun getVolume() {
        val disposable = device?.p2p?.getVolume()?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ volume ->
                this.volume = volume
                // A null reply shows as 0. _binding is used because the reply may arrive after
                // onDestroyView has cleared the binding.
                _binding?.volumeSb?.progress = volume ?: 0
            }, {
                // An unknown device type falls back to B0210. The callback leaves this screen only
                // if the fragment is still added.
                context?.let { context -> showP2PErrorWithHelp(context, device?.type ?: DeviceType.B0210) { popBackStackIfAdded() } }
            })
        if (disposable != null) {
            addToComposite(disposable, mDisposables)
        }
    }

    /**
     * Update volume
     */
    private fun updateVolume(seekBar: SeekBar) {
        val disposable = device?.p2p?.setVolume(seekBar.progress)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                // Records the bar's progress as it stands when the reply arrives.
                this.volume = seekBar.progress
            }, {
                showErrorToast(context, it)
                // Rolls the slider back to the last confirmed volume, or to 0 if none was ever
                // read.
                seekBar.progress = volume ?: 0
            })
        if (disposable != null) {
            addToComposite(disposable, mDisposables)
        }
    }

    companion object {
        const val KEY_ID = "device_id"
    }

}
