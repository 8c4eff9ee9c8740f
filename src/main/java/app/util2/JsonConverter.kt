package app.util2

import android.util.Log

import java.lang.reflect.Type

object JsonConverter {
    private val gson = com.google.gson.Gson()

    /**
     * String.toByteArray encodes as UTF-8.
     */
    fun toJsonBytes(json: Any) = toJson2(json).toByteArray()

    fun toJson2(json: Any): String = gson.toJson(json)

    fun fromJson(
        json: String,
        typeOfT: Type
    ): Any? {
        try {
            return gson.fromJson<Any?>(
                json,
                typeOfT
            )
        } catch (e: Exception) {
            // Logs the whole input and target type, then rethrows so callers still see the
            // failure.
            Log.d(
                "JSON.from",
                "$json - $typeOfT"
            )
            throw e
        }
    }
}
