/*
 * Error callback that only stops the Camera3 fragment's refresh spinner and otherwise ignores the
 * throwable.
 */
package com.belvivik.android.store.devices.onboarding.y0910

class RefreshErrorHandler(val pairFragment: Y0910Camera3Fragment) : (Throwable)->Unit {
  override fun invoke(e: Throwable) {
    pairFragment.binding.refreshLayout.isRefreshing = false
  }
}
