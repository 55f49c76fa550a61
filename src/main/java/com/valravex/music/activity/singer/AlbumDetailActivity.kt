/*
 * Shows one album's details: it loads the album named by the "id" intent extra, fills the header
 * views and a track list, and restyles the collapsing title bar as the app bar scrolls. The
 * request started in initData ends in updateInfo, which fills musicList and notifies the
 * musicAdapter that initView creates. albumData and musicList are shared state, read by the scroll
 * listener, the share popup and each row's "more" popup. selectIndex carries the tapped row from
 * the "more" button to the add-to-song-sheet action. Pull-to-refresh repeats the same request and
 * is enabled only while the app bar is fully expanded.
 */
package com.valravex.music.activity.singer

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.home.PublishDynamicActivity
import com.valravex.music.activity.music.SongSheetAddActivity
import com.valravex.music.bean.Music
import com.valravex.music.bean.RelevanceObjBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupMusicDetail
import com.valravex.music.popup.PopupShare3
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import kotlin.math.abs

/**
 *专辑详情页面
 */
class AlbumDetailActivity : BaseActivity(), IClickListener {

    /**
     * Album id taken from the intent extras. It is sent in the detail and collect requests and put
     * into the share-to-dynamic bundle as both "musicid" and the bean id.
     */
    private var id = ""
    private var popupMusicDetail: PopupMusicDetail? = null
    private var popupShare: PopupShare3? = null
    /**
     * Position of the row whose "more" button was tapped last. The add-to-song-sheet branch reads
     * it, so it is set before the popup is shown.
     */
    private var selectIndex = 0
    /**
     * Stays null until the first successful response carries data, so every reader uses safe
     * calls.
     */
    internal var albumData: Music? = null
    /**
     * Backing list passed by reference to musicAdapter. It is cleared and refilled in place so the
     * adapter keeps the same list.
     */
    internal val musicList = ArrayList<Music>()
    private var musicAdapter:BaseRecyclerAdapter<Music>? = null

