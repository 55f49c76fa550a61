/*
 * Holds app dialogs. showChoiceTypeView lists the three work types and reports the tapped index as
 * a string.
 */
package com.valravex.music.custom

import android.app.AlertDialog
import android.content.Context
import com.norvino.baselib.callback.OnCallback

/**
 * 应用内弹窗
 */
object MyDialog {
    //选择关联作品类型，回调 0=歌曲 1=专辑 2=MV
    fun showChoiceTypeView(context: Context, callback: OnCallback<String>) {
        // which is the item index, so the callback receives "0", "1" or "2". Cancel closes the
        // dialog without calling the callback.
        AlertDialog.Builder(context)
            .setTitle("选择作品")
            .setItems(arrayOf("歌曲", "专辑", "MV")) { _, which -> callback.callback(which.toString()) }
            .setNegativeButton("取消", null)
            .show()
    }
}
