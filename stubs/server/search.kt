// Part of the server stand-in (MusicServer): the endpoints of search and song recognition, with real behaviour over the seed data
// (data.json and search.json, if any). Not the real service.
package server

import com.google.gson.JsonObject
import server.MusicServer.Reply
import server.MusicServer.filter
import server.MusicServer.list
import server.MusicServer.obj
import server.MusicServer.ok
import server.MusicServer.page
import kotlin.math.abs
import kotlin.math.sqrt

/** Answers [path] if it is one of this area's endpoints, else null. */
fun searchRoutes(path: String, p: Map<String, String>, user: JsonObject?): Reply? = when (path) {
    // the hot searches: the songs searched most, then the most played
    "app/home/16/searchWords" -> ok(list("songs").sortedWith(compareByDescending<JsonObject> { it["searchNum"]?.asInt ?: 0 }
        .thenByDescending { it["playNum"]?.asString?.toIntOrNull() ?: 0 }).take(10))
    "app/music/10/getMusicListBySearch" -> searchSongs(p)
    "app/singer/13/getSingerListBySearch" -> ok(page(filter("singers") { matches(it, p["searchWord"], "name", "nameZw", "nameEn") }
        .map { s -> s.deepCopy().also { c -> if (c["headImg"] == null) c.add("headImg", s["img"]); if (c["fansNum"] == null) c.addProperty("fansNum", 0) } }, p))
    // the album and radio lists answer a search here (a searchWord and no singer or type); other areas answer the rest
    "app/singer/17/getAlbumList" -> if (p.containsKey("searchWord") && p["singerId"] == null)
        ok(page(filter("albums") { matches(it, p["searchWord"], "name", "nameZw", "nameEn", "singerName") }, p)) else null
    "app/home/17/radioList" -> if (p.containsKey("searchWord") && p["type"] == null)
        ok(page(filter("radios") { matches(it, p["searchWord"], "name", "nameZw", "nameEn", "des", "singerName") }, p)) else null
    "app/video/upload" -> recognise(p)
    "app/video/getListenMusicKnowCount" -> ok(obj("status" to recognitions))
    else -> null
}

/** A word matches when one of the fields holds it (case aside); an empty word matches everything. */
private fun matches(item: JsonObject, word: String?, vararg fields: String): Boolean {
    val w = word?.trim().orEmpty()
    return w.isEmpty() || fields.any { f -> item[f]?.takeIf { it.isJsonPrimitive }?.asString?.contains(w, ignoreCase = true) == true }
}

/** Songs by name or singer; each song a word finds counts towards the hot searches. */
private fun searchSongs(p: Map<String, String>): Reply {
    val found = filter("songs") { matches(it, p["searchWord"], "name", "nameZw", "nameEn", "singerName", "album") }
    if (!p["searchWord"].isNullOrBlank()) found.forEach { it.addProperty("searchNum", (it["searchNum"]?.asInt ?: 0) + 1) }
    return ok(page(found, p))
}

/** How many recordings were recognised. */
private var recognitions = 0

/**
 * Song recognition: the uploaded recording (a WAV stream, as the app's encoder writes it) is compared with the audio
 * stored for each song (the file its `music` names, as kept in [MusicServer.uploads]) by their loudness over time, in
 * tenths of a second. The songs whose audio holds the recording are answered, best first, in the shape the app reads
 * (`singerId` the song's id, `singerName` its title, `musicName` its singer). A silent recording or one that no song holds
 * finds nothing; a file that is no audio is an error.
 */
private fun recognise(p: Map<String, String>): Reply {
    val upload = p["file"]?.let { MusicServer.uploads[it] } ?: return Reply(200, null, "500", "请上传音频文件")
    val heard = envelope(upload) ?: return Reply(200, null, "500", "无法识别的音频格式")
    val tolerance = if (p["type"] == "2") 0.35 else 0.2  // type 2 (humming) is matched more loosely
    val found = if (heard.maxOrNull() ?: 0.0 < SILENT) emptyList() else list("songs").mapNotNull { song ->
        val key = song["music"]?.asString?.substringAfterLast("files/") ?: return@mapNotNull null
        val stored = MusicServer.uploads[key]?.let { envelope(it) } ?: return@mapNotNull null
        distance(heard, stored)?.takeIf { it < tolerance }?.let { song to it }
    }.sortedBy { it.second }.map { it.first }
    if (found.isNotEmpty()) recognitions++
    return ok(found.map { s ->
        obj("id" to s["id"].asString, "singerId" to s["id"].asString, "singerName" to s["name"]?.asString,
            "musicName" to s["singerName"]?.asString, "musicImg" to s["musicImg"]?.asString)
    })
}

private const val SILENT = 0.01

/** The loudness (RMS, 0..1) of each tenth of a second of a WAV file, or null if it is not one. */
private fun envelope(wav: ByteArray): List<Double>? {
    if (wav.size < 12 || String(wav, 0, 4, Charsets.ISO_8859_1) != "RIFF" || String(wav, 8, 4, Charsets.ISO_8859_1) != "WAVE") return null
    fun int(at: Int, n: Int) = (0 until n).fold(0L) { v, i -> v or ((wav[at + i].toLong() and 0xff) shl (8 * i)) }
    var at = 12
    var channels = 1; var rate = 0; var bits = 16
    while (at + 8 <= wav.size) {
        val id = String(wav, at, 4, Charsets.ISO_8859_1)
        val size = int(at + 4, 4)
        val body = at + 8
        if (id == "fmt ") {
            channels = int(body + 2, 2).toInt(); rate = int(body + 4, 4).toInt(); bits = int(body + 14, 2).toInt()
        } else if (id == "data") {
            if (rate <= 0) return null
            val end = if (size == 0L || body + size > wav.size) wav.size else (body + size).toInt()
            val frame = channels * bits / 8
            val window = rate / 10
            val levels = ArrayList<Double>()
            var sum = 0.0; var n = 0
            var i = body
            while (i + frame <= end) {
                val v = if (bits == 8) ((wav[i].toInt() and 0xff) - 128) / 128.0 else int(i, 2).toShort() / 32768.0
                sum += v * v; n++
                if (n == window) { levels.add(sqrt(sum / n)); sum = 0.0; n = 0 }
                i += frame
            }
            if (n > window / 2) levels.add(sqrt(sum / n))
            return levels
        }
        at = body + size.toInt() + (size.toInt() and 1)
    }
    return null
}

/** How far the recording is from the best-fitting stretch of the song (0 the same), or null if the song is silent. */
private fun distance(heard: List<Double>, song: List<Double>): Double? {
    if (song.isEmpty() || (song.maxOrNull() ?: 0.0) < SILENT) return null
    val n = minOf(heard.size, song.size)
    return (0..song.size - n).minOf { offset ->
        val part = song.subList(offset, offset + n)
        val level = part.average().coerceAtLeast(SILENT)
        (0 until n).sumOf { abs(heard[it] - part[it]) } / n / level
    }
}
