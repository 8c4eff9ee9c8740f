/*
 * Drives onboarding of a Y0210 camera: it gets a device token, fetches bound info with it, builds
 * the camera from that info, and checks the camera's and the base station's firmware against the
 * server's lists. Each request runs through RxJava and is added to one CompositeDisposable, which
 * is cleared when the ViewModel is cleared. The mutable connection fields (deviceId, did, dsk,
 * server) are shared state. Call order matters: createToken must succeed before unbindToken, and
 * those fields must be set before bindNewCamera.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0210

import androidx.lifecycle.ViewModel
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceTokenInfo
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.p2p.P2PVersion
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlin.properties.Delegates
import repository.DeviceRepository
import rxutil.checkResponse
import rxutil.mapData
import rxutil.wrap

/**
 * Y0210 摄像头 ViewModel
 */
class Y0210CameraViewModel : ViewModel() {
    /**
     * Delegates.notNull throws IllegalStateException if read before assignment, so bindNewCamera
     * fails until these four fields are set, either by the caller or by unbindToken.
     */
    var deviceId by Delegates.notNull<String>()

    var did by Delegates.notNull<String>()
    var dsk by Delegates.notNull<String>()
    var server by Delegates.notNull<String>()

    private var baseVersion by Delegates.notNull<Int>()

    var baseStationDeviceId by Delegates.notNull<String>()

    /**
     * An empty dsk gives did alone; otherwise both are joined with a colon, e.g. did "ABC" and dsk
     * "xyz" give "ABC:xyz".
     */
    val fullDid: String
        get() = if (dsk == "") did else "$did:$dsk"

    private var deviceName: String? = null

    val p2pVersion = P2PVersion.V2

    var deviceType = DeviceType.Y0210
        private set
    var bindCamera: Device? = null
        private set
    var needsUpdate = false
        private set
    private var needsBaseUpdate = false
    var baseStation: Device? = null
    /**
     * Reads the live firmware over P2P and pairs it with the server's Y0210 entry. The base
     * station is checked only when the camera itself is up to date. Errors are swallowed, so
     * needsUpdate keeps its previous value on failure.
     */
    fun bindNewCamera() {
        bindCamera = Device(
            deviceId, deviceName, deviceType, "", "", did = did, dsk = dsk, servers = server
        )
        val connecting = bindCamera!!.p2p.getDeviceInfo().map {
            Firmware(
                null, baseVersion = it.baseVersion.toString(), wifiVersion = it.wifiVersion.toString(), dspVersion = it.dspVersion.toString(), mcuVersion = it.mcuVersion.toString()
            )
        }.flatMap { cur ->
            mapData(
                checkResponse(
                    DeviceService.getFirmwareList(deviceType.value)
                )
            ).map { firmware -> cur to firmware.Y0210 }
        }.observeOn(AndroidSchedulers.mainThread()).subscribe({
            it.let { (cur, last) ->
                needsUpdate = hasFirmwareUpdate(cur, last)
                // The base-station check only runs when the camera needs no update, so
                // needsBaseUpdate is stale whenever needsUpdate is true.
                if (!needsUpdate) {
                    checkFirmwareUpdate()
                }
            }
        }, {})
        connecting.addTo(disposables)
    }

