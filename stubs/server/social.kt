// Part of the server stand-in (MusicServer): the endpoints of posts, the star forum, people, private letters and notices, with real behaviour over the seed data
// (data.json and social.json, if any). Not the real service.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import server.MusicServer.Reply
import server.MusicServer.db
import server.MusicServer.filter
import server.MusicServer.list
import server.MusicServer.now
import server.MusicServer.obj
import server.MusicServer.ok
import server.MusicServer.page
import server.MusicServer.userOf

/** Answers [path] if it is one of this area's endpoints, else null. */
fun socialRoutes(path: String, p: Map<String, String>, user: JsonObject?): Reply? {
    val me = user?.get("id")?.asString
    return when (path) {
        // posts (dynamics)
        "app/dynamic/30/getRecommendDynamicList" -> ok(page(dynamics(me) { true }, p))
        "app/dynamic/20/getSingerDynamicList" -> ok(page(dynamics(me) { u -> userOf(u["userId"].asString)?.get("singer")?.asInt == 1 }, p))
        "app/dynamic/180/getOfficialDynamicList" -> ok(page(dynamics(me) { it["official"]?.asInt == 1 }, p))
        "app/dynamic/190/getFollowDynamicList" -> signedIn(me) { ok(page(dynamics(me) { follows(me!!, it["userId"].asString) }, p)) }
        "app/dynamic/90/getMyDynamicList" -> {
            val who = p["id"]?.takeIf { it.isNotEmpty() } ?: me
            ok(page(dynamics(me, who == me) { it["userId"].asString == who }, p))
        }
        "app/dynamic/160/getLikeDynamicList" -> signedIn(me) { ok(page(dynamics(me) { has(it, "likedBy", me!!) }, p)) }
        "app/dynamic/150/getCollectDynamicList" -> signedIn(me) { ok(page(dynamics(me) { has(it, "collectedBy", me!!) }, p)) }
        "app/dynamic/120/getDynamicDetail" -> dynamic(p["dynamicId"])?.let { ok(show(it, me)) } ?: gone()
        "app/dynamic/40/updateDynamicLike" -> signedIn(me) {
            dynamic(p["dynamicId"])?.let { d ->
                val liked = toggle(d, "likedBy", me!!)
                if (liked == 1) tell(d["userId"].asString, user!!["nickname"].asString + " 赞了你的动态", 5, d["id"].asString)
                ok(liked)
            } ?: gone()
        }
        "app/dynamic/50/updateDynamicCollect" -> signedIn(me) { dynamic(p["dynamicId"])?.let { ok(toggle(it, "collectedBy", me!!)) } ?: gone() }
        "app/dynamic/140/markDynamicAsRead" -> signedIn(me) {
            dynamic(p["dynamicId"])?.let { if (!has(it, "readBy", me!!)) toggle(it, "readBy", me); ok(null) } ?: gone()
        }
        "app/dynamic/100/deleteDynamic" -> signedIn(me) {
            val d = dynamic(p["dynamicId"]) ?: return@signedIn gone()
            if (d["userId"].asString != me) return@signedIn Reply(200, null, "500", "无权删除")
            db.getAsJsonArray("dynamics").remove(d); ok(null)
        }
        "app/dynamic/110/updateDynamicVisibility" -> signedIn(me) {
            val d = dynamic(p["dynamicId"]) ?: return@signedIn gone()
            if (d["userId"].asString != me) return@signedIn Reply(200, null, "500", "无权修改")
            d.addProperty("visibility", p["visibility"]?.toIntOrNull() ?: 0); ok(null)
        }
        "app/dynamic/10/publishDynamic" -> signedIn(me) { publish(me!!, p, false) }
        "app/dynamic/170/publishOfficialDynamic" -> signedIn(me) {
            if (user!!["official"]?.asInt != 1) Reply(200, null, "500", "无发布权限") else publish(me!!, p, true)
        }
        // what a post can name: songs (0), albums (1), MVs (2), searched by name
        "app/commonApi/getSelectMusic", "app/commonApi/getSelectObject" -> {
            val type = p["objType"] ?: "0"
            val items = list(when (type) { "1" -> "albums"; "2" -> "mvs"; else -> "songs" })
                .filter { p["name"].isNullOrEmpty() || (it["name"]?.asString ?: "").contains(p["name"]!!) }
                .map { obj("id" to it["id"].asString, "name" to it["name"]?.asString, "img" to (it["musicImg"] ?: it["img"])?.asString,
                    "singerName" to it["singerName"]?.asString, "objType" to type, "priceType" to (it["priceType"]?.asInt ?: 0),
                    "musicNum" to list("songs").count { s -> type == "1" && s["albumId"]?.asString == it["id"].asString }) }
            ok(page(items, p))
        }
        // the star forum (moments)
        // what the posts tab marks as new: followed and official posts not yet read, forum posts not yet opened
        "app/moments/1/getIfMsg" -> signedIn(me) {
            ok(obj("articleMovement" to dynamics(me) { follows(me!!, it["userId"].asString) && !has(it, "readBy", me) }.size,
                "moments" to filter("moments") { it["userId"].asString != me && !has(it, "readBy", me!!) }.size,
                "articleNews" to dynamics(me) { it["official"]?.asInt == 1 && !has(it, "readBy", me!!) }.size))
        }
        "app/moments/4/getPermissionDy" -> signedIn(me) { ok(obj("isOfficial" to (user!!["official"]?.asInt ?: 0))) }
        "app/moments/2/getMomentList" -> ok(page(newest(list("moments")).map { moment(it, me) }, p))
        "app/moments/3/getMomentInfo" -> momentOf(p["id"])?.let {
            if (me != null && !has(it, "readBy", me)) toggle(it, "readBy", me)
            ok(moment(it, me))
        } ?: gone()
        "app/moments/9/updateLike" -> signedIn(me) {
            when (p["type"]) {
                "0" -> momentOf(p["id"])?.let { ok(toggle(it, "likedBy", me!!)) } ?: gone()
                else -> list("articles").firstOrNull { it["id"].asString == p["id"] }?.let { ok(toggle(it, "likedBy", me!!)) } ?: gone()
            }
        }
        "app/moments/5/saveMoment" -> signedIn(me) {
            if (p["content"].isNullOrBlank()) return@signedIn Reply(200, null, "500", "内容不能为空")
            val m = momentOf(p["id"]) ?: obj("id" to "m" + (db.getAsJsonArray("moments").size() + 1) + "-" + System.nanoTime() % 100000,
                "userId" to me, "createTime" to now(), "likedBy" to JsonArray()).also { db.getAsJsonArray("moments").add(it) }
            listOf("content", "file", "type", "objId", "objType").forEach { k -> p[k]?.let { m.addProperty(k, it) } }
            ok(null)
        }
        "app/moments/6/delMoment" -> signedIn(me) {
            val m = momentOf(p["id"]) ?: return@signedIn gone()
            if (m["userId"].asString != me) return@signedIn Reply(200, null, "500", "无权删除")
            db.getAsJsonArray("moments").remove(m); ok(null)
        }
        // the star forum's comments (type 4); other types are the comments area's
        "app/comments/1/getCommentList" -> if (p["type"] != "4") null else
            ok(page(newest(forumComments(p["fkId"].orEmpty())).map { c -> c.deepCopy().also { c2 ->
                val u = userOf(c["userId"].asString); c2.addProperty("nickname", u?.get("nickname")?.asString); c2.addProperty("headImg", u?.get("headImg")?.asString)
            } }, p))
        "app/comments/3/saveMoment" -> if (p["type"] != "4") null else signedIn(me) {
            if (p["content"].isNullOrBlank()) return@signedIn Reply(200, null, "500", "评论内容不能为空")
            if (momentOf(p["fkId"]) == null) return@signedIn gone()
            db.getAsJsonArray("momentComments").add(obj("id" to "c" + System.nanoTime(), "fkId" to p["fkId"], "type" to 4, "userId" to me,
                "content" to p["content"], "createTime" to now()))
            ok(null)
        }
        // people
        "app/singer/10/updateFollow" -> signedIn(me) {
            val who = p["singerId"]?.takeIf { it.isNotEmpty() && userOf(it) != null } ?: return@signedIn null
            if (who == me) return@signedIn Reply(200, null, "500", "不能关注自己")
            val f = db.getAsJsonArray("follows")
            val old = f.firstOrNull { it.asJsonObject["userId"].asString == me && it.asJsonObject["followId"].asString == who }
            if (old != null) f.remove(old) else f.add(obj("userId" to me, "followId" to who, "createTime" to now()))
            if (old == null) tell(who, user!!["nickname"].asString + " 关注了你", 7, me!!)
            ok(if (old != null) 0 else 1)
        }
        "app/user/34/getUserHomeNew" -> userOf(p["userId"])?.let { u ->
            val id = u["id"].asString
            ok(u.deepCopy().also {
                it.remove("phone"); it.remove("thirdId")
                it.addProperty("isFollow", if (me != null && follows(me, id)) 1 else 0)
                it.addProperty("followNum", list("follows").count { f -> f["userId"].asString == id })
                it.addProperty("fansNum", list("follows").count { f -> f["followId"].asString == id })
            })
        } ?: gone()
        "app/user/25/getFollowList" -> signedIn(me) {
            ok(page(filter("follows") { it["userId"].asString == me }.mapNotNull { person(it["followId"].asString, me) }, p))
        }
        "app/user/26/getFansList" -> signedIn(me) {
            ok(page(filter("follows") { it["followId"].asString == me }.mapNotNull { person(it["userId"].asString, me) }, p))
        }
        // private letters
        "app/leavingMsg/saveLeavingMsg" -> signedIn(me) {
            val to = p["userIdObj"]
            if (userOf(to) == null) return@signedIn Reply(200, null, "500", "用户不存在")
            if (p["content"].isNullOrBlank() && p["image"].isNullOrBlank()) return@signedIn Reply(200, null, "500", "内容不能为空")
            db.getAsJsonArray("letters").add(obj("id" to "l" + System.nanoTime(), "userId" to me, "userIdObj" to to,
                "content" to p["content"].orEmpty(), "image" to p["image"]?.takeIf { it.isNotEmpty() }, "createTime" to now(), "readMsg" to 0))
            ok(null)
        }
        "app/leavingMsg/getLeavingMsgUserAndObjList" -> signedIn(me) {
            val other = p["userIdObj"].orEmpty()
            val talk = filter("letters") { pair(it, me!!, other) }
            talk.filter { it["userIdObj"].asString == me }.forEach { it.addProperty("readMsg", 1) }
            ok(page(talk.map { letter(it) }, p))  // a conversation reads oldest first
        }
        "app/leavingMsg/getLeavingMsgGroupList" -> signedIn(me) {
            val mine = filter("letters") { it["userId"].asString == me || it["userIdObj"].asString == me }
            val groups = mine.groupBy { if (it["userId"].asString == me) it["userIdObj"].asString else it["userId"].asString }
                .map { (_, talk) ->
                    val last = talk.maxByOrNull { it["createTime"].asString }!!
                    letter(last).also { g ->  // who wrote the last letter to whom, as the app tells the other side
                        g.addProperty("num", talk.count { it["userIdObj"].asString == me && it["readMsg"].asInt == 0 })
                    }
                }.sortedByDescending { it["createTime"].asString }
            ok(page(groups, p))
        }
        // notices
        // notices: the platform's to everyone (tab 0), a user's own messages (tab 1); each read mark is the user's
        "app/user/23/getNoticeList" -> ok(page(notices(me, false), p))
        "app/user/24/getMsgList" -> signedIn(me) { ok(page(notices(me, true), p)) }
        "app/user/22/updateReadMsg" -> signedIn(me) {
            val n = list("notices").firstOrNull { it["id"].asString == p["id"] && (!it.has("userId") || it["userId"].asString == me) }
                ?: return@signedIn gone()
            if (!has(n, "readBy", me!!)) toggle(n, "readBy", me)
            flagUnread(me)
            ok(null)
        }
        else -> postCommentRoutes(path, p, user)
    }
}

