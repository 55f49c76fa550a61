// Part of the server stand-in (MusicServer): the endpoints of singers, albums, MVs, radio, programs and records, with real behaviour over the seed data
// (data.json and catalog.json, if any). Not the real service.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import server.MusicServer.Reply
import server.MusicServer.fail
import server.MusicServer.filter
import server.MusicServer.list
import server.MusicServer.obj
import server.MusicServer.ok
import server.MusicServer.page

/** Answers [path] if it is one of this area's endpoints, else null. */
fun catalogRoutes(path: String, p: Map<String, String>, user: JsonObject?): Reply? = when (path) {
    // singers
    "app/singer/11/getSingerType" -> ok(obj("styleList" to list("singerStyles"), "yearList" to list("singerYears")))
    "app/singer/12/getSingerListByType" -> ok(singersByLetter(p))
    "app/singer/14/getSingerInfo" -> singer(p["id"])?.let { ok(singerInfo(it, user)) } ?: fail("歌手不存在")
    "app/singer/10/updateFollow" -> if (singer(p["singerId"]) == null) null else if (user == null) Reply(401, null) else follow(user, p["singerId"])  // else a user: the social area's
    "app/singer/17/updateBgImage" -> if (user == null) Reply(401, null) else ok(changeBackground(user, p.getValue("img")))
    "app/singer/19/getMoreSingerList" -> ok(similar(p["id"]).map { singerInfo(it, user) })
    "app/singer/15/getMusicListBySinger" -> ok(page(filter("songs") {
        it.str("singerId") == p["id"] && it.str("name").orEmpty().contains(p["searchWord"].orEmpty())
    }.map(::withImg), p))
    "app/singer/17/getAlbumList" -> ok(page(filter("albums") { it.str("singerId") == p["singerId"] }.map(::withImg), p))
    "app/singer/16/getMvListBySinger" -> ok(page(filter("mvs") { it.str("singerId") == p["id"] }.map(::withImg), p))
    // albums, MVs, radio, programs, records
    "app/singer/18/getAlbumInfo" -> item("albums", p["id"])?.let { ok(album(it, user)) } ?: fail("专辑不存在")
    "app/home/20/moreMvList" -> ok(page(MusicServer.sorted(list("mvs"), "0").map { mvItem(it, user) }, p))
    "app/home/14/mvInfo" -> item("mvs", p["id"])?.let { ok(mv(it, user)) } ?: fail("MV不存在")
    "app/home/18/radioInfo" -> item("radios", p["id"])?.let { ok(withCollect(withImg(it), user, "2")) } ?: fail("电台不存在")
    "app/programme/1/getHotTopProgramme" -> list("programs").maxByOrNull { it.num("playNum") }?.let { ok(withCollect(withImg(it), user, "3")) } ?: ok(null)
    "app/programme/2/getProgrammeList" -> ok(page(programs(p["type"]).map { withCollect(withImg(it), user, "3") }, p))
    "app/programme/3/getProgrammeInfo" -> item("programs", p["id"])?.let { ok(program(it, user)) } ?: fail("节目不存在")
    "app/record/11/getRecordInfo" -> item("records", p["id"])?.let { ok(record(it, user)) } ?: fail("唱片不存在")
    "app/record/10/getRecordList" -> ok(page(records(p), p))
    // play counts of MVs (type 2) and program episodes (type 3); songs (type 0) are counted by MusicServer
    "app/commonApi/2/updatePlayNum" -> when (p["type"]) {
        "2" -> item("mvs", p["id"])?.let { ok(countPlay(it)) } ?: fail("MV不存在")
        "3" -> episodeOwner(p["id"])?.let { (program, episode) -> episode?.let(::countPlay); ok(countPlay(program)) } ?: fail("节目不存在")
        else -> null
    }
    else -> null
}


private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

private fun JsonObject.num(key: String): Int = str(key)?.toIntOrNull() ?: 0

private fun item(name: String, id: String?) = list(name).firstOrNull { it.str("id") == id }

