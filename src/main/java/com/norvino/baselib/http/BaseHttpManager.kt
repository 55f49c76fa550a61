/*
 * Builds the OkHttp clients used for the app's API calls. Each request first passes a request
 * interceptor, which either signs it with token, api-version, timestamp and apiSecret headers or
 * gives a foreign URL a User-Agent. It then passes the response interceptor, which turns 401 and
 * 409 into app broadcasts or a cleared login, and finally a logging interceptor at the level a
 * subclass picks. Subclasses supply the 401 URL filter and the log level; headers is read on every
 * request, while timeout is read only when the clients are built.
 */
package com.norvino.baselib.http

import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.norvino.baselib.BaseApp
import com.norvino.baselib.conf.KeyConf
import com.norvino.baselib.enumer.Constance.TOKEN
import com.norvino.baselib.utils.FileUtils
import com.norvino.baselib.utils.MD5Utils
import com.norvino.baselib.utils.SharePreUser
import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * OKHTTP网络工具管理类
 */
abstract class BaseHttpManager {

    val TAG = "NetworkInterceptor"

    /**
     * When set, replaces every header already on the request before the API headers are added,
     * because Request.Builder.headers swaps in the whole set.
     */
    var headers: Headers? = null

    /**
     * Seconds for connect, read and write. It is read only once, when httpClient and httpClient2
     * are built during construction, so changing it later does not affect those clients.
     */
    var timeout = 30L

    //过滤401URL字段
    abstract fun filterUrls(): List<String>?

    abstract fun level(): HttpLoggingInterceptor.Level

    private fun logResponse(proceed: Response): Response {
        return proceed
    }

    /**
     * 判断是否为二进制响应（音频等）
     * 根据 Content-Type 或 URL 扩展名判断，不消费 body
     */
    private fun isBinaryResponse(response: Response): Boolean {
        val mime = response.body?.contentType()?.toString().orEmpty()
        if (mime.startsWith("audio/") || mime.contains("octet-stream")) return true
        // 也检查 URL 扩展名
        val url = response.request.url.toString()
        return url.contains(".mp3", ignoreCase = true) ||
               url.contains(".m4a", ignoreCase = true) ||
               url.contains(".flac", ignoreCase = true) ||
               url.contains(".aac", ignoreCase = true) ||
               false
    }

