/*
 * Builds cache file names for URLs, so that links differing only in their ?Expires query map to
 * one cached file.
 */
package com.valravex.music.utils

import android.text.TextUtils
import com.blankj.utilcode.util.EncodeUtils
import com.danikula.videocache.file.Md5FileNameGenerator

class CacheFileNameGenerator : Md5FileNameGenerator() {

    /**
     * url参数带 ?Expires 的 做特殊处理：
     * 去掉 ?Expires 及其后的参数再生成MD5，并去掉结果中的扩展名。
     */
    override fun generate(url: String): String {
        if (TextUtils.isEmpty(url)) {
            return ""
        }
        // 生成MD5之前，先解码
        val urlStr = EncodeUtils.urlDecode(url)

        if (urlStr.contains("?Expires")) {
            // The marker is found in the decoded string, so a percent-encoded one also matches.
            // URLs without the marker use the raw url.
            var md5Url = super.generate(urlStr.substring(0, urlStr.indexOf("?Expires")))
            // Everything from the first dot of the generated name onward is removed.
            if (md5Url.contains(".")) {
                md5Url = md5Url.substring(0, md5Url.indexOf("."))
            }
            return md5Url
        }
        return super.generate(url)
    }
}
