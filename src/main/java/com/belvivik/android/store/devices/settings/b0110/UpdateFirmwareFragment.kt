/*
 * Runs a device firmware update over a P2P connection and walks the user through three on-screen
 * steps. When the "is_check" argument is true, it first compares the device's version with the
 * latest version from the server. Pressing update sends one P2P request and starts a timeout.
 * Replies to that request are routed by id into commandDispose, which can start polling the device
 * until its version rises above the version captured at load. oldFirmwareVersion, updateResult and
 * timeDisposable are shared by these paths, and everything is torn down in onDestroyView.
 */
package com.belvivik.android.store.devices.settings.b0110

import android.annotation.SuppressLint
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
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PCallback
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PMethod.P2PMethodCodes
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import app.ui.binding.UpdateFirmwareBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import app.util.JsonConverter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class UpdateFirmwareFragment : BaseFragment() {

    companion object {
        const val KEY_ID = "device_id"

        const val TAG = "UpdateFirmwareFragment"
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; other methods reach views through safe
     * calls, so a callback that arrives after the view is destroyed skips its UI changes.
     */
    private var binding: UpdateFirmwareBinding? = null

    /**
     * Read once from the "device_type" int argument; the !! throws if the fragment has no
     * arguments bundle.
     */
    private val deviceType: DeviceType by lazy {
        arguments?.let {
            DeviceType.fromInt(it.getInt("device_type"))
        }!!
    }

    /**
     * Read from the "connect_params" parcelable argument and used for every session and connection
     * lookup; throws if absent.
     */
    private val connectParams: P2PConnectParams by lazy {
        arguments?.getParcelable("connect_params")!!
    }
    /**
     * Defaults to true both when the key is missing and when there is no arguments bundle.
     */
    private val isCheck: Boolean by lazy {
        arguments?.getBoolean("is_check", true) ?: true
    }

    /**
     * 固件更新请求
     */
    private val updateRequest by lazy {
        // Lazy, so the id is drawn once on first access, and the request that is sent and the id
        // checks in the listener share it. The payload is JSON bytes of a map whose "sn" key holds
        // the device id.
        P2PRequest(
                id = RequestIdGenerator.nextRequestId(),
                method = P2PMethodCodes.DefaultValues.UpdateFirmware,
                payload = JsonConverter.mapToJsonBytes(mapOf("sn" to connectParams.deviceId))
        )
    }

    /**
     * 当前设备固件版本
     */
    private var oldFirmwareVersion: SemVer? = null

    /**
     * 更新结果
     */
    private var updateResult: Boolean = false

    /**
     * 定时去连接设备查询版本号
     */
    private var timeDisposable: Disposable? = null

    /*-------------------------- P2P连接监听 --------------------------*/

    private val p2PConnectionListener = object : P2PCallback {
        // Replies to any other request on the shared connection are ignored; matching ones are
        // handled on the main dispatcher because commandDispose changes views.
        override fun onResponse(response: P2PResponse) {
            LogUtils.v(TAG, "onReceive: $response")
            if (updateRequest.id != response.id) {
                return
            }
            CoroutineScope(Dispatchers.Main).launch {
                commandDispose(response)
            }
        }

        // Only a send failure of the update request marks the update as failed; errors for other
        // requests are logged and dropped.
        override fun onRequestError(request: P2PRequest, error: P2PException) {
            LogUtils.v(TAG, "onSendFailed: $request, $error")
            if (updateRequest.id != request.id) {
                return
            }
            CoroutineScope(Dispatchers.Main).launch {
                updateFailed()
            }
        }
    }

    /**
     * Cancels the timeout and pending version queries, stops polling, and removes the listener
     * before dropping the binding, so no callbacks keep driving this screen.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mDisposables.clear()
        timeDisposable?.dispose()
        P2PConnectionManager.getOrCreateConnection(connectParams).removeListener(p2PConnectionListener)
        binding = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = UpdateFirmwareBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The placeholder is optional in the layout; when present, its height is set to the status
        // bar height so content starts below the bar.
        val statusPlaceholder = view.findViewById<View>(R.id.status_bar_placeholder)
        if (statusPlaceholder != null) {
            val layoutParams = statusPlaceholder.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = BarUtils.getStatusBarHeight()
            statusPlaceholder.layoutParams = layoutParams
        }

        // initView shows the loading overlay before loadData may start checkVersion, which hides
        // it again.
        initView()
        initEvent()
        loadData()
    }

    /**
     * 初始化事件
     */
    private fun initEvent() {
        binding?.closeButton?.setOnClickListener {
            activity?.onBackPressed()
        }
        // This button closes the screen once updateResult is true and otherwise opens the help
        // sheet. updateFailed relabels it as help.
        binding?.updateButtonStep2?.setOnClickListener {
            if (updateResult) {
                activity?.onBackPressed()
            } else {
                goHelpStep()
            }
        }
        // Switches from step 1 to step 2, sends the request and arms the 6-minute timeout.
        // Pressing again would resend the same request id and add another timer.
        binding?.updateButton?.setOnClickListener {
            binding?.step1Layout?.visibility = View.GONE
            binding?.step2Layout?.visibility = View.VISIBLE
            binding?.chimeAnimation?.playAnimation()
            updateFirmware()
            setUpdateTimeout()
        }
    }

    /**
     * 初始化View
     */
    private fun initView() {
        // The overlay covers the update button until checkVersion finds a newer server version;
        // when no check runs, it is hidden at once.
        if (isCheck) {
            binding?.loadingLayout?.setVisibility(View.VISIBLE)
            binding?.loadingView?.invalidate()
            binding?.loadingView?.startLoadingAnimation()
        } else {
            binding?.loadingLayout?.setVisibility(View.GONE)
        }
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        // The release notes base address comes from a system property with a built-in fallback,
        // and the model query parameter is appended.
        binding?.webView?.loadUrl("${System.getProperty("store.release.notes.url", "https://account.store.example/release_notes")}?model=b0110")
        // Always fetched, even without a check, because getFirmwareVersion needs it to detect a
        // finished update.
        getOldFirmwareVersion()
        if (isCheck) {
            checkVersion()
        }
    }

    /**
     * 设置超时时间
     */
    private fun setUpdateTimeout() {
        // If neither updateSuccess nor alreadyUpdate has set updateResult within 6 minutes, the
        // update is marked failed. The timer is not cancelled on success and relies on that flag
        // instead.
        Observable.timer(6, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (!updateResult) updateFailed()
                }
                .addToComposite(mDisposables)
    }

    /**
     * 显示消息
     */
    private fun showMessageDialog(message: String) {
        // Returns without showing anything if the fragment is detached. The dialog can only be
        // closed with OK, which also leaves the screen.
        val context = context ?: return
        DialogUtils.instance.createDialog(
                context,
                content = message,
                positiveText = getString(R.string.dialog_action_ok),
                positiveCallback = {
                    activity?.onBackPressed()
                },
                cancelable = false,
                cancelOnTouchOutside = false
        )
    }

    /**
     * 比较设备版本与服务器最新版本
     */
    private fun checkVersion() {
        (activity as UpdateFirmwareActivity).isCanBack = false
        // Back is blocked while the check runs, and both callbacks re-enable it; the casts require
        // the host activity to be UpdateFirmwareActivity. The chain pairs the device's base
        // version with the server's latest b0110 base version.
        P2PSession.getSession(deviceType, connectParams)
                .deviceInfo
                .map {
                    it.baseVersion
                }.flatMap {
                    DeviceApi.fetchLatestFirmware(deviceType.value)
                            .checkError()
                            .extractData()
                            .map { item ->
                                return@map Pair(it, item.b0110.baseVersion)
                            }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            (activity as UpdateFirmwareActivity).isCanBack = true
                            // Example: device 1.2.0 against server 1.3.0 hides the overlay and
                            // reveals step 1; an equal or higher device version shows the
                            // up-to-date dialog instead, which closes the screen.
                            if (it.first < it.second) {
                                binding?.loadingLayout?.setVisibility(View.GONE)
                            } else {
                                showMessageDialog(getString(R.string.settings_tips4))
                            }
                        },
                        {
                            (activity as UpdateFirmwareActivity).isCanBack = true
                            // A failure of either the device query or the server request lands
                            // here.
                            showMessageDialog(getString(R.string.something_wrong))
                        }
                )
                .addToComposite(mDisposables)
    }

    /**
     * 命令-交给我处理
     */
    @SuppressLint("SetTextI18n")
    internal fun commandDispose(response: P2PResponse) {
        val json = JSONObject(String(response.payload))
        // A missing "r" gives -1, which matches no branch, and unlisted codes are ignored: 1
        // fails, 12 means already current, 8 means downloading, and 16 starts applying and
        // polling.
        when (json.optInt("r", -1)) {
            1 -> {
                updateFailed()
            }
            12 -> {
                alreadyUpdate()
            }
            8 -> {
                downloadingFirmware()
            }
            16 -> {
                startUpdate()
            }
        }
        // Checked apart from "r": when the response method's value is 0x4D, the "state" field is
        // shown as a percentage, so state 40 gives the applying text followed by " 40%". A missing
        // state shows 0%.
        if (response.method.value == 0x4D) {
            binding?.messageStep2Text?.text = getString(R.string.device_settings_applying_updates) + " ${json.optInt("state")}%"
        }
    }

    private fun goHelpStep() {
        val context = context ?: return
        // Bottom sheet with a single help hint; its finish button both dismisses the sheet and
        // leaves the screen. Nothing is shown if the fragment is detached.
        val bottomDialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
                .customView(R.layout.bottom_sheet_common_hint)
        val content = bottomDialog.view
        val listView = content.findViewById<HintRecyclerView>(R.id.hintRv)
        val btn = content.findViewById<MaterialButton>(R.id.finishBtn)
        listView.setDate(listOf(resources.getString(R.string.device_settings_update_firmware_help_3)))
        btn.setOnClickListener {
            bottomDialog.dismiss()
            activity?.onBackPressed()
        }
        bottomDialog.show()
    }

    /**
     * 开始应用更新
     */
    private fun startUpdate() {
        binding?.messageStep2Text?.setText(R.string.dialog_applying_updates_message)
        // Polling begins only once the device reports code 16, so the version check never runs
        // during the download.
        startTime()
    }

    /**
     * 开启定时机制去获取设备版本号和旧版本比较
     */
    private fun startTime() {
        // The first poll runs 5 seconds after the device reports it is applying the update, and
        // polling repeats every 5 seconds. It stops when a higher version is seen, the update
        // fails or the view is destroyed.
        timeDisposable?.dispose()
        // This subscription is kept apart from mDisposables so that success, failure or a restart
        // can stop it alone. The dispose just above keeps a second code 16 from starting a second
        // loop.
        timeDisposable = Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    getFirmwareVersion()
                }
    }

    /**
     * 正在下载固件
     */
    private fun downloadingFirmware() {
        binding?.messageStep2Text?.setText(R.string.dialog_downloading_firmware_message)
    }

    /**
     * 更新固件
     */
    private fun updateFirmware() {
        // The listener is added before sending, so a reply that arrives right after the send is
        // still seen. It stays attached until onDestroyView.
        P2PConnectionManager.getOrCreateConnection(connectParams).apply {
            addListener(p2PConnectionListener)
            sendRequest(updateRequest)
        }
    }

    /**
     * 更新失败
     */
    internal fun updateFailed() {
        // Leaves updateResult false, so the step 2 button opens the help sheet. Stopping the
        // polling keeps a later version check from turning this into a success.
        binding?.step2Layout?.setVisibility(View.GONE)
        binding?.step3Layout?.setVisibility(View.VISIBLE)
        binding?.chimeAnimation?.cancelAnimation()
        binding?.failImage?.setImageResource(R.drawable.svg_ic_setting_update_failed)
        binding?.titleStep3Text?.setText(R.string.dialog_setting_update_failed)
        binding?.messageStep3Text?.setText(R.string.device_settings_update_success)
        binding?.updateButtonStep2?.setText(R.string.dialog_setting_help)
        timeDisposable?.dispose()
        updateResult = false
    }

    /**
     * 更新成功
     */
    private fun updateSuccess() {
        // Setting updateResult makes the pending timeout a no-op and turns the step 2 button into
        // a close action. The device list holder is signalled so other screens reload.
        binding?.step2Layout?.setVisibility(View.GONE)
        binding?.step3Layout?.setVisibility(View.VISIBLE)
        binding?.chimeAnimation?.cancelAnimation()
        binding?.failImage?.setImageResource(R.drawable.svg_ic_setting_update_success)
        binding?.titleStep3Text?.setText(R.string.device_settings_update_finished)
        binding?.messageStep3Text?.setText(R.string.device_settings_update_message)
        binding?.updateButtonStep2?.setText(R.string.dialog_action_ok)
        updateResult = true
        StoreViewModelHolder.instance.reloadDeviceList.value = Unit
    }

    /**
     * 已经是最新版本
     */
    private fun alreadyUpdate() {
        // Same end state as success, but no device list reload is signalled and no polling is
        // started.
        binding?.step2Layout?.setVisibility(View.GONE)
        binding?.step3Layout?.setVisibility(View.VISIBLE)
        binding?.chimeAnimation?.cancelAnimation()
        binding?.failImage?.setImageResource(R.drawable.svg_ic_setting_update_success)
        binding?.titleStep3Text?.setText(R.string.device_settings_update_finished)
        binding?.messageStep3Text?.setText(R.string.settings_tips4)
        binding?.updateButtonStep2?.setText(R.string.dialog_action_ok)
        updateResult = true
    }

    /**
     * 获取设备旧版本号
     */
    private fun getOldFirmwareVersion() {
        // Only a non-null base version is stored; on failure, oldFirmwareVersion stays null,
        // getFirmwareVersion can then never report success, and only the timeout ends the wait.
        P2PSession.getSession(deviceType, connectParams)
                .deviceInfo
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it.baseVersion?.let { oldVersion ->
                        oldFirmwareVersion = oldVersion
                    }
                    LogUtils.v(TAG, "拿到设备信息:" + oldFirmwareVersion)
                }, {
                    LogUtils.v(TAG, "获取设备信息失败,$it")
                })
                .addToComposite(mDisposables)
    }

    /**
     * 获取设备当前版本号与旧版本比较
     */
    private fun getFirmwareVersion() {
        P2PSession.getSession(deviceType, connectParams)
                .deviceInfo
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    LogUtils.v(TAG, "拿到新的设备信息:$it")
                    // Success needs both versions known and the device strictly newer: old 1.2.0
                    // and current 1.3.0 succeed, while 1.2.0 against 1.2.0 keeps polling. Query
                    // errors are only logged, and the next tick tries again.
                    if (it.baseVersion != null && oldFirmwareVersion != null && (it.baseVersion!! > oldFirmwareVersion!!)) {
                        LogUtils.i("固件更新成功")
                        timeDisposable?.dispose()
                        updateSuccess()
                    }
                }, {
                    LogUtils.i("获取设备信息失败,$it")
                })
                .addToComposite(mDisposables)
    }
}
