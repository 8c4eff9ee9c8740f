/*
 * Holds an access rule: a nullable list of Condition plus a nullable default-allow flag. It is
 * parcelled by hand so that each null survives the round trip.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Rule(
        @SerializedName("condition") var conditions: List<Condition>? = null,
        @SerializedName("default_allow") var defaultAllow: Boolean? = null) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable field starts with a presence int, 1 or 0. A list of two conditions writes 1,
     * then 2, then each Condition's own data.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (conditions == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(conditions!!.size)
            for (condition in conditions!!) {
                condition.writeToParcel(out, flags)
            }
        }
        if (defaultAllow == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The Boolean goes in as an int, so true writes the pair 1, 1 and false writes 1, 0.
            out.writeInt(if (defaultAllow!!) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<Rule> {
        override fun createFromParcel(parcel: Parcel): Rule {

            return Rule(
                    conditions = if (parcel.readInt() == 0) null else { val size: Int = parcel.readInt()
                        val tempConditions: MutableList<Condition> = ArrayList<Condition>(size)
                        for (i in 0 until size) {
                            tempConditions.add(Condition.CREATOR.createFromParcel(parcel))
                        }
                        tempConditions as List<Condition>? },
                    defaultAllow = if (parcel.readInt() == 0) null else {
                        parcel.readInt() != 0
                    }
                       )
        }

        override fun newArray(size: Int): Array<Rule?> {
            return arrayOfNulls(size)
        }
    }
}
