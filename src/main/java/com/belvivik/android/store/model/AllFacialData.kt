/*
 * Face recognition settings, together with the stored face profiles.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep

@Keep
data class AllFacialData(
        var facerec: Int,
        var sentry_mode: Int,
        var has_sentry_sound: Int,
        var sensitivity: Int?,
        var profiles: List<FaceProfile>
) {
    /**
     * Only the value 1 counts as enabled, and any other number means off.
     */
    fun isEnabled() = facerec == 1
}
