/*
 * Gson reads "r" into code and "d" into data; @Keep preserves these names for reflection.
 */
package com.belvivik.p2p

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class P2PResponsePayload<T>(
    @SerializedName("r")
    val code: Int,
    @SerializedName("d")
    val data: T
) {
}
