/*
 * Shows a B0110 device's ringtone name and lets the user set its volume over a P2P session. When
 * the view is created, the device's ringtone info is fetched and cached, and the volume is mapped
 * onto a SeekBar whose progress is an offset from MIN_VOLUME. The new volume is sent only when the
 * user releases the SeekBar. If sending fails, the bar goes back to the last volume the device
 * confirmed. Tapping the ringtone row opens RingtoneSettingFragment with the same device id,
 * connect params and current sound.
 */
package com.belvivik.android.store.devices.settings.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.os.bundleOf
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.RingtoneInfo
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PErrorWithHelp
import com.belvivik.p2p.P2PConnectParams
import app.ui.binding.VolumeSettingBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.math.max
import kotlin.math.min

class VolumeSettingFragment : BaseFragment() {
    companion object {
        const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_CONNECT_PARAMS = "connect_params"

        /**
         * Device volume runs from 50 to 85, so the SeekBar spans 0 to 35.
         */
        private const val MAX_VOLUME = 85
        private const val MIN_VOLUME = 50
    }

    private var _binding: VolumeSettingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding: VolumeSettingBinding
        get() = _binding!!

    /**
     * Both arguments are required; the first access throws if either is missing.
     */
    private val deviceId by lazy { arguments?.getString(EXTRA_DEVICE_ID)!! }
    private val connectParams by lazy { arguments?.getParcelable<P2PConnectParams>(EXTRA_CONNECT_PARAMS)!! }

    /**
     * Stays null until the fetch succeeds; a ringtone tap before then passes a null ringtone_id.
     */
    private var ringtone: RingtoneInfo? = null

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

        setNavigationBarTitle(getString(R.string.volume_ringtone_setting_title))

        binding.ringtoneItem.setOnClickListener {
            parentFragmentManager.commit {
                setCustomAnimations(R.anim.slide_right_in, R.anim.slide_fragment_left_out, R.anim.slide_fragment_left_in, R.anim.slide_right_out)
                replace<RingtoneSettingFragment>(R.id.content_frame, RingtoneSettingFragment::class.java.simpleName, bundleOf(
                    "device_id" to deviceId,
                    "connect_params" to connectParams,
                    "ringtone_id" to ringtone?.sound
                ))
                setReorderingAllowed(true)
                addToBackStack(RingtoneSettingFragment::class.java.simpleName)
            }
        }

        binding.volumeSb.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // The volume is sent once per drag, on release, instead of on every progress change.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    updateVolume(seekBar)
                }
            }
        })
        binding.volumeSb.max = MAX_VOLUME - MIN_VOLUME

        getRingtoneInfo()
    }

    private fun getRingtoneInfo() {
        P2PSession.getInstance(DeviceType.B0110, connectParams).getRingtoneInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                this.ringtone = it

                binding.ringtoneTv.text = it.ringtoneName
                // SeekBar progress is the volume offset from MIN_VOLUME
                binding.volumeSb.progress =
                    min(max(it.volume, MIN_VOLUME), MAX_VOLUME) - MIN_VOLUME
            }, {
                // If the fetch fails, the error dialog is shown and this screen is then popped
                // from the back stack.
                requireContext().showP2PErrorWithHelp(DeviceType.B0110) {
                    popBackStackIfAdded()
                }
            })
            .addToComposite(mDisposables)
    }

    private fun updateVolume(seekBar: SeekBar) {
        // Adds the offset back, so a progress of 20 sends volume 70.
        P2PSession.getInstance(DeviceType.B0110, connectParams).setVolume(seekBar.progress + MIN_VOLUME)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
                // The cache is updated only on success, so a later failure resets the bar to the
                // last confirmed volume.
                ringtone?.volume = seekBar.progress + MIN_VOLUME
            }, {
                showErrorToast(context, it)

                // 重置 SeekBar
                ringtone?.let {
                    // If no ringtone info was ever loaded, the bar keeps the position the user
                    // left it at.
                    seekBar.progress = it.volume - MIN_VOLUME
                }
            })
            .addToComposite(mDisposables)
    }
}
