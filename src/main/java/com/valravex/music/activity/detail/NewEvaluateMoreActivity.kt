/*
 * Shows one parent comment with its replies underneath and lets the user post a reply, either as
 * typed text or as a picked image from a grid. initView reads the parent comment and dynamic id
 * from the intent, seeds the shared param map and builds the reply-list adapter. initData then
 * fills the header, wires pull-to-refresh, paging, the send actions and the image grid, and starts
 * the network loads; it reads forumBean and the views, so it needs initView to have run first.
 * Every posting path writes into the same param map, and submitComment sends whatever that map
 * holds at the moment it is called. Responses are handled by separate callback objects passed to
 * HttpRequest.send.
 */
package com.valravex.music.activity.detail

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils

/**
 * Implements IClickListener so the back button, send button, grid toggle and header avatar all go
 * through onClickView.
 */
class NewEvaluateMoreActivity : BaseActivity(), IClickListener {
    var mtitleView: TitleView? = null
    var rvEvaluate: RecyclerView? = null
    var editContent: EditText? = null
    var imgDetailHead: RoundedImageView? = null
    var imgDetailDress: ImageView? = null
    var tvCommentName: TextView? = null
    var tvTime: TextView? = null
    var tvContent: TextView? = null
    var imgContent: ImageView? = null
    var imgbg: ImageView? = null
    var refresh: SmartRefreshLayout? = null
    var tvSend: TextView? = null
    var imgexpression: ImageView? = null
    var rlv_expression: RecyclerView? = null
    /**
     * Binds evaluateList into reply rows; the row binder reads the list by position.
     */
    internal lateinit var evaluateAdapter: BaseRecyclerAdapter<ForumBean>
    /**
     * Binds hotList into the eight-column image grid; tapping a cell posts that image at once.
     */
    internal lateinit var hotAdapter: BaseNotEmptyRecyclerAdapter<ArticleBean>
    var tvDetailVip : TextView? = null

    private var forumBean: ForumBean? = null
    internal val evaluateList: ArrayList<ForumBean> = ArrayList<ForumBean>()
    internal val hotList: ArrayList<ArticleBean> = ArrayList<ArticleBean>()
    /**
     * Id of the parent comment, or "" when the intent carried no usable data; it is sent as
     * parentId and used by both the reply-list and the detail requests.
     */
    private var id: String = ""
    private var dynamicId: String = ""
    /**
     * Body of every addcomment request; keys written here persist across sends until they are
     * overwritten.
     */
    internal val param: HashMap<String, String> = HashMap<String, String>()

    /**
     * Read from the intent with a default of -1; not read anywhere else in this class.
     */
    private var type = -1
    /**
     * True while the image grid is hidden and the icon shows the expression image; false while the
     * grid is open and the icon shows the keyboard image.
     */
    internal var isexpression = true
    override fun layoutID(): Int {
        return R.layout.activity_evaluate_more
    }

