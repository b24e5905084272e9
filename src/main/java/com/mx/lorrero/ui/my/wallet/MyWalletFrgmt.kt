/*
 * Shows the wallet screen, where the current balance and a paged list of rows both come from one
 * request to "user/balance". init sets up listHelper so that each load-more calls getData. Each
 * successful response stores the balance on user, shows it in the PriceView, appends the rows,
 * then calls listHelper.complete(). The recharge button opens a child fragment for a result, and a
 * RESULT_OK there resets the list and fetches again. Clicking btnSex hides the keyboard and opens
 * a picker dialog.
 */
package com.mx.lorrero.ui.my.wallet

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.R
import com.mx.lorrero.cons.JsonFields
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.BaseListFrgmt
import com.mx.lorrero.ui.my.wallet.adapter.MyWalletAdapter
import com.mx.lorrero.ui.my.wallet.recharge.MyWalletRechargeFrgmt
import com.mx.lorrero.ui.widget.PriceView
import com.mx.lorrero.ui.widget.dialog.DialogSexPicker
import vc.xandroid.core.exkt.keep2
import vc.xandroid.core.exkt.onClick
import vc.xandroid.core.utils.AppHelper
import vc.xandroid.core.utils.JsonObj
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.widget.text.TextIconView

class MyWalletFrgmt : BaseListFrgmt<JsonWrapper>(), View.OnClickListener {
    override fun layoutId(): Int {
        return R.layout.my_wallet
    }

    /**
     * Built lazily on first click, so activity is read then and the same dialog is reused
     * afterwards.
     */
    private val dialogPicker: DialogSexPicker by lazy { DialogSexPicker(activity) }

    override fun onClick(v: View) {
        if (v.id == R.id.btnSex) {
            AppHelper.getInstance().hideSoftInput(requireView().findViewById<FrameLayout>(R.id.btnSex))
            dialogPicker.show()
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        titleAndBack("我的钱包")
        listHelper
                .isNestedScrollingEnabled(false)
                .emptyView(R.layout.app_empty_view)
                .emptyLoadListener(this)
                .loadMoreListener({ getData() })

        requireView().findViewById<TextIconView>(R.id.btnRecharge).onClick {
            // Request code 0 is never checked; onFragmentResult looks only at resultCode.
            startForResult(MyWalletRechargeFrgmt(), 0)
        }
    }

    override fun getAdapter(): MyWalletAdapter {
        return MyWalletAdapter()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Results other than RESULT_OK leave the balance and the rows as they are.
        if (resultCode == Activity.RESULT_OK) {
            listHelper.setNewData()
            getData()
        }
    }

    override fun getData() {
        MyHttp.url("user/balance")
                .params("page", listHelper.currentPage())
                .isShowLoadingStatus(false)
                .tag(this)
                .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply {
                    success {
                        JsonObj(it) {
                            statusOK {
                                JsonObj("data") {
                                    user.balance = getString(JsonFields.BALANCE)
                                    requireView().findViewById<PriceView>(R.id.tvBalance)
                                        .text(keep2(user.balance.toDouble()))
                                        .boldText()

                                    JsonObj(JsonFields.LIST) {
                                        JsonArr("data") {
                                            JsonObj {
                                                // Each object in list.data becomes one appended row.
                                                listHelper.addData(this)
                                            }
                                        }
                                    }

                                }
                            }
                            // Sits outside statusOK, so loading ends even when the status check
                            // fails.
                            listHelper.complete()
                        }
                    }
                })
    }

}
