/*
 * Shows a two-column grid of official dynamic posts, loaded page by page, with pull-to-refresh and
 * load-more handled by a SmartRefreshLayout. initView builds the adapter over albumList. initData
 * fires the first request and wires the refresh and load-more listeners. getCateAlbumList is the
 * only place that changes pageNum and albumList. The adapter reads albumList by position, so the
 * list is changed in place and then announced with notifyDataSetChanged. Tapping a card copies the
 * loaded list into AESUtil.malbumList and opens RecomDynamicListActivity with the page number and
 * position.
 */
package com.valravex.music.fragment.dynamic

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
import com.valravex.music.activity.RecomDynamicListActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AESUtil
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

import java.util.ArrayList
import java.util.HashMap

class NewsFragment : BaseFragment() {
    /**
     * Filled from arguments in onCreate under the ARG_PARAM1 key that newInstance writes.
     */
    private var param1: String? = null
    private val ARG_PARAM1 = "param1"
    /**
     * Wraps albumList by reference, so items added to or cleared from albumList show up after
     * notifyDataSetChanged; it stays null until initView runs.
     */
    var albumAdapter: BaseRecyclerAdapter<RecomBean>? = null
    /**
     * The page last requested: it is reset to 1 on refresh, raised before a load-more, and lowered
     * again if that load fails, so a failed load from page 3 leaves 3 and the next attempt asks
     * for page 4 again.
     */
    private var pageNum: Int = 1
    private var content: String = ""
    private val paramMap: HashMap<String, String> = hashMapOf()//接口参数对象
    //发现列表
    private val albumList: ArrayList<RecomBean> = arrayListOf()

    /**
     * Sets a 2-span grid and attaches the adapter; until this runs, the success callback's
     * albumAdapter?.notifyDataSetChanged does nothing.
     */
    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvMusicAlbum)?.layoutManager =
            GridLayoutManager(requireActivity(), 2)
        //首页推荐列表适配器
        albumAdapter = BaseRecyclerAdapter(albumList, R.layout.view_home_recom_album_list2, object : OnBindViewListener {
            // Binds one card from albumList[position]: the title comes from content, and the
            // author comes from singerName or else from nickname.
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val root = viewHolder.getCurrentView<ConstraintLayout>(R.id.clContent)
                val img_bg = viewHolder.getCurrentView<ImageView>(R.id.img_bg)
                val zb = viewHolder.getCurrentView<ImageView>(R.id.imgzb)
                val img = viewHolder.getCurrentView<RoundedImageView>(R.id.img)
                val title = viewHolder.getCurrentView<TextView>(R.id.title)
                val author = viewHolder.getCurrentView<TextView>(R.id.author)
                title.text = albumList[position].content
                // When both names are empty, author.text is not set here and keeps whatever the
                // view last showed.
                if (!TextUtils.isEmpty(albumList[position].singerName)) {
                    author.text = albumList[position].singerName
                } else if (!TextUtils.isEmpty(albumList[position].nickname)) {
                    author.text = albumList[position].nickname
                }
                // An isLike value of 1 loads ic_recom_like; any other value loads ic_recom_liken.
                if (albumList[position].isLike == 1) {
                    Glide.with(context!!).load(R.mipmap.ic_recom_like).into(zb)
                } else {
                    Glide.with(context!!).load(R.mipmap.ic_recom_liken).into(zb)
                }
                // contentType 1 takes the background from images and any other type takes it from
                // videoCover; an empty source leaves img_bg untouched.
                if (albumList[position].contentType == 1) {
                    if (!TextUtils.isEmpty(albumList[position].images)) {
                        // images may hold a comma-separated list, and only the first entry is
                        // shown, e.g. "a.jpg,b.jpg" shows a.jpg.
                        if (albumList[position].images!!.contains(",")) {
                            val images = albumList[position].images.split(",")
                            if (!images.isNullOrEmpty()) {
                                ImageLoader.showImageAnim(context!!, images[0], img_bg)
                            }
                        } else {
                            ImageLoader.showImageAnim(context!!, albumList[position].images, img_bg)
                        }


                    }
                } else {
                    if (!TextUtils.isEmpty(albumList[position].videoCover)) {
                        ImageLoader.showImageAnim(context!!, albumList[position].videoCover, img_bg)
                    }
                }


                // headImg is center-cropped with 10dp corners, which SizeUtils converts to pixels.
                Glide.with(context!!).load(albumList[position].headImg)
                    .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(10F))).into(img)
                //点击事件
                root.setOnClickListener(object : IClickListener {
                    override fun onClickView(view: View?) {
                        val bean = albumList[position]
                        val bundle = Bundle()
                        bundle.putInt("pageNum", pageNum)
                        bundle.putInt("position", position)
                        bundle.putString("id", bean.id.toString())
                        // Replaces the shared AESUtil.malbumList with every loaded item, so the
                        // pageNum and position put in the bundle index into the same list the
                        // activity reads.
                        AESUtil.malbumList.clear()
                        AESUtil.malbumList.addAll(albumList)
                        startActivity(RecomDynamicListActivity::class.java, bundle)
                    }
                })

            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvMusicAlbum)?.adapter = albumAdapter
    }

    //获取分类专辑列表
    private fun getCateAlbumList(isLoad: Boolean) {
        // isLoad true asks for the next page; false starts again from page 1.
        if (isLoad) {
            pageNum += 1
        } else {
            pageNum = 1
        }
        HttpRequest.send(
            HttpManager.request().getofficialdynamiclist(pageNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<RecomBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<RecomBean>>>) {
                    // Finishing the indicator before checking isSuccess stops it for error
                    // responses too.
                    finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refreshAlbum))
                    if (t.isSuccess()) {
                        // A refresh replaces the list, while a load-more appends the new page.
                        if (!isLoad) {
                            albumList.clear()
                        }
                        //当页有数据，把专辑添加到集合中
                        t.data?.list?.let {
                            albumList.addAll(it)
                        }
                        albumAdapter?.notifyDataSetChanged()
                        //如果当前获取到的已经是最后一页,不再加载更多
                        val page = t.data?.let {
                            albumList.size == it.total
                        } ?: false
                        if (page) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshAlbum)?.setEnableLoadMore(
                                false
                            )
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshAlbum)?.setEnableLoadMore(
                                true
                            )
                        }
                    } else {
                        // Undoes the increment so the same page is asked for again.
                        if (isLoad) pageNum -= 1
                        ToastUtils.showShort(t.msg)
                    }
                }

                // Transport failure gets the same page rollback as an error response, then the
                // indicator is finished and the message is shown.
                override fun onFailed(t: String?) {
                    if (isLoad) pageNum -= 1
                    finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refreshAlbum))
                    ToastUtils.showShort(t)
                }
            }
        )
    }

    /**
     * Loads page 1, then binds pull-to-refresh to reload from page 1 and load-more to fetch the
     * next page.
     */
    override fun initData() {
        getCateAlbumList(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshAlbum)?.setOnRefreshListener {
            getCateAlbumList(false)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshAlbum)?.setOnLoadMoreListener {
            getCateAlbumList(true)
        }
        // Gives the constraint container a shape tinted with the default style color.
        requireView().findViewById<LinearLayout>(R.id.constraint)
            ?.background = ColorFilterUtils.dynamicShape(StyleUtils.defColor())

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    /**
     * The lookups above expect rvMusicAlbum, refreshAlbum and constraint in this layout; their
     * safe calls skip any view the layout lacks.
     */
    override fun layoutID(): Int {
        return R.layout.fragment_news
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            NewsFragment().apply {
                // Stores param1 in the arguments Bundle, which onCreate reads back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
