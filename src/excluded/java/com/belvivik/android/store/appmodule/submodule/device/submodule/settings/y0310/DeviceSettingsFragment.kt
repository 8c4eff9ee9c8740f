/*
 * Shows one device's settings as a RecyclerView list and turns each row tap into a sub-screen, a
 * dialog or a direct action. Which rows appear depends on whether the current user owns the
 * device. The device is never stored: each access to the device getter looks it up in
 * DeviceRepository by the serial number held under KEY_ID in the arguments. onViewCreated attaches
 * a lazily built adapter that is kept for the fragment's lifetime and fills the name row. For
 * owners it also starts a device-info call and two firmware requests, and each result patches the
 * rows of a given type in place. Opening the firmware screen sets a flag that makes the next
 * onResume repeat those loads, and every Rx subscription made here is added to mDisposables.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0310

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.R
import base.R as BaseR
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.AboutDeviceFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.CameraStatusLightSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.CameraSwitchSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.CloudStorageSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.ModifyDeviceNameFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.NetworkDiagnosisFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.NotificationSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.RebootFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.SoundSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.TimeZoneSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UpdateFirmwareActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UserManagementFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.Y0310SeriesWatermarkSettingFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.face.FaceRecActivity
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.AppEventBus
import com.belvivik.android.store.other.util.setToolbarTitle
import com.belvivik.android.store.other.util.showRemoveDeviceDialog
import com.belvivik.android.store.other.util.showSubscriptionPlansDialog
import com.belvivik.android.store.other.util.showThrowable
import com.belvivik.android.store.other.util.showToast
import com.belvivik.android.wuuklib.util.UtilFile
import databinding.FragmentDeviceSettingsBinding
import dialog.DialogHelper
import dialog.addTo
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import repository.DeviceRepository
import rx.bindContext
import rx.checkResponse
import rx.logError
import rx.unwrapData

class DeviceSettingsFragment : BaseFragment() {
    companion object {
        // Key
        const val KEY_ID = "device_id"
        /**
         * Boolean argument that opens the firmware screen on the first view creation of an owned
         * device. onViewCreated writes it back to false in the same arguments bundle, and that
         * bundle persists when the view is recreated, so later recreations read false.
         */
        const val IS_FORCED_UPDATE = "is_forced_update"
    }

    /**
     * Holds the view binding only while a view exists. onCreateView sets it and onDestroyView sets
     * it to null, which is why onViewCreated and onDestroyView reach the RecyclerView through safe
     * calls.
     */
    private var _binding : FragmentDeviceSettingsBinding? = null
    /**
     * Scoped to the hosting activity, so the info stored through setDeviceInfo outlives this
     * fragment's view. That info is still present when the view is recreated after returning from
     * a sub-screen.
     */
    private val viewModel : DeviceSettingViewModel by activityViewModels()
    /**
     * Set just before launching the firmware screen. The next onResume consumes it and refetches
     * name, device info and both firmware values.
     */
    private var isUpdateData = false

    /**
     * Returns before setting the flag when the device cannot be found, so onResume will not
     * refresh for nothing.
     */
    private fun checkForFirmwareUpdates() {
        val device = device?: return
        isUpdateData = true
        // When the fragment is detached, no screen is launched, but isUpdateData has already been
        // set on the line above.
        context?.let {
            UpdateFirmwareActivity.start(it, device.sn)
        }
    }

    /**
     * Deletion runs on the io scheduler. doFinally hides the loading indicator on success, error
     * or disposal.
     */
    private fun clearCache() {
        // The loading indicator is shown on the calling thread before the Single is built.
        // doFinally below is what hides it again.
        showLoading()

        // Single.create runs this block on each subscription, here on the io scheduler. An
        // exception thrown by either path operation is caught and sent to onError, so it does not
        // escape the block.
        val disposable = Single.create<Unit> { emitter ->
            try {
                val file = UtilFile
                com.blankj.utilcode.util.i_2.f(file.getImagePath(device?.sn ?: ""))

                com.blankj.utilcode.util.i_2.f("${file.getFileRoot()}/${device?.sn ?: ""}")

                emitter.onSuccess(Unit)
            } catch (ex: Exception) {
                emitter.onError(ex)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { hideLoading() }
            .subscribe { _ ->
            }
        // Adding the subscription to mDisposables lets it be disposed with the others. doFinally
        // also runs on disposal, so the loading indicator is hidden in that case too.
        disposable.addTo(mDisposables)
    }

    /**
     * Patches the FIRMWARE row in place. For non-owners the row is absent, so indexOfFirst gives
     * -1 and nothing changes.
     */
    private fun fetchFirmware() {
        // The serial number falls back to an empty string when the device is missing. The value
        // reaching the first subscriber lambda is whatever checkResponse and unwrapData pass on.
        // Any error ends in the empty error lambda, so the row keeps the firmware it already had.
        val disposable = DeviceService.getFirmware(device?.sn ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResponse()
            .unwrapData()
            .logError()
            .subscribe({ firmware ->
                val idx = adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                // The FIRMWARE index is looked up when the result arrives, not when the request is
                // made. It therefore matches the list as it stands at delivery.
                if (idx != -1) {
                    // Mutates the section object held in adapter.data. notifyItemChanged then
                    // rebinds only that position, not the whole list.
                    adapter.data[idx].firmware = firmware
                    adapter.notifyItemChanged(idx)
                }
            }, { _ -> })
        disposable.addTo(mDisposables)
    }

    /**
     * Requests by the numeric value of the device type, falling back to 0 when the device or its
     * type is null. This call and fetchFirmware run independently and may complete in either
     * order. Each writes only its own field of the FIRMWARE row: firmware here, latestFirmware
     * there.
     */
    private fun fetchLatestFirmware() {
        // Only the y0310 entry of the latest-firmware response is used for this row.
        val disposable = DeviceService.getLatestFirmware(device?.type?.value ?: 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResponse()
            .unwrapData()
            .map { it.y0310 }
            .logError()
            .subscribe({ firmware ->
                val idx = adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                if (idx != -1) {
                    adapter.data[idx].latestFirmware = firmware
                    adapter.notifyItemChanged(idx)
                }
            }, { _ -> })
        disposable.addTo(mDisposables)
    }

    /**
     * When the device reports needFormat == 1, the prompt is a yes/cancel dialog with its own
     * text. Otherwise a titled ok/cancel warning is shown. Both branches run the same format call.
     */
    private fun formatSDCard() {
        // Reads the info that getDeviceInfo stored in the view model. Until that call has
        // succeeded the value is null, and the else branch with the titled warning is used.
        val info = viewModel.getDeviceInfo()
        if (info != null && info.needFormat == 1) {
            // When device or its p2p is null, the whole safe-call chain in the confirm callback
            // short-circuits. Nothing is sent, no toast is shown and nothing is added to
            // mDisposables.
            DialogHelper.showTwoOptionsAlertDialog(requireContext(),
                content = getString(R.string.settings_tips8),
                confirmText = getString(R.string.dialog_action_yes),
                cancelText = getString(R.string.dialog_action_cancel),
                singleConfirm = {
                    device?.p2p?.formatSdCard()
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.bindContext(requireContext())
                        ?.logError()
                        ?.subscribe({
                            // Success path order: toast, then a fresh getDeviceInfo so the rows
                            // and the view model pick up the new card state, then clearCache with
                            // its loading indicator.
                            context.showToast(getString(R.string.settings_tips3))

                            // After a successful format, re-read device info so the SD row shows
                            // the new state, then delete this device's local image and file
                            // folders.
                            getDeviceInfo()
                            clearCache()
                        }, { throwable ->
                            context.showThrowable(throwable)
                        })
                        ?.addTo(mDisposables)
                })
        } else {
            DialogHelper.showTwoOptionsAlertDialog(requireContext(),
                title = getString(R.string.settings_tips1),
                content = getString(R.string.settings_tips2),
                confirmText = getString(R.string.dialog_action_ok),
                cancelText = getString(R.string.dialog_action_cancel),
                singleConfirm = {
                    device?.p2p?.formatSdCard()
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.bindContext(requireContext())
                        ?.logError()
                        ?.subscribe({
                            context.showToast(getString(R.string.settings_tips3))

                            getDeviceInfo()
                            clearCache()
                        }, { throwable ->
                            context.showThrowable(throwable)
                        })
                        ?.addTo(mDisposables)
                })
        }
    }

    /**
     * One info result feeds the SD_CARD, WIFI and TIME_ZONE rows, the activity-scoped view model
     * (read by formatSDCard and the MOTION entry) and the repository device. Rows missing from the
     * current list are skipped. Failures are only logged and leave the old values in place.
     */
    private fun getDeviceInfo() {
        // No subscribeOn is applied, so the request runs on whatever thread p2p.getDeviceInfo
        // uses. observeOn moves the result to the main thread before the adapter is touched. When
        // device or p2p is null the disposable is null and the addTo call below is skipped.
        val disposable = device?.p2p?.getDeviceInfo()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.logError()
            ?.subscribe({ info ->
                val idx = adapter.data.indexOfFirst { it.t == DeviceSetting.SD_CARD }
                if (idx != -1) {
                    // Navigation reads the SD_CARD row's info: the SD_CARD tap checks needFormat
                    // and the RECORDING_MODE tap checks totalSize. Both therefore see this newest
                    // value after the row is patched.
                    adapter.data[idx].info = info
                    adapter.notifyItemChanged(idx)
                }

                val wifiIdx = adapter.data.indexOfFirst { it.t == DeviceSetting.WIFI }
                if (wifiIdx != -1) {
                    adapter.data[wifiIdx].info = info
                    adapter.notifyItemChanged(wifiIdx)
                }

                val timeZoneIdx = adapter.data.indexOfFirst { it.t == DeviceSetting.TIME_ZONE }
                if (timeZoneIdx != -1) {
                    adapter.data[timeZoneIdx].info = info
                    adapter.notifyItemChanged(timeZoneIdx)
                }

                // MOTION navigation and the needFormat branch of formatSDCard read this value
                // back. Before this line has run once, a MOTION tap does nothing and formatting
                // always uses the generic warning.
                viewModel.setDeviceInfo(info)

                // Goes through the getter again, so it writes to whatever device the repository
                // holds now.
                device?.info = info
            }, { throwable ->
                com.blankj.utilcode.util.p_2.s("获取设备详情失败,error:$throwable")
            })
        disposable?.addTo(mDisposables)
    }

    /**
     * Copies the repository's current name into the name row. Called on creation and again on the
     * refreshing onResume.
     */
    private fun getDeviceName() {
        // Makes no network call and copies whatever name the repository's device holds now. A
        // replace transaction destroys this view, and returning through the back stack creates it
        // again, so onViewCreated calls this after each sub-screen closes.
        val idx = adapter.data.indexOfFirst { it.t == DeviceSetting.DEVICE_NAME_Y0310 }
        if (idx != -1) {
            // A null device writes null into the row's name.
            adapter.data[idx].name = device?.name
            adapter.notifyItemChanged(idx)
        }
    }

    /**
     * Returns without showing anything when detached. The only wired button dismisses the sheet.
     */
    private fun goHelpStep() {
        val context = context?: return

        // WRAP_CONTENT sizes the bottom sheet to the custom layout.
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(viewRes = R.layout.bottom_sheet_onboard_default)
        val view = dialog.view
        val subTitle = view.findViewById<TextView>(R.id.subTitle)
        val noBtn: View = view.findViewById<MaterialButton>(R.id.noBtn)
        // getText keeps any styling stored in the string resource, whereas getString would return
        // plain text.
        subTitle.text = getText(R.string.device_settings_update_firmware_help_3)
        noBtn.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Lazy, so it is inflated on first access, when the adapter is built during the first
     * onViewCreated. It calls requireContext() at that point and belongs to the adapter from then
     * on, so later view recreations reuse this same footer.
     */
    private val footerView by lazy {
        View.inflate(requireContext(), R.layout.view_footer_device_settings, null).apply {
            findViewById<TextView>(R.id.removeBtn).setOnClickListener {
                // Owners pick in a dialog whether to also drop the subscription, and that choice
                // is offered only when one exists. Non-owners are removed immediately, without a
                // dialog.
                if (device?.isOwned == true) {
                    // The Boolean only decides whether the dialog offers to drop the subscription.
                    // Inside the callback the subscription id is read again through the device
                    // getter. Example: an owner with a subscription who chooses to drop it gets
                    // remove(id). Choosing to keep it, or having no subscription, gives
                    // remove(null).
                    requireContext().showRemoveDeviceDialog(device?.subscription?.id != null) { removeSubscription ->
                        remove(if (removeSubscription) device?.subscription?.id else null)
                    }
                } else {
                    remove()
                }
            }
        }
    }

    /**
     * Built once, on first access, from the ownership seen at that moment. A later ownership
     * change does not rebuild the list. Non-owners get only name, notification and about rows.
     */
    private val itemList by lazy {
        // Snapshot the getter once so the ownership check and the list choice use the same lookup.
        val device = device
        if (device?.isOwned == true) {
            // Each untyped DeviceSettingSection() starts a group, and isLastOne marks that group's
            // final row.
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0310),
                DeviceSettingSection(DeviceSetting.SD_CARD),
                DeviceSettingSection(DeviceSetting.RECORDING_MODE),
                DeviceSettingSection(DeviceSetting.CLOUD_STORAGE),
                DeviceSettingSection(DeviceSetting.WATERMARK_AND_TIME),
                DeviceSettingSection(DeviceSetting.WIFI, isLastOne = true),
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.MOTION),
                DeviceSettingSection(DeviceSetting.SOUND),
                DeviceSettingSection(DeviceSetting.NOTIFICATION),
                DeviceSettingSection(DeviceSetting.CAMERA_SWITCH),
                DeviceSettingSection(DeviceSetting.STATUS_LIGHT),
                DeviceSettingSection(DeviceSetting.SCREEN_FLIP),
                DeviceSettingSection(DeviceSetting.FIRMWARE),
                DeviceSettingSection(DeviceSetting.NIGHT_VISION),
                DeviceSettingSection(DeviceSetting.TIME_ZONE, isLastOne = true),
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.USER_MANAGEMENT),
                DeviceSettingSection(DeviceSetting.NETWORK_DIAGNOSIS),
                DeviceSettingSection(DeviceSetting.REBOOT),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, isLastOne = true)
            )
        } else {
            // Non-owners get the name refresh from getDeviceName and nothing else, because the
            // device-info and firmware loads are started only for owners. Taps can reach only the
            // name, notification and about screens.
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0310),
                DeviceSettingSection(DeviceSetting.NOTIFICATION),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, isLastOne = true)
            )
        }
    }

    /**
     * The adapter and its footer outlive the view: onDestroyView only detaches them, and
     * onViewCreated reattaches this same instance, keeping the rows patched in place so far.
     */
    private val adapter by lazy {
        // adapter.data is what every patch method searches by row type t. The patch methods change
        // sections inside it rather than replacing the list.
        DeviceSettingAdapter(itemList).apply {
            // The footer is added once, when the adapter is built. Attaching the same adapter
            // again in a later onViewCreated does not add a second footer.
            addFooterView(footerView)
            // Positions for which getItem returns null are ignored, so such a tap does nothing.
            setOnItemClickListener { _, _, position ->
                getItem(position)?.let {
                    navigate(it)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The base class's onCreateView runs for its side effects, but its returned view is
        // discarded in favour of the binding root.
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentDeviceSettingsBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * Clear the RecyclerView's layout manager and adapter so the retained adapter stops
     * referencing the destroyed view hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding?.recyclerView?.layoutManager = null
        _binding?.recyclerView?.adapter = null
        _binding = null
    }

    /**
     * Refreshes only when the flag was set, so an ordinary resume does not repeat the fetches
     * already made in onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        if (isUpdateData) {
            isUpdateData = false
            getDeviceName()
            device?.let {
                // Non-owners get only the name refresh, matching the rows their list contains.
                if (it.isOwned) {
                    getDeviceInfo()
                    fetchFirmware()
                    fetchLatestFirmware()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(getString(R.string.settings_title))

        // A new LinearLayoutManager is created on each view creation, because onDestroyView set
        // the previous one to null.
        _binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        _binding?.recyclerView?.adapter = adapter

        // Runs for every user. Returning from any replaced sub-screen comes through here again, so
        // for owners the device-info and firmware loads below are repeated at that point as well.
        getDeviceName()
        device?.let {
            if (it.isOwned) {
                getDeviceInfo()
                fetchFirmware()
                fetchLatestFirmware()

                // A forced update opens the firmware screen straight away, and only for owned
                // devices. A missing arguments bundle yields null, which does not trigger it.
                if (isForcedUpdate == true) {
                    // Clearing the argument before launching means that when the view is later
                    // recreated the getter reads false, and the firmware screen is not reopened.
                    arguments?.putBoolean(IS_FORCED_UPDATE, false)
                    checkForFirmwareUpdates()
                }
            }
        }
    }

    /**
     * Valid only between onCreateView and onDestroyView. Outside that window the `!!` throws.
     */
    private val binding: FragmentDeviceSettingsBinding
        get() {
            return _binding!!
        }

    // Custom Getter
    internal val device: Device? get() {
        // Looked up again on each access, so it follows changes in the repository. The result is
        // null when there are no arguments, when the key is absent, or when findDevice returns
        // null, and callers treat that as no device.
        return (arguments?.getString(KEY_ID))?.let { id ->
            DeviceRepository.findDevice(id)
        }
    }

    /**
     * Defaults to false when the key is absent, and is null only when there are no arguments.
     */
    private val isForcedUpdate: Boolean? get() = arguments?.getBoolean(IS_FORCED_UPDATE, false)

    // Action
    private fun navigate(item: DeviceSettingSection) {
        // Each fragment branch passes the serial number under KEY_ID, or null when the device is
        // missing. Each one commits its transaction on parentFragmentManager at once, with the
        // same four slide animations for enter, exit, pop-enter and pop-exit.
        when(item.t) {
            DeviceSetting.DEVICE_NAME_Y0310 -> {
                // Every sub-screen replaces content_frame. Its simple class name serves as both
                // the fragment tag and the back-stack name, so Back returns here.
                val manager = parentFragmentManager
                val transaction = manager.beginTransaction().apply {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, ModifyDeviceNameFragment::class.java, bundleOf(
                        DeviceSettingsFragment.KEY_ID to device?.sn), ModifyDeviceNameFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
                }
                transaction.commit()
            }
            DeviceSetting.CAMERA_SWITCH -> {
                val manager = parentFragmentManager
                val transaction = manager.beginTransaction().apply {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, CameraSwitchSettingFragment::class.java, bundleOf(
                        DeviceSettingsFragment.KEY_ID to device?.sn), CameraSwitchSettingFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(CameraSwitchSettingFragment::class.java.simpleName)
                }
                transaction.commit()
            }
            // Formatting is offered only when sdInfo reports a nonzero totalSize or info is
            // flagged needFormat == 1. A null sdInfo counts as no card.
            DeviceSetting.SD_CARD -> {
                val sd = item.sdInfo
                val info = item.info
                // Example: sdInfo null and needFormat 1 gives hasSD false, but formatSDCard still
                // runs. A totalSize of 0 with needFormat 0 does nothing. A totalSize of 32 with
                // any needFormat formats.
                var hasSD = sd?.let { it.totalSize != 0L } ?: false
                if (hasSD || info?.needFormat == 1) {
                    formatSDCard()
                }
            }
            DeviceSetting.RECORDING_MODE -> {
                // hasSD is false when there is no SD_CARD row or its info has not loaded yet. It
                // is passed on as "has_sd".
                val idx = adapter.data.indexOfFirst { it.t == DeviceSetting.SD_CARD }
                val hasSD = if (idx != -1) {
                    // This check reads totalSize from the row's info, while the SD_CARD tap reads
                    // it from sdInfo. Example: info with a totalSize of 0 gives has_sd false, and
                    // info with a totalSize of 64 gives true.
                    adapter.data[idx].info != null && adapter.data[idx].info?.totalSize != 0L
                } else false

                val manager = parentFragmentManager
                val transaction = manager.beginTransaction().apply {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, RecordingModeSettingFragment::class.java, bundleOf(
                        DeviceSettingsFragment.KEY_ID to device?.sn, "has_sd" to hasSD), RecordingModeSettingFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(RecordingModeSettingFragment::class.java.simpleName)
                }
                transaction.commit()
            }
            DeviceSetting.CLOUD_STORAGE -> {
                val manager = parentFragmentManager
                val transaction = manager.beginTransaction().apply {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, CloudStorageSettingFragment::class.java, bundleOf(
                        DeviceSettingsFragment.KEY_ID to device?.sn), CloudStorageSettingFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(CloudStorageSettingFragment::class.java.simpleName)
                }
                transaction.commit()
            }
            DeviceSetting.WATERMARK_AND_TIME -> {
                val manager = parentFragmentManager
                val transaction = manager.beginTransaction().apply {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, Y0310SeriesWatermarkSettingFragment::class.java, bundleOf(
                        DeviceSettingsFragment.KEY_ID to device?.sn), Y0310SeriesWatermarkSettingFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(Y0310SeriesWatermarkSettingFragment::class.java.simpleName)
                }
                transaction.commit()
            }
            DeviceSetting.MOTION -> {
                // Does nothing until getDeviceInfo has stored info in the view model, because the
                // motion screen needs pirSensibility from it.
                if (viewModel.getDeviceInfo() != null) {
                    val manager: FragmentManager = parentFragmentManager
                    val transaction = manager.beginTransaction().apply {
                        setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                            BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                        replace(R.id.content_frame, NewMotionSettingFragment::class.java, bundleOf(
                            DeviceSettingsFragment.KEY_ID to device?.sn,
                            "pir_sensibility" to viewModel.getDeviceInfo()?.pirSensibility), NewMotionSettingFragment::class.java.simpleName)
                        setReorderingAllowed(true)
                        addToBackStack(NewMotionSettingFragment::class.java.simpleName)
                    }
                    transaction.commit()
                }
            }
            DeviceSetting.SOUND -> {
                val manager = parentFragmentManager
                val transaction = manager.beginTransaction().apply {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, SoundSettingFragment::class.java, bundleOf(
                        DeviceSettingsFragment.KEY_ID to device?.sn), SoundSettingFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(SoundSettingFragment::class.java.simpleName)
                }
                transaction.commit()
            }
            DeviceSetting.NOTIFICATION -> {
                val manager = parentFragmentManager
                val transaction = manager.beginTransaction().apply {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, NotificationSettingFragment::class.java, bundleOf(
                        DeviceSettingsFragment.KEY_ID to device?.sn), NotificationSettingFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(NotificationSettingFragment::class.java.simpleName)
                }
                transaction.commit()
            }
            DeviceSetting.SCREEN_FLIP -> {
                val manager = parentFragmentManager
                val transaction = manager.beginTransaction().apply {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, ScreenFlipSettingFragment::class.java, bundleOf(
                        DeviceSettingsFragment.KEY_ID to device?.sn), ScreenFlipSettingFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(ScreenFlipSettingFragment::class.java.simpleName)
                }
                transaction.commit()
            }
            DeviceSetting.VIDEO_QUALITY -> {
                val manager = parentFragmentManager
                val transaction = manager.beginTransaction().apply {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, VideoQualitySettingFragment::class.java, bundleOf(
                        DeviceSettingsFragment.KEY_ID to device?.sn), VideoQualitySettingFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(VideoQualitySettingFragment::class.java.simpleName)
                }
                transaction.commit()
            }
            DeviceSetting.FIRMWARE -> {
                // Tapping the row sets the refresh flag before launching, so when the user comes
                // back, onResume reloads the name, the info and both firmware values.
                checkForFirmwareUpdates()
            }
            DeviceSetting.NIGHT_VISION -> {
                val manager = parentFragmentManager
                val transaction = manager.beginTransaction().apply {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, NightVisionSettingFragment::class.java, bundleOf(
                        DeviceSettingsFragment.KEY_ID to device?.sn), NightVisionSettingFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(NightVisionSettingFragment::class.java.simpleName)
                }
                transaction.commit()
            }
            DeviceSetting.TIME_ZONE -> {
                val manager = parentFragmentManager
                val transaction = manager.beginTransaction().apply {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, TimeZoneSettingFragment::class.java, bundleOf(
                        DeviceSettingsFragment.KEY_ID to device?.sn), TimeZoneSettingFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(TimeZoneSettingFragment::class.java.simpleName)
                }
                transaction.commit()
            }
            DeviceSetting.USER_MANAGEMENT -> {
                val manager = parentFragmentManager
                val transaction = manager.beginTransaction().apply {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, UserManagementFragment::class.java, bundleOf(
                        DeviceSettingsFragment.KEY_ID to device?.sn), UserManagementFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(UserManagementFragment::class.java.simpleName)
                }
                transaction.commit()
            }
            DeviceSetting.FACE -> {
                // Launched as an activity, not a fragment transaction. When the device is missing
                // an empty serial number is passed.
                FaceRecActivity.start(context, device?.sn?: "")
            }
            DeviceSetting.NETWORK_DIAGNOSIS -> {
                val manager = parentFragmentManager
                val transaction = manager.beginTransaction().apply {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, NetworkDiagnosisFragment::class.java, bundleOf(
                        DeviceSettingsFragment.KEY_ID to device?.sn), NetworkDiagnosisFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(NetworkDiagnosisFragment::class.java.simpleName)
                }
                transaction.commit()
            }
            DeviceSetting.ABOUT_DEVICE -> {
                val manager = parentFragmentManager
                val transaction = manager.beginTransaction().apply {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, AboutDeviceFragment::class.java, bundleOf(
                        DeviceSettingsFragment.KEY_ID to device?.sn), AboutDeviceFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(AboutDeviceFragment::class.java.simpleName)
                }
                transaction.commit()
            }
            DeviceSetting.STATUS_LIGHT -> {
                val manager = parentFragmentManager
                val transaction = manager.beginTransaction().apply {
                    setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                    replace(R.id.content_frame, CameraStatusLightSettingFragment::class.java, bundleOf(
                        DeviceSettingsFragment.KEY_ID to device?.sn), CameraStatusLightSettingFragment::class.java.simpleName)
                    setReorderingAllowed(true)
                    addToBackStack(CameraStatusLightSettingFragment::class.java.simpleName)
                }
                transaction.commit()
            }
            DeviceSetting.REBOOT -> {
                // Rebooting needs confirmation first. RebootFragment is opened only from the
                // confirm callback.
                DialogHelper.showTwoOptionsAlertDialog(requireContext(),
                    content = getString(R.string.device_settings_reboot_dialog),
                    confirmText = getString(R.string.dialog_action_ok),
                    cancelText = getString(R.string.dialog_action_cancel),
                    singleConfirm = {
                        val manager = parentFragmentManager
                        val transaction = manager.beginTransaction().apply {
                            setCustomAnimations(BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                                BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out)
                            replace(R.id.content_frame, RebootFragment::class.java, bundleOf(
                                DeviceSettingsFragment.KEY_ID to device?.sn), RebootFragment::class.java.simpleName)
                            setReorderingAllowed(true)
                            addToBackStack(RebootFragment::class.java.simpleName)
                        }
                        transaction.commit()
                    })
            }
            else -> {  }
        }
    }

    /**
     * Does nothing when the device or its serial number is unavailable. Success broadcasts the
     * serial number on the device-removed event and closes the hosting activity.
     */
    internal fun remove(comment: String? = null) {
        device?.sn?.let { deviceId ->
            DeviceService.removeDevice(deviceId, comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindContext(requireContext())
                .checkResponse()
                .logError("DeviceSettings")
                .subscribe({
                    // Posted with the serial number as the payload before the hosting activity is
                    // finished.
                    AppEventBus.getDeviceRemovedEvent().post(deviceId)

                    activity?.finish()
                }, { throwable ->
                    if (throwable is HTTPServiceException && throwable.code == 1033) {
                        AppEventBus.getDeviceRemovedEvent().post(deviceId)

                        context?.showSubscriptionPlansDialog {
                            activity?.finish()
                        }
                    } else {
                        // Every other error is shown to the user, and the settings screen stays
                        // open.
                        context.showThrowable(throwable)
                    }
                }).addTo(mDisposables)
        }
    }

    /**
     * Shows nothing when the fragment is not attached to a context.
     */
    private fun showMessageDialog(message: String) {
        context?.let {
            DialogHelper.showTwoOptionsAlertDialog(it,
                content = message,
                confirmText = getString(R.string.dialog_action_ok)
            )
        }
    }
}
