/*
 * Runs the data side of a camera onboarding flow: it gets a device token from the server, encodes
 * the Wi-Fi credentials together with that token into a QR bitmap, then checks whether the device
 * has been bound and finally renames it and compares its firmware with the latest release.
 * createToken writes Store.Doorbell.deviceToken, which createQR reads, and sets deviceTokenInfo,
 * which checkDeviceBound needs; checkDeviceBound in turn fills deviceBoundInfo for
 * checkForFirmwareUpdates. Each RxJava request is added to one CompositeDisposable that
 * clearDisposables and onCleared empty.
 */
package com.belvivik.android.store.devices.onboarding.y0910

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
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
import com.belvivik.android.store.util.DateUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.blankj.utilcode.util.ConvertUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import qrcode.QRCodeGenerator

class Y0910CameraViewModel : ViewModel() {

    var deviceTokenInfo: DeviceTokenInfo? = null
    var deviceBoundInfo: DeviceBoundInfo? = null
    var liveData: LiveData<DeviceBoundInfo>? = null
    var ssid: String? = null
    var wifiPassword: String? = null
    /**
     * Becomes true only when the bound check fails with service error code 1034; other outcomes
     * leave it unchanged.
     */
    var deviceUnbound: Boolean? = false
    val wifiListStatus = MutableLiveData<Y0910Camera3Fragment.WifiListStatus>().apply {
        value = Y0910Camera3Fragment.WifiListStatus.Start
    }
    var firmwareUpdateAvailable = false
    val wifiPairStatus = MutableLiveData<Y0910Camera3Fragment.WifiPairStatus>().apply {
        value = Y0910Camera3Fragment.WifiPairStatus.Init
    }
    val qrBitmap = MutableLiveData<Bitmap>()

    private val disposables = CompositeDisposable()

    /**
     * clear() disposes pending requests but keeps the composite usable, so later calls can still
     * add to it.
     */
    fun clearDisposables() {
        disposables.clear()
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun createQR(context: Context) {
        // Launched in GlobalScope, so neither onCleared nor clearDisposables cancels this work.
        GlobalScope.launch(Dispatchers.Default) {
            // Gson writes a null ssid or password as a JSON null, giving for example
            // {"ssid":"Home","pwd":null,"code":...}.
            val wifiInfo = JsonObject().apply {
                addProperty("ssid", ssid)
                addProperty("pwd", wifiPassword)
                addProperty("code", Store.Doorbell.deviceToken)
            }

            // HINTS is shared helper state, so this low error-correction level also applies to
            // every later QR code built through QRCodeGenerator.
            QRCodeGenerator.HINTS[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.L

            // The side length is 150 dp in pixels, e.g. 300 px at a density of 2.0.
            val bitmap = QRCodeGenerator.createQRCode(
                wifiInfo.toString(),
                ConvertUtils.dp2px(150f)
            )

            // qrBitmap is set with value, which must happen on the main thread, hence the switch.
            GlobalScope.launch(Dispatchers.Main) {
                qrBitmap.value = bitmap
            }
        }
    }

    /**
     * The request runs on the io scheduler, while onPre runs on the main thread because the later
     * subscribeOn decides where doOnSubscribe fires.
     */
    fun createToken(onSuccess: (DeviceTokenInfo) -> Unit, onError: (Throwable) -> Unit, onPre: () -> Unit) {
        DeviceApi.instance
            .createDeviceToken(DateUtils.instance.getTimeZoneName())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { onPre() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({ token ->
                deviceTokenInfo = token

                // Copying the token here is what lets createQR put it in the QR payload under
                // "code".
                Store.Doorbell.deviceToken = deviceTokenInfo?.deviceToken

                onSuccess(token)
            }, { error ->
                onError(error)
            })
            .addToComposite(disposables)
    }

    /**
     * Does nothing while deviceBoundInfo is null; missing fields become empty strings. The version
     * read from the device is paired with the server's latest Y0910 firmware, and any error leaves
     * firmwareUpdateAvailable unchanged.
     */
    fun checkForFirmwareUpdates() {
        deviceBoundInfo?.run {
            Device(
                sn.orEmpty(),
                device_name.orEmpty(),
                DeviceType.Y0910,
                "",
                "",
                did = did.orEmpty(),
                dsk = dsk.orEmpty(),
                initString = init_string.orEmpty()
            ).p2p
                .fetchDeviceInfo()
                .map { Firmware(null, it.baseVersion.toString(), null, null, null) }
                .flatMap { firmware -> DeviceApi.instance.fetchLatestFirmware(DeviceType.Y0910.value).checkError().extractData().map { firmware to it.y0910 } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (oldVersion, newVersion) ->
                    firmwareUpdateAvailable = isUpdateAvailable(oldVersion, newVersion)
                }, {
                    // Failures of the firmware check are ignored
                })
                .addToComposite(disposables)
        }
    }

    private fun isUpdateAvailable(current: Firmware, latest: Firmware): Boolean {
        // Strictly less than, so equal versions report no update.
        return current.baseVersion < latest.baseVersion
    }

    /**
     * Does nothing until createToken has set deviceTokenInfo.
     */
    fun checkDeviceBound(onSuccess: () -> Unit, onError: () -> Unit) {
        deviceTokenInfo?.run {
            DeviceApi.instance
                .getBoundDevice(deviceToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .extractData()
                .collectError()
                .subscribe({
                    deviceBoundInfo = it
                    // A successful response without data is treated as a failure.
                    if (deviceBoundInfo == null) {
                        onError()
                    } else {
                        onSuccess()
                    }
                }, {
                    // Setting deviceUnbound before onError lets the caller tell this case apart
                    // from other failures, which share the same callback.
                    if (it is HTTPServiceException && it.code == 1034) {
                        deviceUnbound = true
                        onError()
                    } else
                        onError()
                })
                .addToComposite(disposables)
        }
    }

    /**
     * Example: with sn null and a cached bound device whose sn is "ABC", "ABC" is renamed; with a
     * blank name nothing is sent and callBack runs at once.
     */
    fun updateDeviceSettings(deviceName: String?, sn: String?, callBack: () -> Unit) {
        // Fall back to the serial number of the cached device
        val serialNumber = sn ?: (StoreViewModelHolder.instance.getBoundDeviceInfo().value)?.sn

        if (serialNumber != null && !deviceName.isNullOrBlank()) {
            DeviceApi.instance
                .updateSettings(serialNumber, mapOf("device_name" to deviceName))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .collectError()
                .subscribe({
                    // Success and failure are handled alike, so the flow continues and the serial
                    // is recorded even when the rename fails.
                    callBack()
                    storeSerialNumber(serialNumber)
                }, {
                    callBack()
                    storeSerialNumber(serialNumber)
                })
                .addToComposite(disposables)

            // Starts right away, in parallel with the rename and independent of its result.
            checkForFirmwareUpdates()
        } else {
            callBack()
        }
    }

    fun storeSerialNumber(sn: String) {
        // Writes with value, so this must be called on the main thread.
        StoreViewModelHolder.instance.getAddedDeviceSn().value = sn
    }

    fun setWifiListStatus(status: Y0910Camera3Fragment.WifiListStatus) {
        // Skipping an unchanged status keeps observers from being notified twice for the same
        // state.
        if (status != wifiListStatus.value) {
            wifiListStatus.value = status
        }
    }
}
