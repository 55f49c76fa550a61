// Part of the server stand-in (MusicServer): the endpoints of VIP, purchases, orders and the musician centre, with real behaviour over the seed data
// (data.json and shop.json, if any). Not the real service.
// Orders are made unpaid (payState 0) with the parameters the payment SDK is handed; no payment server is behind them, so nothing here
// ever marks one paid: an unpaid order can only be closed (deleteException*Indent) or stay open.
package server

import com.google.gson.JsonObject
import server.MusicServer.Reply
import server.MusicServer.db
import server.MusicServer.fail
import server.MusicServer.list
import server.MusicServer.now
import server.MusicServer.obj
import server.MusicServer.ok
import server.MusicServer.page
import server.MusicServer.signedIn

/** Answers [path] if it is one of this area's endpoints, else null. */
fun shopRoutes(path: String, p: Map<String, String>, user: JsonObject?): Reply? = when (path) {
    "app/user/17/getVipList" -> ok(list("vips").sortedBy { it["sort"].asInt })
    "app/pay/10/saveBuyVip" -> signedIn(user) { buyVip(it, p) }
    "app/pay/deleteExceptionVipIndent" -> signedIn(user) { closeIndent("vipIndents", it, p["id"]) }
    "app/indent/10/getVipIndentList" -> signedIn(user) { u -> ok(page(paid("vipIndents", u), p)) }
    "app/pay/11/saveIndent" -> signedIn(user) { buyWork(it, p) }
    "app/pay/deleteExceptionIndent" -> signedIn(user) { closeIndent("indents", it, p["id"]) }
    "app/pay/12/saveCdIndent" -> signedIn(user) { buyRecord(it, p) }
    "app/pay/deleteExceptionCDIndent" -> signedIn(user) { closeIndent("cdIndents", it, p["id"]) }
    "app/indent/11/getMusicIndentList", "app/indent/12/getMvIndentList", "app/indent/13/getAlbumIndentList", "app/indent/14/getRadioIndentList",
    "app/indent/15/getProgrammeIndentList" -> signedIn(user) { bought(it, kinds.getValue(path.substringAfter("indent/").take(2)), p) }
    "app/indent/16/getRecordIndentList" -> signedIn(user) { boughtRecords(it, p) }
    "app/musicianApi/findMusicianSingerDetails" -> signedIn(user) { u -> musician(u) { ok(it) } }
    "app/musicianApi/findMusicianRevenueDetailsList" -> signedIn(user) { u -> musician(u) { incomeByDay(it, p) } }
    "app/musicianApi/findPageSingerRevenueDetails" -> signedIn(user) { u -> musician(u) { bill(it, p) } }
    "app/singer/findPageSingerWithdrawalAuditApi" -> signedIn(user) { u -> musician(u) { m -> ok(page(withdrawals(m).sortedByDescending { it["createTime"].asString }, p)) } }
    "sys/singerWithdrawalAudit/collectionConfirmation" -> signedIn(user) { u -> musician(u) { toCollect(it) } }
    "sys/singerWithdrawalAudit/addSingerWithdrawalAudit" -> signedIn(user) { u -> musician(u) { withdraw(it, p) } }
    "app/singer/findSingerMusicAndAlbumAndMvTotal" -> signedIn(user) { u -> musician(u) { worksTotals(it) } }
    "app/user/19/getSingerInfo" -> signedIn(user) { ok(singerAuth(it)) }
    "app/user/20/saveSingerInfo" -> signedIn(user) { saveSingerAuth(it, p) }
    "app/music-lyric/save" -> signedIn(user) { saveLyric(it, p, "lyric") }
    "app/userLyricApi/saveUserLyric" -> signedIn(user) { saveLyric(it, p, "lrc") }
    else -> null
}


