package com.belvivik.android.store.model

import androidx.annotation.Keep

/**
 * This represents a single Face Profile's feature
 */
@Keep
data class FaceProfilesFeature (
    val profileId: String,
    val featureId: String,
    var thumbnail: String? = null,
    var isSelected: Boolean = false
)
