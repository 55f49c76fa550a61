/*
 * Provides one app-wide singleton that hands out two Retrofit HttpService proxies on the same base
 * URL, differing only in the inherited OkHttp client each wraps. Each request method first writes
 * the shared headers property, so the last call decides its value for both proxies.
 */
package com.valravex.music.http

import com.norvino.baselib.http.BaseHttpManager
import com.norvino.baselib.http.IHttpUrl
import okhttp3.Headers
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object HttpManager: BaseHttpManager() {

    override fun level(): HttpLoggingInterceptor.Level {
        return HttpLoggingInterceptor.Level.NONE
    }

    /**
     * Returns the live list itself, so any change to filterList is seen by callers.
     */
    override fun filterUrls(): MutableList<String> {
        return filterList
    }

    val filterList = arrayListOf(
        "app/user/15/getUserInfo",
        "app/musicSheet/10/getSheetListNew",
        "app/collect/5/getCollectMusicSheetList",
        "app/moments/1/getIfMsg",
        "app/moments/4/getPermissionDy"
    )

     private val retrofit: HttpService = Retrofit.Builder()
        .baseUrl(IHttpUrl.BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .client(httpClient)
        .build()
        .create(HttpService::class.java)

    /**
     * Same setup as retrofit, but built on httpClient2.
     */
    private val retrofit2: HttpService = Retrofit.Builder()
        .baseUrl(IHttpUrl.BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .client(httpClient2)
        .build()
        .create(HttpService::class.java)

    fun request(): HttpService {
        // Clears custom headers left by an earlier request(header) call.
        headers = null
        return retrofit
    }

    fun request2(): HttpService {
        headers = null
        return retrofit2
    }

    /**
     * An empty map leaves headers as an empty Headers object, not null; invalid header names or
     * values make OkHttp's add throw.
     */
    fun request(header :HashMap<String, String>): HttpService {
        val headers = Headers.Builder()
        for ((key, value) in header.entries) {
            headers.add(key, value)
        }
        this.headers = headers.build()
        return retrofit
    }
}
