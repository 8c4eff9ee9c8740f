/*
 * Immutable event with sn and name, plus optional profile name and id that default to null.
 */
package com.belvivik.android.store.model.eventbugevent

data class ToEventListEvent(
    val sn: String,
    val name:  String,
    val profileName: String? = null,
    val profileId: String? = null
)
