/*
 * Wraps one shared Gson instance; every byte helper funnels through toJson and encodes the string
 * as UTF-8.
 */
package app.util

import android.util.Log

import java.lang.reflect.Type

object JsonConverter {
    private val gson = com.google.gson.Gson()

    // The names some callers use for the members below
    val instance get() = this
    fun toBytes(json: Any) = toJsonBytes(json)
    fun jsonBytes(json: Any) = toJsonBytes(json)
    fun mapToJsonBytes(json: Any) = toJsonBytes(json)

    fun toJsonBytes(json: Any) = toJson(json).toByteArray()

    fun toJson(json: Any): String = gson.toJson(json)

    /**
     * typeOfT lets generic targets such as a parameterised List be read.
     */
    fun <T> fromJson(
        json: String,
        typeOfT: Type
    ): T {
        try {
            return gson.fromJson<T>(
                json,
                typeOfT
            )
        } catch (e: Exception) {
            // The failing input and target type are logged at debug level, then the same exception
            // is rethrown to the caller.
            Log.d(
                "JSON.from",
                "$json - $typeOfT"
            )
            throw e
        }
    }
}
