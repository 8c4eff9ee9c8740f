/*
 * Lets the user pick a notification sound for one device and saves the choice to the server. The
 * device is looked up again on every access, by the id passed in the arguments. The list is built
 * from a fixed catalog, and the device's current sound is marked as selected. Tapping a row stores
 * its key in notificationSound, moves the selection mark and plays a preview. Save sends that key
 * and, on success, writes it into the device's settings and navigates back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.ToolbarHelper
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.widget.EmptyView
import fd.StringRes
import fe.FragmentNavigator2
import fe.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pd.EmptyViewBinding
import pd.FacialDownloadSoundBinding
import qd.applyErrorHandling
import qd.applyHud
import qd.applyLogging
import wd.DeviceRepository

class NotificationSoundFragment : BaseFragment() {

    /**
     * Inflated hidden and handed to the adapter as its empty view, so the adapter decides when it
     * is shown.
     */
    private val emptyView: EmptyView by lazy {
        EmptyViewBinding.inflate(layoutInflater).let {
            it.emptyView.visibility = View.GONE
            it.root
        }
    }
    private val adapter: RingtoneAdapter by lazy {
        RingtoneAdapter().apply {
            setEmptyView(emptyView)
            setOnItemClickListener { _, _, position ->
                this.getItem(position)?.let { ringtoneItem ->
                    // 设置选项
                    notificationSound = ringtoneItem.options.key

                    // 更新选中状态
                    val oldIndex = data.indexOfFirst { it.selected }
                    // The previous selection is cleared and redrawn before the tapped row is
                    // marked, so at most one row shows as selected.
                    this.getItem(oldIndex)?.let {
                        it.selected = false
                    }
                    this.notifyItemChanged(oldIndex)

                    ringtoneItem.selected = true
                    this.notifyItemChanged(position)

                    // 播放
                    MediaPlayer.create(this@NotificationSoundFragment.context, ringtoneItem.options.resId)?.apply {
                        setOnCompletionListener { it.release() }
                        start()
                    }
                }
            }
        }
    }

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws through the !! in the getter.
     */
    private var _binding: FacialDownloadSoundBinding? = null
    private val binding: FacialDownloadSoundBinding get() = _binding!!

    /**
     * Re-evaluated on every read, so it is null whenever the arguments lack KEY_ID or the
     * repository has no device with that id.
     */
    private val device: Device? get() = arguments?.getString(KEY_ID)?.let { DeviceRepository.findById(it) }
    /**
     * Starts as the device's stored sound; a tap replaces it, and save sends whatever it holds.
     */
    private var notificationSound = device?.settings?.notificationSound

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FacialDownloadSoundBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ToolbarHelper.setTitle(this@NotificationSoundFragment, getString(StringRes.notification_sound_settings))

        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter

        // The list is rebuilt synchronously from the catalog, so the spinner can be stopped right
        // away.
        binding.swipeRefresh.setOnRefreshListener {
            fetchRingtoneList()
            binding.swipeRefresh.isRefreshing = false
        }
        binding.saveButton.setOnClickListener { save() }

        fetchRingtoneList()
    }

    private fun fetchRingtoneList() {
        val list = mutableListOf<RingtoneItem>()
        val options = RingtoneCatalog
        RingtoneItem(options.defaultTone).let { list.add(it) }
        RingtoneItem(options.chime).let { list.add(it) }
        RingtoneItem(options.alarm).let { list.add(it) }
        RingtoneItem(options.silent).let { list.add(it) }
        // The mark follows the device's saved setting; if no catalog key matches, no row is
        // selected.
        list.find { it.options.key == device?.settings?.notificationSound }?.also {
            it.selected = true
        }
        adapter.setNewData(list)
    }

    private fun save() {
        val sn = device?.sn
        val notificationSound = this.notificationSound
        // If either the serial or the sound is missing, nothing is sent and the screen just goes
        // back.
        if (sn != null && notificationSound != null) {
            val observable = DeviceService
                .updateSettings(sn, mapOf("notification_sound" to notificationSound))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .applyHud(requireContext())
                .applyErrorHandling()
                .applyLogging("NotificationSetting")
                .subscribe({ response ->
                    device?.settings?.notificationSound = notificationSound
                    // The cached settings change only after the server accepts the update.
                    navBack()
                }, { throwable ->
                    context.showError(throwable)
                })
            // Tied to mDisposables, which holds the subscription to the request.
            observable.addTo(mDisposables)
        } else {
            FragmentNavigator2.back(this)
        }
    }

    companion object {
        /**
         * Argument key that holds the id of the device to look up.
         */
        const val KEY_ID = "device_id"
    }
}
