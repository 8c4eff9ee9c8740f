package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0210

import androidx.activity.OnBackPressedCallback

// Swallows back presses while this step is shown.
class BackPressCallback : OnBackPressedCallback(true) {

    /**
     * Empty body consumes the press, so the default back handling never runs.
     */
    override fun handleOnBackPressed() {

    }
}
