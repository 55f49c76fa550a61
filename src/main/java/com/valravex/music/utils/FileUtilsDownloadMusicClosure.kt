/*
 * Turns a download URL into a local music file. If a file with the URL's song name already exists
 * in the music directory, its path goes straight to the wrapped callback; otherwise a toast is
 * shown and the download starts, reporting to that same callback.
 */
package com.valravex.music.utils

import com.blankj.utilcode.util.LogUtils
import com.valravex.music.R
import com.valravex.music.bean.Music
import com.norvino.baselib.callback.OnCallback
import java.io.File

/**
 *  下载音乐回调OnCallback
 */
class FileUtilsDownloadMusicClosure internal constructor(private val onCallback: OnCallback<String>, private val music: Music?): OnCallback<String> {
    override fun callback(t: String?) {
        // 取文件路径中的歌曲名
        val musicName: String = com.norvino.baselib.utils.FileUtils.getUrlMusicName(t)
        //  判断音乐目录中是否已有歌曲
        val file: File? = FileUtils.findExistingMusicFile(com.norvino.baselib.utils.FileUtils.getMusicDir(), musicName)
        LogUtils.e("===歌曲下载路径是否存在===" + file?.path + ",\n" + (file != null))
        // An existing file short-circuits the download, so the caller gets the stored path and no
        // request is made.
        if (file != null){
            onCallback.callback(file.path)
            ToastUtils.showShort("文件已存在")
            return
        }else{
            // A null music or a null priceType counts as not VIP; only priceType 1 shows the VIP
            // toast.
            val isVip = music != null && music.priceType != null && music.priceType == 1
            if(isVip){
                ToastUtils.showShort(AppUtils.getString(R.string.alert_vip_down))
            }else{
                ToastUtils.showShort("开始下载")
            }
            // A null t becomes an empty URL here, while the song name is still derived from the
            // null value.
            FileUtils.downMusic(t?:"", com.norvino.baselib.utils.FileUtils.getMusicDir(), com.norvino.baselib.utils.FileUtils.getUrlMusicName(t), music, onCallback)
        }
    }
}
