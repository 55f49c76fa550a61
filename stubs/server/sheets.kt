// Part of the server stand-in (MusicServer): the endpoints of song sheets, likes and collections, with real behaviour over the seed data
// (data.json and sheets.json, if any). Not the real service.
// A user's sheets are kept in "userSheets" (musicIds in order of adding); the first is the user's "I like" sheet (like 1), made when
// first needed: a song added to no sheet (sheetId empty) is liked. Collections are kept in "collects" (userId, fkId, type:
// 0 MV, 1 album, 2 radio station, 3 program, 4 sheet); collecting again takes it back; fkId -1 clears a tab of MyCollectActivity.
// Adding songs to a sheet (MusicAddActivity) offers the songs of the user's other sheets.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import server.MusicServer.Reply
import server.MusicServer.db
import server.MusicServer.fail
import server.MusicServer.list
import server.MusicServer.now
import server.MusicServer.obj
import server.MusicServer.ok
import server.MusicServer.page
import server.MusicServer.signedIn
import server.MusicServer.userOf

/** Answers [path] if it is one of this area's endpoints, else null. */
fun sheetRoutes(path: String, p: Map<String, String>, user: JsonObject?): Reply? = when (path) {
    "api/upload/image" -> p["file"]?.let { ok(MusicServer.root + "files/" + it) } ?: fail("请选择文件")
    "app/musicSheet/10/getSheetListNew" -> signedIn(user) { ok(mySheets(it).map { s -> view(s, it) }) }
    "app/musicSheet/11/saveSheet" -> signedIn(user) { saveSheet(it, p) }
    "app/musicSheet/20/update" -> signedIn(user) { updateSheet(it, p) }
    "app/musicSheet/20/setTopping" -> signedIn(user) { u -> own(u, p["id"]) { it.addProperty("topping", if (it["topping"].asLong > 0) 0 else System.nanoTime()); ok(view(it, u)) } }
    "app/musicSheet/12/deleteSheet" -> signedIn(user) { u -> own(u, p["id"]) { if (it["like"].asInt == 1) fail("默认歌单不能删除") else { sheets().remove(it); ok(null) } } }
    "app/musicSheet/13/getSheetInfo" -> all().firstOrNull { it["id"].asString == p["id"] }?.let { ok(view(it, user)) } ?: fail("歌单不存在")
    "app/musicSheet/14/getSheetMusicList" -> all().firstOrNull { it["id"].asString == p["sheetId"] }?.let { ok(page(songs(it), p)) } ?: fail("歌单不存在")
    "app/musicSheet/14/getMyLikeSheetMusicList" -> {
        val owner = p["id"].takeUnless { it.isNullOrEmpty() || it == "null" } ?: user?.get("id")?.asString
        if (owner == null) Reply(401, null) else ok(page(songs(likeSheet(owner)), p))
    }
    "app/musicSheet/16/getPreMusicList" -> signedIn(user) { u -> own(u, p["sheetId"]) { ok(page(offered(u, it), p)) } }
    "app/musicSheet/15/saveSheetMusic", "app/musicSheet/17/saveSheetMusicBatch" -> signedIn(user) { u -> addSongs(u, p["sheetId"], ids(p["musicId"] ?: p["musicIds"])) }
    "app/musicSheet/18/deleteSheetMusic", "app/musicSheet/19/deleteSheetMusicBatch" -> signedIn(user) { u ->
        sheetOf(u, p["sheetId"]) { s -> ids(p["musicId"] ?: p["musicIds"]).forEach { id -> s["musicIds"].asJsonArray.remove(JsonPrimitive(id)) }; ok(null) }
    }
    "app/collect/0/updateCollect" -> signedIn(user) { collect(it, p["fkId"].orEmpty(), p["type"].orEmpty()) }
    "app/collect/1/getCollectMvList" -> signedIn(user) { ok(page(collected(it, "0", "mvs"), p)) }
    "app/collect/2/getCollectAlbumList" -> signedIn(user) { ok(page(collected(it, "1", "albums"), p)) }
    "app/collect/3/getCollectRadioList" -> signedIn(user) { ok(page(collected(it, "2", "radios"), p)) }
    "app/collect/4/getCollectProgrammeList" -> signedIn(user) { ok(page(collected(it, "3", "programs"), p)) }
    "app/collect/5/getCollectMusicSheetList" -> signedIn(user) { u ->
        ok(page(collects(u, "4").mapNotNull { c -> all().firstOrNull { it["id"].asString == c } }.map { view(it, u) }, p))
    }
    else -> null
}


