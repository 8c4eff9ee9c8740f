/*
 * Empty-view action that starts onboarding, using the view's own context so it needs no fragment.
 */
package com.belvivik.android.store.devices

import com.belvivik.android.store.devices.onboarding.OnboardingActivity
import com.belvivik.android.store.widget.EmptyView

internal class ErrorViewOnboarding(ev: EmptyView) : () -> Unit {
    override fun invoke() {
        OnboardingActivity.start(view.context)
    }

    private val view = ev
}
