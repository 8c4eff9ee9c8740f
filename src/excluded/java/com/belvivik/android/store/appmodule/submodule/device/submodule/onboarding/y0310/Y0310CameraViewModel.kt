/*
 * Drives device onboarding: it fetches a device token for the signed-in account, renders a QR
 * bitmap holding Wi-Fi SSID, password and that token, queries bound info for the token, renames
 * the device and compares its firmware to the latest listed version. fetchDeviceToken must succeed
 * first, because queryBoundInfo returns early without a token and createQR reads the token from
 * Store.Doorbell. checkFirmware needs the boundInfo set by queryBoundInfo. Rx subscriptions go
 * into one CompositeDisposable, which is cleared in onCleared or clearDisposables, and results
 * reach the UI through LiveData and callbacks.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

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
import com.belvivik.android.store.model.FirmwareList
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.model.bean.DeviceTokenInfo
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore

import dialog.AccountSession
import dialog.DisposableUtils

import display.DisplayUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import qrcode.QRCodeUtils

import rx.handleErrors
import rx.unwrapData
import rx.要求把数据体

class Y0310CameraViewModel : ViewModel() {
    var deviceTokenInfo: DeviceTokenInfo? = null
        private set
    var boundInfo: DeviceBoundInfo? = null
        private set
    var liveData: LiveData<Any>? = null
        private set
    var ssid: String? = null
    var password: String? = null
    /**
     * Stays false until checkFirmware finishes its comparison, and also stays false if any step of
     * that chain fails.
     */
    var needsUpdate = false
        private set

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    private val disposables = CompositeDisposable()

    /**
     * Starts at Start, and setWifiListStatus only changes it when the status differs.
     */
    val wifiListStatus = MutableLiveData<Y0310Camera3Fragment.WifiListStatus>().apply {
        this.value =Y0310Camera3Fragment.WifiListStatus.Start
    }

    val wifiPairStatus = MutableLiveData<Y0310Camera3Fragment.WifiPairStatus>().apply {
        this.value = Y0310Camera3Fragment.WifiPairStatus.Init
    }

    val qrBitmap = MutableLiveData<Bitmap>()

    /**
     * 设备是否被绑定
     */
    var alreadyBound: Boolean? = false
        private set

    fun queryBoundInfo(onSuccess: () -> Unit, onError: () -> Unit) {
        // Without a fetched token neither callback runs, so the caller gets no signal at all.
        val info = deviceTokenInfo ?: return
        val disposable = DeviceService.getBoundInfo(info.deviceToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`要求把数据体`()
            .unwrapData()
            .handleErrors()
            .subscribe(
                {
                    boundInfo = it
                    // A null body still overwrites boundInfo with null and counts as failure.
                    if (it == null) {
                        onError()
                    } else {
                        onSuccess()
                    }
                },
                {
                    // Both branches call onError. Code 1034 additionally sets alreadyBound, so
                    // callers tell the cases apart by reading that flag.
                    if (it is HTTPServiceException && it.code == 1034) {
                        alreadyBound = true
                        onError()
                    } else {
                        onError()
                    }
                }
            )
        DisposableUtils.addTo(disposable, disposables)
    }


    fun updateDeviceName(name: String?, sn: String? = null, callBack: () -> Unit) {
        // With no explicit sn, falls back to the serial number held in DeviceBoundStore's
        // bound-info LiveData.
        val serialNumber = sn ?: (DeviceBoundStore.boundInfoLiveData().value as DeviceBoundInfo?)?.sn
        // A missing serial or a null or blank name skips the request but still invokes callBack,
        // so the flow always continues.
        if (serialNumber != null && name != null && !name.isBlank()) {
            val disposable = DeviceService.updateDevice(serialNumber, mapOf("device_name" to name))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .`要求把数据体`()
                .handleErrors()
                .subscribe({
                    // Success and failure act the same: the caller proceeds and the serial number
                    // is saved whether or not the rename worked.
                    callBack()
                    saveSerialNumber(serialNumber)
                }, {
                    callBack()
                    saveSerialNumber(serialNumber)
                })
            DisposableUtils.addTo(disposable, disposables)
            // Starts without waiting for the rename. It does nothing unless queryBoundInfo stored
            // bound info.
            checkFirmware()
        } else {
            callBack()
        }

    }

    fun saveSerialNumber(sn: String) {
        DeviceBoundStore.snLiveData().value = sn
    }

    fun setWifiListStatus(status: Y0310Camera3Fragment.WifiListStatus) {
        // Skips equal values so observers are not notified twice for the same status.
        if(status != wifiListStatus.value){
            this.wifiListStatus.value = status
        }
    }

    fun checkFirmware() {
        val boundInfo = this.boundInfo ?: return
        val deviceType = DeviceType.Y0310
        // Missing bound-info fields become empty strings so the Device can be built. For example,
        // a null did gives did "".
        val device = boundInfo.run {
            Device(
                sn ?: "", device_name ?: "", deviceType, "", "", did = did ?: "",
                didDsk = didDsk ?: "",
                init_string = init_string ?: ""
            )
        }

        // Reads device info over p2p and wraps its baseVersion as a Firmware. It then fetches the
        // firmware list and pairs the device firmware with the y0310 entry. Errors are swallowed,
        // leaving needsUpdate unchanged.
        val disposable = device.p2p.getDeviceInfo()
            .map {
                Firmware(null, it.baseVersion.toString(), null, null, null)
            }
            .flatMap {
                DeviceService.getFirmwareList(deviceType.value).`要求把数据体`().unwrapData()
                    .map { y: FirmwareList -> Pair(it, y.y0310) }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                this.needsUpdate = isFirmwareOutdated(it.first, it.second)
            }, {

            })
        DisposableUtils.addTo(disposable, disposables)
    }

    private fun isFirmwareOutdated(firmware: Firmware, latest: Firmware): Boolean {
        // Strictly less, so a device already on the latest version needs no update.
        return firmware.baseVersion < latest.baseVersion
    }

    fun createQR(context: Context) {
        // Encoding runs on the IO dispatcher, and the bitmap is posted back on Main below because
        // LiveData.value must be set on the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            val jsonObject = JsonObject()
            val code = Store.Doorbell.deviceToken
            // ssid and password are read when the coroutine runs, not when createQR is called.
            val ssid = ssid
            val pwd = password
            jsonObject.addProperty("ssid", ssid)
            jsonObject.addProperty("pwd", pwd)
            jsonObject.addProperty("code", code)
            val hintsMap = QRCodeUtils.HINTS

            // Writes into the shared HINTS map. Level L is the lowest correction level, giving the
            // least dense code for this payload.
            hintsMap[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.L
            // A 150dp side converted to pixels for the device's screen density.
            var bitmap = QRCodeUtils.createQRCode(jsonObject.toString(), DisplayUtils.dp2px(context, 150f))

            GlobalScope.launch(Dispatchers.Main){
                qrBitmap.value=bitmap
            }
        }
    }

    fun fetchDeviceToken(
        onSuccess: (deviceTokenInfo: DeviceTokenInfo) -> Unit,
        onError: (error: Throwable) -> Unit,
        onPre: () -> Unit
    ) {
        val token = AccountSession.token
        val disposable = DeviceService.getDeviceToken(token)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                // Runs on the main thread, because of the subscribeOn below it, before the request
                // starts on IO.
                onPre()
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .`要求把数据体`()
            .unwrapData()
            .handleErrors()
            .subscribe({ t ->
                deviceTokenInfo = t
                // Kept globally so createQR can embed the token in the QR payload.
                Store.Doorbell.deviceToken = t?.deviceToken
                onSuccess(t)
            }) { onError(it) }
        DisposableUtils.addTo(disposable, disposables)
    }

    /**
     * Lets the screen cancel pending requests before the ViewModel itself is cleared.
     */
    fun clearDisposables() {
        disposables.clear()
    }
}
