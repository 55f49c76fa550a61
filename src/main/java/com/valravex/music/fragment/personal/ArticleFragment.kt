/*
 * Shows a paged list of posts in a fragment, pulled from one of three server lists picked by
 * mtype: one user's own posts, collected posts or liked posts. onCreate reads the user id and type
 * from the arguments. initView builds the adapter that binds each RecomBean into a row. initData
 * wires pull-to-refresh and load-more to getDynamicListselect and loads the first page. The three
 * loaders share pageNum and albumList: a refresh resets to page 1 and replaces the rows, a
 * load-more moves to the next page and appends, and a failed load-more steps the page back so the
 * same page is asked for again. Rows owned by the logged-in user get delete and visibility-change
 * actions.
 */
package com.valravex.music.fragment.personal

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.UpdateDynamicVisibilityActivity
import com.valravex.music.activity.home.PublishDynamicActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.RelevanceObjBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.custom.MusicMvView
import com.valravex.music.fragment.NewBaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupMusicDynamic
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.adapter.ImageListAdapter
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader

/**
 * 文章
 * A simple [Fragment] subclass.
 * Use the [ArticleFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ArticleFragment : NewBaseFragment() {
    var rvRadioStation: RecyclerView? = null
    var refreshRadio: SmartRefreshLayout? = null
    /**
     * Empty-state layout, made visible whenever a load fails, the server reports an error or a
     * page comes back with no items.
     */
    var lll: LinearLayout? = null
    /**
     * Created in initData; only its click listener is set in this class.
     */
    private var popupMusicDetail: PopupMusicDynamic? = null

    /**
     * Backs albumAdapter: a refresh replaces its contents, a load-more appends to it, and delForum
     * removes single entries.
     */
    internal val albumList = ArrayList<RecomBean>()
    /**
     * Screen width minus 90dp, handed to every row's image grid; e.g. a 1080px screen at density 3
     * gives 1080 - 270 = 810.
     */
    private var imgWidth = 0
    /**
     * 1-based number of the page most recently requested; read and changed by all three loaders.
     */
    internal var pageNum = 1
    var albumAdapter: BaseRecyclerAdapter<RecomBean>? = null

    /**
     * User id from the arguments, or "" when none was given; it picks the request key in
     * getDynamicList and whether owner actions and the publish entry are shown.
     */
    var mid: String = ""
    /**
     * Picks the loader in getDynamicListselect; a value other than 0, 1 or 2 makes refresh and
     * load-more request nothing.
     */
    var mtype = 0 //0：个人动态；1：收藏；2：点赞
    /**
     * Publish entry, visible only when mid equals the logged-in user's id; the row binder declares
     * its own tvName, which hides this one inside it.
     */
    var tvName: TextView? = null

    override fun layoutID(): Int {
        return R.layout.fragment_history_radio_station2
    }

    override fun initView(view: View) {
        refreshRadio = view.findViewById<View>(R.id.refresh_layout) as SmartRefreshLayout
        rvRadioStation = view.findViewById(R.id.rv_radio)
        lll = view.findViewById(R.id.empty_layout)
        tvName = view.findViewById(R.id.tvName)
        rvRadioStation?.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        // Computed before the adapter is built so every bound row uses the same width.
        imgWidth = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(90f)
        albumAdapter = BaseRecyclerAdapter<RecomBean>(albumList, R.layout.london_item_layout, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val llAlbumRoot = viewHolder.getCurrentView<RelativeLayout>(R.id.llAlbumRoot)
                val iv_avatar = viewHolder.getCurrentView<RoundedImageView>(R.id.iv_cover)
                val iv_head = viewHolder.getCurrentView<RoundedImageView>(R.id.iv_head)
                val recyclerImgList = viewHolder.getCurrentView<RecyclerView>(R.id.recyclerImgList)
                val llVideo = viewHolder.getCurrentView<FrameLayout>(R.id.llVideo)

                val tvDel = viewHolder.getCurrentView<TextView>(R.id.tvDel)
                val tvchange = viewHolder.getCurrentView<TextView>(R.id.tvchange)
                val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                val tvsinger = viewHolder.getCurrentView<TextView>(R.id.tvsinger)
                val tvplay = viewHolder.getCurrentView<TextView>(R.id.tvplay)
                val tvcomment = viewHolder.getCurrentView<TextView>(R.id.tvcomment)
                val tvlike = viewHolder.getCurrentView<TextView>(R.id.tvlike)
                val mv_all = viewHolder.getCurrentView<MusicMvView>(R.id.mv_all)

                // position indexes albumList directly, so the list and the adapter must stay in
                // step; every loader calls notifyDataSetChanged after changing the list.
                val bean = albumList[position]
                // Builds the music card from the related-object fields, but takes the id from the
                // music id; the card is filled only when that id is non-empty.
                val musicText = RelevanceObjBean()
                musicText.objType = bean.getRelateType().toString()
                musicText.id = bean.getMusicId()
                musicText.name = bean.getRelateName()
                musicText.img = bean.getRelateImg()
                musicText.singerName = bean.getRelateSingerName()
                if (!TextUtils.isEmpty(bean.getMusicId())) {
                    mv_all.showData(musicText)
                }

                // Null or empty text becomes "" so the row's text is always overwritten.
                tvName.setText(if (!TextUtils.isEmpty(bean.getSingerName())) bean.getSingerName() else "")
                tvsinger.setText(if (!TextUtils.isEmpty(bean.getContent())) bean.getContent() else "")
                if (!TextUtils.isEmpty(bean.getCreateTime())) {
                    // The !! holds because the empty check above rules out null.
                    tvplay.setText(AppUtils.splitTime(bean.getCreateTime()!!))
                }
                // "%s" turns the count into text whatever its type.
                tvcomment.setText(String.format("%s", bean.getCommentCount()))
                tvlike.setText(String.format("%s", bean.getLikeCount()))
                if (!TextUtils.isEmpty(bean.getHeadImg())) {
                    // context!! throws if the fragment is no longer attached when a row is bound.
                    ImageLoader.showImage(context!!, bean.getHeadImg()!!, iv_head)
                }
                // Owner actions stay hidden with no logged-in user or no mid; otherwise they show
                // only when the user id equals the text form of the post's userId, e.g. userId 42
                // matches "42".
                if (MyApp.userBean == null || TextUtils.isEmpty(mid)) {
                    tvDel.visibility = View.GONE
                    tvchange.visibility = View.GONE
                } else {
                    if (TextUtils.equals(MyApp.userBean?.id, java.lang.String.valueOf(bean.getUserId()))) {
                        tvDel.visibility = View.VISIBLE
                        tvchange.visibility = View.VISIBLE
                    } else {
                        tvDel.visibility = View.GONE
                        tvchange.visibility = View.GONE
                    }
                }

                // Images arrive as one comma-joined string: "a.jpg,b.jpg" gives two entries,
                // "a.jpg" gives one, and null or "" gives none.
                val imgList = ArrayList<String>()
                if (!TextUtils.isEmpty(bean.getImages()) && bean.getImages()!!.contains(",")) {
                    val temp = bean.getImages()!!.split(",")
                    if (temp.isNotEmpty()) {
                        imgList.addAll(temp)
                    }
                } else {
                    if (!TextUtils.isEmpty(bean.getImages())) {
                        imgList.add(bean.getImages()!!)
                    }
                }

                // Content type 2 shows the video cover and hides the grid; any other type shows a
                // three-column image grid, hidden again when there are no images.
                if (bean.getContentType() == 2) {
                    recyclerImgList.visibility = View.GONE
                    llVideo.visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(bean.getVideoCover())) {
                        ImageLoader.showImage(context!!, bean.getVideoCover(), iv_avatar)
                    }
                } else {
                    recyclerImgList.visibility = View.VISIBLE
                    llVideo.visibility = View.GONE
                    if (imgList.isNotEmpty()) {
                        // A new layout manager and adapter are set on every bind, so a recycled
                        // row never keeps the previous row's images.
                        recyclerImgList.setLayoutManager(GridLayoutManager(context!!, 3))
                        val otherAdapter = ImageListAdapter(context!!, imgList)
                        otherAdapter.isShowDel(false)
                        otherAdapter.setWid(imgWidth)
                        recyclerImgList.setAdapter(otherAdapter)
                        recyclerImgList.isFocusable = false
                    } else {
                        recyclerImgList.visibility = View.GONE
                    }
                }

                //条目点击
                llAlbumRoot.setOnClickListener(ArticleFragmentInitViewOnItemViewBindingClosure1x1(this@ArticleFragment, position, bean))

                //播放视频
                llVideo.setOnClickListener(ArticleFragmentInitViewOnItemViewBindingClosure1x2(this@ArticleFragment, position, bean))

                //删除
                tvDel.setOnClickListener {
                    // Confirmation dialog; the callback object gets the fragment and this row's
                    // bean.
                    CustomDialog.showBaseView(
                        context!!, AppUtils.getString(R.string.delete_tip),
                        ArticleFragmentInitViewOnItemViewBindingClosure1x3x1(this@ArticleFragment, bean)
                    )
                }

                //权限修改
                tvchange.setOnClickListener {
                    // The post id travels as text under "dynamicId".
                    val bundle = Bundle()
                    bundle.putString("dynamicId", java.lang.String.valueOf(bean.getId()))
                    startActivity(UpdateDynamicVisibilityActivity::class.java, bundle)
                }
            }
        })
        rvRadioStation?.setAdapter(albumAdapter)
        // Opens the publish screen with code 3 and type 1.
        tvName?.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("code", 3)
            bundle.putInt("type", 1)
            startActivity(PublishDynamicActivity::class.java, bundle)
        }
    }

    /**
     * Uses refreshRadio and tvName, which initView assigns; if they are still null, the ?. calls
     * do nothing.
     */
    override fun initData() {
        refreshRadio?.setOnRefreshListener { refreshLayout: RefreshLayout -> getDynamicListselect(false) }
        refreshRadio?.setOnLoadMoreListener { refreshLayout: RefreshLayout -> getDynamicListselect(true) }
        // First load, always from page 1.
        getDynamicListselect(false)

        popupMusicDetail = PopupMusicDynamic(context!!, 0)
        popupMusicDetail?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(resID: Int?) {
                // Result 1 closes the popup and reloads from page 1, result 5 only closes it, and
                // any other value is ignored.
                if (resID != null && resID == 1) {
                    popupMusicDetail?.dismiss()
                    getDynamicListselect(false)
                } else if (resID != null && resID == 5) {
                    popupMusicDetail?.dismiss()
                }
            }

        }
        // With no logged-in user the id is null, which never equals mid, so the publish entry
        // stays hidden.
        if (TextUtils.equals(MyApp.userBean?.id, mid)) {
            tvName?.visibility = View.VISIBLE
        } else {
            tvName?.visibility = View.GONE
        }
    }

    /**
     * isLoad true means append the next page and false means reload from page 1; the chosen loader
     * reads and updates the shared pageNum.
     */
    private fun getDynamicListselect(isLoad: Boolean) {
        when (mtype) {
            0 -> getDynamicList(isLoad)
            1 -> getcollectdynamiclist(isLoad)
            2 -> getlikedynamiclist(isLoad)
        }
    }

    /**
     * Liked posts; the page handling and list updates match the other two loaders.
     */
    private fun getlikedynamiclist(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().getlikedynamiclist(pageNum.toString(), PageBean.defSize.toString()),
                object : BaseObservableSubscriber<ResultBean<BaseBean<List<RecomBean>>>>() {
                    override fun onSuccess(response: ResultBean<BaseBean<List<RecomBean>>>) {
                        // Stops the refresh or load-more spinner before any branch, so it ends
                        // however the response turns out.
                        finishRefresh(refreshRadio)
                        if (response.isSuccess()) {
                            // A non-empty page: hides the empty state, clears the rows first on a
                            // refresh, then appends.
                            if (response.data != null && response.data?.list != null && response.data?.list?.size!! > 0) {
                                lll?.visibility = View.GONE
                                if (!isLoad) {
                                    albumList.clear()
                                }
                                response.data?.list?.let { albumList.addAll(it) }
                                albumAdapter?.notifyDataSetChanged()
                                // Load-more turns off once the rows reach the server total; e.g.
                                // with total 25 and rows 20 it stays on, at 25 it turns off.
                                if (response.data != null && albumList.size == response.data?.total) {
                                    refreshRadio?.setEnableLoadMore(false)
                                } else {
                                    refreshRadio?.setEnableLoadMore(true)
                                }
                            } else {
                                // An empty page clears the rows only on a refresh; on a load-more
                                // the old rows stay but the empty layout is still shown.
                                if (!isLoad) {
                                    albumList.clear()
                                    albumAdapter?.notifyDataSetChanged()
                                }
                                lll?.visibility = View.VISIBLE
                            }
                        } else {
                            // Server error: a load-more steps pageNum back so the next attempt
                            // asks for the same page.
                            if (isLoad) pageNum--
                            lll?.visibility = View.VISIBLE
                            ToastUtils.showShort(response.msg)
                        }
                    }

                    // Transport failure gets the same page rollback as a server error, plus a
                    // message and the empty layout.
                    override fun onFailed(msg: String?) {
                        if (isLoad) pageNum--
                        finishRefresh(refreshRadio)
                        ToastUtils.showShort(msg)
                        lll?.visibility = View.VISIBLE
                    }
                })
    }

    /**
     * Collected posts; the same page and list handling as getlikedynamiclist, only the endpoint
     * differs.
     */
    private fun getcollectdynamiclist(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().getcollectdynamiclist(pageNum.toString(), PageBean.defSize.toString()),
                object : BaseObservableSubscriber<ResultBean<BaseBean<List<RecomBean>>>>() {
                    override fun onSuccess(response: ResultBean<BaseBean<List<RecomBean>>>) {
                        finishRefresh(refreshRadio)
                        if (response.isSuccess()) {
                            if (response.data != null && response.data?.list != null && response.data?.list?.size!! > 0) {
                                lll?.visibility = View.GONE
                                if (!isLoad) {
                                    albumList.clear()
                                }
                                response.data?.list?.let { albumList.addAll(it) }
                                albumAdapter?.notifyDataSetChanged()
                                if (response.data != null && albumList.size == response.data?.total) {
                                    refreshRadio?.setEnableLoadMore(false)
                                } else {
                                    refreshRadio?.setEnableLoadMore(true)
                                }
                            } else {
                                if (!isLoad) {
                                    albumList.clear()
                                    albumAdapter?.notifyDataSetChanged()
                                }
                                lll?.visibility = View.VISIBLE
                            }
                        } else {
                            if (isLoad) pageNum--
                            lll?.visibility = View.VISIBLE
                            ToastUtils.showShort(response.msg)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        if (isLoad) pageNum--
                        finishRefresh(refreshRadio)
                        ToastUtils.showShort(msg)
                        lll?.visibility = View.VISIBLE
                    }
                })
    }

    /**
     * A user's own or another user's posts; also pages through the shared pageNum.
     */
    private fun getDynamicList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        // The key is "" when the logged-in user views their own posts, and mid otherwise; e.g.
        // user "7" with mid "7" sends "", mid "9" sends "9", and with no user mid is sent as is.
        var key = ""
        if (MyApp.userBean == null || TextUtils.isEmpty(mid)) {
            key = mid
        } else {
            if (TextUtils.equals(MyApp.userBean?.id, mid)) {
                key = ""
            } else {
                key = mid
            }
        }
        HttpRequest.send(HttpManager.request().getmydynamiclist(key,
                pageNum.toString(), PageBean.defSize.toString()),
                object : BaseObservableSubscriber<ResultBean<BaseBean<List<RecomBean>>>>() {
                    override fun onSuccess(response: ResultBean<BaseBean<List<RecomBean>>>) {
                        finishRefresh(refreshRadio)
                        if (response.isSuccess()) {
                            if (response.data != null && response.data?.list != null && response.data?.list?.size!! > 0) {
                                lll?.visibility = View.GONE
                                if (!isLoad) {
                                    albumList.clear()
                                }
                                response.data?.list?.let { albumList.addAll(it) }
                                albumAdapter?.notifyDataSetChanged()
                                if (response.data != null && albumList.size == response.data?.total) {
                                    refreshRadio?.setEnableLoadMore(false)
                                } else {
                                    refreshRadio?.setEnableLoadMore(true)
                                }
                            } else {
                                if (!isLoad) {
                                    albumList.clear()
                                    albumAdapter?.notifyDataSetChanged()
                                }
                                lll?.visibility = View.VISIBLE
                            }
                        } else {
                            if (isLoad) pageNum--
                            lll?.visibility = View.VISIBLE
                            ToastUtils.showShort(response.msg)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        if (isLoad) pageNum--
                        finishRefresh(refreshRadio)
                        ToastUtils.showShort(msg)
                        lll?.visibility = View.VISIBLE
                    }
                })
    }

    /**
     * Reads the arguments before the view is built; missing keys fall back to "" and 0, so with no
     * type given the own-posts list loads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mid = requireArguments().getString(ARG_SINGER_ID, "")
            mtype = requireArguments().getInt(ARG_SINGER_TYPE, 0)
        }
    }

    /**
     * 删除帖子
     */
    fun delForum(forumBean: RecomBean) {
        // On success the post is removed from albumList by equality and the list redrawn; the
        // server message is shown in both cases, and pageNum is left unchanged.
        HttpRequest.send(HttpManager.request().deletedynamic(forumBean.getId().toString()),
                object : BaseObservableSubscriber<ResultBean<String?>>() {
                    override fun onSuccess(response: ResultBean<String?>) {
                        ToastUtils.showShort(response.msg)
                        if (response.isSuccess()) {
                            albumList.remove(forumBean)
                            albumAdapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onFailed(msg: String?) {
                        ToastUtils.showShort(msg)
                    }
                })
    }

    /**
     * The one-argument newInstance stores no type, so onCreate's default of 0 applies.
     */
    companion object {
        private const val ARG_SINGER_ID = "singerId"
        private const val ARG_SINGER_TYPE = "singertype"

        @JvmStatic
        fun newInstance(singerId: String): ArticleFragment {
            val fragment = ArticleFragment()
            val args = Bundle()
            args.putString(ARG_SINGER_ID, singerId)
            fragment.arguments = args
            return fragment
        }

        /**
         * type becomes mtype: 0 for posts, 1 for collected, 2 for liked.
         */
        @JvmStatic
        fun newInstance(singerId: String, type: Int): ArticleFragment {
            val fragment = ArticleFragment()
            val args = Bundle()
            args.putString(ARG_SINGER_ID, singerId)
            args.putInt(ARG_SINGER_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }
}
