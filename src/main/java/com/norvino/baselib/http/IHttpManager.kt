/*
 * Singleton that builds a Retrofit service for IHttpUrl.BASE_URL on the inherited httpClient, with
 * Gson conversion and RxJava3 call adapters. The no-argument request() returns one shared service.
 * request(header) builds a fresh service whose client stamps the given headers on each call. Both
 * clear the inherited headers field first.
 */
package com.norvino.baselib.http

import java.net.SocketTimeoutException
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object IHttpManager : BaseHttpManager() {

    override fun level(): HttpLoggingInterceptor.Level {
        return HttpLoggingInterceptor.Level.NONE
    }

    override fun filterUrls(): MutableList<String>? {
        return null
    }

    /**
     * Built once when the object initializes, so the base class's httpClient must already be set
     * up.
     */
    private val retrofit: IHttpService = service(httpClient)

    private fun service(client: OkHttpClient): IHttpService = Retrofit.Builder()
        .baseUrl(IHttpUrl.BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .client(client)
        .build()
        .create(IHttpService::class.java)

    fun request(): IHttpService {
        headers = null
        return retrofit
    }

    /**
     * Each call creates a new client and service, so headers from one call never leak into the
     * shared service or other callers.
     */
    fun request(header: HashMap<String, String>): IHttpService {
        val headerBuilder = Headers.Builder()
        for (s in header.entries) {
            val key = s.key
            headerBuilder.add(key, s.value)
        }
        val callHeaders = headerBuilder.build()
        headers = null
        val client = httpClient.newBuilder()
            .addInterceptor(Interceptor { chain ->
                val builder = chain.request().newBuilder()
                for (name in callHeaders.names()) {
                    for (value in callHeaders.values(name)) {
                        // addHeader appends, so a name already on the request keeps its old value
                        // alongside the new one.
                        builder.addHeader(name, value)
                    }
                }
                chain.proceed(builder.build())
            })
            .build()
        return service(client)
    }

    /**
     * 缓存拦截器
     */
    private var responseInterceptor: Interceptor = Interceptor { chain ->
        try {
            val request: Request = chain.request()
            var response: Response = chain.proceed(request)
            response = response.newBuilder()
                .header("Cache-Control", "public, max-age=" + 7 * 24 * 60 * 60)
                .removeHeader("Pragma").build()
            return@Interceptor response
        } catch (e: Exception) {
            // Any failure reaches the caller as SocketTimeoutException, without the original
            // exception.
            throw SocketTimeoutException()
        }
    }


}
