package com.belvivik.android.store.model

import androidx.annotation.Keep

/**
 * This represents a single Face Profile including its sound and its features
 */
@Keep
data class FaceProfile (
    var id: String,
    var name: String,
    var sound_mode: Int,
    var sound: Int,

    var features: List<String>,

    var thumbnail: String?,

    var isSelected: Boolean = false
) {
    // builds one feature per feature id, tagged with this profile's id
    fun featuresList(): List<FaceProfilesFeature> {
        // Order and duplicates of features carry over, and an empty list gives an empty result.
        return features.map {
            FaceProfilesFeature(id, it)
        }
    }
}
