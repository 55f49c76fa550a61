/*
 * Binds the home-screen MV rows: cover, singer avatar, bracketed MV name and singer name chosen by
 * app language, time, play, buy and comment counts, and a price badge driven by priceType. A
 * single PopupShare2 is created per adapter and shared by every row's share button. Tapping the
 * user area opens PersonalMainActivity with userId. Tapping the MV goes through
 * PlayObjUtils.getPlay with "3", and MvActivity opens only when the callback returns "1".
 */
package com.valravex.music.adapter

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.mv.MvActivity
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.bean.Music
import com.valravex.music.utils.ActivityManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.StyleUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader

import java.util.ArrayList

/**
 * 首页MV
 */
class MvListAdapter(private val mContext: Context, datas: ArrayList<Music>) : BaseRecyclerAdapter<Music>(datas, R.layout.view_home_mv_list), OnBindViewListener {
    init {
        // The adapter registers itself as the base adapter's bind listener, so its
        // onItemViewBinding is what fills each row.
        onBindViewListener = this
    }

    private var popupShare: PopupShare2? = null

    init {
        // The popup is sized once from the app screen width, with half that width as its height;
        // for example, a width of 1080 gives a 1080 by 540 popup.
        popupShare = PopupShare2(mContext, ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenWidth() / 2)
    }

    override fun onItemViewBinding(holder: BaseViewHolder, index: Int) {
        val priceIcon = holder.getCurrentView(R.id.priceIcon) as ImageView
        val linMv = holder.getCurrentView(R.id.linMv) as LinearLayout
        val imgCover = holder.getCurrentView(R.id.imgCover) as ImageView
        val imgUserHead = holder.getCurrentView(R.id.imgUserHead) as RoundedImageView
        val imgShare = holder.getCurrentView(R.id.imgShare) as ImageView
        val tvBuyNum = holder.getCurrentView(R.id.tvBuyNum) as TextView
        val tvPlayNum = holder.getCurrentView(R.id.tvPlayNum) as TextView
        val tvMvName = holder.getCurrentView(R.id.tvMvName) as TextView
        val tvSingerName = holder.getCurrentView(R.id.tvSingerName) as TextView
        val tvCommentNum = holder.getCurrentView(R.id.tvCommentNum) as TextView
        val tvTime = holder.getCurrentView(R.id.tvTime) as TextView
        // The share icon is tinted on every bind with the current default text color from
        // StyleUtils.
        imgShare.setColorFilter(StyleUtils.deftextColor())
        // Each branch sets both priceIcon and tvBuyNum visibility, because recycled rows keep
        // whatever the previous item left. Only priceType 2 shows the buy count.
        when (mDataList[index].priceType) {
            0 -> {
                // 0普通
                priceIcon.visibility = View.GONE
                tvBuyNum.visibility = View.GONE
            }
            1 -> {
                // VIP
                priceIcon.visibility = View.VISIBLE
                priceIcon.setImageResource(R.mipmap.table_vip)
                tvBuyNum.visibility = View.GONE
            }
            2 -> {
                // FF
                priceIcon.visibility = View.VISIBLE
                priceIcon.setImageResource(R.mipmap.table_ff)
                tvBuyNum.visibility = View.VISIBLE
                val string = mContext.resources.getString(R.string.tips_play_num_2)
                // buyNum is turned into a string before formatPlayNum and then goes through the
                // same tips_play_num_2 format as the play count.
                tvBuyNum.text=String.format(string, AppUtils.formatPlayNum(mDataList[index].buyNum.toString()))
            }
            else -> {
                priceIcon.visibility = View.GONE
                tvBuyNum.visibility = View.GONE

            }
        }

        tvTime.text=DateUtils.generateTime(mDataList[index].time)
        val string = mContext.resources.getString(R.string.tips_play_num_2)
        tvPlayNum.text = String.format(string, AppUtils.formatPlayNum(mDataList[index].playNum))
        ImageLoader.showImageAnim(mContext, mDataList[index].img, imgCover)
        // The avatar uses singerHeadImg and falls back to singerImg only when singerHeadImg is
        // null.
        ImageLoader.showImage(mContext, if (mDataList[index].singerHeadImg==null) mDataList[index].singerImg else mDataList[index].singerHeadImg, imgUserHead)
        // The MV name is wrapped in 《 》 in every language. Only the Zw branch also swaps the
        // singer name, and only when singerNameZw is non-null. The En branch uses nameEn unless it
        // is null or empty.
        if (AppUtils.isZw()){
            tvMvName.text = String.format("《%s》",if (mDataList[index].nameZw==null) mDataList[index].name else mDataList[index].nameZw)
            tvSingerName.text = if (mDataList[index].singerNameZw==null) mDataList[index].singerName else mDataList[index].singerNameZw
        }else if (AppUtils.isEn()) {
            tvMvName.text = String.format("《%s》", if (!TextUtils.isEmpty(mDataList[index].nameEn)) mDataList[index].nameEn else mDataList[index].name)
            tvSingerName.text = mDataList[index].singerName
        }else{
            tvMvName.text = String.format("《%s》",mDataList[index].name)
            tvSingerName.text = mDataList[index].singerName
        }
        // With "%s", commentNum is shown as-is, and a null value prints as the text "null".
        tvCommentNum.text = String.format("%s", mDataList[index].commentNum)
        // Because all rows share one popup, a tap while it is showing only dismisses it. Otherwise
        // the popup's data is replaced with this row's item before it is shown, so it always
        // reflects the tapped MV.
        imgShare.setOnClickListener {
            if (popupShare != null) {
                if (popupShare!!.isShowing) {
                    popupShare!!.dismiss()
                } else {
                    popupShare!!.updateData("3", mDataList[index])
                    popupShare!!.showPopupWindow()
                }
            }

        }
        holder.setOnClickListener(R.id.linUser, object:IClickListener{
            override fun onClickView(view: View?) {
                val bundle = Bundle()
                // The row's userId is passed as the "id" extra, unchanged and possibly null.
                bundle.putString("id", mDataList[index].userId)
                ActivityManager.startActivity(PersonalMainActivity::class.java, bundle)
            }
        })

        linMv.setOnClickListener {
            PlayObjUtils.getPlay(
                mDataList[index],
                "3",
                object : OnCallback<String> {
                    override fun callback(t: String?) {
                        // Any other result, including null, leaves navigation unchanged. The id is
                        // passed as a string in the "id" extra.
                        if (t=="1") {
                            val bundle = Bundle()
                            bundle.putString("id", mDataList[index].id.toString())
                            ActivityManager.startActivity(MvActivity::class.java, bundle)
                        }
                    }
                })
        }
    }

}
