/*
 * Holds card sizes read from total_size and free_size, and builds a used/total text from them.
 */
package com.belvivik.p2p.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import util.SizeFormatter

@Keep
data class SDInfo (
        @SerializedName("total_size") val totalSize: Long,
        @SerializedName("free_size") val freeSize: Long
    ) {
        val description: String
            get() {
                // A total of zero is shown as no card, whatever the free size.
                if (totalSize == 0L) {
                    return "No Card"
                }
                // Used space is total minus free, so a total of 100 with 40 free gives 60.
                val used = totalSize - freeSize
                return SizeFormatter.formatSize(used)
                    .toString() + "/" + SizeFormatter.formatSize(totalSize)
                    .toString()
            }
    }
