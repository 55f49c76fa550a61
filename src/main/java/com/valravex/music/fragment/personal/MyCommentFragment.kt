/*
 * Shows the signed-in user's own comments on dynamics as a paged, pull-to-refresh list, and lets
 * each comment be deleted or its parent dynamic opened. onCreate reads the factory argument,
 * initView builds the adapter over contentList, and initData wires the refresh and load-more
 * listeners and requests page 1. contentList and pageNum are shared by the fetch, delete and bind
 * code; every change to the list is followed by notifyDataSetChanged. initData attaches its
 * listeners only if initView has already found refreshMusic.
 */
package com.valravex.music.fragment.personal

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valravex.music.R
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.MyCommentBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.activity.RecomDynamicActivity
import com.valravex.music.fragment.NewBaseFragment
import com.valravex.music.http.HttpManager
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
import com.norvino.baselib.utils.AppUtils
import com.norvino.baselib.utils.ImageLoader

class MyCommentFragment : NewBaseFragment() {

    /**
     * Drives both pull-to-refresh and load-more; load-more is switched on or off after each
     * successful page, depending on whether the reported total has been reached.
     */
    private var refreshMusic: SmartRefreshLayout? = null
    private var rvContent: RecyclerView? = null
    /**
     * Built in initView over contentList, so rows are bound straight from that list by position.
     */
    var contentAdapter: BaseRecyclerAdapter<MyCommentBean>? = null
    private var param1: String? = null
    /**
     * An instance property, yet newInstance can use it because the code inside apply runs with the
     * new fragment as receiver.
     */
    private val ARG_PARAM1 = "param1"

