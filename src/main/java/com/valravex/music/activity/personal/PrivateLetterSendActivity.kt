/*
 * Shows a private-message conversation with one user and lets the current user send either text or
 * an expression image to that user. initView looks up the expression toggle and panel. initData
 * then reads the other user's id, nickname and isSinger from the intent extras, wires the message
 * list, paged refresh, click handlers and expression grid, and requests the first page and the
 * expression list. letterList fills msgList page by page through the shared PageBean.defNum
 * counter, while sendMsg posts one message and then reloads page one. Every path that opens or
 * closes the panel keeps the isexpression flag, the toggle icon and the panel's visibility in
 * step.
 */
package com.valravex.music.activity.personal

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.ArticleBean
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.MsgNoticeBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_private_letter_send.*
import java.util.concurrent.atomic.AtomicReference

// 私信详情&发私信
class PrivateLetterSendActivity : BaseActivity(), IClickListener {
    /**
     * True while the expression panel is hidden and the toggle shows ic_expression; false while
     * the panel is shown and the toggle shows ic_keyboard. Any code that changes the panel resets
     * this flag and the icon together.
     */
    private var isexpression: Boolean = true
    /**
     * Assigned in initView. The click and focus handlers dereference it with !!, so they rely on
     * initView having run before any of them fire.
     */
    var imgexpression: ImageView? =null
    var rlv_expression: RecyclerView? = null

