/*
 * Converts light mode codes 0 to 2 to constants and labels; fromInt returns null outside that
 * range.
 */
package com.belvivik.android.store.model

enum class Light210(val value: Int) {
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
			AUTO -> "Auto"
			ON -> "On"
		}
	}
}
