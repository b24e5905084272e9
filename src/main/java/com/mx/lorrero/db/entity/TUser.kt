/*
 * Defines a user record that is stored as a row of the ORMLite table "user" and passed between
 * Android components as a Parcelable. Parcelling goes through the companion Parceler: write() puts
 * dbId, then fourteen strings, then two booleans as ints. create() reads them back into a fresh
 * TUser in that same order, so adding a field means changing both in step. clone() gives a
 * field-by-field copy.
 */
package com.mx.lorrero.db.entity

import android.os.Parcel
import android.os.Parcelable

import kotlinx.android.parcel.Parceler
import kotlinx.android.parcel.Parcelize

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * 用户信息
 */
@Parcelize
@DatabaseTable(tableName = "user")
class TUser : Cloneable, Parcelable {

    /**
     * ORMLite fills this in when the row is inserted. It is private but still parcelled, so a copy
     * keeps the same row id.
     */
    @DatabaseField(generatedId = true)
    private var dbId: Int = 0

    /**
     * The lateinit fields must be set before parcelling, since write() reads every one and an
     * unset one throws.
     */
    @DatabaseField
    lateinit var icon: String

    @DatabaseField
    lateinit var balance: String
    @DatabaseField
    lateinit var sex: String
    @DatabaseField
    lateinit var birthday: String
    @DatabaseField
    lateinit var loginId: String
    @DatabaseField
    lateinit var invitationCode: String
    @DatabaseField
    lateinit var nickName: String
    @DatabaseField
    var isBindPhone: Boolean = false
    @DatabaseField
    var unionId: String = ""

    @DatabaseField
    var id: String = ""

    @DatabaseField
    var token: String = ""

    @DatabaseField
    var phone: String = ""

    @DatabaseField
    var pwd: String = ""

    @DatabaseField
    var cityId: String = "440300"//默认深圳市

    @DatabaseField
    var cityName: String = "深圳市"

    //消息推送开关
    @DatabaseField
    var pushEnabe = true

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): TUser {
        return super.clone() as TUser
    }

    override fun describeContents(): Int {
        return 0
    }

    /** The fields live in the body, so they are parcelled here, in this order. */
    companion object : Parceler<TUser> {
        override fun TUser.write(parcel: Parcel, flags: Int) {
            parcel.writeInt(dbId)
            listOf(icon, balance, sex, birthday, loginId, invitationCode, nickName, unionId, id, token, phone, pwd, cityId, cityName)
                    .forEach { parcel.writeString(it) }
            parcel.writeInt(if (isBindPhone) 1 else 0)
            parcel.writeInt(if (pushEnabe) 1 else 0)
        }

        /**
         * Each readString() is forced non-null with !!, which matches write() only ever writing
         * non-null strings.
         */
        override fun create(parcel: Parcel) = TUser().apply {
            dbId = parcel.readInt()
            icon = parcel.readString()!!
            balance = parcel.readString()!!
            sex = parcel.readString()!!
            birthday = parcel.readString()!!
            loginId = parcel.readString()!!
            invitationCode = parcel.readString()!!
            nickName = parcel.readString()!!
            unionId = parcel.readString()!!
            id = parcel.readString()!!
            token = parcel.readString()!!
            phone = parcel.readString()!!
            pwd = parcel.readString()!!
            cityId = parcel.readString()!!
            cityName = parcel.readString()!!
            // The booleans come back from the 1/0 ints written above, and any value other than 1
            // reads as false.
            isBindPhone = parcel.readInt() == 1
            pushEnabe = parcel.readInt() == 1
        }
    }
}