/** The unread counts (app/user/21/getIfMsg): platform notices, the user's own messages, private letters. */
fun socialMsgCount(user: JsonObject?): JsonObject {
    val me = user?.get("id")?.asString ?: return obj("noticeNum" to 0, "msgNum" to 0, "msgNumPrivate" to 0)
    val letters = filter("letters") { it["userIdObj"].asString == me && it["readMsg"].asInt == 0 }.size
    flagUnread(me)
    return obj("noticeNum" to notices(me, false).count { it["readMsg"].asInt == 0 },
        "msgNum" to notices(me, true).count { it["readMsg"].asInt == 0 }, "msgNumPrivate" to letters)
}

/** Newest first; of the same second, the later written first. */
private fun newest(items: List<JsonObject>) = items.reversed().sortedByDescending { it["createTime"].asString }

private fun gone() = Reply(200, null, "500", "内容不存在或已删除")

private inline fun signedIn(me: String?, answer: () -> Reply?): Reply? = if (me == null) Reply(401, null) else answer()

private fun follows(me: String, other: String) = list("follows").any { it["userId"].asString == me && it["followId"].asString == other }

private fun has(o: JsonObject, key: String, me: String) = o.getAsJsonArray(key)?.any { it.asString == me } == true

/** Adds or removes [me] in the set [key]; 1 when now in it. */
private fun toggle(o: JsonObject, key: String, me: String): Int {
    val set = o.getAsJsonArray(key) ?: JsonArray().also { o.add(key, it) }
    val old = set.firstOrNull { it.asString == me }
    if (old != null) set.remove(old) else set.add(me)
    return if (old != null) 0 else 1
}

