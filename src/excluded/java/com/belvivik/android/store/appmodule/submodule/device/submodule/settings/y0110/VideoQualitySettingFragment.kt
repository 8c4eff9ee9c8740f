/*
 * Shows the two codec choices (H265 and H264) as a checkable list and sends the chosen video
 * quality to the device. onViewCreated wires the list and click handler, then getVideoQuality
 * preselects the codec read from the shared view model. Taps and preselection both write the codec
 * into the quality field and move the check mark through selectVideoCodecItem. On save, quality is
 * pushed to the device over p2p, and the screen goes back on success or shows the error.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0110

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
import com.belvivik.android.store.model.bean.TextOption
import com.belvivik.android.store.model.bean.TextOptionSectionEntity
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import extensions.addTo
import extensions.navigateBack
import resources.StringRes
import io.reactivex.android.schedulers.AndroidSchedulers
import reactive.withLoading
import databinding.SettingListBinding
import repository.DeviceRepository

class VideoQualitySettingFragment : BaseFragment() {
    companion object {
        /**
         * Argument key for the device id; device is lazy, so a missing or unknown id only throws
         * when save first reads it.
         */
        const val KEY_ID = "device_id"
    }

    private var _binding: SettingListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, which clears the backing field.
     */
    private val binding get() = _binding!!
    private val viewModel by activityViewModels<DeviceSettingsViewModel>()

    // Resolves the device passed in the arguments, failing when it is missing or unknown
    private val device by lazy {
        arguments?.getString(KEY_ID)?.let { deviceId ->
            DeviceRepository.findById(deviceId)
        } ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    /**
     * itemList calls getString, so both lazies must first be touched after the fragment is
     * attached, as onViewCreated does.
     */
    private val adapter by lazy { TextOptionSectionAdapter(itemList) }
    private val itemList by lazy {
        listOf<TextOptionSectionEntity>(
            TextOptionSectionEntity(
                TextOption(VideoCodec.H265.toString(),
                    VideoCodec.H265.value, getString(StringRes.video_quality_h265)
                )),
            TextOptionSectionEntity(
                TextOption(VideoCodec.H264.toString(),
                    VideoCodec.H264.value, getString(StringRes.video_quality_h264)))
        )
    }
    /**
     * Resolution and codec start from fromInt(0); this screen only ever changes the codec, so the
     * resolution is sent unchanged.
     */
    private var quality: VideoQuality = VideoQuality(VideoResolution.fromInt(0)!!, VideoCodec.fromInt(0)!!)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SettingListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setTitle(this, getString(StringRes.video_quality_setting_title))
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.saveButton.setOnClickListener {
            save()
        }
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // Only non-header rows react; a null item fails the comparison and is ignored.
            if (item?.isHeader == false) {
                // The row value was taken from VideoCodec.value, so fromInt maps it back, e.g. the
                // H264 row yields VideoCodec.H264.
                val q = VideoCodec.fromInt(item.t.value)!!
                quality?.codec = q
                selectVideoCodecItem(q)
            }
        }
        getVideoQuality()

    }

    // Preselects the codec currently reported by the device
    private fun getVideoQuality() {
        // liveChannel is read as a codec value; if fromInt finds no match, quality and the checks
        // stay as they are.
        viewModel.currentDeviceInfo()?.liveChannel?.let {
            VideoCodec.fromInt(it.toInt())?.let {
                quality.codec = it
                selectVideoCodecItem(it)
            }

        }
    }

    private fun save() {
        if (quality == null) {
            navigateBack(this)
            return
        }
        // Results are handled on the main thread, and the subscription joins mDisposables.
        device.p2p.setVideoQuality(quality)
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .subscribe({
                navigateBack(this@VideoQualitySettingFragment)
            }, {
                showError(context, it)
            }).addTo(mDisposables)
    }

    private fun selectVideoCodecItem(codec: VideoCodec) {
        // Clear every row first so at most one row ends up checked.
        adapter.data.forEach {
            it.t.isChecked = false
        }
        // Header rows never match; option rows match on the codec value.
        val idx = adapter.data.indexOfFirst {
            if (it.isHeader) {
                false
            } else {
                (it.t as TextOption).value == codec.value
            }
        }
        // The list is redrawn only when a matching row is found.
        if (idx != -1) {
            adapter.data[idx].t.isChecked = true
            adapter.notifyDataSetChanged()
        }
    }

}
