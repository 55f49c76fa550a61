/*
 * Declares Retrofit calls that download a file from a full URL as RxJava streams, with caching
 * disabled by header; @Streaming leaves the body unbuffered, so callers must read and close it.
 */
package com.norvino.baselib.http

import io.reactivex.rxjava3.core.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface IHttpService {

    /**
     * 下载文件
     *
     * @param url 文件全路径地址
     */
    @Streaming
    @GET
    @Headers(value = ["Cache-Control:no-cache, max-age=0"])
    fun downloadFile(@Url url: String): Observable<ResponseBody>

    /**
     * Same download, with each map entry appended to the URL as a query parameter.
     */
    @Streaming
    @GET
    @Headers(value = ["Cache-Control:no-cache, max-age=0"])
    fun downloadFile(
        @Url url: String,
        @QueryMap map: HashMap<String, String>
    ): Observable<ResponseBody>

}
