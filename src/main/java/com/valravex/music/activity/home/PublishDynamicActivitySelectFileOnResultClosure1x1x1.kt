/*
 * Receives a loaded drawable and stores its bitmap as bytes in the activity's videoCoverByte; a
 * null drawable is logged but leaves the earlier bytes unchanged.
 */
package com.valravex.music.activity.home

import android.graphics.drawable.BitmapDrawable
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.norvino.baselib.callback.OnCallback

class PublishDynamicActivitySelectFileOnResultClosure1x1x1(private val activity: PublishDynamicActivity) : OnCallback<BitmapDrawable> {
    override fun callback(t: BitmapDrawable?) {
        LogUtils.e("===加载了视频")
        t?.let {
            activity.videoCoverByte = ImageUtils.bitmap2Bytes(it.bitmap)
        }
    }
}
