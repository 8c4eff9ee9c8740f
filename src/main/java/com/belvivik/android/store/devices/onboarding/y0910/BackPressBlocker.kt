package com.belvivik.android.store.devices.onboarding.y0910

import androidx.activity.OnBackPressedCallback

/**
 * Enabled from construction, so it swallows every back press while registered.
 */
class BackPressBlocker : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        // Prevent the default back press behavior
    }
}