/** A copy with the picture under `img`, the name the app's lists read. */
private fun withImg(o: JsonObject) = o.deepCopy().also { if (!it.has("img")) it.addProperty("img", it.str("musicImg") ?: it.str("headImg")) }

/** Marks whether [user] collected it (type 0 MV, 1 album, 2 radio, 3 program): updateCollect and the lists are the sheets area's. */
private fun withCollect(o: JsonObject, user: JsonObject?, type: String) = o.also { it.addProperty("collect", if (isCollected(user, o.str("id"), type)) 1 else 0) }

// ---- singers

private fun singer(id: String?) = list("singers").firstOrNull { it.str("id") == id || (id != null && it.str("userId") == id) }

private fun singerInfo(s: JsonObject, user: JsonObject?) = s.deepCopy().also {
    if (!it.has("headImg")) it.addProperty("headImg", s.str("img"))
    it.addProperty("follow", if (follows(user).contains(s.str("userId") ?: s.str("id"))) 1 else 0)
    it.addProperty("fansNum", s.num("fansNum"))
    it.addProperty("followNum", s.num("followNum"))
    it.addProperty("musicNum", filter("songs") { song -> song.str("singerId") == s.str("id") }.size)
}

private fun follows(user: JsonObject?): List<String> = user?.getAsJsonArray("followSingers")?.map { it.asString }.orEmpty()

/** Follows the singer (by its user id, as the app sends it), or unfollows one already followed. */
private fun follow(user: JsonObject, singerId: String?): Reply {
    val s = singer(singerId) ?: return fail("歌手不存在")
    val key = s.str("userId") ?: s.str("id")!!
    val mine = user.getAsJsonArray("followSingers") ?: JsonArray().also { user.add("followSingers", it) }
    val followed = mine.any { it.asString == key }
    if (followed) mine.remove(mine.first { it.asString == key }) else mine.add(key)
    s.addProperty("fansNum", s.num("fansNum") + if (followed) -1 else 1)
    return Reply(200, null, msg = if (followed) "已取消关注" else "关注成功")
}

/** The user's own background (`cover`), and so the background of the singer page that is theirs. */
private fun changeBackground(user: JsonObject, img: String): String? {
    user.addProperty("cover", img)
    filter("singers") { it.str("userId") == user.str("id") }.forEach { it.addProperty("cover", img) }
    return null
}

/** The singers of the chosen style/year tags (`tagIds`, "style,year") and group (0 female, 1 male, 2 band), under their letters. */
private fun singersByLetter(p: Map<String, String>): List<JsonObject> {
    val tags = p["tagIds"].orEmpty().split(",").filter { it.isNotBlank() }
    val chosen = filter("singers") { s ->
        val own = s.getAsJsonArray("tags")?.map { it.asString }.orEmpty()
        own.containsAll(tags) && (p["singerGroup"] == null || s.str("group") == p["singerGroup"])
    }
    return chosen.groupBy { it.str("letter") ?: "#" }.toSortedMap().map { (letter, singers) ->
        obj("letter" to letter, "list" to singers.map { s ->
            obj("nickName" to s.str("name"), "nameZw" to s.str("nameZw"), "nameEn" to s.str("nameEn"), "description" to s.str("description"),
                "img" to (s.str("headImg") ?: s.str("img")),
                "musicList" to filter("songs") { it.str("singerId") == s.str("id") }.take(3).map(::withImg))
        })
    }
}

/** Other singers sharing a style tag with this one. */
private fun similar(id: String?): List<JsonObject> {
    val tags = singer(id)?.getAsJsonArray("tags")?.map { it.asString }.orEmpty()
    return filter("singers") { s -> s.str("id") != id && s.getAsJsonArray("tags")?.any { it.asString in tags } == true }
}

// ---- albums, MVs, programs, records

private fun album(a: JsonObject, user: JsonObject?) = withCollect(withImg(a), user, "1").also {
    it.add("musicList", JsonArray().apply { filter("songs") { s -> s.str("albumId") == a.str("id") }.forEach { s -> add(withImg(s)) } })
    it.addProperty("singerHeadImg", singer(a.str("singerId"))?.let { s -> s.str("headImg") ?: s.str("img") })
    if (!it.has("publishTime")) it.addProperty("publishTime", a.str("createTime"))
}

