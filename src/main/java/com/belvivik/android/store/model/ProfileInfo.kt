/*
 * Gson model pairing a feature ID and profile ID from feature_id and profile_id.
 */
package com.belvivik.android.store.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProfileInfo(

    @SerializedName(value = "feature_id")
    val featureId: String,

    @SerializedName(value = "profile_id")
    val profileId: String
)
