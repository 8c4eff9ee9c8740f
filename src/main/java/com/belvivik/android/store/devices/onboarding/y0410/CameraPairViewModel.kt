/*
 * Drives camera pairing against a base station. It lists owned B0210 devices, requests a device
 * token, and trades that token for the camera's credentials. createToken must run first because it
 * stores the token and the base station id. deviceBoundStatus then uses both to fill deviceId,
 * did, dsk and server. Results arrive on the main thread, and every subscription is held in one
 * CompositeDisposable that onCleared clears.
 */
package com.belvivik.android.store.devices.onboarding.y0410

import androidx.lifecycle.ViewModel
import com.belvivik.android.store.devices.DeviceManager
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.model.bean.DeviceTokenInfo
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.properties.Delegates

class CameraPairViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    var deviceTokenInfo: DeviceTokenInfo? = null
    var device: Device? = null

    /**
     * Starts as Y0410; outside code can read it, but only this class can change it.
     */
    var deviceType = DeviceType.Y0410
        private set

    /**
     * These notNull delegates throw IllegalStateException if read before deviceBoundStatus
     * succeeds and assigns them.
     */
    var deviceId: String by Delegates.notNull()
    var did: String by Delegates.notNull()
    var dsk: String by Delegates.notNull()
    var server: String by Delegates.notNull()

    /**
     * createToken sets this and deviceBoundStatus reads it, so reading it before any createToken
     * call throws.
     */
    var baseStationDeviceId: String by Delegates.notNull()

    /**
     * Applies the same filter that refreshList applies to server data, but to the cached
     * DeviceManager list; an empty cache gives an empty list.
     */
    fun listOwnedDevices(): List<Device> {
        return DeviceManager.devices.filter {
            it.type == DeviceType.B0210 && it.category == "owned"
        }
    }

    fun refreshList(
        callBack: (List<Device>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Adding the subscription to disposables lets onCleared stop results from reaching
        // callbacks of a finished screen.
        DeviceApi.fetchDeviceList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .subscribe({ list ->
                val results = list.filter {
                    it.type == DeviceType.B0210 && it.category == "owned"
                }
                callBack(results)
            }, {
                onError(it)
            })
            .addToComposite(disposables)
    }

    fun updateDeviceSettings(deviceName: String?, callBack: () -> Unit) {
        val sn = (StoreViewModelHolder.boundDeviceInfo.value as DeviceBoundInfo?)?.sn
        // Without a serial number and a non-blank name nothing is sent, yet callBack still runs,
        // so the caller always continues.
        if (sn == null || deviceName.isNullOrBlank()) {
            callBack()
            return
        }
        DeviceApi.updateSettings(sn, mapOf("device_name" to deviceName))
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .collectError()
            .subscribe({
                // Success and failure both end in callBack; errors go only to collectError, never
                // to the caller.
                callBack()
            }, {
                callBack()
            })
            .addToComposite(disposables)
    }

    fun bindCamera(
        device: Device?,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // A null device is reported through onError instead of being thrown.
        if (device == null) {
            onError(NullPointerException("设备信息为空"))
            return
        }
        device.p2p.bindCamera()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess()
            }, {
                onError(it)
            }).addToComposite(disposables)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun createToken(deviceID: String, onSuccess: (DeviceTokenInfo) -> Unit = {},
                    onError: (Throwable) -> Unit = {},
                    onPreFetch: (Boolean) -> Unit = {}) {
        baseStationDeviceId = deviceID
        // doOnSubscribe sits below the second subscribeOn, so onPreFetch(false) runs on the main
        // thread while the request itself runs on io.
        DeviceApi.generateDeviceToken(deviceID)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { onPreFetch(false) }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({
                deviceTokenInfo = it
                // The token is also passed to Store.Doorbell, so it can be used outside this view
                // model.
                Store.Doorbell.setDeviceToken(deviceTokenInfo?.deviceToken)
                onSuccess(it)
            }, {
                onError(it)
            }).addToComposite(disposables)
    }

    fun deviceBoundStatus(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // 调用注册接口， 把token/sn给服务端，服务端会把did，dsk，string返回过来
        val token = deviceTokenInfo ?: return
        DeviceApi.getPairedBoundDevice(baseStationDeviceId, token.deviceToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({
                // deviceId takes the server's sn, and server takes init_string.
                deviceId = it.sn
                did = it.did
                dsk = it.dsk
                server = it.init_string
                onSuccess()
            }, {
                onError(it)
            }).addToComposite(disposables)
    }

    fun matchesDeviceToken(deviceToken: String?): Boolean {
        // Two nulls count as a match: a null argument returns true when no token is stored.
        return deviceToken == deviceTokenInfo?.deviceToken
    }

    fun clearDeviceTokenInfo() {
        deviceTokenInfo = null
    }

    fun syncDeviceSn() {
        val addedDeviceSn = StoreViewModelHolder.addedDeviceSn
        // The bound info's sn wins; deviceId is only a fallback, and reading it throws if
        // deviceBoundStatus never succeeded.
        val sn = (StoreViewModelHolder.boundDeviceInfo.value as DeviceBoundInfo?)?.sn ?: deviceId
        addedDeviceSn.value = sn
    }

    companion object
}
