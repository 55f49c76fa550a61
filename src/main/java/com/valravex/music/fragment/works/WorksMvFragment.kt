/*
 * Shows a paged, pull-to-refresh list of MV items fetched for the id passed as the second
 * argument, and opens the MV screen for a tapped item once the play check allows it. newInstance
 * stores two strings in the fragment arguments, and onCreate reads them back. initView binds rows
 * from mvList, while initData wires refresh and load-more to getMvList and requests page 1.
 * getMvList moves pageNum, sends the request, then replaces or appends rows and enables load-more
 * only until the list size reaches the server total. mvList and pageNum are the state shared
 * between the row binder and the loader.
 */
package com.valravex.music.fragment.works

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.valravex.music.R
import com.valravex.music.activity.mv.MvActivity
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
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader
import kotlinx.android.synthetic.main.fragment_works_mv.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 歌手详情 mv
 */
class WorksMvFragment : BaseFragment() {
    private var param1: String? = null
    /**
     * Only param2 is read in this class: it is the id sent with the MV list request, falling back
     * to an empty string when absent.
     */
    private var param2: String? = null

    private var mvAdapter: BaseRecyclerAdapter<Music>? = null
    /**
     * The adapter reads rows from this list by position, and the loader clears or appends to it,
     * so both always see the same contents.
     */
    var mvList = ArrayList<Music>()

    private val paramMap = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_works_mv
    }

    override fun initView() {
        rvList.layoutManager = LinearLayoutManager(requireContext())
        mvAdapter = BaseRecyclerAdapter(mvList, R.layout.view_works_mv_list, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val ivCover = viewHolder.getCurrentView<RoundedImageView>(R.id.ivCover)
                val ivPrice = viewHolder.getCurrentView<ImageView>(R.id.imgPrice)
                val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                val tvTime = viewHolder.getCurrentView<TextView>(R.id.tvTime)
                val tvPlayNum = viewHolder.getCurrentView<TextView>(R.id.tvPlayNum)
                val layoutItem = viewHolder.getCurrentView<RelativeLayout>(R.id.layoutItem)

                // The position indexes straight into mvList, so the list must match the adapter's
                // item count, which notifyDataSetChanged keeps in step.
                val music = mvList[position]
                ImageLoader.showImage(requireContext(), music.img, ivCover)
                // For zw, the name falls back from nameZw to name to an empty string. For en,
                // nameEn is used only when non-empty, so a blank nameEn shows name instead.
                if (AppUtils.isZw()) {
                    tvName.text = music.nameZw?:music.name?:""
                } else if (AppUtils.isEn()) {
                    tvName.text = if (!TextUtils.isEmpty(music.nameEn)) music.nameEn else music.name
                } else {
                    tvName.text = music.name?: ""
                }
                tvTime.text = DateUtils.generateTime(music.time)
                tvPlayNum.text = String.format(AppUtils.getString(R.string.tips_play_num_2), AppUtils.formatPlayNum(music.playNum))

                // Every branch sets the badge's visibility, so a reused row never keeps a stale
                // icon. Only priceType 1, 2 or 3 shows a badge, and any other value hides it.
                when(music.priceType) {
                    1 -> {
                        ivPrice.visibility = View.VISIBLE
                        ivPrice.setImageResource(R.mipmap.icon_vip)
                    }
                    2 -> {
                        ivPrice.visibility = View.VISIBLE
                        ivPrice.setImageResource(R.mipmap.icon_ff)
                    }
                    3 -> {
                        ivPrice.visibility = View.VISIBLE
                        ivPrice.setImageResource(R.mipmap.icon_ffzj)
                    }
                    else -> {
                        ivPrice.visibility = View.GONE
                    }
                }

                // The item is looked up again at click time with the captured position. Only a
                // callback result of "1" opens MvActivity, passing the item id as a string under
                // "id".
                layoutItem.setOnClickListener {
                    PlayObjUtils.getPlay(mvList[position], "3", object : OnCallback<String> {
                        override fun callback(t: String?) {
                            if (t == "1") {
                                    val bundle = Bundle()
                                    bundle.putString("id", mvList[position].id.toString())
                                    startActivity(MvActivity::class.java, bundle)
                            }
                        }
                    })
                }
            }
        })
        rvList.adapter = mvAdapter
    }

    override fun initData() {
        // Pull-to-refresh reloads from page 1, and load-more asks for the next page.
        refresh.setOnRefreshListener { getMvList(false) }
        refresh.setOnLoadMoreListener { getMvList(true) }
        getMvList(false)
    }

    private var pageNum = 1
    /**
     * A load-more raises pageNum before sending, and a refresh resets it to 1. The failure paths
     * undo the raise.
     */
    private fun getMvList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().getSingerMvList(param2?:"", pageNum.toString(), PageBean.defSize.toString()), object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                // The reply can arrive after the fragment has left its activity, so the handler
                // returns before touching any views.
                if (activity == null) {
                    return
                }
                // The spinner is stopped before the success check, so it ends on both outcomes.
                finishRefresh(refresh)
                if (t.isSuccess) {
                    // A refresh replaces the rows, while a load-more keeps them and appends.
                    if (!isLoad) {
                        mvList.clear()
                    }
                    t.data?.list?.let {
                        mvList.addAll(it)
                    }
                    mvAdapter?.notifyDataSetChanged()
                    // For example, with a total of 25, load-more stays on until the accumulated
                    // rows reach 25. If data is null, the result is false and load-more stays
                    // enabled.
                    val isAllLoaded = t.data != null && mvList.size == t.data?.total
                    if (isAllLoaded) {
                        refresh.setEnableLoadMore(false)
                    } else {
                        refresh.setEnableLoadMore(true)
                    }
                } else {
                    // Rolling back means the next load-more asks for the same page again. For
                    // example, a failed page 3 leaves pageNum at 2, so the retry requests 3.
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                // This is the same rollback as for a rejected result, applied here to a transport
                // failure.
                if (isLoad) pageNum--
                finishRefresh(refresh)
                ToastUtils.showShort(t)
            }
        })
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment WorksMvFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WorksMvFragment().apply {
                // These keys match the ones onCreate reads, which is how the values reach param1
                // and param2.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
