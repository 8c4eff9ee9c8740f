/*
 * Sends a Wi-Fi name and password to a device, then waits for the device to report a new
 * connection mode. The SSID field is filled from the phone's current network once the permissions
 * are granted, and again on every resume. After the user accepts a tip dialog, a one-minute
 * timeout and a five-second poll run side by side. Whichever of onSuccess or onFail runs first
 * clears mDisposables, which stops both.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.settings.b0210.connectionmode

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.R
import com.afollestad.materialdialogs.MaterialDialog
import com.belvivik.android.store.appmodule.activity.BaseFragment
import com.belvivik.android.store.other.util.DeviceNotFoundException
import com.belvivik.android.store.other.util.WifiListUtils
import com.belvivik.android.store.other.util.permission.PermissionRequester
import com.belvivik.android.store.other.util.showHudError
import com.belvivik.android.wuuklib.util.setSubStringColor
import databinding.WirelessNetworkBinding
import dialog.DialogHelper
import dialog.DisposableUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import pub.devrel.easypermissions.AppSettingsDialog
import repository.DeviceRepository
import rx.bindContext
import rx.tagged

class WirelessNetworkFragment : BaseFragment() {

    private var _binding: WirelessNetworkBinding? = null
    /**
     * Valid only after onCreateView has assigned _binding; reading it earlier throws.
     */
    private val binding get() = _binding!!
    private var progressDialog: MaterialDialog? = null
    /**
     * Resolved on first use in setDeviceWifi or getMode. A missing argument or an unknown id
     * throws DeviceNotFoundException, with the id or "Invalid argument" as its message.
     */
    private val device by lazy {
        arguments?.getString(KEY_ID)?.let {
            DeviceRepository.getDevice(it)?.let { device -> return@lazy device }
        }
        throw DeviceNotFoundException(arguments?.getString(KEY_ID) ?: "Invalid argument")
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = WirelessNetworkBinding.inflate(inflater, container, false)
        // setupView may write into the SSID field, so the binding must be assigned first.
        setupView()
        setupListener()
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        context?.let{
            // Runs again when the user comes back, for example from the system Wi-Fi settings. A
            // null or empty SSID keeps whatever the user typed.
            WifiListUtils.getCurrentSsid(it)?.let { ssid ->
                if (!ssid.isEmpty()){
                    binding.ssidEt.setText(ssid)
                }
            }
        }
    }
    private fun setupView() {
        binding.hintTv.apply {
            setSubStringColor(this, "2.4GHZ", "#424242")
        }
        // The SSID field is filled only after all four permissions are granted.
        PermissionRequester.request(requireContext(), arrayOf(
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ), object : PermissionRequester.PermissionCallback{
            override fun onGranted() {
                WifiListUtils.getCurrentSsid(requireContext())?.let { ssid ->
                    if(ssid.isNotEmpty()){
                        binding.ssidEt.setText(ssid)
                    }
                }
            }

            override fun onDenied() {
                activity?.let{
                    AppSettingsDialog.Builder(it)
                        .b(getString(R.string.permissions_hint2))
                        .build()
                        .show()
                }
            }
        })

    }

    
    private fun setupListener(){
        binding.wifiSettingBtn.setOnClickListener {
            // onResume picks up any network the user chose in the settings screen.
            with(Intent("android.settings.WIFI_SETTINGS")) {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(this)
            }
        }

        binding.confirmBtn.setOnClickListener {
            // The credentials are sent before the tip dialog appears, whichever button is then
            // chosen.
            setDeviceWifi()
            // Only the positive button starts the wait. An interval that first fires at 5 seconds
            // gives about twelve polls before the one-minute timer calls onFail.
            DialogHelper.show(requireContext(), content = getString(R.string.wireless_network_tips1),
                positiveText = getString(R.string.dialog_action_ok),
                negativeText = getString(R.string.dialog_action_cancel),
                onPositive = {
                    progressDialog = DialogHelper.show(
                        requireContext(), content = getString(R.string.wireless_network_tips2),
                        cancelable = false, cancelOnTouchOutside = false
                    )
                    var disposable = Observable.timer(1, TimeUnit.MINUTES).observeOn(AndroidSchedulers.mainThread())
                        .subscribe{
                            //duration out
                            onFail()
                        }
                    DisposableUtils.addTo(disposable, mDisposables)

                    disposable = Observable.interval(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            getMode()
                        }
                    DisposableUtils.addTo(disposable, mDisposables)

                })
        }
    }

    private fun setDeviceWifi() {
        // The SSID and password are sent exactly as typed. Success needs no handler because
        // getMode's polling detects completion.
        val disposable = device.p2p
            .setWifi(binding.ssidEt.text.toString(), binding.passwordEt.text.toString())
            .observeOn(AndroidSchedulers.mainThread())
            .bindContext(requireContext())
            .tagged()
            .subscribe({
            },{
                showHudError(context, it)
            })
        DisposableUtils.addTo(disposable, mDisposables)
    }

    internal fun getMode() {
        val disposable = device.p2p
            .getConnectionMode()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({
                // Only mode 0 counts as success. Other modes, a null value and errors are ignored,
                // so polling continues until the timer fires.
                it?.let{ mode ->
                    if (mode == 0){
                        onSuccess()
                    }
                }
            },{
            })
        DisposableUtils.addTo(disposable, mDisposables)
    }

    internal fun onFail(){
        // Clearing stops the timer and the polling, so no later tick can open a second result
        // dialog.
        mDisposables.clear()
        DialogHelper.dismiss(progressDialog)
        // Pressing OK goes back twice, leaving this screen and the one before it.
        DialogHelper.show(requireContext(), content = getString(R.string.wireless_network_tips3),
        positiveText = getString(R.string.dialog_action_ok), onPositive = {
                activity?.onBackPressed()
                activity?.onBackPressed()
        }, cancelable = false, cancelOnTouchOutside = false)
    }

    private fun onSuccess(){
        // Pressing OK takes a single back step.
        mDisposables.clear()
        DialogHelper.dismiss(progressDialog)
        DialogHelper.show(
            requireContext(),
            content = getString(R.string.wireless_network_tips4),
            positiveText = getString(R.string.dialog_action_ok),
            onPositive = {
                activity?.onBackPressed()
            },
            cancelable = false,
            cancelOnTouchOutside = false
        )
    }

    companion object {
        const val KEY_ID = "device_id"
    }


}
