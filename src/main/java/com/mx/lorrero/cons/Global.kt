/*
 * Shared result code and request codes for address, coupon and user-info screens.
 */
package com.mx.lorrero.cons

const val RESULT_OK = -1

//选择起点、终点、优惠券
const val REQUEST_SEND_SELECT_START_ADDRESS = 17
const val REQUEST_SEND_SELECT_END_ADDRESS = 18
const val REQUEST_SEND_SELECT_COUPON = 19

//编辑用户信息
const val REQUEST_UPDATA_USER_INFO = 49
