/*
 * Runs a firmware update screen for one device. On creation it may first check the firmware
 * package through the shared view model and records the device's current base version. Once the
 * start button is tapped, it sends one peer-to-peer update request on the device's connection.
 * Replies to that request are picked out by id and decoded in commandDispose, which moves the
 * screen between downloading, applying-with-progress, failed and already-current states. Success
 * comes from polling device info every five seconds until the reported base version is greater
 * than the recorded one, while a six-minute timer shows failure if updateResult is still false by
 * then.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0110

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.e_2
import com.blankj.utilcode.util.p_2
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UpdateFirmwareActivity
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.android.store.other.widget.HintRecyclerView
import com.belvivik.common.SemVer
import com.belvivik.p2p.AccountStore
import com.belvivik.p2p.P2PConnectionListener
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import databinding.FragmentUpdateFirmwareBinding
import devicep2p.P2PDefaults
import helper.DialogHelper
import helper.addTo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import json.JsonEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import repository.DeviceRepository
import res.R
import java.util.concurrent.TimeUnit

class UpdateFirmwareFragment : BaseFragment() {

    companion object {
        const val TAG = "UpdateFirmwareFragment"
        const val KEY_ID = "device_id"
    }

    /**
     * Shared with the hosting activity; only checkFirmwareVersion is used here.
     */
    private val viewModel: RingtoneViewModel by activityViewModels()
    /**
     * Read once in loadData; polling compares against it, so while it stays null no polled version
     * can count as newer.
     */
    private var oldFirmwareVersion: SemVer? = null

    /**
     * Built lazily once, so the same request id is sent in updateFirmware and used by the listener
     * to pick out replies; the payload holds only the serial number under the key sn.
     */
    private val updateRequest: P2PRequest by lazy {
        P2PRequest(
            P2PDefaults.defaultRequestId(),
            AccountStore.Instance.currentAccount(),
            JsonEncoder.encode(mapOf("sn" to getDevice()?.connectParams?.serialNumber())),
        )
    }

    /**
     * Polling subscription, held apart from mDisposables so success or failure can stop polling
     * without cancelling the timeout.
     */
    private var timeDisposable: Disposable? = null

    /**
     * Replies for other request ids on the same connection are ignored, and handling moves to the
     * main dispatcher before any view is touched.
     */
    private val p2PConnectionListener: P2PConnectionListener = object : P2PConnectionListener {

        override fun onSendFailed(request: P2PRequest, error: P2PException) {
            if (updateRequest.id() != request.id()) {
                return
            }
            GlobalScope.launch(Dispatchers.Main) {
                updateFailed()
            }
        }

        override fun onReceive(response: P2PResponse) {
            if (updateRequest.id() != response.id()) {
                return
            }
            GlobalScope.launch(Dispatchers.Main) {
                commandDispose(response)
            }
        }
    }

    /**
     * Set by an r of 16 and cleared by 1 or 10; while set, replies with no r still refresh the
     * progress text.
     */
    private var isStartUpdate = false
    /**
     * Set true only by a success or already-current result; read by the result button and the
     * timeout.
     */
    private var updateResult = false
    private var binding: FragmentUpdateFirmwareBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentUpdateFirmwareBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * mDisposables.clear stops the timeout and pending device-info calls, and the polling interval
     * is disposed on its own. The listener is removed so the connection stops calling into this
     * fragment. Clearing binding last turns callbacks already queued on the main thread into
     * no-ops.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mDisposables.clear()
        timeDisposable?.dispose()
        getDevice()?.connectParams?.let {
            P2PConnectionManager.getConnection(it)?.removeListener(p2PConnectionListener)
        }
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.status_bar_placeholder)?.let {
            val lp = it.layoutParams as ConstraintLayout.LayoutParams
            lp.height = e_2.e()
            it.layoutParams = lp
        }
        initView()
        initEvent()
        loadData()
    }

    private fun initView() {
        // isCheck is null when there are no arguments, and comparing with true treats that as no
        // check.
        if (isCheck() == true) {
            binding?.checkingLayout?.visibility = View.VISIBLE
            binding?.loadingView?.invalidate()
            binding?.loadingView?.startLoadingAnimation()
        } else {
            binding?.checkingLayout?.visibility = View.GONE
        }
    }

    private fun loadData() {
        binding?.releaseNotesWebView?.loadUrl("https://account.vendor.example/release_notes?model=b0110")
        getOldFirmwareVersion()
        if (isCheck() == true) {
            checkVersion()
        }
    }

    /**
     * Back navigation is blocked while the check runs and re-enabled in both callbacks. A true
     * isFullPackage only hides the checking overlay; false or an error shows a dialog whose OK
     * leaves the screen.
     */
    private fun checkVersion() {
        val device = getDevice() ?: return
        (activity as UpdateFirmwareActivity).setCanBack(false)
        viewModel.checkFirmwareVersion(device, { isFullPackage ->
            (activity as UpdateFirmwareActivity).setCanBack(true)
            if (isFullPackage) {
                binding?.checkingLayout?.visibility = View.GONE
            } else {
                showMessageDialog(getString(R.string.settings_tips4))
            }
        }, {
            (activity as UpdateFirmwareActivity).setCanBack(true)
            showMessageDialog(getString(R.string.something_wrong))
        })
    }

    private fun initEvent() {
        binding?.backButton?.setOnClickListener {
            activity?.onBackPressed()
        }
        // After success or an already-current result this closes the screen; after failure or
        // timeout it opens the help sheet.
        binding?.resultButton?.setOnClickListener {
            if (updateResult) {
                activity?.onBackPressed()
            } else {
                goHelpStep()
            }
        }
        // Sends the request and then arms the timeout; no later reply restarts or cancels that
        // timer.
        binding?.startButton?.setOnClickListener {
            binding?.startLayout?.visibility = View.GONE
            binding?.updatingLayout?.visibility = View.VISIBLE
            binding?.updatingAnimation?.v()
            updateFirmware()
            setUpdateTimeout()
        }
    }

    /**
     * Fires once after six minutes. If neither updateSuccess nor alreadyUpdate has set
     * updateResult, the failure screen is shown, even when an earlier failure already showed it.
     */
    private fun setUpdateTimeout() {
        Observable
            .timer(6, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (!updateResult) updateFailed() }
            .addTo(mDisposables)
    }

    private fun updateFirmware() {
        // The listener is added before sending, so a reply to updateRequest can reach it.
        P2PConnectionManager.getConnection(getDevice()!!.connectParams).let {
            it.addListener(p2PConnectionListener)
            it.send(updateRequest)
        }
    }

    /**
     * Returns without showing anything when the fragment has no context; the finish button
     * dismisses the sheet and leaves the screen.
     */
    private fun goHelpStep() {
        MaterialDialog(context ?: return, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(R.layout.bottom_sheet_common_hint)
            .apply {
                val recyclerView = view.findViewById<HintRecyclerView>(R.id.hintRv)
                val btnFinish = view.findViewById<MaterialButton>(R.id.finishBtn)
                recyclerView.setDate(
                    listOf(
                        resources.getString(R.string.device_settings_update_firmware_help_3),
                    )
                )
                btnFinish.setOnClickListener {
                    dismiss()
                    activity?.onBackPressed()
                }
                show()
            }
    }

    //解析指令操作
    internal fun commandDispose(response: P2PResponse): Boolean {
        // A missing or non-integer r becomes -1 and a missing state becomes 0. The result is true
        // for codes 0 and 8, for unknown codes and for replies that refresh progress. It is false
        // for 1, 10 and 12, and for a reply with no r while no update is running.
        val msg = String(response.data())
        p_2.t("UpdateFirmwareDialog", "收到数据：${msg}")
        val `object` = JSONObject(msg)
        val r = try {
            `object`.getInt("r")
        } catch (e: Exception) {
            -1
        }
        val progress = try {
            `object`.getInt("state")
        } catch (e: Exception) {
            p_2.t("UpdateFirmwareDialog", "拿进度失败了：$e")
            0
        }
        p_2.s("拿到进度了：$progress")
        // For example, a reply with r 16 and state 40 sets isStartUpdate, schedules startUpdate
        // and then reaches the progress step with 40. A later reply with only state 55 takes the
        // -1 branch and, since the flag is still set, schedules 55.
        when (r) {
            -1 -> {
                // 没有结果码，只处理进度
            }

            0 -> {
                // 开始升级
                p_2.t("UpdateFirmwareDialog", "开始升级")
                return true
            }

            1 -> {
                // 升级失败
                GlobalScope.launch(Dispatchers.Main) {
                    updateFailed()
                }
                // Cleared so later replies without r stop updating progress.
                isStartUpdate = false
                p_2.t("UpdateFirmwareDialog", "升级失败")
                return false
            }

            8 -> {
                //开始下载固件
                p_2.t("UpdateFirmwareDialog", "开始下载固件")
                GlobalScope.launch(Dispatchers.Main) {
                    downloadingFirmware()
                }
                return true
            }

            // Only clears the flag and logs; the success screen comes from version polling in
            // getFirmwareVersion.
            10 -> {
                // 升级成功
                isStartUpdate = false
                p_2.t("UpdateFirmwareDialog", "升级成功")
                return false
            }

            12 -> {
                // 已经是最新版本了
                p_2.t("UpdateFirmwareDialog", "已经是最新版本了")
                GlobalScope.launch(Dispatchers.Main) {
                    alreadyUpdate()
                }
                return false
            }

            // Along with -1, the only branch that reaches the progress step below.
            16 -> {
                //开始升级固件
                p_2.t("UpdateFirmwareDialog", "开始升级固件")
                isStartUpdate = true
                GlobalScope.launch(Dispatchers.Main) {
                    startUpdate()
                }
            }

            else -> return true
        }
        if (isStartUpdate) {
            p_2.t("UpdateFirmwareDialog", "更新进度:$progress")
            GlobalScope.launch(Dispatchers.Main) {
                updateProgress(progress)
            }
            return true
        }
        return false
    }

    /**
     * Version polling begins only once a reply reports the device is applying the update.
     */
    private fun startUpdate() {
        binding?.progressMessage?.setText(R.string.dialog_applying_updates_message)
        startTime()
    }

    private fun downloadingFirmware() {
        binding?.progressMessage?.setText(R.string.dialog_downloading_firmware_message)
    }

    /**
     * The first poll runs five seconds after start, and polling repeats until success or failure
     * disposes it or the view is destroyed.
     */
    private fun startTime() {
        timeDisposable = Observable.interval(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                getFirmwareVersion()
            }
    }

    /**
     * Success is declared only when compareTo reports the polled base version greater than the
     * recorded one. An equal version keeps polling until the timeout, and errors are logged and
     * retried on the next tick.
     */
    private fun getFirmwareVersion() {
        getDevice()?.p2p?.deviceInfo()?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ info ->
            p_2.t("UpdateFirmwareDialog", "拿到新的设备信息:$info")
            if (info.baseVersion != null
                && oldFirmwareVersion != null
            ) {
                if (info.baseVersion!!.compareTo(
                        oldFirmwareVersion!!
                    ) > 0
                ) {
                    p_2.s("固件更新成功")
                    timeDisposable?.dispose()
                    updateSuccess()
                }
            }
        }, {
            p_2.s("获取设备信息失败,$it")
        })?.addTo(mDisposables)
    }

    /**
     * A null base version leaves oldFirmwareVersion unset, and then polling can never report
     * success.
     */
    private fun getOldFirmwareVersion() {
        getDevice()?.p2p?.deviceInfo()?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ info ->
            if (info.baseVersion != null) {
                oldFirmwareVersion = info.baseVersion!!
            }
            p_2.s("拿到设备信息:$oldFirmwareVersion")
        }, {
            p_2.s("获取设备信息失败,$it")
        })?.addTo(mDisposables)
    }

    /**
     * Shows the applying-updates label followed by the number and a percent sign, so state 40 ends
     * in 40%.
     */
    private fun updateProgress(i: Int) {
        binding?.progressMessage?.text = "${StringResolver.resolve(R.string.device_settings_applying_updates)} $i%"
    }

    /**
     * Reached from a send failure, a reply with r of 1 or the timeout. It stops polling and leaves
     * updateResult false, so the result button opens the help sheet.
     */
    internal fun updateFailed() {
        binding?.updatingLayout?.visibility = View.GONE
        binding?.resultLayout?.visibility = View.VISIBLE
        binding?.updatingAnimation?.l()
        binding?.resultIcon?.setImageResource(R.drawable.svg_ic_setting_update_failed)
        binding?.resultTitle?.setText(R.string.dialog_setting_update_failed)
        binding?.resultMessage?.setText(R.string.device_settings_update_success)
        binding?.resultButton?.setText(R.string.dialog_setting_help)
        timeDisposable?.dispose()
        updateResult = false
    }

    /**
     * Reached only from version polling. It sets updateResult so the timeout will not override the
     * result, and unlike alreadyUpdate it passes Unit to the firmware-updated event from
     * DeviceBoundStore.
     */
    private fun updateSuccess() {
        binding?.updatingLayout?.visibility = View.GONE
        binding?.resultLayout?.visibility = View.VISIBLE
        binding?.updatingAnimation?.l()
        binding?.resultIcon?.setImageResource(R.drawable.svg_ic_setting_update_success)
        binding?.resultTitle?.setText(R.string.device_settings_update_finished)
        binding?.resultMessage?.setText(R.string.device_settings_update_message)
        binding?.resultButton?.setText(R.string.dialog_action_ok)
        updateResult = true
        DeviceBoundStore.firmwareUpdatedEvent().n(Unit)
    }

    /**
     * The dialog cannot be cancelled, so OK, which leaves the screen, is the only way out; nothing
     * is shown without a context.
     */
    private fun showMessageDialog(message: String) {
        context?.let {
            DialogHelper.show(
                context = it,
                message = message,
                positiveButtonText = StringResolver.resolve(R.string.dialog_action_ok),
                positiveButtonListener = {
                    activity?.onBackPressed()
                },
                cancelable = false,
                cancelOnTouchOutside = false
            )
        }
    }

    /**
     * Uses the success icon and title with a different message and sets updateResult so the
     * timeout leaves this result in place.
     */
    private fun alreadyUpdate() {
        binding?.updatingLayout?.visibility = View.GONE
        binding?.resultLayout?.visibility = View.VISIBLE
        binding?.updatingAnimation?.l()
        binding?.resultIcon?.setImageResource(R.drawable.svg_ic_setting_update_success)
        binding?.resultTitle?.setText(R.string.device_settings_update_finished)
        binding?.resultMessage?.setText(R.string.settings_tips4)
        binding?.resultButton?.setText(R.string.dialog_action_ok)
        updateResult = true
    }

    /**
     * Looks the device up by the id argument on each call; null when there are no arguments, no id
     * or no match.
     */
    private fun getDevice() = arguments?.getString(KEY_ID)?.let {
        DeviceRepository.findById(it)
    }

    /**
     * Defaults to true when the key is missing, but is null when there are no arguments at all.
     */
    private fun isCheck() = arguments?.getBoolean("is_check", true)
}
