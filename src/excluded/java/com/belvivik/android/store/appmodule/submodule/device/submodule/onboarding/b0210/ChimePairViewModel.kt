/*
 * Drives pairing of a chime-type device: createToken gets a device token, sendUdp broadcasts that
 * token on the local network, bindDevice fetches the bound record and copies its identifiers into
 * this view model, and bindBaseStation reads firmware over P2P to set needsUpdate. The token and
 * the identifiers are state shared between these steps, so the calls must come in that order, and
 * bindBaseStation reads notNull fields that only bindDevice assigns. Every Rx subscription joins
 * one CompositeDisposable that onCleared clears; onCleared also stops the broadcast loop through
 * active.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0210

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope

import com.google.gson.JsonObject
import com.belvivik.android.store.model.DeviceType
import com.belvivik.android.store.model.Firmware
import com.belvivik.android.store.model.bean.Device
import com.belvivik.android.store.model.bean.DeviceTokenInfo
import com.belvivik.android.store.model.bean.Store
import com.belvivik.android.store.network.http.service.DeviceService
import com.belvivik.android.store.other.util.DeviceBoundStore
import com.belvivik.p2p.P2PVersion

import dialog.AccountSession
import dialog.AppLogger
import dialog.addWithoutIngnore

import report.ErrorReporter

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

import rxutil.singleResult
import rxutil.singleSuccessAsTrans
import rxutil.singleTrans

class ChimePairViewModel : ViewModel() {
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Set by createToken and reset by clearDeviceToken; bindDevice and sendUdp read it.
     */
    var deviceTokenInfo: DeviceTokenInfo? = null
        private set
    var device: Device? = null
        private set
    var deviceName:String? = null
    var needsUpdate = false
        private set
    /**
     * Checked at each pass of the broadcast loop in sendUdp; sendUdp sets it back to true and
     * onCleared sets it to false.
     */
    var active = true
    /**
     * These four throw IllegalStateException if read before bindDevice assigns them from a
     * non-null bound record.
     */
    var deviceId: String by Delegates.notNull()
    var did: String by Delegates.notNull()
    var dsk: String by Delegates.notNull()
    var server: String by Delegates.notNull()
    private var deviceType = DeviceType.B0210
    private val p2pVersion = P2PVersion.V2



    /**
     * onPreFetch is called with false when the request is subscribed; on success the token is kept
     * both here and in Store.Doorbell.
     */
    fun createToken(
        onSuccess: (tokenInfo: DeviceTokenInfo) -> Unit = {},
        onError: (Throwable) -> Unit = {},
        onPreFetch: (Boolean) -> Unit = {}
    ) {
        val token = AccountSession.currentToken()

        DeviceService.createDeviceToken(token).subscribeOn(Schedulers.io())
            .doOnSubscribe { onPreFetch(false) }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .singleTrans()
            .singleSuccessAsTrans()
            .singleResult()
            .subscribe({
                deviceTokenInfo = it
                Store.Doorbell.deviceToken = it?.deviceToken
                onSuccess(it)
            }, {
                onError(it)
            })
            .addWithoutIngnore(disposables)
    }

    fun bindDevice(onSuccess:() -> Unit, onError: (Throwable)->Unit) {
        // Without a token nothing is requested and neither callback runs.
        val tokenInfo = deviceTokenInfo ?: return
        DeviceService.queryBoundInfo(tokenInfo.deviceToken).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .singleTrans()
            .singleSuccessAsTrans()
            .singleResult()
            .subscribe({
                // A null record calls neither callback.
                if (it != null) {
                    DeviceBoundStore.boundInfo.value = it
                    // onSuccess fires only when the record has no token; the identifiers below are
                    // copied in either case, after the callback has run.
                    if (it.token == null){
                        onSuccess()
                    }
                    deviceId = it.sn ?: ""
                    deviceName = it.device_name
                    did = it.did
                    dsk = it.dsk ?: ""
                    server = it.init_string
                }
            }, {
                onError(it)
            }).addWithoutIngnore(disposables)
    }

    /**
     * Binds local port 7888 and sends to that same port on the limited broadcast address.
     */
    fun sendUdp(lifecycleOwner: LifecycleOwner) {
        active = true
        val DEST_PORT = 7888
        val udpSocket = DatagramSocket(DEST_PORT)
        udpSocket.soTimeout = 3000
        udpSocket.broadcast = true
        val address = InetAddress.getByName("255.255.255.255")
        val dataJson = JsonObject()
        // With no token held, Gson writes the value as JSON null.
        dataJson.addProperty("code", deviceTokenInfo?.deviceToken)
        val data = dataJson.toString().toByteArray()
        val byteArray = byteArrayOf(
            Integer.parseInt("0A", 16).toByte(),
            Integer.parseInt("0D", 16).toByte(),
            Integer.parseInt("0B", 16).toByte(),
            Integer.parseInt("09", 16).toByte()
        )
        // Packet layout: 4-byte header, big-endian payload length, JSON payload
        val size = byteArray.size + 4 + data.size
        // The length field counts only the JSON payload: for {"code":"abc"} (14 bytes) it holds 00
        // 00 00 0E, and the packet totals 4 + 4 + 14 = 22 bytes.
        val messageLengthBuffer = ByteBuffer.allocate(4)
            .order(ByteOrder.BIG_ENDIAN)
            .putInt(data.size)
        val encryptedMessageBuffer = ByteBuffer.allocate(size)
            .order(ByteOrder.BIG_ENDIAN)
        encryptedMessageBuffer.put(byteArray)
        encryptedMessageBuffer.put(messageLengthBuffer.array())
        encryptedMessageBuffer.put(data)
        val requestPacket =
            DatagramPacket(encryptedMessageBuffer.array(), encryptedMessageBuffer.array().size)
        requestPacket.address = address
        requestPacket.port = DEST_PORT
        // The counter lives outside the coroutine, and only the coroutine changes it.
        var i = 0
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Broadcast up to 18 times, every 3 seconds, while the view model is active
                while (i < 18 && active) {
                    // The delay comes before each send, so the first packet leaves about 3 s after
                    // launch and 18 sends take about 54 s; if active turns false during a delay,
                    // that one send still goes out.
                    delay(3003)
                    AppLogger.log("ChimePairViewModel", "--------sendUdp count i $i")
                    udpSocket.send(requestPacket)
                    i++
                }
                // Reported whether the loop ended by reaching the count or because active became
                // false.
                ErrorReporter.report("B0210SendUdp", "udp send Success")
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorReporter.report("B0210SendUdp", "udp send Fail, $e")
            }
            // Cancelling the owner's scope surfaces from delay as an exception, so it is reported
            // as a failure and the socket is still closed, freeing port 7888.
            udpSocket.close()
        }

        AppLogger.log("ChimePairViewModel", "-----sendUdp data ${data.size} || size $encryptedMessageBuffer")
    }

    fun renameDevice(nickname: String?, callBack: () -> Unit) {
        val boundInfo = DeviceBoundStore.boundInfo.value
        val sn = boundInfo?.sn
        // The callback runs on every path, this one included, so the caller always moves on; only
        // this early return skips bindBaseStation.
        if (sn == null || nickname.isNullOrBlank()) {
            callBack()
            return
        }
        val info = mapOf("device_name" to nickname)
        DeviceService.updateDevice(sn, info).subscribeOn(Schedulers.io())
            .doOnSubscribe { }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .singleTrans()
            .singleResult()
            .subscribe({
                callBack()
            }, {
                callBack()
            }).addWithoutIngnore(disposables)
        // Starts as soon as the rename request is subscribed, without waiting for its result.
        bindBaseStation()
    }


    override fun onCleared() {
        super.onCleared()
        // Stops the UDP loop at its next check; the coroutine closes the socket itself.
        active = false
        disposables.clear()
    }

    fun updateStoredSn() {
        val boundInfo = DeviceBoundStore.boundInfo.value
        val sn = boundInfo?.sn
        // Copies null as well when there is no bound record or serial.
        DeviceBoundStore.boundSn.value = sn
    }

    fun bindBaseStation() {
        // Each call builds a new Device from the fields bindDevice set, replacing any earlier one.
        device = Device(
            deviceId,
            deviceName,
            deviceType,
            "",
            "",
            did = did,
            dsk = dsk,
            init_string = server,
        )
        // Installed versions come from the device over P2P and are paired with the b0210 entry of
        // the server firmware list; an error in either step is dropped, and needsUpdate keeps its
        // earlier value.
        device!!.p2p.queryDeviceInfo().map {
            Firmware(
                null,
                "${it.baseVersion}",
                "${it.wifiVersion}",
                "${it.dspVersion}",
                "${it.mcuVersion}"
            )
        }
            .flatMap { firmware ->
                DeviceService.getFirmwareList(device!!.type!!.value).singleTrans().singleSuccessAsTrans()
                    .map { list ->
                        Pair(firmware, list.b0210)
                    }
            }.observeOn(AndroidSchedulers.mainThread()).subscribe({
                // An update is needed when the installed base version is older than the latest one
                needsUpdate = it.first.baseVersion.compareTo(it.second.baseVersion) < 0
            }, {
            }).addWithoutIngnore(disposables)

    }

    /**
     * Unlike onCleared, this leaves active unchanged, so a running broadcast continues.
     */
    fun clearDisposables() {
        disposables.clear()
    }

    fun clearDeviceToken() {
        deviceTokenInfo = null
    }

    companion object
}
