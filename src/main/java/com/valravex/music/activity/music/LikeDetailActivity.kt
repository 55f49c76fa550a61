/*
 * Shows a paged list of liked music for the user id passed in the intent extras, with a header
 * holding a cover, a blurred background, a track count and the logged-in user's avatar and name.
 * getCollectRadioList fetches each page into radioList, which backs the RecyclerView adapter. The
 * same list becomes the play queue when a row is tapped. The more-actions popup and the delete
 * request all read radioList[selectIndex], so selectIndex has to name a valid row before any of
 * them runs. A delete reloads from page one instead of editing the list in place.
 */
package com.valravex.music.activity.music

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valravex.music.MyApp
import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.detail.MusicEvaluateActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.popup.PopupLocalMusic
import com.valravex.music.utils.AESUtil
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils

/**
 * Screen state is shared across callbacks: radioList feeds both the adapter and the play queue,
 * pageNum tracks paging, and selectIndex marks the row the popup acts on.
 */
class LikeDetailActivity : BaseActivity(), IClickListener {
    var titleView: TitleView? = null
    var btnBack: RelativeLayout? = null
    var refresh: SmartRefreshLayout? = null
    var rvMusics: RecyclerView? = null
    var imgCover: RoundedImageView? = null
    var imgBg: ImageView? = null
    var tvTitle: TextView? = null
    var tvNumber: TextView? = null
    var rlEdit: RelativeLayout? = null
    var imgSingerHead: RoundedImageView? = null
    var tvSingerName: TextView? = null
    private var popupShare: PopupShare2? = null
    private var radioAdapter: BaseRecyclerAdapter<Music>? = null
    var popupLocalMusic: PopupLocalMusic? = null
    /**
     * Cleared on refresh and appended to on load-more, so row positions line up with the adapter's
     * positions.
     */
    val radioList = ArrayList<Music>()
    /**
     * Stays empty when the extras are missing or lack "userId", and the empty value is still sent
     * to the server.
     */
    private var userId = ""
    /**
     * -1 means no row is chosen; popup branches index radioList with this value directly.
     */
    var selectIndex = -1
    var musicData:Music?=null

    override fun layoutID(): Int {
        return R.layout.activity_song_sheet_detail
    }

    override fun initView() {
        titleView = findViewById(R.id.nav)
        btnBack = findViewById(R.id.btnBack)
        MyBarUtils.setTitleRL(this, false, titleView!!)
        refresh = findViewById(R.id.refresh)
        rvMusics = findViewById(R.id.rvMusics)
        imgCover = findViewById(R.id.imgCover)
        imgSingerHead = findViewById(R.id.imgSingerHead)
        imgBg = findViewById(R.id.imgBg)
        tvTitle = findViewById(R.id.tvTitle)
        tvSingerName = findViewById(R.id.tvSingerName)
        tvNumber = findViewById(R.id.tvNumber)
        rlEdit = findViewById(R.id.rl_edit)
        // The title is a fixed string, and the edit area is hidden below because this list cannot
        // be edited here.
        tvTitle?.setText(AppUtils.getString(R.string.tips_like_music))
        if (intent.extras != null) {
            userId = intent.extras?.getString("userId") ?: ""
        }
        rlEdit?.visibility=View.GONE
        btnBack?.setOnClickListener(this)
    }

