/*
 * Runs a two-step coupon exchange. The first button sends the typed code to the lookup endpoint;
 * on an OK status it stores the returned coupon id with that code, fills the preview card and
 * shows it. The second button sends the stored code and id to the exchange endpoint; on an OK
 * status it posts a refresh event on RxBus and pops this fragment. The exchange step depends on a
 * lookup having succeeded first, since that is the only place couponId is assigned.
 */
package com.mx.lorrero.ui.my.coupon.exchange

import android.os.Bundle
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.entity.EventRefreshCouponList
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.isEmpty
import com.mx.lorrero.ui.showMsg
import kotlinx.android.synthetic.main.my_coupon_exchange.*
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.exkt.value
import vc.xandroid.core.exkt.visible
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.rxbus.RxBus

class MyCouponExchangeFrgmt : BaseFrgmt() {

    override fun layoutId(): Int {
        return R.layout.my_coupon_exchange
    }

    override fun init(bundle: Bundle?) {
        titleAndBack("兑换优惠劵")

        // Look up the coupon for the entered code and show it
        onClick(btnExchange){
            // Blank input returns early, so no request is sent.
            if(etCode.isEmpty()){
                return@onClick
            }
            val code = etCode.value()
            MyHttp.url("user/queryExchangeCoupon").params(ParamsFields.CODE,code)
                .tag(this@MyCouponExchangeFrgmt).execute(
                    MyJsonDialogCallback<JSONObject>(JSONObject::class.java,true).apply {
                        success {
                            it.JsonObj {
                                // showMsg is called before statusOK, so it runs for every response
                                // status, not only OK.
                                showMsg()
                                statusOK {
                                    JsonObj("data"){

                                        // The id and code are kept as a pair, so the exchange
                                        // request sends exactly what was looked up.
                                        couponId=getString(JsonFields.COUPON_ID)
                                        exchangeCode=code

                                        tvLabel.text=getString("title")
                                        tvTime.text="有效期:${getString(JsonFields.START_TIME)}-${getString(JsonFields.END_TIME)}"
                                        tvMoney.text(getString(JsonFields.AMOUNT),true).unitSize(24f)
                                        visible(layoutCoupon)
                                    }
                                }
                            }
                        }
                    })
        }


        // Redeem the looked-up coupon, then refresh the list and close
        onClick(btnGet){
            // Sends the code that was looked up with its coupon, even if etCode was edited since.
            MyHttp.url("user/exchangeCoupon")
                .params(ParamsFields.CODE,exchangeCode)
                .params(ParamsFields.COUPON_ID,couponId)
                .tag(this@MyCouponExchangeFrgmt).execute(
                    MyJsonDialogCallback<JSONObject>(JSONObject::class.java,true).apply {
                        success {
                            it.JsonObj {
                                showMsg()
                                statusOK {
                                    // Posts the refresh event and then closes this screen. Both
                                    // happen only on an OK status.
                                    RxBus.post(EventRefreshCouponList())
                                    pop()
                                }
                            }
                        }
                    })
        }

    }

    lateinit var couponId:String
    /**
     * Empty until a lookup succeeds.
     */
    private var exchangeCode = ""

}
