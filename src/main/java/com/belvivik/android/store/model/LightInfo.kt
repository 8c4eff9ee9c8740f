/*
 * Holds a single led value; @Keep retains the class under code shrinking.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep

@Keep
data class LightInfo(val led: Int)
