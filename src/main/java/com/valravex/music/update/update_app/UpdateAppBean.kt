/*
 * Holds the parsed update-check response that UpdateAppManager stores and shows in its dialog.
 */
package com.valravex.music.update.update_app

import java.io.Serializable

/**
 * 版本更新信息
 */
class UpdateAppBean : Serializable {
    //是否有新版本：Yes/No
    var update: String? = null

    //新版本号
    var new_version: String? = null

    //安装包下载地址
    var apk_file_url: String? = null

    //更新内容
    var update_log: String? = null

    //安装包大小
    var target_size: String? = null

    //是否强制更新
    var constraint: Boolean = false

    /**
     * The comparison ignores case, so yes or YES also count; null gives false.
     */
    fun isUpdate(): Boolean = "Yes".equals(update, ignoreCase = true)
}
