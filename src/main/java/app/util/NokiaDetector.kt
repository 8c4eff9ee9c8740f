/*
 * The match is case-sensitive, so "NOKIA" or "nokia" gives false.
 */
package app.util

import android.os.Build

fun isNokia(): Boolean =
    Build.BRAND.contains("Nokia") ||
            Build.MODEL.contains("Nokia")