private fun dynamic(id: String?) = list("dynamics").firstOrNull { it["id"].asString == id }

private fun forumComments(id: String) = filter("momentComments") { it["fkId"].asString == id }

private fun momentOf(id: String?) = list("moments").firstOrNull { it["id"].asString == id }

/** Who may see a post: 0 everyone, 1 the author's fans, 2 those the author follows, 3 only the author. */
private fun visible(d: JsonObject, me: String?): Boolean {
    val author = d["userId"].asString
    return author == me || when (d["visibility"]?.asInt ?: 0) {
        0 -> true
        1 -> me != null && follows(me, author)
        2 -> me != null && follows(author, me)
        else -> false
    }
}

/** Posts to show, newest first, of those [me] may see. */
private fun dynamics(me: String?, own: Boolean = false, keep: (JsonObject) -> Boolean) =
    list("dynamics").filter { keep(it) && (own || visible(it, me)) }
        .let(::newest).map { show(it, me) }

private fun show(d: JsonObject, me: String?): JsonObject {
    val out = d.deepCopy()
    listOf("likedBy", "collectedBy", "readBy").forEach { out.remove(it) }
    val u = userOf(d["userId"].asString)
    out.addProperty("nickname", u?.get("nickname")?.asString)
    out.addProperty("headImg", u?.get("headImg")?.asString)
    if (u?.get("singer")?.asInt == 1) out.addProperty("singerName", u["nickname"].asString)
    out.addProperty("likeCount", d.getAsJsonArray("likedBy")?.size() ?: 0)
    out.addProperty("collectCount", d.getAsJsonArray("collectedBy")?.size() ?: 0)
    out.addProperty("commentCount", d["commentNum"]?.asInt ?: 0)  // kept by the comments area, where a post's comments are
    out.addProperty("isLike", if (me != null && has(d, "likedBy", me)) 1 else 0)
    out.addProperty("isCollect", if (me != null && has(d, "collectedBy", me)) 1 else 0)
    out.addProperty("isFollow", if (me != null && follows(me, d["userId"].asString)) 1 else 0)
    out.addProperty("isRead", if (me != null && has(d, "readBy", me)) 1 else 0)
    relate(d["musicId"]?.asString, d["relateType"]?.asString)?.let { (name, singer, img) ->
        out.addProperty("relateName", name); out.addProperty("relateSingerName", singer); out.addProperty("relateImg", img)
    }
    return out
}

