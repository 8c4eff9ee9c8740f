/*
 * Carries an optional allow flag, start and end hour and minute pairs and a list of week-day
 * numbers. Gson maps the fields to snake_case JSON names, and Parcelable lets the object be passed
 * between Android components. writeToParcel and Creator.createFromParcel must keep the same field
 * order, because the parcel stores values in sequence with no field names.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every field may be null. weekDay defaults to the seven values 0 through 6 when the Kotlin
 * constructor omits it.
 */
data class Condition(
    val allow: Boolean? = null,
    @SerializedName("start_hour")
    val startHour: Int? = null,
    @SerializedName("start_minute")
    val startMinute: Int? = null,
    @SerializedName("end_hour")
    val endHour: Int? = null,
    @SerializedName("end_minute")
    val endMinute: Int? = null,
    @SerializedName("week_day")
    val weekDay: List<Int>? = listOf(0,1,2,3,4,5,6)) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    // Each nullable field is written as a presence flag followed by its value.
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (allow == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The Boolean is stored as an Int. The writer sends 1 for true and 0 for false, and
            // the reader treats any non-zero value as true.
            out.writeInt(if (allow!!) 1 else 0)
        }
        if (startHour == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(startHour!!)
        }
        if (startMinute == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(startMinute!!)
        }
        if (endHour == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(endHour!!)
        }
        if (endMinute == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(endMinute!!)
        }
        if (weekDay == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The length goes before the elements so the reader knows how many Ints to take. For
            // the default list the writer sends 1, 7, 0, 1, … 6.
            out.writeInt(weekDay.size)
            weekDay.forEach { out.writeInt(it) }
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Condition> = Creator()
    }

    class Creator : Parcelable.Creator<Condition> {
        override fun createFromParcel(parcel: Parcel): Condition {
            // Each line reads the presence flag first and reads the value Int only when the flag
            // is non-zero.
            val allow = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val startHour = if (parcel.readInt() == 0) null else parcel.readInt()
            val startMinute = if (parcel.readInt() == 0) null else parcel.readInt()
            val endHour = if (parcel.readInt() == 0) null else parcel.readInt()
            val endMinute = if (parcel.readInt() == 0) null else parcel.readInt()
            var weekDay: ArrayList<Int>? = null
            if (parcel.readInt() != 0) {
                val numWeek = parcel.readInt()
                weekDay = ArrayList<Int>(numWeek)
                for (i in 0 until numWeek) {
                    weekDay.add(parcel.readInt())
                }
            }
            // A null weekDay comes back as null, not as the default list, because null is passed
            // to the constructor explicitly.
            return Condition(allow, startHour, startMinute, endHour, endMinute, weekDay)
        }

        override fun newArray(size: Int): Array<Condition?> {
            return arrayOfNulls(size)
        }
    }

}
