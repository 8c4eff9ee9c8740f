/*
 * Lets the user pick a live-view resolution and a compression codec for one device and sends the
 * choice back to it. The fragment builds a fixed sectioned option list, loads the device's current
 * VideoQuality over p2p once the view exists, and checks the matching resolution and codec rows.
 * Taps edit the held quality object and move the check mark within one group; the save button
 * sends that object and leaves the screen. Until the load succeeds, quality is null, so taps only
 * move check marks and save just goes back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0410

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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
import com.belvivik.android.store.other.util.showErrorHud
import com.belvivik.android.store.other.util.showP2PErrorDialog

import io.reactivex.android.schedulers.AndroidSchedulers

import databinding.SettingListBinding

import dialog.FragmentNavigator2
import dialog.addTo

import res.R

import rx.withLoading

import repository.DeviceRepository

class VideoQualitySettingFragment: BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
    }

    private var _binding: SettingListBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Null until getVideoQuality succeeds; taps edit this same object in place, so save sends the
     * edited values.
     */
    private var quality: VideoQuality? = null

    /**
     * Resolved on first use, which is in getVideoQuality from onViewCreated; a missing argument or
     * unknown device throws DeviceNotFoundException there.
     */
    private val device by lazy {
        arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) }
            ?: throw DeviceNotFoundException(arguments?.getString(KEY_ID)  ?: "Invalid argument")
    }

    /**
     * Indices are 0 header, 1 to 4 resolutions, 5 header, 6 H265, 7 H264. Codec rows carry a
     * description and resolution rows don't, which is how the click handler and both select
     * helpers tell the groups apart.
     */
    private val itemList by lazy {
        listOf(
            TextOptionSectionEntity(getString(R.string.liveview_clarity)),
            TextOptionSectionEntity(TextOption(
                VideoResolution.R_AUTO.toString(),
                VideoResolution.R_AUTO.value,
            )),
            TextOptionSectionEntity(TextOption(
                VideoResolution.R_720P.toString(),
                VideoResolution.R_720P.value,
            )),
            TextOptionSectionEntity(TextOption(
                VideoResolution.R_1080P.toString(),
                VideoResolution.R_1080P.value,
            )),
            TextOptionSectionEntity(TextOption(
                VideoResolution.R_2K.toString(),
                VideoResolution.R_2K.value,
            )),
            TextOptionSectionEntity(getString(R.string.video_quality_setting_compression)),
            TextOptionSectionEntity(TextOption(
                VideoCodec.H265.toString(),
                VideoCodec.H265.value,
                getString(R.string.video_quality_h265),
            )),
            TextOptionSectionEntity(TextOption(
                VideoCodec.H264.toString(),
                VideoCodec.H264.value,
                getString(R.string.video_quality_h264),
            )),
        )
    }

    private val adapter by lazy {
        TextOptionSectionAdapter(itemList)
    }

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
        // Drops the view binding so the destroyed view is not kept while the fragment lives on.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setTitle(this, getString(R.string.video_quality_setting_title))
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.saveButton.setOnClickListener {
            save()
        }
        adapter.setOnItemClickListener { _, _, position ->
            val entity = adapter.getItem(position) ?: return@setOnItemClickListener
            // Header rows are not selectable.
            if (entity.isHeader) return@setOnItemClickListener
            // Codec options carry a description, resolution options don't
            if (entity.t.description == null) {
                // The row value maps back to the enum; the !! throws if fromInt does not know the
                // value.
                val resolution = VideoResolution.fromInt(entity.t.value)!!
                quality?.resolution = resolution
                selectVideoResolutionItem(resolution)
            } else  {
                val codec = VideoCodec.fromInt(entity.t.value)!!
                quality?.codec = codec
                selectVideoCodecItem(codec)
            }
        }
        // Called after the listeners are set.
        getVideoQuality()
    }

    /**
     * Fetches the current setting with a loading indicator; on failure an error dialog is shown
     * whose callback navigates back, and nothing is shown if the fragment is already detached.
     */
    private fun getVideoQuality() {
        val disposable = device.p2p.getVideoQuality()
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .subscribe({ quality ->
                this.quality = quality
                selectVideoResolutionItem(quality.resolution)
                selectVideoCodecItem(quality.codec)
            }, {
                context?.let { ctx ->
                    ctx.showP2PErrorDialog {
                        FragmentNavigator2.goBack(this)
                    }
                }
            })
        // Ties the subscription to the fragment's disposable set.
        disposable.addTo(mDisposables)
    }

    private fun save() {
        // Nothing was loaded, so there is nothing to send.
        if (quality == null) {
            FragmentNavigator2.goBack(this)
            return
        }

        // The screen closes only on success; on error it stays open with an error hud so the user
        // can retry.
        val disposable = device.p2p.setVideoQuality(quality!!)
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .subscribe({
                FragmentNavigator2.goBack(this)
            }) {
                context.showErrorHud(it)
            }
        disposable.addTo(mDisposables)
    }

    /**
     * Two passes within the codec group: uncheck the checked row, then check the row whose value
     * matches, notifying each changed row. For example, with H264 checked at index 7 and H265
     * chosen, row 7 is unchecked and row 6 checked. If no row matches, the group ends with nothing
     * checked.
     */
    private fun selectVideoCodecItem(codec: VideoCodec) {
        var index = adapter.data.indexOfFirst {
            !it.isHeader && it.t.description != null && it.t.isChecked
        }
        if (index != -1) {
            adapter.data[index].t.isChecked = false
            adapter.notifyItemChanged(index)
        }
        index = adapter.data.indexOfFirst {
            !it.isHeader && it.t.description != null && it.t.value == codec.value
        }
        if (index != -1) {
            adapter.data[index].t.isChecked = true
            adapter.notifyItemChanged(index)
        }
    }

    /**
     * Same two passes as selectVideoCodecItem, limited to rows without a description, so only rows
     * 1 to 4 are touched and the codec check mark stays.
     */
    private fun selectVideoResolutionItem(resolution: VideoResolution) {
        var index = adapter.data.indexOfFirst {
            !it.isHeader && it.t.description == null && it.t.isChecked
        }
        if (index != -1) {
            adapter.data[index].t.isChecked = false
            adapter.notifyItemChanged(index)
        }
        index = adapter.data.indexOfFirst {
            !it.isHeader && it.t.description == null && it.t.value == resolution.value
        }
        if (index != -1) {
            adapter.data[index].t.isChecked = true
            adapter.notifyItemChanged(index)
        }
    }
}
