/*
 * Carries one share record: sn, status and email, all plain strings.
 */
package com.belvivik.android.store.model.bean

data class DeviceShare(
    val sn: String,
    val status: String,
    val email: String,
)
