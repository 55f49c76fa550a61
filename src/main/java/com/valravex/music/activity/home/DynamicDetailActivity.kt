/*
 * Shows one article whose id comes from the launching intent, with its title, web content, counts,
 * cover image, optional video and a paged comment list, and lets the user comment, like, share or
 * play the video. initView prepares the comment list and share popup, then initData reads the id
 * and calls getNewDetail. A successful detail load stores articleBean and calls updateInfo, which
 * fills the view, adds fkId and type to the shared param map and loads the first comment page.
 * Because submitComment sends whatever param holds, comments should only be posted after
 * updateInfo has run. Paging state lives in the shared PageBean.defNum counter, not in this
 * activity.
 */
package com.valravex.music.activity.home

import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.VideoActivity
import com.valravex.music.adapter.EvaluateListAdapter
import com.valravex.music.bean.ArticleBean
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.WebUtils
import kotlinx.android.synthetic.main.activity_dynamic_detail.*

class DynamicDetailActivity : BaseActivity(), IClickListener {

    // Backing list for the comment adapter; it is changed in place, and notifyDataSetChanged makes
    // each change visible.
    private val evaluateList = ArrayList<ForumBean>()
    private var evaluateAdapter: EvaluateListAdapter? = null
    private var popupShare: PopupShare2? = null
    private var type = 0
    // Null until getNewDetail succeeds; the share, like and video actions all read it.
    var articleBean: ArticleBean? = null

    override fun initView() {
        MyBarUtils.setTitleCL(this, true, titleView)

        type = if (intent.extras != null) {
            intent.extras!!.getInt("type", 0)
        } else {
            0
        }

        popupShare = PopupShare2(this)
        rvEvaluate.layoutManager = LinearLayoutManager(this)
        // The adapter gets this same list instance, so later clear and addAll calls reach it
        // without a new adapter.
        evaluateAdapter = EvaluateListAdapter(this, evaluateList, 5)
        rvEvaluate.adapter = evaluateAdapter
        rvEvaluate.isFocusable = false
    }

    // Falls back to "" when there are no extras or no "id" entry, because getString can return
    // null.
    private var detailId: String = ""
    // Request body for submitComment: updateInfo sets fkId and type, and each send overwrites
    // content.
    private val param = HashMap<String, String>()

