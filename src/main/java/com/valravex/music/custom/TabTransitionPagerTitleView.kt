/*
 * Pager title that keeps the parent's color transition and adds bold text for the selected tab,
 * going back to normal weight when the tab is deselected.
 */
package com.valravex.music.custom

import android.content.Context
import android.graphics.Typeface
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 指示器标题：颜色渐变，选中加粗
 */
class TabTransitionPagerTitleView(context: Context) : ColorTransitionPagerTitleView(context) {

    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        // Set after super so the weight change applies on top of the parent's selection handling.
        typeface = Typeface.DEFAULT_BOLD
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        typeface = Typeface.DEFAULT
    }
}
