/*
 * Shows a paged, pull-to-refresh list of comments fetched through getMyCommentList with type "4".
 * Each row shows the author, the comment text and date, and the track it refers to. Tapping the
 * track opens StarForumDetailActivity, and the delete button removes the comment after a
 * confirmation dialog. initView builds the adapter over contentList and attaches it to the
 * RecyclerView, then initData wires refresh and load-more and fetches the first page. commentList
 * and delComment both change contentList and then notify the adapter, and pageNum is shared by the
 * refresh and load-more paths.
 */
package com.valravex.music.fragment.personal

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valravex.music.R
import com.valravex.music.activity.home.StarForumDetailActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader

class CommenIremFragment : BaseFragment() {

    /**
     * Filled in onCreate from the arguments Bundle under the ARG_PARAM1 key.
     */
    private var param1: String? = null

    /**
     * This is an instance property, not a companion constant, so newInstance reaches it through
     * the apply receiver of the new fragment.
     */
    val ARG_PARAM1 = "param1";

    /**
     * The adapter is built over this list, and every load or delete changes it in place and then
     * calls notifyDataSetChanged.
     */
    var contentList = ArrayList<ForumBean>()
    var contentAdapter: BaseRecyclerAdapter<ForumBean>? = null
    /**
     * One-based page index: reset to 1 on refresh, raised by one on load-more, and lowered again
     * if a load-more request fails.
     */
    private var pageNum = 1

    override fun initView() {
        contentAdapter =
            BaseRecyclerAdapter(contentList, R.layout.comment_music_item_layout, object :
                OnBindViewListener {
                // Every value is read from contentList at the bound position, so the list must
                // already hold the item when the adapter asks for it.
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val tvDelete = viewHolder.getCurrentView<TextView>(R.id.tvDelete)
                    val linMusic = viewHolder.getCurrentView<LinearLayout>(R.id.linMusic)

                    val imgHead = viewHolder.getCurrentView<RoundedImageView>(R.id.imgHead)
                    val imgPic = viewHolder.getCurrentView<RoundedImageView>(R.id.imgPic)

                    val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                    val tvDate = viewHolder.getCurrentView<TextView>(R.id.tvDate)
                    val tvContent = viewHolder.getCurrentView<TextView>(R.id.tvContent)

                    val tvMusicName = viewHolder.getCurrentView<TextView>(R.id.tvMusicName)
                    val tvSinger = viewHolder.getCurrentView<TextView>(R.id.tvSinger)

                    // Only the first entry that splitImgs returns from the file field is shown as
                    // the picture.
                    ImageLoader.showImage(
                        requireActivity() as Activity,
                        AppUtils.splitImgs(contentList[position].file)[0],
                        imgPic
                    )

                    ImageLoader.showImage(
                        requireActivity() as Activity,
                        contentList[position].headImg,
                        imgHead
                    )

                    tvName.text = contentList[position].nickname
                    tvContent.text = contentList[position].content
                    tvDate.text = AppUtils.splitTime(contentList[position].createTime)

                    // In this branch a non-null Zw field wins. For example, a null objNameZw shows
                    // objName, while a non-null singerNameZw replaces singerName.
                    if (AppUtils.isZw()) {
                        var objNameZw = contentList[position].objNameZw
                        tvMusicName.text = if (objNameZw == null) {
                            contentList[position].objName
                        } else {
                            objNameZw
                        }

                        var singerNameZw = contentList[position].singerNameZw
                        tvSinger.text = if (singerNameZw == null) {
                            contentList[position].singerName
                        } else {
                            singerNameZw!!
                        }
                    } else {
                        tvMusicName.text = contentList[position].objName
                        tvSinger.text = contentList[position].singerName
                    }

                    // The listener captures position at bind time. notifyDataSetChanged after a
                    // delete rebinds the rows, so the captured positions match the list again.
                    linMusic.setOnClickListener(object : IClickListener {
                        override fun onClickView(view: View?) {
                            var bundle = Bundle()
                            bundle.putString("id", contentList[position].objId)
                            startActivity(StarForumDetailActivity::class.java, bundle)
                        }
                    })

                    // The dialog reports the user's choice through the callback. Only a value of 1
                    // starts the delete, and null or any other value does nothing.
                    tvDelete.setOnClickListener { v ->
                        CustomDialog.showBaseView(
                            requireActivity() as Context,
                            AppUtils.getString(R.string.delete_tip),
                            object : OnCallback<Int> {
                                override fun callback(t: Int?) {
                                    if (t != null && t == 1) {
                                        delComment(contentList[position])
                                    }
                                }
                            })
                    }
                }
            })
        requireView().findViewById<RecyclerView>(R.id.rvContent).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvContent).adapter = contentAdapter
    }

    /**
     * The listeners are registered before the first fetch. A pull reloads from page 1, and
     * load-more asks for the next page.
     */
    override fun initData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic).setOnRefreshListener {
            commentList(false)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic).setOnLoadMoreListener {
            commentList(true)
        }
        commentList(false)
    }

    override fun layoutID(): Int {
        return R.layout.fragment_comment_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment CommenIremFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            CommenIremFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }

    /**
     * isLoad selects the mode. With false, the list is cleared on success and page 1 replaces it.
     * With true, the next page is appended. For example, after pages 1 and 2 pageNum is 2, and a
     * failed load-more for page 3 sets it back to 2.
     */
    private fun commentList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }


        HttpRequest.send(
            HttpManager.request()
                .getMyCommentList("4", pageNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<ForumBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<ForumBean>>>) {
                    // Skips all handling once the fragment has no activity, so requireView and the
                    // adapter are not touched after it is detached.
                    if (this@CommenIremFragment.getActivity() == null) {
                        return
                    }

                    // The refresh or load-more animation is stopped before the result is checked,
                    // so it ends even when the server reports an error.
                    finishRefresh(requireView().findViewById(R.id.refreshMusic))
                    if (t.isSuccess) {
                        if (!isLoad) contentList.clear()
                        t.data?.list?.let { contentList.addAll(it) }
                        contentAdapter?.notifyDataSetChanged()

                        // No more pages once every item reported by the server is loaded
                        val loadedAll = t.data?.total == contentList.size

                        // Only exact equality turns load-more off. A total of 25 with 25 items
                        // loaded disables it, 20 loaded keeps it on, and a null data or total also
                        // keeps it on.
                        if (loadedAll) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic)
                                .setEnableLoadMore(false)
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic)
                                .setEnableLoadMore(true)
                        }
                    } else ToastUtils.showShort(t.msg)
                }

                override fun onFailed(t: String?) {
                    // Rolls the page back so the next load-more asks for the same page again.
                    if (isLoad) pageNum--
                    if (view != null) finishRefresh(requireView().findViewById(R.id.refreshMusic))
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * Sends the comment id as a string. The message from the server is shown whether or not the
     * delete succeeded.
     */
    fun delComment(forumBean: ForumBean) {
        HttpRequest.send(
            HttpManager.request().delComment(forumBean.id.toString()),
            object : BaseObservableSubscriber<ResultBean<String>>(requireActivity() as Activity) {
                override fun onSuccess(t: ResultBean<String>) {
                    ToastUtils.showShort(t.msg)
                    if (t.isSuccess) {
                        // remove drops the first element equal to the bean that was passed in, and
                        // the adapter then redraws every row.
                        contentList.remove(forumBean)
                        contentAdapter?.notifyDataSetChanged()
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }
}