    override fun initView() {
        MyBarUtils.setTitleRL(this, false, findViewById<TitleView>(R.id.titleView))
        // A missing extras bundle or key leaves id as the empty string rather than null.
        id = intent.extras?.getString("id") ?: ""
        // Refresh starts disabled; the offset listener turns it on only while verticalOffset is 0.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
        findViewById<RecyclerView>(R.id.rvMusics).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvMusics).layoutManager = LinearLayoutManager(this)
        findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // The restyle is posted to the app bar, so views change after this callback
                // returns rather than during it.
                appBarLayout?.post {
                    // Offset 0 means fully expanded: transparent scrim, white back and share
                    // icons, empty title and refresh enabled.
                    if (verticalOffset == 0) {
                        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).setContentScrimResource(
                            R.color.transparent
                        )
                        findViewById<TitleView>(R.id.titleView).imgBack.setImageResource(R.mipmap.icon_return_white)
                        findViewById<TitleView>(R.id.titleView).imgRight.setImageResource(R.mipmap.icon_share_three)
                        findViewById<TitleView>(R.id.titleView).tvTitle.text = ""
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(true)
                    } else {
                        // Fully collapsed once the absolute offset reaches totalScrollRange. For
                        // example, with a range of 400, an offset of -400 takes this branch and an
                        // offset of -150 falls to the else branch.
                        if (abs(verticalOffset) >= findViewById<AppBarLayout>(R.id.appbar).totalScrollRange) {
                            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).setContentScrimResource(
                                R.color.white
                            )
                            // Collapsed title by language: the Zw branch shows nameZw with no
                            // fallback, while the En branch falls back to name when nameEn is null
                            // or empty.
                            val isZw = AppUtils.isZw()
                            if (isZw){
                                findViewById<TitleView>(R.id.titleView).tvTitle.text = albumData?.nameZw
                            }else if (AppUtils.isEn() ){
                                findViewById<TitleView>(R.id.titleView).tvTitle.text = if (TextUtils.isEmpty(albumData?.nameEn))albumData?.name else albumData?.nameEn
                            }else{
                                findViewById<TitleView>(R.id.titleView).tvTitle.text = albumData?.name
                            }
                            findViewById<TitleView>(R.id.titleView).imgBack.setImageResource(R.mipmap.icon_return)
                            findViewById<TitleView>(R.id.titleView).imgRight.setImageResource(R.mipmap.icon_share_two)
                            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
                        } else {
                            findViewById<TitleView>(R.id.titleView).tvTitle.text = ""
                            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).setContentScrimResource(
                                R.color.transparent
                            )
                            findViewById<TitleView>(R.id.titleView).imgBack.setImageResource(R.mipmap.icon_return_white)
                            findViewById<TitleView>(R.id.titleView).imgRight.setImageResource(R.mipmap.icon_share_three)
                            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
                        }
                    }
                }
            }
        })
        musicAdapter = BaseRecyclerAdapter(
            musicList,
            R.layout.view_album_music_list,
            object : OnBindViewListener { override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val rlItem = viewHolder.itemView.findViewById<RelativeLayout>(R.id.rlItem)
                val rlPlay = viewHolder.itemView.findViewById<RelativeLayout>(R.id.rlPlay)
                val rlMore = viewHolder.itemView.findViewById<RelativeLayout>(R.id.rlMore)
                val tvUser = viewHolder.itemView.findViewById<TextView>(R.id.tvUser)
                val tvMusicName = viewHolder.itemView.findViewById<TextView>(R.id.tvMusicName)
                val tvNum = viewHolder.itemView.findViewById<TextView>(R.id.tvNum)
                // The play count is formatted by AppUtils.formatPlayNum and put into the
                // tips_play_num_2 template.
                tvNum.isVisible = true
                val music = musicList[position]
                tvNum.text = String.format(
                    AppUtils.getString(R.string.tips_play_num_2),
                    AppUtils.formatPlayNum(music.playNum)
                )
                // In the Zw branch a name falls back only when the Zw field is null, so an empty
                // nameZw is shown as it is. The En branch uses TextUtils.isEmpty, so empty also
                // falls back, and the singer name is never swapped.
                if (AppUtils.isZw()) {
                    tvMusicName.text = if (music.nameZw == null) music.name else music.nameZw
                    tvUser.text =
                        if (music.singerNameZw == null) music.singerName else music.singerNameZw
                } else if (AppUtils.isEn()) {
                    tvMusicName.text =
                        if (TextUtils.isEmpty(music.nameEn)) music.name else music.nameEn
                    tvUser.text = music.singerName
                } else {
                    tvMusicName.text = music.name
                    tvUser.text = music.singerName
                }
                // A row shows the rlPlay button only when mv is exactly 1.
                if (music.mv == 1) {
                    //视频标志
                    rlPlay.isVisible = true
                } else {
                    rlPlay.isVisible = false
                }
                //1：VIP，2：付费数字专辑
                when (music.priceType) {
                    1 -> {
                        tvUser.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(this@AlbumDetailActivity, R.mipmap.icon_vip),
                            null,
                            null,
                            null
                        )
                    }
                    2 -> {
                        tvUser.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(this@AlbumDetailActivity, R.mipmap.icon_ff),
                            null,
                            null,
                            null
                        )
                    }
                    else -> {
                        // Clears the left icon for other price types, because recycled holders
                        // would otherwise keep the VIP or paid icon from an earlier row.
                        tvUser.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            null,
                            null
                        )
                    }
                }
                // Both row handlers receive the activity and the position bound here.
                rlPlay.setOnClickListener(AlbumDetailActivityInitViewOnItemViewBindingClosure2x2(this@AlbumDetailActivity,position))
                rlItem.setOnClickListener(AlbumDetailActivityInitViewOnItemViewBindingClosure2x3(this@AlbumDetailActivity,position))
                // Records the row, then loads it into the detail popup and shows it. Nothing
                // happens if the popup is already showing or not yet created.
                rlMore.setOnClickListener {
                    selectIndex = position
                    if (popupMusicDetail != null){
                        if (!popupMusicDetail!!.isShowing){
                            popupMusicDetail!!.updateInfo(musicList[position])
                            popupMusicDetail!!.showPopupWindow()
                        }
                    }
                }
            }})
        findViewById<RecyclerView>(R.id.rvMusics).adapter = musicAdapter
        findViewById<RecyclerView>(R.id.rvMusics).isFocusable = false
        popupMusicDetail = PopupMusicDetail(this)
        popupShare = PopupShare3(this)
        popupShare!!.update(1)
        // Detail popup actions: 1 closes it and toggles the share popup for the whole album, and 2
        // opens the song-sheet picker for the selected row. Any other value is ignored.
        popupMusicDetail?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                if (t == 1) {
                    popupMusicDetail?.dismiss()
                    //分享
                    if (popupShare != null) {
                        if (popupShare!!.isShowing) {
                            popupShare!!.dismiss()
                        } else {
                            // Share data is refreshed from albumData each time before showing,
                            // with type "5".
                            popupShare?.updateData("5",albumData)
                            popupShare!!.showPopupWindow()
                        }
                    }
                } else if (t == 2) {
                    //添加歌单
                    val bundle = Bundle()
                    // The song id is taken from musicList at selectIndex, the row recorded by the
                    // last "more" tap.
                    bundle.putString("id", musicList[selectIndex].id.toString())
                    startActivity(SongSheetAddActivity::class.java, bundle)
                    popupMusicDetail?.dismiss()
                }
            }
        }
        // Any share popup click, whatever t is, dismisses it and opens PublishDynamicActivity with
        // code 3, type 0 and a RelevanceObjBean of objType "1" that points at this album.
        popupShare?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                //动态
                popupShare?.dismiss()
                val bundle = Bundle()
                bundle.putInt("code", 3)
                bundle.putInt("type", 0)
                bundle.putString("musicid", id)
                // Unlike the title bar, the name here has no English variant: Zw uses nameZw and
                // every other language uses name.
                bundle.putString("name", if (AppUtils.isZw())albumData?.nameZw else albumData?.name)
                val bean = RelevanceObjBean()
                bean.objType = "1"
                bean.id = id
                bean.name = if (AppUtils.isZw()) albumData?.nameZw else albumData?.name
                bundle.putSerializable("data", bean)
                startActivity(PublishDynamicActivity::class.java, bundle)
            }
        }
    }

    override fun initData() {
        // Blurred app logo as a placeholder background until updateInfo swaps in the blurred album
        // image.
        ImageLoader.showBlur(R.mipmap.logo,findViewById<ImageView>(R.id.imgBg))
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        // Pull-to-refresh reruns the same request; both callbacks call finishRefresh to stop the
        // indicator.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            getAlbumDetail()
        }
        getAlbumDetail()
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnRightImg.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlCollect).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btnPopupCover).setOnClickListener(this)
    }

    /**
     * 获取专辑详情
     */
    private fun getAlbumDetail() {
        HttpRequest.send(HttpManager.request().getAlbumDetail(id),object : BaseObservableSubscriber<ResultBean<Music>>(){
            override fun onSuccess(t: ResultBean<Music>) {
                // A response that arrives after the activity starts finishing is dropped before
                // any view is touched.
                if (isFinishing) return
                finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                if (t.isSuccess()){
                    // A success with null data changes nothing, so albumData and the list keep
                    // their previous values.
                    t.data?.let {
                        albumData = it
                        updateInfo(it)
                    }
                }else{
                    // A server-side failure shows the returned msg; any earlier data stays on
                    // screen.
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * 更新界面
     */
    private fun updateInfo(data: Music) {
        // The album image serves as both the blurred backdrop and the rounded cover; bg_img_def is
        // used while loading.
        ImageLoader.showBlur(data.img, findViewById<ImageView>(R.id.imgBg))
        ImageLoader.showImage(this,data.img,R.drawable.bg_img_def,findViewById<RoundedImageView>(R.id.imgCover))
        ImageLoader.showImage(this,data.singerHeadImg,R.drawable.bg_img_def,findViewById<RoundedImageView>(R.id.imgSingerHead))
        if (AppUtils.isZw()){
            // Same language rules as the list rows: Zw falls back only on null, and En falls back
            // on null or empty.
            findViewById<TextView>(R.id.tvAlbumName).text = if (data.nameZw == null) data.name else data.nameZw
            findViewById<TextView>(R.id.tvSingerName).text = if (data.singerNameZw == null) data.singerName else data.singerNameZw
        }else if (AppUtils.isEn()){
            findViewById<TextView>(R.id.tvAlbumName).text = if (TextUtils.isEmpty(data.nameEn))data.name else data.nameEn
            findViewById<TextView>(R.id.tvSingerName).text = data.singerName
        }else{
            findViewById<TextView>(R.id.tvAlbumName).text = data.name
            findViewById<TextView>(R.id.tvSingerName).text = data.singerName
        }
        findViewById<TextView>(R.id.tvPlayNum).text = String.format("%s",AppUtils.formatPlayNum(data.playNum))
        // collect == 1 hides the collect button and shows the collected label; any other value
        // shows the button.
        if (data.collect == 1) {
            findViewById<RelativeLayout>(R.id.rlGz).isVisible = false
            findViewById<TextView>(R.id.tvYgz).isVisible = true
        } else {
            findViewById<RelativeLayout>(R.id.rlGz).isVisible = true
            findViewById<TextView>(R.id.tvYgz).isVisible = false
        }
        // A null musicList leaves the previous rows in place instead of clearing them.
        if (data.musicList != null){
            musicList.clear()
            musicList.addAll(data.musicList!!)
            musicAdapter?.notifyDataSetChanged()
        }
        //发行时间
        findViewById<TextView>(R.id.tvPublishTime).text = String.format(resources.getString(R.string.tips_publish_time),AppUtils.splitTime(data.publishTime))
        //总阶段
        findViewById<TextView>(R.id.tvTotalStage).text = String.format(resources.getString(R.string.music_list_number),data.musicList?.size)
    }

    private fun collect(){
        // Sends the album id with type "1"; the response goes to a handler built with this
        // activity.
        HttpRequest.send(HttpManager.request().collect(id,"1"),AlbumDetailActivityCollectClosure(this))
    }

    override fun onClickView(view: View?) {
        // btnBack closes, btnRightImg opens sharing and rlCollect sends the collect request. Other
        // ids fall through.
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.btnRightImg -> {
                //分享
                if (popupShare != null && !popupShare!!.isShowing) {
                    popupShare?.updateData("5",albumData)
                    popupShare!!.showPopupWindow()
                }
            }
            R.id.rlCollect -> {
                collect()
            }
        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_album_detail
    }
}
