/*
 * Bottom dialog for rating an order. orderInfo stores the order id and status and shows the order
 * number. The OK button then sends the id and the rating to the comment endpoint. On a success
 * status it broadcasts the stored id and status over RxBus and closes; on an error status it shows
 * the message.
 */
package com.mx.lorrero.ui.widget.dialog

import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.ParamsFields
import com.mx.lorrero.entity.EventRefreshOderStatus
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonDialogCallback
import com.mx.lorrero.ui.showMsg
import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.rxbus.RxBus

class DialogCommentOrder(frgm: XBaseFragment) : BaseBottomDialog(frgm.context) {

	override fun onCreateContentView(): View? {
		return createPopupById(R.layout.dialog_comment_order)
	}

	/**
	 * These lazy delegates are declared above the init block so that they exist when init reads
	 * btnOk.
	 */
	private val btnOk: Button by lazy { contentView.findViewById<Button>(R.id.btnOk) }
	internal val ratingBar: RatingBar by lazy { contentView.findViewById<RatingBar>(R.id.ratingBar) }
	private val tvOrderNo: TextView by lazy { contentView.findViewById<TextView>(R.id.tvOrderNo) }

	init {
		btnOk.onClick {
			// The rating is cut to an Int, so 3.5 stars is sent as 3. orderId is read at click
			// time, so it must be set through orderInfo first, or 0 is sent.
			MyHttp.url("user_order/comment")
				.params(ParamsFields.ORDER_ID, orderId)
				.params(ParamsFields.SCORE, ratingBar.rating.toInt())
				.tag(frgm)
				.execute(MyJsonDialogCallback<JSONObject>(JSONObject::class.java, true).also { callback ->
					callback.success {
						JsonObj(it) {
							statusOK {
								// orderStatus is passed on unchanged; this dialog never alters it.
								RxBus.post(EventRefreshOderStatus(orderId, orderStatus))
								dismiss()
							}
							statusError {
								showMsg(this)
							}
						}
					}
				})
		}

		setCloseViewId(R.id.ivClose)
	}

	var orderId = 0
	var orderStatus = 0
	/**
	 * Returns this so the call can be chained before the dialog is shown.
	 */
	fun orderInfo(orderId: Int, orderStatus: Int, orderNo: String): DialogCommentOrder {
		this.orderId =  orderId
		this.orderStatus = orderStatus
		tvOrderNo.text = "订单编号：$orderNo"
		return this
	}

}