    override fun initData() {
        detailId = if (intent.extras != null) {
            intent.extras!!.getString("id")
        } else {
            null
        } ?: ""

        getNewDetail()

        // Pull-to-refresh reloads page one and replaces the list, while load-more appends the next
        // page.
        refresh.setOnRefreshListener {
            commentList(false)
        }
        refresh.setOnLoadMoreListener({
            commentList(true)
        })

        editContent.setOnEditorActionListener(object  : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's send action posts a comment, and empty or whitespace-only
                // text is rejected with a toast.
                if (actionId == EditorInfo.IME_ACTION_SEND){
                    val content = editContent.text.toString().trim()
                    if (TextUtils.isEmpty(content)){
                        ToastUtils.showShort(
                            resources
                                .getString(R.string.alert_comment))
                        return false
                    }

                    param["content"] = content
                    submitComment()
                }
                return false
            }
        })

        tvLikeNum.setOnClickListener(this)
        tvSend.setOnClickListener(this)
        rlVideo.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightImg.setOnClickListener(this)
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            // Clicking toggles the popup, and each time it opens it gets the current articleBean,
            // which may still be null before the detail arrives.
            R.id.btnRightImg -> {
                if (popupShare!= null) {
                    if (popupShare!!.isShowing) {
                        popupShare!!.dismiss()
                    } else {
                        popupShare!!.updateData(articleBean)
                        popupShare!!.showPopupWindow()
                    }
                }
            }
            R.id.tvSend -> {
                val content = editContent.text.toString().trim()
                if (TextUtils.isEmpty(content)){
                    ToastUtils.showShort(AppUtils.getString(R.string.alert_comment))
                    return
                }

                param["content"] = content
                submitComment()
            }
            R.id.tvLikeNum -> {
                // Liking is ignored until the article id is known.
                if (!TextUtils.isEmpty(articleBean?.id)) {
                    likeSinger(articleBean?.id ?: "")
                }
            }
            R.id.rlVideo -> {
                // VideoActivity receives a single "path" extra made of the video URL and the cover
                // image joined by a comma.
                startActivity(Intent(this, VideoActivity::class.java)
                    .putExtra("path",articleBean?.videoUrl + "," + articleBean?.img))
            }

        }
    }

    private fun getNewDetail() {
        HttpRequest.send(
            HttpManager.request().getArticleDetail(detailId),
            object : BaseObservableSubscriber<ResultBean<ArticleBean>>() {
                override fun onSuccess(response: ResultBean<ArticleBean>) {
                    // On success, articleBean is stored before updateInfo so that commentList,
                    // which updateInfo calls, can read its id.
                    if (response.isSuccess()) {
                        articleBean = response.data
                        response.data?.let { updateInfo(it) }
                    } else {
                        ToastUtils.showShort(response.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    private fun updateInfo(articleBean: ArticleBean?) {
        musicMvView.showData(articleBean?.musicAlbumMvTypeListVOList)
        // AppUtils.isZw() chooses between the Zw title and content fields and the plain ones.
        if (AppUtils.isZw()) {
            tvArticleTitle.text = articleBean?.titleZw
            WebUtils.webViewLoad(articleBean?.contentZw ?: "", webView)
        } else {
            tvArticleTitle.text = articleBean?.title
            WebUtils.webViewLoad(articleBean?.content ?: "", webView)
        }
       tvTime.text = AppUtils.splitTime(articleBean?.createTime)
       tvNum.text = String.format("%s", AppUtils.formatPlayNum((articleBean?.views.toString())))
        tvLikeNum.text = AppUtils.formatPlayNum((articleBean?.likeNum.toString()))

        // These keys link a posted comment to this article, and type "5" matches the type sent by
        // commentList.
        param["fkId"] = articleBean?.id.toString()

        param["type"] = "5"

        ImageLoader.showImage(this, articleBean?.img, imgVideo)
       // The stored video reference is resolved asynchronously, and the play area only appears
       // once a non-empty path comes back, which is also saved as videoUrl for the rlVideo click.
       if (!TextUtils.isEmpty(articleBean?.video)) {
           PlayObjUtils.getDynamicPath(articleBean?.video, object : OnCallback<String> {
               override fun callback(t: String?) {
                   if (!TextUtils.isEmpty(t)) {
                       articleBean?.videoUrl = t
                       rlVideo.visibility = View.VISIBLE
                   }
               }
           })
       }

        // Comments load only after the detail, because the request needs articleBean's id.
        commentList(false)
    }

    // isLoad true fetches the next page and false resets to page 1. For example, after page 1 a
    // load-more requests page 2, and if that fails defNum drops back to 1.
    fun commentList(isLoad: Boolean) {
        if (isLoad) {
            PageBean.defNum += 1
        } else {
            PageBean.defNum = 1
        }

        HttpRequest.send(
            HttpManager.request()
                .getCommentList("5",articleBean?.id ?: "", PageBean.defNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<ForumBean>>>>() {
                override fun onSuccess(response: ResultBean<BaseBean<List<ForumBean>>>) {
                    // Skips all UI work when the callback arrives after the activity has started
                    // finishing.
                    if (isFinishing) {
                        return
                    }
                    finishRefresh(refresh)
                    if (response.isSuccess()) {
                        // A refresh clears the old comments only once the new response succeeds,
                        // so a failed refresh keeps the current list.
                        if (!isLoad) {
                            evaluateList.clear()
                        }
                        if (response.data != null) {
                            if (response.data!!.list != null) {
                                evaluateList.addAll(response.data!!.list!!)
                            }
                        }
                        evaluateAdapter?.notifyDataSetChanged()
                        // The last page is reached when the server's total equals the number of
                        // comments held. For example, with total 23, ten loaded items keep
                        // load-more on, and 23 loaded items turn it off.
                        val isLastPage: Boolean = response.data != null && response.data!!.total != null && response.data!!.total == evaluateList.size
                        if (isLastPage) {
                            refresh.setEnableLoadMore(false)
                        } else {
                            refresh.setEnableLoadMore(true)
                        }

                        tvCommentNum.text = String.format("(%s)", response.data?.total)
                    } else {
                        // Undoes the page increment so the next load-more asks for the same page
                        // again.
                        if (isLoad) PageBean.defNum -= 1
                        ToastUtils.showShort(response.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    if (isLoad) PageBean.defNum -= 1
                    finishRefresh(refresh)
                    ToastUtils.showShort(msg)
                }
            })
    }

    private fun submitComment() {
        HttpRequest.send(
            HttpManager.request().submitComment(param),
            object : BaseObservableSubscriber<ResultBean<String>>(this@DynamicDetailActivity) {
                override fun onSuccess(response: ResultBean<String>) {
                    ToastUtils.showShort(response.msg)
                    if (response.isSuccess()){
                        // After a successful post the input is cleared and page one is reloaded so
                        // the new comment appears.
                        editContent.setText("")
                        commentList(false)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    // The like request always sends "1". On success the like flag and count are flipped locally
    // instead of fetching the detail again.
    private fun likeSinger(id: String) {
        HttpRequest.send(
            HttpManager.request().likeSinger(id,  "1"),
            object : BaseObservableSubscriber<ResultBean<String>>(this@DynamicDetailActivity) {
                override fun onSuccess(response: ResultBean<String>) {
                    ToastUtils.showShort(response.msg)
                    if (response.isSuccess()) {
                        // like == 1 is taken as already liked, so this success means an unlike.
                        val isLike = articleBean != null && articleBean?.like == 1
                        if (isLike) {
                            articleBean?.like = 0
                            if (articleBean != null && articleBean?.likeNum != null) {
                                // The count never goes below zero: 5 becomes 4, and 0 stays 0.
                                if (articleBean!!.likeNum!! > 0) {
                                    articleBean?.likeNum = articleBean!!.likeNum!!.minus(1)
                                } else {
                                    articleBean?.likeNum = 0
                                }
                            }
                        } else {
                            articleBean?.like = 1
                            if (articleBean != null && articleBean?.likeNum != null) {
                                // The count only changes when it is non-null; otherwise just the
                                // flag flips and the label shows the null count.
                                articleBean?.likeNum = articleBean!!.likeNum!!.plus(1)
                            }
                        }

                        tvLikeNum.text = String.format("%s",articleBean?.likeNum)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun layoutID(): Int {
        return R.layout.activity_dynamic_detail
    }

}
