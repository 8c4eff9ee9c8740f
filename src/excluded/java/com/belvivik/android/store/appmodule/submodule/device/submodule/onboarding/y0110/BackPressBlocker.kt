/*
 * Consumes back presses while registered: the callback starts enabled and its handler does
 * nothing.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0110

import androidx.activity.OnBackPressedCallback

class BackPressBlocker : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        // do nothing
    }
}
