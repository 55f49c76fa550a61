/*
 * Lists programs, each row showing a cover, a localized name, a price badge, a play count and a
 * collect label. The label text and icon come from the item's collect flag. Tapping the label
 * sends a collect request of type "3"; on success the flag is flipped and notifyItemChanged
 * rebinds the row, so onItemViewBinding redraws the label. Tapping the row asks
 * PlayObjUtils.getPlay whether playback is allowed, and opens ProgramDetailAdActivity only when
 * the callback answers "1".
 */
package com.valravex.music.adapter

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.valravex.music.R
import com.valravex.music.activity.program.ProgramDetailAdActivity
import com.valravex.music.bean.Music
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ActivityManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader

import java.util.ArrayList

/**
 * Both constructors register the adapter as its own bind listener for view_home_program_list rows.
 */
class ProgramListAdapter:BaseRecyclerAdapter<Music>, OnBindViewListener {
    private var mContext: Context
    private var isShowCollect:Boolean? = null

    constructor(context: Context, datas: ArrayList<Music>) : super(datas, R.layout.view_home_program_list) {
        this.mContext = context
        onBindViewListener = this
    }

    /**
     * This constructor also stores isCollect into isShowCollect.
     */
    constructor(context: Context, datas: ArrayList<Music>, isCollect:Boolean) : super(datas, R.layout.view_home_program_list) {
        this.mContext = context
        this.isShowCollect = isCollect
        onBindViewListener = this
    }

    override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
        val rlProgramContent = viewHolder.getCurrentView<RelativeLayout>(R.id.rlProgramContent)
        val imgHead = viewHolder.getCurrentView(R.id.imgHead) as RoundedImageView
        val tvNum = viewHolder.getCurrentView(R.id.tvNum) as TextView
        val tvProgramName = viewHolder.getCurrentView(R.id.tvProgramName) as TextView
        val tvCollect = viewHolder.getCurrentView(R.id.tvCollect) as TextView
        val imgTable = viewHolder.getCurrentView(R.id.imgTable) as ImageView
        // The label is made visible on every bind, whatever the state of isShowCollect.
        tvCollect.visibility = View.VISIBLE

        //节目名称
        if (AppUtils.isZw()) {
            // In zw mode nameZw is shown as it is, with no fallback; in en mode a blank nameEn
            // falls back to name.
            tvProgramName.text = mDataList[position].nameZw
        } else if (AppUtils.isEn()) {
            tvProgramName.text = if (TextUtils.isEmpty(mDataList[position].nameEn)) mDataList[position].name
            else mDataList[position].nameEn
        } else {
            tvProgramName.text = mDataList[position].name
        }
        val isType = mDataList[position].priceType
        // A priceType of 1 or 2 selects one of two badge images; null or any other value hides the
        // badge.
        when {
            isType == null -> imgTable.visibility = View.GONE
            isType == 1 -> {
                imgTable.visibility = View.VISIBLE
                imgTable.setImageResource(R.mipmap.table_vip_two)
            }
            isType == 2 -> {
                imgTable.visibility = View.VISIBLE
                imgTable.setImageResource(R.mipmap.table_ff_two)
            }
            else -> imgTable.visibility = View.GONE
        }
        //节目是否收藏
        val isCollect = mDataList[position].collect
        // Any collect value other than 1, including null, is drawn as not collected, using
        // icon_collected_three with the tips_collect text.
        if (isCollect == null || isCollect != 1) {
            tvCollect.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(mContext, R.mipmap.icon_collected_three)
                    , null, null, null)
            tvCollect.text = mContext.resources.getText(R.string.tips_collect)
        } else {
            tvCollect.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(mContext, R.mipmap.icon_collect_three), null, null, null)
            tvCollect.text = mContext.resources.getText(R.string.tips_collected)
        }
        //播放量
        tvNum.text = java.lang.String.format(AppUtils.getString(R.string.tips_play_num_2), AppUtils.formatPlayNum(mDataList[position].playNum))
        ImageLoader.showImage(mContext, mDataList[position].img, imgHead)
        //收藏点击
        tvCollect.setOnClickListener {
            // The id is converted with toString(), so a null id would be sent as the text "null".
            collect(mDataList[position].id.toString(), position)
        }
        rlProgramContent.setOnClickListener(object : IClickListener {
            override fun onClickView(view: View?) {
                //播放节目
                PlayObjUtils.getPlay(mDataList[position], "1", object : OnCallback<String> {
                    override fun callback(t: String?) {
                        if (t == "1") {
                            val bundle = Bundle()
                            bundle.putString("id", mDataList[position].id.toString())
                            ActivityManager.startActivity(ProgramDetailAdActivity::class.java, bundle)
                        }
                    }
                })
            }
        })
    }

    /**
     * The item is addressed by its adapter position at response time, so if the list changes while
     * the request is in flight, a different item may be flipped.
     */
    private fun collect(id: String, position: Int) {
        val observable = HttpManager.request().collect(id, "3")
        val activity = ActivityUtils.getTopActivity()
        HttpRequest.send(observable, object : BaseObservableSubscriber<ResultBean<String>>(activity) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    // Example: collect null makes isCollected false, so collect is set to 1 and
                    // the rebind shows icon_collect_three with tips_collected.
                    val isCollected = mDataList[position].collect == 1
                    if (isCollected) {
                        mDataList[position].collect = 0
                    } else {
                        mDataList[position].collect = 1
                    }
                    // Rebinding through notifyItemChanged is what updates the label, because
                    // collect() never touches the view itself.
                    notifyItemChanged(position)
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            // Network or parse failures only show a toast; the collect flag is left unchanged.
            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }
}
