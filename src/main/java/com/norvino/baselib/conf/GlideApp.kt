/*
 * A thin facade: GlideApp.with(...) takes a context, activity or fragment and returns Glide's own
 * RequestManager, which is tied to that owner's lifecycle.
 */
package com.norvino.baselib.conf

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Glide 入口（生成的 GlideApp 所代表的普通 Glide 调用）
 */
object GlideApp {
    fun with(context: Context): RequestManager = Glide.with(context)

    fun with(activity: Activity): RequestManager = Glide.with(activity)

    fun with(fragment: Fragment): RequestManager = Glide.with(fragment)
}
