/*
 * Personal-center tab screen that shows the user's avatar and nickname and opens the account
 * sub-screens. The header is drawn from `user` in three places: at init, after the info screen
 * returns OK, and after each successful "user/index" request. That request runs each time the
 * fragment becomes visible while logged in. Its response is stored through UserHelper before the
 * header is redrawn.
 */
package com.mx.lorrero.ui.my

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.REQUEST_UPDATA_USER_INFO
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.my.address.AddressListFrgmt
import com.mx.lorrero.ui.my.coupon.MyCouponFrgmt
import com.mx.lorrero.ui.my.invite.MyInviteFrgmt
import com.mx.lorrero.ui.my.invoice.MyInvoiceListFrgmt
import com.mx.lorrero.ui.my.price.MyPriceListFrgmt
import com.mx.lorrero.ui.my.wallet.MyWalletFrgmt
import com.mx.lorrero.utils.UserHelper
import com.mx.lorrero.ui.showMsg

import kotlinx.android.synthetic.main.tab_my.view.*

import vc.xandroid.core.utils.JsonObj

/**
 * 个人中心
 */
class MyFrgmt : BaseFrgmt(), View.OnClickListener {
    override fun layoutId(): Int {
        return R.layout.tab_my
    }

    /**
     * The avatar is loaded only when its icon string is non-empty, while the name is always set.
     * This fragment listens to seven views, and onClick dispatches them by id.
     */
    override fun init(savedBundle: Bundle?) {
        setSwipeBackEnable(false)

        if (user.icon.isNotEmpty()) {
            view!!.ivIcon.loadCircle(user.icon)
        }
        view!!.tvName.text = user.nickName

        view!!.ivIcon.setOnClickListener(this)
        view!!.btnAddress.setOnClickListener(this)
        view!!.btnWallet.setOnClickListener(this)
        view!!.btnCoupon.setOnClickListener(this)
        view!!.btnInvoice.setOnClickListener(this)
        view!!.btnInvite.setOnClickListener(this)
        view!!.btnPrice.setOnClickListener(this)
    }

    /**
     * Only REQUEST_UPDATA_USER_INFO with RESULT_OK repaints the header, so a cancelled info screen
     * leaves it unchanged.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        if (REQUEST_UPDATA_USER_INFO == requestCode && Activity.RESULT_OK == resultCode) {
            view!!.ivIcon.loadCircle(user.icon)
            view!!.tvName.text = user.nickName
        }
    }

    /**
     * Logged-out users trigger no request. The request is tagged with this fragment.
     */
    override fun getDataOnVisible() {
        if (UserHelper.getInstance().isNotLogin()) {
            return
        }
        MyHttp.url("user/index")
            .tag(this)
            .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply {
                success {
                    JsonObj(it) {
                        statusOK {
                            // Saves the response and marks the user logged in before reading
                            // `user` back for display.
                            UserHelper.getInstance().setData(this).login()
                            if (user.icon.isNotEmpty()) {
                                view!!.ivIcon.loadCircle(user.icon)
                            }
                            view!!.tvName.text = user.nickName
                        }
                        // An error status only shows a message and keeps the old header.
                        statusError {
                            showMsg()
                        }
                    }
                }
            })
    }

    /**
     * Only the avatar opens a screen for a result, so only its return reaches onFragmentResult.
     * Other ids fall through and do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivIcon ->                 //个人信息
                startForResult<MyInfoFrgmt>(REQUEST_UPDATA_USER_INFO)
            R.id.btnAddress ->                 //地址管理
                start<AddressListFrgmt>()
            R.id.btnWallet ->                 //我的钱包
                start<MyWalletFrgmt>()
            R.id.btnCoupon ->                 //我的优惠券
                start<MyCouponFrgmt>()
            R.id.btnInvoice ->                 //我的发票
                start<MyInvoiceListFrgmt>()
            R.id.btnInvite ->                 //邀请有礼
                start<MyInviteFrgmt>()
            R.id.btnPrice ->                 //预约报价记录
                start<MyPriceListFrgmt>()
        }
    }
}
