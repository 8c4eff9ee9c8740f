/*
 * Lets the user pick a device's ringtone from a server-provided list, playing each new pick and
 * sending it to the device straight away. The device id and current ringtone id come from the
 * fragment arguments. fetchRingtoneList loads the list when the view opens and on pull-to-refresh,
 * and checks the row whose id equals ringtoneId. A tap moves the check mark, updates ringtoneId,
 * plays the tone through one shared MediaPlayer and calls save. The player is released in
 * onDestroy, while the view binding exists only between onCreateView and onDestroyView.
 */
package com.belvivik.android.store.devices.settings

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.RingtoneInfo
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.RingtoneApi
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.formatDuration
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.widget.EmptyView
import com.belvivik.common.SemVer

import app.ui.binding.EmptyViewBinding
import app.ui.binding.RingtoneSettingBinding

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RingtoneSettingFragment : BaseFragment() {
    private var _binding: RingtoneSettingBinding? = null
    /**
     * Selected ringtone id, shared by the list loader (to mark the checked row), the click handler
     * and save; null only when the fragment has no arguments.
     */
    private var ringtoneId: Int? = null

    /**
     * Shown by the adapter when the list is empty; its action button is hidden, so it offers no
     * retry.
     */
    private val emptyView: EmptyView by lazy {
        val emptyViewBinding = EmptyViewBinding.inflate(layoutInflater)
        emptyViewBinding.actionBtn.visibility = View.GONE
        emptyViewBinding.root
    }
    private val adapter: RingtoneAdapter by lazy {
        RingtoneAdapter().apply {
            setEmptyView(this@RingtoneSettingFragment.emptyView)
            setOnItemClickListener { adapter, view, position ->
                val item = getItem(position) ?: return@setOnItemClickListener
                // Set before the same-row check, so tapping the checked row again keeps the id but
                // neither plays nor saves.
                ringtoneId = item.ringtone.id

                // -1 when no row is checked; getItem(-1) then returns null, so nothing is
                // unchecked below.
                val lastPosition = data.indexOfFirst { it.isChecked }
                // Nothing changed, we don't need to notify the adapter.
                if (lastPosition == position) {
                    return@setOnItemClickListener
                }

                getItem(lastPosition)?.isChecked = false
                notifyItemChanged(lastPosition)

                // Only one row is checked at a time, because the old row is cleared before this
                // one is set.
                item.isChecked = true
                notifyItemChanged(position)

                // Audition the selected tone.
                playAudio(item.ringtone.url)
                // Save the current ringtone.
                save()
            }
        }
    }
    /**
     * Created on first use and reused for every audition; playAudio resets it before each new
     * source.
     */
    private val player: MediaPlayer by lazy {
        MediaPlayer().apply {
            setAudioStreamType(AudioManager.STREAM_MUSIC)
        }

    }


    /**
     * Looked up again on each read, as the parent of the device whose id is in KEY_ID; null
     * without arguments or a parent.
     */
    private val baseStationDevice: Device?
        get() {
            arguments?.getString(KEY_ID)?.let {
                return DeviceManager.findParentDevice(it)
            }

            return null
        }

    /**
     * Builds the list in one of three ways; every branch shows the refresh spinner while loading
     * and clears it when done.
     */
    private fun fetchRingtoneList() {

        // Y0210 will filter which ringtones should be listed.
        when (device?.type) {
            DeviceType.Y0210 -> {
                // Y0210 ringtone filter requires base version >= 1.0.86
                val baseStation = baseStationDevice
                val baseStationVersion = baseStation?.info?.baseVersion

                // The device-filtered list is used only for a Y0210 whose parent reports version
                // 1.0.86 or later; for example 1.0.85, or no version at all, falls back to the
                // full list.
                if (baseStation == null || baseStationVersion == null || !baseStationVersion.isGreaterThanOrEqual(SemVer(1, 0, 86))) {
                    RingtoneApi.getRingtones()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .checkError()
                        .extractData()
                        .doOnSubscribe {
                            // Uses _binding? because a response may arrive after onDestroyView has
                            // cleared the binding.
                            _binding?.refreshLayout?.isRefreshing = true
                        }
                        .doFinally {
                            _binding?.refreshLayout?.isRefreshing = false
                        }
                        .subscribe {
                            adapter.setNewData(it.map { ringtone ->
                                val filterName = ringtone.name.split(".")
                                // Keeps the text before the first dot, so "chime.mp3" shows as
                                // "chime". The RingtoneInfo object itself is renamed.
                                ringtone.name = filterName[0]
                                val checked = ringtone.id == ringtoneId
                                RingtoneItem(ringtone, checked)
                            })

                        }.addToComposite(mDisposables)
                } else {
                    // The filtered list's names are shown without trimming, unlike the other two
                    // branches.
                    RingtoneApi.getRingtones(device?.sn, "y0210")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .checkError()
                        .extractData()
                        .doOnSubscribe {
                            _binding?.refreshLayout?.isRefreshing = true
                        }
                        .doFinally {
                            _binding?.refreshLayout?.isRefreshing = false
                        }
                        .subscribe {
                            adapter.setNewData(it.map { ringtone ->
                                val checked = ringtone.id == ringtoneId
                                RingtoneItem(ringtone, checked)
                            })

                        }.addToComposite(mDisposables)
                }
            }

            else -> {
                RingtoneApi.getRingtones()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .checkError()
                    .extractData()
                    .doOnSubscribe {
                        _binding?.refreshLayout?.isRefreshing = true
                    }
                    .doFinally {
                        _binding?.refreshLayout?.isRefreshing = false
                    }
                    .subscribe {
                        adapter.setNewData(it.map { ringtone ->
                            val filterName = ringtone.name.split(".")
                            ringtone.name = filterName[0]
                            val checked = ringtone.id == ringtoneId
                            RingtoneItem(ringtone, checked)
                        })
                    }.addToComposite(mDisposables)
            }
        }

    }

    /**
     * Goes back to the idle state so a new source can be set, then starts playback once
     * asynchronous preparation completes. Only prepareAsync is wrapped in try; a failure there is
     * just printed.
     */
    private fun playAudio(url: String) {
        player.stop()
        player.reset()
        player.setDataSource(url)

        player.setOnPreparedListener { mp ->
            mp.start()
        }

        try {
            player.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on every changed selection, so there is no separate confirm step.
     */
    private fun save() {
        val value = ringtoneId

        // If ringtone is null, just go back.
        if (value === null) {
            // With no id there is nothing to send, so the screen is closed instead.
            popBackStackIfAdded()
            return
        }

        // Nothing happens if the device is not found or has no p2p link. Success needs no action,
        // and failure shows an error toast.
        device?.let { device ->
            device.p2p?.setRingtone(value)?.observeOn(AndroidSchedulers.mainThread())?.showLoadingHUD(requireContext())?.subscribe(
                { },
                { e ->
                    showErrorToast(context, e)
                })?.addToComposite(mDisposables)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 when the key is missing, so ringtoneId is null only when there
        // are no arguments at all.
        ringtoneId = arguments?.getInt(KEY_RINGTONE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = RingtoneSettingBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stopping and releasing here means the player must not be used after the fragment is
        // destroyed.
        player.stop()
        player.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the view can be garbage-collected; code that runs later must use _binding?
        // rather than binding.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(R.string.ringtone_setting_title))

        binding.listRv.layoutManager = LinearLayoutManager(context)
        binding.listRv.adapter = adapter
        // Pull-to-refresh reloads the whole list, and the checked row is recomputed from
        // ringtoneId.
        binding.refreshLayout.setOnRefreshListener { this.fetchRingtoneList() }

        fetchRingtoneList()
    }

    /**
     * Throws if read outside the view's lifetime, so only view-lifecycle code uses it.
     */
    private val binding: RingtoneSettingBinding get() = _binding!!
    private val device: Device?
        get() {
            // Unlike baseStationDevice, this looks up the device itself by the same KEY_ID value.
            arguments?.getString(KEY_ID)?.let {
                return DeviceManager.findDeviceBySn(it)
            }

            return null
        }

    class RingtoneAdapter : BaseQuickAdapter<RingtoneItem, BaseViewHolder>(R.layout.item_ringtone_y0210) {
        override fun convert(holder: BaseViewHolder, item: RingtoneItem) {
            bindItem(holder, item)
        }

        /**
         * The arrow's visibility follows isChecked. The duration text is set but time_tv is then
         * always passed true.
         */
        fun bindItem(helper: BaseViewHolder, item: RingtoneItem) {
            helper.setText(R.id.title_tv, item.ringtone.name)
                .setText(R.id.time_tv, item.durationText)
                .setGone(R.id.arrow_iv, item.isChecked)
                .setGone(R.id.time_tv, true)

            // The next position has no item only on the last row, so the separator's visibility
            // depends on whether a row follows.
            val isLastItem: Boolean = getItem(helper.layoutPosition + 1) == null
            helper.setGone(R.id.separator, !isLastItem)
        }

    }

    data class RingtoneItem(
        val ringtone: RingtoneInfo,
        var isChecked: Boolean
    ) {
        /**
         * Multiplies the duration by 1000 before formatting; for example, a duration of 3 is
         * passed as the string "3000".
         */
        val durationText get() = (ringtone.duration * 1000).toString().formatDuration()
    }

    companion object {
        /**
         * Argument key for the device id, read by both the device and baseStationDevice lookups.
         */
        const val KEY_ID = "device_id"
        /**
         * Argument key for the ringtone that is checked when the screen opens.
         */
        const val KEY_RINGTONE = "ringtone_id"
    }
}