/** A new unpaid order of [user] in the list [name], answered as saveBuyVip / saveCdIndent answer: its id and the pay parameters. */
private fun order(name: String, user: JsonObject, payWay: String?, fields: JsonObject): Reply {
    if (payWay != "1" && payWay != "2") return fail("请选择支付方式")
    val orders = db.getAsJsonArray(name)
    val no = System.currentTimeMillis().toString() + (orders.size() + 1)
    fields.entrySet().toList().forEach { (k, v) -> if (v.isJsonNull) fields.remove(k) }
    val order = obj("id" to name.take(2) + no, "indentNo" to no, "userId" to user["id"].asString,
        "payWay" to payWay.toInt(), "payState" to 0, "createTime" to now())
    fields.entrySet().forEach { (k, v) -> order.add(k, v) }
    orders.add(order)
    val price = "%.2f".format(order["price"].asDouble)
    val pay = if (payWay == "1") obj("payParamsAlipay" to "app_id=local&method=alipay.trade.app.pay&charset=utf-8&biz_content=" +
        "{\"out_trade_no\":\"$no\",\"total_amount\":\"$price\",\"subject\":\"${order["subject"]?.asString ?: no}\"}&sign=" + MusicServer.md5(no + price))
    else obj("appid" to "local", "partnerid" to "local", "prepayid" to "wx$no", "noncestr" to MusicServer.md5(no).take(16),
        "timestamp" to (System.currentTimeMillis() / 1000).toString(), "sign" to MusicServer.md5(no + price).uppercase())
    return ok(obj("id" to order["id"].asString, "payParams" to pay))
}

private fun buyVip(user: JsonObject, p: Map<String, String>): Reply {
    val vip = list("vips").firstOrNull { it["id"].asString == p["id"] } ?: return fail("会员套餐不存在")
    return order("vipIndents", user, p["payWay"], obj("vipId" to vip["id"].asString, "vipTime" to vip["time"].asInt,
        "price" to vip["price"].asDouble, "sysType" to p["sysType"]?.toIntOrNull(), "subject" to "购买会员" + vip["name"].asString))
}

/** The payment did not complete: the user's unpaid order is taken away; a paid one stays. */
private fun closeIndent(name: String, user: JsonObject, id: String?): Reply {
    val orders = db.getAsJsonArray(name)
    val order = orders.map { it.asJsonObject }.firstOrNull { it["id"].asString == id && it["userId"].asString == user["id"].asString }
        ?: return fail("订单不存在")
    if (order["payState"].asInt == 1) return fail("订单已支付")
    orders.remove(order)
    return ok(null)
}

/** The user's paid orders in the list [name], newest first. */
private fun paid(name: String, user: JsonObject) =
    list(name).filter { it["userId"].asString == user["id"].asString && it["payState"].asInt == 1 }.sortedByDescending { it["createTime"].asString }

/** The works a bought order stands for, by the order list the app asks for (app/indent/1N/...) and by saveIndent's type (the app's
 *  object types: 0 song, 1 program, 3 MV, 4 radio, 5 album, as PlayObjUtils.showBuy and the bestseller list hand them). */
private val kinds = mapOf("11" to "songs", "12" to "mvs", "13" to "albums", "14" to "radios", "15" to "programs")
private val buyTypes = mapOf("0" to "songs", "1" to "programs", "3" to "mvs", "4" to "radios", "5" to "albums")

private fun work(kind: String, id: String?) = list(kind).firstOrNull { it["id"].asString == id }

/** A work bought: buyMusic (saveIndent) makes the order; with no payment server it never becomes paid. */
private fun buyWork(user: JsonObject, p: Map<String, String>): Reply {
    val kind = buyTypes[p["type"]] ?: return fail("购买类型错误")
    val item = work(kind, p["id"]) ?: return fail("作品不存在")
    if ((item["priceType"]?.asInt ?: 0) == 0) return fail("免费作品无需购买")
    return order("indents", user, p["payWay"], obj("kind" to kind, "objId" to item["id"].asString,
        "price" to (item["price"]?.asDouble ?: 2.0), "sysType" to p["sysType"]?.toIntOrNull(), "subject" to item["name"].asString))
}

/** The user's paid orders of one kind, as the works themselves with the order's id and time (musicId/albumId/mvId: the work). */
private fun bought(user: JsonObject, kind: String, p: Map<String, String>): Reply {
    val works = paid("indents", user).filter { it["kind"].asString == kind }.mapNotNull { o ->
        work(kind, o["objId"].asString)?.deepCopy()?.also {
            it.addProperty("musicId", o["objId"].asString); it.addProperty("albumId", it["albumId"]?.asString ?: o["objId"].asString)
            it.addProperty("mvId", o["objId"].asString); it.addProperty("indentId", o["id"].asString); it.addProperty("buyTime", o["createTime"].asString)
        }
    }
    return ok(page(works, p))
}

