/*
 * Holds an untyped sound value with an index and volume, all read-only.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep

@Keep
data class RingtoneInfoListB0110(
	val sound: Any,
	val index: Int,
	val volume: Int
)
