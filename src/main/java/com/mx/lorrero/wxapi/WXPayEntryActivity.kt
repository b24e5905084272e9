/*
 * A payment entry activity that reuses the same WeChat login activity behaviour unchanged.
 */
package com.mx.lorrero.wxapi

import com.wechat.pay.WeChatLoginActivity

class WXPayEntryActivity : WeChatLoginActivity()