    /**
     * Does nothing if baseStation is null. Only baseVersion is compared, against the B0210 entry
     * of the list requested with type 2. Failures leave needsBaseUpdate unchanged.
     */
    fun checkFirmwareUpdate() {
        baseStation?.p2p?.getDeviceInfo()?.map {
            Firmware(
                null, baseVersion = it.baseVersion.toString(), wifiVersion = null, dspVersion = null, mcuVersion = null
            )
        }?.flatMap { cur ->
            mapData(
                checkResponse(
                    DeviceService.getFirmwareList(2)
                )
            ).map { firmware ->  cur to firmware.`B0210`}
        }?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
            it.let { (cur, last) ->
                needsBaseUpdate = cur.baseVersion < last.baseVersion
            }
        }, {})?.let {
            it.addTo(disposables)
        }
    }

    /**
     * True if any of the wifi, DSP or MCU versions is below the latest; baseVersion plays no part
     * here.
     */
    fun hasFirmwareUpdate(cur: Firmware, last: Firmware) =
        cur.wifiVersion < last.wifiVersion || cur.dspVersion < last.dspVersion || cur.mcuVersion < last.mcuVersion

    /**
     * Set only by createToken and cleared by clearDeviceToken; unbindToken needs it to be
     * non-null.
     */
    var deviceTokenInfo: DeviceTokenInfo? = null
        private set

    /**
     * All subscriptions in this class are added here so onCleared can dispose them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * 创建设备token
     */
    fun createToken(
        deviceID: String,
        onSuccess: (DeviceTokenInfo) -> Unit = {},
        onError: (Throwable) -> Unit = {},
        onPreFetch: (Boolean) -> Unit = {},
    ) {
        // Stored before the request starts so unbindToken can later query with the same id.
        baseStationDeviceId = deviceID
        val creatingToken = DeviceService.createDeviceToken(deviceID).subscribeOn(Schedulers.io()).doOnSubscribe {
            // onPreFetch is called with false when the request is subscribed, before any result
            // arrives.
            onPreFetch(false)
        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).let {
            wrap(
                mapData(checkResponse(it))
            )
        }.subscribe({ tokenInfo ->
            deviceTokenInfo = tokenInfo
            // 保存最新的token到本地存储
            Store.Doorbell.setDeviceToken(tokenInfo?.deviceToken)
            onSuccess(tokenInfo)
        }, {
            onError(it)
        })
        creatingToken.addTo(disposables)
    }


    fun unbindToken(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // With no token this returns without calling onSuccess or onError.
        val tokenInfo = deviceTokenInfo ?: return
        val unbindToken =
            DeviceService.getBoundInfo(baseStationDeviceId, tokenInfo.deviceToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).let {
                wrap(
                    mapData(checkResponse(it))
                )
            }.subscribe({ boundInfo ->
                // 保存绑定结果
                boundInfo?.let {
                    DeviceBoundStore.boundInfo().n(it)
                    // Overwrites the connection fields, so a later bindNewCamera uses the values
                    // from this response.
                    deviceId = it.sn
                    did = it.did
                    dsk = it.dsk
                    server = it.init_string
                }
                onSuccess()
            }, {
                onError(it)
            })
        unbindToken.addTo(disposables)
    }

    /**
     * Filters the repository's device list; fetchOwnedDevices applies the same filter to a fresh
     * network list.
     */
    fun getOwnedB0210Devices(): List<Device> = DeviceRepository.getDevices().filter {
        it.type == DeviceType.B0210 && it.category == "owned"
    }

    fun fetchOwnedDevices(callBack: (List<Device>) -> Unit, onError: (Throwable) -> Unit) {
        val fetching = DeviceService.getDevices().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).let {
            mapData(
                checkResponse(it)
            )
        }.subscribe({
            callBack(it.filter { device ->
                device.type == DeviceType.B0210 && device.category == "owned"
            })
        }, {
            onError(it)
        })
        fetching.addTo(disposables)
    }

    fun clearDeviceToken() {
        deviceTokenInfo = null
    }

    fun isSameDeviceToken(token: String?): Boolean {
        // Returns true when both are null, i.e. a null token matches the state where no token is
        // held.
        return token == deviceTokenInfo?.deviceToken
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes any pending requests so their callbacks never run after the ViewModel is
        // cleared.
        disposables.clear()
    }

    fun renameDevice(name: String?, callBack: () -> Unit) {
        val sn = DeviceBoundStore.boundInfo().e()?.sn
        // Returns early without calling bindNewCamera when there is no stored sn or the name is
        // blank.
        if (sn == null || name.isNullOrBlank()) {
            callBack()
            return
        }
        DeviceService.updateDevice(sn, mapOf("device_name" to name)).subscribeOn(Schedulers.io()).doOnSubscribe {}.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).let {
            wrap(
                checkResponse(it)
            )
        }.subscribe({
            // callBack runs on both success and failure, so the caller cannot tell from it whether
            // the rename succeeded.
            callBack()
        }, {
            callBack()
        }).let {
            it.addTo(disposables)
        }
        // Runs right after the rename request is issued, without waiting for its result.
        bindNewCamera()
    }

    fun saveSerialNumber() {
        val localSn = DeviceBoundStore.boundInfo().e()?.sn
        // Passes the sn on even when it is null.
        DeviceBoundStore.serialNumber().n(localSn)
    }

    fun observeP2pEvents(device: Device?, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        if (device == null) {
            // Thrown synchronously before any subscription, so onError is not called for a null
            // device.
            throw NullPointerException("设备信息为空")
        }
        device.p2p.connect().observeOn(AndroidSchedulers.mainThread()).subscribe({
            onSuccess()
        }, { e ->
            onError(e)
        }).addTo(disposables)
    }

    companion object
}
