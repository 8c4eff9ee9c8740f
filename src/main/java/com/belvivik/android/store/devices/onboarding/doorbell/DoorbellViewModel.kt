/*
 * Holds the state of the doorbell onboarding screen and runs its server and device calls. Three
 * LiveData values hold the step, the Wi-Fi pairing result and the Wi-Fi list status. They are
 * seeded in init and change only through setters that skip a value equal to the current one.
 * createToken must succeed first, because deviceBoundStatus needs the token it stores. The bound
 * info that deviceBoundStatus fetches then supplies the sn for the PIR request and for
 * updateDeviceSettings. Subscriptions go to one CompositeDisposable, which onCleared clears after
 * cancelling the PIR coroutine.
 */
package com.belvivik.android.store.devices.onboarding.doorbell

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.model.bean.DeviceTokenInfo
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.exception.HTTPServiceException
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.network.http.service.SettingService
import com.belvivik.android.store.network.p2p.P2PSession
import com.belvivik.android.store.util.DateUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class DoorbellViewModel(
    application: Application
) : AndroidViewModel(application) {

    val stepLiveData = MutableLiveData<DoorbellFragment.DoorbellStep>()

    val wifiPairStatusLiveData = MutableLiveData<DoorbellFragment.WifiPairStatus>()
    val wifiListStatusLiveData = MutableLiveData<DoorbellFragment.WifiListStatus>()

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Set by createToken. While it is null, deviceBoundStatus returns without calling any
     * callback.
     */
    var deviceTokenInfo: DeviceTokenInfo? = null
    var deviceBoundInfo: DeviceBoundInfo? = null
    var bitmap: Bitmap? = null
    /**
     * Runs in GlobalScope, which is not tied to this view model, so onCleared cancels it
     * explicitly.
     */
    private var pirJob: Job? = null

    companion object {

    }

    init {
        stepLiveData.value = DoorbellFragment.DoorbellStep.Step2
        wifiPairStatusLiveData.value = DoorbellFragment.WifiPairStatus.Init
        wifiListStatusLiveData.value = DoorbellFragment.WifiListStatus.Start
    }

    override fun onCleared() {
        super.onCleared()
        pirJob?.cancel()
        // clear() disposes pending subscriptions but leaves the composite usable.
        disposables.clear()
    }

    fun updateSn(sn: String) {
        StoreViewModelHolder.addedDeviceSn.value = sn
    }

    /**
     * Only the first final result sticks. With Success stored, a later Fail is ignored, but Init
     * is still accepted because it is neither Success nor Fail, and after that Fail can be set.
     */
    fun setWifiPairStatus(status: DoorbellFragment.WifiPairStatus) {
        if (status != wifiPairStatusLiveData.value) {
            // Once a final result is set, another final result does not replace it
            if (
                (wifiPairStatusLiveData.value == DoorbellFragment.WifiPairStatus.Success
                        || wifiPairStatusLiveData.value == DoorbellFragment.WifiPairStatus.Fail)
                && (status == DoorbellFragment.WifiPairStatus.Success
                        || status == DoorbellFragment.WifiPairStatus.Fail)
            ) {
                return
            }
            wifiPairStatusLiveData.value = status
        }
    }

    fun setStep(step: DoorbellFragment.DoorbellStep) {
        // LiveData notifies observers on every set, even with an equal value, so this check stops
        // observers from reacting twice to the same step.
        if (step != stepLiveData.value) {
            stepLiveData.value = step
        }
    }

    fun setWifiListStatus(status: DoorbellFragment.WifiListStatus) {
        if (status != wifiListStatusLiveData.value) {
            wifiListStatusLiveData.value = status
        }
    }

    /**
     * Requests a device token for the current time zone name. On success it keeps the result and
     * its token, then calls callBack.
     */
    fun createToken(callBack: () -> Unit = {}, onError: (Throwable) -> Unit = {}) {
        DeviceApi.createDeviceToken(DateUtils.getTimeZoneName())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({
                deviceTokenInfo = it
                // Stored before callBack runs, so code started by callBack can read the token from
                // Store.Doorbell.
                Store.Doorbell.deviceToken = deviceTokenInfo?.deviceToken
                callBack()

            }, {
                onError(it)
            }).addToComposite(disposables)
    }

    /**
     * In silent mode no callback runs: success only starts the PIR attempt, and errors are
     * dropped. Otherwise a null result or any failure goes to onErrorListener, and a found device
     * goes to onSuccess.
     */
    fun deviceBoundStatus(silent: Boolean, onSuccess: () -> Unit, onErrorListener: WifiProvisionCallback) {
        val tokenInfo = deviceTokenInfo ?: return
        DeviceApi.getBoundDevice(tokenInfo.deviceToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({
                deviceBoundInfo = it

                if (silent) {
                    attemptInitPIRSensitivity()
                } else {
                    if (deviceBoundInfo == null) {
                        onErrorListener.onError(true, false)
                    } else {
                        onSuccess()
                    }
                }

            }, {
                if (!silent) {
                    // HTTP error code 1034 is reported as (retryWifi = false, waitForFile =
                    // true). Every other failure uses the defaults (true, false).
                    if (it is HTTPServiceException && it.code == 1034) {
                        onErrorListener.onError(false, true)
                    } else {
                        onErrorListener.onError(true, false)
                    }
                }
            }).addToComposite(disposables)
    }

    /**
     * For bound info with a non-blank sn, waits 1000 ms, then requests PIR info over a new P2P
     * session with a 15 second timeout. The result and any error are ignored.
     */
    private fun attemptInitPIRSensitivity() {
        pirJob = GlobalScope.launch(Dispatchers.Main) {
            deviceBoundInfo?.let { info ->
                info.sn?.takeIf { it.isNotBlank() }?.let {
                    delay(1000)

                    val conn = P2PSession.createSession(deviceType = DeviceType.W0001, connectParams = info.connectParams)
                    conn.getPIRInfo().timeout(15, TimeUnit.SECONDS).subscribe({}, {}).addToComposite(disposables)
                }
            }
        }
    }

    fun releaseDevice(sn: String, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // The response data is not extracted. Success only records sn in removedDevice.
        DeviceApi.releaseDevice(sn)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .collectError()
            .subscribe({
                StoreViewModelHolder.removedDevice.value = sn
                onSuccess()
            }, {
                onError(it)
            }).addToComposite(disposables)
    }

    /**
     * callBack runs on every path. It runs at once when neither deviceBoundInfo nor
     * boundDeviceInfo has an sn, or when deviceName is null. Otherwise it runs after the rename
     * request succeeds or fails.
     */
    fun updateDeviceSettings(deviceName: String?, callBack: () -> Unit) {
        val sn: String = when {
            deviceBoundInfo?.sn != null -> {
                deviceBoundInfo!!.sn!!
            }
            StoreViewModelHolder.boundDeviceInfo.value?.sn != null -> {
                StoreViewModelHolder.boundDeviceInfo.value?.sn!!
            }
            else -> {
                null
            }
        } ?: run {
            callBack()
            return
        }
        deviceName?.let {
            SettingService.updateDoorbellSettings(sn, mapOf("device_name" to it), disposables, {
                // Success and failure are handled alike, so onboarding continues and sn is
                // published even if the rename failed.
                callBack()
                updateSn(sn)
            }, {
                callBack()
                updateSn(sn)
            })
        } ?: run {
            callBack()
        }
    }

    fun updateBitmap(bitmap: Bitmap?) {
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap
        }
    }
}
