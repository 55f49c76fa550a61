/*
 * A bottom-anchored popup that lists the comments on one post, pages through them with
 * pull-to-refresh and load-more, and lets the user post a text comment, reply to a chosen comment,
 * or send an expression image with one tap. Every list load and every post branches on dytype. The
 * value 2 uses the dynamicId/parentId request shape and addcomment; null or any other value uses
 * the type/upId/fkId shape and submitComment. Tapping a comment in NewEvaluateListAdapter stores a
 * reply target (nid, muserId, mposition), which the next post reads and a successful post clears.
 * setdynamicId supplies the post ID and loads the first page, so it must be called before any list
 * or post request.
 */
package com.valravex.music.popup

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.adapter.NewEvaluateListAdapter
import com.valravex.music.bean.ArticleBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.utils.AESUtil
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.AnimUtils
import razerdp.basepopup.BasePopupWindow

class PopupRecomList : BasePopupWindow {
    /**
     * The content view is set here, before either secondary constructor body runs, so the
     * findViewById calls in init() find the layout's views. init() stays in the constructors
     * because fields declared below this block, such as musicList and recomMap, are only
     * initialized after it.
     */
    init { setContentView(onCreateContentView()) }

    var rvList: RecyclerView? = null
    var tvSend: TextView? = null
    var editComment: EditText? = null

    var evaluateAdapter: NewEvaluateListAdapter?=null
    var musicList = ArrayList<ForumBean>()
    /**
     * Last requested page. A refresh resets it to 1 and load-more increments it. It also sizes the
     * reload after a post: page 3 reloads 60 items in one request.
     */
    private var pageNum: Int = 1

    /**
     * Adapter position of the comment being replied to, or -1 for a top-level comment. It is
     * handed to the post-submit reload and reset to -1 after a successful post.
     */
    private var mposition = -1
    var mposition1 = -1
    /**
     * ID of the comment being replied to; empty means the next post targets the post itself.
     */
    private var nid = ""
    /**
     * User ID of the author being replied to; it is set and cleared together with nid.
     */
    private var muserId = ""

    /**
     * Request body shared by text and expression posts. It is cleared before being filled and
     * again when the server answers, on success or failure.
     */
    private val recomMap: HashMap<String, String> = HashMap()
    var rlv_expression: RecyclerView? = null
    var imgexpression: ImageView? = null
    /**
     * True while the expression grid is hidden and the icon shows the expression glyph; false
     * while the grid is shown and the icon shows the keyboard.
     */
    private var isexpression = true //true 是否显示表情
    var onItemClickListener: OnItemClickListener<Int>? = null
    var refresh: SmartRefreshLayout? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    private var currentPosition: Int = 0
    /**
     * Starts as an empty string rather than null because init() passes it with !! to the adapter
     * before setdynamicId supplies the real ID.
     */
    var dynamicId: String? = ""  //文章ID
    var dytype:Int? = 2

    private var hotAdapter: BaseNotEmptyRecyclerAdapter<ArticleBean>? = null
    /**
     * Expression images shown in the grid. The list is only appended to, so each successful fetch
     * adds its items to what is already there.
     */
    private val hotList = ArrayList<ArticleBean>()

