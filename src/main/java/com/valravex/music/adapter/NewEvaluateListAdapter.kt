/*
 * Binds top-level comments (ForumBean) to rows, each holding a nested RecyclerView of child
 * replies that can be opened, paged and closed. Reply lists, open state, page numbers and server
 * totals live in maps keyed by the parent comment id as a string, so they survive view recycling.
 * Tapping the reply count marks a row open, rebinds it and requests page 1 through commentList;
 * tapping load-more requests the next page. Each successful response writes into the maps and
 * rebinds that row. setcommentList inserts a reply that was just posted, copied from
 * AESUtil.mforumbean, and dytype picks which server endpoint is used.
 */
package com.valravex.music.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.activity.personal.FeedbackActivity
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.popup.PopupMusicCopy
import com.valravex.music.utils.AESUtil
import com.valravex.music.utils.ActivityManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader

/**
 * Registers itself as the bind listener, so BaseRecyclerAdapter calls onItemViewBinding for each
 * row; t and dynamicId are copied into private fields in init.
 */
class NewEvaluateListAdapter(context: Context, datas: ArrayList<ForumBean>,t:Int,dynamicId:String):
    BaseRecyclerAdapter<ForumBean>(datas, R.layout.view_evluate_list), OnBindViewListener {

    /**
     * Called when a top-level row is tapped, with its userId, id and nickname; that call passes -1
     * for both positions.
     */
    var onContentUserIdClick: ((userId: String?, commentId: String, nickname: String?, position: Int, replyPosition: Int) -> Unit)? = null

    /**
     * Reassigned on every bind, so it refers to the reply-count view of whichever row was bound
     * last.
     */
    var tvMore: TextView? = null

    private var type = -1
    private var dynamicId = ""

    /**
     * Loaded replies per parent id; the same list instance is handed to the nested adapter and
     * changed in place.
     */
    private val childCommentMap = mutableMapOf<String, ArrayList<ForumBean>>()
    /**
     * Ids of the rows whose reply list is open.
     */
    private val expandedCommentIds = mutableSetOf<String>()
    /**
     * Last page requested per parent id.
     */
    private val commentPageMap = mutableMapOf<String, Int>()
    /**
     * Reply total reported by the server per parent id, compared with the loaded count to decide
     * whether load-more is shown.
     */
    private val childCommentTotalMap = mutableMapOf<String, Int>()
    /**
     * A value of 2 selects getchildcommentlist; any other value selects getSonCommentList.
     */
    var dytype:Int?=2
    var mContext: Context
    var popupMusicDetail: PopupMusicCopy?=null

    init {
        onBindViewListener = this
        mContext = context
        this.type = t
        this.dynamicId = dynamicId
    }


    //刷新刚添加那条子评论
    fun setcommentList(mposition: Int, mposition1: Int) {
        // Copies the pending reply into a new bean and inserts it just after the reply it answers,
        // for example at index 3 when mposition1 is 2. An index past the list size makes add
        // throw.
        val parentId = mDataList[mposition].id.toString()
        val list = childCommentMap.getOrPut(parentId) { arrayListOf() }
        if(AESUtil.mforumbean!=null) {
            var forumbean :ForumBean= ForumBean()
            forumbean.replyNickname= AESUtil.mforumbean.replyNickname
            forumbean.content= AESUtil.mforumbean.content
            forumbean.images= AESUtil.mforumbean.images
            forumbean.userId= AESUtil.mforumbean.userId
            forumbean.nickname= AESUtil.mforumbean.nickname
            forumbean.headImg= AESUtil.mforumbean.headImg
            forumbean.commentBgImg= AESUtil.mforumbean.commentBgImg
            forumbean.createTime= AESUtil.mforumbean.createTime
            forumbean.headImgDress= AESUtil.mforumbean.headImgDress
            forumbean.levelName= AESUtil.mforumbean.levelName
            forumbean.levelNameZw= AESUtil.mforumbean.levelNameZw
            // Replaces the shared holder once it has been copied, so the same reply is not copied
            // again.
            AESUtil.mforumbean=ForumBean()
            list.add(mposition1+1, forumbean)
        }
        // Requires a total already stored by commentList for this parent, otherwise !! throws; the
        // total is raised even when nothing was inserted.
        childCommentTotalMap[parentId] = childCommentTotalMap[parentId]!! + 1

        // Rebinding the row builds a new nested adapter over the updated list.
        notifyItemChanged(mposition)
    }

    /**
     * Sets the id and the endpoint selector used by later commentList calls.
     */
    fun setdynamicId(dynamicId:String, i: Int) {
        this.dynamicId=dynamicId
        dytype=i
    }

    override fun onItemViewBinding(holder: BaseViewHolder, position: Int) {
        val layoutContainer:RelativeLayout=holder.getCurrentView(R.id.layoutContainer)
        val rlMore:RelativeLayout=holder.getCurrentView(R.id.rlMore)
        tvMore = holder.getCurrentView<TextView>(R.id.tvMore)
        val tvLoadMore:TextView=holder.getCurrentView(R.id.tvloadMore)

        val tvLoadMore1:TextView=holder.getCurrentView(R.id.tvloadMore1)
        var view_tag:View=holder.getCurrentView(R.id.view_tag)
        var viewlongclick: View = layoutContainer//布局长按弹窗

        val imgHead:RoundedImageView=holder.getCurrentView(R.id.imgHead)
        val imgHeadDress:ImageView=holder.getCurrentView(R.id.imgHeadDress)
        val tvNickname:TextView=holder.getCurrentView(R.id.tvNickname)
        val tvCommentTime:TextView=holder.getCurrentView(R.id.tvCommentTime)
        val tvCommentContent:TextView=holder.getCurrentView(R.id.tvCommentContent)

        val imgHead_Next:RoundedImageView=holder.getCurrentView(R.id.imgHeadNext)
        val imgNextDress:ImageView=holder.getCurrentView(R.id.imgNextDress)
        val tvNextNickname:TextView=holder.getCurrentView(R.id.tvNextNickname)
        val tvNextContent:TextView=holder.getCurrentView(R.id.tvNextContent)

        val tvGroup:TextView=holder.getCurrentView(R.id.tvGroup)
        val tvNextGroup:TextView=holder.getCurrentView(R.id.tvNextGroup)
        val tvResponse:TextView=holder.getCurrentView(R.id.tvResponse)
        val rvChildEvaluate:RecyclerView=holder.getCurrentView(R.id.rvChildEvaluate)

        val imgContent: ImageView =holder.getCurrentView(R.id.imgContent)
        val imgbg: ImageView =holder.getCurrentView(R.id.imgbg)


        rvChildEvaluate.layoutManager = LinearLayoutManager(mContext)
        // A new popup replaces the shared field on every bind, so long-presses use the instance
        // from the latest bind.
        popupMusicDetail = PopupMusicCopy(mContext, 0)

        // Passes this row's bean to the popup, toggles it between shown and dismissed, and
        // consumes the long-press.
        viewlongclick.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                val item = mDataList[position]
                popupMusicDetail?.setdynamicId(item)
                popupMusicDetail?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    } else {
                        it.showPopupWindow()
                    }
                }
                return true
            }
        })
        //子评论列表
        val list = childCommentMap.getOrPut(mDataList[position].id.toString()) { arrayListOf() }
        // The nested adapter shares this list, so later changes to the map entry appear after the
        // row rebinds.
        rvChildEvaluate.adapter = BaseRecyclerAdapter(list,R.layout.view_evluate_more_list, NewEvaluateListAdapterOnItemViewBindingItemEvaluateAdapterClosure(list,this, position))
        val shouldExpand = expandedCommentIds.contains(mDataList[position].id.toString())
        // An open row with no replies loaded yet, such as just after tapping the count before the
        // response arrives, stays fully hidden.
        if (shouldExpand && list.isNotEmpty()) {
            rvChildEvaluate.visibility = View.VISIBLE
            tvLoadMore1.visibility = View.VISIBLE
            view_tag.visibility = View.VISIBLE
            val currentTotal = childCommentTotalMap[mDataList[position].id.toString()] ?: 0
            // For example, 10 loaded of a total of 25 shows load-more, while 25 of 25 hides it; a
            // missing total counts as 0.
            tvLoadMore.visibility = if (list.size < currentTotal) View.VISIBLE else View.GONE
        } else {
            rvChildEvaluate.visibility = View.GONE
            tvLoadMore1.visibility = View.GONE
            tvLoadMore.visibility = View.GONE
            view_tag.visibility = View.GONE
        }
        // arrow icon follows the expanded state
        tvMore?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            if (!shouldExpand) R.mipmap.icon_arrow_green else R.mipmap.icon_arrow_green2,
            0
        )

        // show the reply count only when there are child comments
        val item = mDataList[position]
        // sonCount must be non-null. At 0 this also hides load-more and the divider, overriding
        // the open-state settings above.
        if (item.sonCount!! > 0 ) {

            tvMore?.visibility = View.VISIBLE
            val text:String= java.lang.String.format(AppUtils.getString(R.string.btn_comment_num),item.sonCount)
            tvMore?.text = text
        } else {
            tvMore?.visibility = View.GONE
            tvLoadMore.visibility = View.GONE
            view_tag.visibility = View.GONE
        }

        ImageLoader.showImage(mContext,item.headImg,R.drawable.icon_mrtx,imgHead)
        ImageLoader.showHeadDressImage(mContext,item.headImgDress,2,imgHeadDress)
        ImageLoader.showNextHeadDressImage(mContext,item.sonHeadImgDress,imgNextDress)

        if(TextUtils.isEmpty(item.levelName) && TextUtils.isEmpty(item.levelNameZw)){
            tvGroup.visibility=View.GONE
        }else{
            tvGroup.visibility=View.VISIBLE
            // In Zw mode the Zw name is used, falling back to levelName only when it is null.
            if(AppUtils.isZw()){
                tvGroup.text=item.levelNameZw?:item.levelName
            }else{
                tvGroup.text=item.levelName
            }
        }

        if(TextUtils.isEmpty(item.sonLevelName) && TextUtils.isEmpty(item.sonLevelNameZw)){
            tvNextGroup.visibility=View.GONE
        }else{
            tvNextGroup.visibility=View.VISIBLE
            if(AppUtils.isZw()){
                tvNextGroup.text=item.sonLevelNameZw?:item.sonLevelName
            }else{
                tvNextGroup.text=item.sonLevelName
            }
        }

        tvNickname.text=item.nickname
        tvCommentTime.text= AppUtils.splitTime(item.createTime)
        tvCommentContent.text=item.content

        // Visibility is reset on each bind because views are reused; an image, when present,
        // replaces the text.
        imgContent.visibility = View.GONE
        tvCommentContent.visibility = View.VISIBLE

        if(!TextUtils.isEmpty(item.images)) {
            imgContent.visibility = View.VISIBLE
            tvCommentContent.visibility = View.GONE
            ImageLoader.showImage(mContext, item.images, imgContent)
        }
        imgbg.visibility = View.GONE
        if(!TextUtils.isEmpty(item.commentBgImg)) {
            imgbg.visibility = View.VISIBLE
            Glide.with(mContext).load(item.commentBgImg).into(imgbg)
        }

        // Opens FeedbackActivity for a reply to this comment, passing "from" as "1", "type" as "2"
        // and the comment id.
        tvResponse.setOnClickListener {
            val intent = Intent(mContext, FeedbackActivity::class.java)
            intent.putExtra("from", "1")
            intent.putExtra("type", "2")
            intent.putExtra("id", mDataList[position].id.toString())
            mContext.startActivity(intent)
        }

        // collapse when expanded, otherwise expand and load the first page
        tvMore?.setOnClickListener {
            val parentId = mDataList[position].id.toString()
            if (expandedCommentIds.contains(parentId)) {
                expandedCommentIds.remove(parentId)
                notifyItemChanged(position)
            } else {
                expandedCommentIds.add(parentId)
                notifyItemChanged(position)
                commentList(false, parentId, position, tvMore!!)
            }
        }

        // Only closes the row; loaded replies stay in the map.
        tvLoadMore1.setOnClickListener {
            val parentId = mDataList[position].id.toString()
            if (expandedCommentIds.contains(parentId)) {
                expandedCommentIds.remove(parentId)
                notifyItemChanged(position)
            }
        }
        // Requests the page after the last stored one and appends it.
        tvLoadMore.setOnClickListener {
            val parentId = mDataList[position].id.toString()
            commentList(true, parentId, position, tvMore!!)
        }

        imgHead.setOnClickListener(object : IClickListener {
            override fun onClickView(view: View?) {
                val bundle=Bundle()
                bundle.putString("id",mDataList[position].userId)
                ActivityManager.startActivity(PersonalMainActivity::class.java,bundle)
            }
        })
        // Opens the profile of the user behind the son fields shown in this row.
        imgHead_Next.setOnClickListener(object : IClickListener {
            override fun onClickView(view: View?) {
                val bundle=Bundle()
                bundle.putString("id",mDataList[position].sonUserId)
                ActivityManager.startActivity(PersonalMainActivity::class.java,bundle)
            }
        })

        layoutContainer.setOnClickListener {
            onContentUserIdClick?.invoke(mDataList[position].userId,mDataList[position].id.toString(),mDataList[position].nickname , -1,-1)
        }
    }

    private fun commentList(
        isLoad: Boolean,
        parentId: String,
        position: Int,
        tvMore: TextView
    ) {
        // A first load stores page 1. Load-more adds one to the stored page, so 1 becomes 2, and
        // with nothing stored it also gives 2. The page is recorded before the request, so it
        // advances even if the request fails.
        val page = if (isLoad) { (commentPageMap[parentId]?:1) + 1 } else 1
        commentPageMap[parentId] = page
        // dytype decides which endpoint is called; both take the parent id, the page and
        // PageBean.defSize.
        HttpRequest.send(if (dytype!=null&& dytype==2) {
            HttpManager.request().getchildcommentlist(parentId, page.toString(), PageBean.defSize.toString())
        }else {
            HttpManager.request().getSonCommentList(parentId, page.toString(), PageBean.defSize.toString())
        }, object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<ForumBean>?>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<MutableList<ForumBean>?>>) {
                if (t.isSuccess) {
                    val list = childCommentMap.getOrPut(parentId) { arrayListOf() }

                    // A first load replaces the list and load-more appends to it, keeping the
                    // instance the nested adapter holds.
                    if (!isLoad) list.clear()
                    t.data?.list?.let { list.addAll(it) }
                    // The total is overwritten only when the response carries one.
                    t.data?.total?.let { childCommentTotalMap[parentId] = it.toInt() }

                    // position is the one captured at bind time.
                    notifyItemChanged(position)
                } else {
                    // A response flagged unsuccessful shows its message; a transport failure shows
                    // the failure text.
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) { ToastUtils.showShort(t) }
        })
    }

}
