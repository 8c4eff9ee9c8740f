/*
 * Pairs an integer temperature with an integer humidity reading.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep

@Keep
data class Temperature(val temperature: Int, val humidity: Int)
