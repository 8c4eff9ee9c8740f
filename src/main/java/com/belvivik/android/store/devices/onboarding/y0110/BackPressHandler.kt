package com.belvivik.android.store.devices.onboarding.y0110

import androidx.activity.OnBackPressedCallback

/**
 * Passing true enables it as soon as it is added, so back presses never reach earlier callbacks or
 * the activity's default handling.
 */
class BackPressHandler : OnBackPressedCallback(true) {
    // Swallows back presses on this step.
    override fun handleOnBackPressed() {
    }
}
