/*
 * Shows one of two paged message lists in a pull-to-refresh RecyclerView, chosen by the integer
 * passed to newInstance: 1 loads notice messages and any other value loads platform messages.
 * initView binds rows from contentList and wires refresh and load-more to the matching loader, and
 * initData does the first load. Both loaders fill the same contentList and turn load-more on or
 * off by comparing its size with the server total. Tapping a row first reports it as read, which
 * flags the row and asks the host MsgNoticeActivity to update. It then shows an audit dialog,
 * opens a web page, or routes by skipWay to a detail screen.
 */
package com.valravex.music.fragment.personal

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.valravex.music.R
import com.valravex.music.activity.WebActivity
import com.valravex.music.activity.detail.EvaluateListActivity
import com.valravex.music.activity.detail.EvaluateMoreActivity
import com.valravex.music.activity.music.MusicRecordDetailActivity
import com.valravex.music.activity.personal.FeedbackDetailsActivity
import com.valravex.music.activity.personal.MsgNoticeActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.MsgNoticeBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import kotlinx.android.synthetic.main.fragment_msg_notice_layout.*

import kotlin.jvm.JvmStatic

class MsgNoticeFragment : BaseFragment() {
    /**
     * List mode read from the arguments in onCreate; it stays 0 when no arguments were set, which
     * selects the platform list and the web-page click path.
     */
    private var param1 = 0
    var contentAdapter: BaseRecyclerAdapter<MsgNoticeBean>? = null
    /**
     * Key under which newInstance stores the mode and onCreate reads it back; as an instance
     * property, newInstance reaches it through the new fragment inside apply.
     */
    private val ARG_PARAM1 = "param1"

    /**
     * Handed to the adapter by reference, so the loaders clear and append this list and then call
     * notifyDataSetChanged to redraw.
     */
    var contentList: ArrayList<MsgNoticeBean> = arrayListOf()
    /**
     * Page counter for the notice list only; the platform list keeps its page in PageBean.defNum.
     */
    private var noticePageNum = 1