/** The song (0), album (1) or MV (2) a post names: its name, singer and picture. */
private fun relate(id: String?, type: String?): Triple<String?, String?, String?>? {
    if (id.isNullOrEmpty()) return null
    val item = list(when (type) { "1" -> "albums"; "2" -> "mvs"; else -> "songs" }).firstOrNull { it["id"].asString == id } ?: return null
    fun s(vararg keys: String) = keys.firstNotNullOfOrNull { k -> item[k]?.takeIf { it.isJsonPrimitive }?.asString }
    return Triple(s("name", "title"), s("singerName"), s("img", "musicImg", "image", "cover"))
}

/** A new post from the publish screen's fields: images ("file" or "images") or a video ("cover,video" or video + videoCover). */
private fun publish(me: String, p: Map<String, String>, official: Boolean): Reply {
    if (p["content"].isNullOrBlank()) return Reply(200, null, "500", "内容不能为空")
    val d = obj("id" to "d" + System.nanoTime(), "userId" to me, "content" to p["content"], "createTime" to now(),
        "official" to if (official) 1 else 0, "visibility" to 0, "likedBy" to JsonArray(), "collectedBy" to JsonArray())
    val files = (p["file"] ?: p["images"]).orEmpty().split(",").filter { it.isNotEmpty() }
    when {
        p["video"] != null -> { d.addProperty("contentType", 2); d.addProperty("video", p["video"]); d.addProperty("videoCover", p["videoCover"]) }
        p["time"] != null && files.size >= 2 -> {
            d.addProperty("contentType", 2); d.addProperty("videoCover", files[0]); d.addProperty("video", files[1]); d.addProperty("time", p["time"])
        }
        else -> { d.addProperty("contentType", 1); d.addProperty("images", files.joinToString(",")) }
    }
    (p["musicId"] ?: p["objId"])?.takeIf { it.isNotEmpty() && it != "0" }?.let {
        d.addProperty("musicId", it); d.addProperty("relateType", (p["relateType"] ?: p["objType"] ?: "0").toIntOrNull() ?: 0)
    }
    db.getAsJsonArray("dynamics").add(d)
    return ok(null)
}

