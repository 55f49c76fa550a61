/*
 * Shows the user's paged list of on-demand music tracks in a vertical list inside a
 * pull-to-refresh container, and opens the track detail screen when a row is tapped. initView
 * builds the adapter over contentList. initData wires pull-to-refresh and load-more to
 * orderMusicList and starts the first page load, so initView must have run before a response
 * arrives. orderMusicList keeps pageNum in step with contentList: a refresh resets to page 1 and
 * replaces the items, a load-more appends the next page, and a failed load-more rolls the page
 * number back.
 */
package com.valravex.music.fragment.personal

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.valravex.music.R
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import kotlinx.android.synthetic.main.fragment_coating_layout.*

class CoatingMusicFragment : BaseFragment() {
    // Read from the fragment arguments in onCreate under ARG_PARAM1; no other code in this class
    // reads it.
    private var param1: String? = null

    // This is an instance property, not a companion constant, so newInstance reaches it through
    // the new fragment inside apply, and onCreate reads back with the same key.
    val ARG_PARAM1 = "param1"

    // 点播音乐数组
    var contentList: ArrayList<Music> = ArrayList()
    // 点播音乐适配器
    var contentAdapter: BaseRecyclerAdapter<Music>? = null
    // 当前页码
    private var pageNum = 1

    override fun initView() {
        // The bind callback indexes contentList by position, so the list may only change just
        // before notifyDataSetChanged, as orderMusicList does.
        contentAdapter = BaseRecyclerAdapter<Music>(contentList, R.layout.coating_music_item_layout, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val linContent = viewHolder.getCurrentView(R.id.linContent) as LinearLayout
                val tvName = viewHolder.getCurrentView(R.id.tvName) as TextView
                val tvSing = viewHolder.getCurrentView(R.id.tvSing) as TextView

                // When isZw is true, each Zw field is preferred and its plain field is used when
                // the Zw value is null. The album part is appended only when albumNameZw is
                // non-empty: singer "A" with album "B" gives "A•B", and an empty album gives just
                // "A".
                if (AppUtils.isZw()) {
                    tvName.text = contentList[position].nameZw ?: contentList[position].name

                    if (TextUtils.isEmpty(contentList[position].albumNameZw)) {
                        tvSing.text = String.format("%s", contentList[position].singerNameZw ?: contentList[position].singerName)
                    } else {
                        tvSing.text = String.format("%s•%s", contentList[position].singerNameZw ?: contentList[position].singerName, contentList[position].albumNameZw ?: contentList[position].albumName)
                    }
                } else {
                    tvName.text = contentList[position].name

                    if (TextUtils.isEmpty(contentList[position].albumName)) {
                        tvSing.text = String.format("%s", contentList[position].singerName)
                    } else {
                        tvSing.text = String.format("%s•%s", contentList[position].singerName, contentList[position].albumName)
                    }
                }

                // The listener captures position at bind time and is replaced on every bind, so a
                // recycled row opens its current item.
                linContent.setOnClickListener(object : IClickListener {
                    override fun onClickView(v: View?) {
                        val bundle = Bundle()
                        bundle.putString("id", contentList[position].musicId)
                        bundle.putInt("position", -1)
                        startActivity(MusicDetailActivity::class.java, bundle)
                    }
                })
            }
        })
        rvContent.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvContent.adapter = contentAdapter
    }

    // 点播音乐列表
    private fun orderMusicList(isLoad: Boolean) {
        // pageNum is advanced before the request so the call asks for the next page; the
        // decrements in both error paths undo this for a load-more, so a retry asks for the same
        // page again.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().getOrderMusicList(pageNum.toString(), PageBean.defSize.toString()), object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<Music>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<MutableList<Music>>>) {
                // A response that arrives after the fragment has left its activity is dropped,
                // leaving the list and views untouched.
                if (activity == null) {
                    return
                }

                finishRefresh(refreshVip)

                t.apply {
                    if (this.isSuccess) {
                        // A refresh clears the old items only once the new page has arrived, so a
                        // failed refresh keeps the previous list on screen.
                        if (!isLoad) {
                            contentList.clear()
                        }

                        this.data?.list?.let {
                            contentList.addAll(it)
                        }

                        contentAdapter?.notifyDataSetChanged()

                        // Load-more is switched off once the list holds as many items as the
                        // server total. For example, total 25 at 10 per page stops after the third
                        // page (10+10+5). A null data or total never equals the size, so load-more
                        // stays on.
                        if (this.data?.total == contentList.size) {
                            refreshVip.setEnableLoadMore(false)
                        } else {
                            refreshVip.setEnableLoadMore(true)
                        }
                    } else {
                        // A failed refresh needs no rollback because pageNum is already 1.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(this.msg)
                    }
                }
            }

            override fun onFailed(t: String?) {
                if (isLoad) pageNum--
                finishRefresh(refreshVip)
                ToastUtils.showShort(t)
            }
        })
    }

    // 数据初始化
    override fun initData() {
        // Both gestures go through orderMusicList, whose isLoad flag picks between replacing and
        // appending.
        refreshVip.setOnRefreshListener {
            orderMusicList(false)
        }

        refreshVip.setOnLoadMoreListener {
            orderMusicList(true)
        }

        // This first load runs as a refresh, so it requests page 1 into an empty list.
        orderMusicList(false)
    }

    override fun layoutID(): Int {
        return R.layout.fragment_coating_layout
    }

    // 初始化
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
         * @return A new instance of fragment CoatingMusicFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) = CoatingMusicFragment().apply {
            // The factory stores param1 in the arguments bundle, where onCreate picks it up after
            // the system creates the fragment.
            arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
            }
        }
    }
}
