/*
 * When a refresh fails on step 9, stops its pull-to-refresh indicator and otherwise ignores the
 * error.
 */
package com.belvivik.android.store.devices.onboarding.y0110

internal class WPStep9RefreshErrorHandler(val fragment: WPStep9Fragment) : ((Throwable) -> Unit) {

    override fun invoke(e: Throwable) {
        fragment.binding.refreshLayout.isRefreshing = false
    }
}
