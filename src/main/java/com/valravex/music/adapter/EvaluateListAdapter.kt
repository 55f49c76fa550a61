/*
 * Binds ForumBean comments into a RecyclerView list: each row shows the commenter's avatar, dress,
 * name, time, text and level tag, plus a preview of one reply when sonNum is above zero. The init
 * block registers the adapter as its own bind listener, so onItemViewBinding runs for every row.
 * Taps open other screens: the reply count and the top area open EvaluateMoreActivity with the
 * whole ForumBean and the type given at construction, either avatar opens PersonalMainActivity for
 * that user, and btnAdd opens FeedbackActivity with a from extra.
 */
package com.valravex.music.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.valravex.music.R
import com.valravex.music.activity.detail.EvaluateMoreActivity
import com.valravex.music.activity.personal.FeedbackActivity
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.bean.ForumBean
import com.valravex.music.utils.ActivityManager
import com.valravex.music.utils.AppUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.utils.ImageLoader

class EvaluateListAdapter(context: Context, datas: ArrayList<ForumBean>, t: Int) : BaseRecyclerAdapter<ForumBean>(datas, R.layout.view_evluate_list), OnBindViewListener {

    /**
     * The -1 default is always overwritten, since init runs after property initializers; the value
     * is only passed on as the "type" extra to EvaluateMoreActivity.
     */
    private var type = -1
    private lateinit var mContext: Context

    init {
        onBindViewListener = this
        mContext = context
        type = t
    }

    override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
        val rlTop = viewHolder.getCurrentView<View>(R.id.rlTop) as RelativeLayout
        val rlMore = viewHolder.getCurrentView<View>(R.id.rlMore) as RelativeLayout
        val tvMore = viewHolder.getCurrentView<View>(R.id.tvMore) as TextView
        val imgHead = viewHolder.getCurrentView<View>(R.id.imgHead) as RoundedImageView
        val imgDress = viewHolder.getCurrentView<View>(R.id.imgDress) as ImageView
        val tvName = viewHolder.getCurrentView<View>(R.id.tvName) as TextView
        val tvTime = viewHolder.getCurrentView<View>(R.id.tvCommentTime) as TextView
        val tvContent = viewHolder.getCurrentView<View>(R.id.tvCommentContent) as TextView
        val imgNextHead = viewHolder.getCurrentView<View>(R.id.imgHeadNext) as RoundedImageView
        val imgNextHeadDress = viewHolder.getCurrentView<View>(R.id.imgNextDress) as ImageView
        val tvNextName = viewHolder.getCurrentView<View>(R.id.tvNextName) as TextView
        val tvNextContent = viewHolder.getCurrentView<View>(R.id.tvNextContent) as TextView
        val tvLevelName = viewHolder.getCurrentView<View>(R.id.tvLevelName) as TextView
        val tvNextVip = viewHolder.getCurrentView<View>(R.id.tvNextVip) as TextView
        val btnAdd = viewHolder.getCurrentView<View>(R.id.btnAdd) as TextView

        val data = mDataList[position]

        // Only the reply avatar, name and text are bound inside this check; the reply's head dress
        // and level tag below are set on every bind whatever sonNum is.
        if (data.sonNum > 0) {
            rlMore.visibility = View.VISIBLE
            ImageLoader.showImage(mContext, data.sonHeadImg, R.drawable.icon_mrtx, imgNextHead)
            tvNextName.text = data.sonNickname
            tvNextContent.text = data.sonContent
        } else {
            rlMore.visibility = View.GONE
        }

        // btn_comment_num is a format resource filled with sonNum, and it is set even when the
        // count is 0, for example sonNum 3 fills its placeholder with 3.
        val sonNumTxt = String.format(AppUtils.getString(R.string.btn_comment_num), data.sonNum)
        tvMore.text = sonNumTxt

        ImageLoader.showImage(mContext, data.headImg, R.drawable.icon_mrtx, imgHead)
        ImageLoader.showHeadDressImage(mContext, data.headImgDress, 2, imgDress)
        ImageLoader.showNextHeadDressImage(mContext, data.sonHeadImgDress, imgNextHeadDress)
        // The tag is hidden only when both names are empty or null. In Zw mode only a null
        // levelNameZw falls back to levelName, so levelName "A" with levelNameZw "" shows blank
        // text; other modes always use levelName.
        if (TextUtils.isEmpty(data.levelName) && TextUtils.isEmpty(data.levelNameZw)) {
            tvLevelName.visibility = View.GONE
        } else {
            tvLevelName.visibility = View.VISIBLE
            if (AppUtils.isZw()) {
                tvLevelName.text = if (data.levelNameZw == null)
                    data.levelName
                else
                    data.levelNameZw
            } else tvLevelName.text = data.levelName
        }
        // Same rule as the commenter's tag, applied to the reply's sonLevelName and
        // sonLevelNameZw.
        if (TextUtils.isEmpty(data.sonLevelName) && TextUtils.isEmpty(data.sonLevelNameZw)) {
            tvNextVip.visibility = View.GONE
        } else {
            tvNextVip.visibility = View.VISIBLE
            if (AppUtils.isZw()) {
                tvNextVip.text = if (data.sonLevelNameZw == null)
                    data.sonLevelName
                else
                    data.sonLevelNameZw
            } else tvNextVip.text = data.sonLevelName
        }
        tvName.text = data.nickname
        tvTime.text = AppUtils.splitTime(data.createTime)
        tvContent.text = data.content
        // Starts FeedbackActivity straight from mContext rather than through ActivityManager,
        // passing only the from extra "1".
        btnAdd.setOnClickListener {
            val intent = Intent(mContext, FeedbackActivity::class.java)
            intent.putExtra("from", "1")
            mContext.startActivity(intent)
        }
        // The reply count and rlTop open the same screen with the same extras; putSerializable
        // needs ForumBean to be Serializable, and the item is read from mDataList at tap time.
        tvMore.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putSerializable("data", mDataList[position])
            ActivityManager.startActivity(EvaluateMoreActivity::class.java, bundle)
        }
        // The top avatar opens the commenter's profile by userId; the reply avatar below uses
        // sonUserId instead.
        imgHead.setOnClickListener(object : IClickListener {
            override fun onClickView(view: View?) {
                val bundle = Bundle()
                bundle.putString("id", mDataList[position].userId)
                ActivityManager.startActivity(PersonalMainActivity::class.java, bundle)
            }
        })
        imgNextHead.setOnClickListener(object : IClickListener {
            override fun onClickView(view: View?) {
                val bundle = Bundle()
                bundle.putString("id", mDataList[position].sonUserId)
                ActivityManager.startActivity(PersonalMainActivity::class.java, bundle)
            }
        })
        // Same navigation as tvMore; the v argument is not used.
        rlTop.setOnClickListener { v: View? ->
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putSerializable("data", mDataList[position])
            ActivityManager.startActivity(EvaluateMoreActivity::class.java, bundle)
        }
    }
}
