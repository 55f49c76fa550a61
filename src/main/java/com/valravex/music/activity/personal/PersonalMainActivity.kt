/*
 * Shows a user's profile page for the "id" extra: header info, created and collected song sheets,
 * a liked-music summary, and a second tab with a paged list of the user's posts. initData sets up
 * the three list adapters, the click handlers and the refresh layout, then starts the first post
 * page and the liked-music request. onResume and the activity-result callback fetch the profile
 * again, and updateInfo writes it into the header and both sheet lists. The lists are shared
 * mutable fields that the adapters read by position, so each network callback edits a list first
 * and then calls notifyDataSetChanged. The header buttons and the post more-button change
 * depending on whether the profile's id matches the logged-in MyApp.userBean id.
 */
package com.valravex.music.activity.personal

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.music.LikeDetailActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SingerBean
import com.valravex.music.bean.UserBean
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupMusicDynamic
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils

import java.util.concurrent.atomic.AtomicReference

/**
 * Implements IClickListener so that the header buttons and both tab titles, all registered with
 * setOnClickListener(this), go through onClickView.
 */
class PersonalMainActivity : BaseActivity(), IClickListener {
    //创建歌单列表适配器
    var sheetListAdapter //列表
            : BaseRecyclerAdapter<SingerBean>? = null
    /**
     * Backing list for sheetListAdapter. updateInfo clears it and refills it from musicSheetList
     * on every profile fetch, so it only ever holds the latest response.
     */
    var sheetList //创建歌单列表
            = ArrayList<SingerBean>()

    //收藏歌单列表适配器
    var collectAdapter //列表
            : BaseRecyclerAdapter<SingerBean>? = null
    /**
     * Backing list for collectAdapter. It is replaced only when the response has a non-null
     * collectMusicSheetList; otherwise the previous entries stay.
     */
    var collectList //收藏歌单列表
            = ArrayList<SingerBean>()

    //喜欢的音乐
    var likeSheet: SingerBean? = null
    /**
     * Profile owner id taken from the "id" extra, or empty when that extra is missing; every
     * request on this page sends it unchanged.
     */
    internal var userId: String = ""
    /**
     * Last profile passed to updateInfo. It stays null until the first successful fetch, so header
     * clicks before then compare a null id.
     */
    internal var userInfo: UserBean? = null
    /**
     * Created once in initData; its item listener reloads the posts on item 1 and only closes on
     * item 5.
     */
    internal var popupMusicDetail: PopupMusicDynamic? = null

    override fun layoutID(): Int {
        return R.layout.activity_personal_main
    }