/** An MV as lists show it (here and the home area's MV lists): picture, singer's head, comment count. */
fun mvItem(m: JsonObject, user: JsonObject?) = withImg(m).also {
    it.addProperty("singerHeadImg", singer(m.str("singerId"))?.let { s -> s.str("headImg") ?: s.str("img") })
    it.addProperty("commentNum", commentCount("1", m, user))
}

private fun mv(m: JsonObject, user: JsonObject?) = withCollect(mvItem(m, user), user, "0").also {
    if (!it.has("file")) it.addProperty("file", m.str("mvFile"))
    it.add("recommendList", JsonArray().apply { filter("mvs") { o -> o.str("id") != m.str("id") }.forEach { o -> add(withImg(o)) } })
}

/** type 1: most played first; 0: newest first. */
private fun programs(type: String?) =
    if (type == "1") list("programs").sortedByDescending { it.num("playNum") } else list("programs").sortedByDescending { it.str("createTime") }

private fun program(pr: JsonObject, user: JsonObject?) = withCollect(withImg(pr), user, "3").also {
    it.add("detailsList", JsonArray().apply { pr.getAsJsonArray("details")?.forEach { d -> add(withImg(d.asJsonObject)) } })
    it.remove("details")
    it.addProperty("commentNum", commentCount("3", pr, user))
    it.add("recommendList", JsonArray().apply { filter("programs") { o -> o.str("id") != pr.str("id") }.forEach { o -> add(withCollect(withImg(o), user, "3")) } })
}

/** The program an episode (or the program itself) belongs to, with the episode. */
private fun episodeOwner(id: String?): Pair<JsonObject, JsonObject?>? = list("programs").firstNotNullOfOrNull { pr ->
    val episode = pr.getAsJsonArray("details")?.map { it.asJsonObject }?.firstOrNull { it.str("id") == id }
    if (episode != null) pr to episode else if (pr.str("id") == id) pr to null else null
}

private fun countPlay(o: JsonObject): String {
    o.addProperty("playNum", (o.num("playNum") + 1).toString())
    return o.str("playNum")!!
}

private fun record(r: JsonObject, user: JsonObject?) = withImg(r).also {
    val ids = r.getAsJsonArray("musicIds")?.map { id -> id.asString }.orEmpty()
    it.add("musicList", JsonArray().apply { filter("songs") { s -> s.str("id") in ids }.forEach { s -> add(withImg(s)) } })
    it.addProperty("singerHeadImg", singer(r.str("singerId"))?.let { s -> s.str("headImg") ?: s.str("img") })
    it.addProperty("commentNum", commentCount("2", r, user))
    it.add("recommendList", JsonArray().apply { filter("records") { o -> o.str("id") != r.str("id") && o.str("type") == r.str("type") }.forEach { o -> add(withImg(o)) } })
}

/** Records of a `type` (1 music, 2 podcast); recordType 0 all, 1 most played first, 2 newest first. */
private fun records(p: Map<String, String>): List<JsonObject> {
    val of = filter("records") { p["type"].isNullOrEmpty() || p["type"] == "null" || it.str("type") == p["type"] }.map(::withImg)
    return when (p["recordType"]) {
        "1" -> of.sortedByDescending { it.num("playNum") }
        "2" -> of.sortedByDescending { it.str("createTime") }
        else -> of
    }
}

/** The comment count, from the comment list the screens load (the comments area), else the seed's. */
private fun commentCount(type: String, o: JsonObject, user: JsonObject?): Int = runCatching {
    commentRoutes("app/comments/1/getCommentList", mapOf("type" to type, "fkId" to o.str("id")!!, "pageNum" to "1", "pageSize" to "1"), user)
        ?.data?.asJsonObject?.get("total")?.asInt
}.getOrNull() ?: o.num("commentNum")

