/*
 * Shows one radio station's detail screen: it loads the station by the "id" extra, fills a
 * collapsing header with localized name, intro, play count, cover and collect state, and lists its
 * episodes in a RecyclerView. initView sets up the adapter, the app bar listener and both popups,
 * and reads radioId. initData then starts the first request and registers pull-to-refresh and the
 * header click handlers. Each successful response replaces radioData, the contents of list and
 * radioIds, which the click handlers and popups read later. A row's "more" button stores
 * selectIndex, and the collect/share popup reads it when an option is picked.
 */
package com.valravex.music.activity.detail

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.WebActivity
import com.valravex.music.activity.music.SongSheetAddActivity
import com.valravex.music.bean.Music
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupShareCollect
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.AppBarStateChangeListener
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.RegexUtils

import java.util.ArrayList

class RadioStationDetailActivity : BaseActivity(), IClickListener {

    /**
     * Built in initView over the shared list; updateInfo mutates that list and then calls
     * notifyDataSetChanged on this adapter.
     */
    private var adapter: BaseRecyclerAdapter<Music>? = null

    private var popupShare: PopupShare2? = null
    private var popupShareCollect: PopupShareCollect? = null

    /**
     * Position of the row whose "more" button was tapped last; it stays -1 until a tap, and the
     * PopupShareCollect handler indexes list with it.
     */
    private var selectIndex = -1

