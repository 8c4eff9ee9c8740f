/*
 * Drives a firmware update screen for one device whose id comes from the fragment arguments,
 * optionally running a version check through the shared view model first. Tapping retry shows the
 * progress layout, sends one update request over the device's P2P connection and starts a
 * six-minute timer that ends in the failure view. Replies are matched to that request by id, and
 * their "r" code is handled on the main thread to pick the success, already-current,
 * still-updating or failure view. Those views set updateResult, which decides whether the action
 * button leaves the screen or opens help.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0210

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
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
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.android.store.other.util.StringResolver
import com.belvivik.android.store.other.widget.HintRecyclerView
import com.belvivik.p2p.P2PConnectionListener
import com.belvivik.p2p.P2PConnectionManager
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.P2PResponse
import com.belvivik.p2p.P2PTarget
import fd.R
import fe.DialogHelper
import fe.addTo
import he.JsonEncoder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import pd.FragmentUpdateFirmwareBinding
import td.P2PDefaults
import wd.DeviceRepository

class UpdateFirmwareFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every view access goes through safe
     * calls and does nothing once the view is gone.
     */
    private var binding: FragmentUpdateFirmwareBinding? = null

    /**
     * True only after alreadyUpdate or updateSuccess, and reset by updateFailed; the action button
     * reads it to either go back or show the help sheet.
     */
    private var updateResult = false

    /**
     * Kept apart from mDisposables so a result can cancel just the timeout without clearing other
     * subscriptions.
     */
    private var updateTimeout: Disposable? = null

    private val viewModel: DeviceSettingsViewModel by activityViewModels()

    /**
     * Built once on first use, so retries resend the same request and the listener compares
     * replies against one stable id. The payload carries the serial number under "sn", which is
     * null if the device or its params can't be resolved at that moment.
     */
    private val updateRequest by lazy {
        P2PRequest(
                P2PDefaults.requestType(),
                P2PTarget.Presets.defaultTarget(),
                  JsonEncoder.encode(mapOf("sn" to getDevice()?.connectParams?.serialNumber()))
        )
    }

    private val p2PConnectionListener = object : P2PConnectionListener {
        override fun onResponse(response: P2PResponse) {
            // The listener sits on a shared connection, so replies to other requests are ignored
            // here.
            if (updateRequest.id() != response.requestId()) {
                return
            }
            // The payload is decoded with the default charset, and getInt throws if "r" is missing
            // or not numeric, before anything is posted to the main thread.
            val json = JSONObject(String(response.payload()))
            val r = json.getInt("r")

            // Callbacks may arrive off the main thread, while commandDispose touches views and is
            // marked UiThread.
            GlobalScope.launch(Dispatchers.Main) {
                commandDispose(r)
            }
        }

        override fun onSendFailed(request: P2PRequest, error: P2PException) {
            // Only a failed send of this fragment's own request turns the screen to the failed
            // state.
            if (updateRequest.id() != request.id()) {
                return
            }

            GlobalScope.launch(Dispatchers.Main) {
                updateFailed()
            }
        }
    }

    companion object {
        const val TAG = "UpdateFirmwareFragment"
        /**
         * Arguments key holding the device id that getDevice looks up in DeviceRepository.
         */
        const val KEY_ID = "device_id"
    }

    //当前已是最新版本
    private fun alreadyUpdate() {
        binding?.progressLayout?.visibility = View.GONE
        binding?.resultLayout?.visibility = View.VISIBLE
        binding?.animationView?.l()
        binding?.statusIcon?.setImageResource(R.drawable.svg_ic_setting_update_success)
        binding?.titleText?.setText(R.string.device_settings_update_finished)
        binding?.subtitleText?.setText(R.string.settings_tips4)
        // Stops the six-minute timer so it can't later replace this result with the failure view.
        updateTimeout?.dispose()
        binding?.actionButton?.setText(R.string.dialog_action_ok)
        updateResult = true
    }

    /**
     * Blocks back navigation while the check runs and allows it again in both callbacks. A true
     * result hides the checking overlay, while false or an error shows a dialog whose OK leaves
     * the screen. If no device is found, nothing runs and the overlay stays visible.
     */
    private fun checkVersion() {
        val device = getDevice() ?: return
        (activity as UpdateFirmwareActivity).setCanBack(false)
        viewModel.checkFirmware(device, { result, _ ->
            (activity as UpdateFirmwareActivity).setCanBack(true)
            if (result) {
                binding?.checkingLayout?.visibility = View.GONE
            } else {
                showMessageDialog(getString(R.string.settings_tips4))
            }
        }
        ) {
            (activity as UpdateFirmwareActivity).setCanBack(true)
            showMessageDialog(getString(R.string.something_wrong))
        }
    }

    @UiThread
    private fun commandDispose(r: Int) {
        // Example: a reply {"r":80} goes to alreadyUpdate, {"r":61} only changes the progress
        // text, and an unlisted code such as 5 is treated as failure.
        when (r) {
            //升级成功
            0 -> {
                updateSuccess()
            }
            //当前设备固件版本为最新版
            80 -> {
                alreadyUpdate()
            }
            //当前设备正在更新中
            61 -> {
                startUpdate()
            }
            // Shows a dialog whose OK leaves the screen, leaving the progress views and the timer
            // as they are.
            79 -> {
                showMessageDialog(StringResolver.resolve(R.string.settings_tips5))
            }
            else -> {
                updateFailed()
            }
        }
    }

    private fun initEvent() {
        binding?.backButton?.setOnClickListener {
            activity?.onBackPressed()
        }

        // Before any result updateResult is false, so this opens the help sheet.
        binding?.actionButton?.setOnClickListener {
            if (updateResult) {
                activity?.onBackPressed()
            } else {
                goHelpStep()
            }
        }

        // Each tap sends the request again and starts a new timer, which is stored in
        // updateTimeout.
        binding?.retryButton?.setOnClickListener {
            binding?.startLayout?.visibility = View.GONE
            binding?.progressLayout?.visibility = View.VISIBLE
            binding?.animationView?.v()
            updateFirmware()
            setUpdateTimeout()
        }
    }

    //更新失败，显示帮助说明
    private fun goHelpStep() {
        val ctx = this.context ?: return

        // A bottom sheet with a single help line, whose finish button dismisses the sheet and also
        // leaves the screen.
        val bottomDialog = MaterialDialog(ctx, BottomSheet(LayoutMode.WRAP_CONTENT)).customView(
                R.layout.bottom_sheet_common_hint,
        )
        val customView = bottomDialog.view
        val hintRv = customView.findViewById<HintRecyclerView>(R.id.hintRv)
        val finishBtn = customView.findViewById<MaterialButton>(R.id.finishBtn)
        hintRv.setDate(
                arrayOf(
                        this.resources.getString(
                                R.string.device_settings_update_fail_help_y0410,
                        ),
                ).toList(),
        )
        finishBtn.setOnClickListener {
            bottomDialog.dismiss()
            activity?.onBackPressed()
        }
        bottomDialog.show()
    }

    private fun initView() {
        // The check runs by default when the "is_check" argument is absent, so the overlay shows
        // unless the caller passes false.
        if (isCheck()) {
            binding?.checkingLayout?.visibility = View.VISIBLE
            binding?.loadingView?.invalidate()
            binding?.loadingView?.startLoadingAnimation()
        } else {
            binding?.checkingLayout?.visibility = View.GONE
        }
    }

    private fun loadData() {
        binding?.releaseNotesView?.loadUrl("https://account.vendor.example/release_notes?model=y0210")
        if (isCheck()) {
            checkVersion()
        }
    }

    /**
     * Emits once after six minutes on the main thread, turning the screen to the failure view
     * unless alreadyUpdate or updateSuccess disposes it first. It is added to mDisposables so
     * onDestroyView cancels it too.
     */
    private fun setUpdateTimeout() {
        val disposable = Observable.timer(6, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateFailed()
                }
        updateTimeout = disposable
        disposable.addTo(mDisposables)
    }

    private fun showMessageDialog(msg: String) {
        // Shows no dialog when the fragment has no context. The dialog can't be cancelled, so its
        // only exit is OK, which leaves the screen.
        DialogHelper.showMessage(
                context ?: return,
                message = msg,
                positiveText = StringResolver.resolve(R.string.dialog_action_ok),
                onPositive = {
                    activity?.onBackPressed()
                },
                cancelable = false,
                cancelOnTouchOutside = false,
        )
    }

    //更新失败
    @UiThread
    private fun updateFailed() {
        binding?.progressLayout?.visibility = View.GONE
        binding?.resultLayout?.visibility = View.VISIBLE
        binding?.animationView?.l()
        binding?.statusIcon?.setImageResource(R.drawable.svg_ic_setting_update_failed)
        binding?.titleText?.setText(R.string.dialog_setting_update_failed)
        binding?.subtitleText?.setText(R.string.device_settings_update_success)
        binding?.actionButton?.setText(R.string.dialog_setting_help)
        // Resetting the flag makes the action button open the help sheet instead of leaving.
        updateResult = false
    }

    private fun updateFirmware() {
        // Registers the listener before sending, so a fast reply isn't missed.
        val device = getDevice()!!
        P2PConnectionManager.getConnection(device.connectParams)
                .apply {
                    addListener(p2PConnectionListener)
                    send(updateRequest)
                }
    }

    //更新成功
    @UiThread
    private fun updateSuccess() {
        binding?.progressLayout?.visibility = View.GONE
        binding?.resultLayout?.visibility = View.VISIBLE
        binding?.animationView?.l()

        binding?.statusIcon?.setImageResource(R.drawable.svg_ic_setting_update_success)
        binding?.titleText?.setText(R.string.device_settings_update_finished)

        binding?.subtitleText?.setText(R.string.device_settings_update_message)
        updateTimeout?.dispose()
        binding?.actionButton?.setText(R.string.dialog_action_ok)
        updateResult = true

        // Posts an event to DeviceBoundStore's event stream, only after a successful update.
        DeviceBoundStore.events().post(Unit)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentUpdateFirmwareBinding.inflate(inflater, container, false)
        // The binding was assigned on the line above, so the non-null assertion holds here.
        return binding?.root!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the timeout so it can't fire after the view is gone.
        mDisposables.clear()
        getDevice()?.connectParams?.let {
            // Detaches the listener so late replies don't reach a fragment without a view.
            P2PConnectionManager.getConnection(it)?.removeListener(p2PConnectionListener)
        }
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sizes the placeholder to the status bar height; the cast requires it to sit in a
        // ConstraintLayout.
        view.findViewById<View>(R.id.status_bar_placeholder)?.let {
            val lp = it.layoutParams as ConstraintLayout.LayoutParams
            lp.height = BarUtils.getStatusBarHeight()
            it.layoutParams = lp
        }
        // initView shows the checking overlay before loadData starts the check whose success hides
        // it.
        initView()
        initEvent()
        loadData()
    }

    private fun getDevice(): Device? {
        // Returns null when the arguments, the id or the repository entry is missing.
        return arguments?.getString(KEY_ID)?.let {
            DeviceRepository.getDeviceById(it)
        }
    }

    private fun isCheck(): Boolean {
        return this.arguments?.getBoolean(
                "is_check",
                true,
        ) == true
    }

    private fun startUpdate() {
        // Reply 61 only updates this text, and the timer keeps running, so a stalled update still
        // ends in failure.
        binding?.updatingText?.setText(R.string.dialog_applying_updates_message)
    }
}
