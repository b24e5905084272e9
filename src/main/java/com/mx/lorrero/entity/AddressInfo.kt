/*
 * Holds one saved address with contact name, phone, detail text and latitude/longitude, and
 * implements Parcelable by hand so it can be passed between Android components. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order.
 */
package com.mx.lorrero.entity

import android.os.Parcel
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

class AddressInfo : Parcelable {
    var id = 0
    var name = ""
    var phone = ""
    var addressDetail = ""
    var address = ""
    var lat = 0.0
    var lng = 0.0
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(addressDetail)
        parcel.writeString(address)
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
    }

    companion object CREATOR : Parcelable.Creator<AddressInfo> {
        /**
         * Reads the fields back in exactly the order writeToParcel wrote them. A null string makes
         * the !! throw a NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel) = AddressInfo().apply {
            id = parcel.readInt()
            name = parcel.readString()!!
            phone = parcel.readString()!!
            addressDetail = parcel.readString()!!
            address = parcel.readString()!!
            lat = parcel.readDouble()
            lng = parcel.readDouble()
        }

        override fun newArray(size: Int) = arrayOfNulls<AddressInfo>(size)
    }
}
