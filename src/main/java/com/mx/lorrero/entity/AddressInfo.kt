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
        parcel.writeInt(if (this != null)
            1
        else
            0)

    }
}
