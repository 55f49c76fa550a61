// Part of the server stand-in (MusicServer): the endpoints of the platform's articles, the page DynamicDetailActivity shows
// (read counted, liked through app/moments/9/updateLike type 1, commented as type 5 through the comments area), with real
// behaviour over the `articles` the back office keeps (none in the seed). A post's comments (app/dynamic/60, 70, 80, 210
// and 200) are kept by the comments area (comments.kt, type 5), answered before this one. Not the real service.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import server.MusicServer.Reply
import server.MusicServer.db
import server.MusicServer.fail
import server.MusicServer.list
import server.MusicServer.obj
import server.MusicServer.ok
import server.MusicServer.page

/** Answers [path] if it is one of the article endpoints, else null (hooked into socialRoutes). */
fun postCommentRoutes(path: String, p: Map<String, String>, user: JsonObject?): Reply? {
    val me = user?.get("id")?.asString
    return when (path) {
        "app/moments/7/getArticleList" -> ok(page(articles().filter { p["type"].isNullOrEmpty() || it["type"]?.asString == p["type"] }
            .sortedByDescending { it["createTime"].asString }.map { article(it, me) }, p))
        "app/moments/8/getArticleInfo" -> articles().firstOrNull { it["id"].asString == p["id"] }?.let {
            it.addProperty("views", (it["views"]?.asInt ?: 0) + 1)
            ok(article(it, me))
        } ?: fail("内容不存在或已删除")
        else -> null
    }
}

private fun articles(): List<JsonObject> = if (db["articles"]?.isJsonArray == true) list("articles") else emptyList()

/** An article as the page reads it: whether [me] likes it, its likes, and the song (0), album (1) or MV (2) it names. */
private fun article(a: JsonObject, me: String?): JsonObject {
    val out = a.deepCopy()
    out.remove("likedBy")
    val likes = a.getAsJsonArray("likedBy") ?: JsonArray()
    out.addProperty("likeNum", likes.size())
    out.addProperty("like", if (likes.any { it.asString == me }) 1 else 0)
    val type = a["objType"]?.asString ?: "0"
    list(when (type) { "1" -> "albums"; "2" -> "mvs"; else -> "songs" }).firstOrNull { it["id"].asString == a["objId"]?.asString }?.let {
        out.add("musicAlbumMvTypeListVOList", obj("id" to it["id"].asString, "name" to it["name"]?.asString, "objType" to type,
            "img" to (it["musicImg"] ?: it["img"])?.asString, "singerName" to it["singerName"]?.asString, "priceType" to (it["priceType"]?.asInt ?: 0)))
    }
    return out
}
