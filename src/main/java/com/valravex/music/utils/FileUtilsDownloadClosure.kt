/*
 * Downloads a response body to a file: it Base64-encodes the bytes with the URL-safe flag, writes
 * them on an IO coroutine, then switches to the main thread to run the success closure with the
 * callback and file, while a failure logs the message and reports an empty string.
 */
package com.valravex.music.utils

import android.util.Base64
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.LogUtils
import com.norvino.baselib.BaseApp
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

class FileUtilsDownloadClosure internal constructor(private val onCallback: OnCallback<String>, private val path: File) : BaseObservableSubscriber<ResponseBody>() {
    override fun onSuccess(t: ResponseBody) {
        val path: File = path
        val cb: OnCallback<String> = onCallback
        BaseApp.ioScope.launch(Dispatchers.IO){
            //  写入文件
            val isDone: Boolean = FileIOUtils.writeFileFromBytesByStream(path, Base64.encode(t.bytes(), Base64.URL_SAFE))
            // If the write returns false, neither the success closure nor the callback runs.
            if (isDone){
                //  文件下载完成回调
                withContext(Dispatchers.Main, FileUtilsDownloadOnSuccessClosure1x1x1x1(cb, path))
            }
        }
    }

    override fun onFailed(t: String?) {
        LogUtils.e("==下载失败="+t)
        // An empty string is the failure signal that callers receive instead of a path.
        onCallback.callback("")
    }
}
