/*
 * Loads the comment list returned by getMyCommentList into a paged, pull-to-refresh list. Each row
 * can open the commented song's detail screen or delete the comment after a confirmation dialog.
 * initView builds the adapter over contentList, and initData wires refresh and load-more and then
 * fetches the first page. commentList and delComment change contentList in place and then notify
 * the adapter, so the adapter always renders the same list object. pageNum is advanced before a
 * load-more request and stepped back when that request fails.
 */
package com.valravex.music.fragment.personal

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valravex.music.R
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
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

class CommentMusicFragment : BaseFragment() {

    private var param1: String? = null
    private val ARG_PARAM1 = "param1"
    /**
     * Backing list of contentAdapter; the shown code only clears, appends to or removes from it
     * and never reassigns it, so the adapter keeps seeing the current data.
     */
    var contentList = arrayListOf<ForumBean>()
    var contentAdapter: BaseRecyclerAdapter<ForumBean>? = null
    /**
     * One-based number of the page most recently requested.
     */
    private var pageNum = 1

    override fun layoutID(): Int {
        return R.layout.fragment_comment_layout
    }

    override fun initView() {
        // Each binding reads contentList[position] afresh, so rows reflect the list as it stands
        // when the adapter rebinds.
        contentAdapter = BaseRecyclerAdapter(contentList, R.layout.comment_music_item_layout, object: OnBindViewListener {
            override fun onItemViewBinding(vh: BaseViewHolder, position: Int) {
                val tvDelete = vh.getCurrentView<TextView>(R.id.tvDelete)
                val linMusic = vh.getCurrentView<LinearLayout>(R.id.linMusic)
                val ivHead = vh.getCurrentView<RoundedImageView>(R.id.ivHead)
                val ivImg = vh.getCurrentView<RoundedImageView>(R.id.ivImg)
                val tvTitle = vh.getCurrentView<TextView>(R.id.tvTitle)
                val tvDate = vh.getCurrentView<TextView>(R.id.tvDate)
                val tvContent = vh.getCurrentView<TextView>(R.id.tvContent)
                val tvMusicName = vh.getCurrentView<TextView>(R.id.tvMusicName)
                val tvSinger = vh.getCurrentView<TextView>(R.id.tvSinger)

                ImageLoader.showImage(requireActivity(), contentList[position].img, ivImg)
                ImageLoader.showImage(requireActivity(), contentList[position].headImg, ivHead)
                tvTitle.text = contentList[position].nickname
                tvContent.text = contentList[position].content
                tvDate.text = AppUtils.splitTime(contentList[position].createTime)

                // When isZw() holds, the Zw name is used if it is non-null, otherwise the plain
                // name; for example objNameZw null and objName "A" shows "A".
                if (com.valravex.music.utils.AppUtils.isZw()) {
                    tvMusicName.text = if (contentList[position].objNameZw != null) contentList[position].objNameZw else contentList[position].objName
                    tvSinger.text = if (contentList[position].singerNameZw != null) contentList[position].singerNameZw else contentList[position].singerName
                } else {
                    tvMusicName.text = contentList[position].objName
                    tvSinger.text = contentList[position].singerName
                }

                linMusic.setOnClickListener(object :IClickListener{
                    override fun onClickView(it: View?) {
                        val bundle = Bundle()
                        // The song is identified by objId under the key "id", and position -1 is
                        // passed alongside it.
                        bundle.putString("id", contentList[position].objId)
                        bundle.putInt("position", -1)
                        startActivity(MusicDetailActivity::class.java, bundle)
                    }
                })
                tvDelete.setOnClickListener {
                    // The dialog reports the user's choice through the callback; only a value of 1
                    // deletes, while null or any other value does nothing.
                    CustomDialog.showBaseView(requireActivity(), com.valravex.music.utils.AppUtils.getString(R.string.delete_tip), object :OnCallback<Int>{
                        override fun callback(data: Int?) {
                            data?.let {
                                if (it == 1) {
                                    delComment(contentList[position])
                                }
                            }
                        }

                    })
                }
            }

        })
        requireView().findViewById<RecyclerView>(R.id.rvContent).layoutManager = LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.rvContent).adapter = contentAdapter
    }

    override fun initData() {
        // A pull-to-refresh reloads from page 1, and load-more asks for the next page; both share
        // the same response handling.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic).setOnRefreshListener { commentList(false) }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic).setOnLoadMoreListener { commentList(true) }

        commentList(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    private fun commentList(isLoad: Boolean) {
        // For example, with pageNum 3 a load-more requests page 4, and a refresh requests page 1
        // whatever the current value.
        pageNum = if (isLoad) pageNum + 1 else 1

        // Sends "0" as the first argument, then the page number and PageBean.defSize as strings.
        HttpRequest.send(HttpManager.request().getMyCommentList("0", pageNum.toString(), PageBean.defSize.toString()), object :BaseObservableSubscriber<ResultBean<BaseBean<List<ForumBean>>>>(){
            override fun onSuccess(t: ResultBean<BaseBean<List<ForumBean>>>) {
                // Ends early once the fragment has no activity, since requireView below would
                // throw without a view.
                activity ?: return
                finishRefresh(requireView().findViewById(R.id.refreshMusic))
                if (t.isSuccess()) {
                    // A refresh replaces the list, while load-more appends; a null data or list
                    // adds nothing but still notifies.
                    if (!isLoad) contentList.clear()
                    t.data?.list?.let {
                        contentList.addAll(it)
                    }
                    contentAdapter?.notifyDataSetChanged()
                    // No more pages once every item reported by the server is loaded
                    val isNoMore = t.data?.total == contentList.size
                    // For example, total 25 with 25 items loaded turns load-more off; a null total
                    // never equals the size, so load-more stays on.
                    if (isNoMore) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic).setEnableLoadMore(false)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic).setEnableLoadMore(true)
                    }
                } else {
                    // Undoes the increment so the next load-more asks for the same page again.
                    if (isLoad) pageNum = pageNum - 1
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                if (isLoad) pageNum = pageNum - 1
                // Uses the nullable view because this failure can arrive after the view is gone;
                // the toast is shown either way.
                view?.let { finishRefresh(it.findViewById(R.id.refreshMusic)) }
                ToastUtils.showShort(t)
            }
        })
    }

    companion object {
        /**
         * Stores param1 in the arguments under ARG_PARAM1, where onCreate reads it back.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            CommentMusicFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }

    fun delComment(comment: ForumBean) {
        // Deletes by the comment's id as a string; unlike the list request, this subscriber is
        // given the activity.
        HttpRequest.send(HttpManager.request().delComment(comment.id.toString()), object : BaseObservableSubscriber<ResultBean<String>>(requireActivity()) {
            override fun onSuccess(t: ResultBean<String>) {
                // The server message is shown whether or not the deletion succeeded.
                ToastUtils.showShort(t.msg)
                if (t.isSuccess()) {
                    // Removes the first element equal to the given ForumBean, then redraws every
                    // row, so later rows bind to shifted positions.
                    contentList.remove(comment)
                    contentAdapter?.notifyDataSetChanged()
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }

        })
    }

}
