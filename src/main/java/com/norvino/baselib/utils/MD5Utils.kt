/*
 * MD5 of the UTF-8 bytes, as 32 lowercase hex digits, two per byte.
 */
package com.norvino.baselib.utils

import java.security.MessageDigest

object MD5Utils {
    /**
     * MD5 加密（32位小写）
     */
    fun encode(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
