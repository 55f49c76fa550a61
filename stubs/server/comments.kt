// Part of the server stand-in (MusicServer): the endpoints of comments and replies, with real behaviour over the seed data
// (data.json and comments.json, if any). Not the real service.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import server.MusicServer.Reply
import server.MusicServer.db
import server.MusicServer.list
import server.MusicServer.now
import server.MusicServer.ok
import server.MusicServer.page
import server.MusicServer.userOf

/**
 * Comments are kept in `comments`: `type` (0 song, 1 MV, 2 record, 3 program, 4 forum post, 5 post, 12 sheet; a post's
 * comments, through the post endpoints too, are type 5), `fkId` (what is commented on), `rootId` (the top comment a reply
 * belongs to, "" for a top comment), `upId`/`upUserId` (what and whom it answers), `userId`, `content`, `images`.
 */
fun commentRoutes(path: String, p: Map<String, String>, user: JsonObject?): Reply? = when (path) {
    "app/meme/list" -> ok(db["memes"] ?: JsonArray())
    "app/comments/3/saveMoment" -> if (p["type"] == "4") null else save(user, p["type"], p["fkId"] ?: p["fkid"], p["upId"], p["upUserId"], p["content"], p["images"])
    // star forum comments (type 4) are the social area's
    "app/comments/1/getCommentList" -> if (p["type"] == "4") null else ok(page(comments { it["type"].asString == p["type"] && it["fkId"].asString == p["fkId"] && top(it) }
        .sortedByDescending { it["id"].asInt }.map(::view), p))
    "app/comments/5/getComment" -> comment(p["id"])?.let { ok(view(it)) } ?: Reply(200, null, "500", "评论不存在")
    "app/comments/2/getSonCommentList" -> replies(p["id"], p)
    "app/comments/4/deleteComment" -> delete(user, p["id"])
    "app/user/27/getMyCommentList" -> if (user == null) Reply(401, null) else {
        val type = MY_TYPES[p["type"]]
        ok(page(comments { it["userId"].asString == user["id"].asString && it["type"].asString == type }
            .sortedByDescending { it["id"].asInt }.map(::mine), p))
    }
    // a post's comments (dynamicId), through the post endpoints
    "app/dynamic/60/addComment" -> save(user, "5", p["dynamicId"], p["parentId"], p["replyUserId"], p["content"], p["images"])
    "app/dynamic/70/getCommentList" -> ok(page(comments { it["type"].asString == "5" && it["fkId"].asString == p["dynamicId"] && top(it) }
        .sortedByDescending { it["id"].asInt }.map(::view), p))
    "app/dynamic/80/getChildCommentList" -> replies(p["parentId"], p)
    "app/dynamic/210/deleteDynamicComment" -> delete(user, p["commentId"])
    "app/dynamic/200/getMyCommentDynamicList" -> if (user == null) Reply(401, null) else
        ok(page(comments { it["userId"].asString == user["id"].asString && it["type"].asString == "5" }
            .sortedByDescending { it["id"].asInt }.map(::minePost), p))
    else -> null
}

/** The tabs of "my comments" ask by their own numbers: 0 songs, 1 programs, 2 records, 3 MVs, 4 forum posts. */
private val MY_TYPES = mapOf("0" to "0", "1" to "3", "2" to "2", "3" to "1", "4" to "4", "5" to "5")

/** Where the things commented on are kept, by comment type. */
private val OBJECTS = mapOf("0" to listOf("songs"), "1" to listOf("mvs"), "2" to listOf("records", "albums"), "3" to listOf("programs"),
    "4" to listOf("forums", "moments"), "5" to listOf("dynamics"), "12" to listOf("sheets"))

private fun comments(keep: (JsonObject) -> Boolean): List<JsonObject> =
    if (db["comments"]?.isJsonArray == true) list("comments").filter(keep) else emptyList()

private fun top(c: JsonObject) = c["rootId"]?.asString.isNullOrEmpty()

private fun comment(id: String?) = comments { it["id"].asString == id }.firstOrNull()

private fun objectOf(type: String, id: String): JsonObject? =
    OBJECTS[type].orEmpty().filter { db[it]?.isJsonArray == true }.flatMap { list(it) }.firstOrNull { it["id"]?.asString == id }

