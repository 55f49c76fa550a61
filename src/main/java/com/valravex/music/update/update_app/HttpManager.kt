/*
 * Defines the transport the updater relies on, which is supplied from outside so any HTTP stack
 * can back it. UpdateAppManager uses asyncGet or asyncPost for the version check and download for
 * the package.
 */
package com.valravex.music.update.update_app

import java.io.File

/**
 * 版本更新的网络接口：检查更新、下载安装包
 */
interface HttpManager {
    //get 检查更新
    fun asyncGet(url: String, params: Map<String, String>, callBack: Callback)

    //post 检查更新
    fun asyncPost(url: String, params: Map<String, String>, callBack: Callback)

    //下载安装包到 path/fileName
    fun download(url: String, path: String, fileName: String, callback: FileCallback)

    interface Callback {
        //返回的版本信息json
        fun onResponse(result: String?)

        fun onError(error: String?)
    }

    /**
     * UpdateAppManager expects onBefore first, because it creates there the progress dialog that
     * onResponse and onError dismiss.
     */
    interface FileCallback {
        //progress：0~1，total：总字节数
        fun onProgress(progress: Float, total: Long)

        fun onError(error: String?)

        fun onResponse(file: File)

        fun onBefore()
    }
}
