/*
 * Shows the user's messages in a list fragment built on BaseListFrgmt. init sets the title, adds a
 * header note above the rows, and installs a click handler that switches a message between its
 * two-line preview and its full text. getData requests user/message and adds each object of the
 * nested data array to listHelper before calling show.
 */
package com.mx.lorrero.ui.send.msg

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.BaseListFrgmt
import com.mx.lorrero.ui.send.msg.adapter.MsgListAdapter
import vc.xandroid.core.exkt.getColorEx
import vc.xandroid.core.exkt.pt2px
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.show

class MsgListFrgmt : BaseListFrgmt<JsonWrapper>() {
    override fun getAdapter(): MsgListAdapter {
        return MsgListAdapter()
    }

    override fun layoutId(): Int {
        return R.layout.send_msg_list
    }

    override fun init(bundle: Bundle?) {
        titleAndBack("消息通知")
        val tvHeader = TextView(activity)
        tvHeader.text = "只显示最近30天的消息~~~"
        // COMPLEX_UNIT_PX takes the value pt2px has already converted, so the size is not scaled a
        // second time as sp would be.
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, pt2px(28f))
        tvHeader.setTextColor(getColorEx(R.color.textGray))
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.topMargin = pt2px(29f).toInt()
        tvHeader.layoutParams = params
       tvHeader.setGravity(Gravity.CENTER_HORIZONTAL)
        listHelper.adapter.addHeaderView(tvHeader)

        // The row's root view is cast to LinearLayout, so a row with any other root type would
        // throw ClassCastException here.
        listHelper.onItemClickListener { view, position, data ->
            val llItem = view as LinearLayout



            val tvContent = llItem.findViewById<TextView>(R.id.tvContent)

            //等控件完成布局后再判断文字是否被截断
            tvContent.post {

                //获取文字布局
                val layout = tvContent.layout
                // layout stays null until the TextView has been measured; in that case the click
                // changes nothing.
                if (layout != null) {

                    //StaticLayout.getEllipsisCount(int line) -> int，得到给定行中省略的字符数，如果行没有ellipsized，则为0
                    //当前文字内容是否被裁减
                    if (layout.getEllipsisCount(layout.lineCount - 1) > 0) {

                        //文字内容被裁减 显示全部
                        tvContent.maxHeight = tvContent.resources!!.displayMetrics.heightPixels
                        val  tvDetail = llItem.findViewById<TextView>(R.id.tvDetail)
                        tvDetail.text = "收回"

                        llItem.findViewById<ImageView>(R.id.ivArrowIcon)
                            .setImageResource(R.mipmap.arrow_down)
                    }else {


                        // A short message that was never cut also lands here, so clicking it just
                        // reapplies the two-line cap and the collapsed labels.
                        tvContent.maxLines = 2
                        val tvDetail = llItem.findViewById<TextView>(R.id.tvDetail)
                        tvDetail.text = "查看详情"
                        llItem.findViewById<ImageView>(R.id.ivArrowIcon)  .setImageResource(R.mipmap.arrow_more)
                    }



                }


            }

        }
    }

    /**
     * The request is tagged with this fragment, and show runs only inside statusOK, after every
     * item is added, so a failed status leaves the list untouched.
     */
    override fun getData() {
        MyHttp.url("user/message").tag(this)
            .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).success {
                JsonObj(it) {
                    statusOK {
                        JsonObj("data") {
                            // Walks the array "data" inside the object "data"; each element is
                            // passed to listHelper.addData as its own JsonWrapper.
                            JsonArr("data") {
                                JsonObj {
                                    listHelper.addData(this)
                                }
                            }
                        }
                        listHelper.show()
                    }
                }
            })
    }
}
