/*
 * Maps codec codes 0 and 1 to constants shown as Standard and Advanced.
 */
package com.belvivik.android.store.model

import com.google.gson.annotations.SerializedName

enum class VideoCodec(val value: Int) {
	/**
	 * Gson reads and writes these as "0" and "1" rather than constant names.
	 */
	@SerializedName("0")
	H264(0),
	@SerializedName("1")
	H265(1);

	companion object {
		fun fromInt(value: Int) = when(value) {
			0 -> H264
			1 -> H265
			else -> null
		}
	}

	override fun toString(): String {
		return when(this) {
			H264 -> "Standard"
			H265 -> "Advanced"
		}
	}
}
