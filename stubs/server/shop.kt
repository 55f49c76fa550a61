// Part of the server stand-in (MusicServer): the endpoints of VIP, purchases, orders and the musician centre, with real behaviour over the seed data
// (data.json and shop.json, if any). Not the real service.
package server

import com.google.gson.JsonObject
import server.MusicServer.Reply

/** Answers [path] if it is one of this area's endpoints, else null. */
fun shopRoutes(path: String, p: Map<String, String>, user: JsonObject?): Reply? = when (path) {
    else -> null
}
