package com.mx.lorrero

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.mx.lorrero.http.MyHttp
import com.mx.lorrero.entity.AddressInfo
import com.mx.lorrero.entity.ItemInvoiceSelectOrder
import com.mx.lorrero.http.MyJsonCallback
import com.mx.lorrero.ui.widget.ImagesPaneView
import com.mx.lorrero.ui.login.LoginFrgmt
import com.mx.lorrero.utils.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import vc.xandroid.core.XBaseFragment
import vc.xandroid.core.exkt.pt2px
import vc.xandroid.core.exkt.rxBusObservable
import vc.xandroid.core.http.okgo.request.PostRequest
import vc.xandroid.core.utils.JsonWrapper
import vc.xandroid.core.utils.NetWorkStateHelper
import vc.xandroid.core.utils.StringHelper
import vc.xandroid.widget.adapter.XImageEditAdapter
import vc.xandroid.widget.banner.BannerBean
import vc.xandroid.widget.banner.BannerDataHelper
import vc.xandroid.widget.text.ItemLabelView

/** A bare page for the stack rules: it records the results it is handed. */
class RulePage : XBaseFragment() {
    /**
     * Each onFragmentResult call is stored as a triple of request code, result code and the
     * bundle's "k" value, so a test can check both what came back and in what order.
     */
    val results = mutableListOf<List<Any?>>()
    /**
     * The page has no layout of its own; only its place in the stack and the results it receives
     * matter here.
     */
    override fun layoutId() = 0
    override fun init(bundle: Bundle?) {}
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // With no bundle this records null, which is what a cancelled result looks like further
        // down.
        results += listOf(requestCode, resultCode, data?.getString("k"))
    }
}

/** The rules the account and settings jobs rest on. */
class CoreRulesTest : AppTestBase() {

    @Test
    fun jsonWrapper_statusNullValuesNestedObjectsAndArrays() {
        // The JSON holds a string status "1", the literal string "null", a JSON null, a numeric
        // string and a non-numeric one, so every getter's fallback can be seen.
        val j = JsonWrapper(JSONObject.parseObject("""{"status":"1","msg":"null","n":null,"count":"12","bad":"x",
            "data":{"user":{"name":"a"},"list":[{"id":1},"s",{"id":2}]}}"""))
        var ok = false
        var error = false
        // Status "1" runs only the OK block; the numeric status 0 below runs only isSuccess's
        // error block, so ok stays true and error becomes true.
        j.statusOK { ok = true }
        j.statusError { error = true }
        assertTrue(ok && !error)
        JsonWrapper(JSONObject.parseObject("""{"status":0}""")).isSuccess({ ok = false }, { error = true })
        assertTrue(ok && error)
        // The string "null", a JSON null and a missing key all give the default "d".
        assertEquals(listOf("d", "d", "d"), listOf(j.getString("msg", "d"), j.getString("n", "d"), j.getString("none", "d")))
        // "12" is parsed to 12, while "x" and null both fall back to -1.
        assertEquals(listOf(12, -1, -1), listOf(j.getInt("count"), j.getInt("bad", -1), j.getInt("n", -1)))
        // A missing key gives each default, but "count" gives 12 rather than 7, so numeric strings
        // are read as longs too.
        assertEquals(listOf(7L, 1.5f, 2.5, 12L), listOf(j.getLong("none", 7), j.getFloat("none", 1.5f), j.getDouble("none", 2.5), j.getLong("count", 7)))
        val seen = mutableListOf<String>()
        // JsonObj enters its block only for an object and JsonArr only for an array; a mismatch is
        // skipped without error, which the expected list shows because neither marker string
        // appears in it.
        j.JsonObj("data") {
            JsonObj("user") { seen += getString("name") }
            JsonObj("list") { seen += "an array is not an object" }
            JsonArr("user") { seen += "an object is not an array" }
            JsonArr("list") {
                // Inside an array, JsonObj visits only the object elements with their index (0 and
                // 2, skipping the string at 1), and jsonString then visits every element as text.
                JsonObj { seen += "$index:${getInt("id")}" }
                jsonString { seen += it }
            }
        }
        // The order is the user's name, then the object pass, then the text pass, where objects
        // appear serialized.
        assertEquals(listOf("a", "0:1", "2:2", """{"id":1}""", "s", """{"id":2}"""), seen)
    }

    @Test
    fun isMobile_elevenDigitsWithAKnownPrefix() {
        val s = StringHelper()
        // Each accepted number has 11 digits and begins with 13, 15, 16, 17, 18 or 19.
        listOf("13012345678", "15912345678", "16612345678", "17712345678", "18812345678", "19912345678")
                .forEach { assertTrue(it, s.isMobile(it)) }
        // The rejected numbers are 10 and 12 digits long, start with 12 or 2, contain a letter,
        // start with a space, or are empty.
        listOf("1381234567", "138123456789", "12812345678", "23812345678", "1381234567a", " 1381234567", "")
                .forEach { assertFalse(it, s.isMobile(it)) }
    }

