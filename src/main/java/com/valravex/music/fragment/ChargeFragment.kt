/*
 * Builds a screen of paid and VIP music: a title bar with a three-tab pager, a four-item category
 * grid, a banner carousel and three song lists filled from the server. initView looks up the views
 * and wires the pager to its tab strip. initData then registers click handlers, builds the list
 * adapters, and fires one banner request plus three music-list requests with orderBy values 1, 2
 * and 3. Pull-to-refresh repeats those four requests. The row binders read hotList,
 * officialSongList and chooseList by position, so those fields are what the rows show. The header
 * and "more" rows are routed through onClickView, which opens list screens with an "index" extra.
 */
package com.valravex.music.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.R
import com.valravex.music.activity.BestsellerActivity
import com.valravex.music.activity.ModeMusicListActivity
import com.valravex.music.bean.BannerBean
import com.valravex.music.bean.Music
import com.norvino.baselib.bean.OtherBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.custom.TabTransitionPagerTitleView
import com.valravex.music.fragment.vip.VipAlbumFragment
import com.valravex.music.fragment.vip.VipMusicFragment
import com.valravex.music.fragment.vip.VipMvFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.StyleUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BanAdapter
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.adapter.MyFragmentPagerAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * Implements IClickListener, so the single onClickView handles the four views that initData
 * registers with this fragment as their listener.
 */
class ChargeFragment : NewBaseFragment(),IClickListener {

    /**
     * Filled from the "param1" argument in onCreate.
     */
    private var param1: String? = null

    /**
     * View references stay null until initView assigns them, and every use goes through ?. so
     * calls made before that do nothing.
     */
    var rlTitle:RelativeLayout? = null
    var mTab: MagicIndicator? = null
    var vPager: ViewPager? = null
    var iv_cx: ImageView? = null
    var rvCate: RecyclerView? = null
    var refreshRecom: SmartRefreshLayout? = null
    var tvHome1: TextView? = null
    var tvOfficial: TextView? = null
    var tvHome3: TextView? = null
    var bannerHome: Banner<*, *>? = null
    var rlHotMore: RelativeLayout? = null
    var rlRecomMusic: RelativeLayout? = null
    var rvHot: RecyclerView? = null
    var rlOfficialSongMore: RelativeLayout? = null
    var rvOfficialSongs: RecyclerView? = null
    var rvChoose: RecyclerView? = null
    /**
     * Tab titles for the pager. getCount reads cates.size, so the navigator must not ask for a
     * count before initView assigns it, or the lateinit access throws.
     */
    private lateinit var cates: List<String>
    private var commonNavigator: CommonNavigator? = null
    private var pagerAdapter: MyFragmentPagerAdapter? = null

    /**
     * Holds 10dp converted to pixels, set in initView.
     */
    private var mvMargin = 0
    /**
     * One map is shared by every getMusicList call. Each call overwrites the same three keys, then
     * sends a copy, so the next call's writes cannot change a request that was already built.
     */
    private val paramMap = HashMap<String,String>()

    /**
     * bannerList and homeBanList stay index-aligned because each banner adds exactly one string to
     * homeBanList. A carousel position can therefore index bannerList directly.
     */
    private val bannerList: MutableList<BannerBean> = ArrayList()
    private val homeBanList: ArrayList<String> = ArrayList()

    /**
     * cateList is built by pairing cateNames and cateImgs at the same index. The loop runs over
     * cateImgs, so cateNames needs at least as many entries; both have four.
     */
    private var cateList: ArrayList<OtherBean> = ArrayList()
    private var cateNames: MutableList<String> = ArrayList()
    private val cateImgs = arrayOf(
        R.mipmap.ic_cxtop,
        R.mipmap.ic_dqxh,
        R.mipmap.ic_zhuanti,
        R.mipmap.iv_mv_fill
    )

    /**
     * Adapter for the four-cell category grid, built once in initCate.
     */
    private var cateAdapter: BaseNotEmptyRecyclerAdapter<OtherBean>? = null

