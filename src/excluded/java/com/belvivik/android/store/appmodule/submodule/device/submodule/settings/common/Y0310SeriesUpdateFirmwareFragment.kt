/*
 * Runs a firmware upgrade screen for a P2P-connected device. When `is_check` is absent or true, it
 * first compares the device's reported base version with the server's firmware list. The update
 * button sends one upgrade request, and the device's JSON status replies then drive the prompt,
 * updating and result panels. Replies arrive through a connection listener, which filters them by
 * request id and switches to the main thread before `commandDispose` reads them. After the device
 * reports the apply phase, a 5-second poll re-reads device info until the base version reaches
 * `targetFirmwareVersion`. A 6-minute timer shows failure if no result has been recorded.
 * Subscriptions live in `mDisposables` and `timeDisposable` and are released, together with the
 * listener, in `onDestroyView`.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.android.store.other.widget.HintRecyclerView
import com.belvivik.common.SemVer
import com.belvivik.p2p.P2PConnectionListener
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.command.Commands
import databinding.FragmentUpdateFirmwareBinding
import helper.DialogHelper
import helper.addTo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import repository.DeviceRepository
import resource.ColorRes
import resource.DrawableRes
import resource.IdRes
import resource.LayoutRes
import resource.StringRes
import rxutil.RxUtils
import transport.P2PDefaults

class Y0310SeriesUpdateFirmwareFragment : BaseFragment() {
    companion object {
        const val TAG = "UpdateFirmwareFragment"
        /**
         * Argument key for the device id that `getDevice` passes to `DeviceRepository.findDevice`.
         */
        const val KEY_ID = "device_id"
    }

    /**
     * Non-null only between `onCreateView` and `onDestroyView`; every use goes through `?.`, so a
     * reply or timer that fires after the view is gone changes nothing.
     */
    private var binding: FragmentUpdateFirmwareBinding? = null
    /**
     * Kept apart from `mDisposables` so that a successful version check can stop the poll without
     * cancelling the pending timeout.
     */
    private var timeDisposable: Disposable? = null
    private var isStartUpdate = false
    private lateinit var url: String
    /**
     * True after success or an already-latest reply. It makes the result button go back instead of
     * opening help, and it stops the timeout from showing failure.
     */
    private var updateResult: Boolean = false
    /**
     * Set only when the version check finds a newer server build. If the check is skipped, it
     * stays null and the poll never reports success.
     */
    private var targetFirmwareVersion: SemVer? = null
    /**
     * Built once and resent on each tap. The listener compares this request's id with incoming
     * ids, so traffic for other requests on the shared connection is ignored.
     */
    private val updateRequest =
        P2PRequest(P2PDefaults.COMMAND_UPGRADE(), Commands.firmwareUpgrade(), ByteArray(0))

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        super.onCreateView(inflater, group, bundle)
        binding = FragmentUpdateFirmwareBinding.inflate(inflater, group, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mDisposables.clear()
        timeDisposable?.dispose()
        // The device is looked up again from the arguments; if it can no longer be found, the
        // listener stays registered.
        getDevice()?.connectParams?.let {
            P2PConnectionManager.getConnection(it)
                .removeListener(p2PConnectionListener)
        }
        binding = null
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Sizes the placeholder to the status bar height from `BarUtils`. Setting `layoutParams`
        // back on the view makes it request a new layout so the height takes effect.
        view.findViewById<View>(IdRes.status_bar_placeholder)?.let {
            (it.layoutParams as ConstraintLayout.LayoutParams)
                .let { params ->
                    params.height = BarUtils.e()
                }
            it.layoutParams = it.layoutParams
        }
        // `initView` shows the checking overlay before `loadData` starts the check that later
        // hides it.
        initView()
        initEvent()
        loadData()
    }

    private fun initView() {
        // `isCheck` is null only without arguments, and `null == true` is false, so in that case
        // no check overlay is shown.
        if (isCheck() == true) {
            binding?.checkingLayout?.visibility = View.VISIBLE
            binding?.checkingLoadingView?.let {
                it.invalidate()
                it.startLoadingAnimation()
            }
        } else {
            binding?.checkingLayout?.visibility = View.GONE
        }
    }

    private fun initEvent() {
        binding?.backButton?.setOnClickListener {
            activity?.onBackPressed()
        }

        binding?.resultButton?.setOnClickListener {
            if (updateResult) {
                activity?.onBackPressed()
            } else {
                goHelpStep()
            }
        }

        // Switches to the updating panel, sends the request, then arms the 6-minute timeout; the
        // prompt is hidden, so this normally runs once.
        binding?.updateButton?.setOnClickListener {
            binding?.updatePromptLayout?.visibility = View.GONE
            binding?.updatingLayout?.visibility = View.VISIBLE
            binding?.updatingAnimation?.v()
            updateFirmware()
            setUpdateTimeout()
        }
    }

    private fun loadData() {
        val device = getDevice()
        // Picks the release-notes page by device type; any other or missing type gets the fallback
        // address.
        url = when (device?.type) {
            DeviceType.Y0110 -> "https://account.vendor.example/release_notes?model=y0110"
            DeviceType.Y0310 -> "https://account.vendor.example/release_notes?model=y0310"
            DeviceType.Y0510 -> "https://account.vendor.example/release_notes?model=y0510"
            DeviceType.Y0910 -> "https://account.vendor.example/release_notes?model=y0910"
            else -> "https://account.vendor.example/release_notes?model="
        }
        binding?.releaseNotesWebView?.loadUrl(url)

        if (isCheck() == true) {
            checkVersion()
        }
    }

    private fun checkVersion() {
        val device = getDevice() ?: return
        (activity as UpdateFirmwareActivity).setCanBack(false)
        checkForFirmwareUpdates(
            device, onCallBack = { isNewVersion, currentFirmwareVersion ->
                (activity as UpdateFirmwareActivity).setCanBack(true)
                if (isNewVersion) {
                    // The callback's second argument is the server list entry, so the target is
                    // the server's version, not the device's.
                    targetFirmwareVersion = currentFirmwareVersion.version
                    binding?.checkingLayout?.visibility = View.GONE
                } else {
                    // Already up to date: the dialog's only button leaves the screen.
                    showMessageDialog(getString(StringRes.settings_tips4))
                }
            },
            {
                (activity as UpdateFirmwareActivity).setCanBack(true)
                showMessageDialog(getString(StringRes.something_wrong))
            }
        )
    }

    private fun updateFirmware() {
        // Requires the device to still resolve from the repository, otherwise `!!` throws.
        val connectParams = getDevice()!!.connectParams
        val connection = P2PConnectionManager.getConnection(connectParams)
        // The listener is registered before the send so that an immediate reply is not missed.
        connection.addListener(p2PConnectionListener)
        connection.send(updateRequest)
    }

    private val p2PConnectionListener: P2PConnectionListener = object : P2PConnectionListener {
        override fun onReceive(response: P2PResponse) {
            if (updateRequest.requestId != response.requestId) {
                return
            }
            // Switches to the main thread because `commandDispose` and `updateFailed` modify
            // views.
            GlobalScope.launch(Dispatchers.Main) {
                commandDispose(response)
            }
        }

        override fun onSendFailed(request: P2PRequest, error: P2PException) {
            if (updateRequest.requestId != request.requestId) {
                return
            }
            GlobalScope.launch(Dispatchers.Main) { updateFailed() }
        }
    }

    /* 处理设备返回的升级状态 */
    private fun commandDispose(response: P2PResponse) {
        val jsonStr = String(response.payload, Charsets.UTF_8)
        LogUtils.t("UpdateFirmwareDialog", "收到数据：$jsonStr")
        val status = JSONObject(jsonStr)
        // A missing or non-integer `r` becomes -1, which matches no branch, so only the progress
        // check below runs.
        val res = try {
            status.getInt("r")
        } catch (e: Exception) {
            -1
        }
        when (res) {
            // `r` 1 shows the failure panel; 7 shows the applying text and starts the version
            // poll; 8 shows the downloading text.
            1 -> {
                updateFailed()
                isStartUpdate = false
                LogUtils.t("UpdateFirmwareDialog", "升级失败")
            }

            7 -> {
                LogUtils.t("UpdateFirmwareDialog", "开始升级")
                startUpdate()
                isStartUpdate = true
                LogUtils.t("UpdateFirmwareDialog", "开始升级固件")
            }

            8 -> {
                downloadingFirmware()
                LogUtils.t("UpdateFirmwareDialog", "开始下载固件")
            }

            // 10 only clears the flag. Success is shown only when the poll sees the new version;
            // 12 shows the already-latest result, 19 shows a dialog, and other values are ignored.
            10 -> {
                isStartUpdate = false
                LogUtils.t("UpdateFirmwareDialog", "升级成功")
            }

            12 -> {
                alreadyUpdate()
                LogUtils.t("UpdateFirmwareDialog", "已经是最新版本了")
            }

            19 -> {
                showMessageDialog(StringResolver.getString(StringRes.settings_tips5))
                LogUtils.t("UpdateFirmwareDialog", "升级中，请稍后重试")
                isStartUpdate = false
            }
        }
        // Checked regardless of `r`. For header command 32, `state` is shown as a percentage;
        // `optInt` gives 0 when the field is absent.
        if (response.header.command == 32) {
            status.optInt("state").let {
                LogUtils.t("UpdateFirmwareDialog", "更新进度:$it")
                updateProgress(it)
            }
        }
    }

    private fun startUpdate() {
        binding?.progressText?.setText(StringRes.dialog_applying_updates_message)
        startTime()
    }

    private fun downloadingFirmware() {
        binding?.progressText?.setText(StringRes.dialog_downloading_firmware_message)
    }

    private fun startTime() {
        // First tick after 5 seconds, then every 5 seconds. Each tick starts its own
        // `getDeviceInfo` request, whether or not the previous one has finished.
        timeDisposable =
            Observable.interval(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe { getFirmwareVersion() }
    }

    /* 定时获取固件版本，来判断设备是否重启 */
    private fun getFirmwareVersion() {
        getDevice()?.p2p?.getDeviceInfo()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    LogUtils.t("UpdateFirmwareDialog", "拿到新的设备信息:$it")
                    // A tick is skipped if the device reports no base version or no target is
                    // known.
                    val currentVersion = it.baseVersion ?: return@subscribe
                    val newFirmwareVersion = targetFirmwareVersion ?: return@subscribe
                    // Uses the `SemVer` ordering, and equal counts as success: target 1.2.0 with
                    // reported 1.2.0 stops the poll and shows success.
                    if (currentVersion >= newFirmwareVersion) {
                        LogUtils.s("固件更新成功")
                        timeDisposable?.dispose()
                        updateSuccess()
                    }
                }, {
                    LogUtils.s("获取设备信息失败,$it")
                }
            )?.let {
                it.addTo(mDisposables)
            }
    }

    /* 显示进度 */
    private fun updateProgress(progress: Int) {
        val context = context ?: return
        // For progress 45 the text ends in " 45%", and the span colours from the first occurrence
        // of "45" to the end of the text.
        val msg = StringResolver.getString(StringRes.device_settings_applying_updates) + " $progress%"
        val spannableString = SpannableString(msg)
        spannableString.setSpan(
            ForegroundColorSpan(
                ResourcesCompat.getColor(
                    context.resources,
                    ColorRes.colorPrimary,
                    null
                )
            ),
            msg.indexOf(progress.toString(), 0),
            msg.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding?.progressText?.text = spannableString
    }

    private fun updateSuccess() {
        binding?.updatingLayout?.visibility = View.GONE
        binding?.resultLayout?.visibility = View.VISIBLE
        binding?.updatingAnimation?.l()
        binding?.resultIcon?.setImageResource(DrawableRes.svg_ic_setting_update_success)
        binding?.resultTitle?.setText(StringRes.device_settings_update_finished)
        binding?.resultMessage?.setText(StringRes.device_settings_update_message)
        binding?.resultButton?.setText(StringRes.dialog_action_ok)
        updateResult = true
        // Posts the firmware-updated event so other listeners of `DeviceBoundStore` can react;
        // `alreadyUpdate` does not post it.
        DeviceBoundStore.Instance.firmwareUpdated().post(Unit)
    }

    /**
     * Same panel as success but with the up-to-date message.
     */
    private fun alreadyUpdate() {
        binding?.updatingLayout?.visibility = View.GONE
        binding?.resultLayout?.visibility = View.VISIBLE
        binding?.updatingAnimation?.l()
        binding?.resultIcon?.setImageResource(DrawableRes.svg_ic_setting_update_success)
        binding?.resultTitle?.setText(StringRes.device_settings_update_finished)
        binding?.resultMessage?.setText(StringRes.settings_tips4)
        binding?.resultButton?.setText(StringRes.dialog_action_ok)
        updateResult = true
    }

    private fun updateFailed() {
        binding?.updatingLayout?.visibility = View.GONE
        binding?.resultLayout?.visibility = View.VISIBLE
        binding?.updatingAnimation?.l()
        binding?.resultIcon?.setImageResource(DrawableRes.svg_ic_setting_update_failed)
        binding?.resultTitle?.setText(StringRes.dialog_setting_update_failed)
        binding?.resultMessage?.setText(StringRes.device_settings_update_success)
        binding?.resultButton?.setText(StringRes.dialog_setting_help)
        // False makes the result button open the help sheet.
        updateResult = false
    }

    private fun setUpdateTimeout() {
        // Fires once after 6 minutes and is cancelled with `mDisposables` when the view is
        // destroyed. It re-applies the failure panel only when no success or up-to-date result was
        // recorded.
        Observable.timer(6, TimeUnit.MINUTES).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (!updateResult) {
                    updateFailed()
                }
            }.let {
                it.addTo(mDisposables)
            }
    }

    private fun checkForFirmwareUpdates(
        device: Device,
        onCallBack: (Boolean, Firmware) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Wraps the device's reported versions in a `Firmware` with a null first field, to compare
        // against the server entry.
        device.p2p.getDeviceInfo().map {
            Firmware(
                null,
                it.baseVersion.toString(),
                it.wifiVersion.toString(),
                it.dspVersion.toString(),
                it.mcuVersion.toString()
            )
        }.flatMap {
            // Fetches the firmware list on the IO scheduler and selects the entry for this device
            // type; an unsupported type throws inside `map`, which reaches `onError`.
            RxUtils.applyIoScheduler(RxUtils.unwrapResult(DeviceService.getFirmwareList(device.type.value)))
                .map { firmwaresList ->
                    when (device.type) {
                        DeviceType.Y0110 -> Pair(it, firmwaresList.y0110)
                        DeviceType.Y0310 -> Pair(it, firmwaresList.y0310)
                        DeviceType.Y0510 -> Pair(it, firmwaresList.y0510)
                        DeviceType.Y0910 -> Pair(it, firmwaresList.y0910)
                        else -> throw IllegalArgumentException("not support")
                    }
                }
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(
            {
                // Only the base versions are compared: device 1.0.3 against server 1.1.0 gives
                // true, while an equal or higher device version gives false.
                if (it.first.baseVersion < it.second.baseVersion) {
                    onCallBack(true, it.second)
                } else {
                    onCallBack(false, it.second)
                }
            },
            {
                onError(it)
            }
        ).let {
            it.addTo(mDisposables)
        }
    }

    private fun getDevice(): Device? {
        // Resolved on every call; returns null if the arguments, the id or the device is missing.
        return arguments?.getString(KEY_ID)?.let { DeviceRepository.findDevice(it) }
    }

    private fun isCheck(): Boolean? {
        // Defaults to true when the key is absent, so the check runs unless it is turned off
        // explicitly.
        return arguments?.getBoolean("is_check", true)
    }

    private fun goHelpStep() {
        val context = context ?: return
        // Help bottom sheet with a single hint entry; finishing it dismisses the sheet and leaves
        // the screen.
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(LayoutRes.bottom_sheet_common_hint)
        val view = dialog.view
        val recyclerView = view.findViewById<HintRecyclerView>(IdRes.hintRv)
        val finishBtn = view.findViewById<MaterialButton>(IdRes.finishBtn)
        val mList = arrayOf(
            getResources().getString(StringRes.device_settings_update_fail_help_y0510)
        )
        recyclerView.setDate(mList.asList())
        finishBtn.setOnClickListener {
            dialog.dismiss()
            activity?.onBackPressed()
        }
        dialog.show()
    }

    private fun showMessageDialog(
        message: String
    ) {
        // Non-cancelable dialog whose only action navigates back, so it ends the screen; nothing
        // happens if the fragment is detached.
        context?.let {
            DialogHelper.showDialog(
                it, content = message,
                positiveText = StringResolver.getString(StringRes.dialog_action_ok),
                onPositive = {
                    activity?.onBackPressed()
                },
                cancelable = false,
                cancelOnTouchOutside = false
            )
        }
    }
}
