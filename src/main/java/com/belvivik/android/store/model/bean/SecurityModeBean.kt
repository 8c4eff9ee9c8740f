/*
 * Carries a security mode's fields, including two optional AllConditionBean conditions, and
 * flattens them to and from an Android Parcel. writeToParcel puts a 0/1 presence int before each
 * nullable kind or condition, and createFromParcel reads the same order back, so both must change
 * together.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SecurityModeBean(
    val description: String? = null,
    val kind: Int? = null,
    val name: String? = null,
    @SerializedName("notification_condition") var notificationCondition: AllConditionBean? = null,
    @SerializedName("record_condition") var recordCondition: AllConditionBean? = null,
    val uuid: String? = null,
    var isSelect: Boolean = false,
    var imgRes: Int = 0
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(description)
        // A lone 0 means null, while 1 is followed by the value, so a kind of 0 stays distinct
        // from a missing kind.
        if (kind == null) out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(kind)
        }
        out.writeString(name)

        if (notificationCondition == null) out.writeInt(0)
        else {
            out.writeInt(1)
            notificationCondition?.writeToParcel(out, flags)
        }

        if (recordCondition == null) out.writeInt(0)
        else {
            out.writeInt(1)
            recordCondition?.writeToParcel(out, flags)
        }

        out.writeString(uuid)
        // Any nonzero int reads back as true.
        out.writeInt(if (isSelect) 1 else 0)
        out.writeInt(imgRes)
    }

    class Creator : Parcelable.Creator<SecurityModeBean> {
        /**
         * Kotlin evaluates arguments left to right, so each presence int is read just before the
         * value it guards, matching the write order.
         */
        override fun createFromParcel(parcel: Parcel): SecurityModeBean = SecurityModeBean(parcel.readString(), if (parcel.readInt() == 0) null else parcel.readInt(), parcel.readString(), if (parcel.readInt() == 0) null else AllConditionBean.CREATOR.createFromParcel(parcel), if (parcel.readInt() == 0) null else AllConditionBean.CREATOR.createFromParcel(parcel), parcel.readString(), parcel.readInt() != 0, parcel.readInt())
        override fun newArray(size: Int): Array<SecurityModeBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SecurityModeBean> = Creator()
    }
}
