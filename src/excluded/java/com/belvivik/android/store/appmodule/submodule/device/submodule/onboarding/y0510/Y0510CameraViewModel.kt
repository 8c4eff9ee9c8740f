/*
 * Holds the state shared by the Y0510 camera onboarding screens and runs their network and QR
 * work. fetchDeviceToken stores a token in deviceTokenInfo and Store.Doorbell. createQR encodes
 * ssid, password and that stored token into a QR bitmap. bindCheck uses deviceTokenInfo to fetch
 * boundInfo, and bindCamera then needs boundInfo to compare device and server firmware. Every Rx
 * subscription goes into one CompositeDisposable, which is cleared in onCleared or
 * clearDisposables.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0510

import android.content.Context
import android.graphics.Bitmap

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.t_2

import com.google.gson.JsonObject
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.belvivik.android.store.model.DeviceInfo
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.model.bean.DeviceTokenInfo
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore

import common.AccountSession
import common.DisposableUtils

import display.DisplayUtils

import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import qrcode.QrCodeEncoder

import rx.applyErrorHandling
import rx.checkResponse
import rx.unwrapData

class Y0510CameraViewModel : ViewModel() {
    /**
     * Clearing this disposes every pending request; clear() leaves it usable, so later calls can
     * still add to it.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    val wifiListStatus: t_2<Y0510Camera3Fragment.WifiListStatus> = t_2<Y0510Camera3Fragment.WifiListStatus>().apply {
        n(Y0510Camera3Fragment.WifiListStatus.Start)
    }
    val  wifiPairStatus: t_2<Y0510Camera3Fragment.WifiPairStatus> = t_2<Y0510Camera3Fragment.WifiPairStatus>().apply {
        n(Y0510Camera3Fragment.WifiPairStatus.Init)
    }
    val qrCodeBitmap: t_2<Bitmap> = t_2()
    var ssid: String? = null
    var password: String? = null
    var firmwareUpdateNeeded: Boolean = false
    var deviceTokenInfo: DeviceTokenInfo? = null
    var boundInfo: DeviceBoundInfo? = null

    /**
     * Only bindCheck sets this, to true, on server error 1034; nothing here resets it.
     */
    var deviceAlreadyBound: Boolean? = false

    var liveData: LiveData<*>? = null

    /**
     * Rebuilds a Device from boundInfo, using empty strings for missing fields, and reads its
     * firmware over p2p. It pairs that firmware with the server's y0510 entry and updates
     * firmwareUpdateNeeded on the main thread. Errors are dropped, so the flag keeps its value,
     * and nothing happens when boundInfo is null.
     */
    fun bindCamera() {
        boundInfo?.let { info ->
            val device = Device(info.sn?: "", info.device_name ?: "", DeviceType.Y0510, "", "", did = info.did?: "", did_dsk = info.didDsk?: "", initString = info.init_string?: "")
            DisposableUtils.addTo(
                device.p2p.getDeviceInfo().map { info ->
                    info.toFirmware()
                }.flatMap {
                    fetchFirmwareList(it)
                }.observeOn(AndroidSchedulers.mainThread()).subscribe({
                    checkFirmwareUpdate(it)
                }, {
                    ignoreError(it)
                }), disposables
            )
        }
    }

    /**
     * Both baseVersion values must be non-null, or the !! throws; true when current compares below
     * another.
     */
    fun isOlderThan(current: Firmware, another: Firmware): Boolean {
        return current.baseVersion!! < another.baseVersion!!
    }

    private fun DeviceInfo.toFirmware(): Firmware {
        return Firmware(null, this.baseVersion.toString(), null, null, null)
    }

    /**
     * The y0510 entry may be null; checkFirmwareUpdate then leaves the flag alone.
     */
    private fun fetchFirmwareList(firmware: Firmware): SingleSource<Pair<Firmware, Firmware?>> {
        return DeviceService.getFirmwareList(DeviceType.Y0510.value).checkResponse().unwrapData().map { list ->
            return@map Pair(firmware, list.y0510)
        }
    }

    /**
     * Without a y0510 entry in the server list, firmwareUpdateNeeded keeps its previous value.
     */
    private fun checkFirmwareUpdate(pair: Pair<Firmware, Firmware?>) {
        val server = pair.second ?: return
        firmwareUpdateNeeded = isOlderThan(pair.first, server)
    }

    private fun ignoreError(it: Throwable) {}

    /**
     * Builds JSON with keys ssid, pwd and code on the IO dispatcher, using the token stored by
     * fetchDeviceToken. It encodes the JSON at 150 dp converted to pixels and passes the bitmap to
     * qrCodeBitmap from a main-dispatcher coroutine, so call it after a token is stored.
     */
    fun createQR(context: Context) {

        GlobalScope.launch(Dispatchers.IO) {
            val jsonArray: JsonObject = JsonObject()

            val deviceToken = Store.Doorbell.deviceToken
            jsonArray.addProperty("ssid", ssid)
            jsonArray.addProperty("pwd", password)
            jsonArray.addProperty("code", deviceToken)
            var hintMap = QrCodeEncoder.HINTS
            hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L)
            val qrBitmap = QrCodeEncoder.createQrCode(jsonArray.toString(), DisplayUtils.dpToPx(context, 150f))
            GlobalScope.launch(Dispatchers.Main) {
                qrCodeBitmap.n(qrBitmap)
            }
        }
    }

    /**
     * onPre runs at subscription and results arrive on the main thread. On success the token is
     * kept in deviceTokenInfo and its deviceToken is copied to Store.Doorbell before onSuccess.
     */
    fun fetchDeviceToken(
        onSuccess: (DeviceTokenInfo) -> Unit,
        onError: (Throwable) -> Unit,
        onPre: () -> Unit
    ) {
        val account = AccountSession.getAccount()
        DisposableUtils.addTo(
            DeviceService.getDeviceToken(account).subscribeOn(Schedulers.io()).doOnSubscribe {
                onPre()
            }.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).checkResponse().unwrapData().applyErrorHandling().subscribe({ token ->
                    deviceTokenInfo = token
                    Store.Doorbell.deviceToken = token?.deviceToken
                    onSuccess(token)
                }, {
                    onError(it)
                }), disposables
        )
    }

    /**
     * Stores the server's answer in boundInfo, which bindCamera and the complete screen read. A
     * null answer, any error and code 1034 all end in onError; 1034 also sets deviceAlreadyBound
     * so callers can tell it apart. Neither callback runs when deviceTokenInfo is null.
     */
    fun bindCheck(
        onSuccess: () -> Unit,
        onError: () -> Unit
    ) {
        deviceTokenInfo?.let { deviceTokenInfo ->

            DisposableUtils.addTo(
                DeviceService.getBoundInfo(deviceTokenInfo.deviceToken).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .checkResponse().unwrapData().applyErrorHandling().subscribe({ boundInfo ->
                        this.boundInfo = boundInfo
                        if (boundInfo == null) {
                            onError.invoke()
                        } else {
                            onSuccess.invoke()
                        }
                    }, {
                        if (it is HTTPServiceException) {
                            // 1034: the device is already bound
                            if (it.code == 1034) {
                                deviceAlreadyBound = true
                                onError.invoke()
                                return@subscribe
                            }
                        }
                        onError.invoke()
                    }), disposables
            )
        }
    }

    /**
     * The id is sn, or else the sn of the DeviceBoundInfo held by DeviceBoundStore. With an id and
     * a non-blank name, callBack and saveSerialNumber run whether the rename succeeds or fails,
     * and bindCamera starts at once without waiting for it. Otherwise only callBack runs.
     */
    fun saveDeviceName(name: String?, sn: String?, callBack: () -> Unit) {
        val finalDid = sn ?: (DeviceBoundStore.getBoundDeviceInfo().e() as DeviceBoundInfo?)?.sn
        if (finalDid != null && !name.isNullOrBlank()) {
            DisposableUtils.addTo(
                DeviceService.updateDevice(finalDid,
                mapOf(
                    "device_name" to name
                ))
                    .subscribeOn(Schedulers.io()).doOnSubscribe {
                    }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread()).checkResponse().applyErrorHandling()
                    .subscribe({
                        callBack()
                        saveSerialNumber(finalDid)
                    }, {
                        callBack()
                        saveSerialNumber(finalDid)
                    }), disposables
            )
            bindCamera()
        } else {
            callBack()
        }
    }

    fun saveSerialNumber(sn: String) {
        DeviceBoundStore.getSerialNumber().n(sn)
    }

    public override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun setWifiListStatus(status: Y0510Camera3Fragment.WifiListStatus) {
        if (status != wifiListStatus.e()) {
            wifiListStatus.n(status)
        }
    }

    /**
     * Lets a screen cancel outstanding requests before onCleared.
     */
    fun clearDisposables() {
        disposables.clear()
    }
}
