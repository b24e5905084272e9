/*
 * Shows the screen for placing an errand order, where a radio group chooses which order form fills
 * layoutContent. Each form carries an orderType from 1 to 5. On submit, the form currently shown
 * is found by the id layoutSend, checked, and then submitted through a payment dialog, a confirm
 * dialog or both. Results from the coupon and address pickers come back in onFragmentResult, which
 * writes them onto that same form and asks it to recompute its price. Map lifecycle calls are
 * passed on to sendMap, and location fixes and the city dialog both write the city on user.
 */
package com.mx.lorrero.ui.send

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup

import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.REQUEST_SEND_SELECT_COUPON
import com.mx.lorrero.cons.REQUEST_SEND_SELECT_END_ADDRESS
import com.mx.lorrero.cons.REQUEST_SEND_SELECT_START_ADDRESS
import com.mx.lorrero.entity.AddressInfo
import com.mx.lorrero.entity.EventOnCreateedOrder
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.MainFrgmt
import com.mx.lorrero.ui.order.OrderPayFrgmt
import com.mx.lorrero.ui.showMsg
import com.mx.lorrero.ui.my.price.MyPriceListFrgmt
import com.mx.lorrero.ui.send.msg.MsgListFrgmt
import com.mx.lorrero.ui.send.settting.SettingFrgmt
import com.mx.lorrero.ui.widget.BaseSendHelpInfo
import com.mx.lorrero.ui.widget.SendHelpAllInfo
import com.mx.lorrero.ui.widget.SendHelpBuyInfo
import com.mx.lorrero.ui.widget.SendHelpPickInfo
import com.mx.lorrero.ui.widget.SendHelpSendInfo
import com.mx.lorrero.ui.widget.SendHelpWaitInfo
import com.mx.lorrero.ui.widget.dialog.DialogSelectCity
import com.mx.lorrero.ui.widget.dialog.DialogSendOrderPay
import com.mx.lorrero.user.widget.dialog.DialogTip
import com.mx.lorrero.utils.CommonApi
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import kotlinx.android.synthetic.main.tab_send.*

import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.exkt.postDelay
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.rxbus.RxBus
import vc.xandroid.core.widget.SpanTextView
import vc.xandroid.core.xlog.XLog
import vc.xandroid.widget.text.AlphaButtonView
import vc.xandroid.widget.text.ItemLabelView

