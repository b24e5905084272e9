/*
 * Stands in for the app's backend (the "index.php/api/<controller>/<action>" service that MyHttp
 * posts to) and for the Aliyun OSS bucket that uploads go to. It runs in-process on 127.0.0.1 with
 * in-memory state, answers every API path the app calls with AES-encrypted JSON computed from the
 * request and the state, takes OSS PUT uploads and serves the files back. Alipay and WeChat
 * payments stay unpaid; only a test's own notifyPaid call settles one.
 */
package com.mx.lorrero.server

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.serializer.SerializerFeature
import com.mx.lorrero.utils.AESCrypt
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.math.RoundingMode
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class StandInServer private constructor(private val http: HttpServer, private val bucket: ServerSocket, private val pool: ExecutorService) {

    class Fail(msg: String, val body: JSONObject? = null) : Exception(msg)

    class User(val id: Int, var mobile: String, var pwdHash: String, val invitationCode: String, val inviterId: Int) {
        var token = ""
        var imei = ""
        var name = ""
        var sex = ""
        var birthday = ""
        var portrait = ""
        var balance: BigDecimal = BigDecimal.ZERO
        var wechat = ""
        var alipay = ""
        var message = 0
        val createTime: LocalDateTime = LocalDateTime.now()
    }

    class Address(val id: Int, val userId: Int, val username: String, val phone: String, val label: String,
                  val address: String, val street: String, var isDefault: Int, val lat: Double, val lng: Double)

    class Runner(val id: Int, val name: String, val mobile: String, val sex: Int, val signTime: String, var lat: Double, var lng: Double)

    class Fee(val detail: String, val price: BigDecimal)

    class Order(val id: Int, val sn: String, val userId: Int, val type: Int) {
        var status = 1
        var paid = false
        var payType = 3
        var fees = listOf<Fee>()
        var amount: BigDecimal = BigDecimal.ZERO
        var couponId = 0
        var commodityType = ""
        var startTime = "0"
        var weight = ""
        var buyType = 0
        var cityId = ""
        var startAddress = ""
        var startLat = 0.0
        var startLng = 0.0
        var startName = ""
        var startPhone = ""
        var endAddress = ""
        var endLat = 0.0
        var endLng = 0.0
        var endName = ""
        var endPhone = ""
        var remarks = ""
        var mileage = "-1"
        var hours = ""
        var runnerId = 0
        var writeOffCode = ""
        var comment = 0
        var score = 0
        val pictures = mutableListOf<String>()
        var commodityPrice: BigDecimal? = null
        var commodityPaid = false
        var serviceFee: BigDecimal? = null
        var feePaid = false
        var invoiced = false
        val createTime: LocalDateTime = LocalDateTime.now()
    }

    class Coupon(val id: Int, val userId: Int, val title: String, val amount: BigDecimal, val start: LocalDate, val end: LocalDate) {
        var usedOrderId = 0
        fun usable() = usedOrderId == 0 && !LocalDate.now().isBefore(start) && !LocalDate.now().isAfter(end)
    }

    class ExchangeCode(val id: Int, val code: String, val title: String, val amount: BigDecimal, val days: Int, var left: Int) {
        val redeemedBy = mutableSetOf<Int>()
    }

    class Record(val userId: Int, val type: Int, val content: String, val amount: BigDecimal, val balance: BigDecimal) {
        val time: LocalDateTime = LocalDateTime.now()
    }

    class Payment(val sn: String, val userId: Int, val amount: BigDecimal, val payType: Int, val subject: String, val onPaid: () -> Unit) {
        var paid = false
        var void = false
    }

    class Invoice(val id: Int, val userId: Int, val orderIds: List<Int>, val rise: Int, val company: String, val payTaxes: String,
                  val form: Int, val mailbox: String, val userName: String, val phone: String, val province: String,
                  val city: String, val area: String, val address: String, val amount: BigDecimal) {
        val time: LocalDateTime = LocalDateTime.now()
    }

    class Message(val userId: Int, val title: String, val content: String, val time: LocalDateTime = LocalDateTime.now())

    class Feedback(val userId: Int, val content: String, val picture: String, val phone: String)

    class Sts(val userId: Int, val keyId: String, val secret: String, val token: String, val expires: Long)

    /** Pricing of one city: fees in yuan, distances in km, weights in kg. */
    class Rules(val start: BigDecimal, val startKm: Int, val perKm: BigDecimal, val freeKg: Int, val perKg: BigDecimal,
                val night: BigDecimal, val queueHour: BigDecimal, val helpHour: BigDecimal)

    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/index.php/api/"
    val fileUrl: String get() = "http://127.0.0.1:$port"
    /** The bucket's endpoint; it serves the stored files at endpoint/key. */
    val ossEndpoint: String get() = "http://127.0.0.1:${bucket.localPort}"

    val users = mutableListOf<User>()
    val addresses = mutableListOf<Address>()
    val runners = mutableListOf<Runner>()
    val orders = mutableListOf<Order>()
    val coupons = mutableListOf<Coupon>()
    val exchangeCodes = mutableListOf<ExchangeCode>()
    val records = mutableListOf<Record>()
    val payments = mutableListOf<Payment>()
    val invoices = mutableListOf<Invoice>()
    val messages = mutableListOf<Message>()
    val feedbacks = mutableListOf<Feedback>()
    val files = mutableMapOf<String, ByteArray>()
    /** mobile to (code, issued at ms) of the last SMS code sent. */
    val smsCodes = mutableMapOf<String, Pair<String, Long>>()
    val sts = mutableListOf<Sts>()
    /** Pricing per city id (a district id falls back to its city, then to "default"). */
    val rules = mutableMapOf("default" to Rules(money("8"), 3, money("2"), 5, money("2"), money("5"), money("20"), money("30")))
    val types = mutableMapOf(
            "commodity" to mutableListOf("美食", "超市", "药品", "水果", "鲜花", "其它"),
            "line_up" to mutableListOf("医院挂号", "餐厅排队", "票务排队", "银行办事", "其它"),
            "goods" to mutableListOf("文件", "数码", "食品", "鲜花", "蛋糕", "服饰", "钥匙", "其它"))
    val weights = mutableListOf(5 to "5公斤以内", 10 to "5-10公斤", 15 to "10-15公斤", 20 to "15-20公斤", 30 to "20-30公斤")
    var openHour = 7
    var closeHour = 22
    var contactNumber = "400-800-8000"
    val documents = mutableMapOf(
            1 to ("跑腿须知" to "下单前请确认物品不属于违禁品，贵重物品请如实填写价值。"),
            2 to ("常见问题" to "订单被接单前可随时取消，费用原路退回。"),
            3 to ("注册协议" to "注册即表示您同意遵守平台服务规则。"),
            4 to ("隐私政策" to "我们仅在提供服务所需范围内使用您的手机号与位置信息。"),
            6 to ("注册协议" to "注册即表示您同意遵守平台服务规则。"),
            7 to ("关于我们" to "同城跑腿服务平台，帮买、帮送、帮取、帮排队。"),
            22 to ("充值协议" to "充值金额仅可用于平台内消费，不支持提现。"),
            25 to ("注意事项" to "请保持电话畅通，以便跑员与您联系。"))

    private val random = SecureRandom()
    private var nextId = 1
    private val payKey = hex(ByteArray(16).also { random.nextBytes(it) })
    private val day = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val minute = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    init {
        runners += Runner(id(), "李师傅", "13800000001", 1, "2018-03-01", 22.5440, 114.0580)
        runners += Runner(id(), "王师傅", "13800000002", 1, "2018-06-15", 22.5400, 114.0620)
        runners += Runner(id(), "陈小姐", "13800000003", 2, "2019-01-10", 22.5480, 114.0530)
        files["static/icon.png"] = Base64.getDecoder().decode(PNG)
        http.createContext("/") { ex -> handle(ex) }
        pool.execute { while (!bucket.isClosed) runCatching { bucket.accept() }.onSuccess { s -> pool.execute { ossServe(s) } } }
    }

    // ---------------------------------------------------------------- seeding and checks

    /** A registered, logged-in user (token set). */
    @Synchronized
    fun addUser(mobile: String, password: String = "123456", balance: String = "0", inviter: User? = null): User {
        val u = User(id(), mobile, hash(password), inviteCode(), inviter?.id ?: 0)
        u.balance = money(balance)
        u.token = token()
        users += u
        return u
    }

    /** A paid order in [status]; a runner is assigned from status 2 on, a queue/help order finished is billed. */
    @Synchronized
    fun addOrder(mobile: String, type: Int, status: Int = 1, amount: String = "10"): Order {
        val o = Order(id(), sn(""), user(mobile)!!.id, type)
        o.paid = true
        o.commodityType = types[if (type == 4) "line_up" else if (type == 1) "commodity" else "goods"]!![0]
        o.startAddress = "深圳市福田区市民中心"; o.startLat = 22.5431; o.startLng = 114.0579
        o.startName = "张三"; o.startPhone = "13900000000"
        if (type < 4) {
            o.endAddress = "深圳市南山区科技园"; o.endLat = 22.5405; o.endLng = 113.9345
            o.endName = "李四"; o.endPhone = "13900000001"; o.mileage = "12.7"; o.weight = "5"
        } else o.hours = "2"
        o.fees = listOf(Fee(if (type < 4) "起步价" else "小费", money(amount)))
        o.amount = money(amount)
        o.writeOffCode = code(4)
        orders += o
        setStatus(o.id, status)
        return o
    }

    /** Moves an order on as its runner would: 2 picked up, 3 delivering, 4 finished, 5 cancelled. */
    @Synchronized
    fun setStatus(orderId: Int, status: Int) {
        val o = orders.first { it.id == orderId }
        o.status = status
        if (status in 2..4 && o.runnerId == 0) o.runnerId = runners[o.id % runners.size].id
        if (status == 4 && o.type >= 4 && o.serviceFee == null) {
            o.serviceFee = money(o.hours).multiply(rule(o.cityId).let { if (o.type == 4) it.queueHour else it.helpHour }).s2()
            o.amount = o.amount.add(o.serviceFee)
            o.fees = o.fees + Fee("服务费(${o.hours}小时)", o.serviceFee!!)
        }
        if (status in 2..5) messages += Message(o.userId, "订单状态更新", "订单${o.sn}${STATUS[status]}")
    }

    /** The goods cost a runner advanced on a buy order, to be paid with user_order/transferCommodity. */
    @Synchronized
    fun setCommodity(orderId: Int, price: String) {
        orders.first { it.id == orderId }.apply { commodityPrice = money(price); commodityPaid = false }
    }

    /** A coupon owned by the user, valid from today+[fromDays] to today+[toDays]. */
    @Synchronized
    fun addCoupon(mobile: String, title: String, amount: String, fromDays: Long = 0, toDays: Long = 30): Coupon {
        val c = Coupon(id(), user(mobile)!!.id, title, money(amount), LocalDate.now().plusDays(fromDays), LocalDate.now().plusDays(toDays))
        coupons += c
        return c
    }

    /** A code users can redeem (user/queryExchangeCoupon, user/exchangeCoupon) for a coupon valid [days] days. */
    @Synchronized
    fun addExchangeCode(code: String, title: String, amount: String, days: Int = 30, count: Int = 100): ExchangeCode {
        val e = ExchangeCode(id(), code, title, money(amount), days, count)
        exchangeCodes += e
        return e
    }

    @Synchronized
    fun addMessage(mobile: String, title: String, content: String) {
        messages += Message(user(mobile)!!.id, title, content)
    }

    /** The payment provider's notify: settles the pending Alipay/WeChat payment [sn]. */
    @Synchronized
    fun notifyPaid(sn: String): Boolean {
        val p = payments.lastOrNull { it.sn == sn && !it.paid && !it.void } ?: return false
        p.paid = true
        p.onPaid()
        return true
    }

    @Synchronized
    fun smsCode(mobile: String): String? = smsCodes[mobile]?.first

    @Synchronized
    fun user(mobile: String): User? = users.firstOrNull { it.mobile == mobile }

    fun stop() {
        http.stop(0)
        bucket.close()
        pool.shutdownNow()
    }

    // ---------------------------------------------------------------- transport

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            when {
                path.startsWith(API) -> {
                    val p = form(String(ex.requestBody.readBytes(), Charsets.UTF_8))
                    val json = synchronized(this) { call(path.removePrefix(API).trim('/'), p, ex.requestHeaders.getFirst("Authorization") ?: "") }
                    send(ex, 200, "text/plain; charset=utf-8", encrypt(JSON.toJSONString(json, SerializerFeature.DisableCircularReferenceDetect)).toByteArray())
                }
                path == "/share" -> {
                    val code = form(ex.requestURI.rawQuery ?: "")["code"] ?: ""
                    send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>邀请码：$code</h3><p>注册时填写邀请码即可成为好友</p></body></html>".toByteArray())
                }
                else -> send(ex, 404, "text/plain", "not found".toByteArray())
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            send(ex, 500, "text/plain", e.toString().toByteArray())
        }
    }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun form(body: String): Map<String, String> = body.split('&').filter { it.isNotEmpty() }.associate {
        val i = it.indexOf('=')
        if (i < 0) URLDecoder.decode(it, "UTF-8") to "" else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
    }

    private fun encrypt(text: String): String {
        val c = Cipher.getInstance("AES/ECB/PKCS5Padding")
        c.init(Cipher.ENCRYPT_MODE, SecretKeySpec(AESCrypt.KEY.toByteArray(Charsets.UTF_8), "AES"))
        return Base64.getEncoder().encodeToString(c.doFinal(text.toByteArray(Charsets.UTF_8)))
    }

    /**
     * One request to the bucket, on a plain socket: the OSS SDK sends an IP endpoint's requests to
     * "//key", which HttpServer refuses. PUT stores an object (signed with credentials issued by
     * common/upload), GET serves it.
     */
    private fun ossServe(socket: Socket) = socket.use {
        val input = BufferedInputStream(socket.getInputStream())
        fun line() = generateSequence { input.read().takeIf { it >= 0 } }.takeWhile { it != '\n'.code }.map { it.toByte() }.toList().toByteArray().toString(Charsets.UTF_8).trimEnd('\r')
        val request = line().split(' ')
        val headers = generateSequence { line().takeIf { it.isNotEmpty() } }.associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val body = ByteArray(headers["content-length"]?.toInt() ?: 0).also { DataInputStream(input).readFully(it) }
        val key = URLDecoder.decode(request.getOrElse(1) { "" }.substringBefore('?').trimStart('/'), "UTF-8")
        val keyId = headers["authorization"].orEmpty().removePrefix("OSS ").substringBefore(':')
        val reply: Triple<String, String, ByteArray> = synchronized(this) {
            when {
                // A missing key gets a plain-text 404 here, where OSS answers with an XML
                // NoSuchKey error; the content type is also guessed from the key's extension
                // rather than being the one stored with the upload.
                request[0] == "GET" -> files[key]?.let { Triple("200 OK", "Content-Type: " + (if (key.endsWith(".png")) "image/png" else "image/jpeg"), it) }
                        ?: Triple("404 Not Found", "Content-Type: text/plain", "not found".toByteArray())
                // A PUT is accepted when its key id and security token match an unexpired STS
                // grant; unlike OSS, the signature after the colon in the Authorization header is
                // never checked against the secret.
                request[0] == "PUT" && key.isNotEmpty() && sts.any { it.keyId == keyId && it.token == headers["x-oss-security-token"] && it.expires > System.currentTimeMillis() } -> {
                    files[key] = body
                    Triple("200 OK", "ETag: \"${hex(MessageDigest.getInstance("MD5").digest(body)).uppercase()}\"\r\nx-oss-request-id: ${token().take(24)}", ByteArray(0))
                }
                else -> Triple("403 Forbidden", "Content-Type: application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>AccessDenied</Code><Message>Invalid credentials</Message></Error>".toByteArray())
            }
        }
        socket.getOutputStream().write("HTTP/1.1 ${reply.first}\r\n${reply.second}\r\nContent-Length: ${reply.third.size}\r\nConnection: close\r\n\r\n".toByteArray() + reply.third)
    }

    // ---------------------------------------------------------------- API

    private fun call(action: String, p: Map<String, String>, auth: String): JSONObject = try {
        api(action, p, auth)
    } catch (f: Fail) {
        f.body ?: obj("status" to 0, "msg" to f.message, "message" to f.message, "data" to "")
    }

    private fun api(action: String, p: Map<String, String>, auth: String): JSONObject {
        val me by lazy { users.firstOrNull { auth.isNotEmpty() && it.token == auth } ?: throw Fail("请先登录") }
        return when (action) {
            "common/verificationCode" -> {
                val mobile = mobile(p["mobile"])
                val last = smsCodes[mobile]
                if (last != null && System.currentTimeMillis() - last.second < 60_000) throw Fail("验证码发送过于频繁，请稍后再试")
                smsCodes[mobile] = code(6) to System.currentTimeMillis()
                println("[StandInServer] SMS to $mobile: ${smsCodes[mobile]!!.first}")
                ok("验证码已发送")
            }
            "land/userRegister" -> {
                val mobile = mobile(p["mobile"])
                val pwd = password(p["password"])
                val wechat = p["wechat"].orEmpty()
                val alipay = p["alipay"].orEmpty()
                if (wechat.isNotEmpty() && users.any { it.wechat == wechat } || alipay.isNotEmpty() && users.any { it.alipay == alipay })
                    throw Fail("该第三方账号已绑定其他手机号")
                val old = user(mobile)
                if (old != null) {
                    if (wechat.isEmpty() && alipay.isEmpty()) throw Fail("该手机号已注册")
                    if (!pwdOk(old, pwd)) throw Fail("密码错误")
                    checkCode(mobile, p["code"])
                    if (wechat.isNotEmpty()) old.wechat = wechat
                    if (alipay.isNotEmpty()) old.alipay = alipay
                    ok("绑定成功")
                } else {
                    val invite = p["invitation_code"].orEmpty()
                    val inviter = if (invite.isEmpty()) null else users.firstOrNull { it.invitationCode.equals(invite, true) } ?: throw Fail("邀请码无效")
                    checkCode(mobile, p["code"])
                    val u = User(id(), mobile, hash(pwd), inviteCode(), inviter?.id ?: 0)
                    u.wechat = wechat
                    u.alipay = alipay
                    users += u
                    messages += Message(u.id, "欢迎加入", "注册成功，快去下单吧")
                    ok("注册成功")
                }
            }
            "land/userLogin" -> {
                val u = user(mobile(p["mobile"])) ?: throw Fail("该手机号未注册")
                if (!pwdOk(u, p["password"].orEmpty())) throw Fail("密码错误")
                login(u, p)
            }
            "land/userForgotPassword" -> {
                val u = user(mobile(p["mobile"])) ?: throw Fail("该手机号未注册")
                val pwd = password(p["password"])
                checkCode(u.mobile, p["code"])
                u.pwdHash = hash(pwd)
                u.token = ""
                ok("密码重置成功")
            }
            "land/userWeChat" -> thirdLogin(p["openid"].orEmpty(), "openid", p) { it.wechat }
            "land/userAliPay" -> thirdLogin(p["code"].orEmpty(), "userid", p) { it.alipay }

            "common/upload" -> {
                val s = Sts(me.id, "STS." + token().take(20), token(), token() + token(), System.currentTimeMillis() + 3600_000)
                sts += s
                ok("获取成功", obj("AccessKeyId" to s.keyId, "AccessKeySecret" to s.secret, "SecurityToken" to s.token,
                        "bucket" to BUCKET, "endpoint" to ossEndpoint, "Expiration" to 3600))
            }
            "common/getType" -> {
                val list = types[p["type"]] ?: throw Fail("类型不存在")
                ok("获取成功", JSONArray(list.map { obj("name" to it, "show_icon" to icon(), "hide_icon" to icon()) }))
            }
            "common/orderConfiguration" -> {
                val now = LocalDateTime.now()
                val days = (0L..2L).map { now.toLocalDate().plusDays(it) }.mapIndexedNotNull { i, d ->
                    val from = if (i == 0) maxOf(openHour, now.hour + 1) else openHour
                    if (from > closeHour) null
                    else obj("time" to d.format(day), "day" to listOf("今天", "明天", "后天")[i],
                            "hour" to (from..closeHour).map { "%02d".format(it) }, "minute" to (0..50 step 10).map { "%02d".format(it) })
                }
                ok("获取成功", obj(
                        "choose_weight" to weights.map { obj("weight" to it.first.toString(), "title" to it.second) },
                        "start_time" to days,
                        "duration" to listOf(obj("day" to "预计", "hour" to (1..8).map { obj("duration" to "$it", "text" to "${it}小时") }))))
            }
            "common/valuationRule" -> {
                val r = rule(p["city_id"].orEmpty())
                val distance = listOf(
                        obj("explain" to "起步价(${r.startKm}公里内)", "price" to r.start.s(), "price_explain" to "元"),
                        obj("explain" to "超出${r.startKm}公里", "price" to r.perKm.s(), "price_explain" to "元/公里"),
                        obj("explain" to "超出${r.freeKg}公斤", "price" to r.perKg.s(), "price_explain" to "元/公斤"),
                        obj("explain" to "夜间服务(${closeHour}:00-次日${"%02d".format(openHour)}:00)", "price" to r.night.s(), "price_explain" to "元"))
                ok("获取成功", JSONArray((1..5).map {
                    obj("type" to it, "type_name" to TYPES[it], "list" to when (it) {
                        4 -> listOf(obj("explain" to "排队服务费", "price" to r.queueHour.s(), "price_explain" to "元/小时"))
                        5 -> listOf(obj("explain" to "帮忙服务费", "price" to r.helpHour.s(), "price_explain" to "?#元/小时起"))
                        else -> distance
                    })
                }))
            }
            "common/getSetting" -> ok("获取成功", obj("contact_number" to contactNumber))
            "common/document" -> {
                val d = documents[p["id"]?.toIntOrNull()] ?: throw Fail("文档不存在")
                ok("获取成功", obj("title" to d.first, "content" to d.second))
            }
            "common/aliPayAuth" -> ok("获取成功", signed(sortedMapOf("apiname" to "com.alipay.account.auth", "app_id" to ALI_APP,
                    "app_name" to "mc", "auth_type" to "AUTHACCOUNT", "biz_type" to "openservice", "method" to "alipay.open.auth.sdk.code.get",
                    "pid" to ALI_PID, "product_id" to "APP_FAST_LOGIN", "scope" to "kuaijie", "sign_type" to "RSA2", "target_id" to token().take(16))))

            "user/index" -> ok("获取成功", userJson(me))
            "user/profile" -> {
                val name = p["name"].orEmpty().trim()
                if (name.isEmpty() || name.length > 20) throw Fail("请输入1-20个字的昵称")
                val birthday = p["birthday"].orEmpty()
                if (birthday.isNotEmpty() && runCatching { LocalDate.parse(birthday).isAfter(LocalDate.now()) }.getOrDefault(true)) throw Fail("生日格式错误")
                me.name = name
                me.sex = when (p["sex"]) { "1" -> "男"; "2" -> "女"; else -> throw Fail("请选择性别") }
                me.birthday = birthday
                ok("保存成功")
            }
            "user/portrait" -> {
                val url = p["portrait"].orEmpty()
                if (!url.startsWith("http")) throw Fail("头像上传失败")
                me.portrait = url
                ok("头像已更新", url)
            }
            "user/coupon" -> {
                val state = p["order"]
                val mine = coupons.filter { it.userId == me.id }.filter {
                    when (state) {
                        "not_used" -> it.usable()
                        "used" -> it.usedOrderId != 0
                        "expired" -> it.usedOrderId == 0 && LocalDate.now().isAfter(it.end)
                        else -> throw Fail("参数错误")
                    }
                }.sortedByDescending { it.id }
                ok("获取成功", obj("data" to page(mine, p).map { couponJson(it, "coupon_id") }))
            }
            "user/queryExchangeCoupon" -> {
                val e = exchange(p["code"], me)
                ok("查询成功", obj("coupon_id" to e.id, "title" to e.title, "amount" to e.amount.s(),
                        "start_time" to date(LocalDate.now()), "end_time" to date(LocalDate.now().plusDays(e.days.toLong()))))
            }
            "user/exchangeCoupon" -> {
                val e = exchange(p["code"], me)
                if (p["coupon_id"] != e.id.toString()) throw Fail("兑换码与优惠券不符")
                e.left--
                e.redeemedBy += me.id
                coupons += Coupon(id(), me.id, e.title, e.amount, LocalDate.now(), LocalDate.now().plusDays(e.days.toLong()))
                messages += Message(me.id, "优惠券到账", "您兑换的${e.title}(${e.amount.s()}元)已放入账户")
                ok("兑换成功")
            }
            "user/share" -> ok("获取成功", obj("invitation_code" to me.invitationCode,
                    "image" to listOf(obj("picture" to icon())),
                    "share" to obj("title" to "邀请你一起用跑腿", "content" to "注册时填写我的邀请码 ${me.invitationCode}",
                            "image" to icon(), "url" to "$fileUrl/share?code=${me.invitationCode}")))
            "user/goodFriend" -> ok("获取成功", JSONArray(users.filter { it.inviterId == me.id }.sortedByDescending { it.id }.map { f ->
                obj("portrait" to f.portrait, "phone" to f.mobile.replaceRange(3, 7, "****"),
                        "type" to if (orders.any { it.userId == f.id && it.paid }) "已下单" else "已注册",
                        "create_time" to f.createTime.format(day), "create_time_hour" to f.createTime.format(DateTimeFormatter.ofPattern("HH:mm")))
            }))
            "user/addInvoice" -> {
                val ids = p["order_id"].orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }
                val list = ids.map { id -> orders.firstOrNull { it.id == id && it.userId == me.id && it.status == 4 && it.paid && !it.invoiced } ?: throw Fail("订单不可开票") }
                if (list.isEmpty()) throw Fail("请选择开票订单")
                val rise = p["rise"]?.toIntOrNull()
                val form = p["form"]?.toIntOrNull()
                if (rise == 1 && (p["company"].isNullOrBlank() || p["pay_taxes"].isNullOrBlank())) throw Fail("请填写发票抬头和纳税识别号")
                if (form == 1 && !p["mailbox"].orEmpty().contains('@')) throw Fail("请填写正确的电子邮箱")
                if (form == 2 && listOf("user_name", "phone", "province", "city", "area", "address").any { p[it].isNullOrBlank() }) throw Fail("请填写完整的收票信息")
                if (rise !in 1..2 || form !in 1..2) throw Fail("参数错误")
                list.forEach { it.invoiced = true }
                invoices += Invoice(id(), me.id, ids, rise!!, p["company"].orEmpty(), p["pay_taxes"].orEmpty(), form!!, p["mailbox"].orEmpty(),
                        p["user_name"].orEmpty(), p["phone"].orEmpty(), p["province"].orEmpty(), p["city"].orEmpty(), p["area"].orEmpty(),
                        p["address"].orEmpty(), list.fold(BigDecimal.ZERO) { a, o -> a.add(o.amount) })
                ok("申请已提交")
            }
            "user/invoice" -> ok("获取成功", JSONArray(page(invoices.filter { it.userId == me.id }.sortedByDescending { it.id }, p).map { i ->
                obj("order_list" to i.orderIds.map { id -> orders.first { it.id == id }.let { obj("order_sn" to it.sn, "create_time" to it.createTime.format(minute)) } },
                        "rise" to i.rise, "type" to if (i.form == 1) "电子发票" else "纸质发票", "company" to i.company, "pay_taxes" to i.payTaxes,
                        "content" to "跑腿服务费", "amount" to i.amount.s(), "form" to i.form, "mailbox" to i.mailbox, "user_name" to i.userName,
                        "phone" to i.phone, "province" to i.province, "city" to i.city, "area" to i.area, "address" to i.address,
                        "create_time" to i.time.format(minute))
            }))
            "user/balance" -> ok("获取成功", obj("balance" to me.balance.s(), "list" to obj("data" to
                    page(records.filter { it.userId == me.id }.reversed(), p).map {
                        obj("type" to it.type, "content" to it.content, "balance" to it.balance.s(), "amount" to it.amount.s(), "create_time_text" to it.time.format(minute))
                    })))
            "user/recharge" -> {
                val payType = p["pay_type"]?.toIntOrNull()
                if (payType != 1 && payType != 2) throw Fail("请选择支付方式")
                val amount = p["order_money"]?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 && it.scale() <= 2 && it <= money("50000") } ?: throw Fail("请输入正确的充值金额")
                val u = me
                val pay = pay(sn("R"), u, amount, payType, "余额充值") {
                    credit(u, amount, 1, "账户充值")
                    messages += Message(u.id, "充值成功", "您已成功充值${amount.s()}元")
                }
                ok("请完成支付", obj("order_sn" to pay.sn, "content" to payload(pay)))
            }
            "user/message" -> {
                val since = LocalDateTime.now().minusDays(30)
                ok("获取成功", obj("data" to page(messages.filter { it.userId == me.id && it.time.isAfter(since) }.reversed(), p).map {
                    obj("title" to it.title, "content" to it.content, "create_time" to it.time.format(minute))
                }))
            }
            "user/phone" -> {
                val mobile = mobile(p["mobile"])
                if (mobile == me.mobile) throw Fail("新手机号与当前手机号相同")
                if (user(mobile) != null) throw Fail("该手机号已被注册")
                checkCode(mobile, p["code"])
                me.mobile = mobile
                ok("手机号已更换")
            }
            "user/password" -> {
                if (!pwdOk(me, p["old_password"].orEmpty())) throw Fail("原密码错误")
                val pwd = password(p["password"])
                if (pwd != p["re_password"]) throw Fail("两次输入的密码不一致")
                me.pwdHash = hash(pwd)
                me.token = ""
                ok("密码修改成功，请重新登录")
            }
            "user/setting" -> {
                me.message = when (p["message"]) { "0" -> 0; "1" -> 1; else -> throw Fail("参数错误") }
                ok(if (me.message == 0) "已开启消息推送" else "已关闭消息推送")
            }
            "user/feedback" -> {
                val content = p["content"].orEmpty().trim()
                if (content.isEmpty() || content.length > 500) throw Fail("请输入500字以内的反馈内容")
                feedbacks += Feedback(me.id, content, p["picture"].orEmpty(), p["phone"].orEmpty())
                ok("感谢您的反馈")
            }
            "user/nearby" -> {
                requireNotNull(me)
                val lat = p["latitude"]?.toDoubleOrNull() ?: throw Fail("位置参数错误")
                val lng = p["longitude"]?.toDoubleOrNull() ?: throw Fail("位置参数错误")
                ok("获取成功", JSONArray(runners.filter { km(lat, lng, it.lat, it.lng) <= 5.0 }.map {
                    obj("latitude" to it.lat.toString(), "longitude" to it.lng.toString())
                }))
            }

            "address/index" -> ok("获取成功", obj("data" to page(addresses.filter { it.userId == me.id }
                    .sortedWith(compareByDescending<Address> { it.isDefault }.thenByDescending { it.id }), p).map {
                obj("address_id" to it.id, "username" to it.username, "phone" to it.phone, "label" to it.label, "address" to it.address,
                        "street" to it.street, "is_default" to it.isDefault, "latitude" to it.lat.toString(), "longitude" to it.lng.toString())
            }))
            "address/add" -> {
                val name = p["username"].orEmpty().trim()
                if (name.isEmpty()) throw Fail("请填写联系人")
                val phone = mobile(p["phone"])
                if (p["address"].isNullOrBlank()) throw Fail("请选择地址")
                val lat = p["latitude"]?.toDoubleOrNull() ?: 0.0
                val lng = p["longitude"]?.toDoubleOrNull() ?: 0.0
                if (lat == 0.0 || lng == 0.0) throw Fail("请在地图上选择地址")
                val def = if (p["is_default"] == "1" || addresses.none { it.userId == me.id }) 1 else 0
                if (def == 1) addresses.filter { it.userId == me.id }.forEach { it.isDefault = 0 }
                addresses += Address(id(), me.id, name, phone, p["label"].orEmpty().ifEmpty { "其它" }, p["address"]!!, p["street"].orEmpty(), def, lat, lng)
                ok("添加成功")
            }
            "address/delete" -> {
                val a = addresses.firstOrNull { it.id.toString() == p["address_id"] && it.userId == me.id } ?: throw Fail("地址不存在")
                addresses -= a
                ok("删除成功")
            }

            "errand/buyCalculate" -> {
                val q = quote(p, me, false)
                val amount = q.total.s()
                val couponId = q.coupon?.id?.toString() ?: ""
                ok("计算成功", obj("total" to amount, "mileage" to q.km, "coupon_id" to couponId, "list" to q.fees.map { fee(it) }))
                        .fluentPut("content", obj("amount" to amount, "couponId" to couponId))
            }
            "errand/buy" -> {
                val type = p["type"]?.toIntOrNull() ?: 0
                if (type !in 1..3) throw Fail("订单类型错误")
                if (p["commodity_type"].isNullOrBlank()) throw Fail("请选择物品类型")
                val q = quote(p, me, true)
                val o = newOrder(me, type, p)
                o.weight = p["weight"].orEmpty()
                o.buyType = p["buy_type"]?.toIntOrNull() ?: 0
                o.endAddress = p["end_address"].orEmpty(); o.endName = p["end_name"].orEmpty(); o.endPhone = p["end_phone"].orEmpty()
                o.endLat = p["end_latitude"]!!.toDouble(); o.endLng = p["end_longitude"]!!.toDouble()
                o.mileage = q.km
                o.fees = q.fees
                o.amount = q.total
                o.couponId = q.coupon?.id ?: 0
                placed(o, me, p["pay_type"], "${TYPES[type]}订单")
            }
            "errand/queue" -> {
                val type = p["type"]?.toIntOrNull() ?: 0
                if (type != 4 && type != 5) throw Fail("订单类型错误")
                if (type == 4 && p["commodity_type"].isNullOrBlank()) throw Fail("请选择排队类型")
                val hours = p["duration"]?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: throw Fail("请选择时长")
                startTime(p["start_time"])
                val tip = if (p["gratuity"].isNullOrEmpty()) BigDecimal.ZERO else amount(p["gratuity"], "小费金额错误")
                val o = newOrder(me, type, p)
                o.hours = hours.stripTrailingZeros().toPlainString()
                o.fees = if (tip.signum() > 0) listOf(Fee("小费", tip)) else emptyList()
                o.amount = tip
                placed(o, me, p["pay_type"] ?: "3", "${TYPES[type]}小费")
            }
            "errand/coupon" -> ok("获取成功", JSONArray(page(coupons.filter { it.userId == me.id && it.usable() }.sortedByDescending { it.amount }, p).map { couponJson(it, "id") }))

            "user_order/lists" -> {
                val status = p["status"]?.toIntOrNull() ?: throw Fail("参数错误")
                ok("获取成功", JSONArray(page(orders.filter { it.userId == me.id && it.paid && it.status == status }.reversed(), p).map { o ->
                    val d = obj("start_address" to o.startAddress, "start_name" to o.startName, "start_phone" to o.startPhone)
                    if (o.type < 4) d.fluentPut("end_address", o.endAddress).fluentPut("end_name", o.endName).fluentPut("end_phone", o.endPhone)
                    obj("order_id" to o.id, "order_sn" to o.sn, "status" to o.status, "status_text" to STATUS[o.status], "type" to o.type,
                            "type_text" to TYPES[o.type], "create_time" to o.createTime.format(minute), "comment" to o.comment,
                            "amount" to o.amount.s(), "order_detail" to d)
                }))
            }
            "user_order/details" -> {
                val o = myOrder(p, me)
                val r = runners.firstOrNull { it.id == o.runnerId }
                val d = obj("order_id" to o.id, "order_sn" to o.sn, "run_id" to o.runnerId, "status" to o.status,
                        "status_text" to if (o.paid) STATUS[o.status] else "待支付", "type" to o.type, "type_text" to TYPES[o.type],
                        "commodity_type" to o.commodityType, "mobile" to (r?.mobile ?: ""), "portrait" to (r?.let { icon() } ?: ""), "name" to (r?.name ?: ""),
                        "write_off_code" to o.writeOffCode, "picture" to o.pictures, "comment" to o.comment, "score" to o.score,
                        "start_address" to o.startAddress, "start_name" to o.startName, "start_phone" to o.startPhone,
                        "end_address" to o.endAddress, "end_name" to o.endName, "end_phone" to o.endPhone,
                        "start_time" to if (o.startTime == "0") "立即" else o.startTime, "duration" to if (o.hours.isEmpty()) "" else "${o.hours}小时",
                        "amount" to o.amount.s(), "explain" to o.fees.map { fee(it) }, "mileage" to o.mileage, "remarks" to o.remarks,
                        "create_time" to o.createTime.format(minute))
                if (o.type == 1) d["commodity"] = obj("price" to (o.commodityPrice?.s() ?: "0.00"), "is_commodity" to if (o.commodityPrice == null) 0 else 1,
                        "status" to if (o.commodityPaid) 1 else 0)
                ok("获取成功", d)
            }
            "user_order/cancel" -> {
                val o = myOrder(p, me)
                if (o.status != 1) throw Fail("跑员已接单，无法取消")
                o.status = 5
                payments.filter { it.sn == o.sn && !it.paid }.forEach { it.void = true }
                if (o.couponId != 0) coupons.first { it.id == o.couponId }.usedOrderId = 0
                if (o.paid && o.amount.signum() > 0) {
                    if (o.payType == 3) credit(me, o.amount, 1, "订单退款")
                    messages += Message(me.id, "订单已取消", "订单${o.sn}已取消，${o.amount.s()}元已${if (o.payType == 3) "退回余额" else "原路退回"}")
                }
                ok("订单已取消")
            }
            "user_order/comment" -> {
                val o = myOrder(p, me)
                if (o.status != 4) throw Fail("订单未完成，暂不能评价")
                if (o.comment == 1) throw Fail("订单已评价")
                val score = p["score"]?.toIntOrNull()?.takeIf { it in 1..5 } ?: throw Fail("请选择评分")
                o.comment = 1
                o.score = score
                ok("评价成功")
            }
            "user_order/run" -> {
                val r = runners.firstOrNull { it.id.toString() == p["run_id"] } ?: throw Fail("跑员不存在")
                val mine = orders.filter { it.runnerId == r.id }
                val done = mine.filter { it.status == 4 }
                val rated = done.filter { it.comment == 1 }
                fun pct(n: Int, of: Int) = if (of == 0) 0 else n * 100 / of
                val stars = (1..5).map { s -> pct(rated.count { it.score == s }, rated.size) }
                ok("获取成功", obj("portrait" to icon(), "name" to r.name, "sex" to r.sex, "time" to r.signTime,
                        "active" to pct(done.size, mine.count { it.status != 5 }).toString(), "order_count" to done.size.toString(),
                        "oneCount" to stars[0], "twoCount" to stars[1], "threeCount" to stars[2], "fourCount" to stars[3], "fiveCount" to stars[4]))
            }
            "user_order/needPayOrder" -> ok("获取成功", JSONArray(orders.filter { it.userId == me.id && it.status == 4 && it.serviceFee != null && !it.feePaid }.map { o ->
                val r = runners.firstOrNull { it.id == o.runnerId }
                obj("order_id" to o.id, "order_sn" to o.sn, "type" to o.type, "amount" to o.serviceFee!!.s(), "name" to (r?.name ?: ""),
                        "mobile" to (r?.mobile ?: ""), "duration" to "${o.hours}小时", "explain" to listOf(obj("detail" to "服务费(${o.hours}小时)", "price" to o.serviceFee!!.s())))
            }))
            "user_order/transferPayment" -> {
                val o = myOrder(p, me)
                if (o.status != 4 || o.serviceFee == null || o.feePaid) throw Fail("该订单无需支付")
                val coupon = coupon(p["coupon_id"], me, true)
                val due = o.serviceFee!!.subtract(coupon?.amount ?: BigDecimal.ZERO).max(BigDecimal.ZERO)
                val u = me
                settle(sn("F"), u, due, p["pay_type"], "${TYPES[o.type]}服务费", "订单支付") {
                    o.feePaid = true
                    if (coupon != null) coupon.usedOrderId = o.id
                }
            }
            "user_order/transferCommodity" -> {
                val o = myOrder(p, me)
                if (o.type != 1 || o.commodityPrice == null || o.commodityPaid || o.status == 5) throw Fail("该订单无需支付商品费用")
                settle(sn("C"), me, o.commodityPrice!!, p["pay_type"], "商品费用", "商品费用") { o.commodityPaid = true }
            }
            "user_order/finishedList" -> ok("获取成功", JSONArray(page(orders.filter { it.userId == me.id && it.status == 4 && it.paid && !it.invoiced }.reversed(), p).map {
                obj("order_id" to it.id, "order_sn" to it.sn, "type" to it.type, "create_time" to it.createTime.format(minute), "amount" to it.amount.s())
            }))
            else -> throw Fail("接口不存在")
        }
    }

    // ---------------------------------------------------------------- API helpers

    private fun ok(msg: String, data: Any = "") = obj("status" to 1, "msg" to msg, "message" to msg, "data" to data)

    private fun obj(vararg kv: Pair<String, Any?>) = JSONObject(linkedMapOf(*kv))

    private fun fee(f: Fee) = obj("detail" to f.detail, "price" to f.price.s())

    private fun couponJson(c: Coupon, idKey: String) = obj(idKey to c.id, "title" to c.title, "amount" to c.amount.s(),
            "start_time" to date(c.start), "end_time" to date(c.end))

    private fun date(d: LocalDate) = d.format(DateTimeFormatter.ofPattern("yyyy.MM.dd"))

    private fun icon() = "$ossEndpoint/static/icon.png"

    private fun userJson(u: User): JSONObject {
        val info = obj("token" to u.token, "user_id" to u.id, "mobile" to u.mobile, "phone" to u.mobile, "name" to u.name,
                "portrait" to u.portrait, "sex" to u.sex, "birthday" to u.birthday, "balance" to u.balance.s(),
                "invitation_code" to u.invitationCode, "message" to u.message, "weChat" to u.wechat, "aliPay" to u.alipay)
        return JSONObject(LinkedHashMap(info)).fluentPut("user_info", info)
    }

    private fun login(u: User, p: Map<String, String>): JSONObject {
        u.token = token()
        u.imei = p["imei"].orEmpty()
        return ok("登录成功", userJson(u))
    }

    private fun thirdLogin(id: String, key: String, p: Map<String, String>, bound: (User) -> String): JSONObject {
        if (id.isEmpty()) throw Fail("授权失败")
        val u = users.firstOrNull { bound(it) == id }
                ?: throw Fail("请绑定手机号", obj("status" to 0, "code" to 100, "msg" to "请绑定手机号", "message" to "请绑定手机号", "data" to obj(key to id)))
        return login(u, p)
    }

    private fun mobile(s: String?): String = s?.trim()?.takeIf { it.matches(Regex("1\\d{10}")) } ?: throw Fail("请输入正确的手机号")

    private fun password(s: String?): String = s?.takeIf { it.length in 6..20 } ?: throw Fail("密码长度为6-20位")

    private fun checkCode(mobile: String, code: String?) {
        val c = smsCodes[mobile]
        if (c == null || System.currentTimeMillis() - c.second > 300_000) throw Fail("请先获取验证码")
        if (c.first != code) throw Fail("验证码错误")
        smsCodes.remove(mobile)
    }

    private fun exchange(code: String?, me: User): ExchangeCode {
        val e = exchangeCodes.firstOrNull { it.code.equals(code?.trim(), true) } ?: throw Fail("兑换码不存在")
        if (me.id in e.redeemedBy) throw Fail("您已兑换过该优惠券")
        if (e.left <= 0) throw Fail("优惠券已被领完")
        return e
    }

    private fun coupon(id: String?, me: User, strict: Boolean): Coupon? {
        if (id.isNullOrEmpty() || id == "0") return null
        val c = coupons.firstOrNull { it.id.toString() == id && it.userId == me.id && it.usable() }
        if (c == null && strict) throw Fail("优惠券不可用")
        return c
    }

    private fun rule(cityId: String) = rules[cityId] ?: rules[cityId.take(4) + "00"] ?: rules["default"]!!

    private fun amount(s: String?, error: String): BigDecimal =
            s?.toBigDecimalOrNull()?.takeIf { it.signum() >= 0 && it.scale() <= 2 } ?: throw Fail(error)

    private fun startTime(s: String?): String {
        if (s == "0") return "0"
        val t = runCatching { LocalDateTime.parse(s, minute) }.getOrNull() ?: throw Fail("请选择时间")
        if (t.isBefore(LocalDateTime.now().minusMinutes(10)) || t.hour !in openHour..closeHour) throw Fail("所选时间不在服务时间内")
        return s!!
    }

    private class Quote(val km: String, val total: BigDecimal, val coupon: Coupon?, val fees: List<Fee>)

    /** Distance (km text), payable total, coupon applied and fee rows for a buy/send/pick order. */
    private fun quote(p: Map<String, String>, me: User, strict: Boolean): Quote {
        val r = rule(p["city_id"].orEmpty())
        val sLat = p["start_latitude"]?.toDoubleOrNull() ?: 0.0
        val sLng = p["start_longitude"]?.toDoubleOrNull() ?: 0.0
        val eLat = p["end_latitude"]?.toDoubleOrNull() ?: 0.0
        val eLng = p["end_longitude"]?.toDoubleOrNull() ?: 0.0
        if (eLat == 0.0 || eLng == 0.0) throw Fail("请选择收货地址")
        val nearby = p["buy_type"] == "1"
        if (!nearby && (sLat == 0.0 || sLng == 0.0)) throw Fail("请选择出发地址")
        val km = if (nearby) r.startKm.toDouble() else km(sLat, sLng, eLat, eLng)
        val weight = p["weight"]?.toIntOrNull() ?: throw Fail("请选择物品重量")
        val time = startTime(p["start_time"]).let { if (it == "0") LocalDateTime.now() else LocalDateTime.parse(it, minute) }
        val tip = if (p["gratuity"].isNullOrEmpty()) BigDecimal.ZERO else amount(p["gratuity"], "小费金额错误")
        val goods = if (p["product_price"].isNullOrEmpty()) BigDecimal.ZERO else amount(p["product_price"], "商品价格错误")
        val coupon = coupon(p["coupon_id"], me, strict)
        val fees = mutableListOf(Fee("起步价(${r.startKm}公里内)", r.start))
        val extraKm = Math.ceil(km - r.startKm).toInt()
        if (extraKm > 0) fees += Fee("里程费(超出${extraKm}公里)", r.perKm.multiply(BigDecimal(extraKm)))
        if (weight > r.freeKg) fees += Fee("超重费(超出${weight - r.freeKg}公斤)", r.perKg.multiply(BigDecimal(weight - r.freeKg)))
        if (time.hour >= closeHour || time.hour < openHour) fees += Fee("夜间服务费", r.night)
        if (tip.signum() > 0) fees += Fee("小费", tip)
        if (goods.signum() > 0) fees += Fee("商品预付款", goods)
        if (coupon != null) fees += Fee("优惠券", coupon.amount.negate())
        val total = fees.fold(BigDecimal.ZERO) { a, f -> a.add(f.price) }.max(BigDecimal.ZERO).s2()
        return Quote("%.1f".format(km), total, coupon, fees)
    }

    private fun newOrder(me: User, type: Int, p: Map<String, String>): Order {
        val o = Order(id(), sn(""), me.id, type)
        o.startTime = startTime(p["start_time"])
        o.commodityType = p["commodity_type"].orEmpty()
        o.cityId = p["city_id"].orEmpty()
        o.remarks = p["remarks"].orEmpty()
        o.startAddress = p["start_address"].orEmpty(); o.startName = p["start_name"].orEmpty(); o.startPhone = p["start_phone"].orEmpty()
        o.startLat = p["start_latitude"]?.toDoubleOrNull() ?: 0.0
        o.startLng = p["start_longitude"]?.toDoubleOrNull() ?: 0.0
        if (type >= 4 && (o.startLat == 0.0 || o.startLng == 0.0)) throw Fail("请选择地址")
        o.writeOffCode = code(4)
        return o
    }

    /** Stores a new order and takes its payment now: balance at once, Alipay/WeChat on notify. */
    private fun placed(o: Order, me: User, payTypeParam: String?, subject: String): JSONObject {
        val payType = if (o.amount.signum() == 0) 3 else payTypeParam?.toIntOrNull()?.takeIf { it in 1..3 } ?: throw Fail("请选择支付方式")
        if (payType == 3 && me.balance < o.amount) throw Fail("余额不足")
        o.payType = payType
        if (o.couponId != 0) coupons.first { it.id == o.couponId }.usedOrderId = o.id
        orders += o
        val done = { o.paid = true; messages += Message(o.userId, "下单成功", "订单${o.sn}已提交，等待跑员接单") }
        var content: Any = ""
        if (payType == 3) {
            if (o.amount.signum() > 0) debit(me, o.amount, if (o.type >= 4) 3 else 2, if (o.type >= 4) "打赏小费" else "订单支付")
            done()
        } else content = payload(pay(o.sn, me, o.amount, payType, subject, done))
        return ok(if (o.paid) "下单成功" else "请完成支付", obj("order_id" to o.id, "order_sn" to o.sn, "content" to content))
    }

    /** Pays an amount due on an order: balance at once (or nothing due), else an Alipay/WeChat payload in data. */
    private fun settle(sn: String, me: User, due: BigDecimal, payTypeParam: String?, subject: String, label: String, onPaid: () -> Unit): JSONObject {
        val payType = if (due.signum() == 0) 3 else payTypeParam?.toIntOrNull()?.takeIf { it in 1..3 } ?: throw Fail("请选择支付方式")
        if (payType == 3) {
            if (me.balance < due) throw Fail("余额不足")
            if (due.signum() > 0) debit(me, due, 2, label)
            onPaid()
            return ok("支付成功")
        }
        return ok("请完成支付", payload(pay(sn, me, due, payType, subject, onPaid)))
    }

    private fun pay(sn: String, u: User, amount: BigDecimal, payType: Int, subject: String, onPaid: () -> Unit) =
            Payment(sn, u.id, amount.s2(), payType, subject, onPaid).also { payments += it }

    /** The SDK payload: an Alipay order string, or the WeChat pay request object. */
    private fun payload(p: Payment): Any = if (p.payType == 1) {
        signed(sortedMapOf("app_id" to ALI_APP, "method" to "alipay.trade.app.pay", "charset" to "utf-8", "sign_type" to "RSA2",
                "version" to "1.0", "timestamp" to LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                "notify_url" to "$fileUrl/notify",
                "biz_content" to JSON.toJSONString(obj("out_trade_no" to p.sn, "total_amount" to p.amount.s(), "subject" to p.subject, "product_code" to "QUICK_MSECURITY_PAY"))))
    } else {
        // The prepay id is made here from the payment sn, whereas WeChat Pay issues it from its
        // own unified order call.
        val m = sortedMapOf("appid" to WX_APP, "partnerid" to WX_MCH, "prepayid" to "wx" + p.sn, "noncestr" to token().take(16),
                "timestamp" to (System.currentTimeMillis() / 1000).toString(), "package" to "Sign=WXPay")
        val sign = hex(MessageDigest.getInstance("MD5").digest((m.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=$payKey").toByteArray())).uppercase()
        JSONObject(LinkedHashMap<String, Any>(m)).fluentPut("sign", sign)
    }

    private fun signed(m: Map<String, String>): String {
        // The strings declare sign_type RSA2, which Alipay checks as an RSA signature over SHA-256
        // made with the app's private key; this signs with HMAC-SHA256 under the random payKey
        // instead, so only the format matches.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(payKey.toByteArray(), "HmacSHA256")) }
        val sign = Base64.getEncoder().encodeToString(mac.doFinal(m.entries.joinToString("&") { "${it.key}=${it.value}" }.toByteArray()))
        return (m + ("sign" to sign)).entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
    }

    private fun myOrder(p: Map<String, String>, me: User) =
            orders.firstOrNull { it.id.toString() == p["order_id"] && it.userId == me.id } ?: throw Fail("订单不存在")

    private fun credit(u: User, amount: BigDecimal, type: Int, content: String) {
        u.balance = u.balance.add(amount).s2()
        records += Record(u.id, type, content, amount.s2(), u.balance)
    }

    private fun debit(u: User, amount: BigDecimal, type: Int, content: String) {
        u.balance = u.balance.subtract(amount).s2()
        records += Record(u.id, type, content, amount.s2(), u.balance)
    }

    private fun <T> page(list: List<T>, p: Map<String, String>): List<T> {
        val page = p["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: return list
        return list.drop((page - 1) * PER_PAGE).take(PER_PAGE)
    }

    private fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = Math.sin(dLat / 2).let { it * it } + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
    }

    private fun id() = nextId++
    private fun sn(prefix: String) = prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "%04d".format(id())
    private fun code(n: Int) = (1..n).joinToString("") { random.nextInt(10).toString() }
    private fun token() = hex(ByteArray(16).also { random.nextBytes(it) })
    private fun inviteCode(): String = generateSequence { (1..6).joinToString("") { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[random.nextInt(32)].toString() } }
            .first { c -> users.none { it.invitationCode == c } }
    /** A salted password hash, "salt:sha256(salt:password)". */
    private fun hash(pwd: String, salt: String = token().take(8)) = "$salt:" + hex(MessageDigest.getInstance("SHA-256").digest("$salt:$pwd".toByteArray()))
    private fun pwdOk(u: User, pwd: String) = u.pwdHash == hash(pwd, u.pwdHash.substringBefore(':'))
    private fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }
    private fun money(s: String) = BigDecimal(s).s2()
    private fun BigDecimal.s2() = setScale(2, RoundingMode.HALF_UP)
    private fun BigDecimal.s() = s2().toPlainString()

    companion object {
        /** The system property MyHttp reads its base URL from; start() points it at this server. */
        const val SERVER_PROPERTY = "lorrero.server"
        const val BUCKET = "lorrero-files"
        const val PER_PAGE = 15
        private const val API = "/index.php/api/"
        private const val ALI_APP = "2019000000000001"
        private const val ALI_PID = "2088000000000001"
        private const val WX_APP = "wx0000000000000001"
        private const val WX_MCH = "1500000001"
        private const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
        val STATUS = listOf("", "待接单", "取货中", "配送中", "已完成", "已取消")
        val TYPES = listOf("", "帮我买", "帮我送", "帮我取", "帮排队", "万能帮忙")

        /** Starts on 127.0.0.1:[port] (0 = a free port) and points the app (MyHttp) at it. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): StandInServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val pool = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
            http.executor = pool
            val server = StandInServer(http, ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")), pool)
            http.start()
            System.setProperty(SERVER_PROPERTY, server.baseUrl)
            return server
        }

        /** Runs the server until killed: `main [port]`; SMS codes are printed as they are sent. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 0)
            println("[StandInServer] API at ${server.baseUrl}")
            Thread.currentThread().join()
        }
    }
}