    /**
     * Hot grid data, bound by position in initHot's binder.
     */
    var hotAdapter: BaseNotEmptyRecyclerAdapter<Music>? = null
    var hotList: ArrayList<Music> = ArrayList()

    /**
     * Data for the vertical official-song list; each row also carries the favourite flag that
     * rlFavorite toggles.
     */
    var officialSongAdapter: BaseNotEmptyRecyclerAdapter<Music>? = null
    var officialSongList: ArrayList<Music> = ArrayList()

    /**
     * Two-column grid bound from chooseList in initRecord.
     */
    var albumAdapter: BaseNotEmptyRecyclerAdapter<Music>? = null
    var chooseList: ArrayList<Music> = ArrayList()

    /**
     * Pager pages. The order they are added in initView has to match the order of the titles in
     * cates, because title index i switches the pager to page i.
     */
    private val fragments: MutableList<Fragment> = ArrayList<Fragment>()

    companion object {
        @JvmStatic
        fun newInstance(param1: String): ChargeFragment {
            val fragment = ChargeFragment()
            val args = Bundle()
            args.putString("param1", param1)
            fragment.arguments = args
            return fragment
        }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_item_charge
    }

    /**
     * Copies the "param1" argument, if any, into param1.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
        }
    }

    /**
     * Order matters here: cates and fragments are filled before the adapters and navigator that
     * read them, and ViewPagerHelper.bind runs only after mTab has its navigator.
     */
    override fun initView(view: View) {
        mTab = view.findViewById(R.id.mTab)
        rlTitle = view.findViewById(R.id.rlTitle)
        vPager = view.findViewById(2131363396)
        iv_cx = view.findViewById(R.id.iv_cx)

        // The !! requires the fragment to be attached to an activity when initView runs; otherwise
        // it throws.
        MyBarUtils.setTitle(activity!!, true, rlTitle!!)

        cates = arrayListOf(
            resources.getString(R.string.coating_table2),
            resources.getString(R.string.coating_table3),
            resources.getString(R.string.coating_table4)
        )

        // All three pages are created with the argument "0".
        fragments.add(VipMusicFragment.newInstance("0"))
        fragments.add(VipMvFragment.newInstance("0"))
        fragments.add(VipAlbumFragment.newInstance("0"))

        // The pager adapter gets the hosting activity's fragment manager and the three-page list.
        pagerAdapter = MyFragmentPagerAdapter(activity?.supportFragmentManager!!, fragments)
        vPager?.adapter = pagerAdapter

        commonNavigator = CommonNavigator(requireContext())
        // There is one title per entry in cates, so three titles. Tapping title i sets the pager's
        // current item to i, and each title uses a normal and a selected colour.
        commonNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return cates.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = TabTransitionPagerTitleView(context)
                titleView.normalColor = Color.parseColor("#E8DA42")
                titleView.selectedColor = Color.parseColor("#FDFF3A")
                titleView.text = cates[index]
                titleView.setEllipsize(null)
                titleView.setOnClickListener {
                    vPager?.currentItem = index
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#FDFF3A"))
                indicator.lineWidth = SizeUtils.dp2px(17f).toFloat()
                indicator.lineHeight = SizeUtils.dp2px(2f).toFloat()
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return null
            }

        }
        // With adjust mode off, the titles are laid out at their own widths rather than split
        // evenly across the bar.
        commonNavigator?.isAdjustMode = false
        mTab?.navigator = commonNavigator
        mTab?.isEnabled = false

        // Forwards the pager's scroll and page-selection events to the tab strip, so the
        // highlighted title follows swipes as well as taps.
        ViewPagerHelper.bind(mTab, vPager)

        refreshRecom = view.findViewById(R.id.refreshRecom)

        tvHome1 = view.findViewById(R.id.tvHome1)
        tvOfficial = view.findViewById(R.id.tvOfficial)
        tvHome3 = view.findViewById(R.id.tvHome3)