    @Test
    fun fragmentStack_startPopsAndHandsBackResults() {
        // After launch the login page is the only entry in the stack, so top is that page.
        launch()
        val login = top
        val a = RulePage()
        // start pushes a page, hides the one below it and makes the new one visible.
        login.start(a)
        assertEquals(listOf(login, a), activity.fragmentStack)
        assertTrue(login.isHidden && a.isSupportVisible)
        val b = RulePage()
        // b sets RESULT_OK with "k"="v" under request code 7; the back press pops b and hands a
        // exactly one triple [7, OK, "v"].
        a.startForResult(b, 7)
        b.setFragmentResult(Activity.RESULT_OK, Bundle().apply { putString("k", "v") })
        activity.onBackPressed(); idle()
        assertEquals(listOf(7, Activity.RESULT_OK, "v"), a.results.single())
        assertTrue(a.isSupportVisible)
        val c = RulePage()
        a.startForResult(c, 8)
        val d = RulePage()
        // startWithPop swaps c for d; c never set a result, so a receives [8, RESULT_CANCELED,
        // null] when c leaves.
        c.startWithPop(d)
        assertEquals(listOf(login, a, d), activity.fragmentStack)
        assertEquals(listOf(8, Activity.RESULT_CANCELED, null), a.results.last())
        val e = RulePage()
        // With false, every page above LoginFrgmt is removed but LoginFrgmt itself stays, leaving
        // [login, e].
        d.startWithPopTo(e, LoginFrgmt::class.java, false)
        assertEquals(listOf(login, e), activity.fragmentStack)
        val f = RulePage()
        // With true, LoginFrgmt goes too, so f is the only page; popping that last page leaves it
        // in place and visible.
        e.startWithPopTo(f, LoginFrgmt::class.java, true)
        f.pop()
        assertEquals(listOf(f), activity.fragmentStack)
        assertTrue(f.isSupportVisible)
    }

