/*
 * Shows a three-column grid of VIP music with a rotating banner above it, both loaded over HTTP
 * and both able to start playback through PlayObjUtils. initView binds hotAdapter to musicList.
 * initData then wires the sort radio group, pull-to-refresh and load-more, and every one of them
 * ends in getMusicList. getMusicList keeps pageNum and the shared paramMap (sort order, page, page
 * size), replaces or appends musicList, and turns load-more off once the list reaches the server
 * total. getBannerList fills bannerList and imgList in step and rebuilds the banner, whose clicks
 * look the music up in musicList by id.
 */
package com.valravex.music.fragment.vip

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.activity.music.SongSheetAddActivity
import com.valravex.music.activity.singer.AlbumDetailActivity
import com.valravex.music.adapter.MusicListAdapter
import com.valravex.music.bean.BannerBean
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupMusicDetail
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BanAdapter
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

/**
 * A simple [Fragment] subclass.
 * Use the [VipMusicFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class VipMusicFragment : BaseFragment() {
    /**
     * Restored in onCreate from the "param1" argument that newInstance stores.
     */
    private var param1: String? = null

    private var musicAdapter: MusicListAdapter? = null
    private var popupMusicDetail: PopupMusicDetail? = null
    private var popupShare: PopupShare2? = null
    /**
     * Index into musicList used by the detail popup's share and add-to-sheet actions, so musicList
     * must hold an entry at this index when those actions fire.
     */
    private var selectIndex = 0
    /**
     * Shared by hotAdapter, the banner click lookup and the popup actions; getMusicList is the
     * only code that changes its contents.
     */
    val musicList = ArrayList<Music>()
    /**
     * One-based page currently loaded: reset to 1 on refresh or sort change, raised by one on
     * load-more.
     */
    private var pageNum = 1
    /**
     * Banner image URLs, kept the same length and order as bannerList so a banner position indexes
     * both.
     */
    private val imgList = ArrayList<String>()

    private val bannerList = ArrayList<BannerBean>()

    private var hotAdapter: BaseNotEmptyRecyclerAdapter<Music>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
        }
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvMusic).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvMusic).layoutManager =
            GridLayoutManager(requireActivity(), 3)

        // Built with cover and play-count display on, but the RecyclerView below is given
        // hotAdapter.
        musicAdapter = MusicListAdapter(requireContext(), musicList).apply {
            this.isShowCover = true
        }
        musicAdapter?.isShowPlayNum = true
        // Bind sets every badge view's visibility in each branch, so a recycled holder never keeps
        // the previous item's state.
        hotAdapter = BaseNotEmptyRecyclerAdapter<Music>(musicList, R.layout.view_home_hot_recom, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val linContent: LinearLayout = viewHolder.getCurrentView<LinearLayout>(R.id.linContent)
                val linNum: LinearLayout = viewHolder.getCurrentView<LinearLayout>(R.id.linNum)
                val imgCp: ImageView = viewHolder.getCurrentView<ImageView>(R.id.imgCp)
                val imgCover: ImageView = viewHolder.getCurrentView<ImageView>(R.id.imgCover)
                val imgVip: ImageView = viewHolder.getCurrentView<ImageView>(R.id.imgVip)
                linNum.visibility = View.VISIBLE
                imgVip.visibility = View.VISIBLE
                val tvBuyNum: TextView = viewHolder.getCurrentView<TextView>(R.id.tvBuyNum)
                val tvPlayNum: TextView = viewHolder.getCurrentView<TextView>(R.id.tvPlayNum)
                val tvName: TextView = viewHolder.getCurrentView<TextView>(R.id.tvName)
                val tvTitle: TextView = viewHolder.getCurrentView<TextView>(R.id.tvTitle)
                val linBuyNum: LinearLayout = viewHolder.getCurrentView<LinearLayout>(R.id.linBuyNum)
                // An item with isCd 1 and type "5" takes the CD badge plus buy count ahead of any
                // priceType. Otherwise priceType 0 hides both, 1 shows the VIP badge, 2 or 3 shows
                // the paid badge with buy count, and any other value hides both.
                if (musicList[position].isCd == 1&& musicList[position].type == "5") {
                    imgVip.visibility = View.VISIBLE
                    linBuyNum.visibility = View.VISIBLE
                    imgVip.setImageResource(R.drawable.table_qmcd)
                    // A null buyNum is shown as "0".
                    tvBuyNum.text = String.format("%s", musicList[position].buyNum ?: 0)
                } else {
                    when (musicList[position].priceType) {
                        0 -> {
                            imgVip.visibility = View.GONE
                            imgVip.setImageResource(R.drawable.table_qmcd)
                            linBuyNum.visibility = View.GONE
                        }
                        1 -> {
                            imgVip.visibility = View.VISIBLE
                            linBuyNum.visibility = View.GONE
                            imgVip.setImageResource(R.mipmap.table_vip)
                        }
                        2, 3 -> {
                            imgVip.visibility = View.VISIBLE
                            linBuyNum.visibility = View.VISIBLE
                            imgVip.setImageResource(R.mipmap.table_ff)
                            tvBuyNum.text = String.format("%s", musicList[position].buyNum ?: 0)
                        }
                        else -> {
                            imgVip.visibility = View.GONE
                            linBuyNum.visibility = View.GONE
                        }
                    }
                }
                // The type "5" marker matches the click branch below, which sends these items to
                // the album page instead of playing them.
                if (musicList[position].type == "5") {
                    imgCp.visibility = View.VISIBLE
                } else {
                    imgCp.visibility = View.GONE
                }
                ImageLoader.showImageAnim(requireActivity(), musicList[position].musicImg, imgCover)
                tvPlayNum.text = AppUtils.formatPlayNum(musicList[position].playNum)
                // Zw mode falls back to the plain name only when the Zw field is null. En mode
                // also falls back when nameEn is empty and always shows the plain singer name.
                if (AppUtils.isZw()) {
                    tvName.text = musicList[position].nameZw ?: musicList[position].name
                    tvTitle.text = musicList[position].singerNameZw ?: musicList[position].singerName
                } else if (AppUtils.isEn()) {
                    tvName.text = if (TextUtils.isEmpty(musicList[position].nameEn)) musicList[position].name else musicList[position].nameEn
                    tvTitle.text = musicList[position].singerName
                } else {
                    tvName.text = musicList[position].name
                    tvTitle.text = musicList[position].singerName
                }
                // position is captured at bind time and musicList is read again at click time, so
                // the click acts on whatever item is at that index then.
                linContent.setOnClickListener {
                    if (musicList[position].type == "5") {
                        // For albums, PlayObjUtils is asked with "5", and AlbumDetailActivity
                        // opens with the item id only when the callback returns "1".
                        PlayObjUtils.getPlay(musicList[position], "5") {
                            if (it == "1") {
                                val bundle = Bundle()
                                bundle.putString("id", musicList[position].id.toString())
                                startActivity(AlbumDetailActivity::class.java,bundle)
                            }
                        }
                    } else {
                        // Other items go to PlayObjUtils with "0" and a callback built from this
                        // fragment and the captured position.
                        PlayObjUtils.getPlay(
                            musicList[position], "0",
                            VipMusicFragmentInitViewOnItemViewBindingClosure1x1x2(this@VipMusicFragment, position)
                        )
                    }
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvMusic).adapter = hotAdapter
        requireView().findViewById<RecyclerView>(R.id.rvMusic).isFocusable = false
    }

    override fun initData() {
        popupMusicDetail = PopupMusicDetail(requireActivity())
        popupShare = PopupShare2(requireActivity())
        // Action 1 toggles the share popup, filling it with the selected music before showing it.
        // Action 2 opens SongSheetAddActivity for that music. Both close the detail popup
        // afterwards.
        popupMusicDetail?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                if (t == 1) {
                    if (popupShare?.isShowing == true) {
                        popupShare?.dismiss()
                    } else popupShare.apply {
                        this?.updateData("0", musicList[selectIndex])
                        this?.showPopupWindow()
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
        // Only in Zw mode does rb3 get 6dp of horizontal padding; other languages clear it.
        if (AppUtils.isZw()) {
            requireView().findViewById<RadioButton>(R.id.rb3)
                .setPadding(SizeUtils.dp2px(6f), 0, SizeUtils.dp2px(6f), 0)
        } else {
            requireView().findViewById<RadioButton>(R.id.rb3).setPadding(0, 0, 0, 0)
        }
        // Default sort "1" matches rb1 and must be set before the first getMusicList call below,
        // because the request sends paramMap as it is. paramMap is initialised at construction, so
        // it already exists here despite being declared further down.
        paramMap["orderBy"] = "1"
        requireView().findViewById<RadioGroup>(R.id.rbGroup)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    when (checkedId) {
                        R.id.rb1 -> {
                            paramMap["orderBy"] = "1"
                        }
                        R.id.rb2 -> {
                            paramMap["orderBy"] = "2"
                        }
                        R.id.rb3 -> {
                            paramMap["orderBy"] = "3"
                        }
                    }
                    // Every sort change reloads from page 1 and replaces the list.
                    getMusicList(false)
                }

            })

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnRefreshListener {
                    getBannerList()
                    // Pull-to-refresh reloads the banner and the first page together. Load-more
                    // only advances the music pages.
                    getMusicList(false)
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnLoadMoreListener {
                getMusicList(true)
            }
        getMusicList(false)
        getBannerList()
    }

    /**
     * Called after each successful banner fetch, so the banner adapter is rebuilt from the current
     * imgList every time.
     */
    private fun initBanner() {
        requireView().findViewById<Banner<String, BanAdapter>>(R.id.banner)
            .addBannerLifecycleObserver(requireActivity()) //添加生命周期观察者
            .setAdapter(BanAdapter(1, 8, imgList))
            .setIndicator(CircleIndicator(requireActivity())).setLoopTime(5000)
            .setOnBannerListener { data, position ->
                val bean = bannerList[position]
                // forEach has no break, so if several entries share the banner's fkId, the last
                // match is used.
                var mdata: Music? = null
                musicList.forEach {
                    if (TextUtils.equals(
                            bean.fkId,
                            it.id.toString()
                        )
                    ) {
                        mdata = it
                    }
                }
                // When the banner's music is not in the loaded page, a minimal Music is built from
                // the banner fields. This needs fkId to be non-null and numeric, otherwise the !!
                // or toLong throws.
                if (mdata == null) {
                    mdata = Music()
                    mdata?.id = bean.fkId!!.toLong()
                    mdata?.priceType = bean.listenPriceType
                    mdata?.price = bean.price
                    mdata?.nameZw = bean.nameZw
                    mdata?.nameEn = bean.nameEn
                    mdata?.name = bean.name
                }
                // Banner clicks always go to PlayObjUtils with "0". On "1", MusicDetailActivity
                // opens with the id and position -1.
                PlayObjUtils.getPlay(mdata, "0") {
                    if (it == "1") {
                        val bundle = Bundle()
                        bundle.putString("id", mdata?.id.toString())
                        bundle.putInt("position", -1)
                        startActivity(MusicDetailActivity::class.java, bundle)
                    }
                }

            }.start()
    }

    override fun layoutID(): Int = R.layout.fragment_vip_music

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment VipMusicFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            VipMusicFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                }
            }
    }

    private val paramMap = HashMap<String, String>()

    /**
     * With isLoad false, pageNum resets to 1 and the result replaces musicList. With isLoad true,
     * the next page is requested and appended.
     */
    private fun getMusicList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defSize.toString()
        HttpRequest.send(HttpManager.request().getVipMusicList(paramMap), object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
            override fun onFailed(t: String?) {
                // Undoes the increment, so a failed load of page 3 leaves pageNum at 2 and the
                // next load-more asks for page 3 again.
                if (isLoad) pageNum--
                view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.let { finishRefresh(it) }
                ToastUtils.showShort(t)
            }

            override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                // Drops the response if the fragment has lost its activity or view by the time it
                // arrives.
                if (getActivity() == null || view == null) {
                    return
                }
                finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refresh))
                run {
                    if (t.isSuccess) {
                        // Clearing happens only after a successful reply, so a failed refresh
                        // leaves the old list on screen.
                        if (!isLoad) musicList.clear()
                        t.data?.list?.apply { musicList.addAll(this) }
                        hotAdapter?.notifyDataSetChanged()
                        // Load-more turns off only when the count equals total exactly. For
                        // example, with total 25, once 25 items are held no more pages are
                        // offered. A null data keeps it on.
                        if (t.data?.let { musicList.size == it.total } == true) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                                .setEnableLoadMore(false)
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                                .setEnableLoadMore(true)
                        }
                    } else {
                        // A reply marked unsuccessful rolls back the page increment just like a
                        // transport failure.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }
            }
        })
    }

    /**
     * 获取banner
     */
    private fun getBannerList() {
        // Requests banners with the argument "7". A failure leaves the current banner and lists
        // unchanged.
        HttpRequest.send(HttpManager.request().getBannerList("7"),
            object : BaseObservableSubscriber<ResultBean<List<BannerBean>>>() {
                override fun onFailed(t: String?) {

                }

                override fun onSuccess(t: ResultBean<List<BannerBean>>) {
                    t.apply {
                        if (isSuccess) {
                            // Both lists are cleared together and refilled in one loop to keep
                            // them index-aligned.
                            bannerList.clear()
                            imgList.clear()
                            t.data?.run {
                                forEach {
                                    bannerList.add(it)
                                    // An empty or null image still adds an entry ("") so each
                                    // banner keeps its slot in imgList.
                                    if (TextUtils.isEmpty(it.img)) imgList.add("") else imgList.add(it.img ?: "")
                                }
                                // The banner is rebuilt only when data is non-null. If data is
                                // null after the clear, the existing banner keeps its old adapter
                                // while bannerList is empty.
                                initBanner()
                            }
                        }
                    }
                }

            })
    }
}
