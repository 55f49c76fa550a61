/*
 * Forwards to utilcode's toasts but skips null or empty messages, so callers need no check of
 * their own.
 */
package com.valravex.music.utils

import android.text.TextUtils

/**
 * 吐司，空内容不提示
 */
object ToastUtils {

    fun showShort(msg: String?) {
        if (TextUtils.isEmpty(msg)) return
        com.blankj.utilcode.util.ToastUtils.showShort(msg)
    }

    fun showLong(msg: String?) {
        if (TextUtils.isEmpty(msg)) return
        com.blankj.utilcode.util.ToastUtils.showLong(msg)
    }
}