    override fun initView() {
        mtitleView = findViewById<TitleView>(R.id.title_layout)
        MyBarUtils.setTitleCL(this@NewEvaluateMoreActivity, true, mtitleView!!)
        rvEvaluate = findViewById<RecyclerView>(R.id.rv_evaluate)
        editContent = findViewById<EditText>(R.id.edit_content)
        imgDetailHead = findViewById<RoundedImageView>(R.id.img_detail_head)
        imgDetailDress = findViewById<ImageView>(R.id.img_detail_dress)
        tvCommentName = findViewById<TextView>(R.id.tv_comment_name)
        tvTime = findViewById<TextView>(R.id.tv_time)
        tvContent = findViewById<TextView>(R.id.tv_content)
        imgContent = findViewById<ImageView>(R.id.imgContent)
        imgbg = findViewById<ImageView>(R.id.imgbg)
        refresh = findViewById<SmartRefreshLayout>(R.id.refresh)
        tvSend = findViewById<TextView>(R.id.tv_send)
        imgexpression = findViewById<ImageView>(R.id.img_expression)
        rlv_expression = findViewById<RecyclerView>(R.id.rlv_expression)
        tvDetailVip = findViewById<TextView>(R.id.tv_detail_vip)


        // Any failure reading the extras is swallowed; if "dynamicId" is missing, the !! throws
        // before "data" is read, so forumBean also stays null and dynamicId stays "".
        try {
            type = intent.getIntExtra("type", -1)
            dynamicId = intent.getStringExtra("dynamicId")!!
            // 父类参数
            forumBean = intent.getSerializableExtra("data") as ForumBean
        } catch (e: java.lang.Exception) {
        }

        isexpression = true
        // With no parent comment, id falls back to "", so parentId is sent empty.
        id = forumBean?.id ?: ""
        param["dynamicId"] = dynamicId
        param["parentId"] = id
        // replyUserId starts as the parent comment's author and is set only when that id is
        // non-empty; tapping a reply row later overwrites it.
        if (!TextUtils.isEmpty(forumBean?.userId)) {
            param["replyUserId"] = forumBean?.userId ?: ""
        }


        // Nested scrolling is off so the list scrolls together with the header inside the
        // surrounding layout.
        rvEvaluate?.setNestedScrollingEnabled(false)
        rvEvaluate?.setLayoutManager(LinearLayoutManager(this))
        evaluateAdapter = BaseRecyclerAdapter<ForumBean>(
            evaluateList!!,
            R.layout.view_evluate_more_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val tvEvaluateContent = viewHolder.getCurrentView<TextView>(R.id.tv_content)
                    val linEvaluateContent = viewHolder.getCurrentView<RelativeLayout>(R.id.lin_evaluate_content)
                    val tvEvaluateName = viewHolder.getCurrentView<TextView>(R.id.tv_comment_name)
                    val tvEvaluateTime = viewHolder.getCurrentView<TextView>(R.id.tv_time)
                    val imgEvaluateHead = viewHolder.getCurrentView<RoundedImageView>(R.id.img_evaluate_head)
                    val imgEvaluateDress = viewHolder.getCurrentView<ImageView>(R.id.img_evaluate_dress)
                    val ivimagecontent = viewHolder.getCurrentView<ImageView>(R.id.imgContent)
                    val ivimagebg = viewHolder.getCurrentView<ImageView>(R.id.imgbg)
                    val tvcomment_vip = viewHolder.getCurrentView<TextView>(R.id.tv_comment_vip)


                    // 图片
                    ivimagecontent.setVisibility(View.GONE)
                    // Rows are recycled, so the image is hidden first and shown again only when
                    // this item has an image; otherwise an earlier row's picture could remain.
                    if (!TextUtils.isEmpty(evaluateList!![position].images)) {
                        ivimagecontent.setVisibility(View.VISIBLE)
                        ImageLoader.showImage(
                            this@NewEvaluateMoreActivity,
                            evaluateList!![position].images,
                            ivimagecontent
                        )
                    }

                    //背景
                    ivimagebg.setVisibility(View.GONE)
                    // Same reset-then-show pattern for the background image, loaded directly
                    // through Glide.
                    if (!TextUtils.isEmpty(evaluateList!![position].commentBgImg)) {
                        ivimagebg.setVisibility(View.VISIBLE)
                        Glide.with(this@NewEvaluateMoreActivity).load(evaluateList!![position].commentBgImg).into(ivimagebg)
                    }

                    // Builds the label text as prefix, reply target nickname, a full-width colon,
                    // then the reply content; a null nickname or empty content contributes "".
                    var replyNickname = evaluateList!![position].replyNickname ?: ""
                    var name = ""
                    if (AppUtils.isZw()) {
                        name = "\u0f63\u0f53\u0f0b\u0f60\u0f51\u0f7a\u0f56\u0f66\u0f0d" + replyNickname + "："
                    } else {
                        name = "回复" + replyNickname + "："
                    }

                    name = name + (if (TextUtils.isEmpty(evaluateList!![position].content)) "" else evaluateList!![position].content)
                    tvEvaluateName.setText(evaluateList!![position].nickname)
                    tvEvaluateTime.setText(AppUtils.splitTime(evaluateList!![position].createTime))
                    ImageLoader.showImage(
                        this@NewEvaluateMoreActivity,
                        evaluateList!![position].headImg,
                        R.drawable.icon_mrtx,
                        imgEvaluateHead
                    )
                    ImageLoader.showHeadDressImage(
                        this@NewEvaluateMoreActivity,
                        evaluateList!![position].headImgDress,
                        2,
                        imgEvaluateDress
                    )

                    // The level badge is hidden only when both level names are empty; INVISIBLE
                    // keeps its space so the row layout does not shift.
                    if (TextUtils.isEmpty(evaluateList!![position].levelName) && TextUtils.isEmpty(
                            evaluateList!![position].levelNameZw
                        )
                    ) {
                        tvcomment_vip.setVisibility(View.INVISIBLE)
                    } else {
                        tvcomment_vip.setVisibility(View.VISIBLE)
                        if (AppUtils.isZw()) {
                            // In the isZw case it prefers levelNameZw, then falls back to
                            // levelName, then to "".
                            tvcomment_vip.setText(evaluateList!![position].levelNameZw ?: evaluateList!![position].levelName ?: "")
                        } else {
                            tvcomment_vip.setText(evaluateList!![position].levelName ?: "")
                        }
                    }

                    val ssTitle = SpannableStringBuilder(name)
                    val colortiTle = ForegroundColorSpan(Color.parseColor("#666666"))
                    val colortiName = ForegroundColorSpan(Color.parseColor("#2CB492"))
                    // The span ranges assume a two-character prefix. For prefix "回复", nickname
                    // "Ann" and content "hi", name is "回复Ann：hi" (length 8): 0..2 is grey, 2..5 is
                    // green and 5..8 is grey.
                    ssTitle.setSpan(colortiTle, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ssTitle.setSpan(
                        colortiName, 2, 2 + replyNickname.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    ssTitle.setSpan(
                        colortiTle,
                        2 + replyNickname.length,
                        name.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )

                    tvEvaluateContent.text = ssTitle
                    // Tapping a reply retargets the next post at that reply's author and updates
                    // the hint to match; parentId is unchanged, so the post still goes under the
                    // same parent comment.
                    linEvaluateContent.setOnClickListener(View.OnClickListener {
                        val userid = evaluateList!![position].userId
                        // An empty user id stores "" rather than leaving the previous target in
                        // place.
                        param["replyUserId"] = if (TextUtils.isEmpty(userid)) "" else userid!!
                        editContent?.hint = if (AppUtils.isZw()) "\u0f63\u0f53\u0f0b\u0f60\u0f51\u0f7a\u0f56\u0f66\u0f0d" + evaluateList!![position].nickname + "：" else "回复" + evaluateList!![position].nickname
                    })
                    // The avatar listener is given the activity and this row's position.
                    imgEvaluateHead.setOnClickListener(NewEvaluateMoreActivityInitViewOnItemViewBindingClosure1x2(this@NewEvaluateMoreActivity, position))
                }
            })
        rvEvaluate?.adapter = evaluateAdapter
    }

