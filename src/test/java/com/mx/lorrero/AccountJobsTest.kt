package com.mx.lorrero

import com.mx.lorrero.ui.MainFrgmt
import com.mx.lorrero.ui.login.LoginFrgmt
import com.mx.lorrero.utils.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The account jobs, run from the launcher activity against the stand-in server. */
class AccountJobsTest : AppTestBase() {

    @Test
    fun j1_logInWithPhoneAndPassword() {
        val u = server.addUser("13800000001", password = "secret1")
        launch()
        assertTrue(top is LoginFrgmt)
        type(R.id.etPhone, "1380000000")
        type(R.id.etPwd, "secret1")
        click(R.id.btnOk)
        assertEquals("请输入正确的手机号", lastToast())
        type(R.id.etPhone, "13800000001")
        click(R.id.btnOk)
        waitForTop<MainFrgmt>()
        assertEquals(u.token, UserHelper.getInstance().get().token)
        assertFalse(UserHelper.getInstance().isNotLogin())
        assertEquals(1, activity.fragmentStack.size)
    }
}
