package com.belvivik.android.store.devices.onboarding.b0210

import android.annotation.SuppressLint
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.JsonObject
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceBoundInfo
import com.belvivik.android.store.model.bean.DeviceTokenInfo
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.network.http.checkError
import com.belvivik.android.store.network.http.collectError
import com.belvivik.android.store.network.http.extractData
import com.belvivik.android.store.network.http.service.DeviceApi
import com.belvivik.android.store.util.DateUtils
import com.belvivik.android.store.util.StoreViewModelHolder
import com.belvivik.android.store.util.addToComposite
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the state of one chime pairing run. createToken fetches a token, sendBroadcast sends it
 * over UDP, and deviceBoundStatus reads the bound device into deviceId, did, dsk and server, which
 * checkForFirmwareUpdates then needs.
 */
class ChimePairViewModel : ViewModel() {
    /**
     * These Delegates.notNull stores throw IllegalStateException if read before they are assigned,
     * so any read of deviceId, did, dsk or server must come after deviceBoundStatus has succeeded.
     */
    private val deviceIdStore = Delegates.notNull<String>()
    private val didStore = Delegates.notNull<String>()
    private val dskStore = Delegates.notNull<String>()
    private val serverStore = Delegates.notNull<String>()

    var tokenInfo: DeviceTokenInfo? = null
    var device: Device? = null
    var deviceType: DeviceType = DeviceType.B0210
    var deviceId: String by deviceIdStore
    var deviceName: String? = null
    var did: String by didStore
    var dsk: String by dskStore
    var server: String by serverStore
    /**
     * Set asynchronously by checkForFirmwareUpdates; it stays false until that reply arrives, and
     * an error leaves it unchanged.
     */
    var firmwareUpdateAvailable: Boolean = false
    val disposables = CompositeDisposable()

    /**
     * Read by the broadcast coroutine on an IO thread, and written by sendBroadcast, setActive and
     * onCleared; it is the only thing that stops the loop early.
     */
    private var active: Boolean = true

    @SuppressLint("CheckResult")
    fun updateDeviceSettings(name: String?, callBack: () -> Unit) {
        val deviceBoundInfo =
            StoreViewModelHolder.instance.boundDeviceInfo.value as DeviceBoundInfo?

        val sn = deviceBoundInfo?.sn

        // For example, a name of "  " with a known sn skips the request and the firmware check and
        // goes straight to callBack.
        if (sn != null && !name.isNullOrBlank()) {
            val body = mapOf(
                "device_name" to name
            )

            DeviceApi.instance.updateSettings(sn, body)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .checkError()
                .collectError()
                .subscribe({
                    callBack()
                }, {
                    callBack()
                }).addToComposite(disposables)

            // Starts at the same time as the rename request, not after it, and reads the notNull
            // fields, so deviceBoundStatus must have filled them.
            checkForFirmwareUpdates()
            return
        }

        callBack()
    }

