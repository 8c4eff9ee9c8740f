/*
 * Singleton callback for an HTTPServiceResponse carrying Unit data; its body performs no action.
 */
package com.belvivik.android.store.devices.live

import com.belvivik.android.store.network.http.HTTPServiceResponse

internal object AcceptSuccessHandler : (HTTPServiceResponse<Unit>) -> Unit {
    override fun invoke(response: HTTPServiceResponse<Unit>) {
    }
}