class SendFrgmt : BaseFrgmt(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Both dialogs are built on first use and then reused, so onOk and onSelected are set again on
     * each tap; activity!! throws if the fragment is detached the first time the city dialog is
     * needed.
     */
    private val dialogSendOrderPay by lazy { DialogSendOrderPay(requireContext()) }
    private val dialogSelectCity by lazy { DialogSelectCity(activity!!) }

    override fun layoutId(): Int {
        return R.layout.tab_send
    }

    @SuppressLint("CheckResult")
    override fun init(savedInstanceState: Bundle?) {
        setSwipeBackEnable(false)
        // Only this first form gets the onGetTypeSuccessListener callback that runs getPayOrder;
        // forms rebuilt later by initSendOrderView are created without it.
        layoutContent.addView(SendHelpBuyInfo(this).apply { onGetTypeSuccessListener { getPayOrder() } })
        btnSetting.setOnClickListener(this)
        btnAddress.setOnClickListener(this)
        btnMsg.setOnClickListener(this)
        btnRunnerDoc.setOnClickListener(this)
        rgType.setOnCheckedChangeListener(this)
        btnSubmit.setOnClickListener(this)

        sendMap?.onCreate(savedInstanceState)

        //订单创建成功后重新创建订单界面
        RxBus.asObservable(EventOnCreateedOrder::class.java, false, 0)
                .takeWhile { view != null }
                .bindToLifecycle(view!!)
                .subscribe {
                    // Each EventOnCreateedOrder event rebuilds the form for the type that is
                    // checked now, which throws away what was entered; takeWhile ends the stream
                    // once the fragment has no view.
                    initSendOrderView(rgType.checkedRadioButtonId)
                }

        mapContainer.setScrollView(scrollView)
        // The retry action rebuilds the current form in the same way as a created-order event.
        statusLayout.setOnRetryListener {
            initSendOrderView(rgType.checkedRadioButtonId)
        }
        // A location fix overwrites any city picked in the dialog, using adCode as the city id.
        sendMap.onLocationSuccess {
            //复写城市选择
            user.cityName = it.city
            user.cityId = it.adCode
            XLog.i("xxxxx  " + user.cityId)
            btnAddress.setText(user.cityName)
        }

        // The link data "1" and "2" set here are the values onTextLinkClick tells apart below.
        btnRunnerDoc.setSpanTextLink("《计价标准》", "1", false, getColorEx(R.color.textGray))
        btnRunnerDoc.setSpanTextLink("《跑腿须知》", "2", false, getColorEx(R.color.textGray))
        btnRunnerDoc.setOnTextLinkClickListener(object : SpanTextView.onTextLinkClickListener {

            override fun onTextLinkClick(view: View?, text: String?, position: Int, linkData: String?) {
                // Link data "1" opens the price list; any other value, which here means "2", opens
                // document 1 through CommonApi.
                if (linkData == "1") {
                    start<MyPriceListFrgmt>()
                } else {
                    //显示跑腿知道
                    CommonApi().showDoc(this@SendFrgmt, 1)
                }
            }
        })
    }

    /**
     * 获取待支付订单
     */
    private fun getPayOrder() {
        // Asks the server for unpaid orders without showing a loading state; tag(this) links the
        // request to this fragment.
        MyHttp.url("user_order/needPayOrder")
                .isShowLoadingStatus(false)
                .tag(this)
                .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply {
                    success {
                        JsonObj(it) {
                            statusOK {
                                JsonArr("data") {
                                    // A non-empty data array means an unpaid order exists, so the
                                    // user is sent to OrderPayFrgmt, popping the stack back to
                                    // MainFrgmt.
                                    if (size() > 0) {
                                        startWithPopTo<OrderPayFrgmt>(MainFrgmt::class.java, true)
                                    }
                                }
                            }
                            statusError {
                                showMsg(this)
                            }
                        }
                    }
                })
    }

    /**
     * 根据选择类型切换显示的内容和相关api
     */
    private fun initSendOrderView(checkedRadioButtonId: Int) {
        layoutContent.removeAllViews()
        // Radio ids map to orderType as follows: buy 1, send 2, pick 3, wait 4, all 5. An id not
        // listed leaves layoutContent empty, because the old views were already removed.
        when (checkedRadioButtonId) {
            R.id.rbHelpBuy -> {
                layoutContent.addView(SendHelpBuyInfo(this).apply {
                    orderType = 1
                })
            }
            R.id.rbHelpSend -> {
                layoutContent.addView(SendHelpSendInfo(this).apply {
                    orderType = 2

                })
            }
            R.id.rbHelpPick -> {
                layoutContent.addView(SendHelpPickInfo(this).apply {
                    orderType = 3
                })
            }
            R.id.rbHelpWait -> {
                layoutContent.addView(SendHelpWaitInfo(this).apply {
                    orderType = 4
                })
            }
            R.id.rbHelpAll -> {
                layoutContent.addView(SendHelpAllInfo(this).apply {
                    orderType = 5

                })
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Each time the fragment becomes visible, the map is resumed and requestPermission runs
        // 1000 ms later.
        sendMap?.onResume()
        sendMap?.run {
            postDelay(1000) {
                requestPermission()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        sendMap?.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        sendMap?.destroy()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSetting -> {
                start<SettingFrgmt>()
            }
            R.id.btnMsg -> {
                start<MsgListFrgmt>()
            }
            R.id.btnAddress -> {
                dialogSelectCity.onSelected { province, city ->
                    user.cityName = city.name
                    user.cityId = city.id
                    btnAddress.setText(city.name)
                }.show()
            }
            R.id.btnSubmit -> {
                // If no view with id layoutSend is found, the tap does nothing.
                val baseInfo = view?.findViewById<BaseSendHelpInfo>(R.id.layoutSend) ?: return
                // Types 1 to 3 are checked with checkInfo and then paid at the form's price. Types
                // 4 and 5 are checked with checkQueueInfo and need confirmation first.
                if (baseInfo.orderType < 4) {
                    //判断输入框
                    if (!baseInfo.checkInfo())
                        return

                    dialogSendOrderPay
                            .setPayPrice(baseInfo.price)
                            .onOk {
                                // The form is looked up again when payment is confirmed, and the
                                // dialog's value is parsed as an Int; a value that is not an
                                // integer throws NumberFormatException.
                                view?.findViewById<BaseSendHelpInfo>(R.id.layoutSend)?.submitOrder(it.toString().toInt())
                            }.show()
                } else if (baseInfo.orderType > 3) {
                    if (!baseInfo.checkQueueInfo())
                        return

                    DialogTip(requireActivity())
                            .title("确认提交")
                            .content("提交订单之后订单信息将无法 更改，在跑员未接单之前可取消订单")
                            .onOk {
                                // A thank fee such as "5" opens the payment dialog for that
                                // amount. An empty fee or "0" submits right away with 0.
                                if (baseInfo.thankFee.isNotEmpty() && baseInfo.thankFee != "0") {
                                    dialogSendOrderPay
                                            .setPayPrice(baseInfo.thankFee)
                                            .onOk {
                                                view?.findViewById<BaseSendHelpInfo>(R.id.layoutSend)?.submitOrder(it.toString().toInt())
                                            }.show()
                                } else {
                                    baseInfo.submitOrder(0)
                                }
                            }
                            .show()
                }
            }
        }
    }


    /**
     * 跑腿类型改变
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        initSendOrderView(checkedId)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Results that were cancelled or carry no data are ignored.
        if (data == null || resultCode != Activity.RESULT_OK)
            return
        when (requestCode) {
            REQUEST_SEND_SELECT_COUPON -> {
                val baseInfo = view?.findViewById<BaseSendHelpInfo>(R.id.layoutSend) ?: return
                // getString("ID")!! throws if the result has no ID entry.
                baseInfo.couponId = data.getString("ID")!!
                // An empty ID clears the coupon and shows the hint again; otherwise the DATA
                // amount is shown as a discount, for example "5" is shown as "-5元".
                if (baseInfo.couponId == "") {
                    baseInfo.findViewById<ItemLabelView>(R.id.btnCoupon).rightText("")
                    baseInfo.findViewById<ItemLabelView>(R.id.btnCoupon).rightHintText("选择优惠劵")
                } else {
                    baseInfo.findViewById<ItemLabelView>(R.id.btnCoupon).rightText("-" + data.getString("DATA")!! + "元")
                }
                // The price is recomputed after the coupon changes, whichever branch ran.
                baseInfo.calPrice()
            }
            // Start address result; the end address result below matches it, both carrying an
            // AddressInfo under DATA.
            REQUEST_SEND_SELECT_START_ADDRESS -> {
                val baseInfo = view?.findViewById<BaseSendHelpInfo>(R.id.layoutSend) ?: return
                // The cast throws ClassCastException if DATA is not an AddressInfo.
                val adInfo = data.get("DATA") as AddressInfo
                // address and addressDetail are joined with no separator between them.
                baseInfo.findViewById<AlphaButtonView>(R.id.btnStartAddress).setText(adInfo.address + adInfo.addressDetail)
                baseInfo.startLatitude = adInfo.lat
                baseInfo.startLongitude = adInfo.lng
                baseInfo.startName = adInfo.name
                baseInfo.startPhone = adInfo.phone
                // Setting coordinates alone does not refresh the price; calPrice is called after
                // every pick, and the end-address branch does the same.
                baseInfo.calPrice()
            }
            REQUEST_SEND_SELECT_END_ADDRESS -> {
                val baseInfo = view?.findViewById<BaseSendHelpInfo>(R.id.layoutSend) ?: return
                val adInfo = data.get("DATA") as AddressInfo
                baseInfo.findViewById<AlphaButtonView>(R.id.btnEndAddress).setText(adInfo.address + adInfo.addressDetail)
                baseInfo.endLatitude = adInfo.lat
                baseInfo.endLongitude = adInfo.lng
                baseInfo.endName = adInfo.name
                baseInfo.endPhone = adInfo.phone
                baseInfo.calPrice()
            }
        }
    }
}
