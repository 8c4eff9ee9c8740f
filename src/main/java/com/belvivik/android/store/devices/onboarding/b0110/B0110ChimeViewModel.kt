/*
 * Drives the onboarding of a device. It lists owned devices, renames the bound device and sends a
 * bind command over the device's p2p channel. It also creates a device token and then queries the
 * bound status, which fills in the serial, did, dsk and server. Requests go through DeviceApi, and
 * results come back to caller callbacks on the main thread. createToken must run before
 * deviceBoundStatus, because it sets the baseStationDeviceId and deviceTokenInfo that
 * deviceBoundStatus reads.
 */
package com.belvivik.android.store.devices.onboarding.b0110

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

class B0110ChimeViewModel : ViewModel() {
    /**
     * Holds every subscription made here, so clearing it in onCleared stops any pending callbacks.
     */
    private val disposables = CompositeDisposable()

    /**
     * Reads DeviceManager's cached list without a network call, using the same type and "owned"
     * filter as refreshList.
     */
    fun getOwnedDevices(): List<Device> {
        return DeviceManager.devices.filter { 
            it.type == DeviceType.Y0110 && it.category == "owned" 
        }
    }
    
    /**
     * Fetches the list from the server and filters it before calling callBack on the main thread;
     * any error goes to onError instead.
     */
    fun refreshList(callBack: (List<Device>) -> Unit, onError: (Throwable) -> Unit) {
        addToComposite(
            DeviceApi.fetchDeviceList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .extractData()
                .subscribe(
                    { devices -> 
                        callBack(devices.filter { it.type == DeviceType.Y0110 && it.category == "owned" })
                    },
                    { error -> onError(error) }
                ),
            disposables
        )
    }
    
    /**
     * The caller gets callBack exactly once. It comes at once when there is no bound serial or the
     * name is null or blank, and otherwise after the request ends, whether it succeeded or failed.
     */
    fun updateDeviceSettings(deviceName: String?, callBack: () -> Unit) {
        // The serial comes from the shared bound device info, not from this view model's own
        // deviceId field.
        val deviceSerial = (StoreViewModelHolder.boundDeviceInfo.value as DeviceBoundInfo?)?.sn
        if (deviceSerial == null || deviceName == null || deviceName.isBlank()) {
            callBack()
            return
        }
        
        val params = mapOf("device_name" to deviceName)
        addToComposite(
            DeviceApi.updateSettings(deviceSerial, params)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .collectError()
                .subscribe(
                    { 
                        callBack()
                    },
                    {
                        callBack()
                    }
                ),
            disposables
        )
    }

    /**
     * 执行绑定逻辑 (发送命令)
     */
    fun bindCamera(device: Device?, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // A null device is reported through onError rather than thrown, so callers handle every
        // failure on one path.
        if (device == null) {
            onError(NullPointerException("设备信息为空"))
            return
        }

        // 调用 P2P 的绑定接口
        addToComposite(
            device.p2p.bindB0110()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onSuccess() },
                    { error -> onError(error) }
                ),
            disposables
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes all held subscriptions, so no callback passed to any method here fires after
        // the view model is cleared.
        disposables.clear()
    }
    // --- Onboarding 流程相关状态 ---
    var deviceTokenInfo: DeviceTokenInfo? = null
    var device: Device? = null

    var pendingDeviceId: String? = null

    // 默认设备类型为 B0110
    private var deviceType = DeviceType.B0110

    /**
     * These notNull properties throw IllegalStateException if read before deviceBoundStatus has
     * succeeded and assigned them.
     */
    var deviceId: String by Delegates.notNull()

    var did: String by Delegates.notNull()

    var dsk: String by Delegates.notNull()

    var server: String by Delegates.notNull()
    private var baseVersion: Int by Delegates.notNull()

    /**
     * Set by createToken and read by deviceBoundStatus; reading it before createToken runs throws.
     */
    var baseStationDeviceId: String by Delegates.notNull()
    // --- Onboarding 流程控制 ---

    // 1. 创建设备 Token (对应创建基站Token)
    fun createToken(
        deviceID: String,
        onSuccess: (DeviceTokenInfo) -> Unit = {},
        onError: (Throwable) -> Unit = {},
        onPreFetch: (Boolean) -> Unit = {}
    ) {
        // Saved before the request starts, so a later deviceBoundStatus queries this base station
        // even if token creation fails.
        baseStationDeviceId = deviceID
        addToComposite(
            DeviceApi.generateDeviceToken(deviceID)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { onPreFetch(false) }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .extractData()
                .collectError() // 收集错误
                .subscribe(
                    {
                        deviceTokenInfo = it
                        // The token is copied into Store.Doorbell as well as kept in this view
                        // model.
                        Store.Doorbell.deviceToken = deviceTokenInfo?.deviceToken
                        onSuccess(it)
                    },
                    { error -> onError(error) }
                ),
            disposables
        )
    }

    // 2. 检查设备绑定状态
    fun deviceBoundStatus(
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Without a token from createToken, this returns silently and calls neither onSuccess nor
        // onError.
        val token = deviceTokenInfo ?: return

        addToComposite(
            DeviceApi.getPairedBoundDevice(baseStationDeviceId, token.deviceToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .extractData()
                .collectError()
                .subscribe(
                    { deviceBoundInfo ->
                        deviceId = deviceBoundInfo.sn
                        // The bound record's sn, did, dsk and init_string are all assigned before
                        // onSuccess runs, so callers may read them inside that callback.
                        did = deviceBoundInfo.did
                        dsk = deviceBoundInfo.dsk
                        server = deviceBoundInfo.init_string
                        onSuccess()
                    },
                    { error -> onError(error) }
                ),
            disposables
        )
    }

    // 判断给定 Token 是否为当前设备 Token
    fun isSameDeviceToken(token: String?): Boolean {
        // Returns true when both values are null, for example a null token after
        // clearDeviceTokenInfo.
        return token == deviceTokenInfo?.deviceToken
    }

    // 3. 辅助方法：清除 Token 信息
    fun clearDeviceTokenInfo() {
        // After this, deviceBoundStatus does nothing until createToken runs again.
        this.deviceTokenInfo = null
    }


    fun syncDeviceSerial() {
        val serial = (StoreViewModelHolder.boundDeviceInfo.value as DeviceBoundInfo?)?.sn
        // Copies the bound serial, or null when no device is bound, into addedDeviceSn.
        StoreViewModelHolder.addedDeviceSn.value = serial
    }

    companion object

}
