/*
 * Shows two video codec options for one device, lets the user pick one, and sends that choice to
 * the device. The option list is built lazily and backs the adapter. When the view is created, the
 * current codec is read from the shared activity view model and checked in the list. Both that
 * initial load and each row click update the held quality and then refresh the checkmarks through
 * the same selection method. Save pushes the quality over the device's p2p link behind a loading
 * indicator, then goes back on success or shows the error.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0310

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
import databinding.SettingListBinding
import dialog.FragmentNavigator2
import dialog.addTo
import res.StringRes
import io.reactivex.android.schedulers.AndroidSchedulers
import rx.RxUtils
import repository.DeviceRepository

class VideoQualitySettingFragment : BaseFragment() {
    companion object {
        const val KEY_ID = "device_id"
    }

    private val viewModel: DeviceSettingViewModel by activityViewModels()

    private var _binding: SettingListBinding? = null
    private val binding get() = _binding!!

    /**
     * The device is resolved lazily from the id argument, so the lookup first happens on save. A
     * missing argument or an unknown id throws DeviceNotFoundException carrying the id or "Invalid
     * argument".
     */
    private val device: Device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceRepository.findById(it) }
            ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }

    /**
     * Each option stores the codec's integer value, which selection and click handling compare
     * against VideoCodec values.
     */
    private val itemList: List<TextOptionSectionEntity> by lazy {
        arrayListOf(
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
     * Starts from the resolution and codec that map from 0. This file only ever changes the codec,
     * so save sends the resolution unchanged.
     */
    private var quality: VideoQuality? = VideoQuality(
        VideoResolution.fromInt(0)!!,
        VideoCodec.fromInt(0)!!
    )

    private val adapter by lazy {
        TextOptionSectionAdapter(
            itemList
        )
    }

    private fun getVideoQuality() {
        // If the device info or its liveChannel is missing, or the value maps to no codec, nothing
        // is checked and quality keeps its starting codec.
        viewModel.getDeviceInfo()?.liveChannel?.let {
            VideoCodec.fromInt(it.toInt())?.let {
                quality?.setCodec(it)
                selectVideoCodecItem(it)
            }
        }
    }

    private fun save() {
        // With no quality to send, save just goes back without contacting the device.
        if (quality == null) {
            FragmentNavigator2.navigateBack(this)
            return
        }

        // Results are observed on the main thread so navigation and error display run on the UI
        // thread. The subscription is tied to mDisposables.
        RxUtils.withLoading(device.p2p.updateVideoQuality(quality!!)
            .observeOn(AndroidSchedulers.mainThread()), requireContext())
            .subscribe(
                {
                    FragmentNavigator2.navigateBack(this)
                }
            ) {
                showError(
                    context,
                    it
                )
            }
            .addTo(mDisposables)
    }

    /**
     * Clears every check first so that at most one row ends up checked, and header rows are never
     * matched. For example, picking H264 unchecks the H265 row and checks the second row.
     */
    private fun selectVideoCodecItem(codec: VideoCodec) {
        adapter.data.forEach {
            it.t.isChecked = false
        }
        val index = adapter.data.indexOfFirst {
            if (!it.isHeader) {
                if (it.t.value == codec.value) return@indexOfFirst true
            }
            false
        }
        if (index != -1) {
            adapter.data[index].t.isChecked = true
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        _binding = SettingListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding once the view is gone, so binding must not be read after this
        // point.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setTitle(this, getString(StringRes.video_quality_setting_title))

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter

        binding.saveButton.setOnClickListener { save() }

        // Header rows are ignored. For any other row, the stored value is mapped back to a codec,
        // which updates quality and the checkmarks.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            item?.let {
                if (!it.isHeader) {
                    VideoCodec.fromInt((it.t.value))!!.let {
                        quality?.setCodec(it)
                        selectVideoCodecItem(it)
                    }
                }
            }
        }

        // Runs after the adapter is attached, so the device's current codec shows as checked when
        // the list first appears.
        getVideoQuality()
    }
}
