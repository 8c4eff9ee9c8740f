/*
 * Converts light mode codes to constants and display labels; fromInt gives null for any other
 * code, e.g. 2.
 */
package com.belvivik.android.store.model

enum class Light(val value: Int) {
	OFF(0),
	BW(1),
	SPOTLIGHT(4);

	companion object {
		fun fromInt(value: Int) = when (value) {
			0 -> OFF
			1 -> BW
			4 -> SPOTLIGHT
			else -> null
		}
	}

	override fun toString(): String {
		return when(this) {
			OFF -> "Off"
			BW -> "B&W Night Vision"
			SPOTLIGHT -> "Spotlight Night Vision"
		}
	}
}
