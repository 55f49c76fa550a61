/*
 * Builds the recommendation tab of the home screen: a five-item category grid, two image banners
 * and six content sections (hot picks, official song sheets, MVs, albums, programmes and radio
 * stations), each backed by a list field and a RecyclerView adapter. initView styles the headings,
 * then initData attaches every adapter to its list before firing three network requests, and the
 * pull-to-refresh listener repeats those same three requests. getHomeRecom clears all six lists,
 * refills them from one HomeBean response and notifies each adapter. The two banner requests
 * rebuild parallel lists of beans and image URLs and start a banner only when data arrived. Item
 * taps go through PlayObjUtils.getPlay or AppUtils.bannerJump, and the More rows open their own
 * activities through onClickView.
 */
package com.valravex.music.fragment.home

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.R
import com.valravex.music.activity.home.HotRecommendActivity
import com.valravex.music.activity.home.MusicRecommendActivity
import com.valravex.music.activity.home.MvRecommendMoreActivity
import com.valravex.music.activity.home.OfficialSongListActivity
import com.valravex.music.adapter.AlbumListAdapter
import com.valravex.music.adapter.OfficialSongAdapter
import com.valravex.music.adapter.ProgramListAdapter
import com.valravex.music.bean.BannerBean
import com.valravex.music.bean.HomeBean
import com.valravex.music.bean.Music
import com.norvino.baselib.bean.OtherBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SheetBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ColorFilterUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.StyleUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BanAdapter
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

import java.util.concurrent.atomic.AtomicReference

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_home_recom.*

class HomeRecomFragment : BaseFragment(), IClickListener {

    // Filled in onCreate from the "param1" argument that newInstance stores.
    private var param1: String? = null
    // Set to 10dp converted to pixels in initView, then used as the right margin of every MV and
    // radio station item.
    private var mvMargin = 0//内容与边线的距离
    // bannerList and homeBanList stay index-aligned: the bean at index i has its image URL, or ""
    // when it has none, at the same index, so a banner click position can index bannerList
    // directly.
    private val bannerList = ArrayList<BannerBean>()
    private val homeBanList = ArrayList<String>()
    // Same pairing as above, for the second banner: bannerNextList holds the beans and
    // homeBanNextList the matching image URLs.
    private val bannerNextList = ArrayList<BannerBean>()
    private val homeBanNextList = ArrayList<String>()
    // One OtherBean per entry in cateImgs, built once in initCate from cateNames and cateImgs
    // taken at the same index.
    private var cateList = ArrayList<OtherBean>()
    private val cateNames = ArrayList<String>()
    // Icons for the category grid; their order must match the order of names in the
    // comma-separated category string.
    private val cateImgs =
        arrayOf(
            R.drawable.icon_zx,
            R.drawable.icon_gs,
            R.mipmap.ic_home_ranking,
            R.drawable.icon_jm,
            R.drawable.icon_fl
        )
    // Each adapter is created in its init method; refresh code calls them with ?. so a response
    // that arrives before setup skips the notify.
    private var cateAdapter: BaseNotEmptyRecyclerAdapter<OtherBean>? = null

    // The adapters keep these list instances, so responses clear and refill them in place instead
    // of reassigning them; a new list object would leave the adapter showing the old one.
    private var hotAdapter: BaseNotEmptyRecyclerAdapter<Music>? = null
    internal var hotList = ArrayList<Music>()


    private var officialSongAdapter: OfficialSongAdapter? = null
    private var officialSongList = ArrayList<SheetBean>()


    private var mvAreaAdapter: BaseNotEmptyRecyclerAdapter<Music>? = null
    internal var mvAreaList = ArrayList<Music>()


    private var albumAdapter:AlbumListAdapter? = null
    private var chooseList = ArrayList<Music>()

    private var programAdapter:ProgramListAdapter?=null
    private var programList = ArrayList<Music>()

    private var radioStationAdapter: BaseNotEmptyRecyclerAdapter<Music>? = null
    internal var radioStationList = ArrayList<Music>()
    private var isSyncingScroll = false

    // Explicitly selects the IClickListener default implementation of onClick, because the class
    // inherits from both BaseFragment and IClickListener.
    override fun onClick(view: View?) {
        super<IClickListener>.onClick(view)
    }

