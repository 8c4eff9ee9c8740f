/*
 * Error callback that stops the refresh spinner of BA540Camera3Fragment; the throwable, possibly
 * null, is ignored.
 */
package com.belvivik.android.store.devices.onboarding.ba540

import kotlin.jvm.internal.Lambda

internal class StopRefreshOnError(private val fragment: BA540Camera3Fragment) : Lambda<Unit>(1), Function1<Throwable?, Unit> {
  override fun invoke(p: Throwable?) {
    fragment.binding.refreshLayout.isRefreshing = false
  }
}
