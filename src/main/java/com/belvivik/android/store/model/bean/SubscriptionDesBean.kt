package com.belvivik.android.store.model.bean

/**
 * Field names are snake_case and have no SerializedName annotation.
 */
data class SubscriptionDesBean (
    val cloud_service: CloudServiceBean,
    val cloud_storage: List<CloudStorageBean>,
    val trials: TrialsBean
)
