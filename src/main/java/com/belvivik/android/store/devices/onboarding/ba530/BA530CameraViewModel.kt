/*
 * Holds the state and the network and Bluetooth work for onboarding a BA530 camera. createToken
 * fetches a device token and stores it both here and in Store.Doorbell; deviceBoundStatus needs
 * that token and records the bound device info, which checkForFirmwareUpdates later needs to reach
 * the camera. Once Bluetooth connects, initBluetooth keeps resending the saved ssid, password and
 * token until the device replies with an acknowledgement. All Rx subscriptions except the
 * Bluetooth resend loop go into one CompositeDisposable, which is cleared when the view model is
 * cleared.
 */
package com.belvivik.android.store.devices.onboarding.ba530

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
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.extractData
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

class BA530CameraViewModel : ViewModel() {
    /**
     * Set by createToken; while it is null, deviceBoundStatus returns at once and calls neither of
     * its callbacks.
     */
    var deviceTokenInfo: DeviceTokenInfo? = null
    /**
     * Stays null until deviceBoundStatus succeeds, and checkForFirmwareUpdates does nothing while
     * it is null.
     */
    var deviceBoundInfo: DeviceBoundInfo? = null
    var statusLiveData: LiveData<*>? = null
    /**
     * ssid and password are read again on every Bluetooth resend tick, so a change made after
     * connecting goes out with the next send.
     */
    var ssid: String? = null
    var password: String? = null
    /**
     * Set from the firmware comparison only; if the firmware check fails, it keeps its previous
     * value.
     */
    var settingsUpdated = false
    /**
     * Kept outside disposables so the resend loop can be stopped on acknowledgement or reconnect
     * without cancelling network calls.
     */
    private var bluetoothSubscription: Disposable? = null
    private val disposables: CompositeDisposable = CompositeDisposable()
    val wifiListStatus: MutableLiveData<BA530Camera3Fragment.WifiListStatus> =
        MutableLiveData<BA530Camera3Fragment.WifiListStatus>().apply {
            value = BA530Camera3Fragment.WifiListStatus.Start
        }
    val wifiPairStatus: MutableLiveData<BA530Camera3Fragment.WifiPairStatus> =
        MutableLiveData<BA530Camera3Fragment.WifiPairStatus>().apply {
            value = BA530Camera3Fragment.WifiPairStatus.Init
        }
    val scanStatus: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Becomes true only on error code 1034 in deviceBoundStatus; nothing here sets it back to
     * false.
     */
    var bindRequired: Boolean? = false


