package com.mx.lorrero.utils

import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.db.dao.TUserDao
import com.mx.lorrero.db.entity.TUser
import vc.xandroid.core.utils.JsonWrapper

/**
 * The current user, kept in the database (one row) so that it outlives the app. Logged in means
 * holding a token.
 */
class UserHelper {

    private val dao = TUserDao()
    private var user: TUser? = null

    /** The current user: the stored one, or a blank one when none was ever stored. */
    fun get(): TUser {
        // Read from the database once, then cached. A blank user lives only in memory until
        // save().
        return user ?: (dao.queryForAll().firstOrNull() ?: clear(TUser())).also { user = it }
    }

    /**
     * Fills the user from a login or user/index reply: the fields of "data", and of
     * "data.user_info" when the reply has it. Fields the reply lacks keep their values.
     */
    fun setData(json: JsonWrapper): UserHelper {
        // "data" is filled first, then "data.user_info", so its fields win when both have them.
        json.JsonObj(JsonFields.DATA) {
            fill(this)
            JsonObj(JsonFields.USER_INFO) { fill(this) }
        }
        return this
    }

    private fun fill(json: JsonWrapper) {
        val user = get()
        json.run {
            user.token = getString(JsonFields.TOKEN, user.token)
            user.id = getString(JsonFields.USER_ID, user.id)
            // The mobile field wins over phone. With neither, the stored phone stays.
            user.phone = getString(JsonFields.MOBILE, getString(JsonFields.PHONE, user.phone))
            user.nickName = getString(JsonFields.NAME, user.nickName)
            user.icon = getString(JsonFields.PORTRAIT, user.icon)
            // Server codes become display text. Text already stored, or any other value, passes
            // through, so filling twice gives the same result.
            user.sex = when (val sex = getString(JsonFields.SEX, user.sex)) {
                "0" -> ""
                "1" -> "男"
                "2" -> "女"
                else -> sex
            }
            user.birthday = getString(JsonFields.BIRTHDAY, user.birthday)
            user.balance = getString(JsonFields.BALANCE, user.balance)
            user.invitationCode = getString(JsonFields.INVITATION_CODE, user.invitationCode)
            // message 0 means pushes are on
            user.pushEnabe = getInt(JsonFields.MESSAGE, if (user.pushEnabe) 0 else 1) == 0
        }
    }

    /** Keeps the user filled by setData as the logged-in one. */
    fun login() = save()

    fun save() {
        dao.createOrUpdate(get())
    }

    /** Forgets the session and the personal data; the phone (for the next login) and the city stay. */
    fun loginOut() {
        // The values to keep are read before clear() blanks them, then written back.
        val user = get()
        val phone = user.phone
        val cityId = user.cityId
        val cityName = user.cityName
        clear(user)
        user.phone = phone
        user.cityId = cityId
        user.cityName = cityName
        save()
    }

    /**
     * Logged in is judged only by a non-empty token.
     */
    fun isNotLogin(): Boolean = get().token.isEmpty()

    /** Blanks every field of user but its row id. */
    private fun clear(user: TUser): TUser {
        // Fields copied from it take a fresh TUser's defaults; the others get the values set here.
        TUser().let {
            user.icon = ""
            user.balance = "0.00"
            user.sex = ""
            user.birthday = ""
            user.loginId = ""
            user.invitationCode = ""
            user.nickName = ""
            user.isBindPhone = it.isBindPhone
            user.unionId = it.unionId
            user.id = it.id
            user.token = it.token
            user.phone = it.phone
            user.pwd = it.pwd
            user.cityId = it.cityId
            user.cityName = it.cityName
            user.pushEnabe = it.pushEnabe
        }
        return user
    }

    companion object {
        @JvmField
        var instance = UserHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
