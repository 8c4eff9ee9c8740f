/*
 * A signal reading, pairing an integer value with a wireless or wired type.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep

@Keep
data class Signal(val type: Type, val value: Int) {
    enum class Type {
        WIRELESS,
        WIRED
    }
}
