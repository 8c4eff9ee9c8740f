/*
 * Holds a dismount sensitivity level as an integer, kept from shrinking by @Keep.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep

@Keep
data class DismountSensitivity(val sense: Int)