private fun moment(m: JsonObject, me: String?): JsonObject {
    val out = m.deepCopy()
    out.remove("likedBy"); out.remove("readBy")
    val u = userOf(m["userId"].asString)
    out.addProperty("nickname", u?.get("nickname")?.asString)
    out.addProperty("headImg", u?.get("headImg")?.asString)
    out.addProperty("likeNum", m.getAsJsonArray("likedBy")?.size() ?: 0)
    out.addProperty("like", if (me != null && has(m, "likedBy", me)) 1 else 0)
    out.addProperty("follow", if (me != null && follows(me, m["userId"].asString)) 1 else 0)
    out.addProperty("singerName", u?.get("nickname")?.asString)
    out.addProperty("singerHeadImg", u?.get("headImg")?.asString)
    out.addProperty("commentNum", forumComments(m["id"].asString).size.toString())
    out.addProperty("images", m["file"]?.asString)
    return out
}

private fun person(id: String, me: String?): JsonObject? {
    val u = userOf(id) ?: return null
    return obj("id" to id, "userId" to id, "nickname" to u["nickname"]?.asString, "name" to u["nickname"]?.asString,
        "headImg" to u["headImg"]?.asString, "img" to u["headImg"]?.asString,
        "isFollow" to if (me != null && follows(me, id)) 1 else 0, "followEach" to if (me != null && follows(me, id) && follows(id, me)) 1 else 0,
        "fansNum" to list("follows").count { it["followId"].asString == id })
}

private fun pair(l: JsonObject, a: String, b: String) =
    (l["userId"].asString == a && l["userIdObj"].asString == b) || (l["userId"].asString == b && l["userIdObj"].asString == a)

private fun letter(l: JsonObject): JsonObject {
    val out = l.deepCopy()
    val from = userOf(l["userId"].asString)
    val to = userOf(l["userIdObj"].asString)
    out.addProperty("nickname", from?.get("nickname")?.asString)
    out.addProperty("headImg", from?.get("headImg")?.asString)
    out.addProperty("objNickname", to?.get("nickname")?.asString)
    out.addProperty("objHeadImg", to?.get("headImg")?.asString)
    return out
}

/** A message to [userId] of what others did (shown in their notices, tab 1). */
private fun tell(userId: String, title: String, skipWay: Int, fkId: String) {
    db.getAsJsonArray("notices").add(obj("id" to "n" + System.nanoTime(), "userId" to userId, "title" to title, "content" to title,
        "skipWay" to skipWay, "fkId" to fkId, "createTime" to now(), "readBy" to JsonArray()))
    flagUnread(userId)
}

/** The user info's hasUnreadDynamic (the personal tab's badge): any notice or message the user has not read. */
private fun flagUnread(me: String) =
    userOf(me)?.addProperty("hasUnreadDynamic", if ((notices(me, false) + notices(me, true)).any { it["readMsg"].asInt == 0 }) 1 else 0)

/** The platform's notices ([own] false) or the user's own messages, newest first, with the user's read mark. */
private fun notices(me: String?, own: Boolean) =
    newest(filter("notices") { if (own) it["userId"]?.asString == me else !it.has("userId") }).map { n ->
        n.deepCopy().also { it.remove("readBy"); it.addProperty("readMsg", if (me != null && has(n, "readBy", me)) 1 else 0) }
    }
