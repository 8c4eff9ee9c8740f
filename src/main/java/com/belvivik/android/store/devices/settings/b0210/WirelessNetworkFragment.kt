/*
 * Sends a Wi-Fi name and password to the device whose serial arrives in the arguments, then waits
 * for the device to report back. After setWifi succeeds and the user confirms, a one-minute timer
 * and a five-second poll both run in mDisposables. The first poll that returns 0 calls onSuccess,
 * and the timer calls onFail. Each of these clears mDisposables, so whichever fires first stops
 * the other. The SSID field is filled from the phone's current connection once permissions are
 * granted, and again on every resume.
 */
package com.belvivik.android.store.devices.settings.b0210

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.StringResources
import com.belvivik.android.store.base.BaseFragment
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.network.http.showLoadingHUD
import com.belvivik.android.store.util.DialogUtils
import com.belvivik.android.store.util.WifiScanHelper
import com.belvivik.android.store.util.addToComposite
import com.belvivik.android.store.util.setTextWithColor
import com.belvivik.android.store.util.showErrorToast
import com.belvivik.android.store.util.permission.PermissionRequester
import app.ui.binding.WirelessNetworkBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import pub.devrel.easypermissions.AppSettingsDialog
import java.util.concurrent.TimeUnit

class WirelessNetworkFragment : BaseFragment() {

    companion object {
        /**
         * The argument under this key is the serial passed to DeviceManager.findDeviceBySn.
         */
        const val KEY_ID = "device_id"
    }

    private var _binding: WirelessNetworkBinding? = null
    /**
     * Valid only after onCreateView assigns _binding; reading it before then throws.
     */
    private val binding get() = _binding!!
    /**
     * Kept so that onSuccess and onFail can dismiss the waiting dialog.
     */
    private var progressDialog: MaterialDialog? = null

    /**
     * Resolved on first use. Because of the !!, it throws if the argument is missing or no device
     * matches the serial.
     */
    private val device: Device by lazy { arguments?.getString(KEY_ID)?.let { DeviceManager.findDeviceBySn(it) }!! }

    /**
     * Each call subscribes one read of the connection mode. A result of 0 ends the wait, and any
     * other value leaves the polling running.
     */
    private fun getMode() {
        device.p2p.getConnectionMode()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it == 0) {
                        onSuccess()
                    }
                }, {
                    // polling errors are ignored; the one-minute timeout reports the failure
                }).addToComposite(mDisposables)
    }

    private fun onFail() {
        // Clearing disposes the timer, the interval and any getMode still in flight, so no later
        // poll or timeout can fire a second dialog.
        mDisposables.clear()
        DialogUtils.dismissDialog(progressDialog)
        // Its positive action calls onBackPressed twice, where onSuccess calls it once.
        DialogUtils.createDialog(requireContext(), content = getString(StringResources.wireless_network_tips3), positiveText = getString(StringResources.dialog_action_ok),
                onPositive = {
                    activity?.onBackPressed()
                    activity?.onBackPressed()
                }, cancelable = false, canceledOnTouchOutside = false)
    }

    private fun onSuccess() {
        mDisposables.clear()
        DialogUtils.dismissDialog(progressDialog)
        DialogUtils.createDialog(requireContext(), content = getString(StringResources.wireless_network_tips4), positiveText = getString(StringResources.dialog_action_ok),
                onPositive = {
                    activity?.onBackPressed()
                }, cancelable = false, canceledOnTouchOutside = false)
    }

    private fun setDeviceWifi() {
        // The field texts are sent as they are; nothing here checks for an empty name or password.
        device.p2p.setWifi(binding.wifiNameTv.text.toString(), binding.passwordEt.text.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingHUD(requireContext()).subscribe({
                    // The wait starts only if the user taps the positive button; cancelling leaves
                    // no timer or poll running.
                    DialogUtils.createDialog(requireContext(), content = getString(StringResources.wireless_network_tips1), positiveText = getString(StringResources.dialog_action_ok), negativeText = getString(StringResources.dialog_action_cancel),
                        onPositive = {
                            progressDialog = DialogUtils.createDialog(requireContext(), content = getString(StringResources.wireless_network_tips2),
                                cancelable = false, canceledOnTouchOutside = false)
                            Observable.timer(1, TimeUnit.MINUTES)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    // Fires after 60 seconds unless onSuccess cleared mDisposables
                                    // first. With a first poll at 5 seconds, about twelve polls
                                    // run before it.
                                    onFail()
                                }.addToComposite(mDisposables)
                            Observable.interval(5, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    // Each tick starts a new getMode subscription without waiting
                                    // for the previous one to finish.
                                    getMode()
                                }.addToComposite(mDisposables)
                        })
                }, {
                    showErrorToast(context, it)
                }).addToComposite(mDisposables)
    }

    private fun setupListener() {
        binding.chooseTv.setOnClickListener {
            // Opens the system Wi-Fi settings so the user can join another network; onResume reads
            // the new SSID on return.
            val it = Intent(Settings.ACTION_WIFI_SETTINGS)
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(it)
        }

        binding.switchBtn.setOnClickListener {
            setDeviceWifi()
        }
    }

    private fun setupView() {
        // Colors the 2.4GHZ part of the hint.
        binding.hintTv.setTextWithColor("2.4GHZ", "#424242")
        PermissionRequester.requestPermissions(requireContext(), arrayOf(Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), object : PermissionRequester.PermissionCallback {

            override fun onGranted() {
                // The field is overwritten only when an SSID is read, so a name the user typed
                // stays when none is found.
                val ssid = WifiScanHelper.getCurrentSsid(requireContext())
                if (!ssid.isNullOrEmpty()) {
                    binding.wifiNameTv.setText(ssid)
                }
            }

            override fun onDenied() {
                // On denial, the user is sent toward app settings with a rationale, and the SSID
                // field is left unchanged.
                activity?.let {
                    AppSettingsDialog.Builder(it)
                            .setRationale(getString(StringResources.permissions_hint2))
                            .build()
                            .show()
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = WirelessNetworkBinding.inflate(inflater, container, false)
        setupView()
        // Listeners are attached after setupView because both need the binding that was just
        // inflated.
        setupListener()
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        context?.let {
            // Rereading on resume picks up a network the user joined in Wi-Fi settings. It is
            // skipped when the fragment has no context.
            val ssid = WifiScanHelper.getCurrentSsid(it)
            if (!ssid.isNullOrEmpty()) {
                binding.wifiNameTv.setText(ssid)
            }
        }
    }
}
