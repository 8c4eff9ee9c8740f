/*
 * Shows a device's current ringtone and volume and lets the user change both. onViewCreated sets
 * the title, wires the ringtone row and the slider, then calls getRingtoneInfo, which combines the
 * device's ringtone info with the ringtone list into one Ringtone, caches it in the ringtone field
 * and fills the views. Releasing the slider calls updateVolume, which sends the value to the
 * device and then updates the cache or rolls the slider back. The device is looked up again from
 * the fragment arguments on every access.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.w0001

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.Ringtone
import com.belvivik.android.store.network.http.service.RingtoneService
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import common.R as CommonR
import databinding.VolumeSettingBinding
import extensions.addTo
import extensions.popBack
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import reactive.fromList
import reactive.toSingle
import reactive.withLoading
import reactive.withTag
import repository.DeviceRepository
import resources.R

class VolumeSettingFragment: BaseFragment() {

    /**
     * Set only between onCreateView and onDestroyView, so binding throws outside that window.
     */
    private var _binding: VolumeSettingBinding?=null
    private val binding:VolumeSettingBinding
        get() =_binding!!
    /**
     * Stays null until the first load succeeds, so the ringtone row click passes a null
     * ringtone_id before then.
     */
    private var ringtone:Ringtone?=null


    companion object {
        const val KEY_ID = "device_id"
    }

    /**
     * Null when the argument is missing or the repository finds no device, and then the safe-call
     * chains below never subscribe.
     */
    private val device: Device?
        get() =
            arguments?.getString(KEY_ID)?.let { DeviceRepository.getDeviceById(it) }

    private fun getRingtoneInfo() {
        // The ringtone list is fetched only after the device's info arrives, and both run on the
        // io scheduler.
        device?.p2p?.getRingtoneInfo()
            ?.flatMap { ringtoneInfo ->
                toSingle(fromList(RingtoneService.getRingtones()))
                    .map { ringtones ->
                        Ringtone(ringtoneInfo.ringtone, ringtoneInfo.volume, ringtones)
                    }
            }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.withLoading(requireContext())
            ?.withTag("VolumeSetting")
            ?.subscribe(
                {
                    ringtone=it
                    // Uses the nullable binding because the result can arrive after the view is
                    // destroyed.
                    _binding?.ringtoneName?.text = it.ringtoneName
                    _binding?.volumeSeekBar?.progress = it.volume
                }, {
                    // The context may be gone if the fragment was detached meanwhile, and popBack
                    // is passed to the dialog as its callback.
                    context?.let { context ->
                        showP2PErrorDialog(context) { popBack() }
                    }
                }
            )?.addTo(mDisposables)
    }

    private fun updateVolume(bar:SeekBar){
        // With a cached volume of 5 and the slider released at 8, success stores 8 in the cache,
        // while failure leaves the cache at 5 and moves the slider back to 5.
        device?.p2p?.setVolume(bar.progress)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.withLoading(requireContext())
            ?.withTag()
            ?.subscribe(
                {
                   ringtone?.volume = bar.progress
                }, {
                    showError(context, it)
                    // Restore the last confirmed volume on failure
                    ringtone?.let { bar.progress=it.volume}
                }
            )?.addTo(mDisposables)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        _binding=VolumeSettingBinding.inflate(inflater,container,false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding=null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(this, getString(R.string.volume_ringtone_setting_title))
        binding.ringtoneLayout.setOnClickListener {
            val containerId = R.id.content_frame
            // The device serial goes under the same KEY_ID, so the next fragment can resolve the
            // device the same way.
            val args = bundleOf(
                KEY_ID to device?.sn,
                "ringtone_id" to ringtone?.ringtoneId
            )
            parentFragmentManager.commit {
                setCustomAnimations(
                    CommonR.anim.slide_right_in,
                    CommonR.anim.slide_fragment_left_out,
                    CommonR.anim.slide_fragment_left_in,
                    CommonR.anim.slide_right_out
                )
                replace(
                    containerId,
                    RingtoneSettingFragment::class.java,
                    args,
                    RingtoneSettingFragment::class.java.simpleName
                )
                setReorderingAllowed(true)
                // Named after the class, so pressing back returns to this screen.
                addToBackStack(RingtoneSettingFragment::class.java.simpleName)
            }
        }
        binding.volumeSeekBar.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // The volume is only sent once the user releases the slider
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let { updateVolume(it) }
            }
        })
        // Runs last, after the listeners exist, so the loaded volume is simply set on a slider
        // that is already wired.
        getRingtoneInfo()
    }

}
