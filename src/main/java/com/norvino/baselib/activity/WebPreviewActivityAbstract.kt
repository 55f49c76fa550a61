/*
 * Opens the gallery on the imgs list at the position extra, or else at the index of the img extra;
 * a missing match (-1) becomes 0.
 */
package com.norvino.baselib.activity

import com.norvino.baselib.utils.AppUtils

/**
 * 网页图片预览：imgs 逗号分隔的图片，img 点击的图片，position 其位置
 */
open class WebPreviewActivityAbstract : PicPreviewActivityAbstract() {

    override fun initData() {
        val imgs = AppUtils.strToList(intent.getStringExtra("imgs"))
        val position = intent.getIntExtra("position", imgs.indexOf(intent.getStringExtra("img")))
        show(imgs, maxOf(position, 0))
    }
}
