/*
 * Gson model of SD card capacity; getDescription reports used over total space, with used computed
 * as total minus free, or a no-card message when total is 0.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep
import com.blankj.utilcode.util.Utils
import com.google.gson.annotations.SerializedName
import com.belvivik.android.store.StringResources

@Keep
data class SDInfo(

    @SerializedName(value = "total_size")
    val totalSize: Long,

    @SerializedName(value = "free_size")
    val freeSize: Long
) {

    fun getDescription(): String {
        return if (totalSize == 0L) {
            Utils.getApp().getString(StringResources.no_card)!!
        } else {
            "${InfoKt.toByteCountString(totalSize - freeSize)}/${InfoKt.toByteCountString(totalSize)}"
        }
    }
}
