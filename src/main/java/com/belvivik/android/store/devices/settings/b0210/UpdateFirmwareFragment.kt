/*
 * Drives a firmware upgrade of a peer device over a P2P connection, from an optional version check
 * through a status screen to a success or failure screen. onViewCreated runs initView, initEvent
 * and loadData; loadData reads the device's current base version into oldFirmwareVersion and, when
 * isCheck is set, compares it with the latest server release. Pressing the update button sends one
 * upgrade request and arms a six-minute timeout. Responses to that request pass through
 * commandDispose, which can start a five-second poll that re-reads the device version until it
 * rises above oldFirmwareVersion. updateResult, the timer and mDisposables are shared by these
 * paths and cleared in onDestroyView.
 */
package com.belvivik.android.store.devices.settings.b0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.R
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.settings.UpdateFirmwareActivity
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.android.store.network.p2p.RequestIdGenerator
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.widget.HintRecyclerView
import com.belvivik.common.SemVer
import com.belvivik.p2p.P2PCallback
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PMethod
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse

import app.ui.binding.UpdateFirmwareBinding

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class UpdateFirmwareFragment : BaseFragment() {
    /**
     * Throws a NullPointerException on first access if the fragment was given no arguments bundle.
     */
    private val deviceType: DeviceType by lazy {
        arguments?.getInt("device_type")?.let {
            DeviceType.fromInt(it)
        }!!
    }
    /**
     * Throws on first access when there are no arguments or no "connect_params" entry.
     */
    private val connectParams: P2PConnectParams by lazy {
        arguments?.getParcelable<P2PConnectParams>("connect_params")!!
    }
    /**
     * Baseline for detecting a finished upgrade. It stays null if the first device-info read fails
     * or reports no version, and then every poll ends in updateFailed.
     */
    private var oldFirmwareVersion: SemVer? = null
    private var binding: UpdateFirmwareBinding? = null
    /**
     * Defaults to true both when the key is absent and when there are no arguments.
     */
    private val isCheck: Boolean by lazy {
        arguments?.getBoolean("is_check", true) ?: true
    }
    /**
     * Set to true only by updateSuccess and alreadyUpdate. It decides whether the step-3 button
     * closes the screen and whether the timeout may still report failure.
     */
    private var updateResult = false
    private var currentVersion = ""
    private var timer: Timer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = UpdateFirmwareBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mDisposables.clear()
        // Detaches the listener that updateFirmware registered, so later responses no longer reach
        // commandDispose.
        P2PConnectionManager.getOrCreateConnection(connectParams).removeCallback(p2PConnectionListener)
        stopTime()
        // Every later view access goes through binding?., so callbacks that arrive after this
        // point leave the UI untouched.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 将页面整体下移，下移状态栏高度
        view.findViewById<View>(R.id.status_bar_placeholder)?.let { statusBarPadding ->
            val params = statusBarPadding.layoutParams as ConstraintLayout.LayoutParams
            params.height = BarUtils.getStatusBarHeight()
            statusBarPadding.layoutParams = params
        }
        // initView must run before loadData so the loading overlay is already visible when
        // checkVersion later hides it or shows a dialog.
        initView()
        initEvent()
        loadData()
    }


    private fun initEvent() {
        //关闭升级界面
        binding?.closeButton?.setOnClickListener {
            activity?.onBackPressed()
        }
        //确认升级状态的点击事件
        binding?.updateButtonStep2?.setOnClickListener {
            // By this point the button sits on the step-3 result screen. After success or an
            // already-current device it closes the screen; after failure it opens the help sheet.
            if (updateResult) {
                activity?.onBackPressed()
            } else {
                goHelpStep()
            }
        }
        //开始升级按钮
        binding?.updateButton?.setOnClickListener {
            // Moves from the intro layout to the in-progress layout; step 3 is shown later by one
            // of the result methods.
            binding?.step1Layout?.visibility = View.GONE
            binding?.step2Layout?.visibility = View.VISIBLE
            binding?.chimeAnimation?.playAnimation()
            // 启动升级请求
            updateFirmware()
            // 在六分钟后，若未收到回调，则显示升级失败
            setUpdateTimeout()
        }
    }


    private fun initView() {
        // With isCheck, the overlay stays up until checkVersion finds a newer release or shows a
        // dialog.
        if (isCheck) {
            binding?.loadingLayout?.visibility = View.VISIBLE
            binding?.loadingView?.invalidate()
            binding?.loadingView?.startLoadingAnimation()
        } else {
            binding?.loadingLayout?.visibility = View.GONE
        }
    }


    private fun loadData() {
        //加载网页
        binding?.webView?.loadUrl("${System.getProperty("store.release.notes.url", "https://account.devicemaker.example/release_notes")}?model=b0210")
        // 获取一次旧版本
        getOldFirmwareVersion()
        // Without isCheck no comparison is made, and the user can start the upgrade straight away.
        if (isCheck) {
            // 在进入界面前检查是否有新版本，如果无新版本，则展示确定提示
            checkVersion()
        }
    }


    /**
     * Back navigation stays blocked while the check runs, and both result branches restore it.
     */
    private fun checkVersion() {
        (activity as UpdateFirmwareActivity).isCanBack = false
        // Reads the device's base version, then fetches the server's latest b0210 base version,
        // and emits both as a pair on the main thread.
        val peerDeviceInfoSingle = P2PSession.getSession(deviceType, connectParams).getDeviceInfo()
            .map { deviceInfo -> deviceInfo.baseVersion }
            .flatMap { baseVersion ->
                DeviceApi.fetchLatestFirmware(deviceType.value).checkError().extractData()
                    .map { firmwareList ->
                        Pair(baseVersion, firmwareList.b0210.baseVersion)
                    }
            }
            .observeOn(AndroidSchedulers.mainThread())
        peerDeviceInfoSingle.subscribe({ (old, new) ->
            (activity as UpdateFirmwareActivity).isCanBack = true
            // 如果新版本的固件比P2P设备固件版本大，则允许升级检查,否则提示固件没有更新
            if (old < new) {
                // SemVer ordering decides this: a device at 1.2.0 with 1.3.0 on the server hides
                // the overlay, while equal versions show the settings_tips4 dialog instead.
                binding?.loadingLayout?.visibility = View.GONE
            } else {
                showMessageDialog(getString(R.string.settings_tips4))
            }
        }, {
            (activity as UpdateFirmwareActivity).isCanBack = true
            // Any failure in either the device read or the server fetch lands here.
            showMessageDialog(getString(R.string.something_wrong))
        }).addToComposite(mDisposables)
    }

    // 开始升级
    private val updateRequest =
        P2PRequest(RequestIdGenerator.nextRequestId(), P2PMethod.P2PMethodCodes.upgradeFirmware(), byteArrayOf())

    /**
     * Registers the listener before sending so the response cannot slip past. The same request
     * object, and so the same id, is sent on every press.
     */
    private fun updateFirmware() {
        val connection = P2PConnectionManager.getOrCreateConnection(connectParams)
        connection.addCallback(p2PConnectionListener)
        connection.send(updateRequest)
    }

    private val p2PConnectionListener = object : P2PCallback {
        override fun onResponse(p2pResponse: P2PResponse) {
            // Responses to other requests on the shared connection are ignored.
            if (updateRequest.id != p2pResponse.id)
                return
            // getInt throws JSONException if the payload is not a JSON object or has no integer
            // "r".
            val response = JSONObject(String(p2pResponse.payload))
            val code = response.getInt("r")
            // commandDispose changes views, so it is posted to the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                commandDispose(code)
            }
        }

        override fun onRequestError(request: P2PRequest, e: P2PException) {
            if (updateRequest.id != request.id)
                return
            // A send error for this request goes straight to the failure screen.
            GlobalScope.launch(Dispatchers.Main) {
                updateFailed()
            }
        }
    }

    /**
     * Maps the "r" code to a UI step: 0 and 61 change nothing, 50 starts polling, 80 shows the
     * already-updated screen, 79 shows a dialog, and any other code fails.
     */
    internal fun commandDispose(code: Int) {
        when (code) {
            0 -> {
            }
            61 -> {
                LogUtils.i("开始下载固件")
            }
            50 -> {
                LogUtils.i("开始升级")
                // Only this code starts polling, so a finished upgrade is detected only if code 50
                // was received.
                startUpdate()
                startTime()
            }
            80 -> {
                alreadyUpdate()
            }
            79 -> {
                showMessageDialog(getString(R.string.settings_tips5))
            }
            else -> {
                updateFailed()
            }
        }
    }

    /**
     * Polls every 5000 ms with no initial delay. The timer is non-daemon and keeps running until
     * stopTime cancels it, which happens on success, on failure, on restart or in onDestroyView.
     */
    private fun startTime() {
        // Cancels any running timer first, so a repeated code 50 never leaves two pollers running.
        stopTime()
        timer = Timer("", false)
        // 每5秒检查一次
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // 获取现在的版本号
                getFirmwareVersion()
            }
        }, 0, 5000)
    }

    private fun stopTime() {
        // The field keeps the cancelled Timer; calling cancel again has no effect.
        timer?.cancel()
    }

    private fun showMessageDialog(content: String) {
        // The dialog cannot be dismissed by outside touches or back, so OK, which leaves the
        // screen, is the only way out.
        context?.let {
            DialogUtils.createDialog(
                it,
                message = content,
                positiveText = getString(R.string.dialog_action_ok),
                onPositive = {
                    activity?.onBackPressed()
                },
                cancelable = false,
                cancelOnTouchOutside = false)
        }
    }

    // 开始升级
    private fun startUpdate() {
        binding?.messageStep2Text?.setText(R.string.dialog_applying_updates_message)
    }

    /**
     * Reached from the timeout, a request error, an unknown code, or a poll that lacks a version.
     * It also stops polling.
     */
    internal fun updateFailed() {
        stopTime()
        binding?.step2Layout?.visibility = View.GONE
        binding?.step3Layout?.visibility = View.VISIBLE
        binding?.chimeAnimation?.cancelAnimation()
        binding?.failImage?.setImageResource(R.drawable.svg_ic_setting_update_failed)
        binding?.titleStep3Text?.setText(R.string.dialog_setting_update_failed)
        binding?.messageStep3Text?.setText(R.string.device_settings_update_success)
        binding?.updateButtonStep2?.setText(R.string.dialog_setting_help)
        updateResult = false
    }

    /**
     * Posts reloadDeviceList so device-list observers pick up the new firmware version.
     */
    private fun updateSuccess() {
        binding?.step2Layout?.visibility = View.GONE
        binding?.step3Layout?.visibility = View.VISIBLE
        binding?.chimeAnimation?.cancelAnimation()
        binding?.failImage?.setImageResource(R.drawable.svg_ic_setting_update_success)
        binding?.titleStep3Text?.setText(R.string.device_settings_update_finished)
        binding?.messageStep3Text?.setText(R.string.device_settings_update_message)
        binding?.updateButtonStep2?.setText(R.string.dialog_action_ok)
        updateResult = true
        // 更换固件版本后发送通知
        StoreViewModelHolder.reloadDeviceList.value = Unit
    }

    private fun setUpdateTimeout() {
        // Starts counting when the update button is pressed, and is disposed with mDisposables in
        // onDestroyView.
        val observable = Observable.timer(
            6,
            TimeUnit.MINUTES
        ).observeOn(AndroidSchedulers.mainThread())
        observable.subscribe {
            // The check keeps a late timeout from overwriting a success or already-updated screen.
            if (!updateResult) updateFailed()
        }.addToComposite(mDisposables)
    }

    // 已经升级过
    private fun alreadyUpdate() {
        // Looks like success but shows settings_tips4 as its message. It does not call stopTime.
        binding?.step2Layout?.visibility = View.GONE
        binding?.step3Layout?.visibility = View.VISIBLE
        binding?.chimeAnimation?.cancelAnimation()
        binding?.failImage?.setImageResource(R.drawable.svg_ic_setting_update_success)
        binding?.titleStep3Text?.setText(R.string.device_settings_update_finished)
        binding?.messageStep3Text?.setText(R.string.settings_tips4)
        binding?.updateButtonStep2?.setText(R.string.dialog_action_ok)
        updateResult = true
    }


    /**
     * Polling step: an old version of 1.0.3 with the device still at 1.0.3 keeps polling, while
     * 1.1.0 stops the timer and shows success. A read error is only logged, so the next tick
     * retries.
     */
    private fun getFirmwareVersion() {
        val peerDeviceInfoSingle =
            P2PSession.getSession(deviceType, connectParams).getDeviceInfo()
                .observeOn(AndroidSchedulers.mainThread())
        peerDeviceInfoSingle.subscribe({ deviceInfo ->
            LogUtils.i("拿到新的设备信息:$deviceInfo")
            //如果没有获取到新的固件版本信息
            if (deviceInfo.baseVersion == null || oldFirmwareVersion == null) {
                updateFailed()
            } else if (deviceInfo.baseVersion!! > oldFirmwareVersion!!) {
                // 如果设备的固件版本大于旧版本号则表示更新成功
                LogUtils.iTag(TAG, "固件更新成功")
                currentVersion = deviceInfo.baseVersion!!.toString()
                stopTime()
                updateSuccess()
            } else {
                LogUtils.iTag(TAG, "固件版本尚未更新")
            }
        }, { e ->
            LogUtils.iTag(TAG, "获取设备信息失败,$e")
        }).addToComposite(mDisposables)
    }

    //获取旧的版本号
    private fun getOldFirmwareVersion() {
        // Runs alongside checkVersion's own device read. A missing version leaves
        // oldFirmwareVersion unchanged.
        val peerDeviceInfoSingle =
            P2PSession.getSession(deviceType, connectParams).getDeviceInfo()
                .observeOn(AndroidSchedulers.mainThread())
        peerDeviceInfoSingle.subscribe({ deviceInfo ->
            deviceInfo.baseVersion?.let {
                oldFirmwareVersion = it
            }
            LogUtils.iTag(TAG, "拿到设备信息:$oldFirmwareVersion")
        }, { e ->
            LogUtils.iTag(TAG, "获取设备信息失败,$e")
        }).addToComposite(mDisposables)
    }


    /**
     * Returns without showing anything if the fragment is detached. Otherwise it shows a single
     * help hint whose finish button also leaves the screen.
     */
    private fun goHelpStep() {
        val context = context ?: return
        val dialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
            .customView(R.layout.bottom_sheet_common_hint)
        val view = dialog.view
        val hintRv = view.findViewById<HintRecyclerView>(R.id.hintRv)
        val finishBtn = view.findViewById<MaterialButton>(R.id.finishBtn)
        hintRv.setDate(
            mutableListOf(
                resources.getString(R.string.device_settings_update_firmware_help_3)
            )
        )
        finishBtn.setOnClickListener {
            dialog.dismiss()
            activity?.onBackPressed()
        }
        dialog.show()
    }


    /**
     * TAG labels the iTag log calls above.
     */
    companion object {
        const val KEY_ID = "device_id"
        const val TAG = "UpdateFirmwareFragment"
    }
}
