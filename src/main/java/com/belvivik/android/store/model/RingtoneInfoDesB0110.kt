/*
 * Holds a name and an index; only name can be reassigned after construction.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep

@Keep
data class RingtoneInfoDesB0110(
	var name: String,
	val index: Int
)
