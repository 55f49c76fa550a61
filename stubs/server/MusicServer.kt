// Stand-in for the music back end (the server HttpService talks to; it cannot be had here): a small in-memory HTTP
// server on 127.0.0.1, seeded from data.json, answering the endpoints the app's jobs call with ResultBean JSON.
// What is written is stored and read back; lists page as asked. Not the real service.
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.valravex.music.utils.AESUtil
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import kotlin.random.Random

object MusicServer {
    /** An answer: ResultBean JSON ({code, msg, data}), or [data] alone when [raw] (for calls that read a bare object). */
    class Reply(val status: Int, val data: JsonElement?, val code: String = "200", val msg: String = "操作成功", val raw: Boolean = false)

    lateinit var db: JsonObject
    lateinit var root: String
    private var server: HttpServer? = null
    val tokens = mutableMapOf<String, String>()      // token -> user id
    /** What was uploaded to the OSS host (`music.ossEndpoint`), by object key. */
    val uploads = mutableMapOf<String, ByteArray>()
    /** Each area's endpoints and seed data (server/<area>.kt and .json): the first area that knows a path answers it. */
    private val areas: Map<String, (String, Map<String, String>, JsonObject?) -> Reply?> = mapOf(
        "account" to ::accountRoutes, "home" to ::homeRoutes, "search" to ::searchRoutes, "player" to ::playerRoutes, "sheets" to ::sheetRoutes,
        "catalog" to ::catalogRoutes, "comments" to ::commentRoutes, "social" to ::socialRoutes, "shop" to ::shopRoutes, "extras" to ::extraRoutes
    )
    private val timestamps = mutableMapOf<String, String>()  // phone -> timestamp handed out
    /** The SMS codes sent, by phone: what a phone would receive. */
    val sms = mutableMapOf<String, String>()

    /** Starts once per process; returns the app's base URL. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            db = JsonParser.parseString(javaClass.getResource("/server/data.json")!!.readText()).asJsonObject
            areas.keys.mapNotNull { javaClass.getResource("/server/$it.json") }.forEach { seed ->
                JsonParser.parseString(seed.readText()).asJsonObject.entrySet().forEach { (k, v) ->
                    if (v.isJsonArray && db[k]?.isJsonArray == true) db.getAsJsonArray(k).addAll(v.asJsonArray) else db.add(k, v)
                }
            }
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            http.createContext("/") { handle(it) }
            http.start()
            root = "http://127.0.0.1:${http.address.port}/"
            server = http
        }
        return root + "ddMusic/"
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.path
            if (ex.requestMethod == "PUT") return upload(ex, path)
            uploads[path.substringAfter('/', "").substringAfter('/')]?.let { return send(ex, it) }
            val body = ex.requestBody.readBytes()
            val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
            val params = query(ex.requestURI.rawQuery) + if ("boundary=" in type) parts(body, type.substringAfter("boundary=")) else query(String(body))
            when {
                path.startsWith("/files/") -> return file(ex, path.removePrefix("/files/"))
                path.startsWith("/ddMusic/") -> route(path.removePrefix("/ddMusic/"), params, ex.requestHeaders.getFirst("token"))
                else -> Reply(404, null)
            }
        } catch (e: Exception) {
            Reply(200, null, "500", e.toString())
        }
        val body = if (reply.status == 200 && reply.raw) {
            Gson().toJson(reply.data).replace("{base}", root).toByteArray()
        } else if (reply.status == 200) {
            val out = JsonObject()
            out.addProperty("code", reply.code)
            out.addProperty("msg", reply.msg)
            out.add("data", reply.data)
            Gson().toJson(out).replace("{base}", root).toByteArray()
        } else ByteArray(0)
        ex.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
        ex.sendResponseHeaders(reply.status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
        ex.close()
    }

    private fun route(path: String, p: Map<String, String>, token: String?): Reply {
        val user = tokens[token]?.let { id -> userOf(id)!! }
        return when (path) {
            "app/teenager/pattern/getStatus" -> ok(obj("status" to (user?.get("teenager")?.asInt ?: 1)))
            "app/guideAdApi/1/getGuideAdList" -> ok(db["ads"])
            "app/home/11/bannerList" -> ok(filter("banners") { it["position"].asString == p["position"] })
            "app/home/15/recommend/app" -> ok(home())
            "app/vipManage/3/getVipManageMusicList" -> vipMusicList(p, user)
            "app/commonApi/getSysCode" -> ok(obj("codeKey" to p["codeKey"], "codeValue" to db["sys"].asJsonObject[p["codeKey"]]?.asString))
            "app/user/11/getCurSysTimestamp" -> ok(System.currentTimeMillis().toString().also { timestamps[p.getValue("phone")] = it })
            "app/user/12/getMsgCode" -> sendCode(p.getValue("account"), p["secret"])
            "app/user/13/login" -> login(p)
            "app/user/15/getUserInfo" -> if (user == null) Reply(401, null) else ok(user)
            "app/user/21/getIfMsg" -> ok(socialMsgCount(user))
            "app/commonApi/1/getObjPlay" -> ok(canPlay(user, p.getValue("id"), p["type"]))
            "app/commonApi/getFileUrl" -> ok(encrypt(root + "files/" + p.getValue("fileName")))
            "app/commonApi/2/updatePlayNum" -> catalogRoutes(path, p, user) ?: ok(countPlay(p.getValue("id")))
            "app/commonApi/getSTSInfo" -> ok(obj("accessKeyId" to "local", "accessKeySecret" to "local", "securityToken" to "local"))
            else -> areas.values.firstNotNullOfOrNull { it(path, p, user) } ?: Reply(404, null)
        }
    }

    private fun home() = obj(
        "recommendList" to filter("songs") { it["recommend"]?.asInt == 1 },
        "recordList" to sorted(list("songs"), "1"),
        "mvList" to db["mvs"], "albumList" to db["albums"], "radioList" to db["radios"],
        "programmeList" to db["programs"], "musicSheets" to db["sheets"]
    )

    /** The SMS code is sent only for a request signed with the timestamp this phone was given. */
    private fun sendCode(phone: String, secret: String?): Reply {
        val stamp = timestamps[phone] ?: return Reply(200, null, "500", "请先获取时间戳")
        if (secret != md5(phone + stamp + "ddMusic")) return Reply(200, null, "500", "签名错误")
        sms[phone] = "%06d".format(Random.nextInt(1_000_000))
        return ok(null)
    }

