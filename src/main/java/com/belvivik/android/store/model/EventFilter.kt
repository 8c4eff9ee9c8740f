/*
 * Models one filter choice for an event list: a kind, a display label, a string value and an
 * optional profile id that can be set after creation. Equality compares all four fields, but the
 * hash uses only the value, so equal filters always share a hash. The companion builds preset
 * event-type filters whose labels are read from string resources when the companion is
 * initialized, plus an integer-to-integer mapping.
 */
package com.belvivik.android.store.model

import com.blankj.utilcode.util.StringUtils
import com.belvivik.android.store.StringResources

data class EventFilter(
    val type: Type,
    val name: String,
    val value: String,
    var profileId: String? = null
) {

    /**
     * Since profileId is a var, setting it after a filter is stored in a set changes what it
     * equals, but not its hash, because the hash ignores profileId.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventFilter) return false

        return value == other.value && type == other.type && name == other.name && profileId == other.profileId
    }

    override fun hashCode(): Int {
        // Filters with value "1" but different profile ids get the same hash and fall in one
        // bucket, where equals then tells them apart.
        return value.hashCode()
    }

    enum class Type {
        PLACEHOLDER, DEVICE, EVENT_TYPE
    }

    companion object {
        val EVENT_TYPE_CALL =
            EventFilter(
                type = Type.EVENT_TYPE,
                name = StringUtils.getString(StringResources.events_list_call),
                value = "1"
            )
        val EVENT_TYPE_MOTION =
            EventFilter(
                type = Type.EVENT_TYPE,
                name = StringUtils.getString(StringResources.events_list_motion),
                value = "2"
            )
        val EVENT_TYPE_DISMOUNT_ALERT =
            EventFilter(
                type = Type.EVENT_TYPE,
                name = StringUtils.getString(StringResources.events_list_dismount_alert),
                value = "3"
            )
        val EVENT_TYPE_HUMAN =
            EventFilter(
                type = Type.EVENT_TYPE,
                name = StringUtils.getString(StringResources.events_list_human),
                value = "4"
            )
        val EVENT_TYPE_BABY_CRY =
            EventFilter(
                type = Type.EVENT_TYPE,
                name = StringUtils.getString(StringResources.events_list_baby_cry),
                value = "5"
            )
        val EVENT_TYPE_VEHICLE =
            EventFilter(
                type = Type.EVENT_TYPE,
                name = StringUtils.getString(StringResources.events_list_vehicle),
                value = "6"
            )
        val EVENT_TYPE_PET =
            EventFilter(
                type = Type.EVENT_TYPE,
                name = StringUtils.getString(StringResources.events_list_pet),
                value = "7"
            )
        val EVENT_TYPE_VOLUME =
            EventFilter(
                type = Type.EVENT_TYPE,
                name = StringUtils.getString(StringResources.events_list_volume),
                value = "8"
            )
        /**
         * The preset values go from "8" to "11", so no preset here has value "9" or "10".
         */
        val EVENT_TYPE_SAFE_ZONE =
            EventFilter(
                type = Type.EVENT_TYPE,
                name = StringUtils.getString(StringResources.events_list_safe_zone),
                value = "11"
            )
        val EVENT_TYPE_COVERED_FACE =
            EventFilter(
                type = Type.EVENT_TYPE,
                name = StringUtils.getString(StringResources.events_list_covered_face),
                value = "12"
            )

        /**
         * Keys run from 1 to 12 with 3 absent, so get(3) returns null; for example 1 gives 5, 6
         * and 7 swap, and 8 through 12 map to themselves.
         */
        val recordTypeMapping = mapOf(
            1 to 5,
            2 to 2,
            4 to 3,
            5 to 4,
            6 to 7,
            7 to 6,
            8 to 8,
            9 to 9,
            10 to 10,
            11 to 11,
            12 to 12
        )
    }
}
