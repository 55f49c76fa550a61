/*
 * Writes a downloaded response body to path/fileName, creating any missing folders, and reports
 * progress to an optional callback after each chunk of up to 8192 bytes. Both streams close even
 * when a read or write fails.
 */
package com.valravex.music.update.update_app.utils

import com.valravex.music.update.update_app.HttpManager
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 安装包保存
 */
object FileUtil {
    //把下载内容写入 path/fileName，边写边回调进度
    @JvmStatic
    @Throws(IOException::class)
    fun saveFile(body: ResponseBody, path: String, fileName: String, callback: HttpManager.FileCallback?): File {
        val dir = File(path)
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, fileName)
        val total = body.contentLength()
        body.byteStream().use { input ->
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(8192)
                var sum = 0L
                var len = input.read(buffer)
                while (len != -1) {
                    output.write(buffer, 0, len)
                    sum += len
                    // Progress is the fraction read so far, so 4096 of 16384 bytes gives 0.25. An
                    // unknown (-1) or zero length skips the callback, which also avoids dividing
                    // by zero.
                    if (total > 0) callback?.onProgress(sum.toFloat() / total, total)
                    len = input.read(buffer)
                }
                output.flush()
            }
        }
        return file
    }
}
