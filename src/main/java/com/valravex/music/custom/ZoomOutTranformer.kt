/*
 * ViewPager page transformer that shrinks and fades pages as they move away from the center, and
 * makes pages fully off screen transparent.
 */
package com.valravex.music.custom

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.max

/**
 * ViewPager 切换动画：离开中间的页面缩小变淡
 */
class ZoomOutTranformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // Pages more than one page width away get alpha 0 and are otherwise left as they are.
        if (position < -1 || position > 1) {
            //屏幕外
            page.alpha = 0f
            return
        }
        // Scale falls from 1 at the center to a floor of 0.85. Position 0.1 gives 0.9, and
        // position 0.5 gives 0.85.
        val scale = max(MIN_SCALE, 1 - abs(position))
        val vMargin = page.height * (1 - scale) / 2
        val hMargin = page.width * (1 - scale) / 2
        // The shift pulls a shrunk page back toward the center, closing the gap that scaling
        // leaves.
        page.translationX = if (position < 0) hMargin - vMargin / 2 else -hMargin + vMargin / 2
        page.scaleX = scale
        page.scaleY = scale
        // Alpha maps scale 0.85 to 1 onto 0.5 to 1. Scale 0.9 gives 0.5 + (0.05 / 0.15) * 0.5,
        // about 0.67.
        page.alpha = MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
    }

    companion object {
        private const val MIN_SCALE = 0.85f
        private const val MIN_ALPHA = 0.5f
    }
}
