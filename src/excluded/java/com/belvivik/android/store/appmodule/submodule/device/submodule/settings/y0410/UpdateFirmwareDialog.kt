/*
 * Runs a firmware update for a device inside a non-cancellable dialog that first shows release
 * notes in a web view. Tapping update switches to a progress layout and asks the device's P2P
 * object to start the update. It also registers a listener on a P2P connection, whose JSON status
 * replies are handled on the main thread and mapped to applying, success, failure or an
 * informational message. A change in bound device info while the dialog is showing also ends the
 * update as failed. The action button dismisses the dialog and reports updateSucceeded to the
 * callback given through setUpdateListener.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.y0410

import util.DialogHelper
import util.addTo
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.belvivik.android.store.R
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.getP2p
import com.belvivik.android.store.model.bean.getType
import com.belvivik.p2p.P2PConnection
import com.belvivik.p2p.model.DeviceType
import p2p.P2PConnectionFactory
import p2p.P2PListener
import p2p.P2PResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import databinding.UpdateFirmwareBinding
import org.json.JSONObject
import device.DeviceInfoHolder

class UpdateFirmwareDialog(
        private val fragment: Fragment,
        private val device: Device,
) : Dialog(fragment.requireContext(), R.style.TransparencyDialog) {

    private var binding: UpdateFirmwareBinding? = null
    private val disposables = CompositeDisposable()
    /**
     * Assigned only in connectToDevice, so before the update starts it is null and the
     * removeListener call in dismiss does nothing.
     */
    private var p2pConnection: P2PConnection? = null

    /**
     * Written only by the success and failure screens and read when the action button is tapped,
     * so the callback gets the last result shown.
     */
    private var updateSucceeded = false
    private lateinit var updateListener: (Boolean) -> Unit
    private lateinit var url: String

    private val p2PConnectionListener = object : P2PListener {
        override fun onReceive(response: P2PResponse) {
            val jsonStr = response.getData().toString(Charsets.UTF_8)
            val jsonObject = JSONObject(jsonStr)
            // JSONObject and getInt throw JSONException if the payload is not JSON or has no
            // integer under this key.
            val status = jsonObject.getInt("")

            // Replies may arrive off the main thread, so status handling, which changes views, is
            // moved onto Dispatchers.Main.
            GlobalScope.launch(Dispatchers.Main) {
                onUpdateStatus(status)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = UpdateFirmwareBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // Back presses and outside taps do nothing, so the close icon, the action button and the
        // status branches that call dismiss are the only ways out.
        setCancelable(false)

        setClickListeners()
        loadReleaseNotes()

        // Keeps the screen awake during the update; dismiss clears the flag again.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun dismiss() {
        super.dismiss()

        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Dropping the subscription keeps a late error from the update request from switching
        // views on a dismissed dialog.
        disposables.clear()
        p2pConnection?.removeListener(p2PConnectionListener)
    }

    private fun setClickListeners() {
        binding?.ivClose?.setOnClickListener {
            dismiss()
        }

        binding?.btnAction?.setOnClickListener {
            dismiss()
            updateListener.invoke(updateSucceeded)
        }

        binding?.btnUpdate?.setOnClickListener {
            startUpdate()
        }
    }

    private fun loadReleaseNotes() {
        val type = device.getType()
        if (type == DeviceType.Y0410) {
            url = "https://www.vendor.example/release_notes?model=" + ""
        }
        binding?.webView?.loadUrl(url)
    }

    private fun startUpdate() {
        binding?.layoutReleaseNotes?.visibility = View.GONE
        binding?.layoutUpdating?.visibility = View.VISIBLE
        // With the close icon hidden, the dialog stays open until a result screen or a status that
        // dismisses it.
        binding?.ivClose?.visibility = View.GONE

        binding?.lottieUpdating?.v()

        connectToDevice()
    }

    private fun connectToDevice() {
        // ask the device to start the firmware update
        device
                .getP2p()
                ?.updateFirmware()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                }, {
                    // A successful completion does nothing here, because progress and success come
                    // only from the status listener.
                    showUpdateFailed()
                })
                ?.addTo(disposables)

        // open a connection to the device to receive the update status
        p2pConnection = P2PConnectionFactory.getConnection(device.sn, device.did, device.initString)
        p2pConnection?.addListener(p2PConnectionListener)

        // new bound info while the dialog is showing ends the update as failed
        DeviceInfoHolder.getDeviceBoundInfo().observe(fragment.viewLifecycleOwner) {
            // The observer lives as long as the fragment's view, so this check keeps emissions
            // after dismissal from changing the hidden views.
            if (isShowing) {
                showUpdateFailed(true)
            }
        }
    }

    private fun onUpdateStatus(status: Int) {
        // For example, status 61 only changes the progress text and keeps the progress layout up,
        // while 0 shows the success result; any unlisted code is treated as a failure.
        when (status) {
            61 -> showApplying()

            0 -> showUpdateSuccess()

            79 -> {
                showMessage("An update is already in progress. Please wait for a few minutes and try again.")
                // These two branches close the dialog without calling the update listener.
                dismiss()
            }
            80 -> {
                showMessage("Your device already has the latest firmware.")
                dismiss()
            }
            else -> showUpdateFailed()
        }
    }

    private fun showApplying() {
        binding?.tvUpdatingMessage?.setText(R.string.dialog_applying_updates_message)
    }

    private fun showUpdateSuccess() {
        binding?.layoutUpdating?.visibility = View.GONE
        binding?.layoutResult?.visibility = View.VISIBLE

        binding?.lottieUpdating?.l()
        binding?.ivResult?.setImageResource(R.drawable.svg_ic_setting_update_success)
        binding?.tvResultTitle?.setText(R.string.doorbell_setting_update_finished)
        binding?.tvResultMessage?.setText(R.string.doorbell_setting_update_message)
        binding?.btnAction?.setText(R.string.dialog_action_ok)
        updateSucceeded = true
    }

    private fun showUpdateFailed(isReconnected: Boolean = false) {
        binding?.layoutUpdating?.visibility = View.GONE
        binding?.layoutResult?.visibility = View.VISIBLE

        binding?.lottieUpdating?.l()
        binding?.ivResult?.setImageResource(R.drawable.svg_ic_setting_update_failed)
        binding?.tvResultTitle?.setText(R.string.dialog_setting_update_failed)

        // Only the bound-info observer passes true, which selects a different failure message.
        if (isReconnected) {
            binding?.tvResultMessage?.setText(R.string.doorbell_step_5_2_already)
        } else {
            binding?.tvResultMessage?.setText(R.string.doorbell_setting_update_success)
        }

        binding?.btnAction?.setText(R.string.dialog_setting_help)

        updateSucceeded = false
    }

    /**
     * Must be called before the action button is tapped, because reading an unset lateinit
     * property throws; the listener receives true only after the success screen has been shown.
     */
    fun setUpdateListener(listener: (Boolean) -> Unit) {
        updateListener = listener
    }
    private fun showMessage(message:String) {
        context?.let {
            DialogHelper.showMessageDialog(it, message = message, positiveText = "")
        }
    }
}