    override fun layoutID(): Int {
        return R.layout.fragment_msg_notice_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 when the key is absent.
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    override fun initView() {
        contentAdapter =
            BaseRecyclerAdapter(contentList, R.layout.msg_notice_item_layout, object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val linContent: LinearLayout =
                        viewHolder.getCurrentView<LinearLayout>(R.id.linContent)!!
                    val tvUserName = viewHolder.getCurrentView<TextView>(R.id.tvUserName)!!
                    val tvTitle = viewHolder.getCurrentView<TextView>(R.id.tvTitle)!!
                    val tvDate = viewHolder.getCurrentView<View>(R.id.tvDate)!!
                    val viewRead = viewHolder.getCurrentView<View>(R.id.viewRead)!!

                    // Notice mode hides the sender name; every other mode shows it.
                    if (param1 == 1) {
                        tvUserName.visibility = View.GONE
                    } else {
                        tvUserName.visibility = View.VISIBLE
                    }
                    // skipWay 7 lets the title wrap to three lines; every other value truncates it
                    // to one.
                    when (contentList[position].skipWay) {
                        7 -> {
                            tvTitle.maxLines = 3
                        }
                        else -> {
                            tvTitle.maxLines = 1
                        }
                    }

                    if (AppUtils.isZw()) {
                        // When isZw is true, this falls back to the plain title if titleZw is
                        // null.
                        tvTitle.text = contentList[position].titleZw ?: contentList[position].title
                    } else {
                        tvTitle.text = contentList[position].title
                    }
                    // The unread dot shows for any readMsg value other than 1; a successful
                    // readMsg call later sets the value to 1.
                    if (contentList[position].readMsg != 1) {
                        viewRead.visibility = View.VISIBLE
                    } else {
                        viewRead.visibility = View.GONE
                    }
                    // Only the text before the first space of createTime is shown, so a value with
                    // no space is shown whole; a null createTime leaves the text untouched.
                    contentList[position].createTime?.let {
                        val list = it.split(" ")
                        if (list.isNotEmpty()) {
                            (tvDate as TextView).text = list[0]
                        }
                    }
                    // position is the one captured when this row was bound. The read report goes
                    // out before the audit check, so audit messages are marked read too.
                    linContent.setOnClickListener {
                        // The id must be non-null here, and the mode number is sent as the type
                        // for the server's read call.
                        readMsg(contentList[position].id!!, param1.toString(), position)
                        // Any title containing the audit keyword opens the in-place dialog and
                        // skips all navigation below, whatever the mode.
                        if (contentList[position].title?.contains("审核") == true) {//审核消息
                            showMsgInfoDialog(contentList[position])
                            return@setOnClickListener
                        }
                        // Mode 0 renders the message body in WebActivity, using the localized
                        // content and title when isZw is true and they are present.
                        if (param1 == 0) {
                            val bundle = Bundle()
                            if (AppUtils.isZw()) {
                                bundle.putString("data",
                                    contentList[position].contentZw ?: contentList[position].content)
                                bundle.putString("title",
                                    contentList[position].titleZw ?: contentList[position].title)
                            } else {
                                bundle.putString("data", contentList[position].content)
                                bundle.putString("title", contentList[position].title)
                            }
                            startActivity(WebActivity::class.java, bundle)
                        } else {
                            // Other modes route by skipWay. Songs, MVs, albums, singers and
                            // skipWay 12 share EvaluateListActivity with skipWay passed as type.
                            // Values not listed, such as 7, do nothing beyond the read report.
                            when (contentList[position].skipWay) {
                                0 -> {//歌曲
                                    val bd = Bundle()
                                    bd.putString("fkId", contentList[position].fkId)
                                    bd.putInt("type", 0)
                                    startActivity(EvaluateListActivity::class.java, bd)
                                }
                                1 -> { //MV
                                    val bd = Bundle()
                                    bd.putString("fkId", contentList[position].fkId)
                                    bd.putInt("type", 1)
                                    startActivity(EvaluateListActivity::class.java, bd)
                                }
                                2 -> {//乐记
                                    val bd = Bundle()
                                    bd.putString("id", contentList[position].fkId)
                                    startActivity(MusicRecordDetailActivity::class.java, bd)
                                }
                                3 -> { //专辑
                                    val bd = Bundle()
                                    bd.putString("fkId", contentList[position].fkId)
                                    bd.putInt("type", 3)
                                    startActivity(EvaluateListActivity::class.java, bd)
                                }
                                4 -> { //歌手
                                    val bd = Bundle()
                                    bd.putString("fkId", contentList[position].fkId)
                                    bd.putInt("type", 4)
                                    startActivity(EvaluateListActivity::class.java, bd)
                                }
                                5 -> {//动态
                                    // The post screen takes a serialized ForumBean whose id is set
                                    // to fkId.
                                    val bd = ForumBean()
                                    bd.id = contentList[position].fkId
                                    val bundle = Bundle()
                                    bundle.putSerializable("data", bd)
                                    bundle.putInt("type", 5)
                                    startActivity(EvaluateMoreActivity::class.java, bundle)
                                }
                                6 -> {//反馈信息
                                    val bd = Bundle()
                                    bd.putString("id", contentList[position].fkId)
                                    startActivity(FeedbackDetailsActivity::class.java, bd)
                                }
                                12 -> {//动态审核
                                    val bd = Bundle()
                                    bd.putString("fkId", contentList[position].fkId)
                                    bd.putInt("type", 12)
                                    startActivity(EvaluateListActivity::class.java, bd)
                                }
                            }
                        }

                    }
                }
            })
        rvContent.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        rvContent.adapter = contentAdapter
        // Pull-down reloads page 1 of the current mode's list and replaces the rows.
        refresh.setOnRefreshListener {
            if (param1 == 1) {
                getNoticeMsgList(false)
            } else {
                getMsgPlatformList(false)
            }
        }
        // Pulling up appends the next page of the same list.
        refresh.setOnLoadMoreListener {
            if (param1 == 1) {
                getNoticeMsgList(true)
            } else {
                getMsgPlatformList(true)
            }
        }
    }

    /**
     * The first load always requests page 1 and replaces whatever contentList holds.
     */
    override fun initData() {
        if (param1 == 1) {
            getNoticeMsgList(false)
        } else {
            getMsgPlatformList(false)
        }
    }

    /**
     * Loads notice messages: isLoad true requests the next page, and false resets to page 1 and
     * replaces the list. The counter advances before the request, so a success keeps it and both
     * failure paths step it back. For example, after page 2 a failed load-more goes to 3 and then
     * back to 2, so the next pull asks for page 3 again.
     */
    private fun getNoticeMsgList(isLoad: Boolean) {
        val pageNum: Int = if (isLoad) {
            ++noticePageNum
        } else {
            noticePageNum = 1
            1
        }
        HttpRequest.send(HttpManager.request().getMsgNoticeList(pageNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<MsgNoticeBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<MsgNoticeBean>>>) {
                    // Responses that arrive after the fragment has lost its activity are ignored
                    // before the refresh view is touched.
                    if (activity == null) {
                        return
                    }
                    // Finishing the refresh before checking the outcome stops the spinner on both
                    // success and a server-side error.
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        if (!isLoad) {
                            // Clearing only on refresh keeps the earlier pages when appending.
                            contentList.clear()
                        }
                        t.data?.let {
                            it.list?.let { it1 -> contentList.addAll(it1) }
                        }
                        contentAdapter?.notifyDataSetChanged()
                        // Load-more turns off only when the row count equals total exactly. With
                        // total 25 and a page size of 20, the first page leaves it on, and the
                        // second, bringing 25 rows, turns it off. A null data block leaves it on.
                        if (t.data?.let { contentList.size == it.total } == true) {
                            refresh.setEnableLoadMore(false)
                        } else {
                            refresh.setEnableLoadMore(true)
                        }
                    } else {
                        if (isLoad) noticePageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    if (isLoad) noticePageNum--
                    finishRefresh(refresh)
                    ToastUtils.showShort(t)
                }

            }
        )
    }

    /**
     * Same flow as getNoticeMsgList, but the page number lives in PageBean.defNum, a property of
     * PageBean rather than of this fragment. Any code that reads or writes PageBean.defNum
     * therefore shares this count.
     */
    private fun getMsgPlatformList(isLoad: Boolean) {
        if (isLoad) {
            PageBean.defNum++
        } else {
            PageBean.defNum = 1
        }
        HttpRequest.send(HttpManager.request()
            .getMsgPlatformList(PageBean.defNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<MsgNoticeBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<MsgNoticeBean>>>) {
                    if (activity == null) {
                        return
                    }
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        if (!isLoad) {
                            contentList.clear()
                        }
                        t.data?.let {
                            it.list?.let { it1 -> contentList.addAll(it1) }
                        }
                        contentAdapter?.notifyDataSetChanged()
                        if (t.data?.let { contentList.size == it.total } == true) {
                            refresh.setEnableLoadMore(false)
                        } else {
                            refresh.setEnableLoadMore(true)
                        }
                    } else {
                        // A rejected load-more rolls the shared page back, so the next pull asks
                        // for the same page.
                        if (isLoad) PageBean.defNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // Rolls back the page advanced at the start so a retry asks for the same page.
                    if (isLoad) PageBean.defNum--
                    finishRefresh(refresh)
                    ToastUtils.showShort(t)
                }

            }
        )
    }

    /**
     * Reports one message as read, with type carrying the mode as text. On success it flags the
     * row at position, redraws, and calls getMsg on the host, which must be a MsgNoticeActivity
     * for the cast to hold.
     */
    private fun readMsg(id: String, type: String, position: Int) {
        HttpRequest.send(HttpManager.request().readMsg(id, type),
            object : BaseObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(t: ResultBean<String>) {
                    if (activity == null) {
                        return
                    }
                    if (t.isSuccess) {
                        contentList[position].readMsg = 1
                        contentAdapter?.notifyDataSetChanged()
                        (requireActivity() as MsgNoticeActivity).getMsg()
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                // A failed report leaves the unread dot as it was.
                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }

            })
    }

    /**
     * Builds and shows a dialog for an audit message: a category label from skipWay, the title as
     * the result, and the content as the reason when it has text. The dialog is sized to 80
     * percent of the screen width, can be dismissed with the back key, and closes from tvClose. A
     * null bean shows nothing.
     */
    private fun showMsgInfoDialog(msgNoticeBean: MsgNoticeBean?) {
        msgNoticeBean?.let {
            val width = ScreenUtils.getScreenWidth()
            var inflater = LayoutInflater.from(context)
            var view = inflater.inflate(R.layout.dialog_msg_info, null)
            val dialog = Dialog(requireContext(), R.style.loading_dialog)
            val tvClose = view.findViewById<TextView>(R.id.tvClose)
            val tvAuditType = view.findViewById<TextView>(R.id.tvAuditType)
            val tvAuditResult = view.findViewById<TextView>(R.id.tvAuditResult)
            val tvAuditReason = view.findViewById<TextView>(R.id.tvAuditReason)

            var auditTypeStr = ""
            // Maps skipWay to a category label; values not listed leave the label empty, so that
            // line shows nothing after the colon.
            when (it.skipWay) {
                12 -> {
                    auditTypeStr = "动态审核"
                }
                8 -> {
                    auditTypeStr = "专辑"
                }
                0 -> {
                    auditTypeStr = "歌曲"
                }
                9 -> {
                    auditTypeStr = "个人信息"
                }
                1 -> {
                    auditTypeStr = "MV"
                }
                11 -> {
                    auditTypeStr = "歌手认领"
                }
            }
            tvAuditType.text = String.format("审核类型：%s", auditTypeStr)
            // The message title serves as the audit result, and a null title shows an empty
            // result.
            tvAuditResult.text = String.format("审核结果：%s", it.title ?: "")
            // The reason line appears only when content has text; otherwise it is hidden.
            if (it.content.isNullOrEmpty()) {
                tvAuditReason.visibility = View.GONE
            } else {
                tvAuditReason.visibility = View.VISIBLE
                tvAuditReason.text = String.format("审核原因：%s", it.content)
            }
            dialog.setCancelable(true)
            dialog.setContentView(view)
            // Width is set through the window attributes after setContentView. For example, on a
            // 1080-pixel-wide screen the dialog becomes 864 pixels wide.
            var layout = dialog.window?.attributes
            layout?.width = (width * 0.8).toInt()
            dialog.window?.attributes = layout
            tvClose.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: Int) =
            MsgNoticeFragment().apply {
                // Stores the mode in the arguments bundle so onCreate can read it back, including
                // after the system recreates the fragment.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }
}
