/*
 * Drives the camera onboarding screens: it gets a device token from the server, encodes Wi-Fi
 * credentials and that token into a QR bitmap, checks whether the device has been bound, renames
 * it, and compares its firmware with the latest release. The calls depend on each other:
 * createToken fills deviceTokenInfo and Store.Doorbell.deviceToken, which deviceBoundStatus and
 * createQR then read. deviceBoundStatus fills deviceBoundInfo, which checkForFirmwareUpdates
 * needs. Every Rx subscription goes into one CompositeDisposable, which is cleared in onCleared or
 * clearDisposables.
 */
package com.belvivik.android.store.devices.onboarding.y0310

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.belvivik.android.store.devices.onboarding.y0310.Y0310Camera3Fragment.WifiListStatus
import com.belvivik.android.store.devices.onboarding.y0310.Y0310Camera3Fragment.WifiPairStatus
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
import com.blankj.utilcode.util.ConvertUtils
import qrcode.QRCodeGenerator

class Y0310CameraViewModel : ViewModel() {

    var deviceTokenInfo: DeviceTokenInfo? = null
    var deviceBoundInfo: DeviceBoundInfo? = null
    var liveData: LiveData<DeviceBoundInfo>? = null
    var ssid: String? = null
    var password: String? = null
    var updateAvailable = false

    private val disposables = CompositeDisposable()


    private val _wifiListStatus = MutableLiveData<WifiListStatus>()
    val wifiListStatus: MutableLiveData<WifiListStatus>
        get() = _wifiListStatus

    private val _wifiPairStatus = MutableLiveData<WifiPairStatus>()
    val wifiPairStatus: MutableLiveData<WifiPairStatus>
        get() = _wifiPairStatus

    private val _qrBitmap = MutableLiveData<Bitmap>()
    val qrBitmap: MutableLiveData<Bitmap>
        get() = _qrBitmap

    /**
     * Set to true only when the bound-status call fails with HTTPServiceException code 1034.
     * Nothing in this class resets it to false.
     */
    var bindConflict: Boolean? = false


    /**
     * Seeds both status streams so observers get a value as soon as they subscribe.
     */
    init {
        _wifiListStatus.value = WifiListStatus.Start

        _wifiPairStatus.value = WifiPairStatus.Init
    }

    @SuppressLint("CheckResult")
    fun deviceBoundStatus(onSuccess: ()->Unit, onError: ()->Unit ) {
        // Without a token it returns silently, and neither callback runs.
        val tokenInfo = deviceTokenInfo ?: return
       val call = DeviceApi.instance.getBoundDevice(tokenInfo.deviceToken).
            subscribeOn(Schedulers.io()).
            observeOn(AndroidSchedulers.mainThread()).
            checkError().
            extractData().
            collectError().
            subscribe({
                deviceBoundInfo = it
                // A null body is treated as a failure, the same as a request error.
                if (deviceBoundInfo == null) {
                    onError.invoke()
                } else {
                    onSuccess.invoke()
                }
                }, {
                if (it is HTTPServiceException && it.code == 1034) {
                    bindConflict = true
                }
                onError.invoke()
            })
        call.addToComposite(disposables)
    }

    @SuppressLint("CheckResult")
    fun updateDeviceSettings(deviceName: String?, serialNumber: String?, callBack: ()->Unit) {
        // An explicit serial number wins; otherwise it falls back to the bound device held in
        // StoreViewModelHolder.
        val sn = serialNumber ?: StoreViewModelHolder.instance.boundDeviceInfo.value?.sn
        // A missing serial number or a blank name skips the request and the firmware check, but
        // still invokes callBack.
        if (sn == null || deviceName == null || deviceName.isBlank()) {
            callBack.invoke()
            return
        }

        val body = mapOf("device_name" to deviceName)
        DeviceApi.instance.updateSettings(sn, body).
            subscribeOn(Schedulers.io()).
            doOnSubscribe { }.
            subscribeOn(AndroidSchedulers.mainThread()).
            observeOn(AndroidSchedulers.mainThread()).
            checkError().
            collectError().
            subscribe({
                // Success and failure take the same path, so a failed rename still saves the
                // serial number and lets the flow continue.
                callBack.invoke()
                saveSerialNumber(sn)
            }, {
                callBack.invoke()
                saveSerialNumber(sn)
            }).
            addToComposite(disposables)
        // Starts as soon as the rename request is queued, without waiting for it. It does nothing
        // if deviceBoundInfo is still null.
        checkForFirmwareUpdates()
    }

