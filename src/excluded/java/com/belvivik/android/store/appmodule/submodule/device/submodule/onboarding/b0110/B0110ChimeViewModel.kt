/*
 * Holds the state of one B0110 onboarding flow that the wizard's fragments share, and runs its
 * network and P2P calls on RxJava, with results sent to callbacks on the main thread. createToken
 * stores the base station ID and the returned token. confirmBinding then uses both to fetch the
 * bound device, saves it to DeviceBoundStore and fills deviceId, did, dsk and server, so it has to
 * follow a successful createToken. Every subscription goes into one CompositeDisposable, which is
 * cleared in onCleared, so pending callbacks are dropped when the ViewModel is discarded.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0110

import androidx.lifecycle.ViewModel
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceTokenInfo
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.p2p.P2PVersion
import dialog.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.properties.Delegates
import repository.DeviceRepository
import rx.applyDefaults
import rx.checkResponse
import rx.handleErrors

/**
 * B0110 Chime 配网向导 ViewModel（宿主 Activity 级别，各 Fragment 共享）
 */
class B0110ChimeViewModel : ViewModel() {

    /** 绑定设备的 SN */
    var deviceId: String by Delegates.notNull()

    /** 绑定设备的 DID */
    var did: String by Delegates.notNull()

    /** 绑定设备的 DSK */
    var dsk: String by Delegates.notNull()

    /** 绑定设备的初始化字符串（init_string） */
    var server: String by Delegates.notNull()

    /** 版本号 */
    var baseVersion: Int by Delegates.notNull()

    /** P2P 版本 */
    val p2pVersion: P2PVersion = P2PVersion.V2

    /** 当前入网的设备类型（B0110 Chime） */
    var deviceType: DeviceType = DeviceType.B0110

    /** createToken 传入的基站设备 ID */
    var baseStationDeviceId: String by Delegates.notNull()

    /**
     * Set by a successful createToken and reset to null by clearDeviceToken; confirmBinding and
     * matchesDeviceToken read it.
     */
    private var deviceTokenInfo: DeviceTokenInfo? = null
    private var device: Device? = null
    private val disposables = CompositeDisposable()

    fun getDeviceTokenInfo(): DeviceTokenInfo? = deviceTokenInfo

    fun getDevice(): Device? = device

    /** 获取本地已拥有的 Y0110 设备 */
    fun findOwnedDevices(): List<Device> = DeviceRepository.getDevices()
        .filter { it.type == DeviceType.Y0110 && it.category == "owned" }

    /**
     * Compares with the stored token, so a null argument returns true while no token is stored,
     * for example before createToken or after clearDeviceToken.
     */
    fun matchesDeviceToken(token: String?): Boolean =
        token == deviceTokenInfo?.deviceToken

    fun clearDeviceToken() {
        deviceTokenInfo = null
    }

    /**
     * Applies the same Y0110 and "owned" filter as findOwnedDevices, but to a list fetched from
     * the server instead of DeviceRepository.
     */
    fun fetchOwnedDevices(callBack: (List<Device>) -> Unit, onError: (Throwable) -> Unit) {
        DeviceService.fetchDevices()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResponse()
            .handleErrors()
            .subscribe(
                { devices ->
                    val filtered = devices.filter {
                        it.type == DeviceType.Y0110 && it.category == "owned"
                    }
                    callBack.invoke(filtered)
                },
                { error -> onError.invoke(error) }
            )
            .addTo(disposables)
    }

    var pendingSn: String? = null

    /** 设置当前设备信息 */
    fun setDevice(device: Device?) {
        this.device = device
    }

    /**
     * 重命名当前绑定的设备
     */
    fun renameDevice(newName: String?, callBack: () -> Unit) {
        // Renames the device stored in DeviceBoundStore, not the device field. With no bound SN or
        // a blank name, no request is sent and callBack still runs. It also runs after both
        // success and failure, so the caller always continues.
        val currentDeviceId = DeviceBoundStore.boundInfo().get()?.sn
        if (currentDeviceId == null || newName.isNullOrBlank()) {
            callBack.invoke()
            return
        }
        DeviceService.updateDevice(currentDeviceId, mapOf("device_name" to newName))
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResponse()
            .applyDefaults()
            .subscribe(
                { callBack.invoke() },
                { callBack.invoke() }
            )
            .addTo(disposables)
    }

    /**
     * Copies the SN of the device held in boundInfo into boundSn; if boundInfo holds nothing, the
     * value passed is null.
     */
    fun resetBoundDevice() {
        DeviceBoundStore.run {
            this.boundSn().set(DeviceBoundStore.boundInfo().get()?.sn)
        }
    }

    /**
     * 连接设备
     * @param device 要连接的设备对象（必须传入）
     * @param onSuccess 连接成功回调
     * @param onError 连接失败回调
     */
    fun connectDevice(
        device: Device?,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // A null device throws here, synchronously in the caller, instead of reaching onError.
        if (device == null) {
            throw NullPointerException("设备信息为空")
        }
        // Only delivery is moved to the main thread; no subscribeOn is applied to the connect
        // stream here.
        device.p2p
            .connect()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onSuccess.invoke() },
                { error -> onError.invoke(error) }
            )
            .addTo(disposables)
    }

    public override fun onCleared() {
        super.onCleared()
        // Disposes every pending request, so callbacks held by fragments are not invoked after the
        // ViewModel is cleared.
        disposables.clear()
    }

    /**
     * 获取设备绑定 Token
     */
    fun createToken(
        deviceID: String,
        onSuccess: (DeviceTokenInfo) -> Unit = {},
        onError: (Throwable) -> Unit = {},
        onPreFetch: (Boolean) -> Unit = {}
    ) {
        // Stored before the request is made, so confirmBinding uses this ID even if token creation
        // fails.
        baseStationDeviceId = deviceID
        // doOnSubscribe sits above the main-thread subscribeOn, so onPreFetch(false) runs on the
        // main thread while the request itself runs on the io scheduler.
        DeviceService.createToken(deviceID)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { onPreFetch.invoke(false) }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResponse()
            .handleErrors()
            .applyDefaults()
            .subscribe(
                { deviceTokenInfo ->
                    this.deviceTokenInfo = deviceTokenInfo
                    // The token is written to Store.Doorbell as well as to the local field.
                    Store.Doorbell.setDeviceToken(deviceTokenInfo?.deviceToken)
                    onSuccess.invoke(deviceTokenInfo)
                },
                { error -> onError.invoke(error) }
            )
            .addTo(disposables)
    }

    /**
     * 确认绑定新设备（在 createToken 之后调用）
     */
    fun confirmBinding(
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Without a token from createToken, the method returns at once and neither callback runs.
        val tokenInfo = deviceTokenInfo ?: return
        DeviceService.getBoundInfo(baseStationDeviceId, tokenInfo.deviceToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResponse()
            .handleErrors()
            .applyDefaults()
            .subscribe(
                { boundDevice ->
                    boundDevice?.let {
                        // When the response holds no device, this block is skipped and neither
                        // callback fires.
                        DeviceBoundStore.boundInfo().set(boundDevice)
                        // A bound device is success, as the cloud returns one only once bound.
                        // onSuccess runs before the fields below are assigned.
                        onSuccess.invoke()
                        // A missing sn or dsk becomes an empty string, so these notNull properties
                        // are assigned; did and init_string are copied as they are.
                        deviceId = boundDevice.sn ?: ""
                        did = boundDevice.did
                        dsk = boundDevice.dsk ?: ""
                        server = boundDevice.init_string
                    }
                },
                { error -> onError.invoke(error) }
            )
            .addTo(disposables)
    }

    companion object
}