    /**
     * Filled from the "id" extra in initData, with an empty string when missing. It is the other
     * party for both the list request and the send request.
     */
    private var userId: String? = null
    private var nickname: String? = null
    /**
     * Bundle.getInt returns 0 for a missing "isSinger" key, and the elvis fallback also gives 0
     * when the extras are null.
     */
    private var isSinger: Int? = null
    private var msgAdapter: BaseNotEmptyRecyclerAdapter<MsgNoticeBean>? = null
    /**
     * The adapter reads this list by position, so it is cleared and refilled in place. Assigning a
     * new list here would leave the adapter bound to the old one.
     */
    private var msgList = arrayListOf<MsgNoticeBean>()
    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
            R.id.tvSend -> {
                // The keyboard is hidden before the empty check, so it closes even when nothing is
                // sent. Because the text is trimmed, input made only of spaces counts as empty and
                // stops here with a toast.
                KeyboardUtils.hideSoftInput(this)
                val content = editComment.text.toString().trim()
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort(AppUtils.getString(R.string.alert_comment))
                    return
                }
                // Collapses an open expression panel and restores the flag and icon before the
                // request goes out.
                if (rlv_expression!=null && rlv_expression?.visibility == View.VISIBLE){
                    rlv_expression!!.visibility = View.GONE

                    isexpression = true
                    Glide.with(this).load(R.mipmap.ic_expression).into(imgexpression!!)
                }
                // Text messages are sent with an empty image, and expression taps do the reverse.
                sendMsg(content,"")
            }
            R.id.btnReport -> {
                val intent = Intent(this, FeedbackActivity::class.java)
                intent.putExtra("from", "1")
                startActivity(intent)
            }
            // Switches between the expression panel and the soft keyboard. Opening the panel hides
            // the keyboard and clears the input's focus. Because focus is cleared, a later tap on
            // the input fires the focus listener from initData, which closes the panel again.
            // Closing the panel gives focus back to the input and shows the keyboard.
            R.id.imgexpression ->{
                if (isexpression){
                    isexpression = !isexpression
                    Glide.with(this).load(R.mipmap.ic_keyboard).into(imgexpression!!)
                    rlv_expression?.visibility = View.VISIBLE
                    KeyboardUtils.hideSoftInput(this)
                    editComment?.clearFocus()
                }else{
                    isexpression = !isexpression
                    Glide.with(this).load(R.mipmap.ic_expression).into(imgexpression!!)
                    rlv_expression?.visibility = View.GONE
                    editComment?.requestFocus()
                    KeyboardUtils.showSoftInput(editComment as View)
                }
            }
        }
    }

    override fun initView() {
        val rlTitle = findViewById<RelativeLayout>(R.id.rlTitle)
        MyBarUtils.setTitleCL(this, true, rlTitle)

        // These two views must be found here because initData sets up the expression grid through
        // them. If either lookup returns null, the ?. calls there silently skip that setup.
        imgexpression = findViewById<ImageView>(R.id.imgexpression)
        rlv_expression = findViewById<RecyclerView>(R.id.rlv_expression)

    }

    override fun initData() {
        // Missing extras turn into empty strings and 0 rather than null, so later requests and
        // labels never receive null from these fields.
        userId = intent?.extras?.getString("id") ?: ""
        nickname = intent?.extras?.getString("nickname") ?: ""
        isSinger = intent.extras?.getInt("isSinger") ?: 0

        rvList.layoutManager = LinearLayoutManager(this@PrivateLetterSendActivity)
        msgAdapter = BaseNotEmptyRecyclerAdapter(msgList, R.layout.view_private_letter_list,
            object : OnBindViewListener {
                // Binds one message row. It sets the time, shows either the text or the image,
                // lays the row out for the sender's side, then loads the avatar, dress and VIP
                // label.
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val flHead = viewHolder.getCurrentView(R.id.flHead) as FrameLayout
                    val linMsg = viewHolder.getCurrentView(R.id.linMsg) as LinearLayout
                    val linContent = viewHolder.getCurrentView(R.id.linContent) as LinearLayout
                    val clMsg = viewHolder.getCurrentView(R.id.clMsg) as ConstraintLayout
                    val tvTime = viewHolder.getCurrentView(R.id.tvTime) as TextView
                    val imgHead = viewHolder.getCurrentView(R.id.imgHead) as RoundedImageView
                    val imgDress = viewHolder.getCurrentView(R.id.imgDress) as ImageView
                    val imgContent = viewHolder.getCurrentView(R.id.imgContent) as ImageView
                    val tvContent = viewHolder.getCurrentView(R.id.tvContent) as TextView
                    val tvVip = viewHolder.getCurrentView(R.id.tvVip) as TextView
                    val item = msgList[position]

                    val mContext = this@PrivateLetterSendActivity
                    tvTime.text = AppUtils.splitTime(item.createTime)
                    // A fresh list is made on each bind. It stays empty for a text message and
                    // holds exactly the one image path for an image message, and it is handed with
                    // the context to the listener set on imgContent.
                    val imagePaths = AtomicReference<ArrayList<String>?>(arrayListOf())
                    //内容 文字/图片
                    if (TextUtils.isEmpty(item.image)) {
                        // A null or empty image means a text message, and a null content is shown
                        // as an empty string.
                        imgContent.visibility = View.GONE
                        tvContent.visibility = View.VISIBLE
                        tvContent.text = item.content ?: ""
                    }else{
                        imgContent.visibility = View.VISIBLE
                        tvContent.visibility = View.GONE
                        ImageLoader.showImage(mContext, item.image, imgContent)
                        imagePaths.get()?.add("${item.image}")
                    }

                    //自己
                    if (item.userId==MyApp.userBean?.id) {
                        // Own message: the head frame is pinned to the end of clMsg. The bubble is
                        // MATCH_CONSTRAINT from 50dp after the start of clMsg to 10dp before the
                        // head, so it sits on the right with a 50dp gap on the left. New
                        // LayoutParams are built on every bind because a recycled row may still
                        // carry the other side's constraints.
                        ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                        ).let {
                            it.endToEnd = R.id.clMsg
                            it.topToTop = R.id.clMsg
                            it.topMargin = SizeUtils.dp2px(15f)
                            flHead.layoutParams = it
                        }

                        ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                        ).let {
                            it.marginEnd = SizeUtils.dp2px(10f)
                            it.topMargin = SizeUtils.dp2px(15f)
                            it.marginStart = SizeUtils.dp2px(50f)
                            it.endToStart = R.id.flHead
                            it.startToStart = R.id.clMsg
                            it.topToTop = R.id.clMsg
                            linMsg.layoutParams = it
                        }
                        ImageLoader.showImage(
                            this@PrivateLetterSendActivity,
                            item.headImg,
                            R.drawable.icon_mrtx,
                            imgHead
                        )
                        ImageLoader.showHeadDressImage(this@PrivateLetterSendActivity,item.headImgDress, 2, imgDress)
                        // The label shows only when isVip is exactly 1. When AppUtils.isZw() is
                        // true it prefers levelNameZw and falls back to levelName when that is
                        // null; otherwise it uses levelName alone.
                        if (null != item.isVip && item.isVip == 1) {
                            tvVip.visibility = View.VISIBLE
                            if (AppUtils.isZw()){
                                tvVip.text = String.format(
                                    "%s",
                                    item?.levelNameZw?: item?.levelName
                                )
                            }else{
                                tvVip.text = String.format(
                                    "%s",
                                    item.levelName
                                )
                            }

                        } else {
                            // INVISIBLE keeps the label's space in the layout, unlike GONE.
                            tvVip.visibility = View.INVISIBLE
                        }
                    }else{
                        //其他人
                        ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                        ).let {
                            // Mirror of the own-message layout: the head is pinned to the start of
                            // clMsg, and the bubble runs from 10dp after the head to 50dp before
                            // the end of clMsg.
                            it.startToStart = R.id.clMsg
                            it.topToTop = R.id.clMsg
                            it.topMargin = SizeUtils.dp2px(15f)
                            flHead.layoutParams = it
                        }

                        ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT
                        ).let {
                            it.marginStart = SizeUtils.dp2px(10f)
                            it.marginEnd = SizeUtils.dp2px(50f)
                            it.topMargin = SizeUtils.dp2px(15f)
                            it.startToEnd = R.id.flHead
                            it.endToEnd = R.id.clMsg
                            it.topToTop = R.id.clMsg

                            linMsg.layoutParams = it
                        }
                        ImageLoader.showImage(
                            this@PrivateLetterSendActivity,
                            item.headImg,
                            R.drawable.icon_mrtx,
                            imgHead
                        )
                        ImageLoader.showHeadDressImage(this@PrivateLetterSendActivity,item.headImgDress, 2, imgDress)
                        // Same VIP rule as for own messages.
                        if (null != item.isVip && item.isVip == 1) {
                            tvVip.visibility = View.VISIBLE
                            if (AppUtils.isZw()){
                                tvVip.text = String.format(
                                    "%s",
                                    item?.levelNameZw?: item?.levelName
                                )
                            }else{
                                tvVip.text = String.format(
                                    "%s",
                                    item.levelName
                                )
                            }

                        } else {
                            tvVip.visibility = View.INVISIBLE
                        }
                    }

                    //预览图片
                    imgContent.setOnClickListener(PrivateLetterSendActivityInitDataOnItemViewBindingClosure1x1x1(mContext, imagePaths))
                }
            })
        rvList.adapter = msgAdapter

        // Both branches set the name; only the singer tag's visibility depends on isSinger being
        // 1.
        if (null != isSinger && isSinger == 1) {
            tvSingerName.text = nickname
            tvSingerTag.visibility = View.VISIBLE
        } else {
            tvSingerName.text = nickname
            tvSingerTag.visibility = View.GONE
        }

        // Pull-down reloads from page one and pull-up appends the next page. The direct call loads
        // page one when the screen opens.
        refresh.setOnRefreshListener { letterList(false) }
        refresh.setOnLoadMoreListener { letterList(true) }
        letterList(false)

        btnBack.setOnClickListener(this)
        tvSend.setOnClickListener(this)
        btnReport.setOnClickListener(this)
        imgexpression?.setOnClickListener(this)
        //输入框获得焦点时收起表情面板
        editComment?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus){
                // When the input gains focus while the panel is open, the panel is closed and the
                // flag and icon are reset. This keeps the keyboard and the panel from showing
                // together.
                if (rlv_expression!=null && rlv_expression?.visibility == View.VISIBLE){
                    rlv_expression!!.visibility = View.GONE
                    isexpression = true
                    Glide.with(this).load(R.mipmap.ic_expression).into(imgexpression!!)
                }
            }
        }

        // Eight expression images per row.
        rlv_expression?.layoutManager =
            GridLayoutManager(this@PrivateLetterSendActivity, 8)
        // Each cell loads hotList[position].imageUrl and, on tap, sends that URL with empty
        // content. This path skips the empty-text check in onClickView.
        hotAdapter = BaseNotEmptyRecyclerAdapter(
            hotList,
            R.layout.view_image,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val imgHead = viewHolder.getCurrentView(R.id.imgHead) as RoundedImageView
                    val linContent = viewHolder.getCurrentView(R.id.linContent) as LinearLayout
                    Glide.with(this@PrivateLetterSendActivity).load(hotList[position].imageUrl)
                        .into(imgHead)
                    linContent.setOnClickListener {
                        sendMsg("","${hotList[position].imageUrl}")
                    }
                }
            })
        rlv_expression?.adapter = hotAdapter

        getlistexpression()
    }
    // 表情列表
    val hotList = ArrayList<ArticleBean>()
    var hotAdapter : BaseNotEmptyRecyclerAdapter<ArticleBean>? = null
    /**
     * 私信列表
     */
    private fun letterList(isLoad: Boolean) {
        // PageBean.defNum is a static counter on PageBean rather than a field of this activity.
        // Load-more increments it and a refresh resets it to 1. Example: on page 2, a pull-up sets
        // it to 3 before the request is sent.
        if (isLoad) {
            PageBean.defNum = PageBean.defNum + 1
        } else {
            PageBean.defNum = 1
        }
        // A null userId is sent as an empty string. Page number and size are sent as strings.
        HttpRequest.send(HttpManager.request().privateLetterList(userId ?: "", "${PageBean.defNum}", "${PageBean.defSize}"), object : BaseObservableSubscriber<ResultBean<BaseBean<List<MsgNoticeBean>>>>(){
            override fun onFailed(t: String?) {
                // Only a failed load-more rolls the counter back. Example: a failed request for
                // page 3 returns it to 2, so the next pull-up asks for page 3 again. A failed
                // refresh leaves it at 1.
                if (isLoad) {
                    PageBean.defNum = PageBean.defNum - 1
                }
                finishRefresh(refresh)
                ToastUtils.showShort(t)
            }

            override fun onSuccess(result: ResultBean<BaseBean<List<MsgNoticeBean>>>) {
                // When the activity is finishing, it returns before finishRefresh and before
                // touching any list state.
                if (isFinishing) {
                    return
                }
                finishRefresh(refresh)
                if (result.isSuccess) {
                    // A refresh replaces the list and a load-more appends to it. A null data or
                    // list adds nothing but still notifies the adapter.
                    if (!isLoad) {
                        msgList.clear()
                    }
                    result.data?.list?.let { msgList.addAll(it) }
                    msgAdapter?.notifyDataSetChanged()
                    // Jumps to the last item after every load, including a load-more.
                    if (msgList.isNotEmpty()) {
                        rvList.scrollToPosition(msgList.size - 1)
                    }

                    // Load-more is turned off once the list size equals the server's total.
                    // Example: with total 30, it switches off as soon as msgList holds 30 items.
                    // If data is null or the counts differ, it is left as it was.
                    var isH = false
                    if (null != result.data && msgList.size == result.data?.total) {
                        isH = true
                    }
                    if (isH) {
                        refresh.setEnableLoadMore(false)
                    }
                } else {
                    ToastUtils.showShort(result.msg)
                }
            }
        })
    }

    /**
     * 发送私信
     */
    private fun sendMsg(content: String,image: String) {
        // The arguments go in the order userId, image, content. Exactly one of image and content
        // is non-empty from the two callers here.
        HttpRequest.send(HttpManager.request().sendPrivateLetter(userId ?: "",image,content), object : BaseObservableSubscriber<ResultBean<String>>(){
            override fun onSuccess(result: ResultBean<String>) {
                // Skips every view update once the activity is finishing or destroyed.
                if (isFinishing || isDestroyed) {
                    return
                }
                // The server's message is shown whether the send succeeded or not.
                ToastUtils.showShort(result.msg)
                if (result.isSuccess) {
                    editComment.setText("")
                    // Reloads from page one, which resets PageBean.defNum and clears msgList. The
                    // sent message therefore appears only as the server returns it, followed by
                    // the scroll to the last row.
                    letterList(false)
                    rlv_expression!!.visibility = View.GONE
                    isexpression = true
                    Glide.with(this@PrivateLetterSendActivity).load(R.mipmap.ic_expression).into(imgexpression!!)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * Requests the expression list, passing this activity to
     * PrivateLetterSendActivityGetlistexpressionClosure as the subscriber.
     */
    private fun getlistexpression() {
        HttpRequest.send(
            HttpManager.request().getlistexpression(),
            PrivateLetterSendActivityGetlistexpressionClosure(this)
        )
    }

    /**
     * The synthetic views used above, such as editComment, rvList, refresh and tvSend, come from
     * this layout.
     */
    override fun layoutID(): Int = R.layout.activity_private_letter_send
}
