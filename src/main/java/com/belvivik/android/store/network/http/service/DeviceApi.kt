/*
 * Passes device requests to the shared apiService and hands back each result unchanged. They cover
 * listing, settings, firmware, sharing, snooze, light-bulb rules, signal history, ads and device
 * tokens. createDeviceToken and releaseDevice are the only methods that branch: each reads
 * BooleanConstants.falseValue when called and picks between two apiService methods, and only the
 * true branch adds the fixed key argument. getDeviceDsk is the only method that returns a
 * retrofit2 Call instead of a Single, so its caller must run it explicitly.
 */
package com.belvivik.android.store.network.http.service

import com.belvivik.android.store.BooleanConstants
import com.belvivik.android.store.network.http.HTTPServiceFactory
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.FirmwareList
import com.belvivik.android.store.model.bean.AdModel
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.model.bean.DeviceSettings
import com.belvivik.android.store.model.bean.DeviceShare
import com.belvivik.android.store.model.bean.DeviceTokenInfo
import com.belvivik.android.store.model.bean.HistorySignalBean
import com.belvivik.android.store.model.bean.LightsRulesBean
import com.belvivik.android.store.model.bean.PowerManagementInfo
import com.belvivik.android.store.model.bean.SharedUser
import com.belvivik.android.store.model.bean.SoundInfo
import com.belvivik.android.store.network.http.HTTPServiceResponse
import java.util.HashMap
import io.reactivex.Single
import retrofit2.Call

/**
 * Thin wrappers over the shared apiService. Each call reads HTTPServiceFactory.instance when it
 * runs, so a request uses whatever service the factory holds at that moment.
 */
object DeviceApi {
    // The form some callers use
    val instance get() = this

    fun createLightBulbRule(sn: String, tz: String, condition: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.createLightBulbRule(sn, tz, condition)
    }

    fun acceptCall(deviceId: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.acceptCall(deviceId)
    }

    /**
     * The ids go out as one list; the answer maps keys to Booleans, and a key the response leaves
     * out is simply absent, so a get on the map returns null for it.
     */
    fun getSnoozeStatus(deviceIds: List<String>): Single<HTTPServiceResponse<Map<String, Boolean>>> {
        return HTTPServiceFactory.instance.apiService.getSnoozeStatus(deviceIds)
    }

    /**
     * Needs both the serial number and a token; getBoundDevice returns the same DeviceBoundInfo
     * type from a token alone.
     */
    fun getPairedBoundDevice(sn: String, token: String): Single<HTTPServiceResponse<DeviceBoundInfo>> {
        return HTTPServiceFactory.instance.apiService.getPairedBoundDevice(sn, token)
    }

    fun getSharedUsers(deviceId: String): Single<HTTPServiceResponse<List<SharedUser>>> {
        return HTTPServiceFactory.instance.apiService.getSharedUsers(deviceId)
    }

