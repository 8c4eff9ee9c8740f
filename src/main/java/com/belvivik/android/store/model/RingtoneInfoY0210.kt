/*
 * Holds one mutable integer tone; @Keep retains it under shrinking.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep

@Keep
data class RingtoneInfoY0210(
	var tone: Int

)
