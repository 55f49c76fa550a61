// Part of the server stand-in (MusicServer): the endpoints of VIP, purchases, orders and the musician centre, with real behaviour over the seed data
// (data.json and shop.json, if any). Not the real service.
// Orders are made unpaid (payState 0) with the parameters the payment SDK is handed; no payment server is behind them, so nothing here
// ever marks one paid: an unpaid order can only be closed (deleteException*Indent) or stay open.
package server

import com.google.gson.JsonObject
import server.MusicServer.Reply
import server.MusicServer.db
import server.MusicServer.list
import server.MusicServer.obj
import server.MusicServer.ok
import server.MusicServer.page
import java.text.SimpleDateFormat
import java.util.Date

/** Answers [path] if it is one of this area's endpoints, else null. */
fun shopRoutes(path: String, p: Map<String, String>, user: JsonObject?): Reply? = when (path) {
    "app/user/17/getVipList" -> ok(list("vips").sortedBy { it["sort"].asInt })
    "app/pay/10/saveBuyVip" -> signedIn(user) { buyVip(it, p) }
    "app/pay/deleteExceptionVipIndent" -> signedIn(user) { closeIndent("vipIndents", it, p["id"]) }
    "app/indent/10/getVipIndentList" -> signedIn(user) { u -> ok(page(paid("vipIndents", u), p)) }
    else -> null
}

private fun signedIn(user: JsonObject?, answer: (JsonObject) -> Reply) = if (user == null) Reply(401, null) else answer(user)

private fun fail(msg: String) = Reply(200, null, "500", msg)

private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

/** A new unpaid order of [user] in the list [name], answered as saveBuyVip / saveCdIndent answer: its id and the pay parameters. */
private fun order(name: String, user: JsonObject, payWay: String?, fields: JsonObject): Reply {
    if (payWay != "1" && payWay != "2") return fail("请选择支付方式")
    val orders = db.getAsJsonArray(name)
    val no = System.currentTimeMillis().toString() + (orders.size() + 1)
    fields.entrySet().toList().forEach { (k, v) -> if (v.isJsonNull) fields.remove(k) }
    val order = obj("id" to name.take(2) + (orders.size() + 1), "indentNo" to no, "userId" to user["id"].asString,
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
