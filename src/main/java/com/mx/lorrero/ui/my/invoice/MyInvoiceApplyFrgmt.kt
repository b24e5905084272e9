/*
 * A fragment screen that collects invoice-request details and posts them to "user/addInvoice". An
 * order picker fragment returns the chosen orders through onFragmentResult, which sets orderId.
 * The radio group sets rise and shows or hides the company fields. The invoice-type dialog
 * switches between the mailbox field and the postal fields, and the province dialog fills
 * province, city and area. Tapping btnOk runs post(), which validates the form against those
 * choices and sends every field. On an OK status it returns RESULT_OK and closes.
 */
package com.mx.lorrero.ui.my.invoice

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.entity.ItemInvoiceSelectOrder
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.ui.deleteLastChar
import com.mx.lorrero.ui.isEmpty
import com.mx.lorrero.ui.showMsg
import com.mx.lorrero.ui.widget.dialog.DialogSelectInvoiceType
import com.mx.lorrero.ui.widget.dialog.DialogSelectProvince
import vc.xandroid.core.XToast
import vc.xandroid.core.exkt.gone
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.exkt.value
import vc.xandroid.core.exkt.visible
import vc.xandroid.core.exkt.setFragmentResultEx
import vc.xandroid.core.utils.AppHelper
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.StringHelper
import vc.xandroid.widget.text.AlphaButtonView

//发票申请
class MyInvoiceApplyFrgmt: BaseFrgmt() {
    /**
     * Stays empty until the picker returns at least one order. It then holds a single id or a
     * comma-joined list of ids, and post() refuses to submit while it is empty.
     */
    private var orderId = ""
    /**
     * province, city and area are always set together by the province dialog, but post() checks
     * only province for emptiness.
     */
    var province = ""
    var city = ""
    var area = ""
    /**
     * 1 means the company radio is checked and 2 the person radio. It starts at 2, so the company
     * and tax fields are not required until the company radio is chosen. It is sent as RISE.
     */
    private var rise = 2

    override fun init(bundle: Bundle?) {
        titleAndBack("收票人信息")
        view!!.findViewById<RadioGroup>(R.id.rgRise).setOnCheckedChangeListener { _, checkedId ->
            return@setOnCheckedChangeListener when (checkedId) {
                R.id.rbCompany -> {
                    rise = 1
                    // Only the company choice shows the company name and tax fields that post()
                    // then requires.
                    visible(view!!.findViewById<FrameLayout>(R.id.layoutCompany),view!!.findViewById<FrameLayout>(R.id.layoutPayTaxes))
                }
                R.id.rbPerson -> {
                    rise = 2
                    gone(view!!.findViewById<FrameLayout>(R.id.layoutCompany),view!!.findViewById<FrameLayout>(R.id.layoutPayTaxes))
                }
                else -> Unit
            }
        }
        view!!.findViewById<AlphaButtonView>(R.id.btnSelectOrder).onClick {
            val fragment = MyInvoiceSelectOrderListFrgmt()
            // Passes the current selection so the picker can start from it. The result comes back
            // in onFragmentResult with request code 0.
            fragment.arguments = getBundleByArguments("DATA" to selectedList)
            startForResult(fragment, 0)
        }

        view!!.findViewById<AlphaButtonView>(R.id.btnSelectInvoiceType).onClick {
            // The chosen type's text becomes the button text. post() later compares that text with
            // "电子发票" to pick the fields to validate and the FORM value.
            dialogSelectInvoiceType.onOk {
                view!!.findViewById<AlphaButtonView>(R.id.btnSelectInvoiceType).hint = ""
                view!!.findViewById<AlphaButtonView>(R.id.btnSelectInvoiceType).text = "$it"
                // The receiving-info block stays hidden until a type has been chosen.
                visible(view!!.findViewById<LinearLayout>(R.id.layoutReceiveInfo))
                when("$it"){
                    "电子发票"->{
                        visible(view!!.findViewById<FrameLayout>(R.id.layoutMailbox))
                        gone(
                            view!!.findViewById<FrameLayout>(R.id.layoutUserNme),
                            view!!.findViewById<FrameLayout>(R.id.layoutPhone),
                            view!!.findViewById<FrameLayout>(R.id.layoutSelectAddress),
                            view!!.findViewById<FrameLayout>(R.id.layoutSelectAddress),
                            view!!.findViewById<FrameLayout>(R.id.layoutDetailAddress)
                        )
                    }
                    else->{
                        gone(view!!.findViewById<FrameLayout>(R.id.layoutMailbox))
                        visible(
                            view!!.findViewById<FrameLayout>(R.id.layoutUserNme),
                            view!!.findViewById<FrameLayout>(R.id.layoutPhone),
                            view!!.findViewById<FrameLayout>(R.id.layoutSelectAddress),
                            view!!.findViewById<FrameLayout>(R.id.layoutSelectAddress),
                            view!!.findViewById<FrameLayout>(R.id.layoutDetailAddress)
                        )
                    }
                }
            }.show()
        }

        view!!.findViewById<AlphaButtonView>(R.id.btnSelectAddress).onClick {
            // Hides the soft keyboard before the province picker opens.
            AppHelper.getInstance().hideSoftInput(it)
            dialogSelect.onSelected { province, city, area ->
                this.province = province
                this.city = city
                this.area = area
                // The button shows the three parts joined with no separator, while the fields keep
                // them apart for the request.
                view!!.findViewById<AlphaButtonView>(R.id.btnSelectAddress).text = "$province$city$area"
            }.show()
        }
        view!!.findViewById<Button>(R.id.btnOk).onClick { post() }
    }

