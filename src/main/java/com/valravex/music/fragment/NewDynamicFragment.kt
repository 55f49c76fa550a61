/*
 * Shows a two-column grid of feed entries (RecomBean), fetched page by page from one of three
 * server lists chosen by the integer passed to newInstance. newInstance stores that integer in the
 * arguments, and onCreate reads it into type. initView builds the grid and its adapter over
 * albumList, and initData issues the first request and routes pull-to-refresh and load-more
 * through the same dispatcher. Each request either resets pageNum to 1 and replaces albumList, or
 * advances pageNum and appends to it. It then refreshes the adapter, toggles lll, and enables
 * load-more only while the list is shorter than the reported total.
 */
package com.valravex.music.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.valravex.music.R
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.event.EventBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ColorFilterUtils
import com.valravex.music.utils.StyleUtils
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

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewDynamicFragment : NewBaseFragment() {
    /**
     * Toggled by the request callbacks: hidden when a page brings entries, and made visible on the
     * empty or error paths that touch it.
     */
    var lll: LinearLayout? = null
    var rvMusicAlbum: RecyclerView? = null
    var refreshAlbum: SmartRefreshLayout? = null
    var constraint: LinearLayout? = null
    /**
     * Selects the list: 0, 1 and 2 map to the three request methods, and any other value makes
     * getDynamicListselect issue no request; 0 also tints the constraint background.
     */
    private var type = 0
    var albumAdapter: BaseRecyclerAdapter<RecomBean>? = null
    /**
     * Backing list shared with the adapter, which reads albumList[position] directly, so every
     * mutation here is followed by notifyDataSetChanged.
     */
    val albumList = ArrayList<RecomBean>()
    /**
     * Read inside newInstance's apply block, where it resolves on the instance being configured,
     * and again in onCreate to read the same key back.
     */
    private val ARG_PARAM1 = "type"
    /**
     * 1-based page index shared by all three request methods; e.g. after pages 1 and 2 it is 2,
     * load-more sets 3, and a failed load rolls it back to 2 so the next attempt asks for page 3
     * again.
     */
    var pageNum = 1
    private var content = ""
    private val paramMap = HashMap<String, String>()
    override fun layoutID(): Int = R.layout.fragment_search_album

    companion object {
        /**
         * Passing type through arguments lets the framework restore it when the fragment is
         * recreated, instead of relying on a constructor parameter.
         */
        fun newInstance(param1: Int) = NewDynamicFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_PARAM1, param1)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments type keeps its default 0, the singer list.
        arguments?.let {
            type = it.getInt(ARG_PARAM1)
        }
    }

    override fun initView(view: View) {
        rvMusicAlbum = view.findViewById(R.id.rv_music_album)
        refreshAlbum = view.findViewById(R.id.refreshAlbum)
        constraint = view.findViewById(com.qmuiteam.qmui.R.id.constraint)
        lll = view.findViewById(R.id.lll)
        // The isRegistered guard keeps a rebuilt view from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        rvMusicAlbum?.layoutManager = GridLayoutManager(requireActivity(), 2)
        albumAdapter = BaseRecyclerAdapter(albumList, R.layout.view_home_recom_album_list2, object : OnBindViewListener {
            override fun onItemViewBinding(holder: BaseViewHolder, position: Int) {
                val clContent = holder.getCurrentView<ConstraintLayout>(R.id.clContent)
                val iv_img = holder.getCurrentView<ImageView>(R.id.iv_img)
                val imgzb = holder.getCurrentView<ImageView>(R.id.imgzb)
                val iv_head_img = holder.getCurrentView<RoundedImageView>(R.id.iv_head_img)
                val tv_name = holder.getCurrentView<TextView>(R.id.tv_name)
                val tv_num = holder.getCurrentView<TextView>(R.id.tv_num)

                val bean = albumList[position]
                if (!TextUtils.isEmpty(bean.content)) tv_name.text = bean.content
                if (!TextUtils.isEmpty(bean.singerName)) tv_num.text = bean.singerName
                // Only isLike == 1 shows the liked icon; every other value shows the unliked one.
                if (bean.isLike == 1) Glide.with(context!!).load(R.mipmap.ic_recom_like).into(imgzb)
                else Glide.with(context!!).load(R.mipmap.ic_recom_liken).into(imgzb)

                // For contentType 1, images holds comma-separated URLs and only the first is
                // shown, e.g. "a.jpg,b.jpg" loads "a.jpg"; other types show videoCover instead.
                if (bean.contentType == 1) {
                    if (!TextUtils.isEmpty(bean.images)) {
                        if (bean.images!!.contains(",")) {
                            val urlList = bean.images!!.split(",")
                            if (urlList.isNotEmpty()) ImageLoader.showImageAnim(context!!, urlList[0], iv_img)
                        } else ImageLoader.showImageAnim(context!!, bean.images, iv_img)
                    }
                } else if (!TextUtils.isEmpty(bean.videoCover)) ImageLoader.showImageAnim(context!!, bean.videoCover, iv_img)
                // The avatar is center-cropped with 10dp rounded corners converted to pixels for
                // the device density.
                if (!TextUtils.isEmpty(bean.headImg)) Glide.with(context!!).load(bean.headImg).transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(10f))).into(iv_head_img)

                iv_head_img.setOnClickListener(object : IClickListener {
                    override fun onClickView(v: View?) {
                        val bundle = Bundle()
                        // PersonalMainActivity receives the user id as a string under the key
                        // "id".
                        bundle.putString("id", bean.userId.toString())
                        startActivity(PersonalMainActivity::class.java, bundle)
                    }
                })

                // Taps on the card go to a separate listener that receives this fragment, the
                // position and the bound bean.
                clContent.setOnClickListener(NewDynamicFragmentInitViewOnItemViewBindingClosure1x2(this@NewDynamicFragment, position, bean))
            }
        })
        rvMusicAlbum?.adapter = albumAdapter
    }

    override fun initData() {
        // The first load is a refresh, so it always starts at page 1.
        getDynamicListselect(false)
        refreshAlbum?.setOnRefreshListener { getDynamicListselect(false) }
        refreshAlbum?.setOnLoadMoreListener { getDynamicListselect(true) }
        if (type == 0) {
            constraint?.background = ColorFilterUtils.dynamicShape(StyleUtils.defColor())
        }

    }

    /**
     * Single entry point for initial load, refresh and load-more, so all three use the same list
     * for the current type.
     */
    private fun getDynamicListselect(isLoad: Boolean) {
        when (type) {
            0 -> getCateAlbumList(isLoad)
            1 -> getcollectdynamiclist(isLoad)
            2 -> getlikedynamiclist(isLoad)
        }
    }

    //喜欢动态列表
    private fun getlikedynamiclist(isLoad: Boolean) {
        // Refresh resets to page 1, while load-more advances one page before the request is sent.
        if (isLoad) pageNum++
        else pageNum = 1
        // Requests the page number and PageBean.defSize, both sent as strings.
        HttpRequest.send(HttpManager.request().getlikedynamiclist(pageNum.toString(),
                PageBean.defSize.toString()),
                object : BaseObservableSubscriber<ResultBean<BaseBean<List<RecomBean>>>>() {
                    override fun onSuccess(t: ResultBean<BaseBean<List<RecomBean>>>) {
                        // Stops the refresh or load-more indicator first, whatever the outcome.
                        finishRefresh(refreshAlbum)
                        if (t.isSuccess) {
                            // A non-empty page hides lll, then either replaces the list (refresh)
                            // or appends to it (load-more).
                            if (t.data != null && t.data?.list != null && t.data?.list?.size!! > 0) {
                                lll?.visibility = View.GONE
                                if (!isLoad) albumList.clear()
                                t.data?.list?.let { albumList.addAll(it) }
                                albumAdapter?.notifyDataSetChanged()

                                // Load-more is turned off only when the list size equals total;
                                // e.g. with total 25, 20 loaded keeps it on, and the next page of
                                // 5 turns it off.
                                if (t.data?.let { albumList.size == it.total } == true) refreshAlbum?.setEnableLoadMore(false)
                                else refreshAlbum?.setEnableLoadMore(true)
                            } else {
                                // An empty page clears old entries only on refresh; on load-more
                                // the loaded entries stay and lll is shown.
                                if (!isLoad) {
                                    albumList.clear()
                                    albumAdapter?.notifyDataSetChanged()
                                }
                                lll?.visibility = View.VISIBLE
                            }
                        } else {
                            // A server-side rejection rolls back the page advanced for load-more
                            // and shows the server message.
                            if (isLoad) pageNum--
                            lll?.visibility = View.VISIBLE
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(t: String?) {
                        // Transport failure rolls back the page the same way and shows the error
                        // text.
                        if (isLoad) pageNum--
                        finishRefresh(refreshAlbum)
                        ToastUtils.showShort(t)
                        lll?.visibility = View.VISIBLE
                    }
                })
    }

    //收藏动态列表
    private fun getcollectdynamiclist(isLoad: Boolean) {
        // Same paging, empty-page and rollback flow as getlikedynamiclist, against the
        // collected-list request.
        if (isLoad) pageNum++
        else pageNum = 1
        HttpRequest.send(HttpManager.request().getcollectdynamiclist(pageNum.toString(),
                PageBean.defSize.toString()),
                object : BaseObservableSubscriber<ResultBean<BaseBean<List<RecomBean>>>>() {
                    override fun onSuccess(t: ResultBean<BaseBean<List<RecomBean>>>) {
                        finishRefresh(refreshAlbum)
                        if (t.isSuccess) {
                            if (t.data != null && t.data?.list != null && t.data?.list?.size!! > 0) {
                                lll?.visibility = View.GONE
                                if (!isLoad) albumList.clear()
                                t.data?.list?.let { albumList.addAll(it) }
                                albumAdapter?.notifyDataSetChanged()

                                if (t.data?.let { albumList.size == it.total } == true) refreshAlbum?.setEnableLoadMore(false)
                                else refreshAlbum?.setEnableLoadMore(true)
                            } else {
                                if (!isLoad) {
                                    albumList.clear()
                                    albumAdapter?.notifyDataSetChanged()
                                }
                                lll?.visibility = View.VISIBLE
                            }
                        } else {
                            if (isLoad) pageNum--
                            lll?.visibility = View.VISIBLE
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(t: String?) {
                        if (isLoad) pageNum--
                        finishRefresh(refreshAlbum)
                        ToastUtils.showShort(t)
                        lll?.visibility = View.VISIBLE
                    }
                })
    }

    //歌手动态列表
    private fun getCateAlbumList(isLoad: Boolean) {
        // Same paging as the other two, but the empty and error handling differs below.
        if (isLoad) pageNum++
        else pageNum = 1
        HttpRequest.send(HttpManager.request().getsingerdynamiclist(pageNum.toString(),
                PageBean.defSize.toString()),
                object : BaseObservableSubscriber<ResultBean<BaseBean<List<RecomBean>>>>() {
                    override fun onSuccess(t: ResultBean<BaseBean<List<RecomBean>>>) {
                        finishRefresh(refreshAlbum)
                        if (t.isSuccess) {
                            // On refresh the old entries are cleared before the page is inspected.
                            if (!isLoad) albumList.clear()

                            // lll is shown first and hidden only when the response carries a list,
                            // so an empty but non-null list still hides it.
                            lll?.visibility = View.VISIBLE
                            t.data?.list?.let {
                                albumList.addAll(it)
                                lll?.visibility = View.GONE
                            }
                            albumAdapter?.notifyDataSetChanged()

                            if (t.data?.let { albumList.size == it.total } == true) refreshAlbum?.setEnableLoadMore(false)
                            else refreshAlbum?.setEnableLoadMore(true)
                        } else {
                            // Unlike the other two, rejection and failure here leave lll as it
                            // was.
                            if (isLoad) pageNum--
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(t: String?) {
                        if (isLoad) pageNum--
                        finishRefresh(refreshAlbum)
                        ToastUtils.showShort(t)
                    }
                })
    }

    /**
     * Acts only once initView has found lll; it empties the list and shows lll but leaves pageNum,
     * which the next refresh resets to 1.
     */
    fun clearAllData() {
        if (lll != null) {
            lll?.visibility = View.VISIBLE
            albumList.clear()
            albumAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Delivered on the main thread because of ThreadMode.MAIN.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventListener(event: EventBean?) {
        event?.let {
            // Only events of type 30 are kept; their data is stored as text in content.
            if (it.type == 30) content = it.data.toString()
        }
    }

    /**
     * Unregisters here to pair with the registration done in initView.
     */
    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }
}
