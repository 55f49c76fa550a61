/*
 * Shows one music item's header and a paged list of its comments, and posts new comments either as
 * trimmed text or as a picked expression image. initData takes the item from AESUtil.musicData,
 * fills the header, seeds recomMap with fkId and type, wires the listeners, then loads the first
 * comment page and the expression grid. recomMap is the shared request body: a text send sets
 * "content" and removes "images", and an expression tap does the reverse, before both call
 * submitComment. Paging runs on the shared PageBean.defNum counter. When the screen closes with a
 * "content" entry present, that text goes back to the caller as the "comment" extra.
 */
package com.valravex.music.activity.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.adapter.EvaluateListAdapter
import com.valravex.music.bean.ArticleBean
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.utils.AESUtil
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_music_evaluate.*

class MusicEvaluateActivity : BaseActivity(), IClickListener {
    // Backing list for evaluateAdapter, held by reference: commentList clears it on refresh and
    // appends to it on load-more, then notifies the adapter.
    private val evaluateList = ArrayList<ForumBean>()
    private var evaluateAdapter: EvaluateListAdapter? = null
    private var music: Music? = null
    // Request body for submitComment; initData fills fkId and type, and each send leaves only one
    // of "content" or "images" in it.
    val recomMap = HashMap<String, String>()

    override fun initView() {
        MyBarUtils.setTitleCL(this,true, titleView)
        rvEvaluate.isNestedScrollingEnabled = false
        rvEvaluate.layoutManager = LinearLayoutManager(this)
        evaluateAdapter = EvaluateListAdapter(this, evaluateList, 0)
        rvEvaluate.adapter = evaluateAdapter
        rvEvaluate.isFocusable = false
    }