    override fun initData() {
        // The header and the detail refresh are skipped without a parent comment, but the reply
        // list below is still requested using the empty id.
        if (forumBean != null) {
            ImageLoader.showImage(this@NewEvaluateMoreActivity, forumBean?.headImg, R.drawable.icon_mrtx, imgDetailHead)
            ImageLoader.showHeadDressImage(this@NewEvaluateMoreActivity, forumBean?.headImgDress, 2, imgDetailDress)
            if (tvCommentName != null) {
                tvCommentName!!.setText(forumBean?.nickname);
            }
            if (tvTime != null) {
                tvTime!!.setText(AppUtils.splitTime(forumBean?.createTime))
            }
            if (tvContent != null) {
                tvContent!!.setText(forumBean?.content)
            }
            // 图片
            if (imgContent != null) {
                // The image and background views are hidden before their checks, so they show only
                // when the parent comment has a non-empty value.
                imgContent!!.setVisibility(View.GONE)
            }
            if (!TextUtils.isEmpty(forumBean?.images)) {
                imgContent?.setVisibility(View.VISIBLE)
                ImageLoader.showImage(
                    this@NewEvaluateMoreActivity,
                    forumBean?.images,
                    imgContent
                )
            }
            // 背景
            if (imgbg != null) {
                imgbg!!.setVisibility(View.GONE)
            }
            if (!TextUtils.isEmpty(forumBean?.commentBgImg)) {
                imgbg?.setVisibility(View.VISIBLE)
                Glide.with(this@NewEvaluateMoreActivity)
                    .load(forumBean?.commentBgImg)
                    .into(imgbg!!)
            }
            // Re-requests the parent comment by id after the header has been drawn from the intent
            // copy.
            getSonCommentDetail()
        }
        if (refresh != null) {
            // Pull-to-refresh restarts at page 1, and load-more advances by one page; both go
            // through commentList.
            refresh!!.setOnRefreshListener { refreshLayout ->
                commentList(
                    false
                )
            }
        }
        if (refresh != null) {
            refresh!!.setOnLoadMoreListener { refreshLayout ->
                commentList(
                    true
                )
            }
        }
        // The first page loads as soon as the screen is set up.
        commentList(false)

        //监听按下事件
        if (editContent != null) {
            editContent!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                    // Only editor action id 4 submits; other actions return false without sending.
                    if (actionId == 4) {
                        val temp = editContent!!.getText().toString().trim()
                        if (TextUtils.isEmpty(temp)) {
                            ToastUtils.showShort(resources.getString(R.string.alert_comment))
                            // Empty or whitespace-only input shows a toast and sends nothing.
                            return false
                        }
                        param["content"] = temp
                        submitComment()
                    }
                    return false
                }
            })
        }
        mtitleView?.btnBack?.setOnClickListener(this)
        tvSend?.setOnClickListener(this)
        imgexpression?.setOnClickListener(this)
        imgDetailHead?.setOnClickListener(this)
        // 输入框焦点问题
        editContent?.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    // When the text box gains focus while the grid is open, the grid closes and
                    // the flag and icon return to the hidden state, so the keyboard and the grid
                    // do not show together.
                    if (rlv_expression != null && rlv_expression!!.getVisibility() == View.VISIBLE) {
                        rlv_expression!!.setVisibility(View.GONE)
                        isexpression = true
                        Glide.with(this@NewEvaluateMoreActivity).load(R.mipmap.ic_expression)
                            .into(imgexpression!!)
                    }
                }
            }

        // 表情
        rlv_expression?.layoutManager = GridLayoutManager(this@NewEvaluateMoreActivity, 8)
        // The not-empty adapter variant is used here; the reply list uses BaseRecyclerAdapter.
        hotAdapter = BaseNotEmptyRecyclerAdapter<ArticleBean>(
            hotList!!,
            R.layout.view_image,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val imgContent = viewHolder.getCurrentView<RoundedImageView>(R.id.img_evaluate_head)
                    val linContent = viewHolder.getCurrentView<LinearLayout>(R.id.linContent)
                    Glide.with(this@NewEvaluateMoreActivity)
                        .load(hotList[position].imageUrl)
                        .into(imgContent)
                    linContent.setOnClickListener(View.OnClickListener {
                        // Posting an image writes "images" and sends immediately, without checking
                        // the text box; the request also carries any "content" already in the map.
                        param["images"] = "" + hotList[position].imageUrl
                        submitComment()
                    })
                }
            })
        rlv_expression?.adapter = hotAdapter
        // Loads the grid items; the callback receives this activity.
        getlistexpression()
    }


    private fun getlistexpression() {
        HttpRequest.send(
            HttpManager.request()
                .getlistexpression(),
            NewEvaluateMoreActivityGetlistexpressionClosure(this)
        )
    }


    // 子获取回复列表
    var num = 1
    /**
     * num is the page cursor: a refresh sets it to 1, and each load-more adds one. After the
     * initial load and two load-mores, page "3" is requested with page size PageBean.defSize. The
     * callback is told isLoad so it can tell appending from replacing.
     */
    internal fun commentList(isLoad: Boolean) {
        if (isLoad) {
            num++
        } else {
            num = 1
        }
        HttpRequest.send(
            HttpManager.request().getchildcommentlist(
                id, num.toString(), PageBean.defSize
                    .toString()
            ), NewEvaluateMoreActivityCommentListClosure(this, isLoad)
        )
    }

    // 获取最新当前子回复
    private fun getSonCommentDetail() {
        // Fetches the current state of the parent comment by the same id used for the reply list.
        HttpRequest.send(
            HttpManager.request().getCommentDetail(id),
            NewEvaluateMoreActivityGetSonCommentDetailClosure(this)
        )
    }

    /**
     * Sends the shared param map as it stands; the caller must write "content" or "images" before
     * calling.
     */
    private fun submitComment() {
        HttpRequest.send(
            HttpManager.request()
                .addcomment(param),
            NewEvaluateMoreActivitySubmitCommentClosure(this)
        )
    }

    override fun onClickView(view: View?) {
        when (view?.getId()) {
            R.id.img_back -> finish()
            R.id.tv_send -> {
                // The send button requires non-empty trimmed text, like the editor action does.
                val temp = editContent?.text.toString().trim()
                if (TextUtils.isEmpty(temp)) {
                    ToastUtils.showShort(resources.getString(R.string.alert_comment))
                    return
                }
                // Closes the image grid and resets the flag and icon before sending, so the panel
                // is not left open after posting.
                if (rlv_expression != null && rlv_expression!!.getVisibility() == View.VISIBLE) {
                    rlv_expression!!.setVisibility(View.GONE)
                    isexpression = true
                    Glide.with(this@NewEvaluateMoreActivity).load(R.mipmap.ic_expression)
                        .into(imgexpression!!)
                }
                KeyboardUtils.hideSoftInput(this@NewEvaluateMoreActivity)
                param["content"] = temp
                submitComment()
            }
            R.id.img_expression -> {
                // Opening the grid hides the keyboard and clears focus, so the focus listener does
                // not close the grid again; closing it requests focus and shows the keyboard.
                if (isexpression) {
                    isexpression = false
                    Glide.with(this@NewEvaluateMoreActivity).load(R.mipmap.ic_keyboard).into(imgexpression!!)
                    rlv_expression?.setVisibility(View.VISIBLE)
                    KeyboardUtils.hideSoftInput(this@NewEvaluateMoreActivity)
                    editContent?.clearFocus()
                } else {
                    isexpression = true
                    Glide.with(this@NewEvaluateMoreActivity).load(R.mipmap.ic_expression).into(imgexpression!!)
                    rlv_expression?.setVisibility(View.GONE)
                    editContent?.requestFocus()
                    KeyboardUtils.showSoftInput(editContent!!)
                }
            }
            // The header avatar opens the parent comment author's profile, passing their user id
            // under "id"; the value may be null when there is no parent comment.
            R.id.img_detail_head -> {
                // 跳转个人信息
                var bundle = Bundle()
                bundle.putString("id", forumBean?.userId)
                startActivity(PersonalMainActivity::class.java, bundle)
            }
            else -> {

            }
        }
    }

}