private fun sheets(): JsonArray = db.getAsJsonArray("userSheets")

private fun all() = sheets().map { it.asJsonObject }

private fun newSheet(userId: String, name: String, img: String?, like: Int) = obj(
    "id" to "sh" + (sheets().size() + 1) + "-" + System.nanoTime() % 100000, "userId" to userId, "name" to name, "img" to img,
    "like" to like, "topping" to 0, "visibility" to 1, "createTime" to now(), "musicIds" to JsonArray()
).also { sheets().add(it) }

/** The user's "I like" sheet, made when first needed. */
/** The user's "I like" sheet (also the paid tab's favourite mark), made when first needed. */
fun likeSheet(userId: String): JsonObject =
    all().firstOrNull { it["userId"].asString == userId && it["like"].asInt == 1 }
        ?: newSheet(userId, "我喜欢的音乐", null, 1)

/** The "I like" sheet first, then the pinned ones (last pinned first), then the newest. */
private fun mySheets(user: JsonObject): List<JsonObject> {
    val id = user["id"].asString
    val own = all().filter { it["userId"].asString == id && it["like"].asInt == 0 }
    return listOf(likeSheet(id)) + own.sortedWith(compareByDescending<JsonObject> { it["topping"].asLong }.thenByDescending { it["createTime"].asString })
}

private fun songs(sheet: JsonObject): List<JsonObject> = sheet["musicIds"].asJsonArray.reversed().mapNotNull { id ->
    list("songs").firstOrNull { it["id"].asString == id.asString }?.deepCopy()?.also { it.addProperty("albumName", it["album"]?.asString) }
}

/** A sheet as the app reads it (SingerBean): its owner, its song count and cover, whether [user] collected it. */
private fun view(sheet: JsonObject, user: JsonObject?): JsonObject {
    val out = sheet.deepCopy()
    out.remove("musicIds")
    val owner = userOf(sheet["userId"].asString)
    out.addProperty("nickname", owner?.get("nickname")?.asString)
    out.addProperty("headImg", owner?.get("headImg")?.asString)
    out.addProperty("musicNum", sheet["musicIds"].asJsonArray.size())
    out.addProperty("songSheetImg", sheet["img"]?.takeIf { !it.isJsonNull }?.asString)
    if (sheet["img"] == null || sheet["img"].isJsonNull) songs(sheet).firstOrNull()?.let { out.addProperty("img", it["musicImg"].asString) }
    out.addProperty("isCollect", if (user != null && sheet["id"].asString in collects(user, "4")) 1 else 0)
    return out
}

private fun ids(text: String?) = text.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }

private fun saveSheet(user: JsonObject, p: Map<String, String>): Reply {
    val name = p["name"]?.trim().orEmpty()
    if (name.isEmpty()) return fail("歌单名称不能为空")
    if (mySheets(user).any { it["name"].asString == name }) return fail("歌单名称已存在")
    return Reply(200, JsonPrimitive(newSheet(user["id"].asString, name, p["songSheetImg"]?.takeIf { it.isNotEmpty() }, 0)["id"].asString), msg = "创建成功")
}

private fun own(user: JsonObject, id: String?, answer: (JsonObject) -> Reply): Reply {
    val sheet = all().firstOrNull { it["id"].asString == id } ?: return fail("歌单不存在")
    return if (sheet["userId"].asString != user["id"].asString) fail("无权操作该歌单") else answer(sheet)
}

/** The user's sheet [id], or the "I like" sheet when no id is given. */
private fun sheetOf(user: JsonObject, id: String?, answer: (JsonObject) -> Reply) =
    if (id.isNullOrEmpty()) answer(likeSheet(user["id"].asString)) else own(user, id, answer)

