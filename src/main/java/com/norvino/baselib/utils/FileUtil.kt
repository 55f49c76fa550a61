/*
 * readFile decodes a whole stream as UTF-8 text and closes it. saveImgFileToAlbum copies an
 * existing image into the shared Pictures collection and reports success. On Android Q and later
 * it does this through a MediaStore insert and a stream copy. Earlier releases copy the file into
 * the public Pictures directory and ask the media scanner to index it. A missing file, a null
 * insert or stream, or any exception gives false.
 */
package com.norvino.baselib.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

object FileUtil {
    /**
     * 读取文本内容
     */
    @JvmStatic
    fun readFile(inputStream: InputStream): String = inputStream.bufferedReader().use { it.readText() }

    /**
     * 图片文件保存到系统相册
     */
    @JvmStatic
    fun saveImgFileToAlbum(context: Context, filePath: String): Boolean {
        val file = File(filePath)
        if (!file.exists()) return false
        // Only a png extension, in any letter case, gives image/png; every other extension is
        // labelled image/jpeg.
        val mimeType = if (file.extension.equals("png", true)) "image/png" else "image/jpeg"
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                val resolver = context.contentResolver
                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
                val out = resolver.openOutputStream(uri) ?: return false
                out.use { o -> FileInputStream(file).use { it.copyTo(o) } }
            } else {
                @Suppress("DEPRECATION")
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                if (!dir.exists()) dir.mkdirs()
                val dest = File(dir, file.name)
                // Overwrite is true, so an existing picture with the same name is replaced.
                file.copyTo(dest, true)
                @Suppress("DEPRECATION")
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)))
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
