/*
 * Shows a paged, pull-to-refresh list of star forum posts and sends taps on them to the profile,
 * video and detail screens. initData wires refresh and load-more to forumList, which fetches one
 * page over HTTP, fills the shared forumList and redraws forumAdapter. initView builds that
 * adapter, whose bind callback reads each post from forumList by position. pageNum is moved before
 * each request and moved back when a load-more fails. A result hook registered in initView reloads
 * page one when the detail screen returns RESULT_OK.
 */
package com.valravex.music.fragment.dynamic

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.R
import com.valravex.music.activity.VideoActivity
import com.valravex.music.activity.home.StarForumDetailActivity
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.custom.MusicMvView
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.StyleUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.adapter.ImageListAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader

class StarForumFragment : BaseFragment() {
    /**
     * Backing list for forumAdapter. forumList replaces it on refresh and appends to it on
     * load-more, and every bind and click callback reads it by position, so each change is
     * followed by notifyDataSetChanged.
     */
    internal val forumList = ArrayList<ForumBean>()

    // TODO: Rename and change types of parameters
    private var param1: String? = null

    /**
     * Null until initView builds it, which is why forumList calls it with a safe call.
     */
    private var forumAdapter: BaseRecyclerAdapter<ForumBean>? = null
    /**
     * One-based page number sent to the server; forumList sets it to 1 for a refresh and
     * increments it for a load-more.
     */
    private var pageNum = 1
    /**
     * Width handed to each post's image grid adapter: the app screen width minus 90dp, e.g. a
     * 1080px screen at density 3 gives 1080 - 270 = 810px.
     */
    private var imgWidth = 0
    override fun initView() {
        view!!.findViewById<RecyclerView>(R.id.rvForumEvaluate)
            .setLayoutManager(LinearLayoutManager(activity))
        imgWidth = ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(90f)
        // Registers the launcher that startActivityToResult uses in the detail click below. A
        // RESULT_OK return reloads from page 1, dropping any pages loaded beyond it.
        initRegisterForResult { result ->
            if (result!=null&&result.resultCode == Activity.RESULT_OK) {
                forumList(false)
            }
        }
        forumAdapter =
            BaseRecyclerAdapter(forumList, R.layout.view_forum_star_list, object : OnBindViewListener {
                // Views are recycled, so each branch below sets visibility both ways rather than
                // only showing what the current post needs.
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val detailView = viewHolder.getCurrentView<RelativeLayout>(R.id.rlBottom)
                    val linContent = viewHolder.getCurrentView<LinearLayout>(R.id.linContent)
                    val nextLayout = viewHolder.getCurrentView<RelativeLayout>(R.id.rlNex)
                    val imageRecycler = viewHolder.getCurrentView<RecyclerView>(R.id.recyclerImg)
                    val singerHeadView = viewHolder.getCurrentView<RoundedImageView>(R.id.imgHead)
                    val singerNameText = viewHolder.getCurrentView<TextView>(R.id.tvFansName)
                    val createTimeText = viewHolder.getCurrentView<TextView>(R.id.tvTime)
                    val contentText = viewHolder.getCurrentView<TextView>(R.id.tvContent)
                    val imgHeadNext =
                        viewHolder.getCurrentView<RoundedImageView>(R.id.imgHeadNext)
                    val headDressImg = viewHolder.getCurrentView<ImageView>(R.id.imgDress)
                    val imgNextDress = viewHolder.getCurrentView<ImageView>(R.id.imgNextDress)
                    val tvNextVip = viewHolder.getCurrentView<TextView>(R.id.tvNextVip)
                    val tvNextNickname = viewHolder.getCurrentView<TextView>(R.id.tvNextNickname)
                    val tvNextContent = viewHolder.getCurrentView<TextView>(R.id.tvNextContent)
                    val commentNumText = viewHolder.getCurrentView<TextView>(R.id.tvCommentNum)
                    val likeNumText = viewHolder.getCurrentView<TextView>(R.id.tvHotNum)
                    val fileImg = viewHolder.getCurrentView<RoundedImageView>(R.id.imgMv)
                    val fileLayout = viewHolder.getCurrentView<FrameLayout>(R.id.flFile)
                    // The comment and like icons are tinted through StyleUtils on every bind and
                    // placed left of their counts; this also resets the like icon before the liked
                    // check below.
                    val drawable = ContextCompat.getDrawable(activity!!, R.mipmap.icon_pinglun)
                    StyleUtils.colorFilter(drawable)
                    val drawableLike = ContextCompat.getDrawable(activity!!, R.mipmap.icon_dz)
                    StyleUtils.colorFilter(drawableLike)
                    commentNumText.setCompoundDrawablesWithIntrinsicBounds(
                        drawable,
                        null,
                        null,
                        null
                    )
                    likeNumText.setCompoundDrawablesWithIntrinsicBounds(
                        drawableLike,
                        null,
                        null,
                        null
                    )
                    viewHolder.getCurrentView<MusicMvView>(R.id.musisMvView)
                        .showData(forumList.get(position).musicAlbumMvTypeListVOList)
                    val allNextList = forumList.get(position).commentList
                    // Only the first comment is previewed; a null or empty commentList hides the
                    // whole preview block.
                    if (allNextList?.isNotEmpty() == true) {
                        nextLayout.visibility = View.VISIBLE
                        ImageLoader.showImage(
                            requireActivity(),
                            allNextList[0].headImg,
                            R.drawable.icon_mrtx,
                            imgHeadNext
                        )
                        ImageLoader.showNextHeadDressImage(
                            requireActivity(),
                            allNextList.get(0).headImgDress, 2, imgNextDress
                        )
                        // The VIP label is hidden only when both level names are empty. In Zw mode
                        // it falls back to levelName when levelNameZw is null, e.g. levelName "V3"
                        // with levelNameZw null shows "V3".
                        if (TextUtils.isEmpty(allNextList[0].levelName) && TextUtils.isEmpty(
                                allNextList[0].levelNameZw
                            )
                        ) {
                            tvNextVip.visibility = View.GONE
                        } else {
                            tvNextVip.visibility = View.VISIBLE
                            if (AppUtils.isZw()) {
                                tvNextVip.text =
                                    if (allNextList[0].levelNameZw == null) allNextList[0].levelName else allNextList[0].levelNameZw
                            } else {
                                tvNextVip.text = allNextList[0].levelName
                            }
                        }
                        tvNextNickname.text = allNextList[0].nickname
                        tvNextContent.text = allNextList[0].content
                    } else {
                        nextLayout.visibility = View.GONE
                    }
                    //是否点过赞
                    if (forumList[position].like != null && forumList[position].like == 1) {
                        likeNumText.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(activity!!, R.drawable.icon_ydz),
                            null,
                            null,
                            null
                        )
                    }
                    // Type 0 shows file as an image grid. Any other type hides the grid and shows
                    // only the first entry of splitImgs(file) as a cover in fileLayout.
                    if (forumList[position].type == 0) {
                        imageRecycler.visibility = View.VISIBLE
                        fileLayout.visibility = View.GONE
                        if (forumList[position].file != null && !TextUtils.isEmpty(forumList[position].file)) {
                            val list = ArrayList<String>()
                            val file = forumList[position].file
                            // file holds comma-separated entries: "a.jpg,b.jpg" gives two grid
                            // cells, and a value with no comma gives one.
                            if (file?.contains(",") == true) {
                                val array: Array<String> = file.split(",").toTypedArray()
                                list.addAll(array)
                            } else {
                                list.add(file ?: "")
                            }
                            // A new three-column GridLayoutManager and ImageListAdapter are made
                            // on each bind, with the delete and number overlays turned off.
                            imageRecycler.setLayoutManager(
                                GridLayoutManager(
                                    activity,
                                    3
                                )
                            )
                            val adapter = ImageListAdapter(activity!!, list)
                            adapter.setWid(imgWidth)
                            adapter.setGridCount(3)
                            adapter.isShowDel(false)
                            adapter.isShowNum(false)
                            imageRecycler.setAdapter(adapter)
                            // Made non-focusable so the nested grid does not take focus inside the
                            // outer list.
                            imageRecycler.isFocusable = false
                        } else {
                            imageRecycler.visibility = View.GONE
                        }
                    } else {
                        imageRecycler.visibility = View.GONE
                        val mvList: List<String> =
                            AppUtils.splitImgs(forumList[position].file)
                        if (mvList.isNotEmpty()) {
                            fileLayout.visibility = View.VISIBLE
                            ImageLoader.showImage(requireActivity(), mvList[0], fileImg)
                        } else {
                            fileLayout.visibility = View.GONE
                        }
                    }

                    ImageLoader.showHeadDressImage(
                        requireActivity(),
                        forumList[position].headImgDress, 2, headDressImg
                    )
                    ImageLoader.showImage(
                        requireActivity(),
                        forumList[position].singerHeadImg,
                        R.drawable.icon_mrtx,
                        singerHeadView
                    )
                    singerNameText.setText(forumList[position].singerName)
                    createTimeText.setText(AppUtils.splitTime(forumList[position].createTime))
                    contentText.setText(forumList[position].content)
                    commentNumText.setText(AppUtils.formatPlayNum(forumList[position].commentNum))
                    // likeNum is turned into a string before formatPlayNum, matching commentNum,
                    // which is passed as it is.
                    likeNumText.setText(AppUtils.formatPlayNum(forumList[position].likeNum.toString()))
                    // These listeners capture the bind-time position and read forumList[position]
                    // when tapped.
                    singerHeadView.setOnClickListener(object :IClickListener{
                        override fun onClickView(v: View?) {
                            val bundle = Bundle()
                            bundle.putString("id", forumList[position].userId.toString())
                            startActivity(
                                PersonalMainActivity::class.java,
                                bundle
                            )
                        }
                    })
                    imgHeadNext.setOnClickListener(object : IClickListener{
                        override fun onClickView(v: View?) {
                            // Re-reads commentList at tap time and ignores the tap when it is null
                            // or empty.
                            val allNextList1 = forumList[position].commentList
                            if (allNextList1?.isNotEmpty() == true) {
                                val bundle = Bundle()
                                bundle.putString("id", allNextList1[0].userId.toString())
                                startActivity(
                                    PersonalMainActivity::class.java,
                                    bundle
                                )
                            }
                        }
                    })
                    likeNumText.setOnClickListener(object : IClickListener{
                        override fun onClickView(v: View?) {
                            // Sends the like request for this post and passes its count view along
                            // to the request callback.
                            likeSinger(forumList[position], likeNumText)
                        }
                    })
                    fileLayout.setOnClickListener(object : IClickListener{
                        override fun onClickView(v: View?) {
                            val bundle = Bundle()
                            val mvList: List<String> =
                                AppUtils.splitImgs(forumList[position].file)
                            // The path is the second entry of splitImgs(file), a comma, then the
                            // first entry. If splitImgs returns [A, B], VideoActivity gets "B,A".
                            bundle.putString(
                                "path",
                                mvList[1].toString() + "," + mvList[0]
                            )
                            startActivity(
                                VideoActivity::class.java,
                                bundle
                            )
                        }
                    })
                    detailView.setOnClickListener(object : IClickListener{
                        override fun onClickView(v: View?) {
                            val bundle = Bundle()
                            bundle.putString("id", forumList[position].id)
                            // Goes through the launcher registered in initView, so a RESULT_OK
                            // return from the detail screen triggers the page-one reload.
                            startActivityToResult(
                                StarForumDetailActivity::class.java,
                                bundle
                            )
                        }
                    })
                }
            })
        // The RecyclerView is looked up by id again on each use instead of being kept in a field.
        view!!.findViewById<RecyclerView>(R.id.rvForumEvaluate).setAdapter(forumAdapter)
        view!!.findViewById<RecyclerView>(R.id.rvForumEvaluate).setFocusable(false)
    }

    /**
     * Layout that supplies the rvForumEvaluate list and the refresh container used throughout.
     */
    override fun layoutID(): Int = R.layout.fragment_star_forum

    /**
     * Pull-down refreshes from page 1, pull-up loads the next page, and page 1 is requested right
     * away.
     */
    override fun initData() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnRefreshListener({ refreshLayout -> forumList(false) })
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnLoadMoreListener({ refreshLayout -> forumList(true) })
        forumList(false)
    }

    /**
     * Reads param1 from the arguments bundle that newInstance fills.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    /**
     * Argument key for param1. It is an instance property, so newInstance reaches it through the
     * apply receiver of the new fragment.
     */
    private val ARG_PARAM1 = "param1"

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment StarForumFragment.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String) =
            StarForumFragment().apply {
                // The arguments are set before the fragment is attached, so onCreate can read them
                // back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }

    //点赞
    internal fun likeSinger(data: ForumBean?, hot: TextView?) {
        // Sends the post id, or an empty string when data or its id is null, together with "0".
        // hot is force-unwrapped, so a null view throws here.
        HttpRequest.send(
            HttpManager.request().likeSinger(data?.id.orEmpty(), "0"),
            StarForumFragmentLikeSingerClosure(this, data, hot!!, requireActivity())
        )
    }

    /**
     * isLoad true fetches the next page and appends it; false restarts at page 1 and replaces the
     * list. pageNum changes before the request so both callbacks can undo a load-more, e.g. on
     * page 3 a load-more asks for 4, and a failure puts it back to 3.
     */
    fun forumList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().starForumList(pageNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<ForumBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<ForumBean>>>) {
                    // Drops a response that arrives after the fragment lost its activity or view.
                    if (activity == null || view == null) return
                    // Stops the refresh or load-more animation before the list is touched,
                    // whatever the outcome.
                    finishRefresh(view!!.findViewById(R.id.refresh))
                    if (t.isSuccess) {
                        if (!isLoad) {
                            forumList.clear()
                        }
                        // A null data or list appends nothing but still redraws.
                        forumList.addAll(t.data?.list ?: listOf())
                        forumAdapter?.notifyDataSetChanged()
                        // Load-more turns off once the list size equals the server total, e.g.
                        // total 25 with 25 held turns it off and 20 held keeps it on. A null total
                        // never matches, so load-more stays on.
                        val isLoadAll = t.data?.total == forumList.size
                        if (isLoadAll) {
                            view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
                                .setEnableLoadMore(false)
                        } else {
                            view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
                                .setEnableLoadMore(true)
                        }
                    } else {
                        // A server-side error undoes the load-more increment so the same page is
                        // asked for next time.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // The counter is rolled back before the view check, so it stays right even
                    // when the view is gone.
                    if (isLoad) pageNum--
                    if (view == null) return
                    finishRefresh(view!!.findViewById(R.id.refresh))
                    ToastUtils.showShort(t)
                }
            })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only forwards to the superclass; results from the detail screen come through the
        // launcher registered in initView.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
