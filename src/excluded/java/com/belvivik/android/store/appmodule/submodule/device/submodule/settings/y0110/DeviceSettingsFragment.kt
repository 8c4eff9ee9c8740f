/*
 * Shows the settings list for one camera device, whose serial arrives in the arguments under
 * KEY_ID and is looked up in DeviceRepository on every read. For owned devices the fragment loads
 * device info over the device's p2p link and firmware data from DeviceService. It does so when the
 * view is created and again after the firmware activity returns, writing each result into the
 * matching adapter row and redrawing only that row. Tapping a row pushes a detail fragment onto
 * the parent back stack, starts an activity, or opens a confirmation dialog. Removal runs optional
 * cleanup steps in order through SequentialTask and ends with a server unbind that finishes the
 * activity.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.chad.library.adapter.base.BaseQuickAdapter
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
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial.FacialRecActivity
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.facial.FacialSentryModeFragment
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceSetting
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.SequentialTask
import com.belvivik.android.store.other.util.setTitle
import com.belvivik.android.store.other.util.showError
import com.belvivik.android.store.other.util.showMessage
import com.belvivik.android.store.other.util.showRemoveDeviceWithOptionsDialog
import com.belvivik.android.store.other.util.showSubscriptionPlansDialog
import com.belvivik.android.wuuklib.util.UtilFile
import databinding.FragmentDeviceSettingsBinding
import dialog.DialogHelper
import dialog.DisposableUtils
import baseres.R as BaseR
import res.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import rx.RxUtils
import repository.DeviceRepository

/**
 * Every Rx subscription below is registered in mDisposables through DisposableUtils.add. Row state
 * lives in the adapter's data list, which outlives the view, so results that arrive while the view
 * is gone still land in the rows.
 */
class DeviceSettingsFragment : BaseFragment() {

    private var _binding: FragmentDeviceSettingsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * from the !! operator, which is why the lifecycle methods below use _binding with safe calls.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so the device info stored here by getDeviceInfo survives this
     * fragment being replaced. Any fragment in the same activity that asks for this view model
     * type sees the same value.
     */
    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    /**
     * Not cached: each read parses the arguments and queries DeviceRepository again. It is null
     * when there are no arguments, no KEY_ID entry, or no device for that serial, so methods that
     * need one stable value copy it into a local first.
     */
    private val device: Device?
        get() = arguments?.getString(KEY_ID)?.let { DeviceRepository.getDevice(it) }

    /**
     * Returns null when the fragment has no arguments, and false when arguments exist but the flag
     * is absent; callers compare with true so both cases mean no forced update.
     */
    private fun isForcedUpdate(): Boolean? =
        arguments?.getBoolean(IS_FORCED_UPDATE, false)

    /**
     * Set just before the firmware activity starts, so the next onResume, which runs on return,
     * reloads the rows once and clears the flag again.
     */
    private var isUpdateData: Boolean = false

    /**
     * Inflated once per fragment instance, on first use of the adapter. Its remove button is what
     * starts the removal flow through onRemoveClick.
     */
    private val footerView by lazy {
        val inflate = View.inflate(requireContext(), R.layout.view_footer_device_settings, null)
        inflate.findViewById<TextView>(R.id.removeBtn).setOnClickListener { onRemoveClick(it) }
        inflate
    }

