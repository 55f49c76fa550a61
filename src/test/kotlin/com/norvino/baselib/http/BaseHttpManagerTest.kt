package com.norvino.baselib.http

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norvino.baselib.BaseApp
import com.norvino.baselib.conf.KeyConf
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.utils.MD5Utils
import com.norvino.baselib.utils.SharePreUser
import com.valravex.music.Host
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = BaseApp::class)
class BaseHttpManagerTest {
    private lateinit var server: HttpServer
    private val headers = mutableMapOf<String, String>()
    private lateinit var base: String

    @Before
    fun start() {
        Host.startProviders()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            ex.requestHeaders.forEach { (k, v) -> headers[k.lowercase()] = v.first() }
            ex.sendResponseHeaders(if (ex.requestURI.path == "/expired") 401 else 404, -1)
            ex.close()
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}/"
        IHttpUrl.BASE_URL = base
    }

    @After
    fun stop() = server.stop(0)

    /** Sends through IHttpManager's interceptors and returns what the subscriber was told. */
    private fun request(path: String): Pair<Boolean, String?> {
        var result: Pair<Boolean, String?>? = null
        HttpRequest.send(IHttpManager.request().downloadFile(base + path), object : BaseObservableSubscriber<ResponseBody>() {
            override fun onSuccess(data: ResponseBody) { result = true to null }
            override fun onFailed(msg: String?) { result = false to msg }
        })
        val until = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!
    }

    @Test
    fun signedRequestAndNotFoundMessage() {
        SharePreUser.saveString(Constance.TOKEN.v2, "tk-1")
        KeyConf.comName = "ddMusic"

        assertEquals(false to HttpConstants.FAIL_404.v2, request("missing"))

        assertEquals("tk-1", headers["token"])
        assertEquals(MD5Utils.encode(MD5Utils.encode(headers["timestamp"] + "ddMusic")), headers["apisecret"])
    }

    @Test
    fun expiredLoginIsBroadcastAndNotShown() {
        val app = ApplicationProvider.getApplicationContext<BaseApp>()

        val (ok, msg) = request("expired")

        assertEquals(false, ok)
        assertNull(msg)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "action_http_401" })
    }
}
