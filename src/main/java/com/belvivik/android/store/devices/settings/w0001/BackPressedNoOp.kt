package com.belvivik.android.store.devices.settings.w0001

import androidx.activity.OnBackPressedCallback

// Back-press handler that ignores the press; registered in onViewCreated() of UpdateFirmwareFragment
internal object BackPressedNoOp : (OnBackPressedCallback) -> Unit {
    /**
     * While enabled, this callback consumes the press, so back does not navigate.
     */
    override fun invoke(callback: OnBackPressedCallback) = Unit
}
