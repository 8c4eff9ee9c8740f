/*
 * Holds the API's JSON envelope: status_code, an optional payload and an optional coded error.
 */
package com.belvivik.android.store.network.http

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class HTTPServiceResponse<T> constructor(
    @SerializedName("status_code")
    val statusCode: Int,
    val data: T?,
    val error: Error?
) {
  @Keep
  data class Error(val code: Int, var message: String)
}
