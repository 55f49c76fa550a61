/*
 * Reads the saved skin colors under the color and textcolor keys, each defaulting to def_color,
 * and tints icons with the text color.
 */
package com.valravex.music.utils

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.norvino.baselib.BaseApp
import com.norvino.baselib.utils.SharePreUtils
import com.valravex.music.R

/**
 * 皮肤颜色（换肤页保存）
 */
object StyleUtils {

    //主题背景色
    fun defColor(): Int = SharePreUtils.getInt("color", ContextCompat.getColor(BaseApp.instance, R.color.def_color))

    //主题文字色
    fun deftextColor(): Int = SharePreUtils.getInt("textcolor", ContextCompat.getColor(BaseApp.instance, R.color.def_color))

    //图标着色
    fun colorFilter(drawable: Drawable?): Drawable? {
        // mutate keeps the tint off other drawables that share this resource's state. SRC_IN
        // recolors only the drawn shape, and null passes through.
        drawable?.mutate()?.colorFilter = PorterDuffColorFilter(deftextColor(), PorterDuff.Mode.SRC_IN)
        return drawable
    }
}