        rlHotMore = view.findViewById(R.id.rlHotMore)
        rlRecomMusic = view.findViewById(R.id.rlRecomMusic)
        rlOfficialSongMore = view.findViewById(R.id.rlOfficialSongMore)
        rvCate = view.findViewById(R.id.rvCate)
        rvHot = view.findViewById(R.id.rvHot)
        rvOfficialSongs = view.findViewById(R.id.rvOfficialSongs)
        rvChoose = view.findViewById(R.id.rvChoose)

        bannerHome = view.findViewById(R.id.bannerHome)

        mvMargin = SizeUtils.dp2px(10f)

        // Only pull-down refresh is used. Each list asks for just the default page, so there is
        // nothing further to load.
        refreshRecom?.setEnableLoadMore(false)

        // Tints the three section headers with the colour from StyleUtils.defColor.
        tvHome1?.setTextColor(StyleUtils.defColor())
        tvOfficial?.setTextColor(StyleUtils.defColor())
        tvHome3?.setTextColor(StyleUtils.defColor())

    }

    /**
     * Click listeners and adapters are set up before any request is sent, so the views and
     * adapters already exist when results arrive.
     */
    override fun initData() {
        iv_cx?.setOnClickListener(this)
        rlHotMore?.setOnClickListener(this)
        rlRecomMusic?.setOnClickListener(this)
        rlOfficialSongMore?.setOnClickListener(this)
        // These must run before the requests below, because the request callbacks fill the lists
        // that these adapters bind.
        initCate(); initHot(); initOfficialSong(); initRecord()
        // A refresh repeats exactly the startup load: the banners, then getMusicList with codes 1,
        // 2 and 3. Each call becomes one orderBy value. getBannerList stops the refresh spinner in
        // both its success and failure paths.
        refreshRecom?.setOnRefreshListener { getBannerList(); (1..3).forEach { getMusicList(it) } }
        getBannerList()
        (1..3).forEach { getMusicList(it) }
    }

    /**
     * Builds a four-column grid of fixed shortcuts. Entries are appended to cateList without
     * clearing it first, so each call adds four more cells.
     */
    private fun initCate() {
        rvCate?.isNestedScrollingEnabled = false
        rvCate?.layoutManager = GridLayoutManager(requireActivity(), 4)

        cateNames = arrayListOf(
            getString(R.string.tips_tops_bestseller_list),
            getString(R.string.coating_table2),
            getString(R.string.srl_recognition_ztk),
            getString(R.string.comment_table4)
        )

        // Pairs by index; for example, index 1 gets the second name in cateNames and the second
        // image in cateImgs.
        cateImgs.forEachIndexed { index, _ ->
            val bean = OtherBean()
            bean.name = cateNames[index]
            bean.img = cateImgs[index]
            cateList.add(bean)
        }

        cateAdapter = BaseNotEmptyRecyclerAdapter(
            cateList,
            R.layout.view_home_category,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val llCate: LinearLayout = viewHolder.getCurrentView(R.id.llCate)
                    val imgCate: RoundedImageView = viewHolder.getCurrentView(R.id.imgCate)
                    val tvCateName: TextView = viewHolder.getCurrentView(R.id.tvCateName)

                    ImageLoader.showImage(
                        requireActivity(),
                        cateList[position].img ?: R.drawable.bg_img_def,
                        imgCate
                    )
                    tvCateName.text = cateList[position].name
                    // Tints the icon with the theme text colour, so every shortcut takes the
                    // current style.
                    imgCate.setColorFilter(StyleUtils.deftextColor())
                    // The click handler is given the row position and this fragment.
                    viewHolder.setOnClickListener(
                        R.id.llCate,
                        ChargeFragmentInitCateOnItemViewBindingClosure1x1(position, this@ChargeFragment)
                    )
                }
            }
        )

        rvCate?.adapter = cateAdapter
    }

    /**
     * A three-column grid of hot items, bound from hotList.
     */
    private fun initHot() {
        rvHot?.isNestedScrollingEnabled = false
        rvHot?.layoutManager = GridLayoutManager(requireActivity(),3)

        hotAdapter = BaseNotEmptyRecyclerAdapter(
            hotList,
            R.layout.view_home_hot_recom,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val linContent = viewHolder.getCurrentView<LinearLayout>(R.id.linContent)
                    val linNum = viewHolder.getCurrentView<LinearLayout>(R.id.linNum)
                    val imgCpBg = viewHolder.getCurrentView<ImageView>(R.id.imgCp)
                    val imgCover =
                        viewHolder.getCurrentView<RoundedImageView>(R.id.imgCover)
                    val imgTip =
                        viewHolder.getCurrentView<ImageView>(R.id.imgTip)
                    // Row views are recycled, so the branches below set the badge and buy-count
                    // visibility for every item rather than relying on these defaults.
                    linNum.visibility = View.VISIBLE
                    imgTip.visibility = View.VISIBLE
                    val tvBuyNum =
                        viewHolder.getCurrentView<TextView>(R.id.tvBuyNum)
                    val tvListenNum =
                        viewHolder.getCurrentView<TextView>(R.id.tvPlayNum)
                    val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                    val tvSingerName =
                        viewHolder.getCurrentView<TextView>(R.id.tvSingerName)
                    val linBuyNum = viewHolder.getCurrentView<LinearLayout>(R.id.linBuyNum)

                    // Badge rules: type "5" with isCd 1 shows the CD badge and the buy count.
                    // Otherwise priceType decides: 0 shows nothing, 1 shows the VIP badge without
                    // a count, 2 or 3 shows the paid badge with the count, and any other value
                    // shows nothing. For example, isCd 1 with type "3" and priceType 2 falls
                    // through to the paid badge with buyNum.
                    if (hotList[position].isCd == 1 && hotList[position].type == "5") {
                        imgTip.visibility = View.VISIBLE
                        linBuyNum.visibility = View.VISIBLE
                        imgTip.setImageResource(R.drawable.table_qmcd)
                        // A null buyNum is shown as 0.
                        tvBuyNum.text = String.format("%s", hotList[position].buyNum ?: 0)
                    } else {
                        when (hotList[position].priceType) {
                            0 -> {
                                imgTip.visibility = View.GONE
                                imgTip.setImageResource(R.drawable.table_qmcd)
                                linBuyNum.visibility = View.GONE
                            }
                            1 -> {
                                imgTip.visibility = View.VISIBLE
                                linBuyNum.visibility = View.GONE
                                imgTip.setImageResource(R.mipmap.table_vip)
                            }
                            2, 3 -> {
                                imgTip.visibility = View.VISIBLE
                                linBuyNum.visibility = View.VISIBLE
                                imgTip.setImageResource(R.mipmap.table_ff)
                                tvBuyNum.text = String.format("%s", hotList[position].buyNum ?: 0)
                            }
                            else -> {
                                imgTip.visibility = View.GONE
                                linBuyNum.visibility = View.GONE
                            }
                        }
                    }

                    // The cover overlay imgCp appears only for type "5" items, whatever their
                    // price type.
                    if (hotList[position].type == "5") {
                        imgCpBg.visibility = View.VISIBLE
                    } else {
                        imgCpBg.visibility = View.GONE
                    }

                    ImageLoader.showImage(
                        requireActivity(),
                        hotList[position].musicImg,
                        imgCover
                    )
                    tvListenNum.text = AppUtils.formatPlayNum(hotList[position].playNum)
                    // Localised names: in the isZw case, nameZw is used unless it is null, so an
                    // empty nameZw shows blank. In the isEn case, nameEn is used only when it is
                    // non-empty, and the singer name is not localised. All other locales use the
                    // plain fields.
                    if (AppUtils.isZw()) {
                        tvName.text =
                            hotList[position].nameZw ?: hotList[position].name
                        tvSingerName.text =
                            hotList[position].singerNameZw ?: hotList[position].singerName
                    } else if (AppUtils.isEn()) {
                        tvName.text = if (!TextUtils.isEmpty(hotList[position].nameEn)) {
                            hotList[position].nameEn
                        } else {
                            hotList[position].name
                        }
                        tvSingerName.text = hotList[position].singerName
                    } else {
                        tvName.text = hotList[position].name
                        tvSingerName.text = hotList[position].singerName
                    }
                    // Type "5" items are played with the mode "5" and everything else with "0".
                    // Each callback is given this fragment and the row position.
                    linContent.setOnClickListener {
                        if (hotList[position].type == "5") {
                            PlayObjUtils.getPlay(hotList[position], "5",
                                ChargeFragmentInitHotOnItemViewBindingClosure1x1x1(this@ChargeFragment, position))
                        } else {
                            PlayObjUtils.getPlay(hotList[position], "0",
                                ChargeFragmentInitHotOnItemViewBindingClosure1x1x2(this@ChargeFragment, position))
                        }
                    }
                }
            })

        rvHot?.adapter = hotAdapter
        rvHot?.isFocusable = false
    }

    /**
     * A vertical list whose rows show a cover, a localised name, a play count and a favourite
     * checkbox.
     */
    private fun initOfficialSong() {
        rvOfficialSongs?.isNestedScrollingEnabled = false
        rvOfficialSongs?.layoutManager = LinearLayoutManager(requireActivity())

        officialSongAdapter = BaseNotEmptyRecyclerAdapter(
            officialSongList,
            R.layout.view_official_song_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val imgCover = viewHolder.getCurrentView<ImageView>(R.id.imgCover)
                    val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                    val tvPlayNum = viewHolder.getCurrentView<TextView>(R.id.tvPlayNum)
                    val rlFavorite = viewHolder.getCurrentView<RelativeLayout>(2131361949)
                    val cbStatus = viewHolder.getCurrentView<CheckBox>(R.id.cbStatus)

                    ImageLoader.showImage(
                        requireActivity(),
                        officialSongList[position].musicImg,
                        imgCover
                    )
                    if (AppUtils.isZw()) {
                        // If both nameZw and name are null, the row shows an empty name.
                        tvName.text =
                            officialSongList[position].nameZw ?: officialSongList[position].name
                                ?: ""
                    } else if (AppUtils.isEn()) {
                        tvName.text = if (!TextUtils.isEmpty(officialSongList[position].nameEn)) {
                            officialSongList[position].nameEn
                        } else {
                            officialSongList[position].name
                        }
                    } else {
                        tvName.text = officialSongList[position].name ?: ""
                    }

                    // The formatted play count is inserted into the tips_play_num_2 string
                    // resource.
                    val playNum = String.format(
                        AppUtils.getString(R.string.tips_play_num_2),
                        AppUtils.formatPlayNum(officialSongList[position].playNum)
                    )
                    tvPlayNum.text = playNum
                    // The checkbox is checked only when isInFavoriteSheet is exactly 1.
                    cbStatus.isChecked = officialSongList[position].isInFavoriteSheet == 1
                    viewHolder.getCurrentView<ConstraintLayout>(R.id.clContent)
                        .setOnClickListener(
                            ChargeFragmentInitOfficialSongOnItemViewBindingClosure1x2(this@ChargeFragment, position)
                        )
                    // Nothing happens unless AppUtils.isLogin2Jump returns true. Then the row is
                    // removed from the favourites sheet if its flag is 1, or added otherwise. The
                    // checkbox is passed along to the request callback.
                    rlFavorite.setOnClickListener {
                        if (AppUtils.isLogin2Jump()) {
                            if (officialSongList[position].isInFavoriteSheet == 1) {
                                delToSheet(officialSongList[position],cbStatus)
                            } else {
                                addToSheet(officialSongList[position],cbStatus)
                            }
                        }
                    }
                }
            })

        rvOfficialSongs?.adapter = officialSongAdapter
        rvOfficialSongs?.isFocusable = false
    }

    /**
     * A two-column grid bound from chooseList.
     */
    private fun initRecord() {
        rvChoose?.isNestedScrollingEnabled = false
        rvChoose?.layoutManager = GridLayoutManager(requireActivity(),2)

        albumAdapter = BaseNotEmptyRecyclerAdapter(
            chooseList,
            R.layout.view_home_recom_album_list3,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val clContent = viewHolder.getCurrentView<ConstraintLayout>(R.id.clContent)
                    val imgCover =
                        viewHolder.getCurrentView<RoundedImageView>(R.id.imgCover)
                    val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                    val tvSingerName = viewHolder.getCurrentView<TextView>(R.id.tvSingerName)
                    val linNum = viewHolder.getCurrentView<LinearLayout>(R.id.linNum)
                    val imgTip = viewHolder.getCurrentView<ImageView>(R.id.imgTip)
                    linNum.visibility = View.VISIBLE
                    imgTip.visibility = View.VISIBLE
                    val tvPlayNum =
                        viewHolder.getCurrentView<TextView>(R.id.tvPlayNum)
                    // New layout params are applied on every bind: wrap-content size, a 10dp top
                    // margin and a 20dp right margin, centred.
                    val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    lp.setMargins(0, SizeUtils.dp2px(10f), SizeUtils.dp2px(20f), 0)
                    lp.gravity = Gravity.CENTER
                    clContent.layoutParams = lp

                    // bg_img_def is passed as the default image for the cover.
                    ImageLoader.showImage(
                        requireActivity(),
                        chooseList[position].musicImg,
                        R.drawable.bg_img_def,
                        imgCover
                    )

                    // These badge rules differ from the hot grid. isCd 1 shows the CD badge
                    // whatever the type. Otherwise priceType 1 shows VIP, 2 shows paid, and
                    // everything else, including 3, shows nothing. So priceType 3 gets the paid
                    // badge in the hot grid but no badge here.
                    if (chooseList[position].isCd == 1) {
                        imgTip.visibility = View.VISIBLE
                        imgTip.setImageResource(R.drawable.table_qmcd)
                    } else {
                        when (chooseList[position].priceType) {
                            1 -> {
                                imgTip.visibility = View.VISIBLE
                                imgTip.setImageResource(R.mipmap.table_vip)
                            }
                            2 -> {
                                imgTip.visibility = View.VISIBLE
                                imgTip.setImageResource(R.mipmap.table_ff)
                            }
                            else -> imgTip.visibility = View.GONE
                        }
                    }
                    tvPlayNum.text = AppUtils.formatPlayNum(chooseList[position].playNum)

                    // Localised names follow the same fallbacks as the hot grid.
                    if (AppUtils.isZw()) {
                        tvName.text =
                            chooseList[position].nameZw ?: chooseList[position].name
                        tvSingerName.text =
                            chooseList[position].singerNameZw ?: chooseList[position].singerName
                    } else if (AppUtils.isEn()) {
                        tvName.text = if (!TextUtils.isEmpty(chooseList[position].nameEn)) {
                            chooseList[position].nameEn
                        } else {
                            chooseList[position].name
                        }
                        tvSingerName.text = chooseList[position].singerName
                    } else {
                        tvName.text = chooseList[position].name
                        tvSingerName.text = chooseList[position].singerName
                    }

                    // The click handler is given this fragment and the row position.
                    clContent.setOnClickListener(
                        ChargeFragmentInitRecordOnItemViewBindingClosure1x1(this@ChargeFragment, position)
                    )
                }
            })

        rvChoose?.adapter = albumAdapter
        rvChoose?.isFocusable = false
    }

    /**
     * Called after each successful, non-empty banner load. It rebuilds the carousel over
     * homeBanList with a circle indicator and a 5000 ms loop, and the lifecycle observer ties the
     * carousel to the activity's lifecycle.
     */
    private fun initTopBanner() {
        bannerHome?.addBannerLifecycleObserver(requireActivity())
            ?.setAdapter(BanAdapter(1, 8, homeBanList))
            ?.setIndicator(CircleIndicator(requireActivity()))
            ?.setLoopTime(5000)
            ?.setOnBannerListener(object : OnBannerListener<String?> {
                override fun OnBannerClick(data: String?, position: Int) {
                    // Works because homeBanList and bannerList are index-aligned; for example,
                    // carousel position 2 opens bannerList[2].
                    AppUtils.bannerJump(requireActivity(), bannerList[position])
                }
            })
            ?.start()
    }
    /**
     * 移出我的歌单
     */
    private fun delToSheet(data: Music?,cbStatus:CheckBox) {
        // Sends the id as a string; when data is null, data?.id.toString() produces "null". The
        // callback gets the item, the checkbox and the current top activity.
        HttpRequest.send(HttpManager.request().delToSheet(data?.id.toString(),
            null),
            ChargeFragmentDelToSheetClosure(data, cbStatus, ActivityUtils.getTopActivity()))
    }
    /**
     * 添加到我的歌单
     */
    private fun addToSheet(data: Music?,cbStatus:CheckBox) {
        // Mirrors delToSheet but calls addToSheet with the same arguments.
        HttpRequest.send(HttpManager.request().addToSheet(data?.id.toString(),
            null),
            ChargeFragmentAddToSheetClosure(data, cbStatus, ActivityUtils.getTopActivity()))
    }

    /**
     * Fetches banners with the argument "1" and fills the two aligned lists.
     */
    private fun getBannerList() {
        HttpRequest.send(
            HttpManager.request()
                .getBannerList("1"),
            object : BaseObservableSubscriber<ResultBean<List<BannerBean>>>() {
                override fun onSuccess(t: ResultBean<List<BannerBean>>) {
                    // The refresh spinner is stopped before the activity check, so it still ends
                    // if the fragment has been detached meanwhile.
                    refreshRecom?.finishRefresh()
                    if (activity == null) {
                        return
                    }
                    // A response without isSuccess leaves the previous banners in place. A
                    // successful but empty one clears both lists without rebuilding the carousel.
                    if (t.isSuccess) {
                        bannerList.clear()
                        homeBanList.clear()
                        t.data?.forEach {
                            bannerList.add(it)
                            // A banner with a null or empty img adds "" to keep the lists aligned.
                            // For example, three banners with the second lacking an image give
                            // homeBanList ["a", "", "c"], and tapping position 1 still opens
                            // bannerList[1].
                            if (!TextUtils.isEmpty(it.img)) {
                                homeBanList.add(it.img?:"")
                            } else {
                                homeBanList.add("")
                            }
                        }
                        if (bannerList.isNotEmpty()) {
                            initTopBanner()
                        }
                    }
                }

                override fun onFailed(t: String?) {
                    refreshRecom?.finishRefresh()
                }
            })
    }

    /**
     * Every request asks for the default page number and size, with orderBy set to code.
     * requireActivity throws if the fragment is detached when a refresh fires.
     */
    private fun getMusicList(code: Int) {
        paramMap["orderBy"] = code.toString()
        paramMap["pageNum"] = PageBean.defNum.toString()
        paramMap["pageSize"] = PageBean.defSize.toString()
        // The callback gets this fragment, the code and the activity, so it can tell the three
        // responses apart.
        HttpRequest.send(
            HttpManager.request().getVipMusicList(HashMap(paramMap)),
            ChargeFragmentGetMusicListClosure(this, code, requireActivity())
        )
    }

    /**
     * The "index" extra selects the list shown. iv_cx opens BestsellerActivity with 1, while
     * rlHotMore, rlRecomMusic and rlOfficialSongMore open ModeMusicListActivity with 1, 3 and 2.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.iv_cx -> {
                val bundle = Bundle()
                bundle.putInt("index", 1)
                startActivity(BestsellerActivity::class.java, bundle)

            }
            R.id.rlHotMore -> {
                val bundle = Bundle()
                bundle.putInt("index", 1)
                startActivity(ModeMusicListActivity::class.java, bundle)
            }
            R.id.rlRecomMusic -> {
                val bundle = Bundle()
                bundle.putInt("index", 3)
                startActivity(ModeMusicListActivity::class.java, bundle)
            }
            R.id.rlOfficialSongMore -> {
                val bundle = Bundle()
                bundle.putInt("index", 2)
                startActivity(ModeMusicListActivity::class.java, bundle)
            }
        }
    }
}
