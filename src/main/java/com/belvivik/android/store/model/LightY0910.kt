/*
 * Same labels as Light, but SPOTLIGHT uses code 3, not 4; fromInt returns null for any other code.
 */
package com.belvivik.android.store.model

enum class LightY0910(val value: Int) {
	OFF(0),
	BW(1),
	SPOTLIGHT(3);

	companion object {
		fun fromInt(value: Int) = when (value) {
			0 -> OFF
			1 -> BW
			3 -> SPOTLIGHT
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
