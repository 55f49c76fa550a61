/*
 * Shows the user's ordered records as a two-column grid, fetched page by page with pull-to-refresh
 * and load-more. initView binds an adapter that reads each card from the shared recordList by
 * position. initData wires both refresh gestures to orderRecordList and starts the first load.
 * orderRecordList moves pageNum, requests that page, then clears or appends recordList and
 * notifies the adapter. A failed load-more rolls pageNum back, so it always names the last page
 * that loaded successfully.
 */
package com.valravex.music.fragment.personal

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.R
import com.valravex.music.activity.music.MusicRecordDetailActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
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
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import kotlinx.android.synthetic.main.fragment_coating_song_sheet.*

private const val ARG_PARAM1 = "param1"

/**
 * 已点唱片列表，两列网格展示，支持下拉刷新与分页加载
 */
class CoatingSongSheetFragment : BaseFragment() {
    private var param1: String? = null
    private var recordAdapter: BaseRecyclerAdapter<Music>? = null
    /**
     * The binder reads items from this list by position, so it is changed in place with clear and
     * addAll and then followed by notifyDataSetChanged.
     */
    private val recordList = arrayListOf<Music>()
    /**
     * One-based page index sent to the server; a refresh resets it to 1 and each load-more raises
     * it by one.
     */
    private var pageNum = 1

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
                CoatingSongSheetFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                    }
                }
    }

    override fun initView() {
        // Starts as a two-column grid; orderRecordList swaps this layout manager once it knows
        // whether the list is empty.
        rvSongSheet.layoutManager = GridLayoutManager(activity, 2)
        recordAdapter = BaseRecyclerAdapter(
            recordList, R.layout.view_music_record_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val rlRecord = viewHolder.getCurrentView(R.id.rlRecord) as RelativeLayout
                    val flImg = viewHolder.getCurrentView(R.id.flImg) as FrameLayout
                    val rivRecordCover = viewHolder.getCurrentView(R.id.rivRecordCover) as RoundedImageView
                    val ivRecordingState = viewHolder.getCurrentView(R.id.ivRecordingState) as ImageView
                    val tvRecordName = viewHolder.getCurrentView(R.id.tvRecordName) as TextView
                    val tvRecordArtist = viewHolder.getCurrentView(R.id.tvRecordArtist) as TextView
                    // The recording-state badge is never shown in this list.
                    ivRecordingState.visibility = View.GONE
                    // Each card is 45% of the screen width, so a 1080 px screen gives 486 px cards
                    // and two cards in a row use 972 px.
                    val layoutParams =
                        LinearLayout.LayoutParams((ScreenUtils.getScreenWidth() * 0.45).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.setMargins(
                        0,
                        SizeUtils.dp2px(10F),
                        0,
                        SizeUtils.dp2px(10F)
                    )
                    rlRecord.layoutParams = layoutParams
                    // Makes the cover a square of the same width as the card, for example 486 by
                    // 486 px.
                    val rlp = RelativeLayout.LayoutParams(
                        (ScreenUtils.getScreenWidth() * 0.45).toInt(),
                        (ScreenUtils.getScreenWidth() * 0.45).toInt()
                    )
                    flImg.layoutParams = rlp
                    // AppUtils.isZw chooses the nameZw and singerNameZw fields instead of name and
                    // singerName.
                    if (AppUtils.isZw) {
                        tvRecordName.text = recordList[position].nameZw
                        tvRecordArtist.text = recordList[position].singerNameZw
                    } else {
                        tvRecordName.text = recordList[position].name
                        tvRecordArtist.text = recordList[position].singerName
                    }
                    ImageLoader.showImage(requireActivity(), recordList[position].img, rivRecordCover)
                    // The listener keeps the bound position and reads recordList at that position
                    // only when the card is tapped.
                    rlRecord.setOnClickListener(object : IClickListener {
                        override fun onClickView(v: View?) {
                            val bundle = Bundle()
                            // The detail screen receives the record id as a string under the key
                            // "id".
                            bundle.putString("id", recordList[position].recordId.toString())
                            startActivity(MusicRecordDetailActivity::class.java, bundle)
                        }
                    })
                }
            }
        )
        rvSongSheet.adapter = recordAdapter
    }

    override fun initData() {
        // Pull-to-refresh reloads from page 1 and replaces the current list.
        refresh.setOnRefreshListener {
            orderRecordList(false)
        }
        // Load-more requests the next page and appends it to the list.
        refresh.setOnLoadMoreListener {
            orderRecordList(true)
        }
        // First load when the fragment opens, handled the same way as a refresh.
        orderRecordList(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_coating_song_sheet
    }

    private fun orderRecordList(isLoad: Boolean) {
        if (isLoad) {
            // For example, pageNum 2 becomes 3 before the request and returns to 2 if the request
            // fails.
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().getOrderRecordList(pageNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    // Returns early when the fragment is no longer attached, so no views are
                    // touched after detach.
                    if (activity == null) return
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        // Only a refresh drops the old items; a load-more keeps them and appends
                        // the new page.
                        if (!isLoad) recordList.clear()
                        recordList.addAll(t.data?.list ?: arrayListOf())
                        // With no records the list uses a single-column LinearLayoutManager;
                        // otherwise it goes back to the two-column grid.
                        if (recordList.isEmpty()) {
                            rvSongSheet.layoutManager = LinearLayoutManager(activity)
                        } else {
                            rvSongSheet.layoutManager = GridLayoutManager(activity, 2)
                        }
                        recordAdapter?.notifyDataSetChanged()
                        // Load-more stays on while the server total differs from the loaded count.
                        // A total of 25 with 20 loaded keeps it on, and 25 loaded turns it off. A
                        // null data or total also keeps it on.
                        val enableLoadMore = t.data?.total != recordList.size
                        refresh.setEnableLoadMore(enableLoadMore)
                    } else {
                        // Undoes the increment so that the next load-more asks for the same page
                        // again.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // A request that fails before giving a result also rolls back a load-more
                    // increment and stops the refresh animation.
                    if (isLoad) pageNum--
                    finishRefresh(refresh)
                    ToastUtils.showShort(t)
                }
            })
    }
}
