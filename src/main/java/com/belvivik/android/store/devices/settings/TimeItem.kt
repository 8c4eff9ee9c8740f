/*
 * Holds one time option: a numeric value, its label and a mutable checked flag.
 */
package com.belvivik.android.store.devices.settings

data class TimeItem(
        val value: Int,
        val text: String,
        var isChecked: Boolean = false
)
