/*
 * Robolectric tests of the account flows. Each test sets up users or answers on the server object,
 * drives the app through the screen helpers of AppTestBase, and then checks the top fragment,
 * toasts, the locally stored user and the server-side records. The private helpers bundle repeated
 * steps: requesting an SMS code, filling the register form, tapping a span link, opening settings,
 * answering the album picker and making a photo file.
 */
package com.mx.lorrero

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.alipay.sdk.app.AuthTask
import com.contrarywind.view.WheelView
import com.mx.lorrero.ui.DocFrgmt
import com.mx.lorrero.ui.MainFrgmt
import com.mx.lorrero.ui.login.FindPwdFrgmt
import com.mx.lorrero.ui.login.LoginFrgmt
import com.mx.lorrero.ui.login.RegistFrgmt
import com.mx.lorrero.ui.my.MyInfoFrgmt
import com.mx.lorrero.ui.send.settting.SettingChangePhoneFrgmt
import com.mx.lorrero.ui.send.settting.SettingChangePwdFrgmt
import com.mx.lorrero.ui.send.settting.SettingClauseFrgmt
import com.mx.lorrero.ui.send.settting.SettingFrgmt
import com.mx.lorrero.ui.send.settting.SettingSuggestFrgmt
import com.mx.lorrero.ui.widget.ImagesPaneView
import com.mx.lorrero.ui.widget.topbar.TopBar
import com.mx.lorrero.utils.UserHelper
import com.umeng.socialize.UMShareAPI
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The account jobs, run from the launcher activity against the stand-in server. */
class AccountJobsTest : AppTestBase() {

    @Test
    fun j1_logInWithPhoneAndPassword() {
        val u = server.addUser("13800000001", password = "secret1")
        launch()
        assertTrue(top is LoginFrgmt)
        // A ten-digit number is rejected with the "请输入正确的手机号" toast before any login happens. The
        // password typed here stays in place for the retry.
        type(R.id.etPhone, "1380000000")
        type(R.id.etPwd, "secret1")
        click(R.id.btnOk)
        assertEquals("请输入正确的手机号", lastToast())
        type(R.id.etPhone, "13800000001")
        click(R.id.btnOk)
        waitForTop<MainFrgmt>()
        assertEquals(u.token, UserHelper.getInstance().get().token)
        assertFalse(UserHelper.getInstance().isNotLogin())
        // Only MainFrgmt is expected on the stack, so the login screen must have been removed and
        // not just covered.
        assertEquals(1, activity.fragmentStack.size)
    }

    /** Types the phone, taps 获取验证码 and reads the code the server sent. */
    private fun smsCode(mobile: String): String {
        type(R.id.etPhone, mobile)
        click(R.id.btnCode)
        // The code reaches the server asynchronously. It is read again once the wait sees it.
        waitFor("SMS code") { server.smsCode(mobile) != null }
        return server.smsCode(mobile)!!
    }

    /** Fills the register/bind form (J2) and submits it. */
    private fun register(mobile: String, pwd: String, invite: String = "") {
        type(R.id.etCode, smsCode(mobile))
        type(R.id.etPwd, pwd)
        type(R.id.etInvite, invite)
        click(R.id.btnRegist)
    }

