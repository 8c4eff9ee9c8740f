/*
 * Lenient JSON readers: optInteger accepts any number or numeric string (3.9 gives 3, "x" gives
 * null).
 */
package app.util

import org.json.JSONObject

fun JSONObject.optInteger(key: String): Int? =
    when (val v = this.opt(key)) {
        is Int -> v
        is Number -> v.toInt()
        is String -> v.toIntOrNull()
        else -> null
    }

fun ByteArray.toJsonObject(): JSONObject? = try {
    //skip first byte if it's 0
    val bytes = if (this.firstOrNull() == 0.toByte()) {
        this.drop(1).toByteArray()
    } else {
        this
    }
    // Any parse failure, including a JSON array, returns null instead of throwing.
    JSONObject(bytes.toString(Charsets.UTF_8))
} catch (e: Exception) {
    null
}