    /**
     * Chosen once, on first use, from the ownership seen at that moment. Owned devices get 24
     * entries, others get 5: name, notification, paired devices, about and one argument-less
     * entry. The fetch methods locate rows by setting with indexOfFirst, not by fixed index.
     */
    private val itemList by lazy {
        if (device?.isOwned == true) {
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0110),
                DeviceSettingSection(DeviceSetting.SD_CARD),
                DeviceSettingSection(DeviceSetting.FACIAL),
                DeviceSettingSection(DeviceSetting.SENTRY_MODE),
                DeviceSettingSection(DeviceSetting.RECORDING_MODE),
                DeviceSettingSection(DeviceSetting.CLOUD_STORAGE),
                DeviceSettingSection(DeviceSetting.WATERMARK_AND_TIME),
                DeviceSettingSection(DeviceSetting.WIFI, true),
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.MOTION),
                DeviceSettingSection(DeviceSetting.SOUND),
                DeviceSettingSection(DeviceSetting.NOTIFICATION),
                DeviceSettingSection(DeviceSetting.CAMERA_SWITCH),
                DeviceSettingSection(DeviceSetting.STATUS_LIGHT),
                DeviceSettingSection(DeviceSetting.PAIRED_DEVICES),
                DeviceSettingSection(DeviceSetting.FIRMWARE),
                DeviceSettingSection(DeviceSetting.LIGHT),
                DeviceSettingSection(DeviceSetting.NIGHT_VISION),
                DeviceSettingSection(DeviceSetting.TIME_ZONE, true),
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.USER_MANAGEMENT),
                DeviceSettingSection(DeviceSetting.NETWORK_DIAGNOSIS),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true)
            )
        } else {
            listOf(
                DeviceSettingSection(),
                DeviceSettingSection(DeviceSetting.DEVICE_NAME_Y0110),
                DeviceSettingSection(DeviceSetting.NOTIFICATION),
                DeviceSettingSection(DeviceSetting.PAIRED_DEVICES),
                DeviceSettingSection(DeviceSetting.ABOUT_DEVICE, true)
            )
        }
    }

    /**
     * Created once and kept across view recreation: onViewCreated attaches it to the RecyclerView
     * and onDestroyView detaches it. Fetch results are written straight into its data list.
     */
    private val adapter by lazy {
        DeviceSettingAdapter(itemList).apply {
            addFooterView(footerView)
            setOnItemClickListener(::onItemClick)
        }
    }

    /**
     * Owners get the options dialog, told whether the device has a subscription id, and their
     * three choices go to removeWork. Non-owners skip the options and unbind at once without a
     * subscription id.
     */
    private fun onRemoveClick(v: View) {
        if (device?.isOwned == true) {
            requireContext().showRemoveDeviceWithOptionsDialog(
                device?.subscription?.id != null
            ) { isSubscription, isCloudStorage, isDeleteFile ->
                removeWork(isSubscription, isCloudStorage, isDeleteFile)
            }
        } else {
            remove()
        }
    }

    /**
     * Reads the row from this fragment's adapter by position rather than from the adapter
     * argument; a null item is skipped.
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = this.adapter.getItem(position)
        item?.let { navigate(it) }
    }

    /**
     * Does nothing when the device cannot be resolved. Otherwise it raises isUpdateData before
     * starting the activity, so the rows are reloaded in onResume after the firmware screen
     * closes.
     */
    private fun checkForFirmwareUpdates() {
        val device = device ?: return
        isUpdateData = true
        context?.let { UpdateFirmwareActivity.start(it, device.sn) }
    }

    /**
     * Both deletions run inside one Single on the io scheduler. doFinally then hides the loading
     * indicator on the main thread whether they succeed or throw.
     */
    private fun clearCache() {
        showLoading()
        val disposable = Single.create<Unit> { emitter ->
            try {
                com.blankj.utilcode.util.i_2.f(UtilFile.getImagePath(device?.sn ?: ""))
                com.blankj.utilcode.util.i_2.f("${UtilFile.getRootPath()}/${device?.sn ?: ""}")
                emitter.onSuccess(Unit)
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { hideLoading() }
            .subscribe {}
        DisposableUtils.add(disposable, mDisposables)
    }

    /**
     * onCallBack runs on both success and error of deleteAll, so the removal chain in removeWork
     * moves on whether or not the deletion worked.
     */
    private fun delAllDevice(onCallBack: () -> Unit) {
        val device = this.device ?: return
        val disposable = device.p2p.deleteAll()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onCallBack()
            }, {
                onCallBack()
            })
        DisposableUtils.add(disposable, mDisposables)
    }

    /**
     * Loads the firmware currently on the device and stores it on the FIRMWARE row. The Single is
     * wrapped by handleError, then handleNetwork, then withLoading, innermost first. When no
     * FIRMWARE row exists the result is dropped.
     */
    private fun fetchFirmware() {
        val single = DeviceService.getFirmware(device?.sn ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val disposable =
            RxUtils.withLoading(RxUtils.handleNetwork(RxUtils.handleError(single)))
                .subscribe { firmware ->
                    val position = adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                    if (position != -1) {
                        adapter.data[position].firmware = firmware
                        adapter.notifyItemChanged(position)
                    }
                }
        DisposableUtils.add(disposable, mDisposables)
    }

    /**
     * Requests the firmware list for the device type, using 0 when the type is unknown. It keeps
     * only the list's y0110 entry as the latest firmware for the FIRMWARE row.
     */
    private fun fetchLatestFirmware() {
        val single = DeviceService.getFirmwareList(device?.type?.value ?: 0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val disposable =
            RxUtils.withLoading(RxUtils.handleNetwork(RxUtils.handleError(single)).map { it.y0110 })
                .subscribe { firmware ->
                    val position = adapter.data.indexOfFirst { it.t == DeviceSetting.FIRMWARE }
                    if (position != -1) {
                        adapter.data[position].latestFirmware = firmware
                        adapter.notifyItemChanged(position)
                    }
                }
        DisposableUtils.add(disposable, mDisposables)
    }

    /**
     * The choice reads viewModel.deviceInfo, so it reflects the last successful getDeviceInfo. Any
     * value other than 1, or no info yet, gives the titled dialog; both dialogs confirm through
     * confirmFormat.
     */
    private fun formatSDCard() {
        // The prompt depends on whether the card reports that it needs formatting
        if (viewModel.deviceInfo?.needFormat == 1) {
            DialogHelper.show(requireContext(),
                null,
                getString(R.string.settings_tips8),
                null,
                getString(R.string.dialog_action_yes),
                getString(R.string.dialog_action_cancel),
                onPositive = (::confirmFormat)
            )
        } else {
            DialogHelper.show(requireContext(),
                getString(R.string.settings_tips1),
                getString(R.string.settings_tips2),
                null,
                getString(R.string.dialog_action_ok),
                getString(R.string.dialog_action_cancel),
                onPositive = (::confirmFormat)
            )
        }
    }

    /**
     * Each step is null-safe, so with no device or no p2p link nothing is sent and nothing is
     * subscribed. While the format runs, both a progress wrapper and the loading indicator are
     * shown.
     */
    private fun confirmFormat(dialog: MaterialDialog) {
        val disposable = device?.p2p?.formatSdCard()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.let { RxUtils.withProgress(it, requireContext()) }
            ?.let { RxUtils.withLoading(it) }
            ?.subscribe(::onFormatSucceeded, ::onFormatFailed)
        disposable?.let { it1 -> DisposableUtils.add(it1, mDisposables) }
    }

    /**
     * After a successful format, re-reads device info so the SD row and viewModel.deviceInfo show
     * the new card state, then deletes this device's cached files.
     */
    private fun onFormatSucceeded(k: Unit) {
        context.showMessage(getString(R.string.settings_tips3))
        getDeviceInfo()
        clearCache()
    }

    private fun onFormatFailed(e: Throwable) {
        context.showError(e)
    }

    /**
     * One info object goes into the SD_CARD, WIFI and TIME_ZONE rows, each redrawn only if
     * present. It is then stored in the view model and on the repository's device object.
     * formatSDCard and the MOTION branch read it from the view model. On error no row and no
     * stored info changes.
     */
    private fun getDeviceInfo() {
        val disposable = device?.p2p?.getDeviceInfo()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.let { RxUtils.withLoading(it) }
            ?.subscribe({ info ->
                val position1 = adapter.data.indexOfFirst { it.t == DeviceSetting.SD_CARD }
                if (position1 != -1) {
                    adapter.data[position1].info = info
                    adapter.notifyItemChanged(position1)
                }
                val position2 = adapter.data.indexOfFirst { it.t == DeviceSetting.WIFI }
                if (position2 != -1) {
                    adapter.data[position2].info = info
                    adapter.notifyItemChanged(position2)
                }
                val position3 = adapter.data.indexOfFirst { it.t == DeviceSetting.TIME_ZONE }
                if (position3 != -1) {
                    adapter.data[position3].info = info
                    adapter.notifyItemChanged(position3)
                }
                viewModel.deviceInfo = info
                device?.info = info
            }, { e ->
                com.blankj.utilcode.util.p_2.s("获取设备详情失败,error:$e")
            })

        disposable?.let { it1 -> DisposableUtils.add(it1, mDisposables) }
    }

    /**
     * Copies the repository's current device name into the row whose setting is DEVICE_NAME_Y0310
     * and redraws only that row; when no row carries that setting it returns without change.
     */
    private fun getDeviceName() {
        val position = adapter.data.indexOfFirst { it.t == DeviceSetting.DEVICE_NAME_Y0310 }
        if (position == -1) {
            return
        }
        adapter.data[position].also { item ->
            item.name = device?.name
        }
        adapter.notifyItemChanged(position)
    }

    /**
     * Clears faceEnable and redraws before querying, so the row holds null until the p2p reply
     * arrives. On success the reply's isEnabled goes into the position found at the start; on
     * error the value stays null. With no FACIAL row it returns at once.
     */
    private fun getFaceInfo() {
        val position = adapter.data.indexOfFirst { it.t == DeviceSetting.FACIAL }
        if (position == -1) {
            return
        }
        adapter.data[position].also { item ->
            item.faceEnable = null
        }
        adapter.notifyItemChanged(position)

        val single = device?.p2p?.getFacialData()
            ?.observeOn(AndroidSchedulers.mainThread())

        val disposable = single?.subscribe(
            { data ->
                adapter.data[position].also { item ->
                    item.faceEnable = data.isEnabled
                }
                adapter.notifyItemChanged(position)
            }, {})
        disposable?.let { it1 -> DisposableUtils.add(it1, mDisposables) }
    }

    private fun goHelpStep() {
        val currentContext = context ?: return
        val dialog = MaterialDialog(currentContext, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(R.layout.bottom_sheet_onboard_default)

        val textView = dialog.view.findViewById<TextView>(R.id.subTitle)
        val button = dialog.view.findViewById<MaterialButton>(R.id.noBtn)
        textView.text = getText(R.string.device_settings_update_firmware_help_3)
        button.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Dispatches on the tapped row's setting. Most branches push a detail fragment into
     * R.id.content_frame through the parent fragment manager and pass the device serial under
     * KEY_ID; settings without a branch fall into the empty else.
     */
    private fun navigate(section: DeviceSettingSection) {
        when (section.t) {
            // Pattern shared by the fragment branches: slide animations for enter, exit, pop-enter
            // and pop-exit, then a replace tagged with the class's simple name. A back-stack entry
            // under the same name lets Back return to this list.
            DeviceSetting.DEVICE_NAME_Y0110 -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        ModifyDeviceNameFragment::class.java,
                        args,
                        ModifyDeviceNameFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(ModifyDeviceNameFragment::class.java.simpleName)
                }
            }
            DeviceSetting.CAMERA_SWITCH -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        CameraSwitchSettingFragment::class.java,
                        args,
                        CameraSwitchSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(CameraSwitchSettingFragment::class.java.simpleName)
                }
            }
            DeviceSetting.SD_CARD -> {
                // Example: sdInfo present with totalSize 0 and info.needFormat 0 does nothing.
                // sdInfo null but info.needFormat 1 opens the format dialog, as does any sdInfo
                // whose totalSize is non-zero, whatever needFormat is.
                if (section.sdInfo != null && section.sdInfo?.totalSize != 0L) {
                    formatSDCard()
                } else if (section.info?.needFormat == 1) {
                    formatSDCard()
                }
            }
            // Opens facial recognition as a separate activity rather than a fragment transaction.
            DeviceSetting.FACIAL -> {
                FacialRecActivity.start(context, device?.sn ?: "")
            }
            DeviceSetting.SENTRY_MODE -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        FacialSentryModeFragment::class.java,
                        args,
                        FacialSentryModeFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(FacialSentryModeFragment::class.java.simpleName)
                }
            }
            DeviceSetting.RECORDING_MODE -> {
                val position = adapter.data.indexOfFirst { it.t == DeviceSetting.SD_CARD }
                // Example: a missing SD row, a null info, or a totalSize of 0 each give
                // has_sd=false. Only loaded info with a non-zero size gives true, and the
                // recording screen receives that flag alongside the serial.
                val hasSD = position != -1 && adapter.data[position].info != null &&
                        adapter.data[position].info?.totalSize != 0L

                val args = bundleOf(KEY_ID to device?.sn , "has_sd" to hasSD)

                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        RecordingModeSettingFragment::class.java,
                        args,
                        RecordingModeSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(RecordingModeSettingFragment::class.java.simpleName)
                }
            }
            DeviceSetting.CLOUD_STORAGE -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        CloudStorageSettingFragment::class.java,
                        args,
                        CloudStorageSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(CloudStorageSettingFragment::class.java.simpleName)
                }
            }
            DeviceSetting.WATERMARK_AND_TIME -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        Y0310SeriesWatermarkSettingFragment::class.java,
                        args,
                        Y0310SeriesWatermarkSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(Y0310SeriesWatermarkSettingFragment::class.java.simpleName)
                }
            }
            DeviceSetting.TIME_ZONE -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        TimeZoneSettingFragment::class.java,
                        args,
                        TimeZoneSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(TimeZoneSettingFragment::class.java.simpleName)
                }
            }
            DeviceSetting.MOTION -> {
                // pirSensibility comes from the info that getDeviceInfo stores, so taps before
                // that call has succeeded are ignored.
                if (viewModel.deviceInfo == null) {
                    return
                }
                val args = bundleOf(
                    KEY_ID to device?.sn,
                    "pir_sensibility" to viewModel.deviceInfo?.pirSensibility
                )
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        NewMotionSettingFragment::class.java,
                        args,
                        NewMotionSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(NewMotionSettingFragment::class.java.simpleName)
                }
            }
            DeviceSetting.SOUND -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        SoundSettingFragment::class.java,
                        args,
                        SoundSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(SoundSettingFragment::class.java.simpleName)
                }
            }
            DeviceSetting.NOTIFICATION -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        NotificationSettingFragment::class.java,
                        args,
                        NotificationSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(NotificationSettingFragment::class.java.simpleName)
                }
            }
            DeviceSetting.SCREEN_FLIP -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        ScreenFlipSettingFragment::class.java,
                        args,
                        ScreenFlipSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(ScreenFlipSettingFragment::class.java.simpleName)
                }
            }
            DeviceSetting.VIDEO_QUALITY -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        VideoQualitySettingFragment::class.java,
                        args,
                        VideoQualitySettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(VideoQualitySettingFragment::class.java.simpleName)
                }
            }
            DeviceSetting.NETWORK_DIAGNOSIS -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        NetworkDiagnosisFragment::class.java,
                        args,
                        NetworkDiagnosisFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(NetworkDiagnosisFragment::class.java.simpleName)
                }
            }
            DeviceSetting.ABOUT_DEVICE -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        AboutDeviceFragment::class.java,
                        args,
                        AboutDeviceFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(AboutDeviceFragment::class.java.simpleName)
                }
            }
            DeviceSetting.PAIRED_DEVICES -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        PairedDevicesFragment::class.java,
                        args,
                        PairedDevicesFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(PairedDevicesFragment::class.java.simpleName)
                }
            }
            // Goes through checkForFirmwareUpdates so that returning from the firmware activity
            // triggers a refresh in onResume.
            DeviceSetting.FIRMWARE -> {
                checkForFirmwareUpdates()
            }
            DeviceSetting.LIGHT -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        LightSettingFragment::class.java,
                        args,
                        LightSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(LightSettingFragment::class.java.simpleName)
                }
            }
            DeviceSetting.NIGHT_VISION -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        NightVisionSettingFragment::class.java,
                        args,
                        NightVisionSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(NightVisionSettingFragment::class.java.simpleName)
                }
            }
            DeviceSetting.USER_MANAGEMENT -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        UserManagementFragment::class.java,
                        args,
                        UserManagementFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(UserManagementFragment::class.java.simpleName)
                }
            }
            DeviceSetting.STATUS_LIGHT -> {
                val args = bundleOf(KEY_ID to device?.sn)
                parentFragmentManager.commit {
                    setCustomAnimations(
                        BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                        BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
                    )
                    replace(
                        R.id.content_frame,
                        CameraStatusLightSettingFragment::class.java,
                        args,
                        CameraStatusLightSettingFragment::class.java.simpleName
                    )
                    setReorderingAllowed(true)
                    addToBackStack(CameraStatusLightSettingFragment::class.java.simpleName)
                }
            }
            // Asks for confirmation first; only the positive action pushes RebootFragment, through
            // onRebootConfirm.
            DeviceSetting.REBOOT -> {
                DialogHelper.show(requireContext(),
                    null,
                    getString(R.string.device_settings_reboot_dialog),
                    null,
                    getString(R.string.dialog_action_ok),
                    getString(R.string.dialog_action_cancel),
                    onPositive = (::onRebootConfirm)
                )
            }
            else -> {}
        }
    }

    /**
     * Same transaction as the navigate branches, pushing RebootFragment with the device serial.
     */
    private fun onRebootConfirm(dialog: MaterialDialog) {
        val args = bundleOf(KEY_ID to device?.sn)
        parentFragmentManager.commit {
            setCustomAnimations(
                BaseR.anim.slide_right_in, BaseR.anim.slide_fragment_left_out,
                BaseR.anim.slide_fragment_left_in, BaseR.anim.slide_right_out
            )
            replace(
                R.id.content_frame,
                RebootFragment::class.java,
                args,
                RebootFragment::class.java.simpleName
            )
            setReorderingAllowed(true)
            addToBackStack(RebootFragment::class.java.simpleName)
        }
    }

    /**
     * Unbinds the device on the server, passing subscriptionId when the caller chose to handle the
     * subscription too. It returns early if the device or its serial cannot be resolved. The
     * loading indicator is tagged DeviceSettings.
     */
    private fun remove(subscriptionId:String? = null) {
        val device = this.device ?: return
        val deviceId = device.sn ?: return
        val single = DeviceService.unbindDevice(deviceId, subscriptionId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val disposable = RxUtils.withLoadingTag(RxUtils.handleError(single), "DeviceSettings")
            .subscribe({
                hideLoading()
                // The device is dropped from the local manager before the activity finishes, so
                // the screens behind no longer see it.
                DeviceBoundStore.instance.deviceManager.removeDevice(deviceId)
                activity?.finish()
            }, {
                // For an HTTPServiceException with code 1033 the device is still removed locally
                // and the subscription plans dialog is shown; the activity finishes only from that
                // dialog's callback. Any other error is shown and the screen stays open.
                if (it is HTTPServiceException && it.code == 1033) {
                    DeviceBoundStore.instance.deviceManager.removeDevice(deviceId)
                    context?.showSubscriptionPlansDialog {
                        activity?.finish()
                    }
                } else {
                    context.showError(it)
                }
                hideLoading()
            })
        DisposableUtils.add(disposable, mDisposables)
    }

    /**
     * Runs three steps strictly in order, each starting only after the previous one calls
     * complete.next. Example: isDeleteFile=false, isCloudStorage=true, isSubscription=true skips
     * the deletion, waits for viewModel.removeDevice, then unbinds with the device's subscription
     * id. The loading shown here is hidden in remove's callbacks.
     */
    fun removeWork(isSubscription:Boolean,isCloudStorage:Boolean,isDeleteFile:Boolean)
    {
        showLoading()
        SequentialTask()
            .start { complete,args ->
                if (isDeleteFile)
                {
                    delAllDevice {
                        complete.next("")
                    }
                }
                else
                {
                    complete.next("")
                }
            }
            .then { complete,args ->
                if (isCloudStorage)
                {
                    // Cloud-side removal starts only after the optional file deletion has reported
                    // back, and the next step waits for this callback.
                    viewModel.removeDevice(device){
                        complete.next("")
                    }
                }
                else
                {
                    complete.next("")
                }
            }
            .then { complete,args ->
                remove(if (isSubscription) device?.subscription?.id else null)
            }
    }

    private fun showMessageDialog(it: String) {
        context?.let { currentContext ->
            DialogHelper.show(currentContext, null, it, null, getString(R.string.dialog_action_ok))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflates a fresh binding each time the view is created; the adapter is attached later,
        // in onViewCreated.
        _binding = FragmentDeviceSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter and its footer live as long as the fragment while the view is rebuilt, so
        // both are detached before the binding is dropped and the old RecyclerView can be
        // released.
        _binding?.recyclerView?.layoutManager = null
        _binding?.recyclerView?.adapter = null
        _binding = null
    }

    /**
     * Reloads name, device info and firmware only on return from the firmware activity, as flagged
     * by isUpdateData. The face status is queried on every resume, including the first one after
     * onViewCreated.
     */
    override fun onResume() {
        super.onResume()

        if (isUpdateData) {
            isUpdateData = false
            getDeviceName()
            if (device?.isOwned == true) {
                getDeviceInfo()
                fetchFirmware()
                fetchLatestFirmware()
            }
        }
        getFaceInfo()
    }

    /**
     * Attaches the long-lived adapter, then starts the first loads. For owned devices a
     * forced-update argument opens the firmware activity at once; since that sets isUpdateData,
     * the rows reload when it returns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.settings_title))
        _binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        _binding?.recyclerView?.adapter = adapter

        getDeviceName()
        if (device?.isOwned == true) {
            getDeviceInfo()
            fetchFirmware()
            fetchLatestFirmware()
            if (isForcedUpdate()==true) {
                checkForFirmwareUpdates()
            }
        }
    }

    /**
     * KEY_ID carries the device serial that this fragment uses to find the device and passes on to
     * each detail screen; IS_FORCED_UPDATE is read only by isForcedUpdate.
     */
    companion object {
        const val KEY_ID = "device_id"
        const val IS_FORCED_UPDATE = "is_forced_update"
    }
}
