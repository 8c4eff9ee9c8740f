/*
 * Keeps the current device list in memory and refreshes it from the server along with the latest
 * firmware versions. fetchDeviceList loads firmware first, then the device list, and marks every
 * top-level and paired device online. It copies over info from the previous list by serial number
 * and starts a P2P info query for each device. On success it replaces devices and then requests
 * snooze rules for every serial number. Results of these background calls are written onto the
 * Device objects and announced through StoreViewModelHolder, and all their subscriptions share one
 * CompositeDisposable.
 */
package com.belvivik.android.store.devices

import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.Status
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import com.belvivik.p2p.P2PException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

object DeviceManager {
    var liveDeviceId: String? = null
    var callingDeviceId: String? = null
    /**
     * Holds the subscriptions started by loadDeviceInfo and fetchSnoozeRules.
     */
    private val disposables = CompositeDisposable()

    /**
     * Replaced only by a successful fetchDeviceList and emptied when it fails; the lookups and the
     * snooze update read it.
     */
    var devices: List<Device> = emptyList()

    // P2P error codes that mark a device as offline depend on its type
    private fun updateOnlineStatus(e: Throwable, device: Device) {
        // Any non-P2P error gives DISCONNECTED, and code -6 gives OFFLINE for every type; for
        // example, code 65 gives OFFLINE on W0001 but DISCONNECTED on B0110.
        device.onlineStatus = when {
            e !is P2PException -> Status.DISCONNECTED
            else -> when (device.type) {
                DeviceType.W0001 -> when (e.code) {
                    65,
                    1008,
                    -6 -> Status.OFFLINE
                    else -> Status.DISCONNECTED
                }
                DeviceType.B0110 -> when (e.code) {
                    15,
                    -6 -> Status.OFFLINE
                    else -> Status.DISCONNECTED
                }
                DeviceType.Y0210,
                DeviceType.Y0410,
                DeviceType.Y0420 -> when (e.code) {
                    65,
                    -6 -> Status.OFFLINE
                    else -> Status.DISCONNECTED
                }
                else -> when (e.code) {
                    -6 -> Status.OFFLINE
                    else -> Status.DISCONNECTED
                }
            }
        }
    }

