/*
 * Supplies the pages of a banner carousel from a list of image strings. onCreateHolder builds each
 * page in code as a full-size, center-cropped RoundedImageView, with corners set by the type and
 * radius given at construction. onBindView hands each string to ImageLoader, except the value
 * "welcome", which is mapped to a bundled drawable.
 */
package com.norvino.baselib.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.BaseApp
import com.norvino.baselib.R
import com.norvino.baselib.utils.ImageLoader
import com.youth.banner.adapter.BannerAdapter

class BanAdapter : BannerAdapter<String, BanAdapter.BannerViewHolder> {
    /**
     * Only the value 1 turns on rounded corners; any other value leaves them square.
     */
    private var type: Int = 0
    /**
     * Corner radius in dp, converted to pixels each time a page is created.
     */
    private var radius: Int = 0
    private var dataList: ArrayList<String>

    constructor(datas: ArrayList<String>) : super(datas) {
        dataList = datas
    }

    constructor(t: Int, r: Int, datas: ArrayList<String>) : super(datas) {
        type = t
        radius = r
        dataList = datas
    }

    inner class BannerViewHolder(item: ImageView) : RecyclerView.ViewHolder(item) {
        val imgView: ImageView = item
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        val view = RoundedImageView(parent?.context)
        view.isOval = false
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        view.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // Example: radius 8 on a screen where 1dp is 3px gives a 24px corner radius.
        if (type == 1) view.cornerRadius = SizeUtils.dp2px(radius.toFloat()).toFloat() else view.cornerRadius = 0f
        return BannerViewHolder(view)
    }

    override fun onBindView(holder: BannerViewHolder?, data: String?, position: Int, size: Int) {
        // The literal "welcome" selects the packaged image instead of being passed on as a path or
        // URL.
        if (data == "welcome") {
            holder?.let { holder ->
                holder.imgView?.let { img ->
                    ImageLoader.showImage(BaseApp.instance, R.drawable.welcome, img)
                }
            }
        } else {
            ImageLoader.showImage(BaseApp.instance, data, holder?.imgView)
        }
    }
}
