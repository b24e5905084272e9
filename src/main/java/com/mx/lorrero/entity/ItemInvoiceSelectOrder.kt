/*
 * Describes one order row that can be picked for an invoice: its id, type code, time, number,
 * amount and selected flag. A display label is derived from the type code. Equality and hashing
 * use only id, so two rows with the same id match in sets and list lookups even when their
 * selection differs. Parcelable is written by hand, and writeToParcel and CREATOR must keep the
 * same field order.
 */
package com.mx.lorrero.entity

import android.os.Parcel
import android.os.Parcelable
import com.mx.lorrero.utils.OrderTypeUtils

import kotlinx.android.parcel.Parcelize

class ItemInvoiceSelectOrder : Parcelable {

    var id = 0
    var type = 0
    lateinit var time: String           //订单时间
    lateinit var no: String             //订单编号
    lateinit var amount: String         //金额
    var isSelected = false

    /**
     * Maps the type code to a label, so OrderTypeUtils.HELP_SEND gives "帮我送". An unknown code
     * gives an empty string.
     */
    val typeText get() = when (type) {
        OrderTypeUtils.HELP_BUY -> "帮我买"
        OrderTypeUtils.HELP_SEND -> "帮我送"
        OrderTypeUtils.HELP_PICK -> "帮我取"
        OrderTypeUtils.HELP_WAIT -> "帮排队"
        OrderTypeUtils.HELP_ALL -> "万能帮忙"
        else -> ""
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ItemInvoiceSelectOrder

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(type)
        parcel.writeString(time)
        parcel.writeString(no)
        parcel.writeString(amount)
        // The flag is written as 1 or 0 and restored by comparing the value with 1.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ItemInvoiceSelectOrder> {
        override fun createFromParcel(parcel: Parcel) = ItemInvoiceSelectOrder().apply {
            id = parcel.readInt()
            type = parcel.readInt()
            time = parcel.readString()!!
            no = parcel.readString()!!
            amount = parcel.readString()!!
            isSelected = parcel.readInt() == 1
        }

        override fun newArray(size: Int) = arrayOfNulls<ItemInvoiceSelectOrder>(size)
    }
}