    /**
     * The device list is requested only after the firmware call succeeds, and a failure in either
     * fails the whole Single. Both requests run on the io scheduler, but everything from the map
     * on runs on the main thread, so Device objects are changed there.
     */
    fun fetchDeviceList(): Single<List<Device>> =
        DeviceApi.fetchLatestFirmware()
            .checkError()
            .extractData()
            .flatMap { fw ->
                DeviceApi.fetchDeviceList()
                    .checkError()
                    .extractData()
                    .map { sw -> Pair(fw, sw) }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { (fw, sw) ->
                val dList = devices + devices.flatMap { d -> d.pairedDevices.orEmpty() }

                (sw + sw.flatMap { d -> d.pairedDevices.orEmpty() }).forEach { d ->
                    d.onlineStatus = Status.ONLINE
                    // Copies info from a previous top-level or paired device with the same serial
                    // number, or null if none, until loadDeviceInfo replies.
                    d.info = dList.firstOrNull { it.sn == d.sn }?.info
                    // This when is used as a value with no else branch, so every DeviceType must
                    // have a case here.
                    d.latestFirmware = when (d.type) {
                        DeviceType.W0001 -> fw.w0001
                        DeviceType.Y0410 -> fw.y0410
                        DeviceType.Y0420 -> fw.y0420
                        DeviceType.B0210 -> fw.b0210
                        DeviceType.Y0210 -> fw.y0210
                        DeviceType.Y0310 -> fw.y0310
                        DeviceType.BA530 -> fw.ba530
                        DeviceType.BA531 -> fw.ba531
                        DeviceType.BA540 -> fw.ba540
                        DeviceType.Y0910 -> fw.y0910
                        DeviceType.Y0510 -> fw.y0510
                        DeviceType.B0110 -> fw.b0110
                        DeviceType.Y0110 -> fw.y0110
                    }
                    // Runs for paired devices too, and starts before devices is replaced.
                    loadDeviceInfo(d)
                }
                // Only the top-level list is returned and stored; paired devices stay reachable
                // through pairedDevices.
                sw
            }
            .doOnSuccess {
                devices = it
                // Must come after the assignment above, because fetchSnoozeRules reads devices.
                fetchSnoozeRules()
            }
            .doOnError { devices = emptyList() }

    /**
     * Scans in list order and checks each device before its paired devices, so the first match
     * wins; only one level of pairing is searched.
     */
    fun findDeviceBySn(deviceId: String): Device? {
        for (device in devices) {
            if (device.sn == deviceId) return device
            device.pairedDevices?.find { it.sn == deviceId }?.let { return it }
        }
        return null
    }

    // Returns the device whose paired devices contain the given serial number
    fun findParentDevice(deviceId: String): Device? {
        // A serial number of a top-level device that is in no paired list gives null.
        for (device in devices) {
            device.pairedDevices?.find { it.sn == deviceId }?.let { return device }
        }
        return null
    }

    /**
     * On success, stores info and signals changedDeviceSn. The listed camera types then also read
     * the camera switch and may turn detection off. On failure, the status is updated and info is
     * cleared. Errors from the follow-up calls are ignored.
     */
    private fun loadDeviceInfo(device: Device) {
        device.p2p.getDeviceInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { info ->
                    device.info = info
                    StoreViewModelHolder.changedDeviceSn.value = device.sn
                    when (device.type) {
                        DeviceType.Y0310,
                        DeviceType.Y0510,
                        DeviceType.Y0110,
                        DeviceType.Y0910,
                        DeviceType.BA530,
                        DeviceType.BA531,
                        DeviceType.BA540 -> {
                            // isSleep is set to the inverse of the returned value, so a true
                            // switch status gives isSleep false.
                            device.p2p.getCameraSwitchStatus()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    { sleep ->
                                        device.isSleep = !sleep
                                        StoreViewModelHolder.changedDeviceSn.value = device.sn
                                    },
                                    {}
                                ).addToComposite(disposables)
                            // Pet detection is turned off on the device only when cloud storage is
                            // disabled; info.pet keeps the value that was read.
                            if (info.pet == 1 &&
                                !device.isCloudStorageEnabled) {
                                device.p2p.setPetStatus(0)
                                    .subscribe(
                                        {},
                                        {}
                                    )
                                    .addToComposite(disposables)
                            }
                            // Same rule as for pet detection, applied to vehicle detection.
                            if (info.vehicle == 1 &&
                                !device.isCloudStorageEnabled) {
                                device.p2p.setVehicleStatus(0)
                                    .subscribe(
                                        {},
                                        {}
                                    )
                                    .addToComposite(disposables)
                            }
                        }
                        else -> {}
                    }
                },
                { e ->
                    updateOnlineStatus(e, device)
                    // Clears the info copied in fetchDeviceList so stale data is not shown for an
                    // unreachable device.
                    device.info = null
                    StoreViewModelHolder.changedDeviceSn.value = device.sn
                }
            ).addToComposite(disposables)
    }

    private fun fetchSnoozeRules() {
        // Collects the serial numbers of top-level and paired devices into one request.
        val ids = ArrayList<String>()
        for (device in devices) {
            ids.add(device.sn)
            device.pairedDevices?.forEach { ids.add(it.sn) }
        }

        DeviceApi.getSnoozeStatus(ids)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .subscribe(
                { data ->
                    for (device in devices) {
                        // A serial number missing from the response counts as having no snooze
                        // rule.
                        device.isHasSnoozeRule = data[device.sn] ?: false
                        device.pairedDevices?.forEach { d ->
                            d.isHasSnoozeRule = data[d.sn] ?: false
                        }
                    }
                    // Emits Unit as a plain signal after all devices are updated; a failed request
                    // changes nothing and emits nothing.
                    StoreViewModelHolder.snoozeRulesUpdated.value = Unit
                },
                {}
            ).addToComposite(disposables)
    }
}
