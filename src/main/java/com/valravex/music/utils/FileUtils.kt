/*
 * Maps music and lyric downloads to local files, fetches them through HttpRequest and hands the
 * resulting path to an OnCallback. Music files are named by MD5Utils.encode of the file name plus
 * an extension taken from the name or, failing that, from the response content type. Successful
 * writes run on BaseApp.ioScope, and the callback then runs on Dispatchers.Main. Failure paths
 * pass the text "下载失败" to the same callback, so callers must tell it apart from a path.
 */
package com.valravex.music.utils

import android.text.TextUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.bean.DownloadBean
import com.valravex.music.bean.Music
import com.valravex.music.db.DBDownUtils
import com.valravex.music.db.DBMusicUtils
import com.google.gson.Gson
import com.norvino.baselib.BaseApp
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.http.IHttpManager
import com.norvino.baselib.utils.MD5Utils
import com.norvino.baselib.utils.FileUtils as BaseFileUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.ResponseBody

object FileUtils {
    private const val DEFAULT_MUSIC_EXT = "mp3"

    /**
     * The name's own suffix wins, so "song.flac" gives "flac". A name with no dot yields "" and
     * falls through to the content type: "audio/mpeg" gives "mp3", and a null or unmatched type
     * gives the default.
     */
    private fun getMusicExtension(fileName: String, contentType: MediaType? = null): String {
        val byName = fileName.substringAfterLast('.', "")
        if (byName.isNotEmpty()) return byName

        val type = contentType?.toString().orEmpty()
        return when {
            // Checks run in order, so a type containing both "mp3" and "mp4" resolves to mp3.
            type.contains("mpeg", ignoreCase = true) ||
                type.contains("mp3", ignoreCase = true) -> "mp3"
            type.contains("m4a", ignoreCase = true) ||
                type.contains("mp4", ignoreCase = true) -> "m4a"
            type.contains("flac", ignoreCase = true) -> "flac"
            else -> DEFAULT_MUSIC_EXT
        }
    }

    /**
     * Root "/music" and name "a.m4a" give "/music/" + encoded name + ".m4a"; the hash covers the
     * full name, suffix included.
     */
    fun getMusicSaveFile(rootPath: String, fileName: String, contentType: MediaType? = null): File {
        val extension = getMusicExtension(fileName, contentType)
        return File(rootPath + File.separator + MD5Utils.encode(fileName) + "." + extension)
    }

    fun findExistingMusicFile(rootPath: String, fileName: String): File? {
        // No content type is passed, so the extension here comes only from the name or is mp3.
        val extFile = getMusicSaveFile(rootPath, fileName).takeIf { it.exists() }
        if (extFile != null) return extFile

        // Then tries the encoded name with no extension at all.
        val legacyFile = File(rootPath + File.separator + MD5Utils.encode(fileName)).takeIf { it.exists() }
        if (legacyFile != null) return legacyFile

        return null
    }

    /**
     * 获取代理链接
     * @param url 原链接
     * @return 代理链接，url为空时返回""
     */
    fun getMusicProxyUrl(url: String?): String {
        if (TextUtils.isEmpty(url)) return ""
        return MyApp.instance.proxy.getProxyUrl(url)
    }

    fun download(music: Music?, onCallback: OnCallback<String>) {
        // The lyric file is keyed by the encoded name of the lyric URL, and an existing copy is
        // returned without any request.
        val fileName = BaseFileUtils.getName(music?.lrc)
        val file = File(BaseFileUtils.getLrcDir() + MD5Utils.encode(fileName))
        if (file.exists()) {
            onCallback.callback(file.path)
            return
        }
        HttpRequest.send(
            IHttpManager.request().downloadFile(music?.lrc ?: ""),
            FileUtilsDownloadClosure(onCallback, file)
        )
    }

    fun downloadMusic(music: Music?, onCallback: OnCallback<String>) {
        // With Wi-Fi-only downloads enabled and no Wi-Fi connected, only a toast is shown and the
        // callback is not invoked.
        if (AppUtils.isWifiDownload() && !NetworkUtils.isWifiConnected()) {
            ToastUtils.showShort(AppUtils.getString(R.string.alert_wifi_down))
            return
        }
        // The music URL is resolved through PlayObjUtils.getDynamicPath first; the closure
        // receives the callback and the music.
        PlayObjUtils.getDynamicPath(music?.musicUrl, FileUtilsDownloadMusicClosure(onCallback, music))
    }

    fun downMusic(url: String?, rootPath: String, fileName: String, music: Music?, onCallback: OnCallback<String>) {
        LogUtils.e("===根目录==$rootPath")
        HttpRequest.send(
            IHttpManager.request().downloadFile(url ?: ""),
            object : BaseObservableSubscriber<ResponseBody>() {
                override fun onSuccess(t: ResponseBody) {
                    // The file is built only once the response arrives, so its extension can come
                    // from the response content type.
                    val file = getMusicSaveFile(rootPath, fileName, t.contentType())
                    BaseApp.ioScope.launch(Dispatchers.IO) {
                        // The blocking stream write runs on Dispatchers.IO; the record and
                        // callback are only updated when it returns true.
                        val succeed = FileIOUtils.writeFileFromIS(file, t.byteStream())
                        if (succeed) {
                            ToastUtils.showShort("下载成功")

                            val downurl = file.path.orEmpty()
                            // The path is set on the music before persisting, so the JSON copy
                            // below carries it too.
                            music?.musicLocalUrl = downurl
                            DBMusicUtils.update(music)
                            val json = GsonUtils.toJson(music)
                            LogUtils.e("===下载的实体==" + json)
                            // The JSON round trip copies fields with matching names into a
                            // DownloadBean.
                            val downbean = Gson().fromJson(json, DownloadBean::class.java)

                            DBDownUtils.put(downbean)

                            // The callback switches to the main thread after the database writes.
                            withContext(Dispatchers.Main) {
                                LogUtils.e("===下载成功的地址=" + file.path)
                                onCallback.callback(file.path.orEmpty())
                            }
                        }
                    }
                }

                override fun onFailed(t: String?) {
                    LogUtils.e("==下载失败=" + t)
                    ToastUtils.showShort("下载出错")
                    onCallback.callback("下载失败")
                }
            }
        )
    }

    fun downFile(url: String, filePath: String, map: HashMap<String, String>, onCallback: OnCallback<String>) {
        HttpRequest.send(
            IHttpManager.request().downloadFile(url, map),
            object : BaseObservableSubscriber<ResponseBody>() {
                override fun onSuccess(t: ResponseBody) {
                    // The path is used as given, and no database records are touched.
                    val file = File(filePath)
                    BaseApp.ioScope.launch(Dispatchers.IO) {
                        val succeed = FileIOUtils.writeFileFromIS(file, t.byteStream())
                        if (succeed)
                            // The callback runs on the main thread only after a successful write.
                            withContext(Dispatchers.Main) {
                                LogUtils.e("===下载成功的地址=" + file.path)
                                onCallback.callback(file.path.orEmpty())
                            }
                    }
                }

                override fun onFailed(t: String?) {
                    LogUtils.e("==下载失败=" + t)
                    ToastUtils.showShort("下载出错")
                    onCallback.callback("下载失败")
                }
            }
        )
    }

}
