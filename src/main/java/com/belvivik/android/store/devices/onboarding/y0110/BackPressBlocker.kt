package com.belvivik.android.store.devices.onboarding.y0110

import androidx.activity.OnBackPressedCallback

// Swallows back presses so this step can't be left with the back button.
class BackPressBlocker : OnBackPressedCallback(true) {
    /**
     * Left empty on purpose. The callback stays enabled, so back does nothing.
     */
    override fun handleOnBackPressed() { }
}
