/*
 * Shows one ranking, chosen by the "type" intent extra, as a song list that can be refreshed and
 * paged. initView picks the header image for the type, binds MusicListAdapter to musicList and
 * wires a detail popup whose actions work on musicList[selectIndex]. initData then hooks
 * pull-to-refresh and load-more to getRankList and fetches the first page. getRankList sends a
 * page request through HttpManager and hands the reply to RankingMoreSubscriber. musicList and
 * musicAdapter are public, so code outside this class can reach them.
 */
package com.valravex.music.activity.music

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.adapter.MusicListAdapter
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupMusicDetail
import com.valravex.music.utils.AppUtils
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.callback.AppBarStateChangeListener
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils

class RankingMoreActivity : BaseActivity(), IClickListener {

    /**
     * Read from the intent in initView, with a default of 1. It picks the header image and is sent
     * to the server one lower, so type 3 is requested as "2".
     */
    private var type = 1
    val musicList = ArrayList<Music>()
    var musicAdapter: MusicListAdapter? = null
    private var popupMusicDetail: PopupMusicDetail? = null
    private var popupShare: PopupShare2? = null
    /**
     * The position in musicList that both popup actions use, for sharing and for adding to a song
     * sheet.
     */
    private var selectIndex = 0

    override fun layoutID(): Int {
        return R.layout.activity_ranking_more
    }

    override fun initView() {
        type = intent.getIntExtra("type", 1)
        // Each of types 1 to 3 has two header images chosen by AppUtils.isZw(); any other type
        // leaves imgType as the layout set it.
        when (type) {
            1 -> if (AppUtils.isZw()) {
                findViewById<ImageView>(R.id.imgType).setImageResource(R.mipmap.font_xgb_2)
            } else {
                findViewById<ImageView>(R.id.imgType).setImageResource(R.mipmap.font_xgb)
            }

            2 -> if (AppUtils.isZw()) {
                findViewById<ImageView>(R.id.imgType).setImageResource(R.mipmap.font_rqb_2)
            } else {
                findViewById<ImageView>(R.id.imgType).setImageResource(R.mipmap.font_rqb)
            }

            3 -> if (AppUtils.isZw()) {
                findViewById<ImageView>(R.id.imgType).setImageResource(R.mipmap.font_bsb_2)
            } else {
                findViewById<ImageView>(R.id.imgType).setImageResource(R.mipmap.font_bsb)
            }

            else -> {}
        }
        MyBarUtils.setTitleRL(this, false, findViewById<TitleView>(R.id.titleView))
        findViewById<RecyclerView>(R.id.rvMusics).layoutManager = LinearLayoutManager(this)

        findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State?) {
                findViewById<AppBarLayout>(R.id.appbar).post {
                    when (state) {
                        State.EXPANDED -> {}
                        State.COLLAPSED -> {}
                        else -> {}
                    }
                }
            }
        })

        // Rows show their index, play count and cover.
        musicAdapter = MusicListAdapter(this, musicList).apply { isShowIndex = true }
        musicAdapter?.isShowPlayNum = true
        musicAdapter?.isShowCover = true
        findViewById<RecyclerView>(R.id.rvMusics).adapter = musicAdapter

        popupMusicDetail = PopupMusicDetail(this)
        popupShare = PopupShare2(this)
        // The popup reports 1 to toggle the share popup and 2 to open SongSheetAddActivity; other
        // values are ignored. Both handled paths dismiss the detail popup afterwards.
        popupMusicDetail?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                if (t == 1) {
                    popupShare?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        } else {
                            it.updateData("0", musicList[selectIndex])
                            it.showPopupWindow()
                        }
                    }
                    popupMusicDetail?.dismiss()
                } else if (t == 2) {
                    val bundle = Bundle()
                    bundle.putString("id", musicList[selectIndex].id.toString())
                    startActivity(SongSheetAddActivity::class.java, bundle)
                    popupMusicDetail?.dismiss()
                }
            }
        }
    }

    override fun initData() {
        // Refresh restarts at page 1; load-more asks for the next page.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener { getRankList(false) }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener { getRankList(true) }
        getRankList(false)
        // Puts the default drawable into the background image.
        ImageLoader.showImage(this, R.drawable.bg_img_def, findViewById(R.id.imgBg))
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    private fun getRankList(isLoad: Boolean) {
        // The page counter sits on PageBean, not on this activity. Starting at 1, two load-mores
        // request pages 2 and 3, and a refresh goes back to 1.
        if (isLoad) PageBean.defNum++ else PageBean.defNum = 1
        val comData = HttpManager.request().getRankList((type - 1).toString(), PageBean.defNum.toString(), PageBean.defSize.toString())
        // isLoad is passed on with the request so the subscriber gets it with the response.
        HttpRequest.send(comData, RankingMoreSubscriber(this, isLoad))
    }

    override fun onClickView(view: View?) {
        when(view?.id) {
            // Only the back button is handled; it closes the screen.
            R.id.btnBack -> finish()
        }
    }
}
