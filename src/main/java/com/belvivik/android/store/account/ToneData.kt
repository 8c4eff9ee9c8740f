/*
 * Mutable record of a tone's name, numeric type and checked state.
 */
package com.belvivik.android.store.account

data class ToneData(
    var name: String,
    var type: Int,
    var isCheck: Boolean
)