    @Test
    fun myJsonCallback_aReplyThatDoesNotDecryptOrAFailingHandlerGoesToError() {
        var body: JSONObject? = null
        var error: String? = null
        // A share-file reply that MyJsonCallback cannot decrypt never reaches success; error
        // receives the parse-failure text asserted below.
        PostRequest<JSONObject>(server.fileUrl + "/share?code=X")
                .execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply { success { body = it }; error { error = it } })
        waitFor("error") { error != null }
        assertNull(body)
        assertEquals("数据解析异常", error)
        // A normal settings reply reaches success, carrying the server's contact number under
        // data.
        MyHttp.url("common/getSetting").execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true).apply { success { body = it } })
        waitFor("reply") { body != null }
        assertEquals(server.contactNumber, body!!.getJSONObject("data").getString("contact_number"))
        error = null
        // An exception thrown by the success handler is routed to error as its toString: the class
        // name, a colon, then the message.
        MyHttp.url("common/getSetting").execute(MyJsonCallback<JSONObject>(JSONObject::class.java, true)
                .apply { success { throw IllegalStateException("handler failed") }; error { error = it } })
        waitFor("error") { error != null }
        assertEquals("java.lang.IllegalStateException: handler failed", error)
    }

    @Test
    fun parcels_carryEveryField() {
        // The helper writes the object, rewinds to position 0, reads it back with the class's own
        // loader and recycles the parcel.
        fun <T : Parcelable> roundTrip(p: T): T = Parcel.obtain().run {
            writeParcelable(p, 0); setDataPosition(0)
            readParcelable<T>(p.javaClass.classLoader)!!.also { recycle() }
        }
        // balance and cityId are not set here, so "0.00" and "440300" are the values a fresh
        // UserHelper user already holds.
        val user = UserHelper.getInstance().get().apply { token = "t1"; nickName = "小明"; icon = "http://files/a.png"; isBindPhone = true; pushEnabe = false }
        with(roundTrip(user)) {
            assertEquals(listOf<Any>("t1", "小明", "http://files/a.png", "0.00", "440300", true, false),
                    listOf<Any>(token, nickName, icon, balance, cityId, isBindPhone, pushEnabe))
        }
        val address = roundTrip(AddressInfo().apply { id = 3; name = "王五"; phone = "13900000002"; address = "深圳图书馆"; addressDetail = "3楼"; lat = 22.5474; lng = 114.0573 })
        assertEquals(listOf<Any>(3, "王五", "13900000002", "深圳图书馆", "3楼", 22.5474, 114.0573),
                with(address) { listOf<Any>(id, name, phone, this.address, addressDetail, lat, lng) })
        // type 2 comes back as typeText "帮我送", so the type itself survives the parcel, not only a
        // stored label.
        val order = roundTrip(ItemInvoiceSelectOrder().apply { id = 9; type = 2; time = "2026-12-01"; no = "SN9"; amount = "12.00"; isSelected = true })
        assertEquals(listOf<Any>(9, "帮我送", "2026-12-01", "SN9", "12.00", true), with(order) { listOf<Any>(id, typeText, time, no, amount, isSelected) })
    }

    @Test
    fun viewsBuiltInCode_keepTheirListenersAndSizes() {
        launch()
        var added = 0
        val pane = ImagesPaneView(activity)
        pane.setAddImagesClickListener { added++ }
        // Tapping the add button found by its id calls the listener exactly once.
        pane.findViewById<View>(R.id.imagespaneview_addimages).performClick()
        assertEquals(1, added)
        // icon(..., 40f) must place the label's text pt2px(40) to the right through its left
        // margin.
        val label = ItemLabelView(activity).icon(R.mipmap.ic_image_add, 40f)
        val labelText = (0 until label.childCount).map { label.getChildAt(it) }.filterIsInstance<TextView>()[0]
        assertEquals(pt2px(40f).toInt(), (labelText.layoutParams as ViewGroup.MarginLayoutParams).leftMargin)
        // For an adapter built with 4 and 0, a tile is expected to be pt2px((750 − 30) / 4) =
        // pt2px(180) wide.
        val images = XImageEditAdapter(4, 0)
        val grid = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); adapter = images }
        images.setNewData(mutableListOf("add"))
        val tile = images.onCreateViewHolder(grid, images.getItemViewType(0)).also { images.onBindViewHolder(it, 0) }
        assertEquals(pt2px((750f - 30) / 4).toInt(), tile.getView<View>(R.id.ivIcon).layoutParams.width)
    }

    @Test
    fun libraryHelpers_busBeforeAViewBannerFieldsAndNetworkEvents() {
        launch()
        // Subscribing on a page that was never added to the screen must not throw.
        RulePage().rxBusObservable<String>().subscribe { }
        var beans: List<BannerBean>? = null
        // The converter supplies no link, so the bean's linkUrl comes out as "".
        BannerDataHelper().convertData(top, listOf("a.png"), object : BannerDataHelper.ConverListener<String>() {
            override fun imageUrl(item: String) = item
            override fun title(item: String) = "标题"
            override fun type(item: String) = 2
        }) { beans = it }
        // convertData delivers its result through a callback, so the test polls the looper until
        // it arrives.
        waitFor("banners") { beans != null }
        assertEquals(listOf<Any>("a.png", "标题", 2, ""), beans!!.single().let { listOf<Any>(it.imageUrl, it.title, it.type, it.linkUrl) })
        val events = mutableListOf<Int>()
        NetWorkStateHelper().startListener { events += it }
        // startListener registers exactly one network callback; single() fails if it registers
        // none or several.
        val callback = shadowOf(activity.getSystemService(ConnectivityManager::class.java)).networkCallbacks.single()
        val (mobile, wifi) = ShadowNetwork.newInstance(1) to ShadowNetwork.newInstance(2)
        // Losing mobile while wifi is still up must still report CONNECTED; only losing the last
        // network reports UNCONNECTED.
        callback.onAvailable(mobile); callback.onAvailable(wifi); callback.onLost(mobile)
        assertEquals(NetWorkStateHelper.CONNECTED, events.last())
        callback.onLost(wifi)
        assertEquals(NetWorkStateHelper.UNCONNECTED, events.last())
    }

    @Test
    fun userHelper_keepsTheUserAcrossARestart() {
        // The reply has name as the string "null", sex "2" and message 1, and the real name and
        // portrait sit under user_info.
        val reply = JSONObject.parseObject("""{"status":1,"data":{"token":"t1","user_id":5,"mobile":"13800000001","name":"null",
            "sex":"2","message":1,"user_info":{"name":"小明","portrait":"http://files/a.png"}}}""")
        UserHelper.getInstance().setData(JsonWrapper(reply)).login()
        // A new UserHelper stands for a restart: it must read the stored user back as still logged
        // in.
        val restarted = UserHelper()
        assertFalse(restarted.isNotLogin())
        with(restarted.get()) {
            // user_id 5 is read as "5", sex "2" as "女", and user_info's name replaces the "null"
            // name; message 1 gives pushEnabe false.
            assertEquals(listOf<Any>("t1", "5", "13800000001", "小明", "女", "http://files/a.png", false),
                    listOf<Any>(token, id, phone, nickName, sex, icon, pushEnabe))
        }
        // After loginOut a further fresh helper is still logged out; it keeps the phone but has
        // empty nickname and icon.
        restarted.loginOut()
        assertTrue(restarted.isNotLogin())
        val again = UserHelper()
        assertTrue(again.isNotLogin())
        assertEquals(listOf("13800000001", "", ""), listOf(again.get().phone, again.get().nickName, again.get().icon))
    }
}
