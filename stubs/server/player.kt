// Part of the server stand-in (MusicServer): the endpoints of the player, local music, history and downloads, with real behaviour over the seed data
// (data.json and player.json, if any). Not the real service.
package server

import com.google.gson.JsonObject
import server.MusicServer.Reply
import server.MusicServer.list
import server.MusicServer.ok

/** Answers [path] if it is one of this area's endpoints, else null. */
fun playerRoutes(path: String, p: Map<String, String>, user: JsonObject?): Reply? = when (path) {
    "app/music/11/getMusicInfo" -> musicInfo(p["id"].orEmpty())
    else -> null
}

/** A song as it stands now (play, like, collect and comment counts kept by the other endpoints), or the back end's error. */
private fun musicInfo(id: String): Reply {
    val song = list("songs").firstOrNull { it["id"].asString == id } ?: return Reply(200, null, "500", "歌曲不存在")
    return ok(song.deepCopy())
}