    override fun initData() {
        rvMusics?.layoutManager = LinearLayoutManager(this)
        radioAdapter =
            BaseRecyclerAdapter(radioList, R.layout.view_history_radio_station_list, object : OnBindViewListener {
                override fun onItemViewBinding(holder: BaseViewHolder, position: Int) {
                    val rlItem = holder.getCurrentView<RelativeLayout>(R.id.rlItem)
                    val imgCover = holder.getCurrentView<RoundedImageView>(R.id.imgCover)
                    val tvRadioName = holder.getCurrentView<TextView>(R.id.tvRadioName)
                    val tvSinger = holder.getCurrentView<TextView>(R.id.tvSinger)
                    val ivMode = holder.getCurrentView<ImageView>(R.id.iv_mode)
                    // The cover view is hidden, yet the image is still loaded into it.
                    ivMode.visibility = View.VISIBLE
                    imgCover.visibility = View.GONE
                    ImageLoader.showImage(this@LikeDetailActivity, radioList[position].img, imgCover)
                    // Chinese mode uses nameZw, then name, then "". English mode uses nameEn only
                    // when it is non-empty, so nameEn "" falls back to name. Any other locale uses
                    // the plain name and singerName.
                    if (AppUtils.isZw()) {
                        tvRadioName.text = radioList[position].nameZw ?: (radioList[position].name) ?: ""
                        tvSinger.text = radioList[position].singerNameZw
                            ?: radioList[position].singerName
                    } else if (AppUtils.isEn()) {
                        tvRadioName.text =
                            if (!TextUtils.isEmpty(radioList[position].nameEn)) radioList[position].nameEn else radioList[position].name
                        tvSinger.text = radioList[position].singerName
                    } else {
                        tvRadioName.text = radioList[position].name
                        tvSinger.text = radioList[position].singerName
                    }
                    rlItem.setOnClickListener(object : IClickListener {
                        override fun onClickView(view: View?) {
                            // Only a callback value of "1" replaces the play queue with the whole
                            // list. It then opens the detail screen with the id and position, so
                            // the detail screen can find the tapped entry in the queue.
                            PlayObjUtils.getPlay(radioList[position], "0", object : OnCallback<String> {
                                override fun callback(t: String?) {
                                    if (t == "1") {
                                        PlayQueueLoader.resetQueue(radioList)
                                        val bundle = Bundle()
                                        bundle.putString("id", radioList[position].id.toString())
                                        bundle.putInt("position", position)
                                        startActivity(MusicDetailActivity::class.java, bundle)
                                    }
                                }
                            })
                        }
                    })
                    // The mode icon's click gets this activity and the row position.
                    ivMode.setOnClickListener(LikeDetailActivityInitDataOnItemViewBindingClosure1x2(this@LikeDetailActivity,position))
                }

            })
        rvMusics?.adapter = radioAdapter
        popupShare = PopupShare2(this)
        popupLocalMusic = PopupLocalMusic(this)
        popupLocalMusic?.update(3)
        popupLocalMusic?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                // Choice 0 adds to a song sheet, 1 plays for VIP users only, 2 opens evaluation, 3
                // toggles sharing and 4 asks to delete.
                when (t) {
                    0 -> {
                        popupLocalMusic?.dismiss()
                        val bundle = Bundle()
                        bundle.putString("id", radioList[selectIndex].id.toString())
                        startActivity(SongSheetAddActivity::class.java, bundle)
                    }
                    1 -> {
                        // The user counts as VIP only when a user is logged in and vip equals 1.
                        // Anyone else gets a toast, and the popup closes either way.
                        val vip = if (MyApp.userBean != null && MyApp.userBean?.vip == 1)
                            true else false
                        if (vip)
                            PlayObjUtils.getPlay(radioList[selectIndex], "0", LikeDetailActivityInitDataOnClickClosure2x1(this@LikeDetailActivity))
                        else
                            ToastUtils.showShort(AppUtils.getString(R.string.alert_not_vip_down))
                        popupLocalMusic?.dismiss()
                    }
                    2 -> {
                        popupLocalMusic?.dismiss()
                        val bundle = Bundle()
                        // The chosen track is stored on AESUtil.musicData and also passed as a
                        // parcelable extra.
                        AESUtil.musicData= radioList[selectIndex]
                        bundle.putParcelable("music", radioList[selectIndex])
                        startActivity(MusicEvaluateActivity::class.java, bundle)
                    }
                    3 -> {
                        // A second share choice while the share popup is already open closes it
                        // instead of reopening it.
                        popupShare?.let {
                            if (it.isShowing) {
                                it.dismiss()
                            } else {
                                it.updateData("0", radioList[selectIndex])
                                it.showPopupWindow()
                            }
                        }
                        popupLocalMusic?.dismiss()
                    }
                    4 -> {
                        popupLocalMusic?.dismiss()
                        showDelAlert()
                    }
                }
            }
        }
        // Pull-to-refresh restarts at page 1, while load-more asks for the next page.
        refresh?.setOnRefreshListener {
            getCollectRadioList(false)
        }
        refresh?.setOnLoadMoreListener {
            getCollectRadioList(true)
        }
        getCollectRadioList(false)
        // The header prefers singerName and falls back to nickname. When both are empty, the name
        // view keeps its layout text.
        if (MyApp.userBean != null) {
            ImageLoader.showImage(this, MyApp.userBean?.headImg, R.drawable.bg_img_def, imgSingerHead)
            if (!TextUtils.isEmpty(MyApp.userBean?.singerName))
                tvSingerName?.text = MyApp.userBean?.singerName
            else if (!TextUtils.isEmpty(MyApp.userBean?.nickname))
                tvSingerName?.text = MyApp.userBean?.nickname
        }
    }

    private fun showDelAlert() {
        // A callback value of 1 means the user confirmed, and any other value does nothing.
        CustomDialog.showBaseView(
            this,
            AppUtils.getString(R.string.delete_tip),
            object : OnCallback<Int?> {
                override fun callback(t: Int?) {
                    if (t == 1) delToSheet()
                }
            }
        )
    }

    private fun delToSheet() {
        // Deletes the selected row's id on the server. On success the whole list is fetched again
        // from page 1, so the screen mirrors the server.
        HttpRequest.send(HttpManager.request().delToSheet(radioList[selectIndex].id.toString(),null),
            object : BaseObservableSubscriber<ResultBean<String>>(this@LikeDetailActivity) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        getCollectRadioList(false)
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }


    /**
     * One-based page counter. It is changed before each request and rolled back if the request
     * fails.
     */
    private var pageNum = 1
    fun getCollectRadioList(isLoad: Boolean) {
        // Load-more advances the page before sending. For example, a failed request for page 3
        // puts pageNum back to 2, so the next load-more asks for page 3 again.
        if (isLoad) {
            pageNum += 1
        } else {
            // A refresh empties the list and notifies the adapter right away, so old rows are not
            // shown while the first page loads.
            radioList.clear()
            radioAdapter?.notifyDataSetChanged()
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().getmylikesheet(userId, pageNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<MutableList<Music>>>) {
                    // The refresh and load-more indicators are stopped on both the success and
                    // failure paths.
                    finishRefresh(refresh)
                    // When the response fails or has no data, the list and load-more state stay as
                    // they were.
                    if (t.isSuccess && t.data != null) {
                        tvNumber?.text =
                            String.format(AppUtils.getString(R.string.music_list_number_2), t.data!!.total ?: 0)
                        if (t.data!!.list != null && t.data!!.list!!.size > 0) {
                            // Header images come from the first item of every page received,
                            // including load-more pages, whenever that item has a musicImg.
                            if (!TextUtils.isEmpty(t.data!!.list!![0].musicImg)) {
                                ImageLoader.showBlur(t.data!!.list!![0].musicImg, imgBg!!)
                                Glide.with(this@LikeDetailActivity).load(t.data!!.list!![0].musicImg).into(imgCover!!)
                            }
                            // Rows from the new page are appended after the rows already shown.
                            radioList.addAll(t.data!!.list!!)
                        }
                        radioAdapter?.notifyDataSetChanged()
                        // Load-more turns off once the rows held equal the server total. For
                        // example, with a total of 25, it stops after 25 rows have arrived. A null
                        // total never matches, so load-more stays enabled.
                        if (t.data != null && radioList.size == t.data!!.total) {
                            refresh?.setEnableLoadMore(false)
                        } else {
                            refresh?.setEnableLoadMore(true)
                        }
                    }
                }

                override fun onFailed(msg: String?) {
                    // Undoes the page advance made for this failed load-more so the same page is
                    // retried.
                    if (isLoad) pageNum -= 1
                    finishRefresh(refresh)
                    ToastUtils.showShort(msg)
                }
            })
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            // The back button only closes this screen.
            R.id.btnBack -> finish()
        }
    }

}
