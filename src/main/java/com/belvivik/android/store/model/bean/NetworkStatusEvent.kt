/*
 * Event object that carries whether the network is currently available.
 */
package com.belvivik.android.store.model.bean

data class NetworkStatusEvent(
    val isAvailable: Boolean
)
