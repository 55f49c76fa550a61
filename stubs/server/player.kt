// Part of the server stand-in (MusicServer): the endpoints of the player, local music, history and downloads, with real behaviour over the seed data
// (data.json and player.json, if any). Not the real service.
// Likes of songs are kept in "musicLikes" (userId, musicId), a song's "likeCount" counts them; a song's co-singers are its "togetherSingers"
// (singer ids). The player's dress (playerDress, for extras' sys/ornament-setting/save with playerId) is kept as the user's playerBackground.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import server.MusicServer.Reply
import server.MusicServer.db
import server.MusicServer.fail
import server.MusicServer.list
import server.MusicServer.obj
import server.MusicServer.ok

/** Answers [path] if it is one of this area's endpoints, else null. */
fun playerRoutes(path: String, p: Map<String, String>, user: JsonObject?): Reply? = when (path) {
    "app/music/11/getMusicInfo" -> musicInfo(p["id"].orEmpty(), user)
    "app/music/12/updateMusicLike" -> if (user == null) Reply(401, null) else like(user, p["musicId"].orEmpty())
    else -> null
}

/** A song as it stands now (play, like, collect and comment counts kept by the other endpoints), with what the signed-in
 *  user did to it (isLiked; sheet 1 when it is in their "I like" sheet) and its co-singers, or the back end's error. */
private fun musicInfo(id: String, user: JsonObject?): Reply {
    val song = list("songs").firstOrNull { it["id"].asString == id } ?: return Reply(200, null, "500", "歌曲不存在")
    val out = song.deepCopy()
    val uid = user?.get("id")?.asString
    val inLikeSheets = list("userSheets").filter { s -> s["like"].asInt == 1 && s["musicIds"].asJsonArray.any { it.asString == id } }
    out.addProperty("isLiked", if (uid != null && likes().any { it["userId"].asString == uid && it["musicId"].asString == id }) 1 else 0)
    out.addProperty("sheet", if (inLikeSheets.any { it["userId"].asString == uid }) 1 else 0)
    out.addProperty("collectCount", (song["collectCount"]?.asInt ?: 0) + inLikeSheets.size)
    val together = song["togetherSingers"]?.asJsonArray?.mapNotNull { t -> list("singers").firstOrNull { it["id"].asString == t.asString } }.orEmpty()
    if (together.isNotEmpty()) {
        fun column(get: (JsonObject) -> String?) = JsonArray().also { a -> together.forEach { a.add(get(it) ?: "") } }
        out.add("togetherSingerIds", column { it["id"].asString })
        out.add("togetherUserIds", column { it["userId"]?.asString })
        out.add("togetherSingerNames", column { it["name"].asString })
        out.add("togetherSingerNameZws", column { (it["nameZw"] ?: it["name"]).asString })
        out.add("togetherSingerImgs", column { (it["headImg"] ?: it["img"])?.asString })
    }
    return ok(out)
}

private fun likes(): List<JsonObject> = list("musicLikes")

/** Likes the song, or takes the like back when the user had liked it; answers "1" liked, "0" not. */
private fun like(user: JsonObject, id: String): Reply {
    val song = list("songs").firstOrNull { it["id"].asString == id } ?: return fail("歌曲不存在")
    val uid = user["id"].asString
    val count = song["likeCount"]?.asInt ?: 0
    val had = likes().firstOrNull { it["userId"].asString == uid && it["musicId"].asString == id }
    if (had != null) {
        db.getAsJsonArray("musicLikes").remove(had)
        song.addProperty("likeCount", maxOf(0, count - 1))
        return Reply(200, JsonPrimitive("0"), msg = "已取消点赞")
    }
    db.getAsJsonArray("musicLikes").add(obj("userId" to uid, "musicId" to id))
    song.addProperty("likeCount", count + 1)
    return Reply(200, JsonPrimitive("1"), msg = "点赞成功")
}

/** The player dress (type 4) the user wears: "0" takes it off; a VIP dress only for VIPs, a paid one only once bought (the user's own). */
fun playerDress(user: JsonObject, id: String): Reply {
    if (id == "0") {
        user.addProperty("playerBackground", "")
        return Reply(200, null, msg = "设置成功")
    }
    val dress = list("dresses").firstOrNull { it["id"].asString == id && it["type"].asString == "4" } ?: return fail("装扮不存在")
    val own = dress["userId"]?.asString == user["id"].asString
    if (!own && dress["vipType"].asString == "1" && user["vip"]?.asInt != 1) return fail("该装扮为VIP专享，请先开通VIP")
    if (!own && dress["vipType"].asString != "1") return fail("该装扮需购买后使用")
    user.addProperty("playerBackground", dress["img"].asString)
    return Reply(200, null, msg = "设置成功")
}
