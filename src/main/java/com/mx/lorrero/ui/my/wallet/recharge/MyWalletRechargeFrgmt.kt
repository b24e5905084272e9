/*
 * Runs a wallet top-up screen: tapping the WeChat or Alipay row sets payType and the matching
 * radio button, and tapping confirm posts the amount and payType to user/recharge. When the
 * response reports an OK status, its data is handed to the Alipay or WeChat SDK according to
 * payType as read at that moment. Both SDKs report success through paySuccess, which sets
 * RESULT_OK and pops the fragment.
 */
package com.mx.lorrero.ui.my.wallet.recharge

import android.app.Activity.RESULT_OK
import android.os.Bundle
import android.view.View
import com.ali.pay.AliPay
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.BaseListFrgmt
import com.mx.lorrero.ui.isEmpty
import com.mx.lorrero.ui.showMsg
import com.mx.lorrero.ui.my.invoice.adapter.MyInvoiceListAdapter
import com.wechat.pay.WeChatPay
import kotlinx.android.synthetic.main.my_wallet_recharge.*
import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.value
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.JsonWrapper

class MyWalletRechargeFrgmt : BaseListFrgmt<JsonWrapper>(), View.OnClickListener {
    override fun layoutId() = R.layout.my_wallet_recharge

    /**
     * 2 selects WeChat and 1 Alipay; the value is sent as the pay-type parameter and is checked
     * again when the response arrives to pick the SDK.
     */
    var payType = 2
    /**
     * Lazy, so one WeChatPay is built on the first WeChat payment and reused for later ones.
     */
    private val weChatPay by lazy { WeChatPay(this) }
    override fun getAdapter() = MyInvoiceListAdapter()

    override fun init(savedInstanceState: Bundle?) {
        titleAndBack("充值")
        btnOk.setOnClickListener(this)
        btnWx.setOnClickListener(this)
        btnAli.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Each payment row checks its own radio button and clears the other by hand, so only one
        // stays checked.
        when (v.id) {
            R.id.btnWx -> {
                rbWx.isChecked = true
                rbAli.isChecked = false
                payType = 2
            }
            R.id.btnAli -> {
                rbAli.isChecked = true
                rbWx.isChecked = false
                payType = 1
            }
            R.id.btnOk -> {//开始充值
                // An empty amount returns here, so no request is sent.
                if (etMoney.isEmpty()) return
                post()
            }
        }
    }


    private fun post() {
        MyHttp.url("user/recharge")
            .params(ParamsFields.PAY_TYPE, payType)
            .params(ParamsFields.ORDER_MONEY, etMoney.value())
            .tag(this)
            .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply {
                success {
                    it.JsonObj {
                        statusOK {
                            showMsg(this)
                            // For Alipay, data.content is read as an order string; for WeChat, it
                            // is read as an object and passed whole to the SDK.
                            JsonObj("data") {
                                if (payType == 1)//支付宝
                                    startAliPay(getString("content"))
                                else
                                    JsonObj("content") {
                                        startWeChatPay(this)
                                    }
                            }
                        }
                    }
                }
            })
    }

    internal fun startAliPay(orderInfo: String) {
        AliPay(this)
            .paySuccess { paySuccess() }
            .payError { XToast.show("支付失败") }
            .payCancel { XToast.show("支付已取消") }
            .startPay(orderInfo)
    }

    internal fun startWeChatPay(json: JsonWrapper) {
        weChatPay
            .paySuccess { paySuccess() }
            .payError { XToast.show("支付失败") }
            .payCancel { XToast.show("支付已取消") }
            .start(json)
    }

    private fun paySuccess() {
        XToast.show("支付成功")
        // Both SDK success callbacks end here, and the result is set before the fragment is
        // popped.
        setFragmentResult(RESULT_OK)
        pop()
    }
}