    var contentList: ArrayList<MyCommentBean> = ArrayList()
    /**
     * One-based page index. It is raised before a load-more request and lowered again if that
     * request fails, and reset to 1 on refresh.
     */
    private var pageNum = 1

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment MyCommentFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            MyCommentFragment().apply {
                // Read back under the same key in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }

    override fun initView(view: View) {
        refreshMusic = view.findViewById(R.id.refreshMusic)
        rvContent = view.findViewById(R.id.rvContent)
        contentAdapter =
            BaseRecyclerAdapter(contentList, R.layout.comment_music_item_layout, object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val tvDelete = viewHolder.getCurrentView<TextView>(R.id.tvDelete)
                    val musicLayout = viewHolder.getCurrentView<LinearLayout>(R.id.linMusic)
                    val ivHead = viewHolder.getCurrentView<RoundedImageView>(R.id.ivHead)
                    val ivImage = viewHolder.getCurrentView<RoundedImageView>(R.id.ivImage)

                    val tvNickname = viewHolder.getCurrentView<TextView>(R.id.tvNickname)
                    val tvTime = viewHolder.getCurrentView<TextView>(R.id.tvTime)
                    val tvComments = viewHolder.getCurrentView<TextView>(R.id.tvComments)
                    val tvContent = viewHolder.getCurrentView<TextView>(R.id.tvContent)
                    val tvSingerName = viewHolder.getCurrentView<TextView>(R.id.tvSingerName)
                    // Every field has an else branch that clears the view, so a recycled row never
                    // keeps text or images from the item it showed before.
                    if (!TextUtils.isEmpty(contentList[position].headImg)) {
                        ImageLoader.showImage(
                            requireActivity(),
                            "" + contentList[position].headImg,
                            ivHead
                        )
                    } else {
                        ivHead?.setImageDrawable(null)
                    }
                    if (!TextUtils.isEmpty(contentList[position].nickname)) {
                        tvNickname!!.text="" + contentList[position].nickname
                    } else {
                        tvNickname!!.text = ""
                    }
                    if (!TextUtils.isEmpty(contentList[position].commentContent)) {
                        tvComments!!.text="" + contentList[position].commentContent
                    } else {
                        tvComments!!.text = ""
                    }
                    if (!TextUtils.isEmpty(contentList[position].createTime)) {
                        // The raw createTime is passed through AppUtils.splitTime before display,
                        // not shown as is.
                        tvTime!!.text = AppUtils.splitTime( contentList[position].createTime)
                    } else {
                        tvTime!!.text = ""
                    }
                    if (!TextUtils.isEmpty(contentList[position].content)) {
                        tvContent!!.text="" + contentList[position].content
                    } else {
                        tvContent!!.text = ""
                    }
                    if (!TextUtils.isEmpty(contentList[position].singerName)) {
                        tvSingerName!!.text="" + contentList[position].singerName
                    } else {
                        tvSingerName!!.text = ""
                    }
                    // A comment's own images take priority over the dynamic's video cover; with
                    // neither, the image view is cleared.
                    if (!TextUtils.isEmpty(contentList[position].images)) {
                        // Only the first of several comma-separated images is shown
                        val split:String
                        // For "a.jpg,b.jpg" the first part "a.jpg" is loaded; for ",b.jpg" the
                        // first part is an empty string.
                        if(contentList[position].images.contains(",")){
                            split = if(contentList[position].images.split(",").isNotEmpty()){
                                contentList[position].images.split(",")[0]
                            }else{
                                ""
                            }
                        }else{
                            split=contentList[position].images
                        }
                        ImageLoader.showImage(requireActivity(), split, ivImage)
                    } else if (!TextUtils.isEmpty(contentList[position].videoCover)) {
                        ImageLoader.showImage(requireActivity(), contentList[position].videoCover, ivImage)
                    } else {
                        ivImage?.setImageDrawable(null)
                    }

                    // Tapping the music block does not navigate directly: getdynamicdetail fetches
                    // the full dynamic first and only then opens it.
                    musicLayout.setOnClickListener(object:IClickListener{
                        override fun onClickView(view: View?) {
                            getdynamicdetail(contentList[position].dynamicId.toString())
                        }
                    })
                    // Deletion goes through a confirmation dialog, and only a callback value of 1
                    // counts as confirmation; any other value or null does nothing.
                    tvDelete.setOnClickListener {
                        CustomDialog.showBaseView(requireActivity(),com.valravex.music.utils.AppUtils.getString(R.string.delete_tip),object:OnCallback<Int>{
                            override fun callback(t: Int?) {
                                if(t!=null && t==1){
                                    delComment(contentList[position])
                                }
                            }
                        })
                    }
                }
            })
        if (rvContent != null) {
            rvContent!!.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        }
        if (rvContent != null) {
            rvContent!!.adapter= contentAdapter
        }
    }

    /**
     * Pull-to-refresh reloads from page 1 and replaces the list, while load-more requests the next
     * page and appends to it; the first load happens here as a refresh.
     */
    override fun initData() {
        if (refreshMusic != null) {
            refreshMusic!!.setOnRefreshListener { refreshLayout -> getMyCommentDynamicList( false) }
        }
        if (refreshMusic != null) {
            refreshMusic!!.setOnLoadMoreListener { refreshLayout -> getMyCommentDynamicList(true) }
        }
        getMyCommentDynamicList(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_comment_layout
    }



    /**
     * Fetches one page of PageBean.defSize items. isLoad chooses between appending the next page
     * and replacing the list with page 1, and the response updates contentList, the adapter and
     * the load-more switch.
     */
    private fun getMyCommentDynamicList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(
            HttpManager.request().getMyCommentDynamicList(pageNum.toString(),PageBean.defSize.toString()),
            object :
                BaseObservableSubscriber<ResultBean<BaseBean<List<MyCommentBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<MyCommentBean>>>) {
                    // Called before the success check, so the refresh or load-more indicator stops
                    // whatever the server answers.
                    finishRefresh(refreshMusic)
                    if (t.isSuccess) {
                        // Clearing only on refresh keeps the rows already loaded when a further
                        // page arrives.
                        if(!isLoad){
                            contentList.clear()
                        }
                        if(t.data!=null && t.data?.list!=null){
                            contentList.addAll(t.data!!.list!!)
                        }
                        contentAdapter?.notifyDataSetChanged()
                        // Everything loaded once the list holds the reported total
                        val isMaxData = t.data != null && t.data!!.total == contentList.size
                        if (isMaxData) {
                            if (refreshMusic != null) {
                                refreshMusic!!.setEnableLoadMore(false)
                            }
                        } else {
                            if (refreshMusic != null) {
                                refreshMusic!!.setEnableLoadMore(true)
                            }
                        }
                    } else {
                        // Undoing the increment lets the next load-more ask for the same page
                        // again instead of skipping it.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // Same rollback as on an unsuccessful response, for network or parsing
                    // failures.
                    if (isLoad) pageNum--
                    finishRefresh(refreshMusic)
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * Deletes the comment on the server by its commentId; the row is removed locally only after
     * the server reports success, so a failed call leaves the list unchanged.
     */
    fun delComment(forumBean: MyCommentBean) {
        HttpRequest.send(
            HttpManager.request().deletedynamiccomment(forumBean.commentId.toString()),
            object :
                BaseObservableSubscriber<ResultBean<String>>(requireActivity()) {
                override fun onSuccess(t: ResultBean<String>) {
                    // The server message is shown for both success and failure.
                    ToastUtils.showShort(t.msg)
                    if (t.isSuccess) {
                        // Removes the first element equal to forumBean; load-more is not
                        // re-evaluated here, so its enabled state stays as the last fetch left it.
                        contentList.remove(forumBean)
                        contentAdapter?.notifyDataSetChanged()
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }
    /**
     * Loads the full dynamic by id and, on a successful response with data, opens
     * RecomDynamicActivity with it.
     */
    fun getdynamicdetail(dynamicId: String) {
        HttpRequest.send(
            HttpManager.request().getdynamicdetail(dynamicId),
            object :
                BaseObservableSubscriber<ResultBean<RecomBean>>(requireActivity()) {
                override fun onSuccess(t: ResultBean<RecomBean>) {
                    // The server message is shown even when the request succeeds.
                    ToastUtils.showShort(t.msg)
                    if (t.isSuccess) {
                        if(t.data!=null){
                            val bundle = Bundle()
                            // The receiving screen must read the dynamic under this exact
                            // "RecomBean" key; the bean goes through the bundle as a Serializable.
                            bundle.putSerializable("RecomBean", t.data)
                            startActivity(RecomDynamicActivity::class.java,bundle)
                        }
                    }
                }

                // On failure only a toast is shown and no screen is opened.
                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }
}
