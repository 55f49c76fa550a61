/*
 * Binds Music items to album cards in a RecyclerView and opens an album detail screen when a card
 * is tapped. Each constructor registers the adapter as the base adapter's bind listener, so
 * onItemViewBinding runs for every row, and the four-argument one switches to the
 * view_home_recom_album_list3 layout. The type chosen at construction only changes the card's
 * layout params, when it is 0. A tap first goes through PlayObjUtils.getPlay with code "5", and
 * navigation happens only when that callback returns "1".
 */
package com.valravex.music.adapter

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.R
import com.valravex.music.activity.singer.AlbumDetailActivity
import com.valravex.music.bean.Music
import com.valravex.music.utils.ActivityManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.utils.ImageLoader

/**
 * 专辑列表适配器
 */
class AlbumListAdapter : BaseRecyclerAdapter<Music>, OnBindViewListener {

    /**
     * -1 is the default; onItemViewBinding checks only for 0, so any other value keeps the
     * layout's own params.
     */
    private var type = -1
    private lateinit var mContext: Context

    constructor(context: Context, datas: ArrayList<Music>) : super(datas, R.layout.view_home_recom_album_list) {
        type = -1
        mContext = context
        onBindViewListener = this
    }

    constructor(context: Context, datas: ArrayList<Music>, type: Int) : super(datas, R.layout.view_home_recom_album_list) {
        mContext = context
        this.type = type
        onBindViewListener = this
    }

    /**
     * code is never read; passing it only selects this overload and its alternate layout, which is
     * bound with the same view ids as the other layout.
     */
    constructor(context: Context, datas: ArrayList<Music>, type: Int,code:Int) : super(datas, R.layout.view_home_recom_album_list3) {
        mContext = context
        this.type = type
        onBindViewListener = this
    }

    override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
        val clContent = viewHolder.getCurrentView<View>(R.id.clContent) as ConstraintLayout
        val img = viewHolder.getCurrentView<View>(R.id.imgContent) as RoundedImageView
        val tvName = viewHolder.getCurrentView<View>(R.id.tvName) as TextView
        val tvCount = viewHolder.getCurrentView<View>(R.id.tvCount) as TextView
        val linNum = viewHolder.getCurrentView<View>(R.id.linNum) as LinearLayout
        val imgQmCd = viewHolder.getCurrentView<View>(R.id.imgQmCd) as ImageView
        // Both are reset to visible on every bind because rows are recycled; the badge's
        // visibility is then decided again from the item's flags below.
        linNum.visibility = View.VISIBLE
        imgQmCd.visibility = View.VISIBLE
        val tvTime = viewHolder.getCurrentView<View>(R.id.tvTime) as TextView
        // For type 0 the card gets new LinearLayout params: wrap content both ways, 0 left, 10dp
        // top, 20dp right and 0 bottom margin, centred, replacing whatever params the layout gave
        // clContent.
        if (type == 0) {
            val pa = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            pa.setMargins(0, SizeUtils.dp2px(10f), SizeUtils.dp2px(20f), 0)
            pa.gravity = Gravity.CENTER
            clContent.layoutParams = pa
        }

        ImageLoader.showImage(mContext, mDataList[position].img, R.drawable.bg_img_def, img)
        // Badge priority: isCd 1 wins over priceType, then priceType 1 and 2 each get their own
        // badge, and anything else hides it; for example isCd 1 with priceType 2 shows only
        // table_qmcd.
        if (mDataList[position].isCd == 1) {
            imgQmCd.visibility = View.VISIBLE
            imgQmCd.setImageResource(R.drawable.table_qmcd)
        } else if (mDataList[position].priceType == 1) {
            imgQmCd.visibility = View.VISIBLE
            imgQmCd.setImageResource(R.mipmap.table_vip)
        } else if (mDataList[position].priceType == 2) {
            imgQmCd.visibility = View.VISIBLE
            imgQmCd.setImageResource(R.mipmap.table_ff)
        } else {
            imgQmCd.visibility = View.GONE
        }

        tvCount.text = AppUtils.formatPlayNum(mDataList[position].playNum)
        // In Zw mode a null nameZw or singerNameZw falls back to the base name, but an empty one
        // is shown as empty; in En mode an empty or null nameEn falls back to name, and the singer
        // name is never localised.
        if (AppUtils.isZw()) {
            tvName.text = if (mDataList[position].nameZw == null)
                mDataList[position].name
            else
                mDataList[position].nameZw
            tvTime.text = if (mDataList[position].singerNameZw == null)
                mDataList[position].singerName
            else
                mDataList[position].singerNameZw
        } else if (AppUtils.isEn()) {
            tvName.text = if (!TextUtils.isEmpty(mDataList[position].nameEn))
                mDataList[position].nameEn
            else
                mDataList[position].name
            tvTime.text = mDataList[position].singerName
        } else {
            tvName.text = mDataList[position].name
            tvTime.text = mDataList[position].singerName
        }

        // The handler reads mDataList[position] when tapped, using the position captured at bind
        // time, so if the list changes before a rebind the tap acts on whatever item then sits at
        // that index.
        clContent.setOnClickListener(object : IClickListener {
            override fun onClickView(view: View?) {
                PlayObjUtils.getPlay(mDataList[position], "5", object : OnCallback<String> {
                    override fun callback(t: String?) {
                        // equals on the nullable t returns false for null, so a null result does
                        // nothing; the album id is sent as a string extra under "id".
                        if (t.equals("1")) {
                            val bundle = Bundle()
                            bundle.putString("id", mDataList[position].id.toString())
                            ActivityManager.startActivity(AlbumDetailActivity::class.java, bundle)
                        }
                    }
                })
            }
        })
    }
}