    fun createToken(
        onSuccess: (DeviceTokenInfo) -> Unit,
        onError: (Throwable) -> Unit,
        onPre: () -> Unit
    ) {
        // The request runs on the io scheduler because that subscribeOn is nearest the source,
        // while onPre runs on the main thread from the later subscribeOn.
        val d = DeviceApi.instance.createDeviceToken(DateUtils.instance.timeZoneName)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { onPre() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError().extractData().collectError()
            .subscribe({
                deviceTokenInfo = it
                // Also stored globally because the Bluetooth resend reads
                // Store.Doorbell.deviceToken for the "code" field, not this property.
                Store.Doorbell.deviceToken = deviceTokenInfo?.deviceToken
                onSuccess(it)
            }, {
                onError(it)
            })
        d.addToComposite(disposables)
    }

    fun deviceBoundStatus(onSuccess: () -> Unit, onError: () -> Unit) {
        val tokenInfo = deviceTokenInfo ?: return
        val d =
            DeviceApi.instance.getBoundDevice(tokenInfo.deviceToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError().extractData().collectError()
                .subscribe({
                    deviceBoundInfo = it
                    if (deviceBoundInfo == null) {
                        onError()
                    } else {
                        onSuccess()
                    }
                }, {
                    // Both branches call onError; code 1034 only adds the bindRequired flag, so
                    // callers tell the two cases apart by reading that flag.
                    if (it is HTTPServiceException && it.code == 1034) {
                        bindRequired = true
                        onError()
                    } else {
                        onError()
                    }
                })
        d.addToComposite(disposables)
    }

    fun initBluetooth() {
        with(BluetoothController.instance) {
            initialize(MainApplication.instance())
            setOnConnectedListener {
                // Resend the Wi-Fi credentials every 5 seconds until the device acknowledges them
                bluetoothSubscription?.dispose()
                // interval first emits after one full period, so the first send happens 5 seconds
                // after connecting, then every 5 seconds.
                bluetoothSubscription = Observable.interval(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        val content = JsonObject()
                        val deviceCode = Store.Doorbell.deviceToken
                        content.addProperty("ssid", ssid)
                        content.addProperty("pwd", password)
                        content.addProperty("code", deviceCode)
                        send(content.toString())
                    }
            }
            setOnMessageListener {
                val info = JSONObject(it)
                val eventOrNull = info.getString("event")
                if (eventOrNull == "ble_ack") {
                    // An acknowledgement only stops the resend loop; the connection stays open
                    // until stopBluetooth.
                    bluetoothSubscription?.dispose()
                }
            }
        }
    }

    fun stopBluetooth() {
        BluetoothController.instance.disconnect()
        bluetoothSubscription?.dispose()
    }

    fun updateDeviceSettings(deviceName: String?, serialNumber: String?, callBack: () -> Unit) {
        // An explicit serial number takes priority; the bound device info is only a fallback.
        val sn = serialNumber ?: StoreViewModelHolder.instance.boundDeviceInfo.value?.sn
        // With no serial or a blank name, the callback fires immediately, and neither the rename
        // nor the firmware check runs.
        if (sn == null || deviceName == null || deviceName.isBlank()) {
            callBack()
            return
        }
        val d = DeviceApi.instance.updateSettings(
            sn,
            mapOf(
                Pair("device_name", deviceName)
            )
        )
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {

            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError().collectError().subscribe({
                // Success callback
                callBack()
                // Both outcomes call the callback first and then record the serial, so the serial
                // is saved whether or not the rename succeeded.
                saveSerialNumber(sn)
            }, {
                // Error callback
                callBack()
                saveSerialNumber(sn)
            })
        d.addToComposite(disposables)
        // Starts at the same time as the rename request, not after it finishes.
        checkForFirmwareUpdates()
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes every tracked subscription but leaves the container usable.
        disposables.clear()
        bluetoothSubscription?.dispose()
    }

    fun saveSerialNumber(sn: String) {
        StoreViewModelHolder.instance.addedDeviceSn.value = sn
    }

    fun setWifiListStatus(wifiListStatus: BA530Camera3Fragment.WifiListStatus) {
        // Writes only on a change, so observers are not notified again for a status that is
        // already current.
        if (wifiListStatus != this.wifiListStatus.value) {
            this.wifiListStatus.value = wifiListStatus
        }
    }

    fun checkForFirmwareUpdates() {
        deviceBoundInfo ?: return

        // Missing bound fields become empty strings; the device's p2p channel asks the camera for
        // its installed version.
        Device(
            sn = deviceBoundInfo?.sn ?: "",
            _name = deviceBoundInfo?.device_name ?: "",
            type = DeviceType.BA530,
            "",
            "",
            did = deviceBoundInfo?.did ?: "",
            dsk = deviceBoundInfo?.dsk ?: "",
            initString = deviceBoundInfo?.init_string ?: "",
        ).p2p.fetchDeviceInfo()
            .map {
                // Only the base version is filled, since that is the only field isOutdated
                // compares.
                Firmware(null, it.baseVersion.toString(), null, null, null)
            }
            .flatMap { installedFirmware ->
                DeviceApi.instance.fetchLatestFirmware(DeviceType.BA530.value)
                    .checkError()
                    .extractData()
                    .map { deviceList ->
                        Pair(installedFirmware, deviceList.ba530)
                    }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (installedFirmware, availableFirmware) ->
                settingsUpdated = isOutdated(installedFirmware, availableFirmware)
            }, {

            }).addToComposite(disposables)
    }

    private fun isOutdated(firmware: Firmware, ota: Firmware): Boolean {
        val existingVersion = firmware.baseVersion
        val newVersion = ota.baseVersion
        // Strictly lower counts as outdated, so equal versions leave settingsUpdated false.
        return existingVersion < newVersion
    }

    fun clearDisposables() {
        // Cancels the network subscriptions only; a running Bluetooth resend loop continues.
        disposables.clear()
    }
}
