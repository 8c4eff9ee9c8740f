/*
 * Shows a device's available ringtones in a list, plays a preview of whichever one is tapped, and
 * sends the chosen ringtone id to the device when the save button is pressed. The device is found
 * from the id string in the fragment arguments, and the initial choice comes from the ringtone
 * argument. The list is loaded into the adapter on the main thread, and each row's selection mark
 * is computed from the pending ringtoneId. Tapping a row updates ringtoneId and the marks, then
 * plays the clip through a single MediaPlayer, which is released in onDestroy.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.w0001

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.R
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.service.RingtoneService
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.widget.EmptyView
import com.belvivik.common.SemVer
import databinding.EmptyViewBinding
import databinding.FacialDownloadSoundBinding
import dialog.add
import dialog.navigateBack
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import repository.DeviceRepository
import rx.attach
import rx.checkResponse
import rx.handleHttpError
import rx.withDefaults

class RingtoneSettingFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"
        /**
         * KEY_ID holds the device id string used for both the device lookup and the base-station
         * lookup, and KEY_RINGTONE holds the initially selected ringtone id as an Int.
         */
        const val KEY_RINGTONE = "ringtone_id"
    }

    private var _binding: FacialDownloadSoundBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; the network callbacks use _binding with
     * safe calls, so a response that arrives after the view is gone does not throw.
     */
    private val binding get() = _binding!!

    private val emptyView: EmptyView by lazy {
        EmptyViewBinding.inflate(layoutInflater).let {
            // Hidden at first, so the empty placeholder does not show before a list has been
            // loaded.
            it.emptyView.visibility = View.GONE
            it.root
        }
    }

    private val adapter by lazy {
        RecordingModeAdapter().apply {
            setEmptyView(emptyView)
            // A tap only records the pending choice, moves the selection mark and previews the
            // sound; nothing reaches the device until save() runs.
            setOnItemClickListener { _, _, position ->
                getItem(position)?.let { item ->
                    ringtoneId = item.info.id
                    // Deselect the previously selected ringtone before selecting the clicked one
                    val selectedIndex = data.indexOfFirst { it.isSelected }
                    getItem(selectedIndex)?.isSelected = false
                    notifyItemChanged(selectedIndex)
                    item.isSelected = true
                    notifyItemChanged(position)
                    playAudio(item.info.url)
                }
            }
        }
    }

    /**
     * Created on first use and reused for every preview, so starting a new clip stops the one
     * already playing.
     */
    private val player by lazy { MediaPlayer().apply { setAudioStreamType(AudioManager.STREAM_MUSIC) } }
    /**
     * The pending choice, where null means no ringtone has been picked or passed in.
     */
    private var ringtoneId: Int? = null

    private fun getDevice(): Device? {
        return arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) }
    }

    private fun getBaseStationDevice(): Device? {
        return arguments?.getString(KEY_ID)?.let { DeviceRepository.findBaseStation(it) }
    }

    private fun fetchRingtoneList() {
        // Y0210 devices choose their list source from the base-station firmware, and every other
        // device type gets the general list.
        if (getDevice()?.type == DeviceType.Y0210) {
            // Base stations from version 1.0.86 on provide model-specific ringtones
            val _getRingtoneList = getBaseStationDevice()?.info?.baseVersion?.run {
                // For example, a baseVersion of 1.0.85 gives false and 1.0.86 gives true; a
                // missing base station or version also counts as false.
                isGreaterThanOrEqual(SemVer(1, 0, 86))
            } ?: false
            if (!_getRingtoneList) RingtoneService.Instance.ringtones
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkResponse()
                .handleHttpError()
                .withDefaults()
                .doOnSubscribe { _binding?.refreshLayout?.isRefreshing = true }
                .doFinally { _binding?.refreshLayout?.isRefreshing = false }
                .subscribe({
                    adapter.setNewData(it.map {
                        // Keeps the text before the first dot, so "bell.mp3" becomes "bell" and
                        // "a.b.mp3" becomes "a".
                        it.name = it.name.split(".")[0]
                        RecordingModeItem(info = it, isSelected = ringtoneId == it.id)
                    })
                }).add(mDisposables)
            else RingtoneService.Instance.getRingtonesByModel("y0210")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkResponse()
                .handleHttpError()
                .withDefaults()
                .doOnSubscribe { _binding?.refreshLayout?.isRefreshing = true }
                .doFinally { _binding?.refreshLayout?.isRefreshing = false }
                .subscribe({
                    // Names from the model-specific list are shown as received, without trimming.
                    adapter.setNewData(it.map { RecordingModeItem(info = it, isSelected = ringtoneId == it.id) })
                }).add(mDisposables)
        } else {
            RingtoneService.Instance.ringtones
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkResponse()
                .handleHttpError()
                .withDefaults()
                .doOnSubscribe { _binding?.refreshLayout?.isRefreshing = true }
                .doFinally { _binding?.refreshLayout?.isRefreshing = false }
                .subscribe({
                    adapter.setNewData(it.map {
                        it.name = it.name.split(".")[0]
                        RecordingModeItem(info = it, isSelected = ringtoneId == it.id)
                    })
                }).add(mDisposables)
        }
    }

    /**
     * stop() and reset() put the player back into a state where setDataSource may be called with
     * the new url, and prepareAsync lets start() run only once preparation finishes, without
     * blocking the main thread.
     */
    private fun playAudio(url: String) {
        player.stop()
        player.reset()
        player.setDataSource(url)
        player.setOnPreparedListener { it.start() }
        try {
            player.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun save() {
        ringtoneId.let {
            // With no choice, the screen just closes; otherwise it closes only after the device
            // confirms. If the device or its p2p is null, nothing happens and the screen stays
            // open.
            if (it == null) navigateBack() else getDevice()?.p2p?.setRingtone(it)
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.attach(requireContext())
                    ?.withDefaults()
                    ?.subscribe({ navigateBack() }, { e -> context.showError(e) })
                    ?.add(mDisposables)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ringtoneId stays null when there are no arguments, or when the key is absent or holds
        // null.
        ringtoneId = arguments?.get(KEY_RINGTONE) as? Int
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FacialDownloadSoundBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because player is lazy, this creates and releases a player even if no preview was ever
        // played.
        player.stop()
        player.release()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ToolbarHelper.setTitle(this, getString(R.string.ringtone_setting_title))
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        // A refresh rebuilds the rows from ringtoneId, so the current choice stays marked.
        binding.refreshLayout.setOnRefreshListener { fetchRingtoneList() }
        binding.saveButton.setOnClickListener { save() }
        fetchRingtoneList()
    }
}
