/*
 * Describes one time window: an allow flag, start and end hour and minute, and a list of week-day
 * numbers. Gson fills it from snake_case JSON keys, and it is carried through Android parcels.
 * Every field is optional, so writeToParcel emits a presence int before each value, and the parcel
 * constructor consumes the same ints in the same field order. Adding, removing or reordering a
 * field means changing both sides together, and AllConditionBean relies on this layout when it
 * reads nested beans.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ConditionBean(val allow: Boolean? = null,
                        @field:SerializedName("start_hour")
                        val startHour: Int? = null,
                        @field:SerializedName("start_minute")
                        val startMinute: Int? = null,
                        @field:SerializedName("end_hour")
                        val endHour: Int? = null,
                        @field:SerializedName("end_minute")
                        val endMinute: Int? = null,
                        @field:SerializedName("week_day")
                        val weekDay: List<Int>? = null) : Parcelable {
    // Each nullable value is preceded by an int flag: 0 for null, 1 for present.
    constructor(parcel: Parcel) : this(
            parcel.readInt().let { allow -> if(allow==0) null else parcel.readInt() != 0 },
            parcel.readInt().let { startHour -> if(startHour==0) null else parcel.readInt()},
            parcel.readInt().let { startMinute -> if(startMinute==0) null else parcel.readInt()},
            parcel.readInt().let { endHour -> if(endHour==0) null else parcel.readInt()},
            parcel.readInt().let { endMinute -> if(endMinute==0) null else parcel.readInt()},
            if (parcel.readInt() != 0) {
                // The week-day list is stored as a count followed by that many ints. A present but
                // empty list writes 1, 0 and reads back as an empty list, not null.
                val size = parcel.readInt()
                ArrayList<Int>(size).apply {
                    repeat(size) {
                        add(parcel.readInt())
                    }
                }
            } else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        allow.let {
            if (it == null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                // Booleans go into the parcel as 1 or 0, and the reader treats any nonzero int as
                // true.
                parcel.writeInt(it.let { if(it) 1 else 0 })
            }
        }

        startHour.let {
            if (it == null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }

        startMinute.let {
            if (it == null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }

        endHour.let {
            if (it == null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }

        endMinute.let {
            if (it == null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }

        // Example: allow = false, startHour = 8, the other times null and weekDay = [1, 3] write
        // 1, 0, 1, 8, 0, 0, 0, 1, 2, 1, 3.
        weekDay.let { days->
            if (days == null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(days.size)
                days.forEach {
                    parcel.writeInt(it)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Creator used by the platform and by AllConditionBean to rebuild beans from a parcel.
     * newArray returns an array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<ConditionBean> {
        override fun createFromParcel(parcel: Parcel): ConditionBean {
            return ConditionBean(parcel)
        }

        override fun newArray(size: Int): Array<ConditionBean?> {
            return arrayOfNulls(size)
        }
    }

}
