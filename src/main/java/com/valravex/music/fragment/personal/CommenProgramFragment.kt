/*
 * Shows a paged list of comments fetched through getMyCommentList, with pull-to-refresh,
 * load-more, a tap that opens the commented item and a confirmed delete. initView builds an
 * adapter over contentList, and initData wires the refresh callbacks and loads page one.
 * commentList then fills or appends contentList, while delComment drops one entry once the server
 * accepts the deletion. The adapter and both requests share contentList and pageNum, so each
 * change to the list is followed by notifyDataSetChanged to keep the rows in step.
 */
package com.valravex.music.fragment.personal

import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.valravex.music.R
import com.valravex.music.activity.program.ProgramDetailAdActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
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
import com.norvino.baselib.utils.AppUtils
import com.norvino.baselib.utils.ImageLoader
import kotlinx.android.synthetic.main.fragment_comment_layout.*

class CommenProgramFragment : BaseFragment() {
    // Key that newInstance writes and onCreate reads; as an instance property, newInstance reaches
    // it through the receiver of apply on the new fragment.
    val ARG_PARAM1 = "param1"
    private var param1: String? = null

    var contentAdapter: BaseRecyclerAdapter<ForumBean>? = null
    var contentList: ArrayList<ForumBean> = ArrayList()
    // Last requested page: it starts at 1, grows by one per load-more, resets to 1 on refresh and
    // steps back when a load-more fails.
    private var pageNum: Int = 1

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            CommenProgramFragment().apply {
                // The arguments are set before the fragment is attached, so they are already
                // present when onCreate runs.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }

    // The adapter binds rows by index into contentList, the same list object that commentList and
    // delComment change in place.
    override fun initView() {
        contentAdapter = BaseRecyclerAdapter(contentList,
            R.layout.comment_program_item_layout,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val linProgram = viewHolder.getCurrentView<LinearLayout>(R.id.linProgram)
                    val tvDelete = viewHolder.getCurrentView<TextView>(R.id.tvDelete)
                    val ctStatus = viewHolder.getCurrentView<CheckedTextView>(R.id.ctStatus)
                    val headImg = viewHolder.getCurrentView<RoundedImageView>(R.id.iv_headImg)
                    val img = viewHolder.getCurrentView<RoundedImageView>(R.id.iv_pic)
                    val nickname = viewHolder.getCurrentView<TextView>(R.id.tv_name)
                    val createTime = viewHolder.getCurrentView<TextView>(R.id.tv_time)
                    val content = viewHolder.getCurrentView<TextView>(R.id.tv_content)
                    val playNum = viewHolder.getCurrentView<TextView>(R.id.tvPlayNum)
                    val objName = viewHolder.getCurrentView<TextView>(R.id.tvObjName)

                    ImageLoader.showImage(
                        requireActivity(),
                        contentList[position].headImg,
                        headImg
                    )
                    ImageLoader.showImage(requireActivity(), contentList[position].img, img)
                    nickname.setText(contentList[position].nickname)
                    content.setText(contentList[position].content)
                    createTime.text =
                        AppUtils.splitTime(contentList[position].createTime)
                    // The play count is filled into the tips_play_num_2 format string from
                    // resources.
                    playNum.text =
                        java.lang.String.format(
                            resources.getString(R.string.tips_play_num_2),
                            contentList[position].playNum
                        )
                    // When isZw is true, objNameZw is shown, falling back to objName if objNameZw
                    // is null; otherwise objName is always used.
                    objName.text = if (com.valravex.music.utils.AppUtils.isZw()) {
                        contentList[position].objNameZw ?: contentList[position].objName
                    } else {
                        contentList[position].objName
                    }
                    // A recycled row can still carry a badge from an earlier item, so the else
                    // branch must hide it with GONE rather than leave it as it was.
                    when (contentList[position].priceType) {
                        // 1：会员 2：收费
                        1 -> {
                            ctStatus.visibility = View.VISIBLE
                            ctStatus.text = "VIP"
                            ctStatus.isChecked = true
                        }
                        2 -> {
                            ctStatus.visibility = View.VISIBLE
                            ctStatus.text = com.valravex.music.utils.AppUtils.getString(R.string.title_type_pay)
                            ctStatus.isChecked = false
                        }
                        else -> {
                            ctStatus.visibility = View.GONE
                        }
                    }
                    // The listener captures position at bind time and passes the row's objId under
                    // the key "id" to ProgramDetailAdActivity.
                    linProgram.setOnClickListener(object : IClickListener {
                        override fun onClickView(view: View?) {
                            val bundle = Bundle()
                            bundle.putString("id", contentList[position].objId)
                            startActivity(ProgramDetailAdActivity::class.java, bundle)
                        }
                    })
                    tvDelete.setOnClickListener {
                        CustomDialog.showBaseView(
                            requireActivity(),
                            com.valravex.music.utils.AppUtils.getString(R.string.delete_tip), object : OnCallback<Int> {
                                // Only a dialog result of 1 deletes the comment; null or any other
                                // value does nothing.
                                override fun callback(t: Int?) {
                                    if (t != null) {
                                        when (t) {
                                            1 -> {
                                                delComment(contentList[position])
                                            }
                                        }
                                    }
                                }
                            })
                    }
                }
            })
        rvContent.layoutManager = LinearLayoutManager(
            getActivity(),
            LinearLayoutManager.VERTICAL,
            false
        )
        rvContent.adapter = contentAdapter
    }

    override fun initData() {
        // Refresh reloads from page one, while load-more asks for the next page and appends it.
        refreshMusic.setOnRefreshListener {
            commentList(false)
        }
        refreshMusic.setOnLoadMoreListener {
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

    // With isLoad true the next page is appended, and with it false the list restarts at page 1
    // and is replaced. For example, after two pages pageNum is 2, a load-more makes it 3, and if
    // that request fails onFailed sets it back to 2.
    private fun commentList(isLoad: Boolean) {
        if (isLoad) {
            pageNum += 1
        } else {
            pageNum = 1
        }
        HttpRequest.send(
            HttpManager.request().getMyCommentList("1", "${pageNum}", "${PageBean.defSize}"),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<ForumBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<ForumBean>>>) {
                    // The reply can arrive after the fragment has left its activity, when
                    // refreshMusic and resources can no longer be used, so nothing is touched.
                    if (getActivity() == null) {
                        return
                    }
                    // The refresh indicator stops before the result is checked, so it also stops
                    // when the server reports an error.
                    finishRefresh(refreshMusic)
                    if (t.isSuccess) {
                        // The list is cleared only after a successful reply, so a failed refresh
                        // leaves the old rows on screen.
                        if (!isLoad) {
                            contentList.clear()
                        }
                        t.data?.list?.let { contentList.addAll(it) }
                        contentAdapter?.notifyDataSetChanged()
                        var isTip = false
                        // Load-more turns off once the server total equals the rows held. For
                        // example, a total of 25 after pages of 20 and 5 gives 25 == 25. If data
                        // is null, isTip stays false and load-more is turned on.
                        t.data?.let {
                            isTip = (it.total == contentList.size)
                        }
                        if (isTip) {
                            refreshMusic.setEnableLoadMore(false)
                        } else {
                            refreshMusic.setEnableLoadMore(true)
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                // The page number is rolled back, so the next load-more asks for the same page
                // again, and contentList is left unchanged.
                override fun onFailed(t: String?) {
                    if (isLoad) {
                        pageNum -= 1
                    }
                    finishRefresh(refreshMusic)
                    ToastUtils.showShort(t)
                }
            })
    }

    // 删除评论
    internal fun delComment(forumBean: ForumBean) {
        // The delete request sends the comment's own id as a string, not the objId used for
        // navigation.
        HttpRequest.send(
            HttpManager.request().delComment("${forumBean.id}"),
            object : BaseObservableSubscriber<ResultBean<String>>(requireActivity()) {
                // The server message is shown whether or not the deletion succeeded.
                override fun onSuccess(t: ResultBean<String>) {
                    ToastUtils.showShort(t.msg)
                    if (t.isSuccess) {
                        // remove takes out the first entry equal to forumBean, and the rows are
                        // then redrawn from the smaller list.
                        contentList.remove(forumBean)
                        contentAdapter?.notifyDataSetChanged()
                    }
                }

                // On failure the list stays as it is, so the comment remains on screen.
                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }
}
