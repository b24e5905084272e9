/*
 * Key strings for a first-launch flag and saved login phone and password.
 */
package com.mx.lorrero.cons

object ConfigFiields {
    val IS_FIRST_LAUNCH: String = "IS_FIRST_LAUNCH"
    val LOGIN_PHONE: String = "LOGIN_PHONE"
    val LOGIN_PWD: String = "LOGIN_PWD"
}
