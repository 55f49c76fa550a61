/*
 * Shows the current user's own posts in a paged list with pull-to-refresh, and lets them open,
 * delete or change the visibility of each post. `initView` builds one adapter over `contentList`
 * and wires every row's views and taps. `initData` connects the refresh layout to `publishList`,
 * which fills `contentList` page by page through the shared `PageBean.defNum` counter. Deleting
 * goes through a confirm dialog into `delForum`, which removes the item locally only after the
 * server reports success. Opening a post first copies the whole list into `AESUtil.malbumList`
 * before the detail screen starts.
 */
package com.valravex.music.activity.personal

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.RecomDynamicListActivity
import com.valravex.music.activity.UpdateDynamicVisibilityActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.RelevanceObjBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.custom.MusicMvView
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AESUtil
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.adapter.ImageListAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_my_london.*

class MyLondonActivity : BaseActivity(), IClickListener {
    // Created in `initView`. The null checks in the network callbacks guard against a response
    // that arrives before it exists.
    var contentAdapter: BaseRecyclerAdapter<RecomBean>? = null
    // Pixel width handed to every row's image grid through `setWid`, set once in `initView`.
    private var imgWidth = 0
    // Backing list for `contentAdapter`. A refresh replaces it, load-more appends to it, and a
    // successful delete removes one entry from it.
    val contentList = ArrayList<RecomBean>()
    override fun layoutID(): Int {
        return R.layout.activity_my_london
    }