    /**
     * 请求拦截
     */
    var baseRequestInterceptor = Interceptor { chain ->
        val request = chain.request()
        val builder = request.newBuilder() //在这里你可以添加添加公共的参数
        headers?.let { builder.headers(it) } //设置headers
        val raw = request.url.toString()
        if (IHttpUrl.BASE_URL.isNotEmpty() && (raw.startsWith(IHttpUrl.BASE_URL)
                        || !(raw.startsWith("http://")
                        || raw.startsWith("https://"))) || (IHttpUrl.BASE_URL.isEmpty()
                        && !(raw.startsWith("http://")
                        || raw.startsWith("https://")))) {
            // 添加 token 到 header
            builder.addHeader("token", SharePreUser.getString(TOKEN.v2))
            builder.addHeader("api-version", "1")
            val time = System.currentTimeMillis()
            builder.addHeader("timestamp", time.toString())
            builder.addHeader("Content-Type", "application/json")
            // The signature is MD5 applied twice to the millisecond timestamp joined with
            // KeyConf.comName, so it changes with every request and is built from the same time
            // value sent in the timestamp header.
            builder.addHeader("apiSecret", MD5Utils.encode(MD5Utils.encode(time.toString() + KeyConf.comName)))
            LogUtils.e("====Header====token***------apiSecret:***---timestamp：" + time)
        } else {
            // 外部URL，未设置时添加 User-Agent
            if (request.header("User-Agent") == null) {
                // Added only when the caller set none, so a caller's own User-Agent is kept.
                builder.addHeader("User-Agent", "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36")
            }
            LogUtils.e("====外部URL下载请求====$raw")
        }
        var request1: Request? = null
        // With no network, only-if-cached makes OkHttp answer from the disk cache, accepting
        // entries up to 24*60*60 = 86,400 seconds (one day) stale; if nothing is cached, OkHttp
        // returns a 504 instead of going to the network.
        request1 = if (!NetworkUtils.isAvailable()) {
            builder
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + 24 * 60 * 60) //从缓存中提取
                    .build()
        } else {
            builder.build()
        }
        LogUtils.e("====请求接口====" + request1.url)
        chain.proceed(request1)
    }


    /**
     * Same steps as baseRequestInterceptor, but it signs every request whatever its URL and
     * declares multipart/form-data; only httpClient2 uses it.
     */
    var baseRequestInterceptor2 = Interceptor { chain ->
        val request = chain.request().newBuilder() //在这里你可以添加添加公共的参数
        headers?.let { request.headers(it) } //设置headers
        request.addHeader("token", SharePreUser.getString(TOKEN.v2))
        request.addHeader("api-version", "1")
        val time = System.currentTimeMillis()
        request.addHeader("timestamp", time.toString())
        request.addHeader("Content-Type", "multipart/form-data")
        request.addHeader("apiSecret", MD5Utils.encode(MD5Utils.encode(time.toString() + KeyConf.comName)))
        LogUtils.e("====Header====token***------apiSecret:***---timestamp：" + time)
        var request1: Request? = null
        request1 = if (!NetworkUtils.isAvailable()) {
            request
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + 24 * 60 * 60) //从缓存中提取
                    .build()
        } else {
            request.build()
        }
        LogUtils.e("====请求接口====" + request1.url)
        chain.proceed(request1)
    }

    /**
     * 响应拦截
     */
    var baseResponseInterceptor: Interceptor = Interceptor { chain ->
        var response: Response? = null
        try {
            val request = chain.request()
            val body = chain.proceed(request)
            // A 401 whose URL contains any fragment from filterUrls() only clears the stored user
            // data; any other 401 sends the action_http_401 broadcast. Either way, the response
            // still goes on to the caller.
            if (body.code == 401) { //登录失效
                var isNo = false
                val urls = filterUrls()
                if (urls != null) {
                    for (url in urls) {
                        if (chain.request().url.toString().contains(url)) {
                            isNo = true
                            break
                        }
                    }
                }
                if (isNo) {
                    SharePreUser.clearAll()
                } else {
                    BaseApp.getInstance().sendBroadcast(Intent("action_http_401"))
                }
            } else if (body.code == 409) {
                // A 409 is only announced by broadcast; the response code is left as it is.
                BaseApp.getInstance().sendBroadcast(Intent("action_http_409"))
            }
            response = body
            response.newBuilder().header("Cache-Control", "public, max-age=" + 24 * 60 * 60).removeHeader("Pragma").build()
        } catch (e: Exception) {
            // IOExceptions pass through unchanged; any other exception is rethrown as
            // SocketTimeoutException, so callers of this chain see only IOException subclasses.
            throw if (e is IOException) e else SocketTimeoutException()
        }
    }

    /**
     * 配置OKHTTP
     */
    val httpClient = OkHttpClient.Builder().cache(Cache(File(FileUtils.getJsonCacheDir()), 10 * 1024 * 1024.toLong())).addInterceptor(baseRequestInterceptor).addInterceptor(baseResponseInterceptor).addInterceptor(HttpLoggingInterceptor().setLevel(level())).connectTimeout(timeout, TimeUnit.SECONDS).readTimeout(timeout, TimeUnit.SECONDS).writeTimeout(timeout, TimeUnit.SECONDS).retryOnConnectionFailure(true).build()

    /**
     * 配置OKHTTP
     */
    val httpClient2 = OkHttpClient.Builder().cache(Cache(File(FileUtils.getJsonCacheDir()), 10 * 1024 * 1024.toLong())).addInterceptor(baseRequestInterceptor2).addInterceptor(baseResponseInterceptor).addInterceptor(HttpLoggingInterceptor().setLevel(level())).connectTimeout(timeout, TimeUnit.SECONDS).readTimeout(timeout, TimeUnit.SECONDS).writeTimeout(timeout, TimeUnit.SECONDS).retryOnConnectionFailure(true).build()
}