    // Reads back the argument written by newInstance; a fragment created without arguments keeps
    // param1 as null.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
        }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_home_recom
    }

    // Load-more is switched off, so pull-down refresh is the only gesture; each refresh replaces
    // every section as a whole instead of appending pages.
    override fun initView() {
        mvMargin = SizeUtils.dp2px(10f)
        refreshRecom.setEnableLoadMore(false)
        tvHome1.setTextColor(StyleUtils.deftextColor())
        tv_more.setTextColor(StyleUtils.deftextColor())
        tv_more1.setTextColor(StyleUtils.deftextColor())
        tv_more2.setTextColor(StyleUtils.deftextColor())
        tv_more3.setTextColor(StyleUtils.deftextColor())
        tvOfficial.setTextColor(StyleUtils.deftextColor())
        tvHome2.setTextColor(StyleUtils.deftextColor())
        tvHome3.setTextColor(StyleUtils.deftextColor())
        tvHome4.setTextColor(StyleUtils.deftextColor())
        tvHome5.setTextColor(StyleUtils.deftextColor())
        constraint.background = ColorFilterUtils.dynamicShape(StyleUtils.defColor())
    }

    // Adapters are attached before the first requests go out, so each response only has to refill
    // the shared lists and notify.
    override fun initData() {
        initCate()
        initOfficialSong()
        initHot()
        initMv()
        initRecord()
        initProgram()
        initRadio()
        // Only getHomeRecom calls finishRefresh, so the refresh indicator stops when the home
        // request ends, whatever state the two banner requests are in.
        refreshRecom.setOnRefreshListener {
            getBannerList()
            getBannerNextList()
            getHomeRecom()
        }
        getBannerList()
        getBannerNextList()
        getHomeRecom()
        rlHotMore.setOnClickListener(this)
        rlMoreMv.setOnClickListener(this)
        rlRecomMusic.setOnClickListener(this)
        rlOfficialSongMore.setOnClickListener(this)
    }

    // Nested scrolling is turned off here and on every other list, so their drags are not
    // dispatched as nested scrolls to an enclosing scrolling parent. Five grid columns lay the
    // five categories out in a single row.
    private fun initCate() {
        rvCate.isNestedScrollingEnabled = false
        rvCate.layoutManager = GridLayoutManager(requireActivity(), 5)
        // comma-separated category names, in the same order as cateImgs
        cateNames.addAll(resources.getString(R.string.tips_home_category_name).split(","))
        // The loop is bounded by cateImgs, so extra names are ignored; a string with fewer than
        // five names would throw IndexOutOfBoundsException at cateNames[i].
        for (i in cateImgs.indices) {
            val bean = OtherBean()
            bean.name = cateNames[i]
            bean.img = cateImgs[i]
            cateList.add(bean)
        }
        cateAdapter =
            BaseNotEmptyRecyclerAdapter(cateList, R.layout.view_home_category, object :
                OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val linCate = viewHolder.getCurrentView(R.id.linCate) as LinearLayout
                    val imgCate = viewHolder.getCurrentView(R.id.imgCate) as ImageView
                    val tvCateName = viewHolder.getCurrentView(R.id.tvCateName) as TextView
                    // A category without an image falls back to the default placeholder drawable.
                    ImageLoader.showImageAnim(
                        requireActivity(),
                        cateList[position].img ?: R.drawable.bg_img_def,
                        imgCate
                    )
                    tvCateName.text = cateList[position].name
                    tvCateName.setTextColor(StyleUtils.deftextColor())
                    // The click listener is built from the bound position and the fragment, so
                    // each tile's listener reflects the position at bind time.
                    viewHolder.setOnClickListener(
                        R.id.linCate,
                        HomeRecomFragmentInitCateOnItemViewBindingClosure1x1(position, this@HomeRecomFragment)
                    )
                }
            })
        rvCate.adapter = cateAdapter
    }

    // A horizontal grid with 3 spans gives three rows that fill column by column and scroll
    // sideways; with 7 items, column one holds items 0-2, column two holds 3-5, and column three
    // holds item 6.
    private fun initHot() {
        rvHot.isNestedScrollingEnabled = false
        val gridLayoutManager = GridLayoutManager(requireContext(), 3)
        gridLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvHot.layoutManager = gridLayoutManager
        hotAdapter =
            BaseNotEmptyRecyclerAdapter(hotList, R.layout.view_home_hot_recom1, object :
                OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val linContent = viewHolder.getCurrentView(R.id.linContent) as LinearLayout
                    val linNum = viewHolder.getCurrentView(R.id.linNum) as LinearLayout
                    val imgCp = viewHolder.getCurrentView(R.id.imgCp) as ImageView
                    val flHotCover = viewHolder.getCurrentView<View>(R.id.flHotCover)
                    // Clipping the cover to its outline is only applied from LOLLIPOP_MR1 on;
                    // older devices draw the cover unclipped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        flHotCover.clipToOutline = true
                    }
                    val imgHotCover = viewHolder.getCurrentView(R.id.imgHotCover) as ImageView
                    val imgH = viewHolder.getCurrentView(R.id.imgH) as ImageView
                    linNum.visibility = View.VISIBLE
                    imgH.visibility = View.VISIBLE
                    val tvPaid = viewHolder.getCurrentView(R.id.tvBuyNum) as TextView
                    val tvCol = viewHolder.getCurrentView(R.id.tvCol) as TextView
                    val tvHotText = viewHolder.getCurrentView(R.id.tvHotText) as TextView
                    val tvHotSinger = viewHolder.getCurrentView(R.id.tvHotSinger) as TextView
                    val linBuyNum = viewHolder.getCurrentView(R.id.linBuyNum) as LinearLayout
                    // The first matching branch wins, so the CD case beats priceType: an item with
                    // isCd 1, type "5" and priceType 1 shows the CD badge and buy count, not the
                    // VIP badge. priceType 0 hides the badge, 1 shows VIP, 2 or 3 show the paid
                    // badge with the buy count, and any other value hides both. A null buyNum
                    // prints as 0.
                    when {
                        hotList[position].isCd == 1 && hotList[position].type == "5" -> {
                            imgH.visibility = View.VISIBLE
                            linBuyNum.visibility = View.VISIBLE
                            imgH.setImageResource(R.drawable.table_qmcd)
                            tvPaid.text = String.format("%s", hotList[position].buyNum ?: 0)
                        }
                        hotList[position].priceType == 0 -> {
                            imgH.visibility = View.GONE
                            imgH.setImageResource(R.drawable.table_qmcd)
                            linBuyNum.visibility = View.GONE
                        }
                        hotList[position].priceType == 1 -> {
                            imgH.visibility = View.VISIBLE
                            linBuyNum.visibility = View.GONE
                            imgH.setImageResource(R.mipmap.table_vip)
                        }
                        hotList[position].priceType == 2 || hotList[position].priceType == 3 -> {
                            imgH.visibility = View.VISIBLE
                            linBuyNum.visibility = View.VISIBLE
                            imgH.setImageResource(R.mipmap.table_ff)
                            tvPaid.text = String.format("%s", hotList[position].buyNum ?: 0)
                        }
                        else -> {
                            imgH.visibility = View.GONE
                            linBuyNum.visibility = View.GONE
                        }
                    }
                    // Only items of type "5" show the imgCp marker.
                    if (hotList[position].type == "5") {
                        imgCp.visibility = View.VISIBLE
                    } else {
                        imgCp.visibility = View.GONE
                    }
                    ImageLoader.showImageAnimWithoutRound(
                        requireActivity(),
                        hotList[position].img,
                        imgHotCover
                    )
                    tvCol.text = AppUtils.formatPlayNum(hotList[position].playNum)
                    // Title choice by app language: Chinese mode falls back from nameZw to name
                    // only when nameZw is null (an empty nameZw is shown as is). English mode uses
                    // nameEn only when it is non-empty and always shows singerName. Any other
                    // language uses name and singerName.
                    if (AppUtils.isZw()) {
                        tvHotText.text = hotList[position].nameZw ?: hotList[position].name
                        tvHotSinger.text =
                            hotList[position].singerNameZw ?: hotList[position].singerName
                    } else if (AppUtils.isEn()) {
                        tvHotText.text = if (!TextUtils.isEmpty(hotList[position].nameEn)) {
                            hotList[position].nameEn
                        } else {
                            hotList[position].name
                        }
                        tvHotSinger.text = hotList[position].singerName
                    } else {
                        tvHotText.text = hotList[position].name
                        tvHotSinger.text = hotList[position].singerName
                    }
                    // Items of type "5" are passed to getPlay with "5" and all others with "0";
                    // the callback receives the fragment and the position captured when the row
                    // was bound.
                    linContent.setOnClickListener {
                        if (hotList[position].type == "5") {
                            PlayObjUtils.getPlay(
                                hotList[position],
                                "5",
                                HomeRecomFragmentInitHotOnItemViewBindingClosure1x1x1(this@HomeRecomFragment, position))
                        } else {
                            PlayObjUtils.getPlay(hotList[position], "0",
                                HomeRecomFragmentInitHotOnItemViewBindingClosure1x1x2(this@HomeRecomFragment, position))
                        }
                    }
                }
            })
        rvHot.adapter = hotAdapter
        rvHot.isFocusable = false
    }

    // Official song sheets go in a plain vertical list; row binding lives in OfficialSongAdapter,
    // which shares officialSongList with this fragment.
    private fun initOfficialSong() {
        rvOfficialSongs.isNestedScrollingEnabled = false
        rvOfficialSongs.layoutManager = LinearLayoutManager(requireActivity())
        officialSongAdapter = OfficialSongAdapter(requireContext(),officialSongList)
        rvOfficialSongs.adapter = officialSongAdapter
        rvOfficialSongs.isFocusable = false
    }

    // MV cards scroll horizontally in one row.
    private fun initMv() {
        rvMv.isNestedScrollingEnabled = false
        val linearLayoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        rvMv.layoutManager = linearLayoutManager
        mvAreaAdapter = BaseNotEmptyRecyclerAdapter(mvAreaList, R.layout.view_home_mv_area, object : OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val linMv = viewHolder.getCurrentView(R.id.linMv) as LinearLayout
                val imgMvCover = viewHolder.getCurrentView(R.id.imgMvCover) as RoundedImageView
                val imgBuy = viewHolder.getCurrentView(R.id.imgH) as ImageView
                val tvBuyNum = viewHolder.getCurrentView(R.id.tvBuyNum) as TextView
                val tvPlayNum = viewHolder.getCurrentView(R.id.tvCol) as TextView
                val tvMVName = viewHolder.getCurrentView(R.id.tvMVName) as TextView
                val tvMVTime = viewHolder.getCurrentView(R.id.tvMVTime) as TextView
                // Each card is 0.666 of the screen width, truncated to whole pixels, so on a 1080
                // px wide screen it is 719 px, plus mvMargin on its right.
                val lp = LinearLayout.LayoutParams(
                    (ScreenUtils.getScreenWidth() * 0.666).toInt(),
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp.setMargins(0, 0, mvMargin, 0)
                linMv.layoutParams = lp
                ImageLoader.showImage(requireActivity(), mvAreaList[position].img, imgMvCover)
                // A null buyNum is formatted as "0"; for priceType 2 or 3 the branch below
                // rewrites this text with the unformatted buyNum.
                tvBuyNum.text = String.format(resources.getString(R.string.tips_pay_num),AppUtils.formatPlayNum((mvAreaList[position].buyNum?:0).toString()))
                tvPlayNum.text = String.format(resources.getString(R.string.tips_play_num_2),AppUtils.formatPlayNum(mvAreaList[position].playNum))

                if (AppUtils.isZw()){
                    // The label reads "singer |《title》"; for example, singer A and title B give "A
                    // |《B》". In Chinese mode each part falls back from the Zw field to the plain
                    // field and then to "".
                    tvMVName.text = String.format("%s |《%s》",mvAreaList[position].singerNameZw?:mvAreaList[position].singerName?:"",mvAreaList[position].nameZw?:mvAreaList[position].name?:"")
                }else if (AppUtils.isEn()){
                    tvMVName.text = String.format("%s |《%s》",mvAreaList[position].singerName?:"",if (!TextUtils.isEmpty(mvAreaList[position].nameEn)){ mvAreaList[position].nameEn }else{mvAreaList[position].name})
                }else{
                    tvMVName.text = String.format("%s |《%s》",mvAreaList[position].singerName?:"",mvAreaList[position].name?:"")
                }
                tvMVTime.text = DateUtils.generateTime(mvAreaList[position].time)
                // Same badge rules as the hot list, without the CD case: 0 hides the badge, 1
                // shows VIP, 2 or 3 show the paid badge with the buy count, and anything else
                // hides both.
                when {
                    mvAreaList[position].priceType == 0 -> {
                        imgBuy.visibility = View.GONE
                        tvBuyNum.visibility = View.GONE
                    }
                    mvAreaList[position].priceType == 1 -> {
                        imgBuy.visibility = View.VISIBLE
                        tvBuyNum.visibility = View.GONE
                        imgBuy.setImageResource(R.mipmap.table_vip)
                    }
                    mvAreaList[position].priceType == 2 || mvAreaList[position].priceType == 3 -> {
                        imgBuy.visibility = View.VISIBLE
                        tvBuyNum.visibility = View.VISIBLE
                        imgBuy.setImageResource(R.mipmap.table_ff)
                        tvBuyNum.text = String.format(resources.getString(R.string.tips_pay_num),mvAreaList[position].buyNum)
                    }
                    else -> {
                        imgBuy.visibility = View.GONE
                        tvBuyNum.visibility = View.GONE
                    }
                }
                // MV items are always passed to getPlay with "3", together with the fragment and
                // the bound position.
                linMv.setOnClickListener {
                    PlayObjUtils.getPlay(mvAreaList[position],"3",
                        HomeRecomFragmentInitMvOnItemViewBindingClosure1x1x1(this@HomeRecomFragment, position))
                }
            }
        })

        rvMv.adapter = mvAreaAdapter
        rvMv.isFocusable = false
    }

    // Albums are shown in a horizontal row backed by chooseList, which getHomeRecom fills from
    // getAlbumList.
    private fun initRecord() {
        rvChoose.isNestedScrollingEnabled = false
        rvChoose.layoutManager = LinearLayoutManager(requireActivity(),LinearLayoutManager.HORIZONTAL,false)
        albumAdapter = AlbumListAdapter(requireContext(),chooseList,0)
        rvChoose.adapter = albumAdapter
        rvChoose.isFocusable = false
    }

    // Programmes are shown in a vertical list; ProgramListAdapter binds the rows from the shared
    // programList.
    private fun initProgram() {
        rvProgram.isNestedScrollingEnabled = false
        rvProgram.layoutManager = LinearLayoutManager(requireActivity())
        programAdapter = ProgramListAdapter(requireActivity(),programList)
        rvProgram.adapter = programAdapter
        rvProgram.isFocusable = false
    }

    // Radio stations scroll horizontally in one row, with their names chosen by the same language
    // rules as the hot list.
    private fun initRadio() {
        rvRadioStation.isNestedScrollingEnabled = false
        rvRadioStation.layoutManager = LinearLayoutManager(requireActivity(),LinearLayoutManager.HORIZONTAL,false)
        radioStationAdapter = BaseNotEmptyRecyclerAdapter(radioStationList,R.layout.view_home_hot_radio_station_list, object : OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val linRadioStation = viewHolder.getCurrentView(R.id.linRadioStation) as LinearLayout
                val imgHotCover = viewHolder.getCurrentView(R.id.imgHotCover) as RoundedImageView
                val tvRadioName = viewHolder.getCurrentView(R.id.tvRadioName) as TextView
                // Each tile is 0.27 of the screen width, truncated, so on a 1080 px screen it is
                // 291 px, followed by the mvMargin gap.
                val lp = LinearLayout.LayoutParams(
                    (ScreenUtils.getScreenWidth() * 0.27).toInt(),
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp.setMargins(0, 0, mvMargin, 0)
                linRadioStation.layoutParams = lp
                if (AppUtils.isZw()){
                    tvRadioName.text = radioStationList[position].nameZw?:radioStationList[position].name
                }else if (AppUtils.isEn()){
                    tvRadioName.text = if (!TextUtils.isEmpty(radioStationList[position].nameEn)){ radioStationList[position].nameEn }else{radioStationList[position].name}
                }else{
                    tvRadioName.text = radioStationList[position].name
                }
                ImageLoader.showImage(requireActivity(), radioStationList[position].img, imgHotCover)
                // The listener is built from the fragment and the position bound at this point.
                linRadioStation.setOnClickListener(HomeRecomFragmentInitRadioOnItemViewBindingClosure1x1(this@HomeRecomFragment,position))
            }
        })
        rvRadioStation.adapter = radioStationAdapter
        rvRadioStation.isFocusable = false
    }

    // Called from getBannerList each time a response has at least one banner. It ties the banner
    // to the activity lifecycle, feeds it homeBanList, adds a circle indicator and rotates every
    // 5000 ms.
    private fun initTopBanner() {
        bannerHome.addBannerLifecycleObserver(requireActivity())
            .setAdapter(BanAdapter(1, 8, homeBanList))
            .setIndicator(CircleIndicator(requireActivity()))
            .setLoopTime(5000L)
            .setOnBannerListener(object : OnBannerListener<String> {
                // The position indexes bannerList, which works because homeBanList got exactly one
                // entry per bean. The banner is turned into a minimal Music carrying the id, price
                // fields and names, and is played with "0". fkId must be non-null, because !!
                // throws otherwise.
                override fun OnBannerClick(data: String?, position: Int) {
                    val bean = bannerList[position]
                    val palyObj = Music()
                    palyObj.id = bean.fkId!!.toLong()
                    palyObj.priceType = bean.listenPriceType
                    palyObj.price = bean.price
                    palyObj.nameZw = bean.nameZw
                    palyObj.nameEn = bean.nameEn
                    palyObj.name = bean.name
                    // shared with the play callback
                    val palyObjRef = AtomicReference<Music?>(palyObj)
                    PlayObjUtils.getPlay(palyObj,"0",
                        HomeRecomFragmentInitTopBannerOnBannerClickClosure1x1(palyObjRef, this@HomeRecomFragment))
                }
            }).start()
    }

    // Set up the same way as the top banner, but over homeBanNextList.
    private fun initNextBanner() {
        bannerNext.addBannerLifecycleObserver(requireActivity())
            .setAdapter(BanAdapter(1, 40, homeBanNextList))
            .setIndicator(CircleIndicator(requireActivity()))
            .setLoopTime(5000L)
            .setOnBannerListener(object : OnBannerListener<String> {
                // Instead of playing, the bean at the clicked position is handed to
                // AppUtils.bannerJump, which decides the destination.
                override fun OnBannerClick(data: String?, position: Int) {
                    AppUtils.bannerJump(requireActivity(),bannerNextList[position])
                }
            }).start()
    }

    // Requests the banner list with type "1" and rebuilds the top banner from the result.
    private fun getBannerList() {
        HttpRequest.send(HttpManager.request().getBannerList("1"), object : BaseObservableSubscriber<ResultBean<List<BannerBean>>>() {
            override fun onSuccess(t: ResultBean<List<BannerBean>>) {
                // Returns early when the fragment is no longer attached, since the view fields and
                // requireActivity() used below need a live host.
                if (activity == null) return
                if (t.isSuccess) {
                    bannerList.clear()
                    homeBanList.clear()
                    t.data?.let {
                        it.forEach { bean ->
                            bannerList.add(bean)
                            // Missing or empty image URLs become "" instead of being skipped, so
                            // that the two lists keep the same indices.
                            homeBanList.add(if (TextUtils.isEmpty(bean.img)) "" else bean.img ?: "")
                        }
                        // An empty result hides the whole rlBan1 block instead of starting an
                        // empty banner.
                        if (bannerList.isEmpty()) {
                            rlBan1.visibility = View.GONE
                        } else {
                            rlBan1.visibility = View.VISIBLE
                            initTopBanner()
                        }
                    }
                }
            }

            // Failures are ignored, so the banner keeps whatever it showed before.
            override fun onFailed(t: String?) {}
        })
    }

    // Same flow as getBannerList, with type "2", bannerNextList/homeBanNextList and the rlBan2
    // block.
    private fun getBannerNextList() {
        HttpRequest.send(HttpManager.request().getBannerList("2"), object : BaseObservableSubscriber<ResultBean<List<BannerBean>>>() {
            override fun onSuccess(t: ResultBean<List<BannerBean>>) {
                if (activity == null) return
                if (t.isSuccess) {
                    bannerNextList.clear()
                    homeBanNextList.clear()
                    t.data?.let {
                        it.forEach { bean ->
                            bannerNextList.add(bean)
                            // Keeps homeBanNextList aligned with bannerNextList by adding "" when
                            // the image is empty.
                            if (!TextUtils.isEmpty(bean.img)){ homeBanNextList.add(bean.img!!) } else { homeBanNextList.add("") }
                        }
                        if (bannerNextList.isEmpty()) {
                            rlBan2.visibility = View.GONE
                        } else {
                            rlBan2.visibility = View.VISIBLE
                            initNextBanner()
                        }
                    }
                }
            }

            // Failures leave the second banner unchanged.
            override fun onFailed(t: String?) {}

        })
    }

    // Fetches every content section in one request and replaces all six lists.
    private fun getHomeRecom(){
        HttpRequest.send(HttpManager.request().getHomeRecom(), object : BaseObservableSubscriber<ResultBean<HomeBean>>(){
            override fun onSuccess(t: ResultBean<HomeBean>) {
                // A detached fragment returns before finishRefresh; otherwise the indicator is
                // stopped on success, on an unsuccessful result and on failure.
                if (activity == null) return
                refreshRecom?.finishRefresh()
                if (t.isSuccess){
                    t.data?.let {
                        // All six lists are cleared before any is refilled, so a section missing
                        // from the response ends up empty rather than keeping old rows.
                        hotList.clear()
                        officialSongList.clear()
                        mvAreaList.clear()
                        chooseList.clear()
                        programList.clear()
                        radioStationList.clear()

                        // Each section follows the same pattern: add the section's items when it
                        // is non-null, then notify its adapter even when nothing was added, so
                        // cleared rows vanish from the screen.
                        it.getRecommendList()?.let { list->
                            hotList.addAll(list)
                        }
                        hotAdapter?.notifyDataSetChanged()

                        it.musicSheets?.let { sheets->
                            officialSongList.addAll(sheets)
                        }
                        officialSongAdapter?.notifyDataSetChanged()

                        it.getMvList()?.let { mvs->
                            mvAreaList.addAll(mvs)
                        }
                        mvAreaAdapter?.notifyDataSetChanged()

                        it.getAlbumList()?.let { albums->
                            chooseList.addAll(albums)
                        }
                        albumAdapter?.notifyDataSetChanged()

                        it.programmeList?.let { programs ->
                            programList.addAll(programs)
                        }
                        programAdapter?.notifyDataSetChanged()

                        it.getRadioList()?.let { radios ->
                            radioStationList.addAll(radios)
                        }
                        radioStationAdapter?.notifyDataSetChanged()
                    }
                }else{
                    // An unsuccessful result leaves every list as it was and shows the server's
                    // message.
                    ToastUtils.showShort(t.msg)
                }
            }

            // A transport failure stops the refresh indicator and shows the error text; the lists
            // keep their previous contents.
            override fun onFailed(t: String?) {
                refreshRecom?.finishRefresh()
                ToastUtils.showShort(t)
            }

        })
    }

    // Maps the four More rows registered in initData to their list activities; any other view id
    // is ignored.
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.rlHotMore -> {
                startActivity(HotRecommendActivity::class.java)
            }
            R.id.rlRecomMusic -> {
                startActivity(MusicRecommendActivity::class.java)
            }
            R.id.rlMoreMv -> {
                startActivity(MvRecommendMoreActivity::class.java)
            }
            R.id.rlOfficialSongMore -> {
                startActivity(OfficialSongListActivity::class.java)
            }
        }
    }


    // newInstance stores param1 in the arguments Bundle, which Android keeps when it recreates the
    // fragment, so onCreate can always read it back.
    companion object {

        @JvmStatic
        fun newInstance(param1: String) =
            HomeRecomFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                }
            }
    }
}

/**
 * Holds the same "param1" key string that newInstance and onCreate write out literally.
 */
private const val ARG_PARAM1 = "param1"
