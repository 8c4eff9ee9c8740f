/*
 * Registers an always-enabled back handler whose empty body consumes each back press, so the
 * system back action does nothing while it is attached.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0510

import androidx.activity.OnBackPressedCallback

class BackPressCallback : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        // Back press is ignored
    }
}
