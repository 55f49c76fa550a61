/*
 * Adds hooks for result string lists, progress and a count on top of the OSS request completion
 * callback.
 */
package com.norvino.baselib.callback

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.OSSResult

interface OssMultiCallbackListener<T1 : OSSRequest?, T2 : OSSResult?> : OSSCompletedCallback<T1, T2> {
    fun onResultData(data: List<String>?)
    fun onProgress(progress: Int?)
    fun onNum(num: Int?)
}
