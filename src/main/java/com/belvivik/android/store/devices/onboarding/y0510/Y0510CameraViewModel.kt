/*
 * Drives the Y0510 camera onboarding flow through server requests and a pairing QR code.
 * createToken stores the new device token in tokenInfo and in Store.Doorbell.deviceToken. createQR
 * then encodes ssid, password and that token into qrBitmap. deviceBoundStatus uses tokenInfo to
 * fill boundInfo, and checkForFirmwareUpdates needs that boundInfo, so these calls must run in
 * that order. Every Rx subscription goes into one CompositeDisposable, which is cleared in
 * onCleared or on demand.
 */
package com.belvivik.android.store.devices.onboarding.y0510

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
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.DateUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import qrcode.QRCodeGenerator
import com.blankj.utilcode.util.ConvertUtils

class Y0510CameraViewModel : ViewModel() {

    /**
     * Starts at Init so observers get a defined pairing state before anything else is posted.
     */
    val wifiPairStatus: MutableLiveData<Y0510Camera3Fragment.WifiPairStatus> =
        MutableLiveData<Y0510Camera3Fragment.WifiPairStatus>().apply { value = Y0510Camera3Fragment.WifiPairStatus.Init }

    val qrBitmap: MutableLiveData<Bitmap> = MutableLiveData<Bitmap>()

    var tokenInfo: DeviceTokenInfo? = null

    var boundInfo: DeviceBoundInfo? = null

    /**
     * Set to true only when the bound-device query fails with service code 1034; callers read it
     * after onError to tell "already bound" apart from other failures.
     */
    var alreadyBound: Boolean? = false

    val statusLiveData: LiveData<*>? = null

    var ssid: String? = null

    var password: String? = null

    /**
     * Written on the main thread when the firmware comparison finishes; a failed device or server
     * fetch leaves it at its previous value.
     */
    var firmwareUpdateAvailable: Boolean = false

    private val disposables = CompositeDisposable()

    val wifiListStatus: MutableLiveData<Y0510Camera3Fragment.WifiListStatus> = MutableLiveData<Y0510Camera3Fragment.WifiListStatus>().apply { value = Y0510Camera3Fragment.WifiListStatus.Start }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun setWifiListStatus(status: Y0510Camera3Fragment.WifiListStatus) {
        // Posting only on a real change keeps observers from reacting twice to the same status.
        if(status != wifiListStatus.value){
            wifiListStatus.value = status
        }
    }

    /**
     * Compares only base versions: a device reporting a lower baseVersion than the server's Y0510
     * entry counts as an update.
     */
    private fun isBaseVersionLower(firmware: Firmware, other: Firmware): Boolean =
        firmware.baseVersion < other.baseVersion

    fun checkForFirmwareUpdates() {
        // Does nothing when boundInfo is null, so it has effect only after deviceBoundStatus has
        // succeeded.
        boundInfo?.let { boundInfo ->

            val firmware = Device(boundInfo.sn.orEmpty(),
                    boundInfo.device_name ?: "",
                    DeviceType.Y0510,
                    "",
                    "",
                    did = boundInfo.did ?: "",
                    dsk = boundInfo.dsk ?: "",
                    initString = boundInfo.init_string ?: ""
            ).p2p.fetchDeviceInfo().map {
                // Wraps the device's reported base version in a Firmware so it can be compared
                // with the server's latest Y0510 firmware.
                Firmware(null, it.baseVersion.toString(), null, null, null)
            }.flatMap { device ->
                DeviceApi.instance.fetchLatestFirmware(DeviceType.Y0510.value)
                        .checkError()
                        .extractData().map {
                            device to it.y0510
                        }
            }.observeOn(AndroidSchedulers.mainThread())

            // Fetch errors are swallowed, so the screen never sees a failure here and only the
            // flag changes on success.
            firmware.subscribe(
                    { (device, firmwareList) ->
                        firmwareUpdateAvailable = isBaseVersionLower(device, firmwareList)
                    },
                    { _ -> /* ignore fetch error */ })
                    .addToComposite(disposables)
        }
    }