/** The user's paid record (CD) orders, with the record bought. */
private fun boughtRecords(user: JsonObject, p: Map<String, String>) = ok(page(paid("cdIndents", user).mapNotNull { o ->
    list("records").firstOrNull { it["id"].asString == o["recordId"].asString }?.deepCopy()?.also {
        it.addProperty("indentId", o["id"].asString); it.addProperty("buyTime", o["createTime"].asString)
        it.addProperty("contactName", o["contactName"].asString); it.addProperty("contactAddress", o["contactArea"].asString + o["contactAddress"].asString)
    }
}, p))

/** A record (CD) bought to an address: the phone's SMS code checked, then an unpaid order made. */
private fun buyRecord(user: JsonObject, p: Map<String, String>): Reply {
    val record = list("records").firstOrNull { it["id"].asString == p["id"] || it["albumId"]?.asString == p["id"] } ?: return fail("唱片不存在")
    listOf("contactName" to "请输入收货人", "contactPhone" to "请输入手机号", "contactArea" to "请选择所在地区", "contactAddress" to "请输入详细地址")
        .forEach { (k, msg) -> if (p[k].isNullOrBlank()) return fail(msg) }
    val phone = p.getValue("contactPhone")
    if (MusicServer.sms[phone] == null || MusicServer.sms[phone] != p["msgCode"]) return fail("验证码错误")
    if (p["payWay"] == "1" || p["payWay"] == "2") MusicServer.sms.remove(phone)
    return order("cdIndents", user, p["payWay"], obj("recordId" to record["id"].asString, "price" to record["price"].asDouble,
        "contactName" to p["contactName"], "contactPhone" to phone, "contactArea" to p["contactArea"], "contactAddress" to p["contactAddress"],
        "sysType" to p["sysType"]?.toIntOrNull(), "subject" to record["name"].asString))
}

/** The musician (singer account) the user is, or the back end's refusal. */
private fun musician(user: JsonObject, answer: (JsonObject) -> Reply) =
    list("musicians").firstOrNull { it["userId"].asString == user["id"].asString }?.let(answer) ?: fail("您还不是音乐人")

private fun inRange(time: String, p: Map<String, String>) = time.take(10).let { d ->
    (p["startDate"].isNullOrEmpty() || d >= p.getValue("startDate")) && (p["endDate"].isNullOrEmpty() || d <= p.getValue("endDate"))
}

private fun revenues(m: JsonObject, p: Map<String, String>) =
    list("revenues").filter { it["musicianId"].asString == m["id"].asString && inRange(it["createTime"].asString, p) }

/** Income per day, for the chart. */
private fun incomeByDay(m: JsonObject, p: Map<String, String>) = ok(revenues(m, p).groupBy { it["createTime"].asString.take(10) }.toSortedMap()
    .map { (day, rows) -> obj("affiliationDate" to day, "price" to "%.2f".format(rows.sumOf { it["price"].asDouble })) })

/** The income bill: filtered by price type (0 VIP, 1 paid), work type (0 song, 1 record, 2 MV) and dates; newest first, paged. */
private fun bill(m: JsonObject, p: Map<String, String>) = ok(page(revenues(m, p).filter { r ->
    (p["priceType"].isNullOrEmpty() || r["priceType"].asString == p["priceType"]) && (p["type"].isNullOrEmpty() || r["type"].asString == p["type"])
}.sortedByDescending { it["createTime"].asString }, p))

private fun withdrawals(m: JsonObject) = list("withdrawals").filter { it["musicianId"].asString == m["id"].asString }

/** Approved withdrawals that wait for the musician to take the money in WeChat. */
private fun toCollect(m: JsonObject) = ok(obj("mchId" to m["mchId"]?.asString, "list" to withdrawals(m)
    .filter { it["auditState"].asString == "1" && it["collected"]?.asBoolean != true }
    .map { obj("amount" to "%.2f".format(it["actualReceived"].asDouble), "price" to "%.2f".format(it["price"].asDouble), "packageInfo" to it["packageInfo"]?.asString) }))

