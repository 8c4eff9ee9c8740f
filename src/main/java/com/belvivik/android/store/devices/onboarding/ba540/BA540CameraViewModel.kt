/*
 * Drives the BA540 camera onboarding steps. It gets a device token from the server and checks
 * whether the device is bound. It sends Wi-Fi credentials over Bluetooth until the device
 * acknowledges them, renames the device, and compares the firmware the device reports with the
 * latest cloud firmware. createToken must succeed before checkDeviceBound does anything. The
 * firmware check only runs once boundInfo has been filled in. Network calls go into one
 * CompositeDisposable, while the Bluetooth resend loop has its own disposable.
 */
package com.belvivik.android.store.devices.onboarding.ba540

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.JsonObject
import com.belvivik.android.store.MainApplication
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.model.bean.DeviceTokenInfo
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.BluetoothController
import com.belvivik.android.store.util.DateUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.json.JSONObject

class BA540CameraViewModel : ViewModel() {
    /**
     * Set only by createToken; while null, checkDeviceBound returns without calling either
     * callback.
     */
    var deviceTokenInfo: DeviceTokenInfo? = null
    var boundInfo: DeviceBoundInfo? = null
    var liveData: LiveData<*>? = null
        private set
    /**
     * ssid and password are read on every tick of the resend loop, so a change after initBluetooth
     * goes out with the next send.
     */
    var ssid: String? = null
    var password: String? = null
    /**
     * Stays false until a firmware check completes; a failed check leaves the earlier value.
     */
    var updateAvailable = false

    private val disposables = CompositeDisposable()
    private var bleDisposable: Disposable? = null

    val wifiListStatus =
        MutableLiveData<BA540Camera3Fragment.WifiListStatus>().apply { value = BA540Camera3Fragment.WifiListStatus.Start }
    val wifiPairStatus =
        MutableLiveData<BA540Camera3Fragment.WifiPairStatus>().apply { value = BA540Camera3Fragment.WifiPairStatus.Init }

    private val deviceLiveData = MutableLiveData<Any>()

    /**
     * Only ever set to true, on server error 1034, and never reset here.
     */
    var alreadyBound: Boolean? = false

