/*
 * Shows one comment passed in through the intent extra "data", the replies under it, and an input
 * bar for answering with text or with a tapped expression image. initView reads the extras, seeds
 * the shared param map and builds the reply list. initData fills the header, wires paging, input
 * and the expression grid, and starts the first loads. Every reply, whether text or image, goes
 * out through submitComment with that same param map. Network calls are handed to HttpRequest.send
 * together with a callback object built from this activity.
 */
package com.valravex.music.activity.detail

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.bean.ArticleBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.PageBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_evaluate_more.*

/**
 * 功能：留言回复列表
 */
class EvaluateMoreActivity : BaseActivity(), IClickListener {

    // Backing list for evaluateAdapter; the bind code indexes it by adapter position, so the two
    // must stay in step.
    val evaluateList by lazy { ArrayList<ForumBean>() }
    lateinit var evaluateAdapter: BaseRecyclerAdapter<ForumBean>

    // Stays null when the "data" extra is missing or the cast fails, and id_2 and fkid then fall
    // back to empty strings.
    private var forumBean: ForumBean? = null
    private var id_2 = ""
    private var fkid = ""

    // One map is reused for every submission; entries are overwritten but never removed, so a key
    // set by an earlier send is still present in later ones.
    val param by lazy { HashMap<String, String>() }
    // -1 when the "type" extra is absent; it is sent as the string "-1".
    private var type = -1
    // True means the expression grid is hidden and the toggle shows ic_expression; false means the
    // grid is shown and the toggle shows ic_keyboard.
    private var isexpression = true//是否是表情
    // 1-based page number used by commentList.
    private var current = 1


    //表情
    val hotList by lazy { ArrayList<ArticleBean>() }
    lateinit var hotAdapter: BaseNotEmptyRecyclerAdapter<ArticleBean>


    override fun onClick(v: View?) {
        super<IClickListener>.onClick(v)
    }

    override fun layoutID(): Int {
        return R.layout.activity_evaluate_more
    }

