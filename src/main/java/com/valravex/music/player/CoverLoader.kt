/*
 * Loads a song's cover as a bitmap for places such as widgets that accept only bitmaps, and hands
 * it to a callback at no more than 300 by 300 pixels.
 */
package com.valravex.music.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.valravex.music.bean.Music

/**
 * 歌曲封面加载（小部件等只能使用位图）
 */
object CoverLoader {
    //位图经 RemoteViews 跨进程传递，限制大小
    private const val COVER_SIZE = 300

    fun loadImageViewByMusic(context: Context, music: Music, callback: (Bitmap) -> Unit) {
        // musicImg takes precedence over img. When both are null or empty the callback is never
        // invoked, so callers must keep their own default image.
        val cover = music.musicImg ?: music.img
        if (TextUtils.isEmpty(cover)) return
        Glide.with(context.applicationContext).asBitmap().load(cover)
            .into(object : CustomTarget<Bitmap>(COVER_SIZE, COVER_SIZE) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    callback(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }
}