    /**
     * Checks run in a fixed order: order first, then company fields, then type-specific fields.
     * Only a missing order or a bad phone number shows a toast; the other failures return
     * silently.
     */
    private fun post(){
        if (orderId == "") {
            XToast.show("请选择订单号")
            return
        }
        if (rise==1){
            // Both fields must be filled; either one empty stops the request, and no message is shown.
            if (view!!.findViewById<EditText>(R.id.etCompany).isEmpty() || view!!.findViewById<EditText>(R.id.etPayTaxes).isEmpty()) return
        }
        // The button text decides the branch, so an unchosen type falls into the postal branch.
        if (view!!.findViewById<AlphaButtonView>(R.id.btnSelectInvoiceType).value() == "电子发票"){
            if (view!!.findViewById<EditText>(R.id.etMailbox).isEmpty()) return
        }else{
            // The submit stops when any postal field is empty; a filled form then reaches the phone
            // check.
            if (view!!.findViewById<EditText>(R.id.etUserNme).isEmpty() || view!!.findViewById<EditText>(R.id.etPhone).isEmpty() ||
                view!!.findViewById<EditText>(R.id.etUserNme).isEmpty() || province.isEmpty() || view!!.findViewById<EditText>(R.id.etAddress).isEmpty()) return
            // The phone format is checked only after every postal field is non-empty.
            if (!stringHelper.isMobile(view!!.findViewById<EditText>(R.id.etPhone).value())) {
                XToast.show("请输入正确的手机号")
                return
            }
        }
        // Every field is sent whatever the type or rise, so hidden fields still send their current
        // text. FORM is 1 for "电子发票" and 2 otherwise.
        MyHttp.url("user/addInvoice")
            .params(ParamsFields.ORDER_ID,orderId)
            .params(ParamsFields.RISE,rise)
            .params(ParamsFields.COMPANY,view!!.findViewById<EditText>(R.id.etCompany).value())
            .params(ParamsFields.PAY_TAXES,view!!.findViewById<EditText>(R.id.etPayTaxes).value())
            .params(ParamsFields.FORM,if (view!!.findViewById<AlphaButtonView>(R.id.btnSelectInvoiceType).value() == "电子发票") 1 else 2)
            .params(ParamsFields.MAILBOX,view!!.findViewById<EditText>(R.id.etMailbox).value())
            .params(ParamsFields.USER_NAME,view!!.findViewById<EditText>(R.id.etUserNme).value())
            .params(ParamsFields.PHONE,view!!.findViewById<EditText>(R.id.etPhone).value())
            .params(ParamsFields.PROVINCE,province)
            .params(ParamsFields.CITY,city)
            .params(ParamsFields.AREA,area)
            .params(ParamsFields.ADDRESS,view!!.findViewById<EditText>(R.id.etAddress).value())
            .tag(this)
            .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply {
                success {
                    JsonObj(it){
                        // The server message is shown before the status is checked, so it appears
                        // on both success and failure.
                        showMsg(this)
                        // The fragment sends RESULT_OK and closes only on an OK status. On other
                        // statuses it stays open after the server message is shown.
                        statusOK{
                            setFragmentResultEx(Activity.RESULT_OK)
                            pop()
                        }
                    }
                }
            })
    }

    /**
     * Each dialog is created on first use and then reused for the fragment's lifetime. The
     * province dialog needs the host activity at that moment.
     */
    private val dialogSelectInvoiceType: DialogSelectInvoiceType by lazy { DialogSelectInvoiceType(this) }
    private val dialogSelect: DialogSelectProvince by lazy { DialogSelectProvince(activity!!) }
    /**
     * Kept between picker launches so a reopened picker receives the last confirmed selection.
     */
    private var selectedList = mutableListOf<ItemInvoiceSelectOrder>()
    /**
     * Used only for the phone-format check in post().
     */
    private val stringHelper: StringHelper by lazy { StringHelper() }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Any result code other than RESULT_OK is ignored, so cancelling the order picker keeps the
        // previous selection and orderId.
        if (resultCode == Activity.RESULT_OK){
            // Expects the picker to return a bundle carrying a non-null "DATA" list.
            selectedList = data!!.getParcelableArrayList<ItemInvoiceSelectOrder>("DATA")!!
            // One order shows its number on the button and uses its id; for example, an order with
            // id 5 gives orderId "5".
            orderId = if (selectedList.size ==1) {
                view!!.findViewById<AlphaButtonView>(R.id.btnSelectOrder).text = selectedList[0].no
                "${selectedList[0].id}"
            }else if (selectedList.size >1){
                view!!.findViewById<AlphaButtonView>(R.id.btnSelectOrder).hint = "已选择"
                view!!.findViewById<AlphaButtonView>(R.id.btnSelectOrder).text = "已选择"
                // comma-separated ids of all selected orders
                val builder = StringBuilder()
                // Each id is followed by a comma, so ids 5, 7 and 9 build "5,7,9," before
                // deleteLastChar is applied to the builder.
                selectedList.map { builder.append(it.id).append(",") }
                builder.deleteLastChar().toString()
            }else {
                // An empty selection resets the button and orderId, so post() blocks again until
                // an order is chosen.
                view!!.findViewById<AlphaButtonView>(R.id.btnSelectOrder).hint = "选择订单号"
                view!!.findViewById<AlphaButtonView>(R.id.btnSelectOrder).text = ""
                ""
            }
        }
    }

    /**
     * The layout supplies every view id looked up in this class.
     */
    override fun layoutId(): Int = R.layout.my_invoice_apply
}
