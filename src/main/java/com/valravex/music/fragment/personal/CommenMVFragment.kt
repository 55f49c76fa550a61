/*
 * Shows the signed-in user's own comments on MVs in a pull-to-refresh, paged list and lets the
 * user open the commented MV or delete a comment. initView binds the shared contentList to a
 * RecyclerView adapter, and initData wires refresh and load-more to commentList and fetches the
 * first page. commentList keeps pageNum in step with the server's pages and sets whether more
 * pages can load. delComment removes an entry from the same list after the server confirms.
 */
package com.valravex.music.fragment.personal

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.R
import com.valravex.music.activity.mv.MvActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader

import kotlinx.android.synthetic.main.fragment_comment_layout.*

/**
 * @package: com.valravex.music.fragment.personal
 */
class CommenMVFragment : BaseFragment(){

    // Bundle key written by newInstance and read back in onCreate, so both sides must use this
    // same string.
    val ARG_PARAM1 = "param1"

    private var param1: String? = null

    var contentAdapter: BaseRecyclerAdapter<ForumBean>? = null
    // Single backing list shared by the adapter and every network callback; rows are read from it
    // by position, so each change here is followed by notifyDataSetChanged.
    var contentList: ArrayList<ForumBean> = arrayListOf()
    // One-based number of the page most recently requested; it is reset on refresh, raised on
    // load-more and rolled back when a load-more fails.
    private var pageNum: Int = 1

    override fun layoutID(): Int {
        return R.layout.fragment_comment_layout
    }