    fun createToken(
        onSuccess: (DeviceTokenInfo) -> Unit,
        onError: (Throwable) -> Unit,
        onPre: () -> Unit    ) {
        val timezoneName = DateUtils.instance.timeZoneName
        // The first subscribeOn runs the request on the io scheduler, while the later one makes
        // onPre in doOnSubscribe run on the main thread.
        DeviceApi.instance.createDeviceToken(timezoneName).subscribeOn(Schedulers.io())
            .doOnSubscribe { onPre.invoke() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({ deviceTokenInfo ->
                this.deviceTokenInfo = deviceTokenInfo
                // The Bluetooth resend loop reads this shared token and sends it as "code".
                Store.Doorbell.deviceToken = this.deviceTokenInfo?.deviceToken
                onSuccess.invoke(deviceTokenInfo)
            }, { error ->
                onError.invoke(error)
            }).addToComposite(disposables)
    }

    fun checkDeviceBound(
        onSuccess: () -> Unit,
        onError: () -> Unit    ) {
        val tokenInfo = deviceTokenInfo ?: return

        DeviceApi.instance.getBoundDevice(tokenInfo.deviceToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({ boundInfo ->
                this.boundInfo = boundInfo

                // A successful response without bound info counts as failure.
                if (this.boundInfo == null) {
                    onError.invoke()
                } else {
                    onSuccess.invoke()
                }
            }, { error ->
                if (error is HTTPServiceException && error.code == 1034) {
                    alreadyBound = true
                    onError.invoke()
                } else {
                    onError.invoke()
                }
            }).addToComposite(disposables)
    }

    fun initBluetooth() {
        BluetoothController.instance.initialize(MainApplication.context)
        BluetoothController.instance.whenReady {
            // Resend the Wi-Fi credentials every 5 seconds until the device acknowledges them
            bleDisposable?.dispose()
            // Disposing first keeps a second whenReady from stacking two loops; interval emits its
            // first tick after 5 seconds, not at once.
            bleDisposable = Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    JsonObject().run {
                        val deviceToken = Store.Doorbell.deviceToken
                        addProperty("ssid", ssid)
                        addProperty("pwd", password)
                        addProperty("code", deviceToken)
                        BluetoothController.instance.sendCommand(toString())
                    }
                }
        }

        BluetoothController.instance.onMessage {
            // Messages other than ble_ack are ignored; a message without an "event" key makes
            // getString throw a JSONException.
            val result = JSONObject(it).getString("event")
            if (result == "ble_ack") {
                bleDisposable?.dispose()
            }
        }
    }

    fun stopBluetooth() {
        BluetoothController.instance.stop()
        // bleDisposable is not in disposables, so clearDisposables does not end the resend loop;
        // only this, ble_ack and onCleared do.
        bleDisposable?.dispose()
    }

    fun updateDeviceName(
        deviceName: String?,
        sn: String?,
        callBack: () -> Unit    ) {
        // An explicit sn wins; otherwise the serial number falls back to the shared bound-device
        // info.
        val serialNumber = sn ?: (StoreViewModelHolder.instance.boundDeviceInfo.value as DeviceBoundInfo?)?.sn

        // The callback still runs so the caller's flow goes on, but nothing is saved.
        if (serialNumber == null || deviceName.isNullOrBlank()) {
            callBack.invoke()
            return
        }

        DeviceApi.instance.updateSettings(serialNumber,
            mapOf(Pair("device_name", deviceName))
        )
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .collectError()
            .subscribe({
                // Success and failure both continue and save the serial number, so a failed rename
                // does not block onboarding.
                callBack.invoke()
                saveSerialNumber(serialNumber)
            }, {
                callBack.invoke()
                saveSerialNumber(serialNumber)
            }).addToComposite(disposables)

        // This starts at the same time as the rename request, not after it finishes, and does
        // nothing if boundInfo is null.
        checkForFirmwareUpdates()
    }


    override fun onCleared() {
        super.onCleared()
        // clear disposes every pending request, including a firmware check, and leaves the
        // composite usable.
        disposables.clear()
        bleDisposable?.dispose()
    }

    fun saveSerialNumber(sn: String) {
        StoreViewModelHolder.instance.addedDeviceSn.value = sn
    }

    fun setWifiListStatus(status: BA540Camera3Fragment.WifiListStatus) {
        // Skipping an equal value avoids waking observers with a repeated status.
        if (status != wifiListStatus.value) {
            wifiListStatus.value = status
        }
    }

    fun checkForFirmwareUpdates() {
        boundInfo ?: return

        // Any missing bound-info field becomes an empty string when the device object is built.
        Device(
            sn = boundInfo?.sn.orEmpty(),
            _name = boundInfo?.device_name.orEmpty(),
            type = DeviceType.BA540,
            "",
            "",
            did = boundInfo?.did.orEmpty(),
            dsk = boundInfo?.dsk.orEmpty(),
            initString = boundInfo?.init_string.orEmpty(),
        ).p2p
            .fetchDeviceInfo()
            .map {
                //get device firmware
                Firmware(null, it.baseVersion.toString(), null, null, null)
            }
            .flatMap { firmware ->
                //get cloud firmware
                DeviceApi.instance.fetchLatestFirmware(DeviceType.BA540.value)
                    .checkError()
                    .extractData()
                    .map {
                        // The pair holds the device firmware, with only baseVersion set, and the
                        // cloud's BA540 entry.
                        Pair(firmware, it.ba540)
                    }

            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (latestDeviceFirmware, cloudFirmware) ->
                updateAvailable = isUpdateAvailable(latestDeviceFirmware, cloudFirmware)
            }, {

            }).addToComposite(disposables)
    }

    private fun isUpdateAvailable(firmware: Firmware, latestFirmware: Firmware): Boolean {
        // True only when the device version is strictly lower; equal versions mean no update.
        return firmware.baseVersion < latestFirmware.baseVersion
    }

    /**
     * Cancels pending network work while the view model stays alive; the resend loop keeps
     * running.
     */
    fun clearDisposables() = disposables.clear()
}
