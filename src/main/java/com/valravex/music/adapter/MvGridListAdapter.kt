/*
 * Fills one grid cell of an MV list from a Music item: cover image, name chosen by app language,
 * formatted time and play count, and a price icon next to the name picked from priceType. When
 * fromType is 2 the icon is always cleared, whatever the price type. Tapping the cell goes through
 * PlayObjUtils.getPlay with "3", and only a callback result of "1" opens MvActivity with the item
 * id.
 */
package com.valravex.music.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valravex.music.R
import com.valravex.music.bean.Music
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader

import java.util.ArrayList

import com.valravex.music.activity.mv.MvActivity
import com.valravex.music.utils.ActivityManager
import android.os.Bundle

/**
 * mContext is used for image loading and drawable lookup, while t only feeds fromType through the
 * second init block.
 */
class MvGridListAdapter(private var mContext: Context, datas: ArrayList<Music>,t:Int) : BaseRecyclerAdapter<Music>(datas, R.layout.view_mv_grid_list), OnBindViewListener {
    init {
        // The adapter registers itself as the base adapter's bind listener, which is how
        // onItemViewBinding gets hooked up to row binding.
        onBindViewListener = this
    }

    // 2: no price icon is shown next to the name
    private var fromType = 0
    /**
     * Initializers run top to bottom, so fromType starts at 0 and is then replaced by t.
     */
    init {
        fromType = t
    }

    override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
        val linMV = viewHolder.getCurrentView(R.id.linMV) as LinearLayout
        val imgCover = viewHolder.getCurrentView(R.id.imgCover) as RoundedImageView
        val tvName = viewHolder.getCurrentView(R.id.tvName) as TextView
        val tvTime = viewHolder.getCurrentView(R.id.tvTime) as TextView
        val tvPlayNum = viewHolder.getCurrentView(R.id.tvPlayNum) as TextView
        ImageLoader.showImage(mContext, mDataList[position].img, imgCover)
        // The two language branches fall back differently: nameZw is replaced only when null, so
        // an empty nameZw shows a blank name, while an empty or null nameEn falls back to name.
        if (AppUtils.isZw()){
            tvName.text = if (mDataList[position].nameZw==null) mDataList[position].name else mDataList[position].nameZw
        }else if (AppUtils.isEn()) {
            tvName.text = if (!TextUtils.isEmpty(mDataList[position].nameEn)) mDataList[position].nameEn else mDataList[position].name
        }else{
            tvName.text = mDataList[position].name
        }
        tvTime.text = DateUtils.generateTime(mDataList[position].time)
        // The play count is first passed through AppUtils.formatPlayNum and then inserted into the
        // tips_play_num_2 format string.
        tvPlayNum.text = String.format(AppUtils.getString(R.string.tips_play_num_2),
            AppUtils.formatPlayNum(mDataList[position].playNum))
        if (fromType==2){
            tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }else {
            // Every branch either sets or clears the left drawable, because recycled cells would
            // otherwise keep the icon of the item they last showed; price types other than 1 or 2
            // get no icon.
            when (mDataList[position].priceType) {
                0 -> {
                    // 0普通
                    tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                }
                1 -> {
                    // VIP
                    tvName.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            mContext,
                            R.mipmap.icon_vip
                        ), null, null, null
                    )
                }
                2 -> {
                    // FF
                    tvName.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            mContext,
                            R.mipmap.icon_ff
                        ), null, null, null
                    )
                }
                else -> {
                    tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                }
            }
        }
        linMV.setOnClickListener(object : IClickListener{
            override fun onClickView(view: View?) {
                PlayObjUtils.getPlay(
                    mDataList[position],
                    "3",
                    object : OnCallback<String> {
                        override fun callback(t: String?) {
                            // Any result other than "1", including null, leaves the user on the
                            // current screen.
                            if (t=="1") {
                                val bundle = Bundle()
                                bundle.putString("id", mDataList[position].id.toString())
                                ActivityManager.startActivity(MvActivity::class.java, bundle)
                            }
                        }
                    })
            }

        })
    }
}
