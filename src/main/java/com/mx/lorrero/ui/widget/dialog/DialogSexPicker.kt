/*
 * Wraps a single-wheel options picker over a fixed two-item list. The picker is built on the first
 * show() and reused on later calls. A caller registers a callback through onSelected and then
 * calls show(). When a choice is confirmed, the picker's select listener maps the wheel index back
 * into items and passes that ItemPicker to the callback.
 */
package com.mx.lorrero.ui.widget.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.mx.lorrero.R
import com.mx.lorrero.entity.ItemPicker
import vc.xandroid.widget.text.AlphaButtonView

class DialogSexPicker(val context: Context?) {

     private lateinit var pvOptions: OptionsPickerView<ItemPicker>
     /**
      * This is lateinit, so onSelected must be called before a choice is confirmed; otherwise
      * invoking it throws UninitializedPropertyAccessException.
      */
     private lateinit var onSelectListener:((Item:ItemPicker) -> Unit)

    private var items: List<ItemPicker> = mutableListOf<ItemPicker>(
        ItemPicker(
            "1",
            "男"
        ),
        ItemPicker(
            "2",
            "女"
        )
    )

    fun show(){
        // The guard builds the picker only once, so the layout, listeners and items are wired a
        // single time however often show() is called.
        if(!this::pvOptions.isInitialized){
            pvOptions  = OptionsPickerBuilder(context,
                OnOptionsSelectListener { options1, options2, options3, v  -> //返回的分别是三个级别的选中位置
                    onSelectListener.invoke(items[options1])
                })
                .setLayoutRes(R.layout.dialog_select_sex,CustomListener { v ->
                    val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
                    val btnClose = v.findViewById<AlphaButtonView>(R.id.btnClose)
                    tvTitle.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(view: View?) {
                            // returnData pushes the current wheel position to the
                            // OnOptionsSelectListener, which fires the callback. For example, the
                            // second row gives options1 = 1, which maps to the item with id "2".
                            pvOptions.returnData()
                            pvOptions.dismiss()
                        }
                    })
                    btnClose.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(view: View?) {
                            pvOptions.dismiss()
                        }
                    })
                })
                .setOutSideCancelable(false)
                .setLineSpacingMultiplier(2.6f)
                .setItemVisibleCount(5)
                .build();
            // Only the first level is filled, so options2 and options3 are unused by the select
            // listener.
            pvOptions.setPicker(items);
        }
           //选项选择器
        pvOptions.show()
    }


   /**
    * Returns this so calls can chain, as in DialogSexPicker(ctx).onSelected { ... }.show().
    */
   fun onSelected(listenr:((item:ItemPicker)->Unit)):DialogSexPicker{
        this.onSelectListener = listenr
        return this
    }


}