    /** Taps the link on [link] in the text view [id]. */
    private fun clickLink(id: Int, link: String) {
        val tv = v<TextView>(id)
        (tv.text as Spanned).let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).single { s.getSpanStart(it) == s.indexOf(link) }.onClick(tv) }
        idle()
    }

    private fun settings() {
        launchLoggedIn()
        click(R.id.btnSetting)
        waitForTop<SettingFrgmt>()
    }

    private fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /**
     * A real 64×48 JPEG, so the upload carries actual image bytes.
     */
    private fun photo(): File = File.createTempFile("photo", ".jpg").also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }

    /** The user picks these files in the album: the result path the app registered with Album. */
    private fun pick(vararg files: File): Intent {
        // The app's start of the album is taken as the next started activity. sResult.onAction
        // then delivers the chosen files as if the user had picked them.
        val album = shadowOf(activity).nextStartedActivity
        assertEquals(AlbumActivity::class.java.name, album.component!!.className)
        AlbumActivity.sResult.onAction(ArrayList(files.map { f -> AlbumFile().apply { path = f.path } }))
        idle()
        return album
    }

    @Test
    fun j2_registerWithSmsCodeAndInvitationCode() {
        val inviter = server.addUser("13800000001")
        launch()
        click(R.id.btnRegist)
        waitForTop<RegistFrgmt>()
        val code = smsCode("13900000002")
        // After the code is sent, the button shows a countdown starting at 59s and stays disabled.
        waitFor("countdown") { text(R.id.btnCode) == "重新获取(59s)" }
        assertFalse(v<View>(R.id.btnCode).isEnabled)
        type(R.id.etCode, code)
        type(R.id.etPwd, "pass123")
        type(R.id.etInvite, inviter.invitationCode)
        click(R.id.btnRegist)
        waitForTop<LoginFrgmt>()
        assertEquals("注册成功", lastToast())
        // The invitation code must link the new account to the inviter on the server.
        assertEquals(inviter.id, server.user("13900000002")!!.inviterId)
        // After registering, the phone is expected in local storage even though the app returns to
        // the login screen.
        assertEquals("13900000002", UserHelper.getInstance().get().phone)
    }

    @Test
    fun j3_resetForgottenPassword() {
        server.addUser("13800000001", password = "old123")
        launch()
        click(R.id.btnFindPwd)
        waitForTop<FindPwdFrgmt>()
        type(R.id.etCode, smsCode("13800000001"))
        type(R.id.etPwd, "new456")
        click(R.id.btnRegist)
        waitForTop<LoginFrgmt>()
        // The forgot-password screen must be popped, leaving only LoginFrgmt.
        assertEquals(listOf(LoginFrgmt::class.java), activity.fragmentStack.map { it.javaClass })
        assertEquals("密码重置成功", lastToast())
        type(R.id.etPhone, "13800000001")
        type(R.id.etPwd, "new456")
        click(R.id.btnOk)
        waitForTop<MainFrgmt>()
        assertEquals(server.user("13800000001")!!.token, UserHelper.getInstance().get().token)
    }

    @Test
    fun j4_weChatSignInBindsAPhoneFirst() {
        launch()
        // Set before each tap. The first sign-in, with an unknown uid, leads to the bind form. The
        // second, once the uid is bound to the new phone, goes straight to MainFrgmt.
        UMShareAPI.nextAccount = mapOf("uid" to "wx-openid-1")
        click(R.id.btnWx)
        waitForTop<RegistFrgmt>()
        register("13900000004", "pass123")
        waitForTop<LoginFrgmt>()
        assertEquals("wx-openid-1", server.user("13900000004")!!.wechat)
        UMShareAPI.nextAccount = mapOf("uid" to "wx-openid-1")
        click(R.id.btnWx)
        waitForTop<MainFrgmt>()
        assertEquals(server.user("13900000004")!!.token, UserHelper.getInstance().get().token)
    }

    @Test
    fun j5_alipaySignInBindsAnExistingPhone() {
        server.addUser("13800000005", password = "pass555")
        launch()
        // Same flow as j4, but with an existing phone, so the toast reports binding instead of
        // registration.
        AuthTask.nextAuthCode = "ali-user-5"
        click(R.id.btnAli)
        waitForTop<RegistFrgmt>()
        register("13800000005", "pass555")
        waitForTop<LoginFrgmt>()
        assertEquals("绑定成功", lastToast())
        AuthTask.nextAuthCode = "ali-user-5"
        click(R.id.btnAli)
        waitForTop<MainFrgmt>()
        assertEquals(server.user("13800000005")!!.token, UserHelper.getInstance().get().token)
    }

    @Test
    fun j6_readEachLinkedDocument() {
        // server.documents maps an id to a pair of title and content. Each opened DocFrgmt must
        // show both, then back returns to the previous screen.
        fun read(id: Int, open: () -> Unit) {
            open()
            val doc = waitForTop<DocFrgmt>()
            assertEquals(server.documents[id]!!.first, doc.requireView().findViewById<TopBar>(R.id.topBar).title())
            assertEquals(server.documents[id]!!.second, doc.arguments!!.getString("CONTENT"))
            activity.onBackPressed(); idle()
        }
        launch()
        read(3) { clickLink(R.id.tvAgreement, "《注册协议》") }
        // The second agreement link lives on the register screen's tvAgreement.
        click(R.id.btnRegist)
        read(4) { clickLink(R.id.tvAgreement, "《隐私政策》") }
        launchLoggedIn()
        read(1) { clickLink(R.id.btnRunnerDoc, "《跑腿须知》") }
        click(R.id.btnSetting)
        read(2) { click(R.id.btnQuestion) }
        read(7) { click(R.id.btnAboutUs) }
        click(R.id.btnClause)
        waitForTop<SettingClauseFrgmt>()
        // Each entry pairs a clause button with the document id it must open.
        mapOf(R.id.btnRegistAgreement to 6, R.id.btnPrivacyPolicy to 4, R.id.btnRechargeAgreement to 22, R.id.btnNotes to 25)
                .forEach { (button, id) -> read(id) { click(button) } }
    }

    @Test
    fun j7_logOutBackToLogin() {
        settings()
        click(R.id.btnLoginOut)
        waitForTop<LoginFrgmt>()
        assertEquals(1, activity.fragmentStack.size)
        assertTrue(UserHelper().isNotLogin())
        // After logout the login form is expected to keep the last phone number.
        assertEquals("13800000001", text(R.id.etPhone))
    }

    @Test
    fun j8_myHeaderFromServer() {
        val u = launchLoggedIn()
        // Only the server record changes. The header must pick up the new name by fetching it.
        u.name = "小明"
        u.portrait = server.ossEndpoint + "/static/icon.png"
        val my = my()
        waitFor("header") { my.requireView().findViewById<TextView>(R.id.tvName).text == "小明" }
        assertEquals(u.portrait, UserHelper().get().icon)
    }

    @Test
    fun j9_editNicknameSexAndBirthday() {
        val u = launchLoggedIn()
        val my = my()
        my.requireView().findViewById<View>(R.id.ivIcon).performClick()
        waitForTop<MyInfoFrgmt>()
        type(R.id.etNickName, "阿花")
        click(R.id.btnSex)
        ShadowDialog.getLatestDialog().apply {
            // Item 1 of the first wheel is expected to give "女". The birthday dialog is confirmed
            // unchanged, and the test expects 1990-01-01 to be saved.
            findViewById<WheelView>(R.id.options1).setCurrentItem(1)
            findViewById<View>(R.id.tvTitle).performClick()
        }
        click(R.id.btnBirthday)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("女", text(R.id.tvSex))
        // The top bar's third child submits the form, and the test then expects the server user to
        // hold all three values.
        v<TopBar>(R.id.topBar).getChildAt(2).performClick()
        waitForTop<MainFrgmt>()
        assertEquals("阿花", my.requireView().findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(listOf("阿花", "女", "1990-01-01"), listOf(u.name, u.sex, u.birthday))
    }

    @Test
    fun j10_changeAvatar() {
        val u = launchLoggedIn()
        my().requireView().findViewById<View>(R.id.ivIcon).performClick()
        waitForTop<MyInfoFrgmt>()
        click(R.id.ivIcon)
        // The avatar picker must open the album with choice mode 2.
        assertEquals(2, pick(photo()).getIntExtra(Album.KEY_INPUT_CHOICE_MODE, 0))
        waitFor("portrait") { u.portrait.isNotEmpty() }
        waitFor("icon") { UserHelper.getInstance().get().icon == u.portrait }
        assertTrue(u.portrait.startsWith(server.ossEndpoint))
        // The upload key is the portrait URL with the endpoint prefix removed.
        assertTrue(server.files[u.portrait.substringAfter(server.ossEndpoint + "/")]!!.isNotEmpty())
    }

    @Test
    fun j36_changePhone() {
        settings()
        click(R.id.btnChangePhone)
        waitForTop<SettingChangePhoneFrgmt>()
        // The current phone is shown with only its first three and last four digits.
        assertEquals("138****0001", text(R.id.tvPhone))
        type(R.id.etCode, smsCode("13900000036"))
        click(R.id.btnOk)
        waitForTop<SettingFrgmt>()
        assertEquals("13900000036", UserHelper.getInstance().get().phone)
        // users[0] is the account that settings() logged in.
        assertEquals("13900000036", server.users[0].mobile)
    }

    @Test
    fun j37_changePasswordThenLogInAgain() {
        settings()
        click(R.id.btnChangePwd)
        waitForTop<SettingChangePwdFrgmt>()
        type(R.id.etOldPwd, "123456")
        click(R.id.btnOk)
        // Submitting with only the old password must stop at the new-password prompt.
        assertEquals("请输入新密码", lastToast())
        type(R.id.etNewPwd1, "abc789")
        type(R.id.etNewPwd2, "abc789")
        click(R.id.btnOk)
        waitForTop<LoginFrgmt>()
        assertEquals("密码修改成功，请重新登录", lastToast())
        assertEquals(1, activity.fragmentStack.size)
        assertTrue(UserHelper.getInstance().isNotLogin())
    }

    @Test
    fun j38_callCustomerService() {
        settings()
        click(R.id.btnServer)
        // The contact dialog is a PopupWindow. Its OK button must dismiss it and start a dial
        // intent for the same number.
        waitFor("dialog") { popup()?.isShowing == true }
        val dialog = popup().contentView
        assertEquals(server.contactNumber, dialog.findViewById<TextView>(R.id.tvContent).text.toString())
        dialog.findViewById<View>(R.id.btnOk).performClick()
        waitFor("dismissed") { !popup().isShowing }
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + server.contactNumber, dial.dataString)
    }

    @Test
    fun j39_feedbackWithImages() {
        settings()
        val u = server.users[0]
        click(R.id.btnSuggest)
        waitForTop<SettingSuggestFrgmt>()
        v<ImagesPaneView>(R.id.etImageBtn).addImageView.performClick()
        // The feedback picker allows up to 4 images; two are picked here.
        assertEquals(4, pick(photo(), photo()).getIntExtra(Album.KEY_INPUT_LIMIT_COUNT, 0))
        waitFor("images") { v<ImagesPaneView>(R.id.etImageBtn).images.size == 2 }
        type(R.id.etContent, "跑员很准时")
        type(R.id.etPhone, "13800000001")
        click(R.id.btnOk)
        waitForTop<SettingFrgmt>()
        val f = server.feedbacks.single()
        assertEquals(listOf(u.id, "跑员很准时", "13800000001"), listOf(f.userId, f.content, f.phone))
        // picture holds comma-separated URLs, and both must match uploaded files on the server.
        assertEquals(2, f.picture.split(",").count { server.files.containsKey(it.substringAfter(server.ossEndpoint + "/")) })
    }

    @Test
    fun j40_pushSwitch() {
        settings()
        assertTrue(v<CheckBox>(R.id.cbMsgSwitch).isChecked)
        click(R.id.cbMsgSwitch)
        // The server flag is 1 with push off and 0 with push on, and the local pushEnabe flag
        // follows it each time.
        waitFor("push off") { server.users[0].message == 1 && !UserHelper.getInstance().get().pushEnabe }
        click(R.id.cbMsgSwitch)
        waitFor("push on") { server.users[0].message == 0 && UserHelper.getInstance().get().pushEnabe }
    }
}