private fun updateSheet(user: JsonObject, p: Map<String, String>) = own(user, p["id"]) { sheet ->
    val name = (p["name"] ?: p["tibetanName"])?.trim()
    if (name != null && name.isEmpty()) return@own fail("歌单名称不能为空")
    if (name != null && mySheets(user).any { it !== sheet && it["name"].asString == name }) return@own fail("歌单名称已存在")
    p["name"]?.let { sheet.addProperty("name", it.trim()) }
    p["tibetanName"]?.let { sheet.addProperty("tibetanName", it.trim()) }
    p["songSheetImg"]?.takeIf { it.isNotEmpty() }?.let { sheet.addProperty("img", it) }
    p["visibility"]?.let { sheet.addProperty("visibility", it.toInt()) }
    Reply(200, view(sheet, user), msg = "修改成功")
}

private fun addSongs(user: JsonObject, sheetId: String?, musicIds: List<String>): Reply {
    if (musicIds.isEmpty()) return fail("请选择歌曲")
    if (musicIds.any { id -> list("songs").none { it["id"].asString == id } }) return fail("歌曲不存在")
    return sheetOf(user, sheetId) { sheet ->
        val kept = sheet["musicIds"].asJsonArray
        val added = musicIds.filter { JsonPrimitive(it) !in kept }
        if (added.isEmpty()) return@sheetOf fail("歌曲已在歌单中")
        added.forEach { kept.add(it) }
        Reply(200, null, msg = "添加成功")
    }
}

/** The songs MusicAddActivity offers for [sheet]: those of the user's other sheets ("I like" first), not yet in it, with their musicId. */
private fun offered(user: JsonObject, sheet: JsonObject): List<JsonObject> {
    val has = sheet["musicIds"].asJsonArray.map { it.asString }
    return mySheets(user).filter { it !== sheet }.flatMap { songs(it) }.distinctBy { it["id"].asString }
        .filter { it["id"].asString !in has }.onEach { it.addProperty("musicId", it["id"].asString) }
}

private fun collects(user: JsonObject, type: String): List<String> {
    val all = db.getAsJsonArray("collects")
    return all.map { it.asJsonObject }.filter { it["userId"].asString == user["id"].asString && it["type"].asString == type }
        .reversed().map { it["fkId"].asString }
}

/** Whether [user] collected [fkId] of a type: read by the catalog's and home's pages too. */
fun isCollected(user: JsonObject?, fkId: String?, type: String) = user != null && fkId in collects(user, type)

private fun collected(user: JsonObject, type: String, table: String) =
    collects(user, type).mapNotNull { id -> list(table).firstOrNull { it["id"].asString == id } }

/** Clears one tab of "my collections" (MyCollectActivity sends its tab): 0 liked songs, 1 MVs, 2 albums, 3 radio stations. */
private fun clear(user: JsonObject, tab: String): Reply {
    val uid = user["id"].asString
    val type = when (tab) {
        "0" -> { likeSheet(uid).add("musicIds", JsonArray()); return Reply(200, null, msg = "清除成功") }
        "1" -> "0"; "2" -> "1"; "3" -> "2"
        else -> return fail("不支持清除该类收藏")
    }
    val all = db.getAsJsonArray("collects")
    all.map { it.asJsonObject }.filter { it["userId"].asString == uid && it["type"].asString == type }.forEach { all.remove(it) }
    return Reply(200, null, msg = "清除成功")
}

private fun collect(user: JsonObject, fkId: String, type: String): Reply {
    val all = db.getAsJsonArray("collects")
    val uid = user["id"].asString
    if (fkId == "-1") return clear(user, type)
    val mine = all.map { it.asJsonObject }.filter { it["userId"].asString == uid && it["type"].asString == type }
    val table = when (type) { "0" -> "mvs"; "1" -> "albums"; "2" -> "radios"; "3" -> "programs"; "4" -> "userSheets"; else -> return fail("收藏类型错误") }
    if ((list(table) + if (type == "4") list("sheets") else emptyList()).none { it["id"].asString == fkId }) return fail("收藏的内容不存在")
    val had = mine.firstOrNull { it["fkId"].asString == fkId }
    if (had != null) {
        all.remove(had)
        return Reply(200, JsonPrimitive("0"), msg = "取消收藏成功")
    }
    all.add(obj("userId" to uid, "fkId" to fkId, "type" to type, "createTime" to now()))
    return Reply(200, JsonPrimitive("1"), msg = "收藏成功")
}