    /**
     * Chooses the action by view id; a click on any other id does nothing.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnMsg -> {
                // Own-profile check on optional values: if the profile has not loaded yet and no
                // user is logged in, null equals null and the edit branch runs.
                if (userInfo?.id == MyApp.userBean?.id) {
                    startActivity(PersonalUserInfoActivity::class.java)
                } else {
                    val bundle = Bundle()
                    bundle.putString("id", userId)
                    bundle.putString("nickname", userInfo?.nickname)
                    // A null singer flag is sent as 0; any other value is sent as it is.
                    bundle.putInt("isSinger", if (userInfo?.singer == null) 0 else userInfo?.singer!!)
                    startActivity(PrivateLetterSendActivity::class.java, bundle) //私信
                }
            }
            R.id.btnFollow -> {
                // On the own profile this opens the background picker for a result, and the
                // callback registered in initView fetches the profile again when it returns
                // RESULT_OK. On other profiles it sends a follow request for the shown user.
                if (userInfo?.id == MyApp.userBean?.id) {
                    val bundle = Bundle()
                    bundle.putString("form", "1") //修改背景图
                    bundle.putInt("code", 2)
                    startActivityToResult(PersonalizedActivity::class.java, bundle)
                } else {
                    followSinger(userId) //关注
                }
            }
            R.id.linLike -> {
                //查看喜欢列表
                val bundle = Bundle()
                bundle.putString("userId", userId)
                startActivity(LikeDetailActivity::class.java, bundle)
            }
            R.id.btnBack -> finish()
            // First tab: highlights its own title, shows the sheet scroll view and hides the posts
            // refresh layout. The second tab below does the exact inverse.
            R.id.tv_title1 -> {
                findViewById<TextView>(R.id.tv_title1).setTextColor(Color.parseColor("#2CB492"))
                findViewById<TextView>(R.id.tv_title2).setTextColor(Color.parseColor("#FFFFFF"))
                findViewById<NestedScrollView>(R.id.nested_view).visibility=View.VISIBLE
                findViewById<SmartRefreshLayout>(R.id.refreshRadio).visibility=View.GONE
            }
            R.id.tv_title2 -> {
                findViewById<TextView>(R.id.tv_title1).setTextColor(Color.parseColor("#FFFFFF"))
                findViewById<TextView>(R.id.tv_title2).setTextColor(Color.parseColor("#2CB492"))
                findViewById<NestedScrollView>(R.id.nested_view).visibility=View.GONE
                findViewById<SmartRefreshLayout>(R.id.refreshRadio).visibility=View.VISIBLE

            }
        }
    }

    override fun initView() {
        //设置头部和状态栏
        MyBarUtils.setTitle(this,false)

        // Registered here so it exists before any startActivityToResult call; a RESULT_OK return
        // reloads the header and both sheet lists.
        initRegisterForResult(object : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult?) {
                if (result?.resultCode == Activity.RESULT_OK) {
                    getUserInfo()
                }
            }
        })
    }

    override fun initData() {
        val bundle = intent.extras
        // A missing bundle or key leaves userId empty, and the empty value is still sent with
        // every request.
        userId = bundle?.getString("id") ?: ""

        // Both sheet lists sit inside nested_view, so their own nested scrolling is turned off and
        // the outer scroll view moves all the content.
        findViewById<RecyclerView>(R.id.rvMusicList).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvMusicList).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvCollectList).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvCollectList).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Row binding for created sheets. Swipe is disabled on each row, and rows read sheetList
        // by adapter position, so the list must match what the adapter was last notified of.
        sheetListAdapter = BaseRecyclerAdapter(sheetList, R.layout.personal_music_item_layout,
                object : OnBindViewListener { override fun onItemViewBinding(
                    viewHolder: BaseViewHolder, position: Int) {
                    val swipe = viewHolder.getCurrentView<SwipeMenuLayout>(R.id.swipe)
                    val linContent = viewHolder.getCurrentView<LinearLayout>(R.id.linContent)
                    val img = viewHolder.getCurrentView<RoundedImageView>(R.id.img)
                    val tvName = viewHolder.getCurrentView<TextView>(R.id.tv_music_name)
                    val tvNum = viewHolder.getCurrentView<TextView>(R.id.tv_music_num)
                    val top = viewHolder.getCurrentView<TextView>(R.id.topFlag)
                    swipe.isSwipeEnable = false
                    tvName.setTextColor(Color.parseColor("#FFFFFF"))
                    tvNum.setTextColor(Color.parseColor("#FFFFFF"))
                    ImageLoader.showImage(this@PersonalMainActivity, sheetList[position].img, R.mipmap.logo, img)
                    // When AppUtils.isZw() is true, row 0 shows a fixed escaped string instead of
                    // its name. Every other row, and row 0 otherwise, shows the sheet name.
                    if (position == 0) {
                        if (AppUtils.isZw()) {
                            tvName.text = "\u0f44\u0f0b\u0f62\u0f44\u0f0b\u0f51\u0f42\u0f60\u0f0b\u0f66\u0f60\u0f72\u0f0b\u0f42\u0f5e\u0f66\u0f0d"
                        } else {
                            tvName.text = sheetList[position].name
                        }
                    } else {
                        tvName.text = sheetList[position].name
                    }
                    // The sheet's track count is put into the music_list_number_2 format string.
                    tvNum.text = String.format(resources.getString(R.string.music_list_number_2),
                            sheetList[position].musicNum)
                    // The row's click handler is built from this activity and the bound position.
                    linContent.setOnClickListener(PersonalMainActivityInitDataOnItemViewBindingClosure1x1(this@PersonalMainActivity, position))
                } }
        )
        findViewById<RecyclerView>(R.id.rvMusicList).adapter = sheetListAdapter
        findViewById<RecyclerView>(R.id.rvMusicList).isFocusable = false

        // Same binding as the created-sheet adapter, including the row-0 rule, but it reads
        // collectList.
        collectAdapter = BaseRecyclerAdapter(collectList,
                R.layout.personal_music_item_layout,
                object : OnBindViewListener { override fun onItemViewBinding(
                    viewHolder: BaseViewHolder, position: Int) {
                    val swipe = viewHolder.getCurrentView<SwipeMenuLayout>(R.id.swipe)
                    val linContent = viewHolder.getCurrentView<LinearLayout>(R.id.linContent)
                    val img = viewHolder.getCurrentView<RoundedImageView>(R.id.img)
                    val tvName = viewHolder.getCurrentView<TextView>(R.id.tv_music_name)
                    val tvNum = viewHolder.getCurrentView<TextView>(R.id.tv_music_num)
                    val top = viewHolder.getCurrentView<TextView>(R.id.topFlag)
                    swipe.isSwipeEnable = false
                    tvName.setTextColor(Color.parseColor("#FFFFFF"))
                    tvNum.setTextColor(Color.parseColor("#FFFFFF"))
                    ImageLoader.showImage(this@PersonalMainActivity, collectList[position].img, R.mipmap.logo, img)
                    if (position == 0) {
                        if (AppUtils.isZw()) {
                            tvName.text = "\u0f44\u0f0b\u0f62\u0f44\u0f0b\u0f51\u0f42\u0f60\u0f0b\u0f66\u0f60\u0f72\u0f0b\u0f42\u0f5e\u0f66\u0f0d"
                        } else {
                            tvName.text = collectList[position].name
                        }
                    } else {
                        tvName.text = collectList[position].name
                    }
                    tvNum.text = String.format(resources.getString(R.string.music_list_number_2),
                            collectList[position].musicNum)
                    linContent.setOnClickListener(PersonalMainActivityInitDataOnItemViewBindingClosure2x1(this@PersonalMainActivity, position))
                } }
        )
        findViewById<RecyclerView>(R.id.rvCollectList).adapter = collectAdapter
        findViewById<RecyclerView>(R.id.rvCollectList).isFocusable = false
        findViewById<TextView>(R.id.btnMsg).setOnClickListener(this)
        findViewById<TextView>(R.id.btnFollow).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linLike).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btnBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title1).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title2).setOnClickListener(this)
        // The popup is built with this activity and 0 as its second argument.
        popupMusicDetail = PopupMusicDynamic(this, 0)
        popupMusicDetail?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(position: Int?) {
                // Item 1 closes the popup and reloads posts from page 1; item 5 only closes it;
                // any other position is ignored.
                when (position) {
                    1 -> {
                        popupMusicDetail?.dismiss()
                        getDynamicList(false)
                    }
                    5 -> popupMusicDetail?.dismiss()
                }
            }
        }
        val rvRadioStation = findViewById<RecyclerView>(R.id.rvRadioStation)
        // The posts grid shows two items per row.
        rvRadioStation?.layoutManager = GridLayoutManager(this, 2)
        imgWidth = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(90F)
        albumAdapter = BaseRecyclerAdapter(albumList, R.layout.view_home_recom_album_list2,
                object : OnBindViewListener { override fun onItemViewBinding(
                    viewHolder: BaseViewHolder, position: Int) {
                    val clContent = viewHolder.getCurrentView<ConstraintLayout>(R.id.clContent)
                    val coverImg = viewHolder.getCurrentView<ImageView>(R.id.img)
                    val moreBtn = viewHolder.getCurrentView<ImageView>(R.id.btnMore)
                    val head = viewHolder.getCurrentView<RoundedImageView>(R.id.headImg)
                    val tvTitle = viewHolder.getCurrentView<TextView>(R.id.tvTitle)
                    val tvSinger = viewHolder.getCurrentView<TextView>(R.id.tvSinger)
                    // The item is fetched by position from albumList, which getDynamicList always
                    // edits before notifying the adapter.
                    val item = albumList[position]
                    tvTitle.text = item.content
                    tvTitle.setTextColor(Color.parseColor("#FFFFFF"))
                    tvSinger.setTextColor(Color.parseColor("#FFFFFF"))
                    tvSinger.text = item.singerName
                    // 封面地址，交给更多按钮的点击处理
                    val coverUrl = AtomicReference<String?>("")
                    // For contentType 1 the cover comes from images, using the first
                    // comma-separated part: for example "a.jpg,b.jpg" yields "a.jpg". Any other
                    // type uses videoCover. Both paths load the cover with a center crop and 10dp
                    // rounded corners.
                    if (item.contentType == 1) {
                        if (!TextUtils.isEmpty(item.images)) {
                            if (item.images!!.contains(",")) {
                                val images = item.images!!.split(",")
                                if (images.isNotEmpty()) {
                                    coverUrl.set(images[0])
                                    Glide.with(this@PersonalMainActivity).load(images[0]).transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(10f)))
                                            .into(coverImg)
                                }
                            } else {
                                coverUrl.set(item.images!!)
                                Glide.with(this@PersonalMainActivity).load(item.images).transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(10f)))
                                        .into(coverImg)
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(item.videoCover)) {
                            coverUrl.set(item.videoCover!!)
                            Glide.with(this@PersonalMainActivity).load(item.videoCover).transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(10f)))
                                    .into(coverImg)
                        }
                    }
                    // The avatar is loaded with the same crop and corner transform as the cover.
                    Glide.with(this@PersonalMainActivity).load(item.headImg).transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(10f)))
                            .into(head)

                    // The more button shows only when a user is logged in, userId is non-empty and
                    // the two ids are equal. Every branch sets visibility explicitly because item
                    // views are reused between positions.
                    if (MyApp.userBean != null && !TextUtils.isEmpty(userId)) {
                        if (TextUtils.equals(MyApp.userBean?.id, userId)) {
                            moreBtn.visibility = View.VISIBLE
                        } else {
                            moreBtn.visibility = View.GONE
                        }
                    } else {
                        moreBtn.visibility = View.GONE
                    }
                    // The listener receives the item and the cover holder, so it reads the cover
                    // chosen just above.
                    moreBtn.setOnClickListener(PersonalMainActivityInitDataOnItemViewBindingClosure4x1(item, coverUrl, this@PersonalMainActivity))

                    clContent.setOnClickListener(
                            PersonalMainActivityInitDataOnItemViewBindingClosure4x2(this@PersonalMainActivity, position, item)
                    )
                } }
        )
        findViewById<RecyclerView>(R.id.rvRadioStation)?.adapter = albumAdapter

        // Pull-to-refresh restarts from page 1; the load-more listener below asks for the next
        // page.
        findViewById<SmartRefreshLayout>(R.id.refreshRadio)?.setOnRefreshListener {
            getDynamicList(false)
        }

        findViewById<SmartRefreshLayout>(R.id.refreshRadio)?.setOnLoadMoreListener {
            getDynamicList(true)
        }

        // Initial loads are the first post page and the liked-music summary, both keyed by the
        // userId set at the top of this method.
        getDynamicList(false)
        getCollectRadioList()
    }

    /**
     * 获取喜欢列表数量
     */
    private fun getCollectRadioList() {
        // Requests page "1" with 20 entries of the user's liked music, but uses only the total and
        // the first entry. The total, or 0 when null, goes into tvMusicNum, and the first
        // musicImg, if non-empty, goes into imgCover. Failed or unsuccessful results leave both
        // views untouched.
        HttpRequest.send(HttpManager.request().getmylikesheet(userId,"1","20"),object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<Music>>>>(){
            override fun onSuccess(t: ResultBean<BaseBean<MutableList<Music>>>) {
                if (t.isSuccess){
                    if (t.data!=null){
                        findViewById<TextView>(R.id.tvMusicNum).text=String.format(AppUtils.getString(R.string.music_list_number_2),t.data?.total?:0)
                        val list = t.data!!.list

                        if (list!=null&&list.size>0){
                            if (!TextUtils.isEmpty(list[0].musicImg)){
                                Glide.with(this@PersonalMainActivity).load(list[0].musicImg).into(findViewById<RoundedImageView>(R.id.imgCover))
                            }
                        }
                    }
                }
            }

            override fun onFailed(t: String?) {

            }
        })
    }

