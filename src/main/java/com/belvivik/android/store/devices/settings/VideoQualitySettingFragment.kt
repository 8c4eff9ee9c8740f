/*
 * Shows a device's video quality as two selectable lists, resolution and codec, and writes each
 * change back over a P2P session. When the view is created, the lists are bound and
 * getVideoQuality fetches the current VideoQuality. That object is kept in quality and used to
 * check the matching rows. A row tap edits that shared object, moves the checkmark through the
 * select helpers, and calls save, which sends the whole object. Both helpers and both click
 * handlers tell rows apart by whether their TextOption has a description.
 */
package com.belvivik.android.store.devices.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.VideoQuality
import com.belvivik.android.store.model.bean.TextOption
import com.belvivik.android.store.model.bean.TextOptionSectionEntity
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.showP2PConnectError
import com.belvivik.p2p.P2PConnectParams
import app.ui.binding.ListBinding
import io.reactivex.android.schedulers.AndroidSchedulers

class VideoQualitySettingFragment : BaseFragment() {

    companion object {

        const val EXTRA_DEVICE_TYPE = "device_type"

        const val EXTRA_DEVICE_ID = "device_id"

        const val EXTRA_CONNECT_PARAMS = "connect_params"
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. The binding getter throws if it is read
     * outside that window, and the error callback checks this field to know whether the view still
     * exists.
     */
    internal var _binding: ListBinding? = null

    private val binding get() = _binding!!

    /**
     * Read on first use. It throws NullPointerException if the arguments bundle is missing or
     * DeviceType.fromInt gives null.
     */
    private val deviceType by lazy { arguments?.getInt(EXTRA_DEVICE_TYPE)?.let { DeviceType.fromInt(it) }!! }

    /**
     * Throws NullPointerException on first use if no P2PConnectParams was passed under
     * EXTRA_CONNECT_PARAMS.
     */
    private val connectParams by lazy { arguments?.getParcelable<P2PConnectParams>(EXTRA_CONNECT_PARAMS)!! }

    // Resolution options carry no description; codec options do.
    private val adapter by lazy {
        // selectVideoResolutionItem compares each value here with VideoQuality.resolution.
        TextOptionSectionAdapter(
            arrayListOf(
                TextOptionSectionEntity(TextOption("Auto", 2)),
                TextOptionSectionEntity(TextOption("720p", 3)),
                TextOptionSectionEntity(TextOption("1080p", 4)),
                TextOptionSectionEntity(TextOption("2K", 5)),
            )
        )
    }

    /**
     * Each value is compared with VideoQuality.codec, and the non-null description sends taps on
     * these rows to the codec branch.
     */
    private val codecAdapter by lazy {
        TextOptionSectionAdapter(
            arrayListOf(
                TextOptionSectionEntity(TextOption("Advanced", 1, getString(StringResources.video_quality_h265))),
                TextOptionSectionEntity(TextOption("Standard", 0, getString(StringResources.video_quality_h264))),
            )
        )
    }

    /**
     * Null until the first fetch succeeds. Click handlers update it through ?., so taps before
     * then only move checkmarks, and save then just pops back.
     */
    private var quality: VideoQuality? = null

    private fun getVideoQuality() {
        val session = P2PSession.getSession(deviceType, connectParams)
        session.getVideoQuality()
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({ quality ->
                this.quality = quality
                // Checks the rows matching the device's reported values. A value with no matching
                // row leaves that list with nothing checked.
                selectVideoResolutionItem(quality.resolution)
                selectVideoCodecItem(quality.codec)
            }) { error ->
                requireContext().showP2PConnectError(error, deviceType, connectParams) {
                    // Pops only while the view exists, since the error callback can run after
                    // onDestroyView.
                    if (_binding != null) {
                        popBackStackIfAdded()
                    }
                }
            }
            .addToComposite(mDisposables)
    }


    private fun save() {
        val quality = this.quality
        if (quality == null) {
            popBackStackIfAdded()
            return
        }
        val session = P2PSession.getSession(deviceType, connectParams)
        // Sends the full object, so a tap on one list also resends the other list's current value.
        // Success needs no UI change because the checkmark has already moved.
        session.setVideoQuality(quality)
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .subscribe({
            }) { error ->
                showErrorToast(context, error)
            }
            .addToComposite(mDisposables)
    }

    /**
     * Unchecks the codec row that is currently checked, then checks the row whose value equals
     * value, notifying only those two positions. For example, with Standard (0) checked and value
     * 1, position 1 is unchecked and position 0 is checked. An unknown value leaves nothing
     * checked.
     */
    private fun selectVideoCodecItem(value: Int) {
        val oldPosition = codecAdapter.data.indexOfFirst { !it.isHeader && it.t.description != null && it.t.isChecked }
        if (oldPosition != -1) {
            codecAdapter.data[oldPosition].t.isChecked = false
            codecAdapter.notifyItemChanged(oldPosition)
        }
        val newPosition = codecAdapter.data.indexOfFirst { !it.isHeader && it.t.description != null && it.t.value == value }
        if (newPosition != -1) {
            codecAdapter.data[newPosition].t.isChecked = true
            codecAdapter.notifyItemChanged(newPosition)
        }
    }

    /**
     * Does the same two-step move as selectVideoCodecItem, limited to rows without a description.
     * For example, value 4 checks 1080p at position 2.
     */
    private fun selectVideoResolutionItem(value: Int) {
        val oldPosition = adapter.data.indexOfFirst { !it.isHeader && it.t.description == null && it.t.isChecked }
        if (oldPosition != -1) {
            adapter.data[oldPosition].t.isChecked = false
            adapter.notifyItemChanged(oldPosition)
        }
        val newPosition = adapter.data.indexOfFirst { !it.isHeader && it.t.description == null && it.t.value == value }
        if (newPosition != -1) {
            adapter.data[newPosition].t.isChecked = true
            adapter.notifyItemChanged(newPosition)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the view reference so the fragment does not keep the destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(StringResources.video_quality_setting_title))

        binding.titleTv.visibility = View.VISIBLE
        binding.titleTv.text = getString(StringResources.liveview_clarity)
        binding.title2Tv.text = getString(StringResources.video_quality_setting_compression)

        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = adapter

        binding.listTimeRv.adapter = codecAdapter

        // Ignores headers and taps on the row that is already checked, so save runs only on a real
        // change.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            if (item.isHeader) return@setOnItemClickListener
            val oldPosition = adapter.data
                .indexOfFirst { !it.isHeader && it.t.description == null && it.t.isChecked }
            if (oldPosition == position) return@setOnItemClickListener
            // Choosing the branch by description lets the same handler body serve either kind of
            // option.
            if (item.t.description == null) {
                quality?.resolution = item.t.value
                selectVideoResolutionItem(item.t.value)
            } else {
                quality?.codec = item.t.value
                selectVideoCodecItem(item.t.value)
            }
            save()
        }

        // Mirrors the resolution handler, but finds the checked row among rows that have a
        // description.
        codecAdapter.setOnItemClickListener { _, _, position ->
            val item = codecAdapter.getItem(position) ?: return@setOnItemClickListener
            if (item.isHeader) return@setOnItemClickListener
            val oldPosition = codecAdapter.data
                .indexOfFirst { !it.isHeader && it.t.description != null && it.t.isChecked }
            if (oldPosition == position) return@setOnItemClickListener
            if (item.t.description == null) {
                quality?.resolution = item.t.value
                selectVideoResolutionItem(item.t.value)
            } else {
                quality?.codec = item.t.value
                selectVideoCodecItem(item.t.value)
            }
            save()
        }

        // Runs after both listeners are set, and its success handler checks rows in the adapters
        // that are already bound.
        getVideoQuality()
    }

}
