// Part of the server stand-in (MusicServer): the endpoints of home, discovery and rankings, with real behaviour over the seed data
// (data.json and home.json, if any). Not the real service.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import server.MusicServer.Reply
import server.MusicServer.filter
import server.MusicServer.list
import server.MusicServer.obj
import server.MusicServer.ok
import server.MusicServer.page
import server.MusicServer.sorted
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** Answers [path] if it is one of this area's endpoints, else null. */
fun homeRoutes(path: String, p: Map<String, String>, user: JsonObject?): Reply? = when (path) {
    // the home tabs and their "more" lists
    "app/home/13/mvList" -> ok(page(mvs(p["condition"]).map { mvItem(it, user) }, p))
    "app/home/17/radioList" -> if (p.containsKey("searchWord") && p["type"] == null) null else ok(page(radios(p["type"]), p))  // a search: the search area's
    "app/home/19/moreRecommendList" -> ok(page(filter("songs") { it["recommend"]?.asInt == 1 }, p))
    "app/home/22/moreAlbumList" -> ok(page(sorted(list("albums"), null), p))
    // categories
    "app/type/11/typeList" -> ok(obj(
        "themeList" to filter("categories") { it["kind"]?.asString != "year" },
        "yearList" to filter("categories") { it["kind"]?.asString == "year" }))
    "app/type/12/musicList" -> ok(page(inCategory("songs", p["id"]), p))
    "app/type/13/singerList" -> ok(page(singersOf(p["id"]), p))
    "app/type/15/radioList" -> ok(page(inCategory("radios", p["id"]), p))
    // official sheets and their songs (collecting and the favourite sheet are the sheets area's)
    "app/musicSheet/19/findPageOfficialMusicSheet" -> ok(page(officialSheets(user), p))
    "app/musicSheet/13/getOfficialSheetInfo" -> officialSheets(user).firstOrNull { it["id"].asString == p["id"] }?.let { ok(it) }
        ?: Reply(200, null, "500", "歌单不存在")
    "app/musicSheet/14/getOfficialSheetMusicList" -> ok(page(sheetSongs(p["sheetId"]), p))
    // rankings
    "app/rank/10/getRankHome" -> ok(obj("newList" to rank("0").take(3), "popList" to rank("1").take(3), "raiseList" to rank("2").take(3)))
    "app/rank/11/getRankList" -> ok(page(rank(p["type"]), p))
    "sys/indent/1/getSaleRank" -> ok(page(saleRank(p["type"], p["timeType"]), p))
    // the paid-music tab
    "app/vipManage/2/getVipManageAlbumList" -> ok(page(vipSorted(filter("albums") { it["priceType"].asInt == 1 }, p["orderBy"]), p))
    "app/vipManage/1/getVipManageMvList" -> ok(page(vipSorted(filter("mvs") { it["priceType"].asInt == 1 }, p["orderBy"]).map { mvItem(it, user) }, p))
    else -> null
}

/** The VIP songs (the paid tab, ModeMusicListActivity), each marked if it is in the signed-in user's favourite sheet. */
fun vipMusicList(p: Map<String, String>, user: JsonObject?): Reply {
    val songs = vipSorted(filter("songs") { it["priceType"].asInt == 1 }, p["orderBy"]).map { song ->
        song.deepCopy().also { it.addProperty("isInFavoriteSheet", if (user != null && likeSheet(user["id"].asString)["musicIds"].asJsonArray.any { id -> id.asString == song["id"].asString }) 1 else 0) }
    }
    return ok(page(songs, p))
}

/** orderBy 1: most played; 2: newest; 3: name; 4: cheapest first. */
private fun vipSorted(items: List<JsonObject>, orderBy: String?) = when (orderBy) {
    "3" -> items.sortedBy { it["name"].asString }
    "4" -> items.sortedBy { it["price"]?.asDouble ?: 0.0 }
    "2" -> sorted(items, null)
    else -> sorted(items, "1")
}

