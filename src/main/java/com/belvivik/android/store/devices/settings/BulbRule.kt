/*
 * Builds a rule of daily time windows, with default_allow false, using Gson field names. A window
 * that crosses midnight is split into two same-day conditions.
 */
package com.belvivik.android.store.devices.settings

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BulbRule(
    @SerializedName("condition")
    var conditions: List<BulbRuleCondition>,
    @SerializedName("default_allow")
    var defaultAllow: Boolean
) {
    companion object {
        fun ofTimeRange(startHour: Int, startMinute: Int, endHour: Int, endMinute: Int): BulbRule {
            val conditions = mutableListOf<BulbRuleCondition>()

            // 时间换算为分钟：小时 * 60 + 分钟
            val startTimeInMinutes = startHour * 60 + startMinute
            val endTimeInMinutes = endHour * 60 + endMinute

            // Example: 22:13 to 5:40 gives 1333 > 340 minutes, so it becomes 22:13–23:59 plus
            // 0:00–5:40. Equal start and end times stay a single condition.
            if (startTimeInMinutes <= endTimeInMinutes) {
                // 普通时间区间：4:30 到 18:13
                conditions.add(BulbRuleCondition(true, startHour, startMinute, endHour, endMinute))
            } else {
                // 跨越 00:00 的时间区间：22:13 到 5:40
                // 1. 从 22:13 到 23:59
                conditions.add(BulbRuleCondition(true, startHour, startMinute, 23, 59))
                // 2. 从 00:00 到 5:40
                conditions.add(BulbRuleCondition(true, 0, 0, endHour, endMinute))
            }

            return BulbRule(conditions, defaultAllow = false)
        }
    }
}
