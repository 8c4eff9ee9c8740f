/*
 * Lets the user pick a notification sound for one device from a fixed list of four and saves each
 * choice at once. The device comes from the serial passed in the arguments. `sound` holds the
 * selected file: it is seeded from the device settings in onCreate, and onViewCreated uses it to
 * check the matching row. A click on another row plays the sound, checks that row and calls
 * save(). On success save() copies the value into the device settings; on failure it restores the
 * selection from them.
 */
package com.belvivik.android.store.devices.settings

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.EmptyViewBinding
import app.ui.binding.ListBinding
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.ListItem
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.AdapterUtils
import com.belvivik.android.store.util.popBackStackIfAdded
import com.belvivik.android.store.util.setNavigationBarTitle
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.showErrorToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NotificationSoundFragment: BaseFragment() {

    companion object {
        const val EXTRA_DEVICE_ID = "device_id"
    }

    private var _binding: ListBinding? = null

    /**
     * Throws if the argument is missing or no device has that serial, on first access.
     */
    private val device: Device by lazy {
        DeviceManager.findDeviceBySn(arguments?.getString(EXTRA_DEVICE_ID)!!)!!
    }

    /**
     * Null when the device has no settings or no stored sound; save() then sends nothing.
     */
    private var sound: String? = null
    /**
     * Built on first access in onViewCreated, once the fragment can supply layoutInflater for the
     * empty view.
     */
    private val adapter: RingtoneAdapter by lazy {
        RingtoneAdapter().apply {
            val emptyViewBinding = EmptyViewBinding.inflate(layoutInflater)
            emptyViewBinding.actionBtn.visibility = View.GONE

            setEmptyView(emptyViewBinding.root)
            setOnItemClickListener { _, _, position ->
                // Clicking the already selected sound does nothing
                if ((data.indexOfFirst { (it as ListItem<*>).isChecked }) == position) {
                    return@setOnItemClickListener
                }

                getItem(position)?.data?.let { item ->
                    val notificationSound = item as NotificationSound
                    // MediaPlayer.create returns null when the resource cannot be prepared; the
                    // preview is then skipped but the choice is still saved, and a played player
                    // frees itself when it finishes.
                    MediaPlayer.create(context, notificationSound.res)?.apply {
                        setOnCompletionListener { it.release() }
                        start()
                    }

                    // Must be set before save(), which reads this field rather than taking a
                    // parameter.
                    sound = notificationSound.file
                    AdapterUtils.setChecked(this, notificationSound)

                    save()
                }
            }

            // The rows are ListItem wrappers around NotificationSound; the lookups below unwrap
            // them with casts.
            setNewData(listOf(
                ListItem(NotificationSound.defaultSound),
                ListItem(NotificationSound.echoSound),
                ListItem(NotificationSound.bellSound),
                ListItem(NotificationSound.guitarSound),
            ))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // onCreate runs before onViewCreated, so the stored choice is known when the list first
        // checks a row.
        sound = device.settings?.notificationSound
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        return ListBinding.inflate(inflater, container, false).also {
            _binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setNavigationBarTitle(getString(StringResources.notification_sound_settings))

        binding.listRv.layoutManager = LinearLayoutManager(context)

        binding.listRv.adapter = adapter

        // When no row's file equals sound, for example when it is null, no row is checked.
        adapter.data.find { ((it as ListItem<*>).data as NotificationSound).file == sound }?.let {
            AdapterUtils.setChecked(adapter, (it as ListItem<*>).data)
        }
    }

    private fun save() {
        // With nothing to send, the screen closes without a request.
        if (sound == null) {
            popBackStackIfAdded()

            return
        }

        // The request runs on the io scheduler, its result is handled on the main thread with a
        // loading HUD, and the subscription is kept in mDisposables.
        DeviceApi.updateSettings(device.sn, mapOf("notification_sound" to sound!!))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .showLoadingHUD(requireContext())
            .checkError()
            .subscribe({
                // The local copy changes only after the server accepts, so the error branch always
                // reverts to the last accepted value.
                device.settings?.notificationSound = sound
            }, {
                // The check mark goes back to the sound the server kept.
                sound = device.settings?.notificationSound
                // Finds the NotificationSound whose file matches the restored value; if none
                // matches, setChecked receives null.
                AdapterUtils.setChecked(adapter, adapter.data.map { it.data }.find { (it as NotificationSound).file == sound })
                showErrorToast(context, it)
            })
            .addToComposite(mDisposables)
    }

    /**
     * Valid only between onCreateView and onDestroyView; outside that window it throws.
     */
    private val binding: ListBinding
        get() = _binding!!
}
