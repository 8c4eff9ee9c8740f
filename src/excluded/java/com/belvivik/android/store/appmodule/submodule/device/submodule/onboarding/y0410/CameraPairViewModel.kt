/*
 * Drives pairing of a camera with a base station. createToken requests a pairing token for a base
 * station, and verifyToken uses that token to query bound info, which fills in deviceId, did, dsk
 * and server. createCameraDevice then builds a camera Device from those fields and compares its
 * firmware with the server's list; if the camera firmware is current, it checks the base firmware.
 * Every Rx subscription goes into one CompositeDisposable, which is cleared when the ViewModel is
 * cleared.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0410

import androidx.lifecycle.ViewModel
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceTokenInfo
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.p2p.P2PVersion
import fe.addTo
import qd.applyDefaults
import qd.checkResponse
import qd.unwrapData
import wd.DeviceRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.properties.Delegates

class CameraPairViewModel : ViewModel() {
    /**
     * Holds every subscription started below; onCleared clears it so no callback fires after the
     * screen's ViewModel is gone.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set only by createToken's success path and reset by clearTokenInfo; verifyToken and
     * matchesToken both depend on it.
     */
    var tokenInfo: DeviceTokenInfo? = null
        get
        private set

    var currentDevice: Device? = null
    var bindCamera: Device? = null
        get
        private set

    var deviceType = DeviceType.Y0410
        private set
    /**
     * Set from the camera firmware comparison in createCameraDevice; it stays false until that
     * request succeeds.
     */
    var needsUpdate = false
        get
        private set
    private var baseUpdateAvailable = false

    private var deviceName: String? = null

    /**
     * These notNull delegates throw IllegalStateException if read before assignment; verifyToken
     * assigns all four from bound info, so createCameraDevice and deviceKey need a successful
     * verifyToken first.
     */
    var deviceId: String by Delegates.notNull()

    var did: String by Delegates.notNull()
    var dsk: String by Delegates.notNull()
    var server: String by Delegates.notNull()

    private var baseVersion: Int by Delegates.notNull()

    // p2p 版本
    val p2pVersion = P2PVersion.V2

    // 基站 Device ID
    var baseStationDeviceId: String by Delegates.notNull()

    /**
     * @return DSK 为空时为 DID，否则为 DID:DSK
     */
    val deviceKey: String get() = if (dsk == "") did else "$did:$dsk"

    /**
     * 跟基站进行版本比较是否升级
     */
    fun checkBaseVersion() {
        // Each safe call means nothing runs when currentDevice or its p2p is null; the base
        // version read over P2P is paired with the server's b0210 entry from firmware list 2.
        currentDevice?.p2p?.getDeviceInfo()
            ?.map { Firmware(null, it.baseVersion.toString(), null, null, null) }
            ?.flatMap { firmware ->
                DeviceService.getFirmwareList(2).checkResponse().unwrapData()
                    .map { Pair(firmware, it.b0210) }
            }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                // The error handler above is empty, so a failed request leaves the previous value
                // in place.
                baseUpdateAvailable = it.first.baseVersion < it.second.baseVersion
            }, {

            })?.addTo(disposables)
    }

    /**
     * 跟摄像头进行版本比较是否升级
     */
    fun createCameraDevice() {
        // The two empty string arguments and the identity fields come straight from state; reading
        // deviceId, did, dsk or server before verifyToken has set them throws here.
        bindCamera = Device(
            deviceId,
            deviceName,
            deviceType,
            "",
            "",
            did = did,
            dsk = dsk,
            init_string = server
        )
        // The !! cannot fail, because bindCamera was assigned on the line above.
        bindCamera!!.p2p
            .getDeviceInfo()
            .map {
                // The first Firmware field stays null, because compareFirmwareVersions only reads
                // the wifi, dsp and mcu parts.
                Firmware(
                    null,
                    it.baseVersion.toString(),
                    it.wifiVersion.toString(),
                    it.dspVersion.toString(),
                    it.mcuVersion.toString()
                )
            }
            .flatMap { firmware ->
                DeviceService.getFirmwareList(deviceType.value).checkResponse().unwrapData()
                    .map { Pair(firmware, it.y0410) }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The base station is checked only when the camera itself is current, so at most
                // one update is flagged per run.
                needsUpdate = compareFirmwareVersions(it.first, it.second)
                if (!needsUpdate) {
                    checkBaseVersion()
                }
            }, {

            }).addTo(disposables)
    }

    /**
     * Filters the locally held device list, whereas fetchOwnedDevices applies the same B0210 and
     * "owned" filter to a fresh server list.
     */
    fun getOwnedBaseStations(): List<Device> =
        DeviceRepository.getDevices()
            .filter { device -> device.type === DeviceType.B0210 && device.category == "owned" }

    fun fetchOwnedDevices(callBack: (list: List<Device>) -> Unit, onError: (Throwable) -> Unit) {
        DeviceService.getDeviceList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .checkResponse()
                .unwrapData()
                .subscribe({ list ->
                    callBack(list.filter { device -> device.type === DeviceType.B0210 && device.category == "owned" })
                }, {
                    onError(it)
                }).addTo(disposables)
    }

    /**
     * True if any one of the three component versions is lower than the server's; the base version
     * is left to checkBaseVersion.
     */
    private fun compareFirmwareVersions(f1: Firmware, f2: Firmware) =
        f1.wifiVersion < f2.wifiVersion
            || f1.dspVersion < f2.dspVersion
            || f1.mcuVersion < f2.mcuVersion

    /**
     * 创建配网Token
     *
     * @param deviceID 基站ID
     * @param onSuccess 成功回调
     * @param onError 错误回调
     */
    fun createToken(
        deviceID: String,
        onSuccess: (deviceTokenInfo: DeviceTokenInfo) -> Unit = {},
        onError: (Throwable) -> Unit = {},
        onPreFetch: (Boolean) -> Unit = {}
    ) {
        // Stored before the request starts, so verifyToken queries with this base station id even
        // if the token request later fails.
        baseStationDeviceId = deviceID
        // The outer subscribeOn(mainThread) makes onPreFetch(false) run on the main thread at
        // subscribe time, while the inner subscribeOn(io) runs the request itself on io.
        DeviceService.createDeviceToken(deviceID)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { onPreFetch(false) }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResponse()
            .unwrapData()
            .applyDefaults()
            .subscribe({
                tokenInfo = it
                // Besides keeping it here, the token is also written to the shared
                // Store.Doorbell.deviceToken.
                Store.Doorbell.deviceToken = it?.deviceToken
                onSuccess(it)
            }, {
                onError(it)
            }).addTo(disposables)
    }

    /**
     * With no token created and a null argument, this compares null to null and returns true.
     */
    fun matchesToken(token: String?): Boolean = token == tokenInfo?.deviceToken

    /**
     * 清除Token
     */
    fun clearTokenInfo() {
        tokenInfo = null
    }

    fun verifyToken(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // Without a token, verifyToken returns and neither callback is called.
        val tokenInfo = tokenInfo ?: return

        DeviceService.queryBoundInfo(baseStationDeviceId, tokenInfo.deviceToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkResponse()
            .unwrapData()
            .applyDefaults()
            .subscribe({ boundInfo ->
                if (boundInfo != null) {
                    DeviceBoundStore.boundDeviceInfo().n(boundInfo)
                    // onSuccess is called only when the bound info has no token, and it runs
                    // before the four fields below are assigned.
                    if (boundInfo.token == null) {
                        onSuccess()
                    }
                    // A null sn or dsk becomes an empty string; an empty dsk makes deviceKey equal
                    // to did alone.
                    deviceId = boundInfo.sn ?: ""
                    did = boundInfo.did
                    dsk = boundInfo.dsk ?: ""
                    server = boundInfo.init_string
                }
            }, {
                onError(it)
            }).addTo(disposables)
    }

    /**
     * 保存当前绑定设备的Sn
     */
    fun saveBoundSn() {
        val sn = DeviceBoundStore.boundDeviceInfo().e()?.sn
        DeviceBoundStore.savedBoundSn().n(sn)
    }

    /**
     * 重设设备名称
     *
     * @param newName 设备名称
     */
    fun renameDevice(newName: String?, callBack: () -> Unit) {
        val boundSn = DeviceBoundStore.boundDeviceInfo().e()?.sn
        // With no bound sn, or a null or blank name, the callback runs at once and
        // createCameraDevice is not started.
        if (boundSn == null || newName == null || newName.isBlank()) {
            callBack() // 直接调用回调
        } else {
            DeviceService.updateDevice(
                boundSn,
                mapOf("device_name" to newName)
            )
                .subscribeOn(Schedulers.io())
                .doOnSubscribe {
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .checkResponse()
                .applyDefaults()
                .subscribe({
                    callBack()
                }, {
                    // 无论重设名字成功还是失败都回调
                    callBack()
                }).addTo(disposables)

            // Runs as soon as the rename request is subscribed, not after it finishes, so the
            // firmware check and the rename proceed in parallel.
            createCameraDevice()
        }
    }

    /**
     * 观察P2P在线状态
     *
     * @param device 当前摄像头设备
     * @param onSuccess 成功回调
     * @param onError 错误回调
     */
    fun observeP2PStatus(device: Device?, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // A null device or p2p turns the chain into null, so the elvis throws NullPointerException
        // to the caller instead of calling onError.
        device?.p2p?.awaitOnline()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { onSuccess() },
                {
                    onError(it)
                }
            )?.addTo(disposables) ?: throw NullPointerException("设备信息为空")
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes the pending requests but keeps the container usable.
        disposables.clear()
    }

    companion object
}
