/*
 * Holds the state of a doorbell pairing flow shared by its fragments: Wi-Fi list and pairing
 * status, the entered ssid and password, and the token and bound-device results. requestToken
 * fetches a device token and also stores it in Store.Doorbell. createQR then reads that token
 * together with ssid and password to build a QR bitmap, so it should run after a successful
 * requestToken. checkPairingResult uses the token to ask whether the device is bound, and
 * updateDeviceName renames the device and marks its serial as selected. Every Rx request is added
 * to one CompositeDisposable, which is cleared when the ViewModel is cleared.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.WorkInfo
import com.google.gson.JsonObject
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.model.bean.DeviceTokenInfo
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import data.DeviceInfoHolder
import display.DensityHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import qrcode.QrCodeHelper
import rx.checkError
import rx.collectError
import rx.extractData
import service.DeviceService
import utils.RxUtils
import utils.TimeZoneHelper

class PairViewModel(application: Application) : AndroidViewModel(application) {

    val disposables = CompositeDisposable()

    /**
     * Writes only when the status differs, so observers are not notified again for an equal value.
     * The else branch returns Unit so both branches have the same type.
     */
    fun setWifiListStatus(status: InputWifiNameFragment.WifiListStatus) = if (status != this.wifiListStatus.value) {
        this.wifiListStatus.value = status
    } else {
        Unit
    }

    fun setSelectedSn(sn: String) {
        DeviceInfoHolder.selectedSn.value = sn
    }

    val wifiListStatus = MutableLiveData<InputWifiNameFragment.WifiListStatus>().apply {
        value = InputWifiNameFragment.WifiListStatus.Start
    }

    val wifiPairStatus = MutableLiveData<InputWifiNameFragment.WifiPairStatus>().apply {
        value = InputWifiNameFragment.WifiPairStatus.Init
    }

    var ssid: String? = null
    var password: String? = null

    var deviceTokenInfo: DeviceTokenInfo? = null

    var deviceBoundInfo: DeviceBoundInfo? = null

    var workInfo: LiveData<WorkInfo>? = null
    val qrCode = MutableLiveData<Bitmap>()

    /**
     * Reads ssid and password when the IO coroutine runs, not when this is called. A null value is
     * added to the JSON as null, so the QR is still built.
     */
    fun createQR(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            val json = JsonObject()
            val code = Store.Doorbell.deviceToken
            val ssid = this@PairViewModel.ssid
            val pwd = this@PairViewModel.password

            json.addProperty("ssid", ssid)
            json.addProperty("pwd", pwd)
            json.addProperty("code", code)

            // Changes the shared hints map, so every later QrCodeHelper encode also uses low error
            // correction.
            QrCodeHelper.HINTS[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.L

            val texttobeEncoded = json.toString()

            // The dp value is converted to pixels for the screen, for example 150 dp becomes 450
            // px at density 3.
            val qrCodeDimension = DensityHelper.dpToPx(context, 150f)
            val bitmap = QrCodeHelper.encode(texttobeEncoded, qrCodeDimension)
            // LiveData.value must be set on the main thread, so the bitmap is handed back there.
            GlobalScope.launch(Dispatchers.Main) {
                qrCode.value = bitmap
            }
        }
    }

    /**
     * createToken runs on io because the subscribeOn nearest the source wins. The later
     * subscribeOn(main) makes onPre run on the main thread. Results are delivered on main.
     */
    fun requestToken(onSuccess: (DeviceTokenInfo) -> Unit, onError: (Throwable) -> Unit, onPre: () -> Unit) {
        val timezoneId = TimeZoneHelper.timeZone()
        val subscribe = DeviceService.createToken(timezoneId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onPre() }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .extractData()
                .collectError()
                .subscribe({ deviceTokenInfo ->
                    this.deviceTokenInfo = deviceTokenInfo
                    // Stored globally so that createQR can embed the token.
                    Store.Doorbell.deviceToken = this.deviceTokenInfo?.deviceToken
                    onSuccess(deviceTokenInfo)
                }, { throwable ->
                    onError(throwable)
                })
        RxUtils.addTo(subscribe, disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes any requests still pending, so their callbacks do not fire after the ViewModel
        // is gone.
        disposables.clear()
    }

    var pairAlready: Boolean? = false

    /**
     * Returns without calling either callback when no token has been obtained yet.
     */
    fun checkPairingResult(onSuccess: () -> Unit, onError: () -> Unit) {
        val tokenInfo = this.deviceTokenInfo ?: return
        val subscribe = DeviceService.fetchPairingResult(tokenInfo.deviceToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .extractData()
                .collectError()
                .subscribe({ deviceBoundInfo ->
                    this.deviceBoundInfo = deviceBoundInfo
                    // A response without bound info counts as a failure.
                    if (this.deviceBoundInfo == null) {
                        onError.invoke()
                    } else {
                        onSuccess.invoke()
                    }
                }, { throwable ->
                    if (throwable is HTTPServiceException && throwable.code == 1034) {
                        pairAlready = true
                    }
                    onError.invoke()
                }
                )
        RxUtils.addTo(subscribe, disposables)
    }

    /**
     * Cancels pending requests, while the container stays usable for later ones.
     */
    fun clearDisposables() {
        disposables.clear()
    }

    /**
     * The serial comes from the argument, or else from the globally held bound info.
     */
    fun updateDeviceName(deviceName : String?, deviceSn : String?, callBack: () -> Unit) {
        val sn = deviceSn ?: DeviceInfoHolder.deviceBoundInfo.value?.sn
        // A missing serial, or a name that is empty or whitespace such as "  ", skips the request.
        // callBack still runs, but no serial is selected.
        if (sn == null || deviceName == null || deviceName.isBlank()) {
            callBack()
            return
        }
        val single = DeviceService.updateSettings(sn, mapOf(
                "device_name" to deviceName
        )).subscribeOn(Schedulers.io())
                .doOnSubscribe { }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .collectError()
                .subscribe(
                        {
                            // Success and failure are handled the same way: the flow continues,
                            // and the serial is selected whatever the rename result.
                            callBack()
                            setSelectedSn(sn)
                        },
                        {
                            callBack()
                            setSelectedSn(sn)
                        }
                )
        RxUtils.addTo(single, disposables)
    }
}