    constructor(context: Context) : super(context) {
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    constructor(context: Context, w: Int, h: Int) : super(context) {
        // Caps the popup at height h; otherwise set up like the one-argument constructor.
        setMaxHeight(h)
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()

    }

    /**
     * 动态ID
     */
    fun setdynamicId(dynamicId: String,i:Int) {
        this.dynamicId = dynamicId
        this.dytype = i
        // Keeps the adapter's ID and type in step with the popup before the list reloads.
        if (evaluateAdapter!=null)
        evaluateAdapter!!.setdynamicId(dynamicId,i)
        // Loads page 1 of the list matching the new type, clearing whatever an earlier post left
        // in musicList.
        if (dytype == null || dytype != 2)
        getCommentList2(false)
        else
        getCommentList(false)
    }

    /**
     * Looks up the views and wires the comment adapter, input box, send button, expression grid
     * and refresh layout, then fires the first expression fetch. It runs once per popup, from
     * either constructor.
     */
    private fun init() {
        rvList = findViewById(R.id.rv_list)
        tvSend = findViewById(R.id.tv_send)
        editComment = findViewById(R.id.edit_comment)
        rlv_expression = findViewById(R.id.rlv_expression)
        imgexpression = findViewById(R.id.img_expression)
        refresh = findViewById(R.id.refresh)

        rvList?.isNestedScrollingEnabled = false
        rvList?.layoutManager = LinearLayoutManager(context)
        evaluateAdapter = NewEvaluateListAdapter(context, musicList,0,dynamicId!!)

        // Tapping a user in a comment makes that comment the reply target and puts the user's name
        // into the hint. All four IDs and positions are dereferenced with !!, so the adapter must
        // pass non-null values.
        evaluateAdapter!!.onContentUserIdClick = { userId, commentId, userName, position, position1 ->
            nid = commentId!!
            muserId = userId!!
            mposition = position!!
            mposition1 = position1!!
            editComment?.hint = if (AppUtils.isZw()) "\u0f63\u0f53\u0f0b\u0f60\u0f51\u0f7a\u0f56\u0f66\u0f0d${userName ?: ""}\uff1a" else "回复${userName ?: ""}："
        }

        rvList?.adapter = evaluateAdapter

        // The list cannot take focus, which leaves focus handling to the comment box.
        rvList?.isFocusable = false


        // When the box gains focus while the grid is open, the grid closes and the icon resets, so
        // the keyboard and the grid are not shown together.
        editComment?.onFocusChangeListener =
            View.OnFocusChangeListener { p0, p1 ->    //选择评论时，click评论框，自动隐藏表情页面
                if (p1) {
                    if (rlv_expression != null && rlv_expression!!.visibility == View.VISIBLE) {
                        rlv_expression?.visibility = View.GONE
                        isexpression = true
                        Glide.with(context)
                            .load(R.mipmap.ic_expression)
                            .into(imgexpression!!)
                    }
                }
            }


        tvSend?.setOnClickListener {//发表创作
            val content = editComment?.text.toString().trim()
            // Blank or whitespace-only input stops here with a toast and sends nothing.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showShort(context.getString(R.string.alert_comment))
                return@setOnClickListener
            }

            recomMap.clear()

            // Example: with dytype 2 the map gets parentId, replyUserId, dynamicId and content,
            // and goes to addcomment. With dytype 1 or null it gets type "0", upId, upUserId, fkId
            // and content, and goes to submitComment.
            if (dytype == null || dytype != 2) {
                recomMap["type"] = "0"
                recomMap["upId"] = nid ?: ""
                recomMap["upUserId"] = muserId ?: ""
                // fkId carries the post ID only for a top-level comment. When nid names a comment,
                // fkId is sent empty and upId identifies the target.
                recomMap["fkId"] = if (TextUtils.isEmpty(nid)) dynamicId.toString() else ""
                recomMap["content"] = content
                // The text is also copied into the shared AESUtil.mforumbean, with images emptied
                // so that an earlier expression post does not carry over.
                AESUtil.mforumbean.content = content
                AESUtil.mforumbean.images = ""
                Log.d("TinitG", "init: upId:${nid}----upUserId:${muserId}----fkId:${dynamicId}----content:$content")
                submitComment2()
            } else {
                recomMap["parentId"] = nid ?: ""
                recomMap["replyUserId"] = muserId ?: ""
                recomMap["dynamicId"] = dynamicId.toString()
                recomMap["content"] = content
                AESUtil.mforumbean.content = content
                AESUtil.mforumbean.images = ""
                submitComment()
            }
            // The listener receives 1 on every non-blank send, whatever the server answers.
            onItemClickListener?.onClick(1)
        }

        imgexpression?.setOnClickListener {
            // If the expression list is still empty, for example because the fetch in init()
            // failed, it is requested again when the grid opens.
            if (hotList.size==0){
                getlistexpression()
            }

            // Opening the grid hides the keyboard and drops focus from the box. Closing it
            // refocuses the box and shows the keyboard again.
            if (isexpression) {
                isexpression = false
                Glide.with(context)
                    .load(R.mipmap.ic_keyboard) //键盘
                    .into(imgexpression!!)
                rlv_expression?.visibility = View.VISIBLE
                KeyboardUtils.hideSoftInput(context)
                editComment?.clearFocus()
            } else {
                isexpression = true
                Glide.with(context).load(R.mipmap.ic_expression).into(imgexpression!!)
                rlv_expression?.visibility = View.GONE
                editComment?.requestFocus()
                KeyboardUtils.showSoftInput(editComment!!)
            }
        }

        // Expressions are laid out eight per row.
        rlv_expression?.layoutManager = GridLayoutManager(context, 8)
        hotAdapter = BaseNotEmptyRecyclerAdapter(
            hotList,
            R.layout.view_image,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val imageView: RoundedImageView =
                        viewHolder.getCurrentView(R.id.img_image) as RoundedImageView
                    val linContent: LinearLayout =
                        viewHolder.getCurrentView(R.id.linContent) as LinearLayout

                    Glide.with(context).load(hotList[position].getImageUrl()).into(imageView)
                    // Tapping an expression posts it at once as an image comment with empty
                    // content, aimed at the current reply target if one is set. Unlike a text
                    // post, fkId is always the post ID here, and onItemClickListener is not
                    // called.
                    linContent.setOnClickListener {
                        recomMap.clear()
                        if (dytype == null || dytype != 2) {
                            recomMap["type"] = "0"
                            recomMap["upId"] = nid ?: ""
                            recomMap["upUserId"] = muserId ?: ""
                            recomMap["fkId"] = dynamicId.toString()
                            recomMap["images"] = hotList[position].getImageUrl().toString()
                            AESUtil.mforumbean.images = hotList[position].getImageUrl().toString()
                            AESUtil.mforumbean.content = ""
                            submitComment2()
                        } else {
                            recomMap["parentId"] = nid ?: ""
                            recomMap["replyUserId"] = muserId ?: ""
                            recomMap["dynamicId"] = dynamicId.toString()
                            recomMap["images"] = hotList[position].getImageUrl().toString()
                            AESUtil.mforumbean.images = hotList[position].getImageUrl().toString()
                            AESUtil.mforumbean.content = ""
                            submitComment()
                        }
                    }

                }
            }
        )
        rlv_expression?.adapter = hotAdapter

        /**热度表情**/
        getlistexpression()
        // Pull-to-refresh reloads page 1 and load-more fetches the next page, each through the
        // request variant that matches dytype.
        refresh?.setOnRefreshListener { refreshLayout: RefreshLayout -> if (dytype == null || dytype != 2) getCommentList2(false) else getCommentList(false) }
        refresh?.setOnLoadMoreListener { refreshLayout: RefreshLayout -> if (dytype == null || dytype != 2) getCommentList2(true) else getCommentList(true) }
    }

    //---------------------------------------------------网络交互回复---------------------------------------------------------//
    private fun getCommentList(isLoad: Boolean) {
        // A refresh clears the shown comments and asks for page 1, while load-more keeps them and
        // advances pageNum. Each page is requested with PageBean.defSize items, and the reply goes
        // to the closure along with isLoad and this popup.
        if (isLoad) pageNum++ else {
            musicList.clear()
            evaluateAdapter?.notifyDataSetChanged()
            pageNum = 1
        }
        HttpRequest.send(
            HttpManager.request().getCommentList(
                dynamicId!!,
                pageNum.toString(),
                PageBean.defSize.toString()
            ), PopupRecomListGetCommentListClosure(isLoad, this)
        )
    }

    private fun getCommentList2(isLoad: Boolean) {
        // Same paging as getCommentList, but through the overload whose first argument is "0",
        // used when dytype is not 2.
        if (isLoad) pageNum++ else {
            musicList.clear()
            evaluateAdapter?.notifyDataSetChanged()
            pageNum = 1
        }
        HttpRequest.send(
            HttpManager.request()
                .getCommentList("0", dynamicId!!, pageNum.toString(), PageBean.defSize.toString()),
            PopupRecomListGetCommentList2Closure(isLoad, this)
        )
    }

    /**
     * Requests page 1 with size pageNum × 20 (pageNum 2 gives 40) and forwards mposition to the
     * closure.
     */
    private fun getCommentListRefreshAfterPost(mposition:Int) {
        val pageSize = pageNum * 20
        HttpRequest.send(
            HttpManager.request().getCommentList(
                dynamicId!!,
                "1",
                pageSize.toString()
            ), PopupRecomListGetCommentListRefreshAfterPostClosure(mposition, this)
        )
    }

    /**
     * The same single-request reload for dytype other than 2, through the "0"-typed overload.
     */
    private fun getCommentListRefreshAfterPost2(mposition:Int) {
        val pageSize = pageNum * 20
        HttpRequest.send(
            HttpManager.request()
                .getCommentList("0", dynamicId!!, "1", pageSize.toString()),
            PopupRecomListGetCommentListRefreshAfterPost2Closure(mposition, this)
        )
    }

    /**
     * 热度表情
     */
    private fun getlistexpression() {
        // Appends the server's expressions only when the call succeeds and carries data; a failure
        // leaves the grid unchanged.
        HttpRequest.send(
            HttpManager.request().getlistexpression(),
            object : BaseObservableSubscriber<ResultBean<List<ArticleBean>>>() {
                override fun onSuccess(t: ResultBean<List<ArticleBean>>) {
                    if (t.isSuccess&&t.data!=null) {
                        hotList.addAll(t.data!!)
                        hotAdapter?.notifyDataSetChanged()
                    }
                }

                override fun onFailed(t: String?) {

                }

            })
    }

    /**
     * Posts recomMap through submitComment, the path used when dytype is not 2.
     */
    private fun submitComment2() {
        HttpRequest.send(
            HttpManager.request().submitComment(recomMap),
            object : BaseObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(t: ResultBean<String>) {
                    recomMap.clear()
                    ToastUtils.showShort(t.msg)
                    // On success, the input is emptied, the default hint restored, the grid closed
                    // and the keyboard hidden before the reload.
                    if (t.isSuccess) {
                        editComment?.setText("")
                        editComment?.hint = context.getString(R.string.hint_evaluate_content)
                        isexpression = true
                        Glide.with(context).load(R.mipmap.ic_expression).into(imgexpression!!)
                        rlv_expression?.visibility = View.GONE
                        KeyboardUtils.hideSoftInput(context)
                        editComment?.clearFocus()

                        // mposition is passed to the reload before it is reset, so the reload
                        // still receives the position of the comment that was answered. Clearing
                        // nid and muserId afterwards makes the next post a top-level comment
                        // again.
                        getCommentListRefreshAfterPost2(mposition)
                        mposition = -1
                        nid = ""
                        muserId = ""
                    } else{
                        ToastUtils.showShort(t.msg)
                    }
                }

                // A failed request keeps the typed text and the reply target, so the user can send
                // again.
                override fun onFailed(t: String?) {
                    recomMap.clear()
                    ToastUtils.showShort(t)

                }

            })
    }

    /**
     * Posts recomMap through addcomment, the path for dytype 2. Its success handling mirrors
     * submitComment2.
     */
    private fun submitComment() {
        HttpRequest.send(
            HttpManager.request().addcomment(recomMap),
            object : BaseObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(t: ResultBean<String>) {
                    recomMap.clear()
                    ToastUtils.showShort(t.msg)
                    if (t.isSuccess) {
                        editComment?.setText("")
                        editComment?.hint = context.getString(R.string.hint_evaluate_content)
                        isexpression = true
                        Glide.with(context).load(R.mipmap.ic_expression).into(imgexpression!!)
                        rlv_expression?.visibility = View.GONE
                        KeyboardUtils.hideSoftInput(context)
                        editComment?.clearFocus()

                        getCommentListRefreshAfterPost(mposition)
                        nid = ""
                        muserId = ""
                        mposition = -1
                    } else
                     ToastUtils.showShort(t.msg)
                }

                override fun onFailed(t: String?) {
                    recomMap.clear()
                    ToastUtils.showShort(t)

                }

            })
    }

    /**
     * Slides the popup in from fully below (1f) to its resting place (0f), with 500 passed to
     * AnimUtils as the duration. The dismiss animation runs the same slide in reverse.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(0f, 1f, 500)
    }

    /**
     * Inflates popup_recom_list. It is called from the init block, before the constructors look up
     * the layout's views.
     */
    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_recom_list)
    }

}
