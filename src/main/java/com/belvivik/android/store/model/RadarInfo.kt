package com.belvivik.android.store.model

import androidx.annotation.Keep

@Keep
data class RadarInfo(
	var sense: Int,
	var status: Int
) {

	// Maps the sensitivity value to a level from 0 to 5; values outside 0..85 give 5
	fun convertSensibilityToLevel (): Int {
		// Level 4 spans only 81..85, narrower than the twenty-wide bands below it.
		return when(sense) {
			in 0..20 -> 0
			in 21..40 -> 1
			in 41..60 -> 2
			in 61..80 -> 3
			in 81..85 -> 4
			in 86..100 -> 5
			else -> 5
		}
	}

	fun isEnabled() = status == 1

}
