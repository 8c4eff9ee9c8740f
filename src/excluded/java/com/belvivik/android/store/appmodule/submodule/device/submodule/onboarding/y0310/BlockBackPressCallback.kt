/*
 * Consumes every back press while enabled, because it starts enabled and its handler does nothing.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.y0310

import androidx.activity.OnBackPressedCallback

class BlockBackPressCallback : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        //拦截返回按钮
    }
}
