// Part of the server stand-in (MusicServer): the endpoints of account, login and settings, with real behaviour over the seed data
// (data.json and account.json, if any). Not the real service.
package server

import com.google.gson.JsonObject
import server.MusicServer.Reply
import server.MusicServer.list
import server.MusicServer.obj
import server.MusicServer.ok
import java.util.UUID

/** Answers [path] if it is one of this area's endpoints, else null. */
fun accountRoutes(path: String, p: Map<String, String>, user: JsonObject?): Reply? = when (path) {
    "app/user/14/thirdBind" -> thirdBind(p, user)
    "app/user/37/bindingWeChat" -> signedIn(user) { bindWechat(it, p) }
    "app/user/16/updateUserInfo" -> signedIn(user) { updateUser(it, p) }
    "app/user/36/cancelUser" -> signedIn(user) { cancelUser(it) }
    "app/user/35/updateUserInfoExperience" -> signedIn(user) { experienceCard(it) }
    "app/teenager/pattern/updatePassword" -> signedIn(user) { teenagerPassword(it, p) }
    "app/teenager/pattern/getRecordList" -> ok(MusicServer.page(list("albums").map { featured(it) }, p))
    else -> null
}

/** Signed-in endpoints: 401 without a valid token, 409 for a frozen account, as the back end answers. */
private fun signedIn(user: JsonObject?, then: (JsonObject) -> Reply): Reply = when {
    user == null -> Reply(401, null)
    user["frozen"]?.asInt == 1 -> Reply(409, null)
    else -> then(user)
}

/** The SMS code sent to [phone] is used up by a matching [code]. */
private fun useCode(phone: String?, code: String?): Boolean {
    if (phone.isNullOrEmpty() || MusicServer.sms[phone] == null || MusicServer.sms[phone] != code) return false
    MusicServer.sms.remove(phone)
    return true
}

private fun signIn(user: JsonObject): Reply {
    val token = UUID.randomUUID().toString()
    MusicServer.tokens[token] = user["id"].asString
    return ok(user.deepCopy().also { it.addProperty("token", token) })
}

/** Binds a phone: to the signed-in user (type bindPhone), or to the account of a third-party sign-in (qq, wechat). */
private fun thirdBind(p: Map<String, String>, user: JsonObject?): Reply {
    val phone = p["account"]
    if (!useCode(phone, p["msgCode"])) return Reply(200, null, "500", "验证码错误")
    val owner = list("users").firstOrNull { it["bindPhone"]?.asString == phone }
    val target = when (p["type"]) {
        "bindPhone" -> user ?: return Reply(401, null)
        "qq", "wechat" -> owner ?: list("users").firstOrNull { it["thirdId"]?.asString == p["thirdId"] }
            ?: MusicServer.newUser(p.getValue("type") + "用户").also { MusicServer.db.getAsJsonArray("users").add(it) }
        else -> return Reply(200, null, "500", "不支持的绑定方式")
    }
    if (owner != null && owner !== target) return Reply(200, null, "500", "该手机号已绑定其他账号")
    target.addProperty("bindPhone", phone)
    if (target["phone"] == null) target.addProperty("phone", phone)
    if (p["type"] != "bindPhone") {
        target.addProperty("thirdId", p["thirdId"])
        if (p["type"] == "wechat" && !p["unionId"].isNullOrEmpty()) target.addProperty("wechatId", p["unionId"])
    }
    return signIn(target)
}

private fun bindWechat(user: JsonObject, p: Map<String, String>): Reply {
    val id = p["unionId"].takeUnless { it.isNullOrEmpty() } ?: p["openId"]
    if (id.isNullOrEmpty()) return Reply(200, null, "500", "微信授权失败")
    if (list("users").any { it !== user && it["wechatId"]?.asString == id }) return Reply(200, null, "500", "该微信已绑定其他账号")
    user.addProperty("wechatId", id)
    return ok(null)
}

private val editable = listOf("nickname", "birthday", "province", "city", "intro", "headImg", "headImgDress", "homeBackground", "personalBackground")

private fun updateUser(user: JsonObject, p: Map<String, String>): Reply {
    if (p["nickname"]?.isBlank() == true) return Reply(200, null, "500", "昵称不能为空")
    editable.forEach { k -> p[k]?.let { user.addProperty(k, it) } }
    p["sex"]?.toIntOrNull()?.let { user.addProperty("sex", it) }
    return Reply(200, null, msg = "修改成功")
}

/** The experience card the back end holds for the user (its `experienceCard`, e.g. "7天") is answered once, then kept as
 *  shown; without one, no data. Nothing is granted here and the VIP state stays as it is. */
private fun experienceCard(user: JsonObject): Reply {
    val card = user["experienceCard"]?.asString?.takeIf { user["experienceCardShown"] == null } ?: return ok(null)
    user.addProperty("experienceCardShown", 1)
    return ok(card)
}

/** The account is gone: no token of it signs in, and its phone and third-party ids are free again (a tombstone is kept). */
private fun cancelUser(user: JsonObject): Reply {
    listOf("phone", "bindPhone", "thirdId", "wechatId").forEach { user.remove(it) }
    user.addProperty("cancelled", 1)
    MusicServer.tokens.values.removeAll { it == user["id"].asString }
    return ok(null)
}

/** Youth mode: status 1 sets the password and turns it on; status 0 turns it off with the same password. */
private fun teenagerPassword(user: JsonObject, p: Map<String, String>): Reply {
    val password = p["password"].orEmpty()
    if (!Regex("\\d{4}").matches(password)) return Reply(200, null, "500", "请输入4位数字密码")
    when (p["status"]) {
        "1" -> user.addProperty("teenagerPassword", MusicServer.md5(password))
        "0" -> if (user["teenagerPassword"]?.asString.let { it != null && it != MusicServer.md5(password) })
            return Reply(200, null, "500", "密码错误")
        else -> return Reply(200, null, "500", "状态错误")
    }
    user.addProperty("teenager", p.getValue("status").toInt())
    return ok(user)
}

/** The albums youth mode may show, as the app's FeaturedBean items. */
private fun featured(album: JsonObject) = obj(
    "id" to album["id"].asInt, "name" to album["name"].asString, "img" to album["musicImg"].asString,
    "singerName" to album["singerName"]?.asString, "playNum" to album["playNum"].asString.toInt(), "type" to 2
)
