/*
 * Lets the user view and change a device's ringtone and volume. getRingtoneInfo reads the current
 * sound and volume over the device's p2p link and joins them with the server's ringtone list into
 * ringtone. updateVolume sends the slider value when it is released, and tapping the ringtone row
 * opens RingtoneSettingFragment for the same device. Every subscription goes into mDisposables.
 */
package com.belvivik.android.store.devices.settings.w0001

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
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.Ringtone
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.RingtoneApi
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class VolumeSettingFragment : BaseFragment() {
    private var _binding: VolumeSettingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Async callbacks use _binding instead, so
     * results arriving after the view is gone are dropped.
     */
    private val binding get() = _binding!!

    private var ringtone: Ringtone? = null

    private fun getRingtoneInfo() {
        // With no matching device or no p2p link nothing loads, and ringtone stays null.
        val d = device ?: return
        val p2p = d.p2p ?: return

        val disposable = p2p.getRingtoneInfo()
            // Combine the device's sound and volume with the available ringtone list
            .flatMap { ringtone ->
                RingtoneApi.getRingtones().checkError().extractData()
                    .map { Ringtone(ringtone.sound, ringtone.volume, it) }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .collectError("VolumeSetting")
            .subscribe({
                // This is the last confirmed state: updateVolume reverts the slider to its volume,
                // and the ringtone row passes on its ringtoneId.
                ringtone = it
                _binding?.ringtoneTv?.text = it.getRingtoneName()
                _binding?.volumeSb?.progress = it.volume
            }) {
                context?.showP2PErrorWithHelp(
                    device!!.type
                ) {
                    // Runs from the error prompt's callback and pops this screen off the back
                    // stack.
                    popBackStackIfAdded()
                }
            }

        disposable.addToComposite(mDisposables)
    }

    private fun updateVolume(seekBar: SeekBar) {
        val d = device ?: return
        val p2p = d.p2p ?: return
        // On success the released position becomes the confirmed volume. On failure the slider
        // snaps back: confirmed 40, dragged to 70 and rejected, it returns to 40. If ringtone is
        // still null, the slider stays where it was dropped.
        val disposable = p2p.setVolume(seekBar.progress)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                ringtone?.volume = seekBar.progress
            }) { t ->
                showErrorToast(context, t)
                ringtone?.let { seekBar.progress = it.volume }
            }
        disposable.addToComposite(mDisposables)
    }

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
        setNavigationBarTitle(getString(StringResources.volume_ringtone_setting_title))

        binding.ringtoneItem.setOnClickListener {
            val device = this.device
            val bundle = bundleOf(
                KEY_ID to device?.sn,
                "ringtone_id" to ringtone?.ringtoneId
            )

            // Adds the swap to the back stack so Back returns here. The four animations are enter,
            // exit, pop-enter and pop-exit, in that order.
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(
                    AnimationResIds.slide_right_in,
                    AnimationResIds.slide_fragment_left_out,
                    AnimationResIds.slide_fragment_left_in,
                    AnimationResIds.slide_right_out
                )
                .replace(
                    ViewIds.content_frame,
                    RingtoneSettingFragment::class.java,
                    bundle,
                    RingtoneSettingFragment::class.java.simpleName
                )
                .setReorderingAllowed(true)
                .addToBackStack(RingtoneSettingFragment::class.java.simpleName)
                .commit()
        }

        // Only the release is handled, so one volume request goes out per drag rather than one per
        // progress step.
        binding.volumeSb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    updateVolume(seekBar)
                }
            }
        })

        getRingtoneInfo()
    }

    /**
     * Looked up again on every access, so it is null when the argument is missing or DeviceManager
     * has no device with that serial.
     */
    private val device: Device?
        get() {
            val deviceId = arguments?.getString(KEY_ID)
            return deviceId?.let { DeviceManager.findDeviceBySn(it) }
        }

    companion object {
        /**
         * Argument key for the device serial, and the same key passes it on to
         * RingtoneSettingFragment.
         */
        const val KEY_ID = "device_id"
    }
}
