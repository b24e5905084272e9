/*
 * Names the integer codes for order types and gives one equality predicate per code.
 */
package com.mx.lorrero.utils

object OrderTypeUtils{
    const val HELP_BUY = 1
    const val HELP_SEND = 2
    const val HELP_PICK = 3
    const val HELP_WAIT = 4
    const val HELP_ALL = 5

    fun isHelpBuy(type :Int) = type == HELP_BUY
    fun isHelpSend(type :Int)= type == HELP_SEND
    fun isHelpPick(type :Int)= type == HELP_PICK
    fun isHelpWait(type :Int)= type == HELP_WAIT
    fun isHelpAll(type :Int)= type == HELP_ALL
}
