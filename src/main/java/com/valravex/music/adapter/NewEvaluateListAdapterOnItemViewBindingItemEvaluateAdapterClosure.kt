/*
 * Binds one nested reply row inside a parent comment list, showing either the reply image or a
 * colored text line built from the reply target and the content, plus avatar, frame, level tag and
 * an optional background. It is built with the parent's reply list, the parent adapter and the
 * parent row index, and reads the adapter's context, data list and onContentUserIdClick callback.
 * Long presses and avatar taps go to separate listener classes. A plain tap first writes the
 * tapped reply's nickname into AESUtil.mforumbean and then reports both the parent index and the
 * reply index.
 */
package com.valravex.music.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.bean.ForumBean
import com.valravex.music.utils.AESUtil
import com.valravex.music.utils.AppUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.utils.ImageLoader

import java.util.ArrayList

class NewEvaluateListAdapterOnItemViewBindingItemEvaluateAdapterClosure internal constructor(private val childList: ArrayList<ForumBean>, private val adapter: NewEvaluateListAdapter, private val mposition: Int) : OnBindViewListener {
    override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
        // A position past the end of childList returns before any view is touched, so the recycled
        // row keeps whatever it last showed.
        if(position >= childList.size){
            return
        }
        val bean = childList[position]
        val tvContent = viewHolder.getCurrentView(R.id.tvContent) as TextView
        val rlContent = viewHolder.getCurrentView(R.id.rlContent) as RelativeLayout
        //绑定子评论用户昵称
        val tvName = viewHolder.getCurrentView(R.id.tvName) as TextView
        val tvTime = viewHolder.getCurrentView(R.id.tvTime) as TextView
        val imgHead = viewHolder.getCurrentView(R.id.imgHead) as RoundedImageView
        val imgFrame = viewHolder.getCurrentView(R.id.imgFrame) as ImageView
        val imgContent = viewHolder.getCurrentView(R.id.imgContent) as ImageView
        val imgbg = viewHolder.getCurrentView(R.id.imgbg) as ImageView
        val tvLevel = viewHolder.getCurrentView(R.id.tvLevel) as TextView
        // Visibility is reset on every bind because holders are recycled: image replies hide the
        // text, and text replies hide the image.
        imgContent.visibility = View.GONE
        tvContent.visibility = View.VISIBLE
        if(!TextUtils.isEmpty(bean.images)){
            imgContent.visibility = View.VISIBLE
            tvContent.visibility = View.GONE
            ImageLoader.showImage(adapter.mContext, bean.images, imgContent)
        }
        // Same reset for the background, so a row without commentBgImg never keeps an earlier
        // row's image.
        imgbg.visibility = View.GONE
        if(!TextUtils.isEmpty(bean.commentBgImg)){
            imgbg.visibility = View.VISIBLE
            Glide.with(adapter.mContext).load(bean.commentBgImg).into(imgbg)
        }
        // A null reply nickname becomes an empty string so the span offsets below still compute;
        // with "" the green span covers 2..2.
        var replyNickname = bean.replyNickname ?: ""
        // The prefix depends on AppUtils.isZw(); a blank content is written as an empty string
        // rather than "null".
        var content = if(AppUtils.isZw()){
            "\u0f63\u0f53\u0f0b\u0f60\u0f51\u0f7a\u0f56\u0f66\u0f0d$replyNickname：${if(TextUtils.isEmpty(bean.content)) "" else bean.content}"
        }else{
            "回复$replyNickname：${if(TextUtils.isEmpty(bean.content)) "" else bean.content}"
        }

        tvName.text = bean.nickname
        tvTime.text = AppUtils.splitTime(bean.createTime)
        ImageLoader.showImage(adapter.mContext, bean.headImg, R.drawable.icon_mrtx, imgHead)
        //添加头像挂件显示
        ImageLoader.showHeadDressImage(adapter.mContext, bean.headImgDress, 2, imgFrame)
        // When both level names are empty the tag is INVISIBLE, not GONE, so it keeps its layout
        // space; in zw mode levelNameZw falls back to levelName.
        if(TextUtils.isEmpty(bean.levelName) && TextUtils.isEmpty(bean.levelNameZw)){
            tvLevel.visibility = View.INVISIBLE
        }else{
            tvLevel.visibility = View.VISIBLE
            if(AppUtils.isZw()){
                tvLevel.text = bean.levelNameZw ?: bean.levelName ?: ""
            }else{
                tvLevel.text = bean.levelName ?: ""
            }

        }
        //设置部分字体颜色
        val ssContent = SpannableStringBuilder(content)
        // The offsets assume a two-character prefix: nickname "Amy" with content "hi" gives
        // "回复Amy：hi", so 0..2 gets gray, 2..5 green and 5..8 gray, including the colon.
        val purpleSpan = ForegroundColorSpan(Color.parseColor("#666666"))
        val cyanSpan = ForegroundColorSpan(Color.parseColor("#2CB492"))
        ssContent.setSpan(purpleSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) //回复
        ssContent.setSpan(cyanSpan, 2, replyNickname.length + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        ssContent.setSpan(purpleSpan, (replyNickname.length + 2), content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvContent.text = ssContent
        //添加长按事件
        rlContent.setOnLongClickListener(NewEvaluateListAdapterOnItemViewBindingItemEvaluateAdapterOnItemViewBindingClosure1x1(adapter, bean))
        rlContent.setOnClickListener{
            AESUtil.mforumbean.replyNickname = bean.nickname
            // The parent row is looked up at click time through mposition, not captured at bind
            // time.
            val parentItem = adapter.mDataList[mposition]
            adapter.onContentUserIdClick?.invoke(bean.userId, parentItem.id.toString(), bean.nickname, mposition, position)
        }
        imgHead.setOnClickListener(NewEvaluateListAdapterOnItemViewBindingItemEvaluateAdapterOnItemViewBindingClosure1x3(bean))

    }



}
