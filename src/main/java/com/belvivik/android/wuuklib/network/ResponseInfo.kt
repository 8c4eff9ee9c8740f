/*
 * Generic response envelope; Gson maps the JSON status_code to statusCode, while error and data
 * are null when absent.
 */
package com.belvivik.android.wuuklib.network

import com.google.gson.annotations.SerializedName

data class ResponseInfo<T>(
    @SerializedName("status_code") val statusCode: Int,
    val error: ErrorInfo?,
    val data: T?
)
