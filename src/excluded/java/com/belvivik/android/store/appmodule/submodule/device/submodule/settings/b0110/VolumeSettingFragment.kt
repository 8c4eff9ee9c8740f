/*
 * Shows a device's current ringtone name and volume, and lets the user change the volume or open
 * ringtone selection. On view creation, getRingtoneInfo queries the device's p2p link on the io
 * scheduler and fills the name and the seek bar on the main thread. The seek bar runs from 0 to
 * 35, which maps to device values 50 to 85. Releasing the bar sends the new value, and the field
 * volume keeps the last confirmed progress so a failed send can restore it. Subscriptions are
 * collected in mDisposables.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.os.bundleOf
import animation.AnimRes
import com.blankj.utilcode.util.p_2
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.RingtoneInfoDesB0110
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.RingtoneB0110
import com.belvivik.android.store.other.util.ConditionJson
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import databinding.VolumeSettingBinding
import dialog.DisposableUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import repository.DeviceRepository
import res.IdRes
import res.StringRes
import rxutils.RxUtils

class VolumeSettingFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
    }

    /**
     * Holds seek-bar progress, not the device value, and stays null until the first load or
     * successful update.
     */
    private var volume : Int ?= null

    private var _binding: VolumeSettingBinding? = null
    private var ringtone: RingtoneB0110 ?= null

    // The device volume is the seek bar progress shifted by 50
    private fun data2Progress(volume : Int ?) : Int {
        if (volume == null) return 0
        if (volume < 50) return 0
        return volume - 50
    }

    /**
     * This is the inverse shift: progress 12 sends 62, and the top of the bar (35) sends 85.
     */
    private fun progress2Data(progress : Int ?) : Int{
        if (progress == null) return 0
        return progress + 50
    }

    private fun getRingtoneInfo(){
        val device = getDevice() ?: return
        device.p2p?.getRingtoneInfo()?.map {
            val index = it.index
            val volume = it.volume
            // The sound list is turned into RingtoneInfoDesB0110 objects by serializing it to JSON
            // and parsing it back.
            val sound = ConditionJson.getBeanList(ConditionJson.toJson(it.sound), RingtoneInfoDesB0110::class.java)
            RingtoneB0110(
                index,volume,sound
            )
        }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.let {
                RxUtils.bindLifecycle(it, requireContext())
                    ?.subscribe(
                        { ringtoneB0110 ->
                            this.ringtone = ringtoneB0110
                            // The binding is reached through safe calls because the view may be
                            // destroyed before the result arrives. A name such as "bell.mp3" is
                            // shown as "bell".
                            _binding?.ringtoneNameTv?.text = ringtoneB0110.ringtoneName?.split(".")?.get(0)
                            _binding?.volumeSeekBar?.progress = data2Progress(ringtoneB0110.volume)
                            volume = data2Progress(ringtoneB0110.volume)
                        }, { e ->
                            p_2.s(e)
                        }
                    )?.let { disposable ->
                        DisposableUtils.addTo(
                            disposable,
                            mDisposables
                        )
                    }
            }
    }


    private fun updateVolume(seekBar : SeekBar){
        val device = getDevice() ?: return
        device.p2p?.setRingtoneVolume(progress2Data(seekBar.progress))
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.let { RxUtils.bindLifecycle(it, requireContext()) }
            ?.let { RxUtils.toUnit(it) }
            ?.subscribe(
                {
                    // Reads the bar's progress when the callback runs, which is what the failure
                    // path later restores.
                    volume = seekBar.progress
                },{ e ->
                    showError(context,e)
                    // Restore the last confirmed volume on failure
                    volume?.let {
                        seekBar.progress = it
                    }
                }
            )?.let { DisposableUtils.addTo(it, mDisposables) }
    }


    private val binding get() = _binding!!


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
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

        ToolbarHelper.setTitle(this, getString(StringRes.volume_ringtone_setting_title))

        binding.ringtoneLayout.setOnClickListener {
            // The ringtone_id entry carries the current sound list, which is null if the ringtone
            // info has not loaded yet.
            val bundle = bundleOf(
                "device_id" to getDevice()?.sn,
                "ringtone_id" to ringtone?.sound
            )
            // The custom animations cover both the enter and the pop transitions, and the
            // back-stack entry lets Back return to this screen.
            parentFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    AnimRes.slide_right_in,
                    AnimRes.slide_fragment_left_out,
                    AnimRes.slide_fragment_left_in,
                    AnimRes.slide_right_out
                )
                replace(
                    IdRes.content_frame,
                    RingtoneSettingFragment::class.java,
                    bundle,
                    RingtoneSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                addToBackStack(RingtoneSettingFragment::class.java.simpleName)
                commit()
            }
        }
        binding.volumeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }
            // The volume is sent only when the drag ends, so one command goes out per gesture
            // instead of one per progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let { updateVolume(it) }
            }
        })
        // Sets the 0 to 35 range that data2Progress and progress2Data assume.
        binding.volumeSeekBar.max = 35
        getRingtoneInfo()
    }

    private fun getDevice(): Device? {
        // Returns null when the id argument is absent or the repository finds no device, and
        // callers then skip their work.
        val deviceId = arguments?.getString(KEY_ID) ?: return null
        return DeviceRepository.findDevice(deviceId)
    }

}
