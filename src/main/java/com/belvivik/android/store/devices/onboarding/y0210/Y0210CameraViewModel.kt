/*
 * Drives camera onboarding against a base station. It lists owned base-station devices, requests a
 * device token, asks which device is paired to learn the camera's identifiers, binds the camera
 * over its p2p link, and renames it. Network calls deliver results on the main thread through
 * caller-supplied callbacks and are held in one composite that onCleared clears. createToken must
 * run before deviceBoundStatus, since it sets baseStationDeviceId and tokenInfo. deviceBoundStatus
 * fills deviceId, did, dsk and server, and reading any of these before they are set throws.
 */
package com.belvivik.android.store.devices.onboarding.y0210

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

class Y0210CameraViewModel : ViewModel() {
    var device: Device? = null

    private val disposables = CompositeDisposable()

    var tokenInfo: DeviceTokenInfo? = null

    /**
     * These notNull delegates throw IllegalStateException if read before assignment.
     * deviceBoundStatus sets deviceId, and createToken sets baseStationDeviceId.
     */
    var deviceId by Delegates.notNull<String>()
    var baseStationDeviceId by Delegates.notNull<String>()

    /**
     * Starts as Y0210, and nothing in this class changes it.
     */
    var deviceType = DeviceType.Y0210


    var did by Delegates.notNull<String>()
    var dsk by Delegates.notNull<String>()
    var server by Delegates.notNull<String>()


    /**
     * Recomputed from DeviceManager on every read, keeping only B0210 devices in the "owned"
     * category. refreshList applies the same filter to fresh server data.
     */
    val ownedDevices
        get() = DeviceManager.devices.filter { it.type == DeviceType.B0210 && it.category == "owned" }


    override fun onCleared() {
        super.onCleared()
        // Disposing pending subscriptions keeps late results from reaching callbacks of a cleared
        // screen.
        disposables.clear()
    }


    fun refreshList(callBack: (List<Device>) -> Unit, onError: (Throwable) -> Unit) {
        DeviceApi.fetchDeviceList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .subscribe({
                callBack.invoke(it.filter {
                    it.type == DeviceType.B0210 && it.category == "owned"
                })
            }, onError)
            .addToComposite(disposables)

    }

    fun updateDeviceSettings(name: String?, callBack: () -> Unit) {
        // The sn comes from the shared bound-device info. The nullable cast yields null when no
        // value is posted.
        val sn = (StoreViewModelHolder.boundDeviceInfo.value as DeviceBoundInfo?)?.sn

        // With no sn or a blank name, the callback fires at once without a request, so the caller
        // still moves on.
        if (sn == null || name.isNullOrBlank()) {
            callBack()
            return
        }

        // deviceName
        DeviceApi
            .updateSettings(sn, mapOf("device_name" to name))
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                // pre fetch
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .collectError()
            .subscribe({
                callBack()
            }, {
                // Failure also calls callBack, so a failed rename never stops the flow.
                callBack()
            })
            .addToComposite(disposables)
    }

    /**
     * Save to the singleton store
     * {StoreViewModelHolder#addedDeviceSn }
     */
    fun saveDeviceId() {
        val sn = (StoreViewModelHolder.boundDeviceInfo.value as DeviceBoundInfo?)?.sn
        // Prefers the shared bound sn and falls back to deviceId. If neither is set, reading
        // deviceId throws.
        StoreViewModelHolder.addedDeviceSn.value = sn ?: deviceId
    }


    fun bindCamera(device: Device?, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // A null device goes to onError instead of being thrown, so callers handle it on their
        // error path.
        val camera = device ?: run {
            onError(NullPointerException("\u8bbe\u5907\u4fe1\u606f\u4e3a\u7a7a"))
            return
        }
        camera.p2p.bindCamera()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess()
            }, {
                onError(it)
            }).addToComposite(disposables)
    }


    /**
     * Fetch a token for the device with deviceId (deviceIdentifier)
     *
     * @param deviceID the identifier for the device
     */
    fun createToken(
        deviceID: String,
        onSuccess: (tokenInfo: DeviceTokenInfo) -> Unit = {},
        onError: (t: Throwable) -> Unit = {},
        onPreFetch: (isLoading: Boolean) -> Unit = {}
    ) {

        // Stored before the request, so deviceBoundStatus queries this base station even if token
        // creation fails.
        baseStationDeviceId = deviceID


        DeviceApi
            .generateDeviceToken(deviceID)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                onPreFetch(true)
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({
                this@Y0210CameraViewModel.tokenInfo = it
                // The token is also published to Store.Doorbell for readers outside this view
                // model.
                Store.Doorbell.deviceToken = tokenInfo?.deviceToken
                onSuccess(it)
            }, {
                onError(it)
            })
            .addToComposite(disposables)
    }

    fun deviceBoundStatus(
        onSuccess: () -> Unit,
        onError: (t: Throwable) -> Unit
    ) {
        // Without a token from createToken, this returns quietly and calls neither callback.
        val token = tokenInfo ?: return

        DeviceApi.getPairedBoundDevice(baseStationDeviceId, token.deviceToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({
                this.deviceId = it.sn
                this.did = it.did
                this.dsk = it.dsk
                // server takes the response's init_string.
                this.server = it.init_string
                onSuccess()
            }, {
                onError(it)
            }).addToComposite(disposables)
    }


    fun matchesDeviceToken(deviceToken: String?): Boolean {

        // Plain equality covers nulls: with no tokenInfo, a null argument returns true.
        return if (deviceToken == tokenInfo?.deviceToken) {
            true
        } else {
            false
        }
    }

    fun clearTokenInfo() {
        // After clearing, deviceBoundStatus does nothing until createToken succeeds again.
        tokenInfo = null
    }

    companion object

}