    /**
     * Adapter for the posts tab; it reads albumList by position.
     */
    var albumAdapter: BaseRecyclerAdapter<RecomBean>? = null

    internal val albumList = arrayListOf<RecomBean>()
    /**
     * Current posts page, starting at 1. getDynamicList changes it before sending and steps it
     * back when a load-more fails.
     */
    internal var pageNum = 1
    private var imgWidth = 0

    /**
     * 获取我的动态
     */
    private fun getDynamicList(isLoad: Boolean) {
        // Example: on page 2, load-more sends page 3, while a refresh always sends page 1.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().getmydynamiclist(userId, pageNum.toString(), PageBean.defSize.toString()), object : BaseObservableSubscriber<ResultBean<BaseBean<List<RecomBean>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<RecomBean>>>) {
                // The refresh or load indicator is stopped first, on success here and on failure
                // below.
                finishRefresh(findViewById(R.id.refreshRadio))
                if (t.isSuccess) {
                    // A non-empty page shows the list and hides lll. A refresh replaces the items,
                    // while a load-more appends them.
                    if (t.data?.list?.size ?: 0 > 0) {
                        findViewById<LinearLayout>(R.id.lll)?.visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rvRadioStation)?.visibility = View.VISIBLE
                        if (!isLoad) albumList.clear()
                        t.data?.list?.let { albumList.addAll(it) }
                        albumAdapter?.notifyDataSetChanged()
                        val total = t.data?.total
                        // Load-more stays enabled until the list size exactly equals total. For
                        // example, with total 25 and a page size of 20, the second page brings the
                        // size to 25 and turns it off. A null total leaves it enabled.
                        if (total != null && albumList.size == total) {
                            findViewById<SmartRefreshLayout>(R.id.refreshRadio)?.setEnableLoadMore(false)
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refreshRadio)?.setEnableLoadMore(true)
                        }
                    } else if (isLoad) {
                        // An empty load-more page turns further loading off and keeps the items
                        // already shown.
                        findViewById<SmartRefreshLayout>(R.id.refreshRadio)?.setEnableLoadMore(false)
                    } else {
                        // An empty first page shows the lll view in place of the list.
                        findViewById<LinearLayout>(R.id.lll)?.visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rvRadioStation)?.visibility = View.GONE
                    }
                } else if (isLoad) {
                    // An unsuccessful load-more steps the page back so that the next attempt
                    // requests the same page again. An unsuccessful refresh instead shows the
                    // empty view along with the message.
                    pageNum--
                    ToastUtils.showShort(t.msg)
                } else {
                    findViewById<LinearLayout>(R.id.lll)?.visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvRadioStation)?.visibility = View.GONE
                    ToastUtils.showShort(t.msg)
                }
            }

            // A network failure follows the unsuccessful-result path: it rolls the page back on
            // load-more or shows the empty view on refresh, and it always shows a toast.
            override fun onFailed(msg: String?) {
                finishRefresh(findViewById(R.id.refreshRadio))
                ToastUtils.showShort(msg)
                if (isLoad) {
                    pageNum--
                } else {
                    findViewById<LinearLayout>(R.id.lll)?.visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvRadioStation)?.visibility = View.GONE
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The profile is fetched again on every resume, so changes made in other screens appear
        // when the user returns here.
        getUserInfo()
    }

    private fun getUserInfo() {
        HttpRequest.send(HttpManager.request().getUserMainInfo(userId), object : BaseObservableSubscriber<ResultBean<UserBean?>>() {
            override fun onSuccess(data: ResultBean<UserBean?>) {
                // Responses that arrive after finish() has started are dropped, so no views of a
                // closing activity are written.
                if (isFinishing) return
                if (data.isSuccess) {
                    // A successful response with null data changes nothing and shows no toast.
                    if (data.data != null) updateInfo(data.data)
                } else ToastUtils.showShort(data.msg)
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    private fun updateInfo(userBean: UserBean?) {
        if (userBean == null) return
        // Stored for the own-profile check in onClickView and for the extras of the private
        // message screen.
        userInfo = userBean
        // An empty background URL falls back to the bg_mine drawable.
        if (!TextUtils.isEmpty(userBean.personalBackground)) //背景图
            ImageLoader.showImage(this, userBean.personalBackground, findViewById<ImageView>(R.id.imgBg))
        else ImageLoader.showImage(this, R.drawable.bg_mine, findViewById<ImageView>(R.id.imgBg))
        ImageLoader.showImage(this, userBean.headImg, R.drawable.icon_mrtx, findViewById<RoundedImageView>(R.id.imgHead))

        // Visibility is set in both directions because updateInfo runs again on every resume and
        // must undo an earlier state.
        if (!TextUtils.isEmpty(userBean.headImgDress)) {
            findViewById<ImageView>(R.id.imgDress).visibility = View.VISIBLE
            ImageLoader.showHeadDressImage(this, userBean.headImgDress, findViewById<ImageView>(R.id.imgDress))
        } else {
            findViewById<ImageView>(R.id.imgDress).visibility = View.GONE
        }
        // On the own profile, btnMsg reads as edit and btnFollow as change background. On other
        // profiles they read as letter and as followed or follow, depending on isFollow == 1.
        if (userId == MyApp.userBean?.id) {
            findViewById<TextView>(R.id.btnMsg).text = AppUtils.getString(R.string.tips_edit)
        } else {
            findViewById<TextView>(R.id.btnMsg).text = AppUtils.getString(R.string.tips_letter)
        }
        if (userId == MyApp.userBean?.id) {
            findViewById<TextView>(R.id.btnFollow).text = AppUtils.getString(R.string.tips_change_bg)
        } else {
            if (userBean.isFollow == 1) {
                findViewById<TextView>(R.id.btnFollow).text = AppUtils.getString(R.string.tips_ygz)
            } else {
                findViewById<TextView>(R.id.btnFollow).text = AppUtils.getString(R.string.tips_gz)
            }
        }
        findViewById<TextView>(R.id.tvNickname).text = if (userBean.nickname == null) "" else userBean.nickname
        // The VIP tag shows only when vip == 1. Under isZw it shows levelNameZw, falling back to
        // levelName and then to "".
        if (userBean.vip == null || userBean.vip != 1) {
            findViewById<TextView>(R.id.tvVipTag).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvVipTag).visibility = View.VISIBLE
            if (AppUtils.isZw()) {
                findViewById<TextView>(R.id.tvVipTag).text = if (userBean.levelNameZw == null) userBean.levelName ?: "" else userBean.levelNameZw
            } else {
                findViewById<TextView>(R.id.tvVipTag).text = if (userBean.levelName == null) "" else userBean.levelName
            }
        }
        // Any sex value other than 1, including null, gets icon_girl.
        if (userBean.sex == null || userBean.sex != 1) {
            findViewById<TextView>(R.id.tvYear).setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this,
                    R.drawable.icon_girl), null, null, null)
        } else {
            findViewById<TextView>(R.id.tvYear).setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this,
                    R.drawable.icon_boy), null, null, null)
        }
        if (userBean.singer == null || userBean.singer != 1) {
            findViewById<TextView>(R.id.tvSingerTag).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvSingerTag).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tvFollowNum).text = String.format(AppUtils.getString(R.string.tips_gz_number), AppUtils.formatPlayNum(userBean.followNum.toString()))
        // The " | " separator is joined to the format string itself, so the fans text always
        // starts with it.
        findViewById<TextView>(R.id.tvFansNum).text = String.format(" | " + AppUtils.getString(R.string.tips_fs_number), AppUtils.formatPlayNum(userBean.fansNum.toString()))
        // Each null part becomes "", so one missing value leaves a lone space: for example, a null
        // yearLevel with constellation "X" gives " X".
        findViewById<TextView>(R.id.tvYear).text = String.format("%s %s", if (userBean.yearLevel == null) "" else userBean.yearLevel,
                if (userBean.constellation == null) "" else userBean.constellation)
        findViewById<TextView>(R.id.tvCity).text = String.format("%s %s", if (userBean.city == null) "" else userBean.city,
                if (userBean.registerTime == null) "" else userBean.registerTime)
        findViewById<TextView>(R.id.tvIntro).text = if (userBean.intro == null) "" else userBean.intro
        // Created sheets are cleared before the refill, so a null musicSheetList empties the list
        // and the count shows (0).
        sheetList.clear()
        if (userBean.musicSheetList != null) {
            for (bean in userBean.musicSheetList!!) {
                sheetList.add(bean)
            }
        }
        sheetListAdapter?.notifyDataSetChanged()
        // The count is read from sheetList after the refill, not from the response.
        findViewById<TextView>(R.id.tvCreateNum).text = String.format(AppUtils.getString(R.string.tips_create_song_sheet) + "(%s)", sheetList.size)
        // When collectMusicSheetList is null, the collect count label and the collect list keep
        // their previous contents.
        if (userBean.collectMusicSheetList != null) {
            findViewById<TextView>(R.id.tvCollectNum).text = String.format(AppUtils.getString(R.string.tips_collect_song_sheet) + "(%s)", userBean.collectMusicSheetList!!.size)
            collectList.clear()
            collectList.addAll(userBean.collectMusicSheetList!!)
            collectAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 关注歌手
     */
    private fun followSinger(id: String?) {
        // Sends a follow request with the flag "1"; the response goes to a listener object built
        // with this activity.
        HttpRequest.send(HttpManager.request().followSinger(id, "1"), PersonalMainActivityFollowSingerClosure(this))
    }
}