    /**
     * Read from the "id" extra, or empty when there are no extras; both getHomeRadioDetail and
     * collect send it.
     */
    private var radioId = ""
    /**
     * Latest station from the server; it is null until the first successful response, so the
     * title, share and intro code reads it null-safely.
     */
    internal var radioData: Music? = null
    /**
     * Always the same list instance given to the adapter; updateInfo only clears and refills it.
     */
    internal val list = ArrayList<Music>()
    /**
     * Comma-joined episode ids with a trailing comma, e.g. ids 7 and 9 give "7,9,"; tvToSheet
     * passes it as the "id" extra.
     */
    private var radioIds = ""

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    /**
     * Must run before getRadioDetail, because it sets radioId and creates the adapter and popups
     * that the response and click handlers use.
     */
    override fun initView() {
        MyBarUtils.setTitleRL(this, true, findViewById<TitleView>(R.id.titleView))
        findViewById<RecyclerView>(R.id.rvRadioList).layoutManager = LinearLayoutManager(this)
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh)
        // The episode list comes whole from one detail request, so only pull-to-refresh stays
        // enabled.
        refreshLayout.setEnableLoadMore(false)
        radioId = intent.extras?.getString("id") ?: ""
        adapter = BaseRecyclerAdapter(list, R.layout.view_radio_station_content_list, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val itemView = viewHolder.getCurrentView<RelativeLayout>(R.id.rlContent)
                val flag = viewHolder.getCurrentView<ImageView>(R.id.imgFlag)
                val tvMore = viewHolder.getCurrentView<LinearLayout>(R.id.linMore)
                val tvPayNum = viewHolder.getCurrentView<TextView>(R.id.tvPayNum)
                val tvIndex = viewHolder.getCurrentView<TextView>(R.id.tvIndex)
                val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                val tvDate = viewHolder.getCurrentView<TextView>(R.id.tvDate)
                val tvTime = viewHolder.getCurrentView<TextView>(R.id.tvTime)
                val tvPlayNum = viewHolder.getCurrentView<TextView>(R.id.tvPlayNum)
                // Numbering counts down: with 5 episodes, position 0 shows 5 and position 4 shows
                // 1.
                tvIndex.text = String.format("%s", list.size - position)

                // The isZw branch falls back to name only when nameZw is null, while the isEn
                // branch also falls back when nameEn is empty.
                if (AppUtils.isZw()) {
                    tvName.text = list[position].nameZw ?: list[position].name
                } else if (AppUtils.isEn()) {
                    tvName.text = if (TextUtils.isEmpty(list[position].nameEn)) list[position].name else list[position].nameEn
                } else {
                    tvName.text = list[position].name
                }

                tvDate.text = AppUtils.splitTime(list[position].createTime)
                tvTime.text = DateUtils.generateTime(list[position].time)
                tvPlayNum.text = AppUtils.formatPlayNum(list[position].playNum)
                // Reset on every bind because row views are recycled; only priceType 2 makes it
                // visible again.
                tvPayNum.visibility = View.GONE

                // priceType 0 and any unlisted value hide the flag, 1 shows icon_vip, and 2 shows
                // icon_ff plus the buy count formatted with tips_pay_num.
                when (list[position].priceType) {
                    0 -> {
                        flag.visibility = View.GONE
                    }
                    1 -> {
                        flag.visibility = View.VISIBLE
                        flag.setImageResource(R.mipmap.icon_vip)
                    }
                    2 -> {
                        tvPayNum.visibility = View.VISIBLE

                        flag.visibility = View.VISIBLE
                        flag.setImageResource(R.mipmap.icon_ff)
                        val str = resources.getString(R.string.tips_pay_num)
                        tvPayNum.text = String.format(str, list[position].buyNum)
                    }
                    else -> {
                        flag.visibility = View.GONE
                    }
                }
                // A new listener is made on each bind, carrying this row's position.
                itemView.setOnClickListener(RadioStationDetailActivityInitViewOnItemViewBindingClosure1x1(this@RadioStationDetailActivity, position))
                tvMore.setOnClickListener {
                    // Stored before the popup opens, because the popup's option handler reads
                    // list[selectIndex] rather than receiving the row.
                    selectIndex = position

                    // Acts as a toggle: tapping again while the popup is showing dismisses it.
                    popupShareCollect?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        } else {
                            it.showPopupWindow()
                        }
                    }
                }
            }
        })

        findViewById<RecyclerView>(R.id.rvRadioList).adapter = adapter

        findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State?) {
                // post defers the header changes to a later pass of the UI thread instead of
                // running them inside the offset callback.
                findViewById<AppBarLayout>(R.id.appbar).post {
                    when (state) {
                        // Expanded header: transparent scrim, hidden title and the white back
                        // icon.
                        State.EXPANDED -> {
                            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).setContentScrimResource(R.color.transparent)
                            findViewById<TitleView>(R.id.titleView).tvTitle.visibility = View.GONE
                            findViewById<TitleView>(R.id.titleView).imgBack.setImageResource(R.mipmap.icon_return_white)
                        }
                        // Collapsed header: white scrim, dark back icon and the station name shown
                        // in the title.
                        State.COLLAPSED -> {
                            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).setContentScrimResource(R.color.white)

                            findViewById<TitleView>(R.id.titleView).imgBack.setImageResource(R.mipmap.icon_return)
                            findViewById<TitleView>(R.id.titleView).tvTitle.visibility = View.VISIBLE
                            if (AppUtils.isZw()) {
                                // Unlike the row binding, this isZw branch does not fall back to
                                // name when nameZw is null.
                                findViewById<TitleView>(R.id.titleView).tvTitle.text = radioData?.nameZw
                            } else if (AppUtils.isEn()) {
                                findViewById<TitleView>(R.id.titleView).tvTitle.text = if (TextUtils.isEmpty(radioData?.nameEn)) radioData?.name else radioData?.nameEn
                            } else {
                                findViewById<TitleView>(R.id.titleView).tvTitle.text = radioData?.name
                            }

                        }
                        else -> {
                            // Every other state uses the same look as EXPANDED.
                            findViewById<TitleView>(R.id.titleView).tvTitle.visibility = View.GONE
                            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).setContentScrimResource(R.color.transparent)
                            findViewById<TitleView>(R.id.titleView).imgBack.setImageResource(R.mipmap.icon_return_white)
                        }
                    }
                }
            }
        })

        // Both popups are created once here and reused for every row and for the header.
        popupShareCollect = PopupShareCollect(this)
        popupShareCollect?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                // Option 0 opens SongSheetAddActivity with the selected episode's id, and option 1
                // toggles the share popup for that episode with type "0"; both then close this
                // popup.
                when (t) {
                    0 -> {
                        val bundle = Bundle()
                        bundle.putString("id", list[selectIndex].id.toString())
                        startActivity(SongSheetAddActivity::class.java, bundle)

                        popupShareCollect?.dismiss()
                    }
                    1 -> {
                        popupShare?.let {
                            if (it.isShowing) {
                                it.dismiss()
                            } else {
                                it.updateData("0", list[selectIndex])
                                it.showPopupWindow()
                            }
                        }
                        popupShareCollect?.dismiss()
                    }
                }
            }
        }

        // Given the app screen width and half of it, e.g. 1080 and 540.
        popupShare = PopupShare2(this, ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenWidth() / 2)
    }

    override fun initData() {
        // Blurred logo fills the background until updateInfo replaces it with the station image.
        ImageLoader.showBlur(R.mipmap.logo, findViewById(R.id.imgBg))
        // Pull-to-refresh reruns the same request, whose success path replaces the header and
        // list.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener { getRadioDetail() }
        getRadioDetail()

        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<TextView>(R.id.tvToSheet).setOnClickListener(this)
        findViewById<TextView>(R.id.tvShare).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlContent).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCollect).setOnClickListener(this)
    }

    private fun getRadioDetail() {
        val service = HttpManager.request().getHomeRadioDetail(radioId)

        HttpRequest.send(service, object : BaseObservableSubscriber<ResultBean<Music>>() {
            override fun onSuccess(resultBean: ResultBean<Music>) {
                // Ignores a response that arrives while the activity is finishing.
                if (isFinishing) return

                // The refresh indicator is stopped on both the success and failure paths.
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                if (resultBean.isSuccess) {
                    resultBean.data?.let { data ->
                        radioData = data

                        // Each episode is marked type "4" before updateInfo copies it into list.
                        data.musicList?.forEach { bean ->
                            bean.type = "4"
                        }

                        updateInfo(data)
                    }
                } else {
                    ToastUtils.showShort(resultBean.msg)
                }
            }

            override fun onFailed(msg: String?) {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * Fills the header from data, then rebuilds list and radioIds from data.musicList.
     */
    private fun updateInfo(data: Music) {

        if (AppUtils.isZw()) {
            findViewById<TextView>(R.id.tvTitle).text = data.nameZw
            // The isZw intro falls back to intro when introZw is null; HTML is stripped with
            // RegexUtils.replaceHtml in every branch.
            findViewById<TextView>(R.id.tvIntro).text = String.format(resources.getString(R.string.tips_intro) + "：%s", RegexUtils.replaceHtml(data.introZw ?: data.intro))
        } else if (AppUtils.isEn()) {
            findViewById<TextView>(R.id.tvTitle).text = if (TextUtils.isEmpty(data.nameEn)) data.name else data.nameEn
            findViewById<TextView>(R.id.tvIntro).text = String.format("简介：%s", RegexUtils.replaceHtml(data.intro))
        } else {
            findViewById<TextView>(R.id.tvTitle).text = data.name
            findViewById<TextView>(R.id.tvIntro).text = String.format("简介：%s", RegexUtils.replaceHtml(data.intro))
        }

        findViewById<TextView>(R.id.tvDetailPlayNum).text = String.format(resources.getString(R.string.tips_play_num_2), AppUtils.formatPlayNum(data.playNum))

        ImageLoader.showBlur(data.img, findViewById<ImageView>(R.id.imgBg))
        ImageLoader.showImage(this, data.img, R.drawable.bg_img_def, findViewById<RoundedImageView>(R.id.imgCover))

        // Total issue count is taken from the size of musicList.
        findViewById<TextView>(R.id.tvTotalStage).text = String.format(resources.getString(R.string.tips_total_issues), data.musicList?.size)

        // When musicList is null, the previous list and radioIds are kept unchanged.
        data.musicList?.let { dataList ->
            list.clear()
            // Cleared before rebuilding so a refresh does not append ids a second time.
            radioIds = ""

            dataList.forEach {
                radioIds += it.id.toString() + ","
                list.add(it)
            }
            adapter?.notifyDataSetChanged()
        }

        // Only collect == 1 shows the collected icon and text; any other value shows the
        // uncollected state.
        if (data.collect == 1) {
            findViewById<TextView>(R.id.tvCollect).setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.icon_collected), null, null)
            findViewById<TextView>(R.id.tvCollect).text = resources.getString(R.string.tips_collected)
        } else {
            findViewById<TextView>(R.id.tvCollect).setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.icon_collect_two), null, null)
            findViewById<TextView>(R.id.tvCollect).text = resources.getString(R.string.tips_collect)
        }
    }

    private fun collect() {
        // Sends radioId with "2"; the response is handed to
        // RadioStationDetailActivityCollectClosure.
        val service = HttpManager.request().collect(radioId, "2")

        HttpRequest.send(service, RadioStationDetailActivityCollectClosure(this))
    }

    /**
     * Handles the header views registered with this listener in initData, matching them by id.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            R.id.tvCollect -> collect()
            R.id.tvShare -> {
                popupShare?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    } else {
                        // The station itself is shared with type "4", while episodes from the row
                        // popup use "0".
                        it.updateData("4", radioData)
                        it.showPopupWindow()
                    }
                }
            }
            R.id.tvToSheet -> {
                val bundle = Bundle()
                // Passes every episode id at once, unlike the row popup, which passes a single id.
                bundle.putString("id", radioIds)
                startActivity(SongSheetAddActivity::class.java, bundle)
            }
            R.id.rlContent -> {
                val bundle = Bundle()

                // The isZw branch prefers introZw and nameZw when they are not null; every other
                // language, English included, uses intro and name.
                if (AppUtils.isZw()) {
                    bundle.putString("data", radioData?.introZw ?: radioData?.intro)
                    bundle.putString("title", radioData?.nameZw ?: radioData?.name)
                } else {
                    bundle.putString("data", radioData?.intro)
                    bundle.putString("title", radioData?.name)
                }

                startActivity(WebActivity::class.java, bundle)
            }
        }
    }

    /**
     * Layout resource for this screen.
     */
    override fun layoutID(): Int {
        return R.layout.activity_radio_station_detail
    }
}
