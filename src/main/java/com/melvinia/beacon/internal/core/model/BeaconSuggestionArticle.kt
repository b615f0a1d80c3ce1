/*
 * A suggestion body that is written to a Parcel field by field in declaration order and rebuilt
 * from one in that same order.
 */
package com.melvinia.beacon.internal.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The body of a suggestion: articles fill id, name and url; links fill url and text.
 */
data class BeaconSuggestionArticle(
    val id: String = "",
    val name: String = "",
    val url: String = "",
    val text: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(url)
        parcel.writeString(text)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BeaconSuggestionArticle> {
            // All four strings are asserted non-null on read; this holds because writeToParcel
            // writes each one from a non-null property.
            override fun createFromParcel(parcel: Parcel) = BeaconSuggestionArticle(
                parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!
            )

            override fun newArray(size: Int) = arrayOfNulls<BeaconSuggestionArticle>(size)
        }
    }
}