    fun createQR(context: Context) {
        // The QR image is built off the main thread, and the bitmap is handed back on Main because
        // LiveData.value may only be set there.
        GlobalScope.launch(Dispatchers.IO) {
            val json = JsonObject()
            // Filled in by createToken; if that has not run, the "code" field is written as JSON
            // null.
            val token = Store.Doorbell.deviceToken
            json.addProperty("ssid", ssid)
            json.addProperty("pwd", password)
            json.addProperty("code", token)
            val hints: MutableMap<EncodeHintType, Any> = QRCodeGenerator.HINTS
            // Level L is the lowest error correction level, which leaves the most room for the
            // data in the code.
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.L
            // The side length of 150 dp is converted to pixels for the current screen density.
            val bitmap = QRCodeGenerator.createQRCode(json.toString(), ConvertUtils.dp2px(150f))
            GlobalScope.launch(Dispatchers.Main) {
                qrBitmap.value = bitmap
            }
        }
    }

    fun deviceBoundStatus(onSuccess: () -> Unit, onError: () -> Unit) {
        // With no tokenInfo, neither callback is invoked.
        tokenInfo?.let { token ->
            DeviceApi.instance.getBoundDevice(token.deviceToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .checkError()
                    .extractData()
                    .collectError()
                    .subscribe({ deviceBoundInfo ->
                        boundInfo = deviceBoundInfo
                        // Success requires non-null bound-device data; a null result goes to
                        // onError.
                        if (boundInfo == null) {
                            onError()
                        }else{
                            return@subscribe onSuccess()
                        }
                    }, { throwable ->
                        // 1034: the device is already bound
                        if (throwable is HTTPServiceException && throwable.code == 1034) {
                            alreadyBound = true
                        }
                        onError()
                    })
                    .addToComposite(disposables)

        }
    }

    fun updateDeviceSettings(deviceName: String?, sn: String?, callBack: () -> Unit) {
        // Falls back to the serial number of the device held in the shared StoreViewModelHolder.
        val serialNumber = sn ?: StoreViewModelHolder.instance.boundDeviceInfo.value?.sn
        // The callback still runs, so the flow continues, but no request is sent and no serial
        // number is cached.
        if (serialNumber == null || deviceName.isNullOrBlank()) {
            return callBack()
        }
        val disposable = DeviceApi.instance
                .updateSettings(
                        serialNumber,
                        mapOf("device_name" to deviceName)
                )
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .collectError()
                .subscribe({ _ ->
                    callBack()
                    // The success path and the error path both call back and cache the serial
                    // number, so a failed rename never blocks onboarding.
                    cacheSn(serialNumber)
                }, { _ ->
                    /*error*/
                    callBack()
                    cacheSn(serialNumber)
                })
        disposable.addToComposite(disposables)
        // Starts at once, alongside the rename request, and relies on boundInfo already being set.
        checkForFirmwareUpdates()
    }

    fun cacheSn(sn: String) {
        StoreViewModelHolder.instance.addedDeviceSn.value = sn
    }

    fun createToken(onSuccess: (tokenInfo: DeviceTokenInfo) -> Unit, onError: (error: Throwable) -> Unit, onPre: () -> Unit) {
        // The token is created for the phone's time zone name, and onPre runs on the main thread
        // when the request is subscribed.
        DeviceApi.instance.createDeviceToken(DateUtils.instance.timeZoneName)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onPre() }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .extractData()
                .collectError()
                .subscribe({ tokenInfo ->
                    this@Y0510CameraViewModel.tokenInfo = tokenInfo
                    // Stored globally so createQR can embed it in the pairing code.
                    Store.Doorbell.deviceToken = this@Y0510CameraViewModel.tokenInfo?.deviceToken
                    onSuccess(tokenInfo)
                }, { error ->
                    onError(error)
                })
                .addToComposite(disposables)
    }

    /**
     * Lets the screen cancel pending requests early, and clear() leaves the composite usable for
     * later calls.
     */
    fun clearDisposables() {
        disposables.clear()
    }

}
