/*
 * Shows a two-entry list of video codecs for one device, lets the user pick one, and sends the
 * chosen quality to the device when Save is pressed. Once the view exists, the current codec is
 * read from the activity-scoped settings view model and preselected. Both that read and each click
 * write the shared quality value and then call selectVideoCodecItem, so the check marks and the
 * value to be saved stay in step.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0510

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
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import dialog.addTo
import dialog.navigateBack
import res.StringRes
import databinding.SettingListBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.withProgress
import repository.DeviceRepository

class VideoQualitySettingFragment : BaseFragment() {
    private val viewModel by activityViewModels<DeviceSettingsViewModel>()

    /**
     * Resolved on first access; a missing id argument or a failed repository lookup throws
     * DeviceNotFoundException carrying the id or "Invalid argument".
     */
    private val device: Device by lazy {
        arguments?.getString(KEY_ID)?.let { id ->
            DeviceRepository.findById(id)
        } ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    /**
     * Each option's value is the codec's integer value, which the click handler and
     * selectVideoCodecItem match against.
     */
    private val itemList: List<TextOptionSectionEntity> by lazy {
        listOf(
            TextOptionSectionEntity(
                TextOption(
                    VideoCodec.H265.toString(),
                    VideoCodec.H265.value,
                    getString(StringRes.video_quality_h265)
                )
            ),
            TextOptionSectionEntity(
                TextOption(
                    VideoCodec.H264.toString(),
                    VideoCodec.H264.value,
                    getString(StringRes.video_quality_h264)
                )
            )
        )
    }

    /**
     * Starts from resolution and codec 0; only the codec is changed in this class, so the
     * resolution sent on save is the one from fromInt(0).
     */
    private var quality: VideoQuality? = VideoQuality(
        VideoResolution.fromInt(0)!!,
        VideoCodec.fromInt(0)!!
    )

    private val adapter: TextOptionSectionAdapter by lazy {
        TextOptionSectionAdapter(itemList)
    }

    private fun getVideoQuality() {
        // liveChannel is converted with toInt and mapped to a codec; if any step yields null, the
        // default codec stays and nothing is checked.
        viewModel.deviceInfo()?.liveChannel?.let {
            VideoCodec.fromInt(it.toInt())?.let {
                quality?.codec = it
                selectVideoCodecItem(it)
            }
        }
    }

    private fun save() {
        if (quality == null) {
            navigateBack()
            return
        }
        // Results are observed on the main thread because both callbacks touch the UI; the
        // subscription is kept in mDisposables.
        val d = device.p2p.setVideoQuality(quality!!)
            .observeOn(AndroidSchedulers.mainThread())
            .withProgress(requireContext())
            .subscribe({ navigateBack() }, { showError(context, it) })
        d.addTo(mDisposables)
    }

    private fun selectVideoCodecItem(codec: VideoCodec) {
        // Clears every check first so at most one entry ends up marked, then marks the first
        // non-header entry whose value equals the codec's.
        adapter.data.forEach { it.t.checked = false }
        adapter.data.indexOfFirst { !it.isHeader && it.t.value == codec.value }.let {
            if (it != -1) {
                adapter.data[it].t.checked = true
                adapter.notifyDataSetChanged()
            }
        }
    }

    private var _binding: SettingListBinding? = null

    // This property is only valid between onCreateView and onDestroyView.
    private val binding get() = _binding!!
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SettingListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the binding does not outlive the view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(this, getString(StringRes.video_quality_setting_title))

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter

        binding.saveButton.setOnClickListener { save() }

        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (item == null || item.isHeader) return@setOnItemClickListener

            // For example, tapping the H264 row sets quality's codec to H264 and moves the check
            // mark to that row.
            val codec = item.t.value.let { VideoCodec.fromInt(it)!! }
            quality?.codec = codec

            selectVideoCodecItem(codec)
        }

        // Runs after the adapter is attached, so the preselected codec shows up in the list.
        getVideoQuality()
    }

    companion object {
        const val KEY_ID = "device_id"
    }
}