    override fun initView() {
        contentAdapter = BaseRecyclerAdapter(
            contentList,
            R.layout.comment_mv_item_layout,
            object : OnBindViewListener{
                // Each row reads its comment from contentList by position.
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val tvDelete = viewHolder.getCurrentView(R.id.tvDelete) as TextView
                    val flMusic = viewHolder.getCurrentView(R.id.flMusic) as FrameLayout
                    val rivMusic = viewHolder.getCurrentView(R.id.rivMusic) as RoundedImageView
                    val rivPortrait = viewHolder.getCurrentView(R.id.rivPortrait) as RoundedImageView
                    val tvName = viewHolder.getCurrentView(R.id.tvName) as TextView
                    val tvDate = viewHolder.getCurrentView(R.id.tvDate) as TextView
                    val tvContent = viewHolder.getCurrentView(R.id.tvContent) as TextView
                    val tvMvName = viewHolder.getCurrentView(R.id.tvMvName) as TextView
                    val tvMusicDuration = viewHolder.getCurrentView(R.id.tvMusicDuration) as TextView

                    ImageLoader.showImage(requireActivity(), contentList[position].headImg, rivPortrait)
                    tvName.text = contentList[position].nickname
                    tvDate.text = AppUtils.splitTime(contentList[position].createTime)
                    tvContent.text = contentList[position].content
                    // A null time is passed on to generateTime as null rather than failing here.
                    tvMusicDuration.text = DateUtils.generateTime(contentList[position].time?.toLong())
                    // 显示封面
                    ImageLoader.showImage(requireActivity(), contentList[position].img, rivMusic)
                    // 显示歌手和MV名称
                    if (AppUtils.isZw()){
                        // Each Zw field falls back to its default field when null, e.g. a null
                        // singerNameZw with singerName "A" and objNameZw "B" gives "A |《B》".
                        val musicName = String.format("%s |《%s》", contentList[position].singerNameZw ?: contentList[position].singerName, contentList[position].objNameZw ?: contentList[position].objName)
                        tvMvName.text = musicName
                    } else {
                        val musicName = String.format("%s |《%s》", contentList[position].singerName, contentList[position].objName)
                        tvMvName.text = musicName
                    }

                    flMusic.setOnClickListener(object :
                        IClickListener {
                            override fun onClickView(v: View?) {
                                val bundle = Bundle()
                                // The MV id is handed to MvActivity under the key "id".
                                bundle.putString("id", contentList[position].objId)
                                startActivity(MvActivity::class.java, bundle)
                            }
                        })

                    tvDelete.setOnClickListener {
                        CustomDialog.showBaseView(
                            requireActivity(),
                            AppUtils.getString(R.string.delete_tip),
                            object : OnCallback<Int> {
                                override fun callback(value: Int?) {
                                    // Only a callback value of exactly 1 deletes; null or any
                                    // other value leaves the comment in place.
                                    if (value != null && value == 1) {
                                        delComment(contentList[position])
                                    }
                                }
                            }
                        )
                    }
                }

            }
        )
        // Vertical, non-reversed list.
        rvContent.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rvContent.adapter = contentAdapter
    }

    override fun initData() {
        // Listeners are registered before the first fetch so a pull during the initial load goes
        // through the same path.
        refreshMusic.setOnRefreshListener {
            commentList(false)
        }
        refreshMusic.setOnLoadMoreListener {
            commentList(true)
        }
        commentList(false)
    }

    companion object{
        /**
         * 创建新实例
         * @param param1 额外参数
         * @return CommenMVFragment实例
         */
        @JvmStatic
        fun newInstance(param1: String) : CommenMVFragment{
            // Arguments are attached before the fragment is shown, so onCreate can restore param1
            // after recreation.
            return CommenMVFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    // Fetches one page of the user's comments; isLoad true appends the next page, false reloads
    // page one and replaces the list. The first argument "3" is sent as a fixed value with every
    // request.
    private fun commentList(isLoad: Boolean){
        if (isLoad) {
            // For example, after pages 1 and 2 have loaded, a load-more requests page 3.
            pageNum += 1
        } else {
            pageNum = 1
        }
        HttpRequest.send(
            HttpManager.request().getMyCommentList(
                "3",
                pageNum.toString(),
                PageBean.defSize.toString()
            ),
            object: BaseObservableSubscriber<ResultBean<BaseBean<List<ForumBean>>>>(){
                override fun onSuccess(t: ResultBean<BaseBean<List<ForumBean>>>) {
                    // Stops before touching views once the fragment is no longer attached to an
                    // activity.
                    if (activity == null) return
                    finishRefresh(refreshMusic)
                    if (t.isSuccess) {
                        if (!isLoad) {
                            // Clearing only on success keeps the old rows on screen while a
                            // refresh is in flight.
                            contentList.clear()
                        }
                        t.data?.list?.let { contentList.addAll(it) }
                        contentAdapter?.notifyDataSetChanged()
                        // For example, a total of 25 with 25 rows held turns load-more off; with
                        // fewer rows held it stays on, and a null data leaves it on.
                        val isNoMore = t.data != null && t.data?.total == contentList.size
                        if (isNoMore) {
                            refreshMusic.setEnableLoadMore(false)
                        } else {
                            refreshMusic.setEnableLoadMore(true)
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }
                override fun onFailed(t: String?) {
                    if (isLoad) {
                        // Undoing the increment lets the next load-more ask for the same page
                        // again, e.g. a failed request for page 3 leaves pageNum at 2.
                        pageNum -= 1
                    }
                    finishRefresh(refreshMusic)
                    ToastUtils.showShort(t)
                }
            }
        )
    }

    /**
     * 删除评论
     * @param forumBean
     */
    private fun delComment(forumBean: ForumBean){
        // Sends the comment's id as a string; the list is changed only after the server replies.
        HttpRequest.send(HttpManager.request().delComment(forumBean.id.toString()), object : BaseObservableSubscriber<ResultBean<String>>(requireActivity()){
            override fun onSuccess(t: ResultBean<String>) {
                // The server message is shown whether or not the delete succeeded.
                ToastUtils.showShort(t.msg)
                if (t.isSuccess){
                    // Removal is by equality with the bound object, so it still finds the entry
                    // even if its position has shifted since the row was bound.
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
