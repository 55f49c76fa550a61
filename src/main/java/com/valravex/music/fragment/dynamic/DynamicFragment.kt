/*
 * Shows a paged two-column grid of RecomBean posts fetched from the server 20 at a time, with
 * pull-to-refresh and load-more on the `refresh` control. initView builds an adapter that reads
 * straight from dynamicList, and initData wires the refresh callbacks and starts the first load.
 * getDynamicList moves pageNum, replaces or extends dynamicList, then redraws the grid, the empty
 * view `lll` and the load-more switch. Tapping a cell copies the whole loaded list into
 * AESUtil.malbumList before opening RecomDynamicListActivity with the page and position, and
 * tapping the avatar opens that user's PersonalMainActivity.
 */
package com.valravex.music.fragment.dynamic

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.valravex.music.R
import com.valravex.music.activity.RecomDynamicListActivity
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.bean.BannerBean
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AESUtil
import com.valravex.music.utils.ColorFilterUtils
import com.valravex.music.utils.StyleUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import kotlinx.android.synthetic.main.fragment_dynamic.*

class DynamicFragment : BaseFragment() {

    // Null until initView assigns it, so the response handler refreshes it with a safe call.
    private var dynamicAdapter: BaseRecyclerAdapter<RecomBean>? = null

    private var param1: String? = null
    private val ARG_PARAM1 = "param1"
    private val bannerList = ArrayList<BannerBean>()
    // Backing list shared with the adapter, which indexes it by position, so every change to it is
    // followed by notifyDataSetChanged.
    val dynamicList = ArrayList<RecomBean>()
    private val imageList = ArrayList<String>()