/** condition 0: all MVs, newest first; 1: online MVs; 2: recorded ones (mvType 2). */
private fun mvs(condition: String?): List<JsonObject> {
    val all = sorted(list("mvs"), null)
    return when (condition) {
        "1" -> all.filter { (it["mvType"]?.asInt ?: 1) == 1 }
        "2" -> all.filter { it["mvType"]?.asInt == 2 }
        else -> all
    }
}

/** type 0: all stations, newest first; 1: most listened; 2: free ones. */
private fun radios(type: String?) = when (type) {
    "1" -> sorted(list("radios"), "1")
    "2" -> sorted(list("radios"), null).filter { it["priceType"].asInt == 0 }
    else -> sorted(list("radios"), null)
}

/** The songs or radio stations ([name]) filed under the category (categoryItems: typeId, list name, fkId). */
private fun inCategory(name: String, typeId: String?): List<JsonObject> {
    val fkIds = arr("categoryItems").map { it.asJsonObject }.filter { it["typeId"].asString == typeId && it["list"].asString == name }.map { it["fkId"].asString }
    return filter(name) { it["id"].asString in fkIds }
}

/** The singers who sing songs of the category. */
private fun singersOf(typeId: String?): List<JsonObject> {
    val singerIds = inCategory("songs", typeId).map { it["singerId"].asString }.toSet()
    return filter("singers") { it["id"].asString in singerIds }
}

/** Official sheets (the ones no user made), each marked if the signed-in user collected it (collect type 4). */
private fun officialSheets(user: JsonObject?) = filter("sheets") { it["userId"] == null }.map { sheet ->
    sheet.deepCopy().also { it.addProperty("isCollect", if (isCollected(user, sheet["id"].asString, "4")) 1 else 0) }
}

private fun arr(name: String): JsonArray = MusicServer.db.getAsJsonArray(name) ?: JsonArray().also { MusicServer.db.add(name, it) }

private fun songById(id: String) = list("songs").firstOrNull { it["id"].asString == id }

private fun sheetSongs(sheetId: String?) =
    arr("sheetSongs").map { it.asJsonObject }.filter { it["sheetId"].asString == sheetId }.mapNotNull { songById(it["musicId"].asString) }

private fun day(text: String) = LocalDate.parse(text.take(10))

/** type 0: new songs (newest first); 1: popular (most played); 2: rising (most plays a day since release). */
private fun rank(type: String?): List<JsonObject> {
    val songs = list("songs")
    val today = LocalDate.now()
    return when (type) {
        "1" -> sorted(songs, "1")
        "2" -> songs.sortedByDescending { it["playNum"].asDouble / maxOf(1L, today.toEpochDay() - day(it["createTime"].asString).toEpochDay()) }
        else -> sorted(songs, null)
    }
}

/** What sold most: sales (type 0 song, 5 album, 3 MV) counted within the last day (timeType 1), week (2), year (3), or ever. */
private fun saleRank(type: String?, timeType: String?): List<JsonObject> {
    val now = LocalDateTime.now()
    val since = when (timeType) {
        "1" -> now.minusDays(1)
        "2" -> now.minusWeeks(1)
        "3" -> now.minusYears(1)
        else -> LocalDateTime.MIN
    }
    val format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    return arr("sales").map { it.asJsonObject }
        .filter { type.isNullOrEmpty() || it["type"].asString == type }
        .filter { !LocalDateTime.parse(it["time"].asString, format).isBefore(since) }
        .groupBy { it["type"].asString to it["fkId"].asString }
        .mapNotNull { (key, sales) ->
            val item = list(when (key.first) { "5" -> "albums"; "3" -> "mvs"; else -> "songs" }).firstOrNull { it["id"].asString == key.second }
            item?.deepCopy()?.also {
                it.addProperty("type", key.first)
                it.addProperty("musicId", key.second)
                it.addProperty("countNum", sales.sumOf { s -> s["num"].asInt }.toString())
            }
        }
        .sortedByDescending { it["countNum"].asInt }
}
