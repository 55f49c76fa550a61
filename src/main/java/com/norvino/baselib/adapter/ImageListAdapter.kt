/*
 * Grid adapter for a list of image paths in which an empty string marks an "add" slot. Each holder
 * computes its cell and cover sizes once, from the screen width, a 10dp margin and gridCount, so
 * the setters must run before holders are created. Binding loads each path with Glide and shows a
 * "size/max" counter on add slots. Taps go either to onCallback as an OtherBean or to
 * PicPreviewActivityAbstract with the whole list.
 */
package com.norvino.baselib.adapter

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.R
import com.norvino.baselib.activity.PicPreviewActivityAbstract
import com.norvino.baselib.bean.OtherBean
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.utils.AppUtils

class ImageListAdapter(private var mContext: Context, private var mList: List<String>) :
    RecyclerView.Adapter<ImageListAdapter.ViewHolder>() {
    /**
     * Receives type 1 with the slot position when an add slot is tapped, and type 2 when a close
     * icon is tapped.
     */
    var onCallback: OnCallback<OtherBean>? = null
    private var showNum = false
    private var showDel = true
    private var gridCount = 3
    /**
     * Replaced by the list size in init unless setMaxNum is called later.
     */
    private var maxNum = 6
    private var mMargin = 0
    private var mWid = 0

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var linImg: LinearLayout = item.findViewById(R.id.linImg)
        var flImg: FrameLayout = item.findViewById(R.id.flImg)
        var imgCover: RoundedImageView = item.findViewById(R.id.imgCover)
        var imgClose: ImageView = item.findViewById(R.id.imgClose)
        var tvNum: TextView = item.findViewById(R.id.tvNum)

        init {
            // Example: width 1080px, margin 30px and gridCount 3 give a 320px cover; four margins
            // are subtracted whatever gridCount is.
            val params: FrameLayout.LayoutParams =
                FrameLayout.LayoutParams(
                    (mWid - mMargin * 4) / gridCount,
                    (mWid - mMargin * 4) / gridCount
                )
            params.setMargins(0, mMargin, 0, mMargin)
            params.gravity = Gravity.CENTER
            imgCover.layoutParams = params

            // The frame gets the unreduced share, 1080 / 3 = 360px in the same example.
            val param: LinearLayout.LayoutParams =
                LinearLayout.LayoutParams(
                    mWid / gridCount,
                    mWid / gridCount
                )
            flImg.layoutParams = param
        }
    }

    init {
        maxNum = mList.size
        init()
    }

    fun setGridCount(count: Int) {
        gridCount = count
    }

    fun isShowDel(show: Boolean) {
        showDel = show
    }

    fun isShowNum(show: Boolean) {
        showNum = show
    }

    /**
     * Overrides the screen width set in init, and affects only holders created afterwards.
     */
    fun setWid(wid: Int) {
        mWid = wid
    }

    fun setMaxNum(num: Int) {
        maxNum = num
    }

    private fun init() {
        mWid = ScreenUtils.getScreenWidth()
        mMargin = SizeUtils.dp2px(10.0f)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.view_image_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // For an empty entry this draws the add icon and hides the close button while keeping its
        // space.
        if (TextUtils.isEmpty(mList[position])) {
            holder.imgClose.visibility = View.INVISIBLE
            Glide.with(mContext)
                .load(R.drawable.ic_dyname_img)
                .placeholder(R.drawable.bg_img_def)
                .into(holder.imgCover)
            if (showNum) {
                holder.tvNum.visibility = View.VISIBLE
                // The count includes the empty slot itself: ["a", "b", ""] with maxNum 6 shows
                // "3/6".
                holder.tvNum.text = String.format("%s/%s", mList.size, maxNum)
            } else {
                holder.tvNum.visibility = View.GONE
            }
        } else {
            holder.tvNum.visibility = View.GONE
            if (!showDel) {
                holder.imgClose.visibility = View.INVISIBLE
            } else {
                holder.imgClose.visibility = View.VISIBLE
            }
            Glide.with(mContext)
                .load(mList[position])
                .placeholder(R.drawable.bg_img_def)
                .into(holder.imgCover)
        }
        // The position is captured at bind time, and each rebind replaces these listeners.
        holder.linImg.setOnClickListener {
            if (TextUtils.isEmpty(mList[position])) {
                val bean: OtherBean = OtherBean()
                bean.type = 1
                bean.position = position
                onCallback?.callback(bean)
            } else {
                // Passes the tapped index and the full list, empty slots included, flattened by
                // AppUtils.listToStr.
                mContext.startActivity(
                    Intent(mContext, PicPreviewActivityAbstract::class.java).putExtra("index", position)
                        .putExtra("path", AppUtils.listToStr(mList))
                )
            }
        }
        holder.imgClose.setOnClickListener {
            val bean: OtherBean = OtherBean()
            bean.type = 2
            bean.position = position
            onCallback?.callback(bean)
        }
    }
}