/** A new comment, or a reply when [upId] names the comment it answers (the reply takes that comment's subject). */
private fun save(user: JsonObject?, type: String?, fkId: String?, upId: String?, upUserId: String?, content: String?, images: String?): Reply {
    if (user == null) return Reply(401, null)
    if (content.isNullOrBlank() && images.isNullOrBlank()) return Reply(200, null, "500", "评论内容不能为空")
    val parent = if (upId.isNullOrEmpty()) null else comment(upId) ?: return Reply(200, null, "500", "评论不存在")
    val subject = parent?.get("fkId")?.asString ?: fkId
    if (subject.isNullOrEmpty() || (parent == null && type.isNullOrEmpty())) return Reply(200, null, "500", "参数错误")
    if (db["comments"]?.isJsonArray != true) db.add("comments", JsonArray())
    val all = db.getAsJsonArray("comments")
    val id = (list("comments").maxOfOrNull { it["id"].asInt } ?: 0) + 1
    all.add(MusicServer.obj(
        "id" to id.toString(), "type" to (parent?.get("type")?.asString ?: type), "fkId" to subject,
        "rootId" to (parent?.let { it["rootId"]?.asString?.takeIf { r -> r.isNotEmpty() } ?: it["id"].asString } ?: ""),
        "upId" to (upId ?: ""), "upUserId" to (upUserId ?: ""), "userId" to user["id"].asString,
        "content" to content.orEmpty(), "images" to images.orEmpty(),
        "createTime" to now()
    ))
    if (parent == null) count(type!!, subject, 1)
    return Reply(200, null, "200", "评论成功")
}

/** Only one's own comment is deleted, with the replies under it. */
private fun delete(user: JsonObject?, id: String?): Reply {
    if (user == null) return Reply(401, null)
    val c = comment(id) ?: return Reply(200, null, "500", "评论不存在")
    if (c["userId"].asString != user["id"].asString) return Reply(200, null, "500", "只能删除自己的评论")
    val all = db.getAsJsonArray("comments")
    all.removeAll { e -> e.asJsonObject.let { it["id"].asString == id || it["rootId"]?.asString == id } }
    if (top(c)) count(c["type"].asString, c["fkId"].asString, -1)
    return Reply(200, null, "200", "删除成功")
}

/** The comment count kept on what is commented on. */
private fun count(type: String, fkId: String, by: Int) {
    objectOf(type, fkId)?.let { o -> o.addProperty("commentNum", (o["commentNum"]?.asString?.toIntOrNull() ?: 0) + by) }
}

/** The replies under a comment, oldest first. */
private fun replies(id: String?, p: Map<String, String>) =
    ok(page(comments { it["rootId"]?.asString == id }.sortedBy { it["id"].asInt }.map(::view), p))

/** A comment as the lists show it: with its author, whom it answers, and (for a top comment) its replies' count and the last one. */
private fun view(c: JsonObject): JsonObject {
    val v = c.deepCopy()
    v.remove("rootId")
    val author = userOf(c["userId"].asString)
    v.addProperty("nickname", author?.get("nickname")?.asString)
    v.addProperty("headImg", author?.get("headImg")?.asString)
    v.addProperty("levelName", author?.get("levelName")?.asString)
    v.addProperty("likeNum", 0)
    val answered = c["upUserId"]?.asString.orEmpty()
    v.addProperty("reply", if (answered.isNotEmpty() && !top(c)) 1 else 0)
    v.addProperty("replyNickname", if (answered.isEmpty()) null else userOf(answered)?.get("nickname")?.asString)
    if (top(c)) {
        val sons = comments { it["rootId"]?.asString == c["id"].asString }.sortedBy { it["id"].asInt }
        v.addProperty("sonNum", sons.size)
        v.addProperty("sonCount", sons.size)
        v.addProperty("commentNum", sons.size.toString())
        sons.lastOrNull()?.let { s ->
            val sonAuthor = userOf(s["userId"].asString)
            v.addProperty("sonUserId", s["userId"].asString)
            v.addProperty("sonContent", s["content"].asString)
            v.addProperty("sonNickname", sonAuthor?.get("nickname")?.asString)
            v.addProperty("sonHeadImg", sonAuthor?.get("headImg")?.asString)
        }
    }
    return v
}

/** One of my comments, with what it was about (a song, MV, record, program or forum post). */
private fun mine(c: JsonObject): JsonObject {
    val v = view(c)
    val o = objectOf(c["type"].asString, c["fkId"].asString)
    v.addProperty("objId", c["fkId"].asString)
    v.addProperty("objName", (o?.get("name") ?: o?.get("title"))?.asString)
    v.addProperty("objNameZw", o?.get("nameZw")?.asString)
    v.addProperty("singerName", o?.get("singerName")?.asString)
    v.addProperty("img", (o?.get("musicImg") ?: o?.get("img") ?: o?.get("songSheetImg"))?.asString)
    return v
}

/** One of my comments on a post, with the post. */
private fun minePost(c: JsonObject): JsonObject {
    val post = objectOf("5", c["fkId"].asString)
    val author = userOf(post?.get("userId")?.asString)
    val me = userOf(c["userId"].asString)  // the row's head is the comment's: who wrote it; the post's author is its singerName
    return MusicServer.obj(
        "commentId" to c["id"].asString, "commentContent" to c["content"].asString, "createTime" to c["createTime"].asString,
        "dynamicId" to c["fkId"].asString, "content" to post?.get("content")?.asString,
        "nickname" to me?.get("nickname")?.asString, "headImg" to me?.get("headImg")?.asString,
        "singerName" to (author?.get("nickname") ?: post?.get("singerName"))?.asString, "images" to (post?.get("images")?.asString ?: ""),
        "videoCover" to post?.get("videoCover")?.asString
    )
}
