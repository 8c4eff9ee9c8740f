/*
 * Shows two video codec options (H.265 and H.264) for one device and preselects the one reported
 * by the shared activity-scoped view model. Both that initial load and row clicks go through
 * selectVideoCodecItem, which keeps at most one row checked and updates the codec in quality.
 * Pressing save sends quality to the device's p2p link. When the request succeeds, the screen
 * navigates back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0910

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager

import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.ui.adapter.TextOptionSectionAdapter
import com.belvivik.android.store.model.VideoCodec
import com.belvivik.android.store.model.VideoQuality
import com.belvivik.android.store.model.VideoResolution
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.TextOption
import com.belvivik.android.store.model.bean.TextOptionSectionEntity
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError

import dialog.FragmentNavigator2
import dialog.justAddTo

import databinding.SettingListBinding

import resources.StringRes

import io.reactivex.android.schedulers.AndroidSchedulers

import rx.withLoading

import repository.DeviceRepository

class VideoQualitySettingFragment : BaseFragment() {
    private var _binding: SettingListBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private val viewModel by activityViewModels<DeviceSettingsViewModel>()

    companion object {
        const val KEY_ID = "device_id"
    }

    /**
     * Resolved on first use, which is in save. A missing argument or an unknown id throws
     * DeviceNotFoundException, carrying the id or "Invalid argument".
     */
    private val device: Device by lazy {
        arguments?.getString(KEY_ID)?.let {
            DeviceRepository.findDevice(it)
        } ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    /**
     * Each entry's value is the codec's numeric value, which the click handler maps back to a
     * VideoCodec.
     */
    private val itemList: List<TextOptionSectionEntity> by lazy {
        mutableListOf(
            TextOptionSectionEntity(
                TextOption(VideoCodec.H265.toString(), VideoCodec.H265.value, getString(StringRes.video_quality_h265))
            ),
            TextOptionSectionEntity(
                TextOption(VideoCodec.H264.toString(), VideoCodec.H264.value, getString(StringRes.video_quality_h264))
            )
        )
    }

    /**
     * Holds the pending choice. This screen only changes its codec; the resolution keeps the value
     * built from code 0.
     */
    private var quality: VideoQuality? = VideoQuality(VideoResolution.fromInt(0)!!, VideoCodec.fromInt(0)!!)

    private val adapter: TextOptionSectionAdapter by lazy {
        TextOptionSectionAdapter(itemList)
    }

    private fun getVideoQuality() {
        val deviceInfo = viewModel.getDeviceInfo()

        // The live channel is converted to an int and mapped to a codec. If the device info, the
        // channel or the mapping is null, the default quality stays and no row is checked.
        deviceInfo?.liveChannel?.let { live ->
            VideoCodec.fromInt(live.toInt())?.let { videoCodec ->
                quality?.codec = videoCodec
                selectVideoCodecItem(videoCodec)
            }
        }
    }

    private fun save() {
        // A local copy lets the null check smart-cast the mutable property.
        val quality = quality
        if (quality == null) {
            FragmentNavigator2.navigateBack(this)
            return
        }
        // The loading indicator shows while the request runs, and results arrive on the main
        // thread. On success the screen goes back; on failure the error is shown and the screen
        // stays open. The subscription joins mDisposables.
        device.p2p.setVideoQuality(quality).observeOn(AndroidSchedulers.mainThread()).withLoading(requireContext()).subscribe(
            { FragmentNavigator2.navigateBack(this) },
            { showError(context, it) }
        ).justAddTo(mDisposables)
    }

    private fun selectVideoCodecItem(value: VideoCodec) {
        // Every flag is cleared first, so a single match leaves exactly one row checked.
        adapter.data.forEach {
            it.t.checked = false
        }

        // Header rows are skipped. Selecting H264 checks the row whose value equals
        // VideoCodec.H264.value.
        adapter.data.indexOfFirst { !it.isHeader && it.t.value == value.value }.let {
            if (it != -1) {
                adapter.data[it].t.checked = true
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SettingListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding keeps the fragment from holding the destroyed view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(getString(StringRes.video_quality_setting_title))

        binding.recyclerView.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }

        binding.saveButton.setOnClickListener {
            save()
        }

        // Header clicks are ignored. A regular row's value is turned back into its codec.
        adapter.setOnItemClickListener { _, _, itemPosition ->
            adapter.getItem(itemPosition)?.let { item ->
                if (!item.isHeader) {
                    VideoCodec.fromInt(item.t.value)!!.let {
                        quality?.codec = it
                        selectVideoCodecItem(it)
                    }
                }
            }
        }

        // Runs after the adapter is attached, so the preselected row is drawn.
        getVideoQuality()
    }
}
