package com.belvivik.p2p

import com.belvivik.android.store.StringResources
import com.belvivik.android.store.model.DeviceType
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Single
import java.lang.reflect.Type

/**
 * Drops the success value; errors still reach subscribers unchanged.
 */
fun <T> Single<T>.mapToUnit(): Single<Unit> {
    return map { }
}

// The names some callers use for mapToUnit
fun <T> Single<T>.ignoreResult(): Single<Unit> = mapToUnit()
fun <T> Single<T>.toUnit(): Single<Unit> = mapToUnit()

@PublishedApi
internal val payloadGson = Gson()

/**
 * Decodes a response payload as {"r": code, "d": data}; a leading 0x00 byte is skipped, as the
 * per-call parsers in network/p2p do.
 */
@PublishedApi
internal fun <T> P2PResponse.decodePayload(type: Type): P2PResponsePayload<T> {
    val bytes = if (payload.firstOrNull() == 0.toByte()) payload.copyOfRange(1, payload.size) else payload
    return payloadGson.fromJson(String(bytes, Charsets.UTF_8), type)
}

/** Decodes the data as T. */
inline fun <reified T> Single<P2PResponse>.asPayload(): Single<P2PResponsePayload<T>> =
    map { it.decodePayload<T>(object : TypeToken<P2PResponsePayload<T>>() {}.type) }

/** Decodes the data as plain JSON values (maps, lists, numbers); extractData converts them later. */
@JvmName("asPayloadAny")
fun Single<P2PResponse>.asPayload(): Single<P2PResponsePayload<Any>> =
    map { it.decodePayload<Any>(object : TypeToken<P2PResponsePayload<Any>>() {}.type) }

/**
 * Passes the payload on when its code is the expected one (0 unless told), else fails with the
 * device family's meaning of the code: offline, unsupported command, or a plain failure.
 */
fun <T> Single<P2PResponsePayload<T>>.checkError(deviceType: DeviceType, expectedCode: Int = 0): Single<P2PResponsePayload<T>> =
    map {
        if (it.code != expectedCode) throw p2pError(it.code, deviceType)
        it
    }

fun p2pError(code: Int, deviceType: DeviceType): P2PException {
    val offline = when (deviceType) {
        DeviceType.W0001 -> code == 65 || code == 1008
        DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> code == 65
        DeviceType.B0110 -> code == 15
        else -> false
    }
    val unsupported = when (deviceType) {
        DeviceType.W0001, DeviceType.B0210, DeviceType.Y0410, DeviceType.Y0420, DeviceType.Y0210 -> code == 81
        DeviceType.Y0310, DeviceType.Y0510, DeviceType.Y0110, DeviceType.Y0910,
        DeviceType.BA530, DeviceType.BA531, DeviceType.BA540 -> code == 11
        else -> false
    }
    return when {
        offline -> P2PException(code, StringUtils.getString(StringResources.device_not_online))
        unsupported -> UnsupportedCommandException(code, StringUtils.getString(StringResources.operation_not_supported))
        else -> P2PException(code, StringUtils.getString(StringResources.operation_failed))
    }
}

/**
 * The data of a checked payload as T. Data decoded as plain JSON values is converted to T here;
 * a payload without data fails with NoSuchElementException.
 */
inline fun <reified T> Single<out P2PResponsePayload<*>>.extractData(): Single<T> =
    map {
        val data = it.data ?: throw NoSuchElementException("No data in P2P response")
        if (data is T) data
        else payloadGson.fromJson<T>(payloadGson.toJsonTree(data), object : TypeToken<T>() {}.type)
    }
