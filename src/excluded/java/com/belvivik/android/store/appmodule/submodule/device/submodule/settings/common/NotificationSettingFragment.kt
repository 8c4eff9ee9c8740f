/*
 * A screen of per-device notification switches that loads the device's settings from DeviceService
 * and sends one changed key back each time the user flips a switch. Which rows are shown depends
 * on the device type and ownership, and every switch is forced off while the current user has push
 * notifications disabled. fetchSettings and the five toggle handlers share a marker: a switch
 * whose text is a single space was flipped by code, so its next listener call clears the marker
 * and sends nothing. The sound row opens NotificationSoundFragment for the same device.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.commit
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.User
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.TitleUtils
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showP2PErrorDialog
import databinding.FragmentNotificationSettingBinding
import dialog.addTo
import dialog.navigateBack
import animations.AnimRes
import resources.IdRes
import resources.StringRes
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import rx.checkResponse
import rx.mapData
import rx.withLoading
import rx.withTag
import repository.DeviceRepository

class NotificationSettingFragment : BaseFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; async callbacks go through _binding? so a
     * result arriving after the view is gone does nothing.
     */
    private var _binding: FragmentNotificationSettingBinding? = null

    /**
     * Throws if used before onCreateView or after onDestroyView.
     */
    private val binding: FragmentNotificationSettingBinding
        get() = _binding!!

    /**
     * Looked up again on every access, so it is null whenever the argument is missing or the
     * repository has no match.
     */
    private val device: Device?
        get() = arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) }

    override fun initViews() {
        // The elvis covers the whole chain, so a missing device, missing settings, a null sound or
        // a null name all show "Default".
        binding.notificationSoundText.text =
            device?.settings?.notificationSound?.let { RingtoneCatalog.instance.getSoundName(it) }
                ?: "Default"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentNotificationSettingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        TitleUtils.setTitle(this, getString(StringRes.notification_setting_title))

        // Listeners are attached before fetchSettings runs, so the load's programmatic isChecked
        // changes reach the toggle methods; that is why the marker exists.
        binding.motionSwitch.setOnCheckedChangeListener { button, _ -> toggleMotionNotification(button as SwitchCompat) }
        // With a null device the type is null, null is not in the list, and the row is hidden.
        binding.ringLayout.isGone =
            device?.type !in listOf(DeviceType.W0001, DeviceType.Y0210, DeviceType.Y0110)
        binding.ringSwitch.setOnCheckedChangeListener { button, _ -> toggleRingNotification(button as SwitchCompat) }
        // Same rule as the ring row, with six allowed types.
        binding.humanLayout.isGone = device?.type !in listOf(
            DeviceType.Y0210,
            DeviceType.Y0110,
            DeviceType.Y0310,
            DeviceType.Y0910,
            DeviceType.Y0510,
            DeviceType.Y0410
        )
        // Comparing to true hides the row when the device or its type is null.
        binding.babyCryLayout.isVisible = device?.type?.isCryDetectionSupported() == true
        binding.series410Layout.isVisible = device?.isOwned() == true && device?.type?.is410Series() == true
        binding.humanSwitch.setOnCheckedChangeListener { button, _ -> toggleHumanNotification(button as SwitchCompat) }
        binding.withImageSwitch.setOnCheckedChangeListener { button, _ -> withImageNotification(button as SwitchCompat) }
        binding.babyCrySwitch.setOnCheckedChangeListener { button, _ -> allowBabyCryNotification(button as SwitchCompat) }
        binding.notificationSoundLayout.setOnClickListener {
            // Passes the serial under the same KEY_ID, or null if the device was not found.
            val bundle = bundleOf(KEY_ID to device?.sn)

            parentFragmentManager.commit {
                setCustomAnimations(
                    AnimRes.slide_right_in,
                    AnimRes.slide_fragment_left_out,
                    AnimRes.slide_fragment_left_in,
                    AnimRes.slide_right_out
                )
                // The class simpleName serves as both the fragment tag and the back stack entry
                // name, so Back returns to this screen.
                replace(IdRes.content_frame, NotificationSoundFragment::class.java, bundle, NotificationSoundFragment::class.java.simpleName)
                setReorderingAllowed(true)
                addToBackStack(NotificationSoundFragment::class.java.simpleName)
            }
        }

        fetchSettings()
    }

    private fun fetchSettings() {
        // An unknown device still sends a request, with an empty serial.
        val sn = device?.sn ?: ""

        // Work runs on the io scheduler and results arrive on the main thread; checkResponse and
        // mapData turn the response into the settings object read below.
        DeviceService.getSettings(sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(requireContext())
            .checkResponse()
            .mapData()
            .withTag("NotificationSetting")
            .subscribe({
                // A flip made by this load is marked with " " so the toggle does not send it back
                _binding?.motionSwitch?.run { val on = it.allowMotionNotification == true && User.current?.isPushNotificationEnabled() == true; if (isChecked != on) text = " "; isChecked = on }
                // Each switch is on only when its server flag is true and push is enabled, e.g.
                // allowRingNotification = true with push disabled gives off. The marker is set
                // only when the state changes, because the listener fires only then; a marker on
                // an unchanged switch would swallow the user's next real flip.
                _binding?.ringSwitch?.run { val on = it.allowRingNotification == true && User.current?.isPushNotificationEnabled() == true; if (isChecked != on) text = " "; isChecked = on }
                _binding?.humanSwitch?.run { val on = it.allowHumanNotification == true && User.current?.isPushNotificationEnabled() == true; if (isChecked != on) text = " "; isChecked = on }
                _binding?.withImageSwitch?.run { val on = it.withImageNotification == true && User.current?.isPushNotificationEnabled() == true; if (isChecked != on) text = " "; isChecked = on }
                // The hint follows the same rule but has no listener, so it needs no marker.
                _binding?.withImageHint?.isVisible = it.withImageNotification == true && User.current?.isPushNotificationEnabled() == true
                _binding?.babyCrySwitch?.run { val on = it.allowBabyCryNotification == true && User.current?.isPushNotificationEnabled() == true; if (isChecked != on) text = " "; isChecked = on }
            }, {
                // A failed load shows an error dialog and passes a callback that navigates back
                // out of this screen.
                context?.showP2PErrorDialog { navigateBack(this@NotificationSettingFragment) }
            }).addTo(mDisposables)
    }

    private fun allowBabyCryNotification(compat: SwitchCompat) {
        // User.current being null makes this check false, so the request goes ahead. Forcing the
        // switch off here re-enters this method with isChecked false, which passes both checks and
        // sends "false".
        if (User.current?.isPushNotificationEnabled() == false && compat.isChecked) {
            showDialogMessage(getString(StringRes.notification_setting_tips))
            compat.isChecked = false
            return
        }
        // The flip came from code: consume the marker and skip the request.
        if (compat.text == " ") {
            compat.text = ""
            return
        }
        // Sends only this key, with the value as the string "true" or "false".
        DeviceService.updateSettings(
            device?.sn ?: "",
            mapOf("allow_baby_cry" to compat.isChecked.toString())
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(this.requireContext())
            .checkResponse()
            .withTag("NotificationSetting")
            .subscribe({

            }, {
                // Revert the switch when the update fails
                context.showError(it)
                // The marker is set before reverting so that the listener call caused by the
                // revert is swallowed rather than sending the old value again.
                compat.text = " "
                compat.isChecked = !compat.isChecked
            }).addTo(mDisposables)
    }

    /**
     * Same flow as allowBabyCryNotification, sending allow_human_notification.
     */
    private fun toggleHumanNotification(compat: SwitchCompat) {
        if (User.current?.isPushNotificationEnabled() == false && compat.isChecked) {
            showDialogMessage(getString(StringRes.notification_setting_tips))
            compat.isChecked = false
            return
        }
        if (compat.text == " ") {
            compat.text = ""
            return
        }
        DeviceService.updateSettings(
            device?.sn ?: "",
            mapOf("allow_human_notification" to compat.isChecked.toString())
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(this.requireContext())
            .checkResponse()
            .withTag("NotificationSetting")
            .subscribe({

            }, {
                context.showError(it)
                compat.text = " "
                compat.isChecked = !compat.isChecked
            }).addTo(mDisposables)
    }

    /**
     * Same flow as allowBabyCryNotification, sending allow_motion_notification.
     */
    private fun toggleMotionNotification(compat: SwitchCompat) {
        if (User.current?.isPushNotificationEnabled() == false && compat.isChecked) {
            showDialogMessage(getString(StringRes.notification_setting_tips))
            compat.isChecked = false
            return
        }
        if (compat.text == " ") {
            compat.text = ""
            return
        }
        DeviceService.updateSettings(
            device?.sn ?: "",
            mapOf("allow_motion_notification" to compat.isChecked.toString())
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(this.requireContext())
            .checkResponse()
            .withTag("NotificationSetting")
            .subscribe({

            }, {
                context.showError(it)
                compat.text = " "
                compat.isChecked = !compat.isChecked
            }).addTo(mDisposables)
    }

    /**
     * Same flow as allowBabyCryNotification, sending allow_ring_notification.
     */
    private fun toggleRingNotification(compat: SwitchCompat) {
        if (User.current?.isPushNotificationEnabled() == false && compat.isChecked) {
            showDialogMessage(getString(StringRes.notification_setting_tips))
            compat.isChecked = false
            return
        }
        if (compat.text == " ") {
            compat.text = ""
            return
        }
        DeviceService.updateSettings(
            device?.sn ?: "",
            mapOf("allow_ring_notification" to compat.isChecked.toString())
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(this.requireContext())
            .checkResponse()
            .withTag("NotificationSetting")
            .subscribe({

            }, {
                context.showError(it)
                compat.text = " "
                compat.isChecked = !compat.isChecked
            }).addTo(mDisposables)
    }

    /**
     * Same flow as the other toggles, sending notif_with_image; the hint below it changes only
     * after the server accepts.
     */
    private fun withImageNotification(compat: SwitchCompat) {
        if (User.current?.isPushNotificationEnabled() == false && compat.isChecked) {
            showDialogMessage(getString(StringRes.notification_setting_tips))
            compat.isChecked = false
            return
        }
        if (compat.text == " ") {
            compat.text = ""
            return
        }
        DeviceService.updateSettings(
            device?.sn ?: "",
            mapOf("notif_with_image" to compat.isChecked.toString())
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withLoading(this.requireContext())
            .checkResponse()
            .withTag("NotificationSetting")
            .subscribe({
                // Shown only on success, so a failed update leaves the hint matching the reverted
                // switch.
                _binding?.withImageHint?.isVisible = compat.isChecked
            }, {
                context.showError(it)
                compat.text = " "
                compat.isChecked = !compat.isChecked
            }).addTo(mDisposables)
    }

    companion object {
        /**
         * Argument key holding the device serial, read by the device getter and also passed to
         * NotificationSoundFragment.
         */
        const val KEY_ID = "device_id"
    }
}