    fun saveSerialNumber(sn: String) {
        StoreViewModelHolder.instance.addedDeviceSn.value = sn
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun setWifiListStatus(status: WifiListStatus) {
        // Skips assignment when the status is unchanged, so observers are not notified twice for
        // the same value.
        if (status != _wifiListStatus.value) {
            _wifiListStatus.value = status
        }
    }

    @SuppressLint("CheckResult")
    fun checkForFirmwareUpdates() {
        val deviceData = deviceBoundInfo ?: return
        // Builds a Device from the bound info, with missing fields turned into empty strings. It
        // reads the running version from the device over p2p, then fetches the latest Y0310
        // firmware and emits the pair (current, latest).
        deviceBoundInfo?.let {
            Device(
                it.sn ?: "",
                it.device_name ?: "",
                DeviceType.Y0310,
                "",
                "",
                did = it.did ?: "",
                dsk = it.dsk ?: "",
                initString = it.init_string ?: ""
            ).p2p.fetchDeviceInfo().
            map {
                Firmware(null, it.baseVersion.toString(), null, null, null)
            }.
            flatMap { firmware ->
                DeviceApi.instance
                    .fetchLatestFirmware(DeviceType.Y0310.value)
                    .checkError().
                    extractData().
                    map { firmware to it.y0310 }
            }.
            observeOn(AndroidSchedulers.mainThread()).
            subscribe({
                // Errors are swallowed, so updateAvailable keeps its previous value when either
                // lookup fails.
                updateAvailable = isFirmwareOutdated(it.first, it.second)
            }, {}).
            addToComposite(disposables)
        }
    }

    private fun isFirmwareOutdated(currentVersion: Firmware, latestVersion: Firmware): Boolean {
        // True only when the current baseVersion compares lower than the latest; equal versions
        // give false.
        return currentVersion.baseVersion.compareTo(latestVersion.baseVersion) < 0
    }

    fun createQR(context: Context){
        // The bitmap is generated on Dispatchers.Default and handed to a Main coroutine, because
        // LiveData.value may only be set on the main thread.
        GlobalScope.launch(Dispatchers.Default) {
            val json = JsonObject()
            // Read from the global set in createToken; if createToken has not succeeded yet, code
            // is null.
            val code = Store.Doorbell.deviceToken
            val ssid = this@Y0310CameraViewModel.ssid
            val pwd = password
            json.addProperty("ssid", ssid)
            json.addProperty("pwd", pwd)
            json.addProperty("code", code)
            val hints = QRCodeGenerator.HINTS
            // Writes into the generator's shared HINTS map, so the low error-correction level also
            // applies to any later QR built with those hints.
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.L
            // The 150 dp side is converted to pixels for the current screen density.
            val bitmap =  QRCodeGenerator.createQRCode(json.toString(), ConvertUtils.dp2px(150f)
            )
            GlobalScope.launch(Dispatchers.Main) {
                _qrBitmap.value = bitmap
            }
        }
    }

    @SuppressLint("CheckResult")
    fun createToken(onSuccess: (it: DeviceTokenInfo?) -> Unit, onError: (it: Throwable?) -> Unit, onPre: ()->Unit) {
        val tz =  DateUtils.instance.timeZoneName
        // doOnSubscribe sits before subscribeOn(mainThread), so onPre runs on the main thread
        // before the request starts on the io scheduler.
        DeviceApi.instance.createDeviceToken(tz).
            subscribeOn(Schedulers.io()).
            doOnSubscribe { onPre.invoke() }.
            subscribeOn(AndroidSchedulers.mainThread()).
            observeOn(AndroidSchedulers.mainThread()).
            checkError().
            extractData().
            collectError().
            subscribe({
                deviceTokenInfo = it
                // Also kept globally so createQR can embed the token in the QR payload.
                Store.Doorbell.deviceToken = deviceTokenInfo?.deviceToken
                onSuccess.invoke(it)

            }, {
                onError.invoke(it)
            }).
            addToComposite(disposables)
    }

    /**
     * clear() cancels pending calls but leaves the composite usable, so later requests can still
     * be added.
     */
    fun clearDisposables() {
        disposables.clear()
    }

}
