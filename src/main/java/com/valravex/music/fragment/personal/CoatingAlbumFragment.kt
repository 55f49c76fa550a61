/*
 * Shows a paged, vertical list of albums from getOrderAlbumList, with pull-to-refresh and
 * load-more on refreshVip. initView builds the adapter and binds each row from contentList, and
 * initData wires the refresh listeners and loads page 1. orderAlbumList and its callbacks share
 * pageNum and contentList: a refresh resets to page 1 and replaces the list, while a load-more
 * advances the page and appends. The argument read in onCreate decides which id a row click passes
 * to AlbumDetailActivity.
 */
package com.valravex.music.fragment.personal

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.R
import com.valravex.music.activity.singer.AlbumDetailActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import kotlinx.android.synthetic.main.fragment_coating_layout.*

/**
 * A simple [Fragment] subclass.
 * Use the [CoatingAlbumFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CoatingAlbumFragment : BaseFragment() {

    // Stays null until initView runs, which is why onSuccess reaches it with a safe call.
    var contentAdapter: BaseRecyclerAdapter<Music>? = null
    private var param1: String? = null
    val ARG_PARAM1: String = "param1"

    // The adapter reads rows from this list by position, and the network callbacks fill it,
    // followed each time by notifyDataSetChanged.
    var contentList: ArrayList<Music> = ArrayList()
    // The one-based page index that is sent to the server.
    private var pageNum: Int = 1


    override fun initView() {
        contentAdapter = BaseRecyclerAdapter<Music>(
            contentList, R.layout.coating_ablbum_item_layout,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val roundedImageView =
                        viewHolder.getCurrentView(R.id.riCover) as RoundedImageView
                    val tvNameExtend = viewHolder.getCurrentView(R.id.tvNameExtend) as TextView
                    val tvContent = viewHolder.getCurrentView(R.id.tvContent) as TextView
                    ImageLoader.showImage(
                        requireActivity(),
                        contentList[position].img, roundedImageView
                    )
                    // In Zw mode each Zw field falls back to its plain field when null, and
                    // musicNum falls back to 0.
                    if (AppUtils.isZw()) {
                        tvNameExtend.text = contentList[position].nameZw ?: contentList[position].name
                        // The resource text supplies the placeholder for musicNum, and the
                        // appended " | %s" takes the singer name.
                        tvContent.text = String.format(
                            resources.getString(R.string.music_list_number_2) + " | %s",
                            contentList[position].musicNum ?: 0,
                            contentList[position].singerNameZw ?: contentList[position].singerName
                        )
                    } else {
                        tvNameExtend.text = contentList[position].name
                        tvContent.text = String.format(
                            resources.getString(R.string.music_list_number_2) + " | %s",
                            contentList[position].musicNum ,
                            contentList[position].singerName
                        )
                    }
                    // The listener is replaced on every bind, so a recycled row opens the item
                    // that is now at this position.
                    viewHolder.itemView.setOnClickListener {
                        val bundle = Bundle()
                        // Type "4" items open the detail page by album id
                        if (param1 =="4") {
                            bundle.putString("id", contentList[position].albumId)
                        }else{
                            bundle.putString("id", contentList[position].id.toString())
                        }
                        startActivity(AlbumDetailActivity::class.java, bundle)
                    }
                }

            }
        )

        rvContent.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rvContent.adapter = contentAdapter

    }

    override fun initData() {
        refreshVip.setOnRefreshListener {
            orderAlbumList(false)
        }
        refreshVip.setOnLoadMoreListener {
            orderAlbumList(true)
        }
        orderAlbumList(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_coating_layout
    }

    private fun orderAlbumList(isLoad: Boolean) {
        // For example, after pages 1 and 2 have loaded, pageNum is 2; a load-more then requests 3,
        // while a refresh goes back to 1.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(
            HttpManager.request()
                .getOrderAlbumList(pageNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    // Skips the update when the fragment is no longer attached to an activity.
                    if (activity == null) return
                    finishRefresh(refreshVip)
                    if (t.isSuccess) {
                        // A refresh drops the old rows, while a load-more keeps them and appends
                        // the new ones.
                        if (!isLoad){
                            contentList.clear()
                        }
                        t.data?.list?.let { contentList.addAll(it) }
                        contentAdapter?.notifyDataSetChanged()
                        // Load-more turns off once the list size equals the server's total. If
                        // total is null, the comparison is false and load-more stays on.
                        if ((t.data?.total) == contentList.size) {
                            refreshVip.setEnableLoadMore(false)
                        } else {
                            refreshVip.setEnableLoadMore(true)
                        }
                    } else {
                        // Undoes the increment so the next load-more asks for the failed page
                        // again.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    if (isLoad) pageNum--
                    finishRefresh(refreshVip)
                    ToastUtils.showShort(t)
                }

            }
        )

    }

    companion object {

        /**
         * Puts param1 in the arguments bundle, where onCreate reads it back.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            CoatingAlbumFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