    fun storeDeviceSn() {
        val deviceBoundInfo =
            StoreViewModelHolder.instance.boundDeviceInfo.value as DeviceBoundInfo?

        val sn = deviceBoundInfo?.sn

        // Publishes null when no bound device info is present.
        StoreViewModelHolder.instance.addedDeviceSn.value = sn
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    fun sendBroadcast(lifecycleOwner: LifecycleOwner) {
        // The pairing token itself is kept out of the log
        LogUtils.v("Onboarding", "send broadcast: ${tokenInfo?.deviceToken?.let { "***" }}")

        LogUtils.v(
            "Onboarding",
            "network_type: ${NetworkUtils.getNetworkType()}, ssid: ${NetworkUtils.getSSID()}"
        )

        // Resets the flag so that a broadcast started after an earlier setActive(false) still
        // runs.
        active = true

        // Binds local port 7888. The port stays held until the coroutine below closes the socket.
        val datagramSocket = DatagramSocket(7888).apply {
            soTimeout = 3000
            broadcast = true
        }

        JsonObject().apply {
            this.addProperty("code", tokenInfo?.deviceToken)
        }.toString().toByteArray().apply payload@{
            // Frame: 4-byte header, big-endian payload length, JSON payload
            val header = arrayOf("0A", "0D", "0B", "09").map {
                it.toInt(16).toByte()
            }.toByteArray()

            // Length is the 4-byte header, plus 4 length bytes, plus the payload; a 20-byte JSON
            // payload gives 28 bytes.
            val totalLen = header.size + 4 + this.size

            val dataLenBuffer =
                ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(this.size)

            val rawData = ByteBuffer.allocate(totalLen).order(ByteOrder.BIG_ENDIAN).apply {
                put(header)
                put(dataLenBuffer.array())
                put(this@payload)
            }

            val dataPacket = DatagramPacket(rawData.array(), rawData.array().size).apply {
                // The target host can be overridden by a system property and defaults to the
                // limited broadcast address.
                address = InetAddress.getByName(System.getProperty("onboarding.b0210.broadcast.host", "255.255.255.255"))
                port = 7888
            }


            // Runs in the lifecycle scope, so destroying the owner cancels it. The cancellation
            // thrown from delay is caught below as an Exception and logged as a send failure.
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // Repeat the broadcast up to 18 times while pairing is still active
                    var broadcastTimes = 0
                    // The delay comes before each send, so the first packet leaves after about 3
                    // seconds, and 18 sends span about 54 seconds unless active turns false.
                    while (broadcastTimes < 18 && active) {
                        delay(3003)
                        datagramSocket.send(dataPacket)
                        broadcastTimes += 1
                    }

                    LogUtils.v("Onboarding", "UDP send success")
                } catch (e: Exception) {
                    e.printStackTrace()

                    LogUtils.v("Onboarding", "UDP send failed: $e")
                }

                // Reached after a normal finish and after any caught exception, which frees port
                // 7888.
                datagramSocket.close()
            }
        }
    }

    /**
     * Setting false stops the broadcast loop at its next condition check, after the current delay
     * and send.
     */
    fun setActive(active: Boolean) {
        this.active = active
    }

    fun clearDisposables() {
        disposables.clear()
    }

    fun clearTokenInfo() {
        tokenInfo = null
    }

    /**
     * Stops the broadcast loop and drops any pending requests.
     */
    override fun onCleared() {
        super.onCleared()

        active = false
        disposables.clear()
    }

    /**
     * Builds the device from the fields that deviceBoundStatus set.
     */
    fun checkForFirmwareUpdates() {
        device = Device(
            deviceId,
            deviceName,
            deviceType,
            "",
            "",
            did = did,
            dsk = dsk,
            initString = server
        )

        // Reads the installed firmware versions from the device, then pairs them with the server's
        // latest b0210 firmware for this device type.
        device!!.p2p.fetchDeviceInfo()
            .map { Firmware(null, it.baseVersion.toString(), it.wifiVersion.toString(), it.dspVersion.toString(), it.mcuVersion.toString()) }
            .flatMap { t ->
                DeviceApi.instance.fetchLatestFirmware(device!!.type!!.value)
                    .checkError()
                    .extractData()
                    .map { Pair(t, it.b0210) }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only the base versions are compared; the empty error handler leaves the flag as
                // it was.
                firmwareUpdateAvailable = it.first.baseVersion < it.second.baseVersion
            }, {
            })
        .addToComposite(disposables)
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    fun createToken(
        onSuccess: (DeviceTokenInfo) -> Unit = {},
        onError: (Throwable) -> Unit = {},
        onPreFetch: (hasData: Boolean) -> Unit = {},
    ) {
        DeviceApi.instance
            .createDeviceToken(timezone = DateUtils.instance.timeZoneName)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                // Called with false when the request is subscribed, before any result arrives.
                onPreFetch(false)
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({ result ->
                tokenInfo = result

                // Also stores the token in the shared doorbell store, besides this view model.
                Store.Doorbell.setDeviceToken(tokenInfo?.deviceToken)

                onSuccess(result)
            }, {
                onError(it)
            }).addToComposite(disposables)
    }

    @SuppressLint("CheckResult")
    fun deviceBoundStatus(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // With no token, it returns without calling either callback.
        val token = tokenInfo ?: return

        DeviceApi.instance.getBoundDevice(token.deviceToken)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .checkError()
            .extractData()
            .collectError()
            .subscribe({
                // These assignments fill the notNull fields that checkForFirmwareUpdates reads.
                deviceId = it.sn
                deviceName = it.device_name
                did = it.did
                dsk = it.dsk
                server = it.init_string

                onSuccess()
            }, {
                onError(it)
            }).addToComposite(disposables)
    }

    companion object
}
