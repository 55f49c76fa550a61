/*
 * Shows one forum post's details and its paged comments, and handles follow, like, comment, edit,
 * delete and video playback for it. initView sets up both lists and the send key, and initData
 * reads the post id and calls forumDetail. Once the detail arrives, updateInfo fills the views and
 * stores the post id in param, then loads comment page 1. The shared param map and forumBean
 * connect the network callbacks to later clicks, so comment, follow and like requests only carry
 * real values after the detail has loaded.
 */
package com.valravex.music.activity.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.VideoActivity
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.adapter.EvaluateListAdapter
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.adapter.ImageListAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_star_forum_detail.*

class StarForumDetailActivity : BaseActivity(), IClickListener {

    // Width handed to the image grid adapter, computed once in initView from the screen width.
    private var imgWidth = 0
    private val imgList = arrayListOf<String>()
    private val evaluateList = arrayListOf<ForumBean>()
    private var imgAdapter: ImageListAdapter?= null
    private var evaluateAdapter: EvaluateListAdapter?= null
    // Null until forumDetail succeeds, so every click handler that reads it uses safe calls and
    // does nothing before the detail arrives; internal, so other code in the module can reach it.
    internal var forumBean: ForumBean?= null
    // Post id taken from the launching intent's "id" extra, or empty when absent; used for the
    // detail request and for deletion.
    private var id = ""
    // Request body shared by comment submission and comment paging: updateInfo writes fkId and
    // type, the send paths write content, and commentList reads fkId.
    private val param = HashMap<String, String>()

    override fun onClick(view: View?) {
        // Explicitly picks the IClickListener default implementation, as the language requires
        // when more than one supertype declares onClick.
        super<IClickListener>.onClick(view)
    }