    override fun initView() {
        rvDynamic.layoutManager = GridLayoutManager(requireActivity(), 2)
        dynamicAdapter =
            BaseRecyclerAdapter(dynamicList, R.layout.view_home_recom_album_list2, object :
                OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val clContent = viewHolder.getCurrentView(R.id.clContent) as ConstraintLayout
                    val imgCover = viewHolder.getCurrentView(R.id.imgCover) as ImageView
                    val imgTag = viewHolder.getCurrentView(R.id.imgzb) as ImageView
                    val imgAvatar = viewHolder.getCurrentView(R.id.crIvCover) as RoundedImageView
                    val txtTitle = viewHolder.getCurrentView(R.id.tvName) as TextView
                    val txtSingerName = viewHolder.getCurrentView(R.id.tvSigername) as TextView
                    // The click listeners below close over this item and position, so each click
                    // acts on the item bound at that moment.
                    val item = dynamicList[position]
                    if (!TextUtils.isEmpty(item.content)) {
                        txtTitle.setText(item.content)
                    }
                    // singerName wins over nickname; if both are empty the TextView is not set
                    // here.
                    if (!TextUtils.isEmpty(item.singerName)) {
                        txtSingerName.setText(item.singerName)
                    } else if (!TextUtils.isEmpty(item.nickname)) {
                        txtSingerName.setText(item.nickname)
                    }
                    // Only isLike == 1 shows the liked icon; any other value, including 0, shows
                    // the other one.
                    if (item.isLike == 1) {
                        Glide.with(context!!).load(R.mipmap.ic_recom_like).into(imgTag)
                    } else {
                        Glide.with(context!!).load(R.mipmap.ic_recom_liken).into(imgTag)
                    }
                    // contentType 1 takes the cover from images; any other value takes it from
                    // videoCover.
                    if (item.contentType ==    1) {
                        if (!TextUtils.isEmpty(item.images)) {
                            val dynamicImage = item.images!!
                            // For a comma-separated value such as "a.jpg,b.jpg" only the first
                            // entry, "a.jpg", is shown as the cover.
                            if (dynamicImage.contains(",")) {
                                val images = dynamicImage.split(",")
                                if (images.isNotEmpty()) {
                                    ImageLoader.showImageAnim(
                                        context!!,
                                        images[0],
                                        imgCover
                                    )
                                }
                            } else {
                                ImageLoader.showImageAnim(
                                    context!!,
                                    item.images,
                                    imgCover
                                )
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(item.videoCover)) {
                            ImageLoader.showImageAnim(
                                context!!,
                                item.videoCover,
                                imgCover
                            )
                        }
                    }
                    if (!TextUtils.isEmpty(item.headImg)) {
                        // Center-cropped first, then corners rounded by 10dp converted to pixels.
                        Glide.with(context!!).load(item.headImg)
                            .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(10f)))
                            .into(imgAvatar)
                    }
                    imgAvatar.setOnClickListener(object : IClickListener {
                        override fun onClickView(view: View?) {
                            val bundle = Bundle()
                            bundle.putString("id", item.userId.toString())
                            startActivity(PersonalMainActivity::class.java, bundle)
                        }
                    })
                    clContent.setOnClickListener(object : IClickListener {
                        override fun onClickView(view: View?) {
                            val bundle =    Bundle()
                            // pageNum is read when the click happens, so it is the page most
                            // recently requested, not the page this item came from.
                            bundle.putInt("pageNum", pageNum)
                            bundle.putInt("position", position)
                            bundle.putString("id", item.id.toString())
                            // Hand the loaded list over to the detail screen
                            AESUtil.malbumList.clear()
                            AESUtil.malbumList.addAll(dynamicList)
                            startActivity(RecomDynamicListActivity::class.java, bundle)
                        }
                    })
                }
            })

        rvDynamic.adapter = dynamicAdapter
    }

    override fun initData() {
        // Pull-to-refresh restarts at page 1, and load-more asks for the next page.
        refresh.setOnRefreshListener { getDynamicList(false) }
        refresh.setOnLoadMoreListener { getDynamicList(true) }
        getDynamicList(false)
        // Background shape is tinted with the default style colour.
        constraint.background = ColorFilterUtils.dynamicShape(StyleUtils.defColor())
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            DynamicFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    var pageNum = 1
    // isLoad true advances the page and false resets it; for example, after two load-mores pageNum
    // is 3, and a refresh sets it back to 1.
    private fun getDynamicList(isLoad: Boolean) {
        if (isLoad) {
            pageNum += 1
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().getfollowdynamiclist(
            pageNum.toString(),
            "20"
        ), object : BaseObservableSubscriber<ResultBean<BaseBean<List<RecomBean>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<RecomBean>>>) {
                // Called before the success check so the refresh or load indicator stops on every
                // server response.
                finishRefresh(refresh)
                if (t.isSuccess()) {
                    // A refresh replaces the list, and a load-more appends to it.
                    if (!isLoad) {
                        dynamicList.clear()
                    }
                    t.data.let { data ->
                        data?.list?.let { list ->
                            dynamicList.addAll(list)
                        }
                    }
                    // Judged on this response alone, so an empty load-more page shows the empty
                    // view even when earlier pages are still in the grid.
                    if ((t.data?.list?.size ?: 0) >    0) {
                        lll?.visibility = View.GONE
                    } else {
                        lll?.visibility = View.VISIBLE
                    }
                    dynamicAdapter?.notifyDataSetChanged()
                    // No more pages once everything reported by the server is loaded
                    if (t.data?.total == dynamicList.size) {
                        refresh.setEnableLoadMore(false)
                    } else {
                        refresh.setEnableLoadMore(true)
                    }
                } else {
                    // Undoes the increment so the next load-more asks for the same page again.
                    if (isLoad) pageNum -= 1
                    lll?.visibility = View.VISIBLE
                }
            }

            override fun onFailed(t: String?) {
                // Same rollback as an unsuccessful response, so a failed load-more does not skip a
                // page.
                if (isLoad) pageNum -= 1
                lll?.visibility = View.VISIBLE
                finishRefresh(refresh)
            }
        })
    }


    // Layout inflated by BaseFragment; it supplies rvDynamic, refresh, constraint and lll used
    // above.
    override fun layoutID() = R.layout.fragment_dynamic
}