    override fun initData() {
        music = AESUtil.musicData
        if (music != null) {
            // Prefers musicImg and falls back to img only when musicImg is null or empty.
            if (TextUtils.isEmpty(music!!.musicImg)) {
                ImageLoader.showImage(this, music!!.img, imgCover)
            } else {
                ImageLoader.showImage(this, music!!.musicImg, imgCover)
            }
            // The Zw branch falls back to the base name only when the Zw value is null, so an
            // empty Zw name is shown as is; the En branch falls back when nameEn is empty and
            // always shows the base singerName.
            if (AppUtils.isZw) {
                tvMusicName.text = if (music!!.nameZw != null) music!!.nameZw else music!!.name
                tvSingerName.text = if (music!!.singerNameZw != null) music!!.singerNameZw else music!!.singerName
            } else if (AppUtils.isEn) {
                tvMusicName.text = if (!TextUtils.isEmpty(music!!.nameEn)) music!!.nameEn else music!!.name
                tvSingerName.text = music!!.singerName
            } else {
                tvMusicName.text = music!!.name
                tvSingerName.text = music!!.singerName
            }
        }
        // fkId is the music id as text, or an empty string when no item was loaded; type "0"
        // matches the first argument commentList passes to getCommentList.
        recomMap["fkId"] = music?.id?.toString() ?: ""
        recomMap["type"] = "0"
        // On the IME send action, empty trimmed input shows a toast and sends nothing; otherwise
        // the text replaces any image entry so the request carries text only.
        editComment.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val comment = editComment.text.toString().trim()
                if (TextUtils.isEmpty(comment)) {
                    ToastUtils.showShort(resources.getString(R.string.alert_comment))
                    return@setOnEditorActionListener false
                }

                recomMap["content"] = comment
                recomMap.remove("images")
                submitComment()
            }
            false
        }

        // Gaining focus closes an open expression grid and resets the toggle flag and icon, so the
        // next icon tap opens the grid again instead of closing it.
        editComment.setOnFocusChangeListener{_,hasFocus->
            if (hasFocus && rlv_expression.visibility == View.VISIBLE) {
                rlv_expression.visibility = View.GONE
                isexpression = true
                Glide.with(this).load(R.mipmap.ic_expression).into(imgexpression)
            }
        }

        // Pull-to-refresh reloads from page 1; load-more asks for the next page.
        refresh.setOnRefreshListener { commentList(false) }
        refresh.setOnLoadMoreListener { commentList(true) }
        commentList(false)
        titleView.btnBack.setOnClickListener(this)
        tvSend.setOnClickListener(this)
        rlMusic.setOnClickListener(this)
        imgexpression.setOnClickListener(this)
        rlv_expression.layoutManager = GridLayoutManager(this,8)
        // Each grid cell shows one expression image, and tapping it sends that image's URL at once
        // as an image-only comment, with any text entry removed.
        hotAdapter = BaseNotEmptyRecyclerAdapter(hotList, R.layout.view_image, object : OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val imgavatar = viewHolder.getCurrentView(R.id.imgavatar) as RoundedImageView
                val linContent = viewHolder.getCurrentView(R.id.linContent) as LinearLayout
                Glide.with(this@MusicEvaluateActivity).load(hotList[position].imageUrl).into(imgavatar)
                linContent.setOnClickListener{
                    recomMap.remove("content")
                    recomMap["images"] = hotList[position].imageUrl.toString()
                    submitComment()
                }
            }
        })
        rlv_expression.adapter = hotAdapter
        getlistexpression()
    }

    private fun getlistexpression(){
        // Appends the expression list to hotList once; a failed or unsuccessful response leaves
        // the grid as it was.
        HttpRequest.send(HttpManager.request().getlistexpression(),object:BaseObservableSubscriber<ResultBean<List<ArticleBean>>>(this@MusicEvaluateActivity){
            override fun onSuccess(t: ResultBean<List<ArticleBean>>) {
                if (t.isSuccess){
                    if (t.data != null){
                        hotList.addAll(t.data!!)
                        hotAdapter?.notifyDataSetChanged()
                    }
                }
            }

            override fun onFailed(t: String?) {
            }

        })
    }
    var hotAdapter: BaseNotEmptyRecyclerAdapter<ArticleBean>? = null
    val hotList = ArrayList<ArticleBean>()

    // System back returns the text of the last text send as "comment" with RESULT_OK; after an
    // image send "content" is gone, so no result is set.
    override fun doOnBackPressed() {
        if (recomMap.size > 0 && !TextUtils.isEmpty(recomMap["content"])){
            val intent = Intent()
            intent.putExtra("comment",recomMap["content"])
            setResult(Activity.RESULT_OK,intent)
        }
        super.doOnBackPressed()
    }

    // True while the grid is hidden and the icon shows the expression image; false while the grid
    // is open and the icon shows the keyboard.
    private var isexpression = true
    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btnBack ->{
                if (recomMap.size > 0 && !TextUtils.isEmpty(recomMap["content"])){
                    val intent = Intent()
                    intent.putExtra("comment",recomMap["content"])
                    setResult(Activity.RESULT_OK,intent)
                }
                finish()
            }
            R.id.rlMusic -> {
                // Only the result "1" queues this item and opens MusicDetailActivity at position 0
                // with its id; any other result does nothing.
                PlayObjUtils.getPlay(music,"0",object : OnCallback<String>{
                    override fun callback(t: String?) {
                        if (t == "1"){
                            PlayQueueLoader.addQueue(music)
                            val bundle = Bundle()
                            bundle.putInt("position", 0)
                            bundle.putString("id", music?.id.toString())
                            startActivity(MusicDetailActivity::class.java, bundle)
                        }
                    }

                })


            }
            R.id.tvSend -> {
                val comment = editComment.text.toString().trim()
                if (TextUtils.isEmpty(comment)) {
                    ToastUtils.showShort(resources.getString(R.string.alert_comment))
                    return
                }
                // Closes an open grid before sending so the toggle flag and icon stay in step with
                // what is shown.
                if (rlv_expression.visibility == View.VISIBLE){
                    rlv_expression.visibility = View.GONE
                    isexpression = true
                    Glide.with(this).load(R.mipmap.ic_expression).into(imgexpression)
                }
                KeyboardUtils.hideSoftInput(this)
                recomMap["content"] = comment
                recomMap.remove("images")
                submitComment()
            }
            // Toggles between the grid and the soft keyboard: opening the grid hides the keyboard
            // and clears focus, and closing it refocuses the editor and shows the keyboard.
            R.id.imgexpression -> {
                if (isexpression){
                    isexpression = false
                    Glide.with(this).load(R.mipmap.ic_keyboard).into(imgexpression)
                    rlv_expression.visibility = View.VISIBLE
                    KeyboardUtils.hideSoftInput(this)
                    editComment.clearFocus()
                }else{
                    isexpression = true
                    Glide.with(this).load(R.mipmap.ic_expression).into(imgexpression)
                    rlv_expression.visibility = View.GONE
                    editComment.requestFocus()
                    KeyboardUtils.showSoftInput(editComment)
                }
            }
            else -> {
            }
        }
    }

    //评论列表
    internal fun commentList(isLoad: Boolean) {
        // The page counter is shared: after page 3, load-more asks for page 4, while a refresh
        // always resets it to 1.
        if (isLoad) PageBean.defNum += 1 else PageBean.defNum = 1
        val id = music?.id?.toString() ?: ""
        HttpRequest.send(HttpManager.request().getCommentList("0", id, PageBean.defNum.toString(),
                PageBean.defSize.toString()), object : BaseObservableSubscriber<ResultBean<BaseBean<List<ForumBean>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<ForumBean>>>) {
                // Skips every view update once the activity is finishing.
                if (isFinishing) {
                    return
                }
                if (isLoad) refresh.finishLoadMore() else refresh.finishRefresh()
                if (t.isSuccess) {
                    // Only a refresh clears the list, so load-more results are appended after
                    // earlier pages.
                    if (!isLoad) {
                        evaluateList.clear()
                    }
                    if (t.data != null && t.data?.list != null) {
                        evaluateList.addAll(t.data?.list!!)
                    }
                    evaluateAdapter?.notifyDataSetChanged()

                    tvEvaluateNum.text = "(%s)".format(t.data?.total)
                    // Load-more turns off once the loaded count equals the server total, for
                    // example 25 items out of a total of 25; with no total it stays on.
                    val finish = (t.data?.total != null && t.data?.total==evaluateList.size)
                    refresh.setEnableLoadMore(!finish)
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(message: String?) {
                // Undoes the failed load-more increment so the next attempt asks for the same page
                // again.
                if (isLoad) PageBean.defNum -= 1
                if (isLoad) refresh.finishLoadMore() else refresh.finishRefresh()
                ToastUtils.showShort(message)
            }
        })
    }

    //提交评论
    private fun submitComment() {
        // Sends recomMap exactly as the last send left it; the response is handled by
        // MusicEvaluateActivitySubmitCommentClosure, which is given this activity.
        HttpRequest.send(HttpManager.request().submitComment(recomMap), MusicEvaluateActivitySubmitCommentClosure(this))
    }

    override fun layoutID(): Int {
        return R.layout.activity_music_evaluate
    }

}
