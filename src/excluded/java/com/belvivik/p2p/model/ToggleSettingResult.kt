/*
 * Holds one integer mode value, and @Keep protects it from shrinking.
 */
package com.belvivik.p2p.model

import androidx.annotation.Keep

@Keep
data class ToggleSettingResult (
    val mode: Int
)
