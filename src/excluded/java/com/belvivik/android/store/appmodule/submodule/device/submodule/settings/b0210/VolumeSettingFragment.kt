package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.os.bundleOf
import app.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showHudError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import common.R as CommonR
import databinding.VolumeSettingBinding
import dialog.DisposableUtils
import dialog.FragmentNavigator2
import io.reactivex.android.schedulers.AndroidSchedulers
import repository.DeviceRepository
import rx.bindContext
import rx.tagged

class VolumeSettingFragment : BaseFragment() {

    private var _binding: VolumeSettingBinding? = null
    private val binding get() = _binding!!
    private var volume: Int? = null

    /**
     * Looked up from the repository on every access, so it is null when the id argument is missing
     * or unknown, and every P2P call below is then skipped.
     */
    private val device: Device?
        get() {
            arguments?.getString(KEY_ID)?.let {
                return DeviceRepository.getDevice(it)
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
        getString(R.string.volume_setting_title).let { ToolbarHelper.setTitle(this, it) }

        // Set seek bar listener
        binding.volumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // Volume is sent only when the drag ends, so one drag makes a single setVolume request
            // rather than one per progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let { updateVolume(it) }
            }
        })

        // Set max volume
        if (device?.type == DeviceType.B0210) {
            // Only B0210 devices get this range; other types keep the maximum set in the layout.
            binding.volumeSeekBar.max = 37
        }

        // Hide ringtone setting
        binding.ringtoneItem.visibility = View.GONE

        // Get volume
        getVolume()
    }

    override fun initListeners() {
        // Ringtone setting
        binding.ringtoneItem.setOnClickListener {
            // The key matches KEY_ID so the next screen can resolve the same device by serial.
            val bundle = bundleOf(
                "device_id" to device?.sn
            )
            parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    CommonR.anim.slide_right_in, CommonR.anim.slide_fragment_left_out,
                    CommonR.anim.slide_fragment_left_in, CommonR.anim.slide_right_out
                )
                replace(
                    R.id.content_frame, RingtoneSettingFragment::class.java, bundle,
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
            ?.bindContext(requireContext())
            ?.tagged("VolumeSetting")
            ?.subscribe({ volume ->
                this.volume = volume
                // The reply can arrive after onDestroyView, so the nullable binding is used and a
                // late reply is dropped.
                _binding?.volumeSeekBar?.progress = volume
            }, {
                context?.let { context -> showP2PErrorDialog(context) { FragmentNavigator2.goBack(this) } }
            })
        // Disposable is null when the device or its p2p is absent, so there is nothing to track.
        if (disposable != null) {
            DisposableUtils.addTo(disposable, mDisposables)
        }
    }

    /**
     * Update volume
     */
    private fun updateVolume(seekBar: SeekBar) {
        val disposable = device?.p2p?.setVolume(seekBar.progress)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.bindContext(requireContext())
            ?.tagged()
            ?.subscribe({
                // Records the value the device accepted, so a later failed set can roll the bar
                // back to it.
                this.volume = seekBar.progress
            }, {
                showHudError(context, it)
                // On failure the bar goes back to the last volume the device reported or accepted,
                // or to 0 if none is known yet.
                seekBar.progress = volume ?: 0
            })
        if (disposable != null) {
            DisposableUtils.addTo(disposable, mDisposables)
        }
    }

    companion object {
        const val KEY_ID = "device_id"
    }

}
