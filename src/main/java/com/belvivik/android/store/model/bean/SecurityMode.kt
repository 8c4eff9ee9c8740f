/*
 * Describes a security mode with optional notification and recording rules, and makes it
 * Parcelable by hand so it can be passed between Android components. writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order, since a parcel holds values
 * with no names.
 */
package com.belvivik.android.store.model.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

// Security mode data class.
data class SecurityMode(
    val uuid: String? = null,
    val kind: Int? = null,
    val name: String? = null,
    val description: String? = null,
    // Notification conditions.
    @SerializedName("notification_condition")
    var notificationCondition: Rule? = null,
    // Recording conditions
    @SerializedName("record_condition")
    var recordCondition: Rule? = null,
    var isSelected: Boolean = false
): Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uuid)
        // A nullable Int is written as a presence flag then the value; flag 0 means null, so the
        // reader must read the flag before it reads any value.
        if(kind === null) out.writeInt(0) else { out.writeInt(1); out.writeInt(kind) }
        out.writeString(name)
        out.writeString(description)
        // Rule is written inline, not through writeParcelable, so the reader calls Rule.CREATOR
        // directly after it checks the same 0/1 flag.
        if(notificationCondition === null) out.writeInt(0) else { out.writeInt(1); notificationCondition?.writeToParcel(out, flags) }
        if(recordCondition === null) out.writeInt(0) else { out.writeInt(1); recordCondition?.writeToParcel(out, flags) }
        out.writeInt(if(isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SecurityMode> {
        override fun createFromParcel(parcel: Parcel): SecurityMode {
            // Argument order mirrors writeToParcel field by field; moving one read shifts every
            // later read onto the wrong value.
            return SecurityMode(
                parcel.readString(),
                if(parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt() == 0) null else Rule.CREATOR.createFromParcel(parcel),
                if(parcel.readInt() == 0) null else Rule.CREATOR.createFromParcel(parcel),
                parcel.readInt() != 0
            )
        }
        override fun newArray(size: Int): Array<SecurityMode?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SecurityMode> = Creator()
    }
}
