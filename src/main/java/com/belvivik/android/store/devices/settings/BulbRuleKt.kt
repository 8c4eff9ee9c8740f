package com.belvivik.android.store.devices.settings

// End (hour, minute) of the earliest-ending condition that deviates from the rule's default; (0, 0) if none.
fun BulbRule.findEarliestEnd(): Pair<Int, Int> {
    val condition =
        if (defaultAllow) conditions.filterNot { it.allow }.minByOrNull { it.endTime }
        else conditions.filter { it.allow }.minByOrNull { it.endTime }
    // minByOrNull keeps the first condition in list order when several share the smallest endTime.
    return condition?.run { endHour to endMinute } ?: (0 to 0)
}

// Start (hour, minute) of the latest-starting condition that deviates from the rule's default; (0, 0) if none.
fun BulbRule.findLatestStart(): Pair<Int, Int> {
    val condition =
        if (defaultAllow) conditions.filterNot { it.allow }.maxByOrNull { it.startTime }
        else conditions.filter { it.allow }.maxByOrNull { it.startTime }
    return condition?.run { startHour to startMinute } ?: (0 to 0)
}

/**
 * Checks only the first condition. It must block the whole day, from 00:00 to 23:59.
 */
fun BulbRule.isFullDayRule(): Boolean {
    val condition = conditions.firstOrNull()
    return condition != null &&
            !condition.allow &&
            condition.startHour == 0 &&
            condition.startMinute == 0 &&
            condition.endHour == 23 &&
            condition.endMinute == 59
}
