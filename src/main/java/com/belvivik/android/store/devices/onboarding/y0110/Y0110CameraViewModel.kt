/*
 * Runs the data side of camera pairing. It gets a device token from the server, sends the Wi-Fi
 * credentials and that token to the device over Bluetooth on a repeating timer, asks the server
 * whether the device is bound, and finally sends the device name. createToken must succeed first:
 * deviceBoundStatus returns at once while tokenInfo is null, and the Bluetooth payload reads the
 * token that createToken stores in Store.Doorbell. Network calls share one CompositeDisposable,
 * cleared by onCleared or clearSubscriptions. The Bluetooth timer is held on its own and ends on
 * an acknowledgement or in stopBluetooth.
 */
package com.belvivik.android.store.devices.onboarding.y0110

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.belvivik.android.store.MainApplication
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

class Y0110CameraViewModel : ViewModel() {

    /**
     * Set by createToken on success; deviceBoundStatus reads its deviceToken.
     */
    var tokenInfo: DeviceTokenInfo? = null
    /**
     * Holds the last deviceBoundStatus result; when that result is null the device counts as not
     * bound.
     */
    var boundInfo: DeviceBoundInfo? = null
    var sourceData: LiveData<*>? = null
        private set
    var ssid: String? = null
    var password: String? = null
    /**
     * Kept out of disposables so that a ble_ack can end the resend loop without cancelling network
     * calls.
     */
    private var intervalSubscription: Disposable? = null
    var deviceCode: String? = null

    private val disposables = CompositeDisposable()

    val listStatus = MutableLiveData<WPStep9Fragment.WifiListStatus>().apply { value = WPStep9Fragment.WifiListStatus.Start }

    val pairStatus = MutableLiveData<WPStep9Fragment.WifiPairStatus>().apply { value = WPStep9Fragment.WifiPairStatus.Init }

    /**
     * Set to true only when deviceBoundStatus fails with an HTTPServiceException of code 1034;
     * nothing here sets it back.
     */
    var bindRejected: Boolean? = false

    // Sends the Wi-Fi credentials over BLE every 5 seconds until the device acknowledges them.
    fun initBluetooth() {

        BluetoothController.init(MainApplication.appContext())

        BluetoothController.schedule {
            // The first tick comes after 5 seconds, not at once. Each tick builds the JSON again,
            // so later changes to ssid, password or the stored token go out on the next send.
            intervalSubscription = Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val ssidJSON = JsonObject()
                    val code = Store.Doorbell.deviceToken

                    ssidJSON.addProperty("ssid", ssid)
                    ssidJSON.addProperty("pwd", password)
                    ssidJSON.addProperty("code", code)


                    BluetoothController.send(ssidJSON.toString())
                }
        }



        BluetoothController.onReceive {
            // Any message whose event is ble_ack stops the resending; other events leave the timer
            // running.
            if (JSONObject(it).getString("event") == "ble_ack") {
                intervalSubscription?.dispose()
            }
        }

    }

    fun stopBluetooth() {

        BluetoothController.stop()
        intervalSubscription?.dispose()
    }

    fun updateDeviceSettings(deviceName: String?, sn: String?, callBack: () -> Unit) {
        // When sn is null, falls back to the serial of the bound device held in
        // StoreViewModelHolder.
        val deviceSerial = sn ?: (StoreViewModelHolder.boundDeviceInfo.value as DeviceBoundInfo?)?.sn

        // With no serial or a blank name nothing is sent, but callBack still runs, so the caller
        // can move on.
        if (deviceSerial == null || deviceName == null || deviceName.isBlank()) {
            callBack()
            return
        }

        val disposable = DeviceApi.updateSettings(deviceSerial, mapOf("device_name" to deviceName))
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {

            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .collectError()
            .subscribe({ callBack(); saveSerialNumber(deviceSerial) }, { callBack(); saveSerialNumber(deviceSerial) })
        disposable.addToComposite(disposables)
    }

    fun saveSerialNumber(sn: String) {
        StoreViewModelHolder.addedDeviceSn.value = sn

    }

    fun setListStatus(status: WPStep9Fragment.WifiListStatus) {
        // Equal values are skipped so observers are not notified twice for the same status.
        if (status != listStatus.value){
            listStatus.value = status
        }
    }




    fun createToken(onSuccess: (DeviceTokenInfo) -> Unit, onError: (Throwable) -> Unit, onPre: () -> Unit) {

        val timezone = DateUtils.getTimeZoneName()

        val disposable = DeviceApi.createDeviceToken(timezone)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                // The later subscribeOn(mainThread) makes the subscription, and so onPre, happen
                // on the main thread, while the earlier subscribeOn(io) still runs the request on
                // an io thread.
                onPre()
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe(
                { info ->
                    tokenInfo = info
                    // Also kept in Store.Doorbell because initBluetooth sends this token as the
                    // payload's code.
                    Store.Doorbell.deviceToken = tokenInfo?.deviceToken
                    onSuccess(info)
                },
                { e -> onError(e) }
            )
        disposable.addToComposite(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        // Only network calls are cancelled here; the Bluetooth interval is not in disposables.
        disposables.clear()
    }



    fun deviceBoundStatus(onSuccess: () -> Unit, onError: () -> Unit) {

        // Without a token nothing is requested and neither callback runs.
        val info = this@Y0110CameraViewModel.tokenInfo ?: return

        val disposable = DeviceApi.getBoundDevice(info.deviceToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe(
                { info ->
                    boundInfo = info
                    // A success that carries no data counts as not bound and goes to onError.
                    if (boundInfo == null) {
                        onError()
                    } else {
                        onSuccess()
                    }
                },
                { e ->
                    if (e is HTTPServiceException && e.code == 1034) bindRejected = true
                    onError()
                }
            )
        disposable.addToComposite(disposables)
    }

    fun clearSubscriptions() {
        disposables.clear()
    }

}
