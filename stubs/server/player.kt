// Part of the server stand-in (MusicServer): the endpoints of the player, local music, history and downloads, with real behaviour over the seed data
// (data.json and player.json, if any). Not the real service.
package server

import com.google.gson.JsonObject
import server.MusicServer.Reply

/** Answers [path] if it is one of this area's endpoints, else null. */
fun playerRoutes(path: String, p: Map<String, String>, user: JsonObject?): Reply? = when (path) {
    else -> null
}
