/*
 * Lists the orders the user can pick for invoicing, with a tick box on each row. Clicking a row
 * toggles that order both in selectedList and in its own isSelected flag. The listener then
 * redraws only that row, so convert shows the new state.
 */
package com.mx.lorrero.ui.my.invoice.adapter

import android.widget.CheckBox
import com.mx.lorrero.R
import com.mx.lorrero.entity.ItemInvoiceSelectOrder
import vc.xandroid.core.adapter.base.BaseViewHolder
import vc.xandroid.widget.adapter.XBaseAdapter

/**
 * 我的 - 开票 - 订单列表
 */
class MyInvoiceSelectOrderListAdapter :
    XBaseAdapter<ItemInvoiceSelectOrder>(R.layout.item_my_invoice_select_order_list) {

    /**
     * Holds the picked orders in click order. The contains and remove calls depend on how the item
     * type defines equality.
     */
    var selectedList = mutableListOf<ItemInvoiceSelectOrder>()

    init {
        setOnItemClickListener { adapter, view, position ->
            with(getItem(position)!!) {
                // The membership test decides the direction of the toggle, and isSelected is set
                // to match, so the list and the flag change together.
                if (selectedList.contains(this)) {
                    selectedList.remove(this)
                    isSelected = false
                    notifyItemChanged(position)
                } else {
                    selectedList.add(this)
                    isSelected = true
                    notifyItemChanged(position)
                }
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: ItemInvoiceSelectOrder) {
        helper.setText(R.id.tvType, item.typeText)
            .setText(R.id.tvOrderTime, "生成订单时间: ${item.time}")
            .setText(R.id.tvPrice, "订单金额:  ${item.amount}")
            .setText(R.id.tvNo, "订单编号:  ${item.no}")

        // The tick state is read from the item's flag on every bind, so recycled rows do not carry
        // over the state of an earlier item.
        helper.getView<CheckBox>(R.id.cbCheck).isChecked = item.isSelected
    }
}
