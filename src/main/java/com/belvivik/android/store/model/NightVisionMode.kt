/*
 * Maps night vision codes 0 to 2 to constants and labels; fromInt gives null otherwise.
 */
package com.belvivik.android.store.model

enum class NightVisionMode(val value: Int) {
	OFF(0),
	AUTO(1),
	ON(2);

	companion object {
		fun fromInt(value: Int) = when (value) {
			0 -> OFF
			1 -> AUTO
			2 -> ON
			else -> null
		}
	}

	override fun toString(): String {
		return when(this) {
			OFF -> "Off"
			AUTO -> "Automatic"
			ON -> "On"
		}
	}

}