    override fun initView() {
        MyBarUtils.setTitleCL(this@EvaluateMoreActivity, true, titleView)

        // Any exception here is swallowed, so type and forumBean keep their defaults.
        try {
            type = intent.getIntExtra("type", -1)
            forumBean = intent.getSerializableExtra("data") as ForumBean?
        } catch (e: Exception) {

        }
        isexpression = true
        id_2 = forumBean?.id ?: ""
        fkid = forumBean?.fkId ?: ""
        param["fkid"] = fkid
        param["upId"] = id_2
        param["type"] = type.toString()
        // upUserId is added only for a non-empty author id; tapping a reply row later replaces it.
        if (!TextUtils.isEmpty(forumBean?.userId)) {
            param["upUserId"] = forumBean?.userId ?: ""
        }
        // Nested scrolling is turned off for the reply list.
        rvEvaluate.isNestedScrollingEnabled = false
        rvEvaluate.layoutManager = LinearLayoutManager(this@EvaluateMoreActivity)
        evaluateAdapter = BaseRecyclerAdapter(evaluateList, R.layout.view_evluate_more_list, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val tvContent = viewHolder.getCurrentView<TextView>(R.id.tvContent)
                val rlClick = viewHolder.getCurrentView<RelativeLayout>(R.id.rlClick)
                val tvNickname = viewHolder.getCurrentView<TextView>(R.id.tvSonCommentName)
                val tvTime = viewHolder.getCurrentView<TextView>(R.id.tvSonCommentTime)
                val imgHead = viewHolder.getCurrentView<RoundedImageView>(R.id.img_head)
                val imgDress = viewHolder.getCurrentView<ImageView>(R.id.imgDress)
                val tvLevel = viewHolder.getCurrentView<TextView>(R.id.tvLevel)
                val replyName = evaluateList[position].replyNickname ?: ""
                // The line reads prefix, reply name, full-width colon, then the reply text; the
                // prefix is the escaped string when AppUtils.isZw() is true and "回复" otherwise.
                val content = if (AppUtils.isZw()) {
                    "\u0f63\u0f53\u0f0b\u0f60\u0f51\u0f7a\u0f56\u0f66\u0f0d${replyName}：${evaluateList[position].content}"
                } else {
                    "回复${replyName}：${evaluateList[position].content}"
                }
                tvNickname.text = evaluateList[position].nickname
                tvTime.text = AppUtils.splitTime(evaluateList[position].createTime)
                ImageLoader.showImage(this@EvaluateMoreActivity, evaluateList[position].headImg, R.drawable.icon_mrtx, imgHead)
                ImageLoader.showHeadDressImage(this@EvaluateMoreActivity, evaluateList[position].headImgDress, 2, imgDress)
                // INVISIBLE rather than GONE keeps the badge's space, so rows with and without a
                // level line up; the badge is hidden only when both names are empty.
                if (TextUtils.isEmpty(evaluateList[position].levelName) && TextUtils.isEmpty(evaluateList[position].levelNameZw)) {
                    tvLevel.visibility=View.INVISIBLE
                } else {
                    tvLevel.visibility=View.VISIBLE
                    // The isZw branch prefers levelNameZw and falls back to levelName; the other
                    // branch uses levelName alone.
                    if (AppUtils.isZw()) {
                        tvLevel.text = if (evaluateList[position].levelNameZw != null) evaluateList[position].levelNameZw
                        else if (evaluateList[position].levelName != null) evaluateList[position].levelName
                        else ""
                    } else {
                        tvLevel.text = if (evaluateList[position].levelName != null) evaluateList[position].levelName
                        else ""
                    }
                }
                // Only replies aimed at someone get coloured. With replyName "Ann" and content
                // "hi" the text is "回复Ann：hi" (8 chars): 0–2 gets the #666666 span, 2–5 the
                // #2CB492 span, 5–8 #666666 again.
                if (evaluateList[position].reply > 0) {
                    val style = SpannableStringBuilder(content)
                    val fcsWhite = ForegroundColorSpan(Color.parseColor("#666666"))
                    val fcsBlue = ForegroundColorSpan(Color.parseColor("#2CB492"))
                    style.setSpan(fcsWhite, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    style.setSpan(fcsBlue, 2, replyName.length + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    style.setSpan(fcsWhite, replyName.length + 2, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tvContent.text = style
                } else {
                    tvContent.text = evaluateList[position].content
                }
                // Tapping a row redirects the next reply to that row's author by changing upUserId
                // and the hint; upId stays id_2.
                rlClick.setOnClickListener {
                    val userId = evaluateList[position].userId
                    param["upUserId"] = userId ?: ""
                    editContent.hint = if (AppUtils.isZw()) "\u0f63\u0f53\u0f0b\u0f60\u0f51\u0f7a\u0f56\u0f66\u0f0d${evaluateList[position].nickname}：" else "回复${evaluateList[position].nickname}"
                }
                imgHead.setOnClickListener(EvaluateMoreActivityInitViewOnItemViewBindingClosure1x2(this@EvaluateMoreActivity, position))
            }
        })
        rvEvaluate.adapter = evaluateAdapter

    }

    override fun initData() {
        if (forumBean != null) {
            // The header is filled and the detail request is sent only when a comment arrived
            // through the intent.
            ImageLoader.showImage(this@EvaluateMoreActivity, forumBean?.headImg, R.drawable.icon_mrtx, imgDetailHead)
            ImageLoader.showHeadDressImage(this@EvaluateMoreActivity, forumBean?.headImgDress, 2, imgDetailDress)
            tvCommentName.text = forumBean?.nickname
            tvTime.text = AppUtils.splitTime(forumBean?.createTime)
            tvContent.text = forumBean?.content
            getSonCommentDetail()
        }
        // Pull-to-refresh goes back to page 1, while load-more asks for the next page.
        refresh.setOnRefreshListener { commentList(false) }
        refresh.setOnLoadMoreListener { commentList(true) }
        commentList(false)

        // On the keyboard's send action, empty or blank input shows a toast and nothing is sent.
        editContent.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEND -> {
                    val content = editContent.text.toString().trim()
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showShort(resources.getString(R.string.alert_comment))
                        return@setOnEditorActionListener false
                    }
                    param["content"] = content
                    submitComment()
                }
                else -> {
                }
            }
            // The listener returns false in every branch.
            false
        }

        titleView.btnBack.setOnClickListener(this@EvaluateMoreActivity)
        tvSend.setOnClickListener(this@EvaluateMoreActivity)
        imgexpression.setOnClickListener(this@EvaluateMoreActivity)
        imgDetailHead.setOnClickListener(this@EvaluateMoreActivity)
        // Focusing the editor hides an open expression grid and resets the toggle, so the grid and
        // the soft keyboard are not shown together.
        editContent.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (rlv_expression.visibility == View.VISIBLE) {
                    rlv_expression.visibility = View.GONE
                    isexpression = true
                    Glide.with(this@EvaluateMoreActivity).load(R.mipmap.ic_expression).into(imgexpression)
                }
            }
        }


        // Expressions are laid out eight per row.
        rlv_expression.layoutManager = GridLayoutManager(this, 8)
        hotAdapter = BaseNotEmptyRecyclerAdapter(hotList, R.layout.view_image, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val imgPic = viewHolder.getCurrentView<RoundedImageView>(R.id.img_head)
                val linContent = viewHolder.getCurrentView<LinearLayout>(R.id.linContent)
                Glide.with(this@EvaluateMoreActivity).load(hotList[position].imageUrl).into(imgPic)
                // Tapping an image sends at once with "images" set, plus whatever "content" an
                // earlier send left in param.
                linContent.setOnClickListener {
                    param["images"] = hotList[position].imageUrl.toString()
                    submitComment()
                }
            }
        })
        rlv_expression.adapter = hotAdapter
        getlistexpression()
    }

    //emojis
    private fun getlistexpression() {
        HttpRequest.send(HttpManager.request().getlistexpression(), EvaluateMoreActivityGetlistexpressionClosure(this@EvaluateMoreActivity))
    }
    /**
     * 获取帖子的评论列表
     */
    fun commentList(isLoad: Boolean) {
        // Refresh sets current to 1; each load-more adds one, so a refresh and then two load-mores
        // request pages 1, 2 and 3.
        if (isLoad) current++ else current = 1
        // Replies are requested by id_2 with PageBean.defSize items per page.
        HttpRequest.send(HttpManager.request().getSonCommentList(id_2, current.toString(), PageBean.defSize.toString()), EvaluateMoreActivityCommentListClosure(this@EvaluateMoreActivity, isLoad))
    }

    /**
     * 评论详情
     */
    private fun getSonCommentDetail() {
        // Fetches the detail of the comment identified by id_2.
        HttpRequest.send(HttpManager.request().getCommentDetail(id_2), EvaluateMoreActivityGetSonCommentDetailClosure(this@EvaluateMoreActivity))
    }


    /**
     * 提交评论
     */
    private fun submitComment() {
        // Sends the whole param map: fkid, upId, type, upUserId and whichever of content and
        // images have been set.
        HttpRequest.send(HttpManager.request().submitComment(param), EvaluateMoreActivitySubmitCommentClosure(this@EvaluateMoreActivity))
    }

    // Dispatches clicks from the back button, send button, expression toggle and header avatar by
    // view id.
    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.tvSend -> {
                val content = editContent.text.toString().trim()
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort(resources.getString(R.string.alert_comment))
                    return
                }
                // Before sending, an open expression grid is closed and the toggle reset, the same
                // as when the editor gains focus.
                if (rlv_expression.visibility == View.VISIBLE) {
                    rlv_expression.visibility = View.GONE
                    isexpression = true
                    Glide.with(this@EvaluateMoreActivity).load(R.mipmap.ic_expression).into(imgexpression)
                }
                KeyboardUtils.hideSoftInput(this@EvaluateMoreActivity)
                param["content"] = content
                submitComment()
            }
            // Opens the profile of the commented author; the "id" value is null when forumBean is
            // null.
            R.id.imgDetailHead -> {
                val bundle = Bundle()
                bundle.putString("id", forumBean?.userId)
                startActivity(PersonalMainActivity::class.java, bundle)
            }
            R.id.imgexpression -> {
                // Opening the grid hides the keyboard and clears focus; closing it refocuses the
                // editor and shows the keyboard, so only one input surface is visible at a time.
                if (isexpression) {
                    isexpression = false
                    Glide.with(this@EvaluateMoreActivity).load(R.mipmap.ic_keyboard).into(imgexpression)
                    rlv_expression.visibility = View.VISIBLE
                    KeyboardUtils.hideSoftInput(this@EvaluateMoreActivity)
                    editContent.clearFocus()
                } else {
                    isexpression = true
                    Glide.with(this@EvaluateMoreActivity).load(R.mipmap.ic_expression).into(imgexpression)
                    rlv_expression.visibility = View.GONE
                    editContent.requestFocus()
                    KeyboardUtils.showSoftInput(editContent)
                }
            }
        }
    }

}
