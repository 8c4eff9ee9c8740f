/*
 * Error-or-null callback that always turns off the step-three fragment's refresh indicator and
 * ignores its argument.
 */
package com.belvivik.android.store.devices.onboarding.ba530

internal class Camera3RefreshStopHandler(
  private val fragment: BA530Camera3Fragment,
) : (Throwable?) -> Unit {
  override fun invoke(t: Throwable?) {
    fragment.binding.refreshLayout.isRefreshing = false
  }
}
