/*
 * Search results as the docs search returns them, a list of items plus the paging of that page.
 * Each item is parcelled by hand, writing its four fields in declaration order.
 */
package com.melvinia.beacon.internal.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One article found by a docs search.
 */
data class BeaconArticleSearch(
    val id: String = "",
    val name: String = "",
    val url: String = "",
    val preview: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(url)
        parcel.writeString(preview)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BeaconArticleSearch> {
            // The reads must follow the write order exactly; preview alone may come back null, and
            // the other three are asserted non-null.
            override fun createFromParcel(parcel: Parcel) = BeaconArticleSearch(
                parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<BeaconArticleSearch>(size)
        }
    }
}

data class BeaconArticleSearchApi(
    val items: List<BeaconArticleSearch> = emptyList(),
    val paging: BeaconPaging = BeaconPaging()
)
