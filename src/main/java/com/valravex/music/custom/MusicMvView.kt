/*
 * Horizontal card showing a linked song, album or MV: a rounded 44dp cover on the left, with a
 * name line and a singer line stacked to its right. All views are built in code in init, and the
 * card starts hidden. showData fills the card and shows it, or hides it when given null. When
 * AppUtils.isZw() is true, the text uses the localized names and falls back to the default names.
 */
package com.valravex.music.custom

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.utils.ImageLoader
import com.valravex.music.R
import com.valravex.music.bean.RelevanceObjBean
import com.valravex.music.utils.AppUtils

/**
 * 关联的歌曲、专辑、MV：封面、名称、歌手
 */
class MusicMvView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val imgCover = RoundedImageView(context)
    private val tvName = TextView(context)
    private val tvSinger = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = SizeUtils.dp2px(8f)
        setPadding(padding, padding, padding, padding)
        setBackgroundColor(Color.parseColor("#F5F5F5"))
        imgCover.cornerRadius = SizeUtils.dp2px(4f).toFloat()
        imgCover.scaleType = ImageView.ScaleType.CENTER_CROP
        val size = SizeUtils.dp2px(44f)
        addView(imgCover, LayoutParams(size, size))
        val textLayout = LinearLayout(context)
        textLayout.orientation = VERTICAL
        tvName.textSize = 14f
        tvName.setTextColor(Color.parseColor("#333333"))
        tvName.setSingleLine()
        tvName.ellipsize = TextUtils.TruncateAt.END
        tvSinger.textSize = 12f
        tvSinger.setTextColor(Color.parseColor("#999999"))
        tvSinger.setSingleLine()
        tvSinger.ellipsize = TextUtils.TruncateAt.END
        textLayout.addView(tvName)
        textLayout.addView(tvSinger)
        // Width 0 with weight 1 lets the text column take the remaining width, so long names are
        // cut with an ellipsis instead of running past the card.
        addView(textLayout, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = padding })
        // Stays hidden until showData receives a bean.
        visibility = GONE
    }

    //显示关联作品，没有则隐藏
    fun showData(bean: RelevanceObjBean?) {
        if (bean == null) {
            visibility = GONE
            return
        }
        visibility = VISIBLE
        val zw = AppUtils.isZw()
        // In zw mode, nameZw is used when it is non-null, otherwise name. A null result becomes an
        // empty string so the label never shows the word null.
        val name = (if (zw) bean.nameZw ?: bean.name else bean.name) ?: ""
        // objType "1" labels an album, "2" labels an MV, and any other value, including null,
        // labels a song.
        tvName.text = when (bean.objType) {
            "1" -> String.format("专辑：%s", name)
            "2" -> String.format("MV：%s", name)
            else -> String.format("歌曲：%s", name)
        }
        tvSinger.text = (if (zw) bean.singerNameZw ?: bean.singerName else bean.singerName) ?: ""
        // Loads the cover, with bg_img_def as the placeholder.
        ImageLoader.showImage(context, bean.img, R.drawable.bg_img_def, imgCover)
    }
}
