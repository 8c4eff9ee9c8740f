/*
 * Back-press callback, enabled from creation, that consumes presses and does nothing.
 */
package com.belvivik.android.store.devices.onboarding.ba530

import androidx.activity.OnBackPressedCallback

internal class BackPressBlocker() : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        //do nothing here
    }
}