/** A withdrawal asked for: not above the balance, which it takes down; audited later (auditState 0). */
private fun withdraw(m: JsonObject, p: Map<String, String>): Reply {
    val price = p["price"]?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return fail("请输入提现金额")
    if (p["name"].isNullOrBlank()) return fail("请输入收款人姓名")
    val balance = m["balance"].asBigDecimal
    if (price > balance) return fail("提现金额不能大于余额")
    m.addProperty("balance", balance - price)
    val all = db.getAsJsonArray("withdrawals")
    all.add(obj("id" to "w" + (all.size() + 1), "musicianId" to m["id"].asString, "singerId" to m["singerId"].asString, "singerName" to m["name"].asString, "price" to price,
        "actualReceived" to price, "proceduresFee" to "0.00", "withdrawalPlatform" to p["withdrawalPlatform"], "name" to p["name"],
        "account" to p["account"], "auditState" to "0", "createTime" to now()))
    return ok(null)
}

/** How many paid or VIP songs (type 0), albums (1) and MVs (2) the musician's singer has. */
private fun worksTotals(m: JsonObject): Reply {
    fun count(kind: String) = list(kind).count { it["singerId"]?.asString == m["singerId"].asString && (it["priceType"]?.asInt ?: 0) != 0 }.toString()
    return ok(listOf(obj("type" to "0", "number" to count("songs")), obj("type" to "1", "number" to count("albums")), obj("type" to "2", "number" to count("mvs"))))
}

/** The singer authentication the user sent, with its audit state (0 auditing, 1 passed, 2 refused), or none yet. */
private fun singerAuth(user: JsonObject) = list("singerAuths").firstOrNull { it["userId"].asString == user["id"].asString }

/** The authentication sent: the contact's SMS code checked, the fields and both ID card images present; then it is audited. */
private fun saveSingerAuth(user: JsonObject, p: Map<String, String>): Reply {
    singerAuth(user)?.let { if (it["auditState"].asInt != 2) return fail(if (it["auditState"].asInt == 0) "认证审核中" else "已认证") }
    listOf("name" to "请输入姓名", "sex" to "请选择性别", "nation" to "请输入民族", "idCardNo" to "请输入身份证号", "contact" to "请输入联系方式")
        .forEach { (k, msg) -> if (p[k].isNullOrBlank()) return fail(msg) }
    if (p["idCardEmblem"].isNullOrBlank() || p["idCardPerson"].isNullOrBlank()) return fail("请上传身份证照片")
    val contact = p.getValue("contact")
    if (MusicServer.sms[contact] == null || MusicServer.sms[contact] != p["msgCode"]) return fail("验证码错误")
    MusicServer.sms.remove(contact)
    val all = db.getAsJsonArray("singerAuths")
    singerAuth(user)?.let { all.remove(it) }
    val auth = obj("userId" to user["id"].asString, "auditState" to 0, "createTime" to now())
    listOf("name", "sex", "nation", "idCardNo", "contact", "idCardEmblem", "idCardPerson").forEach { auth.addProperty(it, p[it]) }
    all.add(auth)
    return ok(null)
}

/** Lyrics written for a song (sharesave: lyric) or uploaded as a file (saveUserLyric: lrc, lrcZw), kept for audit. */
private fun saveLyric(user: JsonObject, p: Map<String, String>, text: String): Reply {
    val song = work("songs", p["musicId"]) ?: return fail("歌曲不存在")
    if (p[text].isNullOrBlank()) return fail("请输入歌词")
    val all = db.getAsJsonArray("lyrics")
    val lyric = obj("id" to "l" + (all.size() + 1), "userId" to user["id"].asString, "musicId" to song["id"].asString, "auditState" to 0, "createTime" to now())
    listOf("lyric", "lrc", "lrcZw", "singerId").forEach { k -> p[k]?.let { lyric.addProperty(k, it) } }
    all.add(lyric)
    return ok(null)
}
