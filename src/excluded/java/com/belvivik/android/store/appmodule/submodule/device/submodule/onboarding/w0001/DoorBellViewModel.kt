/*
 * Holds the state and network calls for the doorbell onboarding flow. The current step, Wi-Fi
 * pairing status and Wi-Fi list status are LiveData values, and each setter skips values equal to
 * the current one. createToken must succeed before fetchDeviceBoundInfo, because the fetch reads
 * deviceTokenInfo and returns silently while it is null. When the fetch is asked to set up PIR
 * sensitivity, it hands off to a coroutine that opens a P2P session. Every Rx subscription goes
 * into one CompositeDisposable, which onCleared clears after cancelling that coroutine.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.w0001

import android.app.Application
import android.graphics.Bitmap

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.model.bean.DeviceTokenInfo
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.network.http.service.SettingService
import com.belvivik.android.store.other.util.DeviceBoundStore

import common.AccountSession
import common.addTo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import p2p.P2PSession

import rxutils.applyDefaults
import rxutils.checkResponse
import rxutils.mapData

class DoorBellViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Written only by createToken. fetchDeviceBoundInfo reads it to get the token it sends.
     */
    var deviceTokenInfo: DeviceTokenInfo? = null
        private set

    /**
     * Written only by fetchDeviceBoundInfo, and may be null if the response had no data.
     * updateDeviceSettings and attemptInitPIRSensitivity read its sn.
     */
    var deviceBoundInfo: DeviceBoundInfo? = null
        private set

    private val disposables = CompositeDisposable()

    private var pirJob: Job? = null

    /**
     * The flow starts at Step2 rather than at any earlier step.
     */
    val step = MutableLiveData<DoorbellFragment.DoorbellStep>().apply { value = DoorbellFragment.DoorbellStep.Step2 }

    private var bitmap: Bitmap? = null

    override fun onCleared() {
        super.onCleared()
        pirJob?.cancel()
        disposables.clear()
    }

    fun saveSn(sn: String) {
        DeviceBoundStore.Instance.configuredSn().value = sn
    }

    val wifiPairStatus = MutableLiveData<DoorbellFragment.WifiPairStatus>().apply {
        value = DoorbellFragment.WifiPairStatus.Init
    }

    val wifiListStatus = MutableLiveData<DoorbellFragment.WifiListStatus>().apply {
        value = DoorbellFragment.WifiListStatus.Start
    }

    /**
     * Success and Fail are terminal with respect to each other: once one is set, a switch to the
     * other is ignored. For example, Success followed by Fail stays Success, but Success followed
     * by Init becomes Init.
     */
    fun setWifiPairStatus(status: DoorbellFragment.WifiPairStatus) {
        if (status == wifiPairStatus.value) {
            return
        }

        if ((wifiPairStatus.value == DoorbellFragment.WifiPairStatus.Success || wifiPairStatus.value == DoorbellFragment.WifiPairStatus.Fail)
            && (status == DoorbellFragment.WifiPairStatus.Success || status == DoorbellFragment.WifiPairStatus.Fail)
        ) {
            return
        }

        wifiPairStatus.value = status
    }

    fun setStep(step: DoorbellFragment.DoorbellStep) {
        if (step == this.step.value) {
            return
        }

        this.step.value = step
    }

    fun setWifiListStatus(status: DoorbellFragment.WifiListStatus) {
        if (status == this.wifiListStatus.value) {
            return
        }

        this.wifiListStatus.value = status
    }

    /**
     * On success, the token info is stored and the token is pushed to Store.Doorbell before
     * callBack runs, so the callback can rely on both being set.
     */
    fun createToken(callBack: () -> Unit = {}, onError: (Throwable) -> Unit = {}) {
        val token = AccountSession.userToken()
        DeviceService.createDeviceToken(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResponse()
            .mapData()
            .applyDefaults()
            .subscribe({
                deviceTokenInfo = it
                Store.Doorbell.setDeviceToken(it?.deviceToken)
                callBack.invoke()
            }, {
                onError(it)
            })
            .addTo(disposables)
    }

    /**
     * The name is taken from this flow's bound info first, then from the stored bound device.
     * callBack runs in every case: on success, on failure, and when the sn or name is missing.
     * saveSn runs only when a request was actually sent.
     */
    fun updateDeviceSettings(name: String?, callBack: () -> Unit) {
        val sn = deviceBoundInfo?.sn ?: DeviceBoundStore.Instance.boundDeviceInfo().value?.sn
        if (null != sn && name != null) {
            SettingService.updateSettings(
                sn,
                mapOf("device_name" to name), disposables,
                onSuccess = { callBack.invoke(); saveSn(sn) },
                onError = { callBack.invoke(); saveSn(sn) }
            )
        } else {
            callBack.invoke()
        }
    }

    fun fetchDeviceBoundInfo(
        initPirSensitivity: Boolean,
        onSuccess: () -> Unit,
        onErrorListener: OnErrorListener
    ) {
        // Without a token, neither onSuccess nor onErrorListener is called.
        val token = (deviceTokenInfo ?: return).deviceToken
        DeviceService.getDeviceBoundInfo(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResponse()
            .mapData()
            .applyDefaults()
            .subscribe({
                deviceBoundInfo = it
                // In PIR mode, onSuccess and onErrorListener are never called, and the error
                // branch below ignores failures too. A null result is stored as well.
                if (initPirSensitivity) {
                    attemptInitPIRSensitivity()
                } else {
                    if (null == it) {
                        onErrorListener.onError()
                    } else {
                        onSuccess.invoke()
                    }
                }

            }, {
                if (!initPirSensitivity) {
                    // A service error with code 1034 is reported as onError(false, true). Every
                    // other failure uses the default arguments.
                    if (it is HTTPServiceException && it.code == 1034) {
                        onErrorListener.onError(false, true)
                    } else {
                        onErrorListener.onError()
                    }
                }
            })
            .addTo(disposables)
    }

    /**
     * The response is checked but its data is not mapped. The sn is written to boundSn only after
     * the check passes.
     */
    fun bindDevice(sn: String, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        DeviceService.getBoundDevice(sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResponse()
            .applyDefaults()
            .subscribe({
                DeviceBoundStore.Instance.boundSn().value = sn
                onSuccess()
            }, {
                onError(it)
            })
            .addTo(disposables)
    }

    fun setBitmap(bitmap: Bitmap?) {
        if (this.bitmap == bitmap) {
            return
        }

        this.bitmap = bitmap
    }

    /**
     * The coroutine runs on GlobalScope, so it is not tied to the ViewModel. The job is kept so
     * onCleared can cancel it, and the P2P subscription is added to disposables so clearing stops
     * it too. The session is built from this object's connectParams, and the value 15 is sent with
     * both results ignored.
     */
    fun attemptInitPIRSensitivity() {
        pirJob = GlobalScope.launch(Dispatchers.Main) {
            deviceBoundInfo?.apply {
                // Without a usable serial number, no session is opened.
                if (sn.isNullOrBlank()) {
                    return@apply
                }

                // Give the device a moment before sending the sensitivity command
                delay(1000)
                P2PSession.create(DeviceType.W0001, connectParams)
                    .setPirSensitivity(15)
                    .subscribe({}, {})
                    .addTo(disposables)
            }
        }
    }

    companion object
}
