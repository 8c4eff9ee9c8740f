/*
 * Immutable event object that holds a single string value, s.
 */
package com.belvivik.android.store.model.eventbugevent

data class BuyCloudStorageSuccessEvent(
    val s:String
)
