package com.mx.lorrero

import android.os.Bundle
import com.mx.lorrero.ui.MainFrgmt
import com.mx.lorrero.ui.login.LoginFrgmt
import com.mx.lorrero.utils.UserHelper
import vc.xandroid.core.XBaseActivity

/**
 * The launcher: the login screen when nobody is logged in, else the home screen.
 */
class MainActivity : XBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The root is chosen once, at creation, from whether a token is stored.
        loadRootFragment(R.id.container, if (UserHelper.getInstance().isNotLogin()) LoginFrgmt() else MainFrgmt())
    }
}