    override fun initView() {
        MyBarUtils.setTitleCL(this, true, findViewById<TitleView>(R.id.titleView))
        // For example, a 1080 px screen at density 3 gives 1080 − 270 = 810 px.
        imgWidth = ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(90f)

        rvImgs.isNestedScrollingEnabled = false
        rvImgs.layoutManager = GridLayoutManager(this, 3)
        rvEvaluate.isNestedScrollingEnabled = false
        rvEvaluate.layoutManager = LinearLayoutManager(this)
        imgAdapter = ImageListAdapter(this, imgList).apply { setWid(imgWidth) }
        imgAdapter?.isShowDel(false)
        imgAdapter?.isShowNum(false)
        rvImgs.adapter = imgAdapter
        rvImgs.isFocusable = false
        evaluateAdapter = EvaluateListAdapter(this, evaluateList, 4)
        rvEvaluate.adapter = evaluateAdapter
        rvEvaluate.isFocusable = false
        // Lets the keyboard's send action submit a comment the same way tvSubmit does.
        editContent.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    val content = editContent.text.toString().trim()
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showShort(AppUtils.getString(R.string.alert_comment))
                        return false
                    }
                    param.put("content", content)
                    submitComment()
                }
                // Returns false on every path, including after a submit, so the keyboard's own
                // handling of the action still runs.
                return false
            }
        })
    }

    override fun initData() {
        id = intent.extras?.getString("id") ?: ""
        forumDetail()
        // Pull-to-refresh restarts paging at page 1, while load-more asks for the next page.
        refresh.setOnRefreshListener { commentList(false) }
        refresh.setOnLoadMoreListener { commentList(true) }
        titleView.btnBack.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
        tvDel.setOnClickListener(this)
        tvFollow.setOnClickListener(this)
        tvLikeNum.setOnClickListener(this)
        flPlay.setOnClickListener(this)
        imgSingerHead.setOnClickListener(this)
        btnChange.setOnClickListener(this)
    }

    // Also called again from onActivityResult, so it must tolerate refilling views that already
    // hold data.
    private fun forumDetail() {
        HttpRequest.send(
            HttpManager.request().starForumDetail(id),
            object : BaseObservableSubscriber<ResultBean<ForumBean>>() {
                override fun onSuccess(t: ResultBean<ForumBean>) {
                    // Drops the result if the screen is closing, so views are not touched after
                    // finish.
                    if (isFinishing) {
                        return
                    }
                    if (t.isSuccess) {
                        forumBean = t.data
                        t.data?.let { updateInfo(it) }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            }
        )
    }

    private fun submitComment() {
        HttpRequest.send(
            HttpManager.request().submitComment(param),
            StarForumDetailActivitySubmitCommentClosure(this)
        )
    }

    private fun delForum(id: String) {
        HttpRequest.send(
            HttpManager.request().delForum(id),
            StarForumDetailActivityDelForumClosure(this)
        )
    }

    private fun followSinger(memberId: String) {
        HttpRequest.send(
            HttpManager.request().followSinger(memberId, "1"),
            StarForumDetailActivityFollowSingerClosure(this)
        )
    }

    private fun likeSinger(id: String) {
        HttpRequest.send(
            HttpManager.request().likeSinger(id, "0"),
            StarForumDetailActivityLikeSingerClosure(this)
        )
    }

    // Fills every view from one post, then starts the first comment page load, so comments always
    // follow the post that was just shown.
    private fun updateInfo(data: ForumBean) {
        musicMvView.showData(data.musicAlbumMvTypeListVOList)
        // The post id becomes the comment target; type "4" matches the type that commentList
        // sends.
        param["fkId"] = data.id.toString()
        param["type"] = "4"
        ImageLoader.showImage(this, data.singerHeadImg, R.drawable.icon_mrtx, imgSingerHead)
        ImageLoader.showHeadDressImage(this, data.headImgDress, 2, imgSingerDress)
        tvTime.text = AppUtils.splitTime(data.createTime)
        tvSingerName.text = data.singerName
        tvContent.text = data.content
        tvComNum.text = AppUtils.formatPlayNum(data.commentNum)
        tvLikeNum.text = AppUtils.formatPlayNum(data.likeNum.toString())
        if (data.like == 1) tvLikeNum.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.icon_ydz), null, null, null)
        else tvLikeNum.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.icon_dz), null, null, null)
        // Type 0 shows an image grid with a comment count, and any other type shows a video cover
        // with the count hidden.
        if (data.type == 0) {
            rvImgs.visibility = View.VISIBLE
            flPlay.visibility = View.GONE
            tvComNum.visibility = View.VISIBLE
            if (data.file == null) {
                rvImgs.visibility = View.GONE
            } else if (TextUtils.isEmpty(data.file)) {
                rvImgs.visibility = View.GONE
            } else {
                // file holds comma-separated paths, e.g. "a.jpg,b.jpg" gives two grid items and
                // "a.jpg" gives one; imgList is only cleared on this branch.
                imgList.clear()
                if (data.file!!.contains(",")) imgList.addAll(data.file!!.split(","))
                else imgList.add(data.file!!)
                imgAdapter?.notifyDataSetChanged()
            }
        } else {
            rvImgs.visibility = View.GONE
            tvComNum.visibility = View.GONE
            // The first element from splitImgs is used as the video cover; the play area stays
            // hidden when the split yields nothing.
            val imgs = AppUtils.splitImgs(data.file)
            if (imgs.isNotEmpty()) {
                flPlay.visibility = View.VISIBLE
                ImageLoader.showImage(this, imgs[0], imgVideoCover)
            } else flPlay.visibility = View.GONE
        }
        val userInfo = MyApp.getUserBean()
        // The logged-in user's own post shows edit and delete instead of follow; with no logged-in
        // user the ids differ unless data.userId is also null.
        if (userInfo?.id == data.userId) {
            btnChange.visibility = View.VISIBLE
            tvDel.visibility = View.VISIBLE
            tvFollow.visibility = View.GONE
        } else {
            tvDel.visibility = View.GONE
            btnChange.visibility = View.GONE
            tvFollow.visibility = View.VISIBLE
        }
        if (data.follow == 1) tvFollow.text = resources.getString(R.string.tips_ygz)
        else tvFollow.text = resources.getString(R.string.tips_gz)
        commentList(false)
    }

    // Page number lives in the shared PageBean.defNum rather than in this activity, so it is
    // advanced before the request and rolled back on failure. For example, loading page 3 sets it
    // to 3; if that fails it returns to 2, so the next load-more asks for page 3 again.
    internal fun commentList(isLoad: Boolean) {
        if (isLoad) PageBean.defNum += 1
        else PageBean.defNum = 1
        HttpRequest.send(
            HttpManager.request().getCommentList("4", param["fkId"] ?: "", PageBean.defNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<ForumBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<ForumBean>>>) {
                    // Ends the refresh or load-more spinner whether or not the server reports
                    // success.
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        // A refresh replaces the list, while a load appends to it.
                        if (!isLoad) evaluateList.clear()
                        t.data?.list?.let { evaluateList.addAll(it) }
                        evaluateAdapter?.notifyDataSetChanged()
                        // Load-more stays enabled until the list size equals the server's total,
                        // e.g. total 25 after pages that add up to 25 items.
                        if (t.data?.total == evaluateList.size) refresh.setEnableLoadMore(false)
                        else refresh.setEnableLoadMore(true)
                        // Header count, e.g. "(25)".
                        tvTotalNum.text = String.format("(%s)", t.data?.total)
                    } else {
                        if (isLoad) PageBean.defNum -= 1
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    if (isLoad) PageBean.defNum -= 1
                    finishRefresh(refresh)
                    ToastUtils.showShort(t)
                }
            }
        )
    }

    override fun onClickView(view: View?) {
        // Handles every click that initData registered with this activity.
        when(view?.id) {
            R.id.btnBack -> finish()
            R.id.tvSubmit -> {
                val content = editContent.text.toString().trim()
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort(AppUtils.getString(R.string.alert_comment))
                    return
                }
                param.put("content", content)
                submitComment()
            }
            // Follows the post's author by user id, not by post id.
            R.id.tvFollow -> forumBean?.userId?.let { followSinger(it) }
            R.id.tvLikeNum -> forumBean?.id?.let { likeSinger(it) }
            R.id.imgSingerHead -> {
                val b = Bundle()
                b.putString("id", forumBean?.userId)
                startActivity(PersonalMainActivity::class.java, b)
            }
            R.id.btnChange -> {
                val b = Bundle()
                b.putString("id", forumBean?.id)
                // Opens the editor for this post with request code 10; onActivityResult does not
                // check that code.
                startActivityForResult(Intent(this, PublishDynamicActivity::class.java).putExtras(b), 10)
            }
            R.id.flPlay -> {
                val b = Bundle()
                // Builds the player path from the second and then the first element of splitImgs,
                // joined by a comma.
                b.putString("path", "${AppUtils.splitImgs(forumBean?.file)[1]},${AppUtils.splitImgs(forumBean?.file)[0]}")
                startActivity(VideoActivity::class.java, b)
            }
            // Deletes only when the dialog reports 1; any other value just closes it.
            R.id.tvDel -> CustomDialog.showBaseView(this, resources.getString(R.string.delete_tip), object : OnCallback<Int> {
                override fun callback(t: Int?) {
                    if (t == 1) delForum(id)
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any child that returns RESULT_OK causes the post and, through updateInfo, its comments
        // to reload.
        if (resultCode == Activity.RESULT_OK) forumDetail()
    }

    // Layout whose views the synthetic imports bind by id.
    override fun layoutID(): Int {
        return R.layout.activity_star_forum_detail
    }

}
