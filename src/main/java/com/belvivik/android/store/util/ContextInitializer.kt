package com.belvivik.android.store.util

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils

/**
 * Hands the application to the utility library, which needs it for its context-based helpers.
 */
object ContextInitializer {
    fun initialize(context: Context) {
        Utils.init(context.applicationContext as Application)
    }
}
