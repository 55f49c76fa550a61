/*
 * Lists official song sheets, each row showing a cover, a localized name, a formatted play count
 * and a collect checkbox taken from isCollect. Tapping the card opens OfficialSongDetailActivity
 * with the sheet id in a Bundle. Tapping the collect area sends a collect request of type "4", but
 * only after AppUtils.isLogin2Jump() returns true. On a successful response the bean's isCollect
 * is flipped and the row's checkbox is updated directly, without notifying the adapter.
 */
package com.valravex.music.adapter

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ActivityUtils
import com.valravex.music.R
import com.valravex.music.activity.home.OfficialSongDetailActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SheetBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ActivityManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader

import java.util.ArrayList

/**
 * Acts as its own bind listener, so the base adapter renders each view_official_song_list row
 * through onItemViewBinding.
 */
class OfficialSongAdapter(context:Context, list: ArrayList<SheetBean>): BaseRecyclerAdapter<SheetBean>(list,R.layout.view_official_song_list), OnBindViewListener {
    private var mContext: Context

    init{
        this.mContext = context
        // Without this registration the base adapter would have no binder and rows would stay
        // unfilled.
        onBindViewListener = this
    }

    override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
        val imgIcon = viewHolder.getCurrentView(R.id.imgIcon) as ImageView
        val tvName = viewHolder.getCurrentView(R.id.tvName) as TextView
        val tvNum = viewHolder.getCurrentView(R.id.tvNum) as TextView
        val rlEnabled = viewHolder.getCurrentView<RelativeLayout>(R.id.rlEnabled)
        val cb_status = viewHolder.getCurrentView<CheckBox>(R.id.cb_status)
        val bean = mDataList[position]
        ImageLoader.showImageAnim2(mContext, bean.songSheetImg, imgIcon)
        if(AppUtils.isZw()){
            // In zw mode the name falls back from nameZw to name, then to an empty string; in en
            // mode a blank nameEn falls back to name.
            tvName.text = bean.nameZw ?: bean.name ?: ""
        }else if(AppUtils.isEn()){
            tvName.text = if(!TextUtils.isEmpty(bean.nameEn)) bean.nameEn else bean.name
        }else{
            tvName.text = bean.name ?: ""
        }
        // The tips_play_num_2 resource is used as a format pattern, filled with the number as
        // formatted by AppUtils.formatPlayNum.
        tvNum.text = java.lang.String.format(AppUtils.getString(R.string.tips_play_num_2), AppUtils.formatPlayNum(bean.number))
        cb_status.isChecked = bean.isCollect == 1
        viewHolder.getCurrentView<ConstraintLayout>(R.id.clContent).run {
            this.setOnClickListener(object :IClickListener{
                override fun onClickView(view: View?) {
                    val bundle = Bundle()
                    // The id is read from mDataList at click time, using the position captured
                    // during binding.
                    bundle.putString("id", mDataList[position].id)
                    ActivityManager.startActivity(OfficialSongDetailActivity::class.java, bundle)
                }
            })
        }
        //收藏点击
        rlEnabled.setOnClickListener {
            if (AppUtils.isLogin2Jump()) {
                collect(mDataList[position], cb_status)
            }
        }
    }

    /**
     * A null bean sends an empty id; local state changes only when the server reports success, so
     * a failed call leaves the checkbox as it was.
     */
    private fun collect(data: SheetBean?, cbStatus: CheckBox?) {
        val id: String = data?.id ?: ""
        val observable = HttpManager.request().collect(id, "4")
        val activity = ActivityUtils.getTopActivity()
        HttpRequest.send(observable, object : BaseObservableSubscriber<ResultBean<String>>(activity) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    // Toggle: isCollect 1 becomes 0, and any other value, including null, becomes
                    // 1.
                    val isCollected: Boolean = (data?.isCollect == 1)
                    if (isCollected) {
                        data?.isCollect = 0
                    } else {
                        data?.isCollect = 1
                    }
                    // Only the checkbox passed in at bind time is updated, which avoids a full
                    // rebind of the row.
                    cbStatus?.setChecked(data?.isCollect == 1)
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }
}