    private fun login(p: Map<String, String>): Reply {
        val users = db.getAsJsonArray("users")
        val user = when (p["type"]) {
            "phone" -> {
                val phone = p.getValue("account")
                if (sms[phone] == null || sms[phone] != p["msgCode"]) return Reply(200, null, "500", "验证码错误")
                sms.remove(phone)
                list("users").firstOrNull { it["phone"]?.asString == phone }
                    ?: newUser("用户" + phone.takeLast(4)).also { it.addProperty("phone", phone); it.addProperty("bindPhone", phone); users.add(it) }
            }
            "qq", "wechat" -> list("users").firstOrNull { it["thirdId"]?.asString == p["thirdId"] }
                ?: newUser(p.getValue("type") + "用户").also { it.addProperty("thirdId", p["thirdId"]); users.add(it) }
            else -> return Reply(200, null, "500", "不支持的登录方式")
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = user["id"].asString
        return ok(user.deepCopy().also { it.addProperty("token", token) })
    }

    fun userOf(id: String?) = list("users").firstOrNull { it["id"].asString == id }

    /** The answer for a signed-in [user]; 401 (the app then signs in again) without one. */
    fun signedIn(user: JsonObject?, answer: (JsonObject) -> Reply) = if (user == null) Reply(401, null) else answer(user)

    /** The time records are stamped with, as the back end writes it. */
    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    fun newUser(nickname: String) =
        obj("id" to "u" + (db.getAsJsonArray("users").size() + 1), "nickname" to nickname, "vip" to 0, "teenager" to 1)

    /** Free items play; VIP items (priceType 1) for VIP users; bought ones (2, 3) only once bought. */
    private fun canPlay(user: JsonObject?, id: String, type: String?): String {
        val item = list(if (type == "3") "mvs" else "songs").firstOrNull { it["id"].asString == id } ?: return "0"
        val bought = user?.getAsJsonArray("bought")?.any { it.asString == id } == true
        return when (item["priceType"].asInt) {
            0 -> "1"
            1 -> if (user?.get("vip")?.asInt == 1 || bought) "1" else "0"
            else -> if (bought) "1" else "0"
        }
    }

    private fun countPlay(id: String): String {
        val song = list("songs").first { it["id"].asString == id }
        song.addProperty("playNum", song["playNum"].asInt + 1)
        return song["playNum"].asString
    }

    private fun file(ex: HttpExchange, name: String) {
        val text = db["files"].asJsonObject[name]?.asString
        send(ex, when {
            text != null -> text.toByteArray()
            name.endsWith(".mp3") -> silence()
            else -> picture(name)
        })
    }

    /** Stand-in art: a square in a colour of the file's own name, so that covers, heads and banners tell apart. */
    private fun picture(name: String): ByteArray {
        val image = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color.getHSBColor((name.hashCode() and 0xFFFF) / 65536f, 0.45f, 0.8f)
        graphics.fillRect(0, 0, 96, 96)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** An OSS PutObject (path style, /bucket/key): the bytes are kept under the key and served back by GET. */
    private fun upload(ex: HttpExchange, path: String) {
        val bytes = ex.requestBody.readBytes()
        uploads[path.removePrefix("/").substringAfter('/')] = bytes
        ex.responseHeaders.add("ETag", "\"" + md5(String(bytes, Charsets.ISO_8859_1)) + "\"")
        ex.responseHeaders.add("x-oss-request-id", UUID.randomUUID().toString())
        ex.sendResponseHeaders(200, -1)
        ex.close()
    }

    private fun send(ex: HttpExchange, bytes: ByteArray) {
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    /** One second of silent 8 kHz mono WAV. */
    private fun silence(): ByteArray {
        val pcm = 8000
        val out = ByteArrayOutputStream()
        fun int(v: Int, n: Int) = repeat(n) { out.write(v shr (8 * it) and 0xff) }
        out.write("RIFF".toByteArray()); int(36 + pcm, 4); out.write("WAVEfmt ".toByteArray())
        int(16, 4); int(1, 2); int(1, 2); int(8000, 4); int(8000, 4); int(1, 2); int(8, 2)
        out.write("data".toByteArray()); int(pcm, 4); repeat(pcm) { out.write(128) }
        return out.toByteArray()
    }

    fun page(items: List<JsonObject>, p: Map<String, String>): JsonObject {
        val size = p["pageSize"]?.toInt() ?: 20
        val num = p["pageNum"]?.toInt() ?: 1
        val list = JsonArray().also { a -> items.drop((num - 1) * size).take(size).forEach { a.add(it) } }
        return obj("list" to list, "total" to items.size, "pageNum" to num, "pageSize" to size, "pages" to (items.size + size - 1) / size)
    }

    /** orderBy 1: most played first; otherwise newest first. */
    fun sorted(items: List<JsonObject>, orderBy: String?) =
        if (orderBy == "1") items.sortedByDescending { it["playNum"].asInt } else items.sortedByDescending { it["createTime"].asString }

    fun list(name: String) = db.getAsJsonArray(name).map { it.asJsonObject }

    fun filter(name: String, keep: (JsonObject) -> Boolean) = list(name).filter(keep)

    fun encrypt(text: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(AESUtil.KEY.toByteArray(), "AES"))
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.toByteArray()))
    }

    fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** A multipart body: text parts as parameters; each file part is kept in [uploads], its parameter is the key. */
    private fun parts(body: ByteArray, boundary: String): Map<String, String> =
        String(body, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            val value = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (file == null) name to String(value.toByteArray(Charsets.ISO_8859_1))
            else name to ("upload/" + UUID.randomUUID() + "-" + file).also { uploads[it] = value.toByteArray(Charsets.ISO_8859_1) }
        }.toMap()

    private fun query(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { "=" in it }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    fun ok(data: Any?) = Reply(200, Gson().toJsonTree(data))

    /** An app-level refusal, as the back end answers one: HTTP 200 with code 500 and the message. */
    fun fail(msg: String) = Reply(200, null, "500", msg)

    fun obj(vararg pairs: Pair<String, Any?>): JsonObject {
        val o = JsonObject()
        pairs.forEach { (k, v) -> o.add(k, Gson().toJsonTree(v)) }
        return o
    }
}
