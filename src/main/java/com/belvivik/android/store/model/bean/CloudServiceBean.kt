/*
 * Groups a cloud service's device_limit, device_records, selected_sns, start and end values,
 * platform, product and transaction ids, and name.
 */
package com.belvivik.android.store.model.bean

data class CloudServiceBean(
    val device_limit: Int,
    val device_records: List<DeviceRecordBean>,
    val end: Long,
    val platform: String,
    val product_id: String?,
    val selected_sns: List<String>,
    val start: Long,
    val transaction_id: String?,
    val name: String
)
