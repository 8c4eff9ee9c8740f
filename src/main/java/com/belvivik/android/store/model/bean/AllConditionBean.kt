/*
 * Holds a list of time-window conditions plus a default allow flag. Gson fills it from JSON,
 * taking the flag from "default_allow", and it is passed between Android components as a
 * Parcelable. The parcel constructor must read values in exactly the order writeToParcel writes
 * them: the condition list first, then the flag.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AllConditionBean(var condition: List<ConditionBean>? = null,
                            @field:SerializedName("default_allow")
                            var defaultAllow:Boolean? = null) : Parcelable {
    // Each nullable value is preceded by an int flag: 0 for null, 1 for present.
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) {
                // The list is size-prefixed. Each element is read back by ConditionBean's own
                // creator, so its field layout must match ConditionBean.writeToParcel.
                val size = parcel.readInt()
                ArrayList<ConditionBean>(size).apply {
                    repeat(size) {
                        add(ConditionBean.CREATOR.createFromParcel(parcel))
                    }
                }
            } else null,
            parcel.readInt().let { allow -> if(allow==0) null else parcel.readInt() != 0 })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        condition.let {bean->
            if (bean == null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(bean.size)
                bean.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
        }
        // Example: two conditions with defaultAllow = true write 1, 2, both beans' fields, then 1,
        // 1. A null defaultAllow writes a single 0.
        defaultAllow.let {
            if (it==null)
                parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(it.let { if(it) 1 else 0 })
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AllConditionBean> {
        override fun createFromParcel(parcel: Parcel): AllConditionBean {
            return AllConditionBean(parcel)
        }

        override fun newArray(size: Int): Array<AllConditionBean?> {
            return arrayOfNulls(size)
        }
    }
}
