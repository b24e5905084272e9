package com.mx.lorrero

import android.app.Activity
import android.os.Bundle
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.login.LoginFrgmt
import com.mx.lorrero.utils.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.http.okgo.request.PostRequest
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.core.utils.StringHelper

/** A bare page for the stack rules: it records the results it is handed. */
class RulePage : XBaseFragment() {
    val results = mutableListOf<List<Any?>>()
    override fun layoutId() = 0
    override fun init(bundle: Bundle?) {}
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        results += listOf(requestCode, resultCode, data?.getString("k"))
    }
}

/** The rules the account and settings jobs rest on. */
class CoreRulesTest : AppTestBase() {

    @Test
    fun jsonWrapper_statusNullValuesNestedObjectsAndArrays() {
        val j = JsonWrapper(JSONObject.parseObject("""{"status":"1","msg":"null","n":null,"count":"12","bad":"x",
            "data":{"user":{"name":"a"},"list":[{"id":1},"s",{"id":2}]}}"""))
        var ok = false
        var error = false
        j.statusOK { ok = true }
        j.statusError { error = true }
        assertTrue(ok && !error)
        JsonWrapper(JSONObject.parseObject("""{"status":0}""")).isSuccess({ ok = false }, { error = true })
        assertTrue(ok && error)
        assertEquals(listOf("d", "d", "d"), listOf(j.getString("msg", "d"), j.getString("n", "d"), j.getString("none", "d")))
        assertEquals(listOf(12, -1, -1), listOf(j.getInt("count"), j.getInt("bad", -1), j.getInt("n", -1)))
        val seen = mutableListOf<String>()
        j.JsonObj("data") {
            JsonObj("user") { seen += getString("name") }
            JsonObj("list") { seen += "an array is not an object" }
            JsonArr("user") { seen += "an object is not an array" }
            JsonArr("list") {
                JsonObj { seen += "$index:${getInt("id")}" }
                jsonString { seen += it }
            }
        }
        assertEquals(listOf("a", "0:1", "2:2", """{"id":1}""", "s", """{"id":2}"""), seen)
    }

    @Test
    fun isMobile_elevenDigitsWithAKnownPrefix() {
        val s = StringHelper()
        listOf("13012345678", "15912345678", "16612345678", "17712345678", "18812345678", "19912345678")
                .forEach { assertTrue(it, s.isMobile(it)) }
        listOf("1381234567", "138123456789", "12812345678", "23812345678", "1381234567a", " 1381234567", "")
                .forEach { assertFalse(it, s.isMobile(it)) }
    }

    @Test
    fun fragmentStack_startPopsAndHandsBackResults() {
        launch()
        val login = top
        val a = RulePage()
        login.start(a)
        assertEquals(listOf(login, a), activity.fragmentStack)
        assertTrue(login.isHidden && a.isSupportVisible)
        val b = RulePage()
        a.startForResult(b, 7)
        b.setFragmentResult(Activity.RESULT_OK, Bundle().apply { putString("k", "v") })
        activity.onBackPressed(); idle()
        assertEquals(listOf(7, Activity.RESULT_OK, "v"), a.results.single())
        assertTrue(a.isSupportVisible)
        val c = RulePage()
        a.startForResult(c, 8)
        val d = RulePage()
        c.startWithPop(d)
        assertEquals(listOf(login, a, d), activity.fragmentStack)
        assertEquals(listOf(8, Activity.RESULT_CANCELED, null), a.results.last())
        val e = RulePage()
        d.startWithPopTo(e, LoginFrgmt::class.java, false)
        assertEquals(listOf(login, e), activity.fragmentStack)
        val f = RulePage()
        e.startWithPopTo(f, LoginFrgmt::class.java, true)
        f.pop()
        assertEquals(listOf(f), activity.fragmentStack)
        assertTrue(f.isSupportVisible)
    }

    @Test
    fun myJsonCallback_aReplyThatDoesNotDecryptGoesToError() {
        var body: JSONObject? = null
        var error: String? = null
        PostRequest<JSONObject>(server.fileUrl + "/share?code=X")
                .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply { success { body = it }; error { error = it } })
        waitFor("error") { error != null }
        assertNull(body)
        assertEquals("数据解析异常", error)
        MyHttp.url("common/getSetting").execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply { success { body = it } })
        waitFor("reply") { body != null }
        assertEquals(server.contactNumber, body!!.getJSONObject("data").getString("contact_number"))
    }

    @Test
    fun userHelper_keepsTheUserAcrossARestart() {
        val reply = JSONObject.parseObject("""{"status":1,"data":{"token":"t1","user_id":5,"mobile":"13800000001","name":"null",
            "sex":"2","message":1,"user_info":{"name":"小明","portrait":"http://files/a.png"}}}""")
        UserHelper.getInstance().setData(JsonWrapper(reply)).login()
        val restarted = UserHelper()
        assertFalse(restarted.isNotLogin())
        with(restarted.get()) {
            assertEquals(listOf<Any>("t1", "5", "13800000001", "小明", "女", "http://files/a.png", false),
                    listOf<Any>(token, id, phone, nickName, sex, icon, pushEnabe))
        }
        restarted.loginOut()
        assertTrue(restarted.isNotLogin())
        val again = UserHelper()
        assertTrue(again.isNotLogin())
        assertEquals(listOf("13800000001", "", ""), listOf(again.get().phone, again.get().nickName, again.get().icon))
    }
}
