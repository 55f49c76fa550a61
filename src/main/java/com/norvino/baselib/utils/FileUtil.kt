package com.norvino.baselib.utils

import java.io.InputStream

object FileUtil {
    /**
     * 读取文本内容
     */
    @JvmStatic
    fun readFile(inputStream: InputStream): String = inputStream.bufferedReader().use { it.readText() }
}
