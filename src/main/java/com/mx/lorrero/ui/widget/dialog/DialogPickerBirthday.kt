/*
 * Wraps a year-month-day picker that is built on the first show and reused afterwards. The confirm
 * button makes the picker report its date, which is formatted as yyyy-MM-dd and handed to the
 * callback set through onSelected. That callback must be set before a date is confirmed, since the
 * lateinit property would otherwise throw.
 */
package com.mx.lorrero.ui.widget.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.mx.lorrero.R
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.utils.DateHelper
import vc.xandroid.widget.text.AlphaButtonView
import java.util.Calendar
import java.util.Date

class DialogPickerBirthday(val context: Context?) {

	private lateinit var pvOptions: TimePickerView
	fun show() {
		//时间选择器
		if (!::pvOptions.isInitialized) {
			//因为系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
			val beginCalendar = Calendar.getInstance()
			// Month 0 is January, so the picker opens on 1 Jan 1990.
			beginCalendar.set(1990, 0, 1)

			//因为系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
			val startDate = Calendar.getInstance()
			startDate.set(1960, 0, 1)

			val endDate = Calendar.getInstance()
			// Selectable dates run from 1 Jan 1960 to 1 Jan 2018.
			endDate.set(2018, 0, 1)

			pvOptions = TimePickerBuilder(context, object : OnTimeSelectListener {
				override fun onTimeSelect(date: Date?, v: View?) {
					val sel = DateHelper().format(date, "yyyy-MM-dd")
					onSelectListener(sel)
				}
			})
				.setLayoutRes(R.layout.dialog_select_birthday, object : CustomListener {
					override fun customLayout(v: View?) {
						// The custom layout must supply tvSubmit and ivClose, or these lookups
						// fail.
						val tvSubmit = v!!.findViewById<TextView>(R.id.tvSubmit)
						val tvCancel = v.findViewById<AlphaButtonView>(R.id.ivClose)
						tvSubmit.setOnClickListener {
							// returnData fires onTimeSelect above, so 1 March 1990 reaches the
							// callback as "1990-03-01" before the picker closes.
							pvOptions.returnData()
							pvOptions.dismiss()
						}
						tvCancel.setOnClickListener { pvOptions.dismiss() }
					}
				})
				.setType(booleanArrayOf(true, true, true, false, false, false))
				.setDividerColor(Color.BLACK)
				.setTextColorCenter(Color.BLACK)
				.setContentTextSize(16)
				.setCancelColor(R.color.textGray.getColorEx())
				.setSubmitColor(R.color.TextOrange.getColorEx())
				.setOutSideCancelable(true)
				.isCyclic(true)
				.setDate(beginCalendar)
				.setRangDate(startDate, endDate)
				.setLineSpacingMultiplier(2.6f)
				.setItemVisibleCount(9)
				.build()
		}
		pvOptions.show()
	}

	private lateinit var onSelectListener: (String) -> Unit
	fun onSelected(listenr: (String) -> Unit): DialogPickerBirthday {
		onSelectListener = listenr
		return this
	}

}
