package com.belvivik.android.store.network.p2p

import buffer.ByteBuilder
import app.util2.JsonConverter
import util.toInt
import com.belvivik.android.store.model.DeviceType
import com.belvivik.p2p.P2PCallback
import com.belvivik.p2p.P2PConnectParams
import com.belvivik.p2p.P2PException
import com.belvivik.p2p.P2PMethod.P2PMethodCodes
import com.belvivik.p2p.P2PMethod.P2PMethodCodes2
import com.belvivik.p2p.P2PMethod.P2PMethodCodes3
import com.belvivik.p2p.P2PRequest
import com.belvivik.p2p.asPayload
import com.belvivik.p2p.extractData
import com.belvivik.p2p.mapToUnit
import io.reactivex.Single

/**
 * Each call picks a command and payload by deviceType. Any type not listed fails with a -1003
 * error Single before anything is sent. The cmd and params `when` blocks in a method must list the
 * same types, or a type named in one will fail in the other.
 */
class P2PSession(
    val deviceType: DeviceType,
    val connectParams: P2PConnectParams,
) : P2PCallback {

    fun getDismountSensitivity(): Single<Int> {
        val cmd = when(deviceType) {
            DeviceType.SC05,
            DeviceType.SC08 -> P2PMethodCodes.getDismountSensitivity()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val params = when(deviceType) {
            DeviceType.SC05,
            DeviceType.SC08 -> JsonConverter.toBytes(mapOf("sn" to connectParams.deviceId))
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        // Every request takes a fresh RequestSequence number, so each call gets its own sequence
        // value.
        return sendCmd(P2PRequest(RequestSequence.next(), cmd, params))
            .asPayload<DismountSensitivity>()
            .checkError(deviceType)
            .extractData()
            .map { it.value }
    }

    fun updateFirmware(): Single<Unit> {
        val cmd = when(deviceType) {
            DeviceType.Y0110 -> P2PMethodCodes2.updateFirmware()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val params = when(deviceType) {
            // For Y0110 the firmware update command carries an empty payload.
            DeviceType.Y0110 -> ByteArray(0)
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestSequence.next(), cmd, params))
            .asPayload<Any>()
            .checkError(deviceType, 61)
            .mapToUnit()
    }

    fun uploadFacePic(name: String?,
                      type: Int,
                      size: Int,
                      data: ByteArray): Single<FacePic> {
        val cmd = when(deviceType) {
            DeviceType.B400,
            DeviceType.B500 -> P2PMethodCodes3.uploadFacePic()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        // A null or empty name sends 12 zero bytes. A non-empty name is written with its own
        // encoded length, so the fields after it shift by that length.
        var nameBytes = ByteArray(12)
        if (!name.isNullOrEmpty()) {
            nameBytes = name.toByteArray()
        }
        // little-endian
        val typeBytes = byteArrayOf((type shr 0).toByte(), (type shr 8).toByte(), (type shr 16).toByte(), (type shr 24).toByte())
        // Same low-byte-first order as typeBytes. For example, size 300 becomes 2C 01 00 00.
        val sizeBytes = byteArrayOf((size shr 0).toByte(), (size shr 8).toByte(), (size shr 16).toByte(), (size shr 24).toByte())
        val params = when(deviceType) {
            DeviceType.B400,
            DeviceType.B500 -> ByteBuilder().apply {
                writeBytes(nameBytes)
                writeBytes(typeBytes)
                writeBytes(sizeBytes)
                // Data goes right after the caller's size field. That field is not taken from
                // data.size, unlike in the ring uploads.
                writeBytes(data)
            }.toBytes()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestSequence.next(), cmd, params))
            .asPayload<FacePic>()
            .checkError(deviceType)
            .extractData()
    }

    /**
     * These types read night vision from `info` and send no command of their own.
     */
    fun getNightVision(): Single<Int> = when(deviceType) {
        DeviceType.Y0310,
        DeviceType.Y0510,
        DeviceType.Y0110,
        DeviceType.Y0910,
        DeviceType.BA530,
        DeviceType.BA531,
        DeviceType.BA540 ->
            info.map { it.nightVision }
        DeviceType.Y0410,
        DeviceType.Y0420,
        DeviceType.Y0210 -> {
            // Y0210 has its own command code; Y0410 and Y0420 share the general one.
            val cmd = when(deviceType) {
                DeviceType.Y0210 -> P2PMethodCodes.getNightVisionY0210()
                else -> P2PMethodCodes.getNightVision()
            }
            sendCmd(P2PRequest(RequestSequence.next(), cmd, JsonConverter.toBytes(mapOf("sn" to connectParams.deviceId))))
                .asPayload<NightVision>()
                .checkError(deviceType)
                .extractData()
                .map { it.value }
        }
        else ->
            Single.error(P2PException(-1003, "Unsupported device"))
    }

    fun sendAlarm(sn: String): Single<Unit> {
        val cmd = when(deviceType) {
            DeviceType.B400,
            DeviceType.B500 -> P2PMethodCodes3.sendAlarm()
            DeviceType.SC05,
            DeviceType.SC08,
            DeviceType.SC10 -> P2PMethodCodes.sendAlarm()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val params = when(deviceType) {
            DeviceType.B400,
            DeviceType.B500 -> ByteArray(0)
            DeviceType.SC05,
            DeviceType.SC08,
            DeviceType.SC10 -> JsonConverter.toBytes(mapOf("sn" to sn))
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestSequence.next(), cmd, params))
            .asPayload<Any>()
            .checkError(deviceType)
            .mapToUnit()
    }

    fun uploadRing(sn: String,
                   type: Int,
                   name: String,
                   data: ByteArray): Single<Unit> {
        val cmd = when(deviceType) {
            DeviceType.B600 -> P2PMethodCodes3.uploadRing()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        // little-endian
        val typeBytes = byteArrayOf((type shr 0).toByte(), (type shr 8).toByte(), (type shr 16).toByte(), (type shr 24).toByte())
        // The length field is data.size, low byte first. For example, 1000 bytes becomes E8 03 00
        // 00.
        val lenBytes = byteArrayOf((data.size shr 0).toByte(), (data.size shr 8).toByte(), (data.size shr 16).toByte(), (data.size shr 24).toByte())
        val params = when(deviceType) {
            DeviceType.B600 -> ByteBuilder().apply {
                writeBytes(sn.toByteArray())
                writeBytes(name.toByteArray())
                // size() here is the bytes of sn plus name written so far. For example, a 16-byte
                // sn and a 10-byte name get 22 zero bytes. If the two together exceed 48 bytes,
                // the array size is negative and construction throws.
                writeBytes(ByteArray(48 - size().toInt()) { 0 }) // zero padding of sn and name up to 48 bytes
                // The 4-byte type and 4-byte length start at offset 48, just after the padded sn
                // and name.
                writeBytes(typeBytes)
                writeBytes(lenBytes)
                writeBytes(data)
            }.toBytes()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestSequence.next(), cmd, params))
            .asPayload<Any>()
            .checkError(deviceType)
            .mapToUnit()
    }

    fun sentryModeOpen(isOpen: Boolean): Single<Unit> {
        val cmd = when(deviceType) {
            DeviceType.B400,
            DeviceType.B500 -> P2PMethodCodes3.sentryModeOpen()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val params = when(deviceType) {
            DeviceType.B400,
            DeviceType.B500 -> JsonConverter.toBytes(mapOf("value" to isOpen.toInt()))
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestSequence.next(), cmd, params))
            .asPayload<Any>()
            .checkError(deviceType)
            .mapToUnit()
    }

    fun uploadRingB0210(id: Int, data: ByteArray): Single<Unit> {
        val cmd = when(deviceType) {
            DeviceType.B0210 -> P2PMethodCodes.uploadRingB0210()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        // little-endian
        val typeBytes = byteArrayOf((id shr 0).toByte(), (id shr 8).toByte(), (id shr 16).toByte(), (id shr 24).toByte())
        // The length field is data.size, low byte first. For example, 70000 bytes becomes 70 11 01
        // 00.
        val lenBytes = byteArrayOf((data.size shr 0).toByte(), (data.size shr 8).toByte(), (data.size shr 16).toByte(), (data.size shr 24).toByte())
        val params = when(deviceType) {
            DeviceType.B0210 -> ByteBuilder().apply {
                // The B0210 layout is id (4 bytes), length (4 bytes), then the data, with no name
                // or sn block.
                writeBytes(typeBytes)
                writeBytes(lenBytes)
                writeBytes(data)
            }.toBytes()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestSequence.next(), cmd, params))
            .asPayload<Any>()
            .checkError(deviceType)
            .mapToUnit()
    }

    fun setCameraLightStatus(status: Int): Single<Unit> {
        val cmd = when(deviceType) {
            DeviceType.Y0310,
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.B400,
            DeviceType.B500,
            DeviceType.Y0510,
            DeviceType.Y0910 -> P2PMethodCodes3.setCameraLightStatus()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val params = when(deviceType) {
            DeviceType.Y0310,
            DeviceType.Y0410,
            DeviceType.Y0420,
            DeviceType.B400,
            DeviceType.B500,
            DeviceType.Y0510,
            DeviceType.Y0910 -> JsonConverter.toBytes(mapOf("value" to status))
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestSequence.next(), cmd, params))
            .asPayload<Any>()
            .checkError(deviceType)
            .mapToUnit()
    }

    fun getPIRDelayTime(): Single<Int> {
        // params is built before cmd here; both blocks reject the same types, so the order does
        // not change the result.
        val params = when(deviceType) {
            DeviceType.Y0110 -> ByteArray(0)
            DeviceType.SC05,
            DeviceType.SC08,
            DeviceType.SC10 -> JsonConverter.toBytes(mapOf("sn" to connectParams.deviceId))
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        val cmd = when(deviceType) {
            DeviceType.Y0110 -> P2PMethodCodes2.getPIRDelayTime()
            DeviceType.SC05,
            DeviceType.SC08,
            DeviceType.SC10 -> P2PMethodCodes.getPIRDelayTime()
            else -> return Single.error(P2PException(-1003, "Unsupported device"))
        }
        return sendCmd(P2PRequest(RequestSequence.next(), cmd, params))
            .asPayload<PIRDelay>()
            .checkError(deviceType)
            .extractData()
            .map { it.value }
    }

}
