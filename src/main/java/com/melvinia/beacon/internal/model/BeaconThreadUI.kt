/*
 * Describes a thread as the screen shows it and its author, both written to and read from a Parcel
 * by hand. The thread nests its author as a Parcelable and its attachments through
 * BeaconAttachment.CREATOR; the author writes an int tag first, and a Customer then adds its three
 * strings.
 */
package com.melvinia.beacon.internal.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A thread or chat event as the conversation screen shows it.
 */
data class BeaconThreadUI(
    val body: String,
    val author: BeaconThreadAuthor,
    val createdAt: String,
    val attachments: List<BeaconAttachment>
) : Parcelable {

    /**
     * This order must match createFromParcel: body, author, createdAt, then attachments.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(body)
        parcel.writeParcelable(author, flags)
        parcel.writeString(createdAt)
        parcel.writeTypedList(attachments)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BeaconThreadUI> {
            // The author is read with its own class's loader; body, the author, createdAt and the
            // list are all asserted non-null.
            override fun createFromParcel(parcel: Parcel) = BeaconThreadUI(
                parcel.readString()!!,
                parcel.readParcelable(BeaconThreadAuthor::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.createTypedArrayList(BeaconAttachment.CREATOR)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<BeaconThreadUI>(size)
        }
    }
}

/**
 * Who wrote a thread, as shown: the customer (Self), another party with an avatar (Customer), or
 * nobody known.
 */
sealed class BeaconThreadAuthor : Parcelable {

    /**
     * Self and Unknown are objects, so reading one back gives the same single instance.
     */
    object Self : BeaconThreadAuthor()

    object Unknown : BeaconThreadAuthor()

    data class Customer(val initials: String, val name: String?, val image: String?) : BeaconThreadAuthor()

    /**
     * Tags are 0 for Self, 1 for Unknown and 2 for Customer, which is followed by initials, name
     * and image.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        when (this) {
            Self -> parcel.writeInt(0)
            Unknown -> parcel.writeInt(1)
            is Customer -> {
                parcel.writeInt(2)
                parcel.writeString(initials)
                parcel.writeString(name)
                parcel.writeString(image)
            }
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BeaconThreadAuthor> {
            // Any tag other than 0 or 1 is read as a Customer, so the tag 2 written above takes
            // the else branch; initials must not be null.
            override fun createFromParcel(parcel: Parcel) = when (parcel.readInt()) {
                0 -> Self
                1 -> Unknown
                else -> Customer(parcel.readString()!!, parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int) = arrayOfNulls<BeaconThreadAuthor>(size)
        }
    }
}
