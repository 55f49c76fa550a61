/*
 * Builds storage folders under the app's external files directory, cuts names and suffixes out of
 * path or URL strings, deletes cache files past a fixed age, and reads a stream into text. Every
 * folder getter goes through PATH, which creates the base folder on each read, and then through
 * mkdirs, which creates the subfolder and returns the same path string.
 */
package com.norvino.baselib.utils

import com.blankj.utilcode.util.LogUtils
import com.norvino.baselib.BaseApp
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

object FileUtils {

    const val SYSTEM_ROOT_PATH = "/storage/"
    const val SYSTEM_PATH = "/storage/emulated/0"

    /**
     * Recomputed on each access, creating the folder if it is missing, so callers never create it
     * themselves.
     */
    val PATH: String
        get() = File(BaseApp.instance?.getExternalFilesDir(null)?.absolutePath).run {
            if (exists()) path else {
                mkdirs()
                path
            }

        }


    /**
     * With no slash, lastIndexOf gives -1, so the start is 0 and the whole string returns;
     * "a/b/song.mp3" gives "song.mp3".
     */
    fun getFileName(url: String?) =
        url?.substring(url.lastIndexOf("/") + 1, url.length) ?: ""

    fun getUrlMusicName(url: String?): String {
        if (url == null || url.isEmpty()) {
            return ""
        }
        var musicName = url.substring(url.lastIndexOf("/") + 1)
        // Drops a query string: "x/y.mp3?t=1" gives "y.mp3".
        val pos = musicName.indexOf("?")
        return if (pos >= 0) musicName.substring(0, pos) else musicName
    }

    /**文件后缀名*/
    fun getSuffixName(url: String?) =
        url?.substring(url.lastIndexOf(".") + 1, url.length) ?: ""

    /**文件名*/
    fun getName(url: String?) =
        url?.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".").let { if (it > url.lastIndexOf("/")) it else url.length }) ?: ""


    /**缓存文件夹*/
    fun getJsonCacheDir() =
        mkdirs(PATH + File.separator + ".dataCache/")

    /**文件大小*/
    fun getFileSize(path: String) =
        File(path).run{
            // A missing path or a directory yields 0L instead of a length.
            if (!exists() || !isFile)0L else length()
        }

    /**缓存文件夹*/
    fun getImgCacheDir() =
        mkdirs(PATH + File.separator + ".img/")

    fun getMusicCacheDir() =
        mkdirs(PATH + File.separator + ".MusicCache/")

    fun getMusicDir() =
        mkdirs(PATH + File.separator + "Music/")

    fun getLrcDir() =
        mkdirs(PATH + File.separator + ".Lyric/")

    fun getLocalLrcDir() =
        mkdirs(PATH + File.separator + "lrc/")

    /**
     * Returns the input string unchanged so getters can return it; a failed mkdirs is not
     * reported.
     */
    fun mkdirs(dir: String) = dir.also {
        File(it).run {
            if (!exists()) mkdirs()
        }
    }

    fun readAWeekFiles() {
        val files = FileUtils.getMusicCacheDir().let { File(it).listFiles()}
        files.forEach {
            if (it.isFile) {
                // 7*24*60*60*1000 = 604,800,000 ms fits in Int before being added to the Long
                // time.
                val date = it.lastModified() + 7 * 24 * 60 * 60 * 1000
                if (System.currentTimeMillis() >= date) {
                    LogUtils.e("===删除缓存文件==" + it.name)
                    it.delete()
                }
            }
        }
    }

    /**删除三天前文件*/
    fun delAWeekJsonCacheFiles() {
        val files = FileUtils.getJsonCacheDir().let { File(it).listFiles()}
        files.forEach {
            if (it.isFile) {
                // 3*24*60*60*1000 = 259,200,000 ms, so files older than three days are deleted.
                val date = it.lastModified() + 3 * 24 * 60 * 60 * 1000
                if (System.currentTimeMillis() >= date) {
                    it.delete()
                }
            }
        }
    }

    /**
     * Blocks the caller until the read on the IO dispatcher ends; each line gets "\n", so "a\r\nb"
     * becomes "a\nb\n".
     */
    fun readFileContent(inputStream: InputStream)= run {
        var content :String? = null
        runBlocking(Dispatchers.IO) {
            val stringBuilder = StringBuilder()
            var buffer : BufferedReader? = null
            var line: String? = null
            try {
                 buffer = BufferedReader(InputStreamReader(inputStream))
                while (buffer.readLine().also({ line = it }) != null) {
                    stringBuilder.append(line).append("\n")
                }
            } catch (e: IOException) {
                e.printStackTrace()
                content = null
            } finally {
                // Closing the reader also closes the passed stream.
                buffer?.close()
            }
            // Runs after try/finally, so the text read so far is returned even after a caught
            // IOException.
            content = stringBuilder.toString()
        }
        content
    }

}
