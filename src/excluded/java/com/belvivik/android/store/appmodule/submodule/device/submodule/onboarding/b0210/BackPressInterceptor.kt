/*
 * Swallows each back press while registered, logging it under ChimePair5Fragment's tag instead of
 * navigating back.
 */
package com.belvivik.android.store.appmodule.submodule.device.submodule.onboarding.b0210

import androidx.activity.OnBackPressedCallback
import helper.AppLogger

//拦截返回
class BackPressInterceptor:OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        AppLogger.log(ChimePair5Fragment.TAG, "-----the backPressed intercept")
    }
}
