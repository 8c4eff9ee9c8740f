/*
 * Holds one unit option: a numeric value, a label and a checked flag that must be given.
 */
package com.belvivik.android.store.devices.settings

data class UnitItem (
    val value: Int,
    val text: String,
    var isChecked: Boolean
)