    fun updateFirmware(deviceId: String, firmware: Map<String, String>): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.updateFirmwareVersions(deviceId, firmware)
    }

    /**
     * Values are typed Any, so mixed value types can be sent in one map; they are not checked or
     * converted here.
     */
    fun updateSettings(deviceId: String, settings: Map<String, Any>): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.updateDeviceSettings(deviceId, settings)
    }

    /**
     * status is sent as a plain Boolean alongside the device id.
     */
    fun respondToShare(deviceId: String, status: Boolean): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.respondToShare(deviceId, status)
    }

    fun shareDevice(deviceId: String, email: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.shareDevice(deviceId, email)
    }

    fun removeSharedUser(deviceId: String, sharedUserId: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.removeSharedUser(deviceId, sharedUserId)
    }

    fun getFirmwareVersion(deviceId: String): Single<HTTPServiceResponse<Firmware>> {
        return HTTPServiceFactory.instance.apiService.getFirmwareVersion(deviceId)
    }

    fun getPowerManagement(deviceId: String): Single<HTTPServiceResponse<List<PowerManagementInfo>>> {
        return HTTPServiceFactory.instance.apiService.getPowerManagement(deviceId)
    }

    fun getDeviceSettings(deviceId: String): Single<HTTPServiceResponse<DeviceSettings>> {
        return HTTPServiceFactory.instance.apiService.getDeviceSettings(deviceId)
    }

    fun deleteLightBulbRule(deviceID: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.deleteLightBulbRule(deviceID)
    }

    /**
     * Calls getDevices and returns a List of Device.
     */
    fun fetchDeviceList(): Single<HTTPServiceResponse<List<Device>>> {
        return HTTPServiceFactory.instance.apiService.getDevices()
    }

    /**
     * kind is the model kind of the latest-firmware query; null asks for every model.
     */
    fun fetchLatestFirmware(kind: Int? = null): Single<HTTPServiceResponse<FirmwareList>> {
        return HTTPServiceFactory.instance.apiService.fetchLatestFirmware(kind)
    }

    fun getAllSharedDevices(): Single<HTTPServiceResponse<List<DeviceShare>>> {
        return HTTPServiceFactory.instance.apiService.getAllSharedDevices()
    }

    fun getSentrySounds(): Single<HTTPServiceResponse<List<SoundInfo>>> {
        return HTTPServiceFactory.instance.apiService.getSentrySounds()
    }

    fun deleteSnooze(sn: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.deleteSnooze(sn)
    }

    fun getAds(countryCode: String): Single<HTTPServiceResponse<List<AdModel>>> {
        return HTTPServiceFactory.instance.apiService.getAds(countryCode)
    }

    /**
     * The branch is picked on every call from the factory flag (BooleanConstants.falseValue), so both builds share this one
     * entry point. Only the factory branch sends the fixed key.
     */
    fun createDeviceToken(timezone: String): Single<HTTPServiceResponse<DeviceTokenInfo>> {
        // Factory builds send an extra key with the request
        return if (BooleanConstants.falseValue) {
            // Taken only when BooleanConstants.falseValue reads true; it calls a different
            // apiService method and passes the fixed key as a second argument after the timezone.
            HTTPServiceFactory.instance.apiService.createDeviceTokenWithParam(timezone, "YOUR_FACTORY_KEY")
        } else {
            // Taken when the flag reads false; only the timezone is sent.
            HTTPServiceFactory.instance.apiService.createDeviceToken(timezone)
        }
    }

    /**
     * order is a single String, so any list of ids must be joined by the caller before the call.
     */
    fun updateDeviceOrder(order: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.updateDeviceOrder(order)
    }

    /**
     * deviceIds is one String, not a List, unlike getSnoozeStatus; the caller builds that string.
     */
    fun updatePairedDeviceOrder(sn: String, deviceIds: String): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.updatePairedDeviceOrder(sn, deviceIds)
    }

    /**
     * token defaults to null and is forwarded in both branches, so omitting it sends null
     * whichever branch runs.
     */
    fun releaseDevice(deviceId: String, token: String? = null): Single<HTTPServiceResponse<Unit>> {
        // Factory builds send an extra key with the request
        return if (BooleanConstants.falseValue) {
            // Flag true: calls releaseDevice with the fixed key as a third argument.
            HTTPServiceFactory.instance.apiService.releaseDevice(deviceId, token, "YOUR_FACTORY_KEY")
        } else {
            // Flag false: calls releaseDeviceSubscription, a differently named method, with only
            // deviceId and token.
            HTTPServiceFactory.instance.apiService.releaseDeviceSubscription(deviceId, token)
        }
    }

    /**
     * A retrofit2 Call does nothing until execute() or enqueue() is called on it, and each Call
     * can run only once, so a retry needs clone().
     */
    fun getDeviceDsk(deviceId: String): Call<HTTPServiceResponse<HashMap<String, String>>> {
        return HTTPServiceFactory.instance.apiService.getDeviceDsk(deviceId)
    }

    fun getDeviceSignalHistory(deviceId: String): Single<HTTPServiceResponse<List<HistorySignalBean>>> {
        return HTTPServiceFactory.instance.apiService.getDeviceSignalHistory(deviceId)
    }

    fun getLightBulbRule(sn: String): Single<HTTPServiceResponse<LightsRulesBean>> {
        return HTTPServiceFactory.instance.apiService.getLightBulbRule(sn)
    }

    /**
     * snoozeType and duration are forwarded as given; an empty list or a zero or negative duration
     * is not rejected here.
     */
    fun createSnooze(sn: String, snoozeType: List<Int>, duration: Int): Single<HTTPServiceResponse<Unit>> {
        return HTTPServiceFactory.instance.apiService.createSnooze(sn, snoozeType, duration)
    }

    fun getBoundDevice(token: String): Single<HTTPServiceResponse<DeviceBoundInfo>> {
        return HTTPServiceFactory.instance.apiService.getBoundDevice(token)
    }

    /**
     * Returns the same DeviceTokenInfo type as createDeviceToken, but is keyed by serial number
     * instead of timezone and never takes the flag branch.
     */
    fun generateDeviceToken(sn: String): Single<HTTPServiceResponse<DeviceTokenInfo>> {
        return HTTPServiceFactory.instance.apiService.generateDeviceToken(sn)
    }
}
