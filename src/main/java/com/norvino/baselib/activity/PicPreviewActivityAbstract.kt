/*
 * Shows a swipeable gallery of zoomable images with an n/total counter. initData builds a list
 * with AppUtils.strToList from the path extra and passes it to show, together with the index extra
 * or 0; subclasses may also call show with their own list. show gives the pager an adapter that
 * creates one PhotoView per page, and a listener that rewrites the counter whenever the page
 * changes.
 */
package com.norvino.baselib.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.github.chrisbanes.photoview.PhotoView
import com.norvino.baselib.AbstractBaseActivity
import com.norvino.baselib.R
import com.norvino.baselib.custom.HackyViewPager
import com.norvino.baselib.utils.AppUtils
import com.norvino.baselib.utils.ImageLoader

/**
 * 图片预览：path 逗号分隔的图片，index 当前位置
 */
open class PicPreviewActivityAbstract : AbstractBaseActivity() {

    override fun layoutID(): Int = R.layout.activity_pic_preview

    override fun initView() {}

    override fun initData() {
        show(AppUtils.strToList(intent.getStringExtra("path")), intent.getIntExtra("index", 0))
    }

    fun show(imgs: List<String>, index: Int) {
        val vPager = findViewById<HackyViewPager>(R.id.vPager)
        val tvIndex = findViewById<TextView>(R.id.tvIndex)
        vPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = imgs.size

            // instantiateItem returns the PhotoView itself as the page key, which is why an
            // identity test is used here, and why destroyItem can cast the key straight back to a
            // View.
            override fun isViewFromObject(view: View, any: Any): Boolean = view === any

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val photoView = PhotoView(container.context)
                ImageLoader.showImage(this@PicPreviewActivityAbstract, imgs[position], photoView)
                photoView.setOnClickListener { finish() }
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return photoView
            }

            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                container.removeView(any as View)
            }
        }
        vPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tvIndex.text = "${position + 1}/${imgs.size}"
            }
        })
        vPager.currentItem = index
        // Reads currentItem back because ViewPager clamps the index to the pages it has. For
        // example, index 5 with 3 images shows 3/3.
        tvIndex.text = "${vPager.currentItem + 1}/${imgs.size}"
    }
}
