/*
 * Shows a paged, pull-to-refresh list of one singer's albums and opens an album's detail screen
 * when a tapped row passes a play check. The singer id arrives as the second fragment argument,
 * set by newInstance and read in onCreate. initView builds the adapter over the shared albumList,
 * and initData wires refresh and load-more to getAlbumList before loading the first page.
 * getAlbumList keeps pageNum in step with what has been loaded: it resets or advances the page,
 * fills the request map, then on reply replaces or appends rows and turns load-more off once the
 * row count equals the server's total.
 */
package com.valravex.music.fragment.works

import android.os.Bundle
import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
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
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import kotlinx.android.synthetic.main.fragment_album_list.*

private const val ARG_PARAM1 = "param1"
/**
 * The value stored under this key becomes the singerId request parameter in getAlbumList.
 */
private const val ARG_PARAM2 = "param2"

/**歌手作品-专辑列表
 *
 */
class AlbumListFragment : BaseFragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * The adapter is built over this same list object, so getAlbumList must clear and add to it in
     * place rather than assign a new list, or the rows would stop updating.
     */
    var albumList: ArrayList<Music> = ArrayList()
    private var albumAdapter: BaseRecyclerAdapter<Music>? = null
    /**
     * Reused across requests; each call to getAlbumList overwrites all three keys before sending.
     */
    private val paramMap: HashMap<String, String> = HashMap()
    /**
     * One-based page index, advanced before a load-more request and stepped back if that request
     * fails.
     */
    private var pageNum: Int = 1

    override fun layoutID(): Int = R.layout.fragment_album_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun initView() {
        rvList.layoutManager = LinearLayoutManager(requireContext())
        albumAdapter = BaseRecyclerAdapter(albumList,
            R.layout.view_album_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val rlItem =
                        viewHolder.getCurrentView<RelativeLayout>(R.id.rlItem)
                    val ivImage =
                        viewHolder.getCurrentView<RoundedImageView>(R.id.ivImage)
                    val tvTitle =
                        viewHolder.getCurrentView<TextView>(R.id.tvTitle)
                    val tvName =
                        viewHolder.getCurrentView<TextView>(R.id.tvName)
                    // position indexes albumList directly, so the list and the adapter's item
                    // count must stay in step.
                    val music = albumList[position]
                    ImageLoader.showImage(requireContext(), music.img, ivImage)
                    // In the first language mode the title and singer fall back to the base names
                    // when their alternate forms are null. In every branch the subtitle is the
                    // count format followed by " | singer", and a null musicNum shows as 0.
                    if (AppUtils.isZw) {
                        tvTitle.text = (music.nameZw) ?: (music.name) ?: ""
                        tvName.text = String.format(
                            AppUtils.getString(R.string.music_list_number_2) + " | %s",
                            music.musicNum ?: 0,
                            (music.singerNameZw) ?: (music.singerName) ?: ""
                        )
                    } else if (AppUtils.isEn) {
                        // TextUtils.isEmpty treats null and "" alike, so an album whose nameEn is
                        // "" shows name instead.
                        tvTitle.text =
                            if (TextUtils.isEmpty(music.nameEn)) music.name else music.nameEn
                        tvName.text = String.format(
                            AppUtils.getString(R.string.music_list_number_2) + " | %s",
                            music.musicNum ?: 0,
                            (music.singerName) ?: ""
                        )
                    } else {
                        tvTitle.text = (music.name) ?: ""
                        tvName.text = String.format(
                            AppUtils.getString(R.string.music_list_number_2) + " | %s",
                            music.musicNum ?: 0,
                            (music.singerName) ?: ""
                        )
                    }
                    // 0免费  1vip 2付费  3付费专惠
                    when (music.priceType) {
                        // Price types 1, 2 and 3 each put a different icon at the start of the
                        // subtitle.
                        1 -> {
                            tvName.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.mipmap.icon_vip
                                ), null, null, null
                            )
                        }

                        2 -> {
                            tvName.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.mipmap.icon_ff
                                ), null, null, null
                            )
                        }

                        3 -> {
                            tvName.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(
                                    requireContext(),
                                    R.mipmap.icon_ffzj
                                ), null, null, null
                            )
                        }

                        else -> {
                            // Clearing the icon matters because view holders are recycled; without
                            // it a row with any other price type could keep the icon of a
                            // previously bound row.
                            tvName.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                null,
                                null
                            )
                        }
                    }
                    // The click handler captures the position from bind time and reads albumList
                    // when clicked.
                    rlItem.setOnClickListener {
                        // The detail screen opens only when the callback returns "1"; any other
                        // value, including null, does nothing here.
                        PlayObjUtils.getPlay(albumList[position],
                            "5",
                            object : OnCallback<String> {
                                override fun callback(data: String?) {
                                    if (data == "1") {
                                        val bundle = Bundle()
                                        // The detail activity receives the album id as a string
                                        // under the key "id".
                                        bundle.putString(
                                            "id",
                                            albumList[position].id.toString()
                                        )
                                        startActivity(
                                            AlbumDetailActivity::class.java,
                                            bundle
                                        )
                                    }
                                }
                            })
                    }
                }
            })
        rvList.adapter = albumAdapter
    }

    override fun initData() {
        refresh.setOnRefreshListener {
            getAlbumList(false)
        }
        refresh.setOnLoadMoreListener {
            getAlbumList(true)
        }
        // The first page loads at once as a refresh, without waiting for a pull gesture.
        getAlbumList(false)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AlbumListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /*
    * 获取专辑列表
    * */
    private fun getAlbumList(isLoad: Boolean) {
        // For example, after page 1 has loaded, load-more requests page 2, while a pull-to-refresh
        // goes back to page 1.
        if (isLoad) {
            pageNum += 1
        } else {
            pageNum = 1
        }
        // An empty string is sent when no singer id argument was given.
        paramMap["singerId"] = param2 ?: ""
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defSize.toString()
        HttpRequest.send(
            HttpManager.request().getSingerAlbumList(
                paramMap
            ),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    // The refresh layout is finished before the result is checked, so the spinner
                    // stops on both accepted and rejected replies.
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        // A refresh replaces the rows, while a load-more appends the new page to
                        // those already shown.
                        if (!isLoad) {
                            albumList.clear()
                        }
                        t.data?.list?.let {
                            albumList.addAll(
                                it
                            )
                        }
                        albumAdapter?.notifyDataSetChanged()
                        // For example, with a total of 25, load-more turns off once 25 rows are
                        // held. If data is null, load-more stays enabled.
                        if (t.data != null && t.data!!.total == albumList.size) {
                            refresh.setEnableLoadMore(false)
                        } else {
                            refresh.setEnableLoadMore(true)
                        }
                    } else {
                        // A rejected load-more rolls pageNum back, for example from 3 to 2, so the
                        // next attempt asks for the same page again.
                        if (isLoad) pageNum -= 1
                        ToastUtils.showShort(t.msg)
                    }
                }

                // A failed request takes the same rollback and then shows the failure text, which
                // may be null.
                override fun onFailed(t: String?) {
                    if (isLoad) pageNum -= 1
                    finishRefresh(refresh)
                    ToastUtils.showShort(t)
                }
            })
    }
}
