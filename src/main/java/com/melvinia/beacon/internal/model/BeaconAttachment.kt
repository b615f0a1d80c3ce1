/*
 * Makes the attachment model Parcelable by hand, writing its four fields as strings in declaration
 * order and reading them back in the same order.
 */
package com.melvinia.beacon.internal.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A file attached to a conversation thread, downloaded by its id.
 */
data class BeaconAttachment(
    val id: String = "",
    val filename: String = "",
    val mimeType: String? = null,
    val createdAt: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(filename)
        parcel.writeString(mimeType)
        parcel.writeString(createdAt)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BeaconAttachment> {
            // Reads in the order writeToParcel wrote; id and filename are asserted non-null, while
            // mimeType and createdAt may come back null.
            override fun createFromParcel(parcel: Parcel) = BeaconAttachment(
                parcel.readString()!!, parcel.readString()!!, parcel.readString(), parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<BeaconAttachment>(size)
        }
    }
}
