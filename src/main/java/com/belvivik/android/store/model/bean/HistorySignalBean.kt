/*
 * Pairs a time string with an Int signal value in one immutable history entry.
 */
package com.belvivik.android.store.model.bean

data class HistorySignalBean(
    val time: String,
    val signal: Int
)
