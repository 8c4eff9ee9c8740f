/*
 * Event object carrying one sn string, with value equality from being a data class.
 */
package com.belvivik.android.store.model.eventbugevent

data class RefreshDiviceListEvent(val sn: String)
