/*
 * Runs a firmware update for one device, whose id comes from the fragment arguments. The screen
 * moves through intro, checking, updating and result layouts. On load it reads the device's base
 * version and, when the check flag is set, asks the activity-shared view model to check the
 * firmware while back navigation is blocked. Tapping update registers a listener on the device's
 * P2P connection, sends the update command and arms a six-minute failure timeout. Status codes
 * from matching responses are handled on the main thread, and one code starts a five-second poll
 * that refetches device info until the version rises above the stored one.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0210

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
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.button.MaterialButton
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.appmodule.submodule.device.submodule.settings.common.UpdateFirmwareActivity
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.android.store.other.util.AppEventBus
import com.belvivik.android.store.other.widget.HintRecyclerView
import com.belvivik.common.SemVer
import com.belvivik.p2p.P2PCommand
import com.belvivik.p2p.P2PConnectionListener
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import databinding.UpdateFirmwareBinding
import dialog.AppLogger
import dialog.DialogHelper
import dialog.DisposableUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import protocol.P2PDefaults
import repository.DeviceRepository
import res.R

class UpdateFirmwareFragment : BaseFragment() {

    companion object {
        /**
         * KEY_ID names the argument that getDevice reads, and TAG labels the log lines written
         * from commandDispose.
         */
        const val KEY_ID = "device_id"
        const val TAG = "UpdateFirmwareFragment"
    }

    // 检查更新的布尔值
    private fun isCheck(): Boolean? {
        // Yields true when the flag is absent but null when there is no arguments bundle; callers
        // compare with == true, so a missing bundle counts as no check.
        return this.arguments?.getBoolean("is_check", true)
    }

    // view绑定
    private var binding: UpdateFirmwareBinding? = null

    // 共享的传递数据的ViewModel
    private val viewModel: UpdateFirmwareViewModel by activityViewModels()

    // 本地的旧的固件版本
    private var oldFirmwareVersion: SemVer? = null

    // 新的固件版本
    private var currentVersion: String = ""

    // 轮询的定时器
    private var timer: Timer? = null

    // 更新超时的订阅
    private var updateTimeout: Disposable? = null

    // 更新是否成功
    private var updateResult: Boolean = false

    // 获取设备
    private fun getDevice(): Device? {
        // Returns null at once when the arguments hold no id; otherwise it repeats the repository
        // lookup on every call instead of caching a device.
        val id = this.arguments?.getString(KEY_ID) ?: return null
        return DeviceRepository.findDevice(id)
    }

    // 请求的命令
    private var updateRequest: P2PRequest = P2PRequest(
        P2PDefaults.messageType(),
        P2PCommand.Codes.updateFirmware(),
        ByteArray(0)
    )

    // 来自本地p2p的监听
    private val p2PConnectionListener = object : P2PConnectionListener {
        // Responses for other commands are ignored. The payload is parsed as a JSON object whose
        // integer field r goes to commandDispose on the main thread, so all UI work stays there. A
        // payload that is not JSON, or that lacks r, throws here before any view changes.
        override fun onReceive(response: P2PResponse) {
            if (updateRequest.command != response.command) {
                return
            }
            val jsonObject = JSONObject(String(response.data))
            val r: Int = jsonObject.getInt("r")
            GlobalScope.launch(Dispatchers.Main) {
                commandDispose(r)
            }
        }

        // Only a failed send of the update command counts, and it shows the failed result on the
        // main thread.
        override fun onSendFailed(request: P2PRequest, error: P2PException) {
            if (updateRequest.command != request.command) {
                return
            }
            GlobalScope.launch(Dispatchers.Main) {
                updateFailed()
            }
        }
    }

    // 更新设备信息，目前要拿固件版本
    private fun getFirmwareVersion() {
        // Called from the timer thread every five seconds; observeOn moves the result to the main
        // thread before views are touched, and each subscription goes into mDisposables.
        getDevice()?.p2p?.fetchDeviceInfo()?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ deviceInfo ->
                AppLogger.log("UpdateFirmwareFragment", "拿到新的设备信息:$deviceInfo")
                // Success needs a strictly higher version than the one read before the update. An
                // equal or lower version keeps polling until the timeout; a missing version on
                // either side shows the failed result, and polling keeps running.
                if (deviceInfo.baseVersion != null && oldFirmwareVersion != null) {
                    if (deviceInfo.baseVersion!! > oldFirmwareVersion!!) {
                        AppLogger.log("UpdateFirmwareFragment", "固件更新成功")
                        currentVersion = deviceInfo.baseVersion!!.toString()
                        // The timer is cancelled before the success view is shown, so later ticks
                        // stop fetching.
                        stopTime()
                        updateSuccess()
                    } else {
                        AppLogger.log("UpdateFirmwareFragment", "固件版本尚未更新")
                    }
                } else {
                    updateFailed()
                }
            }, {
                AppLogger.log("UpdateFirmwareFragment", "获取设备信息失败,$it")
            })?.let {
                DisposableUtils.addTo(it, mDisposables)
            }
    }

    // 获取更新前的固件版本
    private fun getOldFirmwareVersion() {
        // Runs once per load. If the fetch fails or reports no base version, oldFirmwareVersion
        // stays null and any later poll that reaches the comparison shows the failed result.
        getDevice()?.p2p?.fetchDeviceInfo()?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ deviceInfo ->
                if (deviceInfo.baseVersion != null) {
                    oldFirmwareVersion = deviceInfo.baseVersion
                }
                AppLogger.log("UpdateFirmwareFragment", "拿到设备信息:$oldFirmwareVersion")
            }, {
                AppLogger.log("UpdateFirmwareFragment", "获取设备信息失败,$it")
            })?.let {
                DisposableUtils.addTo(it, mDisposables)
            }
    }

    // 初始化直接UI组件
    private fun initView() {
        // Only an explicit true shows the checking layout and starts its animation; false or a
        // missing bundle hides it.
        if (isCheck() == true) {
            binding?.checkingLayout?.visibility = View.VISIBLE
            binding?.checkingLoading?.invalidate()
            binding?.checkingLoading?.playAnimation()
        } else {
            binding?.checkingLayout?.visibility = View.GONE
        }
    }

    // 事件
    private fun initEvent() {
        binding?.backButton?.setOnClickListener {
            activity?.onBackPressed()
        }
        // updateResult picks what this button does: leave after success or already-updated, or
        // open the help sheet after failure.
        binding?.resultAction?.setOnClickListener {
            if (updateResult) {
                activity?.onBackPressed()
            } else {
                goHelpStep()
            }
        }
        // A single tap swaps to the updating layout, sends the command and starts the timeout.
        binding?.updateButton?.setOnClickListener {
            binding?.introLayout?.visibility = View.GONE
            binding?.updatingLayout?.visibility = View.VISIBLE
            binding?.updatingAnimation?.v()
            updateFirmware()
            setUpdateTimeout()
        }
    }

    private fun goHelpStep(){
        val context = this.context ?: return
        // A bottom sheet with a single hint; its finish button both closes the sheet and leaves
        // the screen.
        val dialog = MaterialDialog(
            context,
            BottomSheet(LayoutMode.WRAP_CONTENT)
        ).customView(R.layout.bottom_sheet_common_hint)
        val view = dialog.view
        val hintRv = view.findViewById<HintRecyclerView>(R.id.hintRv)
        val finishBtn = view.findViewById<MaterialButton>(R.id.finishBtn)
        val list = arrayOf(
            resources.getString(R.string.device_settings_update_firmware_help_3),
        ).toList()
        hintRv.setDate(list)
        finishBtn.setOnClickListener {
            dialog.dismiss()
            activity?.onBackPressed() }
        dialog.show()
    }



    // 初始化数据
    private fun loadData() {
        binding?.releaseNotesWeb?.loadUrl("https://account.store.example/release_notes?model=b0210")
        // The old version is requested on every load, so it can be compared later, while the check
        // runs only when the flag is true.
        getOldFirmwareVersion()
        if (isCheck() == true) {
            checkVersion()
        }
    }

    // 检查
    private fun checkVersion() {
        // The host activity must be UpdateFirmwareActivity or the cast throws. Back stays blocked
        // until one callback re-enables it. A true result hides the checking layout, false shows a
        // message whose OK leaves the screen, and an error shows a generic message.
        val device = getDevice() ?: return
        (activity as UpdateFirmwareActivity).setCanBack(false)
        viewModel.checkFirmwareVersion(device, { result ->
            (activity as UpdateFirmwareActivity).setCanBack(true)
            if (result) {
                binding?.checkingLayout?.visibility = View.GONE
            } else {
                showMessageDialog(getString(R.string.settings_tips4))
            }
        }, {
            (activity as UpdateFirmwareActivity).setCanBack(true)
            showMessageDialog(getString(R.string.something_wrong))
        })
    }

    // 更新成功
    private fun updateSuccess() {
        binding?.updatingLayout?.visibility = View.GONE
        binding?.resultLayout?.visibility = View.VISIBLE
        binding?.updatingAnimation?.l()
        binding?.resultIcon?.setImageResource(R.drawable.svg_ic_setting_update_success)
        binding?.resultTitle?.setText(R.string.device_settings_update_finished)
        binding?.resultMessage?.setText(R.string.device_settings_update_message)
        binding?.resultAction?.setText(R.string.dialog_action_ok)
        // updateResult switches the result button to leaving, and disposing the timeout keeps it
        // from replacing this view with the failed one six minutes in.
        updateResult = true
        updateTimeout?.dispose()
        AppEventBus.deviceUpdated().n(Unit)
    }

    // 已更新
    private fun alreadyUpdate() {
        // Same success layout and timeout cancel as updateSuccess, but with a different message
        // and no event bus call; it runs for status 80.
        binding?.updatingLayout?.visibility = View.GONE
        binding?.resultLayout?.visibility = View.VISIBLE
        binding?.updatingAnimation?.l()
        binding?.resultIcon?.setImageResource(R.drawable.svg_ic_setting_update_success)
        binding?.resultTitle?.setText(R.string.device_settings_update_finished)
        binding?.resultMessage?.setText(R.string.settings_tips4)
        binding?.resultAction?.setText(R.string.dialog_action_ok)
        updateResult = true
        updateTimeout?.dispose()
    }

    // 更新失败
    private fun updateFailed() {
        // Does not dispose the timeout or cancel the polling timer, and it resets updateResult so
        // the result button opens help.
        binding?.updatingLayout?.visibility = View.GONE
        binding?.resultLayout?.visibility = View.VISIBLE
        binding?.updatingAnimation?.l()
        binding?.resultIcon?.setImageResource(R.drawable.svg_ic_setting_update_failed)
        binding?.resultTitle?.setText(R.string.dialog_setting_update_failed)
        binding?.resultMessage?.setText(R.string.device_settings_update_success)
        binding?.resultAction?.setText(R.string.dialog_setting_help)
        updateResult = false
    }

    // 开始更新
    private fun startUpdate() {
        // Changes only the message text; the updating layout is already visible from the update
        // tap.
        binding?.updatingMessage?.setText(R.string.dialog_applying_updates_message)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The binding lives until onDestroyView sets it to null; every later access goes through
        // ?., so callbacks arriving after that leave the UI alone.
        binding = UpdateFirmwareBinding.inflate(inflater, container, false)
        return binding!!.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sizes the placeholder to the status bar height; its layout params must be
        // ConstraintLayout params or the cast throws.
        val statusBarPlaceholder = view.findViewById<View>(R.id.status_bar_placeholder)
        statusBarPlaceholder?.let {
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = BarUtils.getStatusBarHeight()
            it.layoutParams = layoutParams
        }
        // All three need the binding from onCreateView. loadData runs last so that the check
        // result can hide the checking layout that initView showed.
        initView()
        initEvent()
        loadData()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // mDisposables holds the device info fetches and the timeout subscription added in this
        // fragment.
        mDisposables.clear()
        // The connection is found through getDevice again, so the listener is removed only when
        // that lookup still returns a device.
        getDevice()?.connectParams?.let { P2PConnectionManager.getConnection(it) }
            ?.removeListener(p2PConnectionListener)
        stopTime()
        binding = null
    }


    private fun showMessageDialog(content: String) {
        // The dialog can't be cancelled, and its only action, OK, leaves the screen; no dialog is
        // shown once the fragment has no context.
        DialogHelper.showDialog(
            this.context ?: return,
            content = content,
            actionPositive = StringResolver.getString(R.string.dialog_action_ok),
            callbackPositive = {
                activity?.onBackPressed()
            },
            cancelable = false,
            cancelOnTouchOutside = false
        )
    }

    private fun stopTime() {
        // Does nothing when no timer was started; the field keeps the cancelled instance.
        timer?.cancel()
    }

    // 轮询获取固件版本
    private fun startTime() {
        val id = ""
        val timer = Timer(id, false)
        // A non-daemon timer runs the first fetch at once and then every 5000 ms, until stopTime
        // cancels it.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                getFirmwareVersion()
            }
        }, 0, 5000)
        this.timer = timer
    }

    // 超时视为更新失败
    private fun setUpdateTimeout() {
        // Six minutes after the update tap the failed view appears unless updateSuccess or
        // alreadyUpdate disposed this first; mDisposables also gets it so leaving the view clears
        // it.
        Observable
            .timer(6, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updateFailed()
            }.also { updateTimeout = it }.let { DisposableUtils.addTo(it, mDisposables) }
    }


    private fun updateFirmware() {
        // getDevice()!! throws when the device can't be found. The listener is added before the
        // send so the reply reaches it.
        val p2pConnection = P2PConnectionManager.getConnection(getDevice()!!.connectParams)
        p2pConnection.addListener(p2PConnectionListener)
        p2pConnection.send(updateRequest)
    }

    // 处理设备返回的升级状态
    private fun commandDispose(r: Int) {
        // r equal to 0 does nothing and 61 only logs. 50 swaps the message and starts polling, 79
        // shows a message whose OK leaves the screen, and 80 shows the already-updated result. Any
        // other value shows failure, so a response with r equal to 7 ends in the failed view at
        // once.
        when (r) {
            0 -> {
            }
            61 -> {
                AppLogger.log(TAG, "开始下载固件")
            }
            50 -> {
                AppLogger.log(TAG, "开始升级")
                startUpdate()
                startTime()
            }
            79 -> {
                showMessageDialog(StringResolver.getString(R.string.settings_tips5))
            }
            80 -> {
                alreadyUpdate()
            }
            else -> {
                updateFailed()
            }
        }
    }

}
