/*
 * Requests a file at a given path through the request service and sends the call with HttpRequest,
 * which reports back to a subscriber.
 */
package com.norvino.baselib.utils

import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.http.IHttpManager
import okhttp3.ResponseBody

class DownloadUtils {

    private fun download(path: String) {
        val subService = IHttpManager.request()
        val call = subService.downloadFile(path)
        // Success yields the raw ResponseBody and failure a nullable message string.
        HttpRequest.send(call, object :
            BaseObservableSubscriber<ResponseBody>() {
            override fun onSuccess(t: ResponseBody) {
            }

            override fun onFailed(t: String?) {
            }
        })

    }
}