    override fun initView() {
        // Screen width minus 90dp. For example, a 1080px screen at density 3 gives 1080 - 270 =
        // 810px.
        imgWidth=(ScreenUtils.getScreenWidth()- SizeUtils.dp2px(90f))
        MyBarUtils.setTitle(this, true, titleView)
        titleView.btnBack.setOnClickListener(this)
        contentAdapter = BaseRecyclerAdapter(contentList,R.layout.london_item_layout,object :OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                viewHolder.let {
                    val itemLayout=it.getCurrentView<RelativeLayout>(R.id.itemLayout)
                    val videoCover=it.getCurrentView<RoundedImageView>(R.id.videoCover)
                    val headImg=it.getCurrentView<RoundedImageView>(R.id.headImg)
                    val imagesList=it.getCurrentView<RecyclerView>(R.id.imagesList)
                    val videoLayout=it.getCurrentView<FrameLayout>(R.id.videoLayout)
                    val tvDelete=it.getCurrentView<TextView>(R.id.tvdelete)
                    val tvChange=it.getCurrentView<TextView>(R.id.tvchange)
                    val tvSinger=it.getCurrentView<TextView>(R.id.tvSinger)
                    val tvTime=it.getCurrentView<TextView>(R.id.tvTime)
                    val tvContent=it.getCurrentView<TextView>(R.id.tvContent)
                    val tvComment=it.getCurrentView<TextView>(R.id.tvComment)
                    val tvLike=it.getCurrentView<TextView>(R.id.tvLike)
                    val musicMv=it.getCurrentView<MusicMvView>(R.id.musicMv)
                    // Rows read straight from `contentList`, so the list and the adapter must stay
                    // in step after every change.
                    val bean=contentList[position]
                    // The music card takes its id from `musicId` but its name, image and singer
                    // from the `relate*` fields. It is only shown when `musicId` is non-empty.
                    val relevance = RelevanceObjBean()
                    relevance.objType = bean.relateType.toString()
                    relevance.id = bean.musicId
                    relevance.name = bean.relateName
                    relevance.img = bean.relateImg
                    relevance.singerName = bean.relateSingerName
                    if (!TextUtils.isEmpty(bean.musicId)){
                        musicMv.visibility=View.VISIBLE
                        musicMv.showData(relevance)
                    }else{
                        musicMv.visibility=View.GONE
                    }
                    tvSinger.text=bean.singerName
                    tvContent.text=bean.content
                    tvTime.text=AppUtils.splitTime(bean.createTime)
                    tvComment.text=String.format("%s",bean.commentCount)
                    tvLike.text=String.format("%s",bean.likeCount)
                    ImageLoader.showImage(this@MyLondonActivity,bean.headImg,headImg)
                    val list=ArrayList<String>()
                    // `images` is a comma-separated string. "a.jpg,b.jpg" gives two entries,
                    // "a.jpg" with no comma gives one, and null or empty gives none.
                    if (!TextUtils.isEmpty(bean.images)&&bean.images!!.contains(",")){
                        val imgs = bean.images!!.split(",")
                        if (!imgs.isNullOrEmpty()) {
                            list.addAll(imgs)
                        }
                    }else if (!TextUtils.isEmpty(bean.images)){
                        list.add(bean.images!!)
                    }
                    // When `contentType` is 2, the row shows the video frame and hides the image
                    // grid. Any other value shows the grid instead.
                    if (bean.contentType==2){
                        imagesList.visibility=View.GONE
                        videoLayout.visibility=View.VISIBLE
                        // The cover is only loaded when a URL is present, with a default drawable
                        // as placeholder while it loads.
                        if (!TextUtils.isEmpty(bean.videoCover)){
                            Glide.with(this@MyLondonActivity).load(bean.videoCover).placeholder(R.drawable.bg_img_def).into(videoCover)
                        }
                    }else{
                        imagesList.visibility=View.VISIBLE
                        videoLayout.visibility=View.GONE
                        if (list.isNotEmpty()){
                            // A fresh three-column grid and image adapter are built on every bind,
                            // so a recycled row never keeps the previous post's images.
                            imagesList.layoutManager = GridLayoutManager(this@MyLondonActivity, 3)
                            val imageListAdapter = ImageListAdapter(this@MyLondonActivity, list)
                            imageListAdapter.isShowDel(false)
                            imageListAdapter.setWid(imgWidth)
                            imagesList.adapter = imageListAdapter
                            // Keeps the inner grid from taking focus away from the outer list.
                            imagesList.isFocusable = false
                        }else{
                            imagesList.visibility=View.GONE
                        }
                    }
                    // The row and the video frame open the same detail screen with the same
                    // bundle. `position` is the index captured when this row was bound.
                    itemLayout.setOnClickListener(object :IClickListener{
                        override fun onClickView(view: View?) {
                            val bundle = Bundle()
                            bundle.putInt("pageNum", 1)
                            bundle.putInt("position", position)
                            bundle.putString("id", bean.id.toString())
                            // Clearing before adding makes the shared list an exact copy of this
                            // screen's items, so the position passed in the bundle points at the
                            // same post.
                            AESUtil.malbumList.clear()
                            AESUtil.malbumList.addAll(contentList)
                            startActivity(RecomDynamicListActivity::class.java, bundle)
                        }
                    })
                    videoLayout.setOnClickListener(object :IClickListener{
                        override fun onClickView(view: View?) {
                            val bundle = Bundle()
                            bundle.putInt("pageNum", 1)
                            bundle.putInt("position", position)
                            bundle.putString("id", bean.id.toString())
                            AESUtil.malbumList.clear()
                            AESUtil.malbumList.addAll(contentList)
                            startActivity(RecomDynamicListActivity::class.java, bundle)
                        }
                    })
                    // The post is deleted only when the confirm dialog calls back with 1. Any
                    // other value, or null, does nothing.
                    tvDelete.setOnClickListener {
                        CustomDialog.showBaseView(this@MyLondonActivity, AppUtils.getString(R.string.delete_tip), object : OnCallback<Int?> {
                            override fun callback(t: Int?) {
                                if (t != null && t == 1) {
                                    delForum(bean)
                                }
                            }
                        })
                    }
                    // Opens the visibility editor for this post. This list is not reloaded
                    // afterwards.
                    tvChange.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putString("dynamicId", bean.id.toString())
                        startActivity(UpdateDynamicVisibilityActivity::class.java,bundle)
                    }
                }
            }
        })
        rvContent.layoutManager= LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        rvContent.adapter = contentAdapter
    }

    override fun initData() {
        // Pull-down restarts from page 1, and load-more asks for the next page.
        refresh.setOnRefreshListener { publishList(false) }
        refresh.setOnLoadMoreListener { publishList(true) }
        publishList(false)
    }

    // Shared loader for refresh and load-more. It sets the page number first, sends the user id
    // with page and size, and on failure undoes the page step so the same page is asked for again.
    private fun publishList(isLoad: Boolean) {
        if (isLoad) {
            // `PageBean.defNum` lives outside this activity. It is changed before the request and
            // rolled back if the request fails.
            PageBean.defNum++
        } else {
            PageBean.defNum = 1
        }
        var userId = ""
        // With no user, or a user without an id, the request is sent with an empty user id.
        if (MyApp.getUserBean() != null && !TextUtils.isEmpty(MyApp.getUserBean()?.id)) {
            userId = MyApp.getUserBean()?.id.toString()
        }
        HttpRequest.send(HttpManager.request().getmydynamiclist(userId, PageBean.defNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<RecomBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<RecomBean>>>) {
                    // Responses that arrive after the activity starts finishing are dropped before
                    // any view is touched.
                    if (isFinishing) return
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        // A refresh clears the old items before the new page is added. Load-more
                        // keeps them and appends.
                        if (!isLoad) contentList.clear()
                        if (t.data?.list != null) contentList.addAll(t.data?.list!!)
                        if (contentAdapter != null) contentAdapter?.notifyDataSetChanged()
                        // Load-more turns off once the item count equals `total`. For example,
                        // with total 25 it stays on after 20 items and turns off at 25. If `total`
                        // is null it never matches, so load-more stays on.
                        if (t.data?.total == contentList.size) {
                            refresh.setEnableLoadMore(false)
                        } else {
                            refresh.setEnableLoadMore(true)
                        }
                    } else {
                        // Undoing the increment means the next load-more asks for the same page
                        // again instead of skipping it.
                        if (isLoad) PageBean.defNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // Same rollback as above for transport-level failures, and the refresh
                    // indicator is stopped here too.
                    if (isLoad) PageBean.defNum--
                    finishRefresh(refresh)
                    ToastUtils.showShort(t)
                }
            })
    }
    // Sends the delete request for one post. The server's message is shown whatever the outcome,
    // and the local list is only changed on success.
    fun delForum(forumBean: RecomBean) {
        HttpRequest.send(HttpManager.request().deletedynamic(forumBean.id.toString()),
            object : BaseObservableSubscriber<ResultBean<String?>>() {
                override fun onSuccess(t: ResultBean<String?>) {
                    ToastUtils.showShort(t.msg)
                    if (t.isSuccess) {
                        // Removes the post by equality rather than by position, so it still works
                        // if the list has shifted since the row was bound.
                        contentList.remove(forumBean)
                        if (contentAdapter != null) contentAdapter?.notifyDataSetChanged()
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }
    // Only the title bar's back button, registered in `initView`, is handled here. It closes the
    // screen.
    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btn_back->{
                finish()
            }
        }
    }
}
