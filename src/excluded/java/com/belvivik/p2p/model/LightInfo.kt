/*
 * Carries one led integer and is kept from code shrinking by @Keep.
 */
package com.belvivik.p2p.model

import androidx.annotation.Keep

@Keep
data class LightInfo(val led: Int) {
}
