/*
 * Binds one invoice record, held as a JSON wrapper, to a list row. The order summary is handed to
 * a custom group view, and two text blocks are built from the record's fields. The rise flag
 * chooses between a company header and a personal header. The form flag chooses between an email
 * line and a postal recipient block.
 */
package com.mx.lorrero.ui.my.invoice.adapter

import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.ui.widget.MyInvoiceOrderInfoGroup
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.widget.adapter.XBaseAdapter

/**
 * 我的 - 发票列表
 */
class MyInvoiceListAdapter : XBaseAdapter<JsonWrapper>(R.layout.item_my_invoice_list) {

    override fun convert(helper: BaseViewHolder, item: JsonWrapper) {
        val layoutOrderInfo = helper.getView<MyInvoiceOrderInfoGroup>(R.id.layoutOrderInfo)
        layoutOrderInfo.setData(item)

        // A rise value of 1 shows the company name and tax identification number. Any other value
        // prints the fixed personal header and leaves out the tax number line.
        if (item.getInt(JsonFields.RISE) == 1) {
            helper.setText(
                R.id.tvInfo,
                "发票类型:  ${item.getString(JsonFields.TYPE)}" + "\n" +
                        "发票抬头:  ${item.getString(JsonFields.COMPANY)}" + "\n" +
                        "纳税识别号:  ${item.getString(JsonFields.PAY_TAXES)}" + "\n" +
                        "发票内容:  ${item.getString("content")}"
            )
        } else {
            helper.setText(
                R.id.tvInfo,
                "发票类型:  ${item.getString(JsonFields.TYPE)}" + "\n" +
                        "发票抬头:  个人" + "\n" +
                        "发票内容:  ${item.getString("content")}"
            )
        }

        // A form value of 1 shows only the mailbox. Any other value shows name, phone, region and
        // address, where province, city and area are joined with no separator between them.
        if (item.getInt(JsonFields.FORM) == 1) {
            helper.setText(
                R.id.tvReceiveInfo,
                "电子邮箱:  ${item.getString(JsonFields.MAIL_BOX)}"
            )
        } else {
            helper.setText(
                R.id.tvReceiveInfo,
                "收票人姓名:  ${item.getString("user_name")}" + "\n" +
                        "收票人电话:  ${item.getString("phone")}" + "\n" +
                        "收票人地区:  ${item.getString(JsonFields.PROVINCE)}${item.getString(
                            JsonFields.CITY
                        )}${item.getString(JsonFields.AREA)}" + "\n" +
                        "详细地区:  ${item.getString(JsonFields.ADDRESS)}"
            )
        }
    }

}
