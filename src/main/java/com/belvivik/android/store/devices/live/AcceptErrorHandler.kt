/*
 * Singleton error callback that takes a Throwable; its body does nothing with it.
 */
package com.belvivik.android.store.devices.live

internal object AcceptErrorHandler : (Throwable) -> Unit {
    override fun invoke(cause: Throwable) {
    }
}
