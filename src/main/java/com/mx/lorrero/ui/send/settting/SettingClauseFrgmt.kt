/*
 * Lists four legal and privacy document rows; tapping a row opens a document through
 * CommonApi.showDoc. The fragment itself is the click listener for every row. onClick chooses the
 * document number from the tapped view's id.
 */
package com.mx.lorrero.ui.send.settting

import android.os.Bundle
import android.view.View
import com.mx.lorrero.R
import com.mx.lorrero.ui.BaseFrgmt
import com.mx.lorrero.utils.CommonApi
import vc.xandroid.widget.text.ItemLabelView

class  SettingClauseFrgmt : BaseFrgmt(), View.OnClickListener {


    override fun layoutId(): Int {
        return R.layout.send_setting_clause
    }

    override fun init(savedInstanceState: Bundle?) {

        titleAndBack("法律条款和隐私政策")

        requireView().findViewById<ItemLabelView>(R.id.btnRegistAgreement)
            .setOnClickListener(this)
        requireView().findViewById<ItemLabelView>(R.id.btnPrivacyPolicy)
            .setOnClickListener(this)
        requireView().findViewById<ItemLabelView>(R.id.btnRechargeAgreement)
            .setOnClickListener(this)
        requireView().findViewById<ItemLabelView>(R.id.btnNotes)
            .setOnClickListener(this)


    }

    override fun onClick(v: View) {
        // Any id other than the four rows falls through without action.
        when (v.id) {
            R.id.btnRegistAgreement -> {
                // The number tells showDoc which document to open. Each row passes its own value,
                // and each tap creates a new CommonApi.
                CommonApi().showDoc(this@SettingClauseFrgmt, 6)
            }
            R.id.btnPrivacyPolicy -> {
                CommonApi().showDoc(this@SettingClauseFrgmt,4)
            }
            R.id.btnRechargeAgreement -> {
                CommonApi().showDoc(this@SettingClauseFrgmt,22)
            }
            R.id.btnNotes -> {
                CommonApi().showDoc(this@SettingClauseFrgmt,25)
            }

        }
    }
}
