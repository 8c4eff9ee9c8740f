/*
 * Reports whether the device brand or model contains a fixed lowercase substring, with
 * case-sensitive matching.
 */
package com.belvivik.media

import android.os.Build

object BuildExt {
    fun isSamsung(): Boolean {
        return Build.BRAND.contains("samsung")
            || Build.MODEL.contains("samsung")
    }
}
