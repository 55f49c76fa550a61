// Part of the server stand-in (MusicServer): the endpoints of skins, dresses, feedback, sharing and app update,
// with real behaviour over the seed data (data.json and extras.json). Not the real service.
package server

import com.google.gson.JsonObject
import server.MusicServer.Reply
import server.MusicServer.db
import server.MusicServer.list
import server.MusicServer.obj
import server.MusicServer.ok
import server.MusicServer.page

/** Answers [path] if it is one of this area's endpoints, else null. */
fun extraRoutes(path: String, p: Map<String, String>, user: JsonObject?): Reply? = when (path) {
    "app/user/32/getSkinColorList" -> ok(db["skins"])
    "app/commonApi/checkUpdate" -> checkUpdate(p["version"])
    "app/user/31/saveFeedback" -> when {
        user == null -> Reply(401, null)
        p["content"].isNullOrBlank() -> Reply(200, null, "500", "请输入反馈内容")
        else -> {
            val id = "f" + (db.getAsJsonArray("feedbacks").size() + 1)
            db.getAsJsonArray("feedbacks").add(obj("id" to id, "userId" to user["id"].asString, "content" to p["content"],
                "imgs" to p["imgs"], "feedbackType" to p["feedbackType"], "feedbackId" to p["feedbackId"], "backState" to 0))
            ok(id)
        }
    }
    "app/user/30/getFeedback" -> list("feedbacks").firstOrNull { it["id"].asString == p["id"] && it["userId"].asString == user?.get("id")?.asString }
        ?.let { ok(it) } ?: Reply(200, null, "500", "反馈不存在")
    "app/dressUpApi/getDressUpList" -> ok(page(list("dresses").filter {
        it["type"].asString == p["type"] && (it["userId"] == null || it["userId"].asString == user?.get("id")?.asString)
    }.map { it.deepCopy().also { d -> d.addProperty("isUse", if (d["userId"] != null || (d["vipType"].asString == "1" && user?.get("vip")?.asInt == 1)) 1 else 0) } }, p))
    "app/dressUpApi/saveDressUp" -> if (user == null) Reply(401, null) else {
        val dress = obj("id" to "d" + (db.getAsJsonArray("dresses").size() + 1), "type" to p["type"], "img" to p["img"],
            "name" to (p["name"] ?: "自定义"), "vipType" to "1", "userId" to user["id"].asString)
        db.getAsJsonArray("dresses").add(dress)
        ok(dress["id"].asString)
    }
    "sys/ornament-setting/save" -> if (user == null) Reply(401, null) else p["playerId"]?.let { playerDress(user, it) } ?: run {
        user.addProperty("commentBackground", list("dresses").firstOrNull { it["id"].asString == p["commentBgId"] }?.get("img")?.asString ?: "")
        ok(null)
    }
    "app/commonApi/getAppletShare" -> shareCard(p)
    else -> null
}

/** A newer version than the one the app sends is offered with its package; the same or an older one is not. */
private fun checkUpdate(version: String?): Reply {
    val app = db["app"].asJsonObject
    val latest = app["version"].asString
    fun parts(v: String?) = v.orEmpty().split(".").map { it.toIntOrNull() ?: 0 }
    val newer = parts(latest).zip(parts(version)).firstOrNull { (a, b) -> a != b }?.let { (a, b) -> a > b }
        ?: (parts(latest).size > parts(version).size)
    val bean = if (newer) obj("update" to "Yes", "new_version" to latest, "apk_file_url" to app["apk"].asString,
        "update_log" to app["log"].asString, "target_size" to app["size"].asString, "constraint" to false)
    else obj("update" to "No", "new_version" to latest)
    return Reply(200, bean, raw = true)
}

/** What a share card shows of a song (type 0), album (1), MV (2) or sheet (3): its cover, singer and, for an album, its songs. */
private fun shareCard(p: Map<String, String>): Reply {
    val kind = when (p["type"]) { "1" -> "albums"; "2" -> "mvs"; "3" -> "sheets"; else -> "songs" }
    val item = list(kind).firstOrNull { it["id"].asString == p["id"] } ?: return Reply(200, null, "500", "分享对象不存在")
    val singer = list("singers").firstOrNull { it["id"].asString == item["singerId"]?.asString }
    val songs = list("songs").filter { p["type"] == "1" && it["albumId"]?.asString == p["id"] }
        .mapIndexed { i, song -> obj("order" to "${i + 1}", "musicName" to song["name"].asString, "singerName" to song["singerName"].asString) }
    return ok(obj("id" to p["id"], "type" to p["type"], "name" to item["name"].asString, "singerName" to item["singerName"]?.asString,
        "coverImage" to (item["musicImg"] ?: item["songSheetImg"])?.asString, "singerImage" to singer?.get("img")?.asString,
        "appletImage" to "{base}files/applet-${p["type"]}-${p["id"]}.png", "list" to songs))
}
