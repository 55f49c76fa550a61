package com.valravex.music.fragment.personal

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.R
import com.valravex.music.activity.music.MusicRecordDetailActivity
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

/**
 * Shows the ForumBean list returned by getMyCommentList in a RecyclerView with refresh and
 * load-more paging, opens MusicRecordDetailActivity when a row's music block is tapped, and
 * deletes a comment after the user confirms in a dialog.
 */
class CommenRecordFragment:BaseFragment() {

    private var param1: String? = null
    /**
     * Key that newInstance writes param1 under and onCreate reads it back from; it is an instance
     * member, and newInstance can reach it only because apply runs with the new fragment as
     * receiver.
     */
    val ARG_PARAM1 = "param1"

    /**
     * Backing list shared by the adapter, commentList (which clears or appends to it) and
     * delComment (which removes from it); each change is followed by notifyDataSetChanged.
     */
    var contentList = ArrayList<ForumBean>()
    var contentAdapter:BaseRecyclerAdapter<ForumBean> ?=null
    /**
     * One-based page index. A refresh resets it to 1, a load-more raises it before the request,
     * and a failed load-more lowers it again so the next load-more asks for the same page.
     */
    private var pageNum = 1

    override fun layoutID(): Int {
        return R.layout.fragment_comment_layout
    }


    override fun initView() {

        // The bind callback reads contentList by position at bind time, so the list and the
        // adapter must always be changed together.
        contentAdapter = BaseRecyclerAdapter(contentList, R.layout.comment_music_item_layout, object : OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val tvDelete = viewHolder.getCurrentView(R.id.tvDelete) as TextView
                val linMusic = viewHolder.getCurrentView(R.id.linMusic) as LinearLayout
                val imgHead = viewHolder.getCurrentView(R.id.imgHead) as RoundedImageView
                val imgMusic = viewHolder.getCurrentView(R.id.imgMusic) as RoundedImageView
                val tvUserName = viewHolder.getCurrentView(R.id.tvUserName) as TextView
                val tvContent = viewHolder.getCurrentView(R.id.tvContent) as TextView
                val tvDate = viewHolder.getCurrentView(R.id.tvDate) as TextView
                val tvMusicName = viewHolder.getCurrentView(R.id.tvMusicName) as TextView
                val tvAuthor = viewHolder.getCurrentView(R.id.tvAuthor) as TextView
                ImageLoader.showImage(requireActivity(),contentList.get(position).img,imgMusic)
                ImageLoader.showImage(requireActivity(),contentList.get(position).headImg,imgHead)
                tvUserName.text =contentList.get(position).nickname
                tvContent.text =contentList.get(position).content
                tvDate.text =AppUtils.splitTime(contentList.get(position).createTime)
                // When AppUtils.isZw() is true, objNameZw and singerNameZw are shown, falling back
                // to objName and singerName when they are null; otherwise only the plain fields
                // are used.
                if (AppUtils.isZw()){
                    val objNameZw = contentList.get(position).objNameZw
                    tvMusicName.text = objNameZw?:contentList.get(position).objName
                    val singerNameZw = contentList.get(position).singerNameZw
                    tvAuthor.text = singerNameZw?:contentList.get(position).singerName
                }else{
                    tvMusicName.text =contentList.get(position).objName
                    tvAuthor.text =contentList.get(position).singerName
                }
                linMusic.setOnClickListener(object : IClickListener{
                    override fun onClickView(view: View?) {
                        val bundle = Bundle()
                        // The detail screen receives the item's objId under the key "id".
                        bundle.putString("id",contentList.get(position).objId)
                        startActivity(MusicRecordDetailActivity::class.java,bundle)
                    }

                })
                tvDelete.setOnClickListener {
                    // The comment is deleted only when the dialog callback reports 1; any other
                    // value, including null, leaves the item in place.
                    CustomDialog.showBaseView(requireActivity(),AppUtils.getString(R.string.delete_tip),object : OnCallback<Int>{
                        override fun callback(t: Int?) {
                            if (t==1){
                                delComment(contentList.get(position))
                            }
                        }

                    })
                }
            }

        })
        // Vertical, non-reversed list.
        requireView().findViewById<RecyclerView>(R.id.rvContent).layoutManager = LinearLayoutManager(activity,RecyclerView.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.rvContent).adapter = contentAdapter
    }

    override fun initData() {
        // Pull-to-refresh reloads from page 1 and replaces the list, while load-more fetches the
        // next page and appends it.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic).setOnRefreshListener { commentList(false) }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic).setOnLoadMoreListener { commentList(true) }
        // The first load behaves like a refresh.
        commentList(false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    /**
     * Example: with two pages loaded, pageNum is 2, so a load-more requests page 3. If that
     * request fails or the server rejects it, pageNum goes back to 2.
     */
    private fun commentList(isLoad:Boolean){
        if (isLoad){
            pageNum=pageNum+1
        }else{
            pageNum=1
        }
        // The first argument is a fixed "2", followed by the page number and PageBean.defSize as
        // the page size, all sent as strings.
        HttpRequest.send(HttpManager.request().getMyCommentList(
            (2).toString(),pageNum.toString(), PageBean.defSize.toString()
        ), object : BaseObservableSubscriber<ResultBean<BaseBean<List<ForumBean>>>>(){
            override fun onSuccess(t: ResultBean<BaseBean<List<ForumBean>>>) {
                // The response can arrive after the fragment's view is gone, and requireView would
                // throw then, so the result is dropped.
                if (activity==null||view==null){
                    return
                }
                // The refresh or load indicator is stopped before the result is checked, so it
                // also stops when the server reports an error.
                finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic))
                if (t.isSuccess){
                    // The list is cleared only after a successful refresh, so the old items stay
                    // visible when a refresh fails.
                    if (!isLoad){
                        contentList.clear()
                    }
                    t.data?.list?.let {
                        contentList.addAll(it)
                    }
                    contentAdapter?.notifyDataSetChanged()
                    // Stop offering "load more" once every item reported by the server is shown
                    val haveAll = (t.data!=null&&t.data!!.total==contentList.size)
                    // Example: if total is 25 and contentList holds 25 items, load-more is turned
                    // off; with 20 items it stays on. A null data object also leaves load-more on.
                    if (haveAll){
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic).setEnableLoadMore(false)
                    }else{
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic).setEnableLoadMore(true)
                    }
                }else{
                    if (isLoad) pageNum=pageNum-1
                    ToastUtils.showShort(t.msg)
                }
            }
            override fun onFailed(t: String?) {
                if (isLoad) pageNum=pageNum-1
                // A nullable view is used here, so a failure after the view is destroyed only
                // shows the toast.
                view?.findViewById<SmartRefreshLayout>(R.id.refreshMusic)?.let { finishRefresh(it) }
                ToastUtils.showShort(t)
            }

        })
    }
    /**
     * Sends the comment's id. On success, the same ForumBean object is removed from contentList
     * and the whole adapter is redrawn. The server message is shown whether or not the deletion
     * succeeded.
     */
    private fun delComment(forumBean: ForumBean) {
        HttpRequest.send(HttpManager.request().delComment(
            forumBean.id.toString()  ),object : BaseObservableSubscriber<ResultBean<String>>(requireActivity()){
            override fun onSuccess(t: ResultBean<String>) {
                ToastUtils.showShort(t.msg)
                if (t.isSuccess){
                    contentList.remove(forumBean)
                    contentAdapter?.notifyDataSetChanged()
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }

        })
    }

    companion object {

        /**
         * Builds the fragment with param1 in its arguments Bundle, which onCreate unpacks.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            CommenRecordFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
