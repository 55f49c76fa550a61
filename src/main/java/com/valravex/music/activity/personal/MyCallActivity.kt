/*
 * Shows the signed-in user's followed singers as a paged, pull-to-refresh list and lets the user
 * unfollow from a row. initView builds the adapter over contentList, and initData then wires
 * refresh and load-more and fetches page one. getFollowList keeps its page counter in
 * PageBean.defNum rather than in the activity, advancing or resetting it before each request and
 * stepping it back when a load-more fails. Row binding, list responses and unfollow results all
 * read and change the same contentList, which is the only source of the rows shown.
 */
package com.valravex.music.activity.personal

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.singer.SingerDetailActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SingerBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils

/**
 * Also serves as the click listener for the title bar's back button, handled in onClickView.
 */
class MyCallActivity : BaseActivity(), IClickListener {

    /**
     * Backs the adapter by reference: a refresh clears it, a load-more appends to it and an
     * unfollow removes an entry, and each change is followed by notifyDataSetChanged.
     */
    var contentList: ArrayList<SingerBean> = ArrayList()

    /**
     * Null until initView runs, which is why the network callbacks reach it with a safe call.
     */
    var contentAdapter: BaseRecyclerAdapter<SingerBean>? = null

    override fun layoutID(): Int {
        return R.layout.activity_my_call
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, findViewById<TitleView>(R.id.titleView))
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        // Every bind reads contentList[position] afresh, so the row always reflects the list's
        // current contents at that index.
        contentAdapter = BaseRecyclerAdapter(contentList, R.layout.my_call_item_layout,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val ctItemStatus = viewHolder.getCurrentView(R.id.ctItemStatus) as CheckedTextView
                    val linContent = viewHolder.getCurrentView(R.id.linContent) as LinearLayout
                    val imgSingerHead = viewHolder.getCurrentView(R.id.imgSingerHead) as RoundedImageView
                    val tvSingerName = viewHolder.getCurrentView(R.id.tvSingerName) as TextView
                    val tvSingerOpus = viewHolder.getCurrentView(R.id.tvSingerOpus) as TextView

                    val viewPoint = viewHolder.getCurrentView<View>(R.id.viewPoint)

                    // Three labels, each followed by a %s slot and joined with " | ". For example,
                    // musicNum 12, albumNum null and mvNum 3 render as label12 | label0 | label3,
                    // because a null count falls back to 0.
                    val SingerTag = resources.getString(R.string.coating_table2) + "%s | " + resources.getString(R.string.coating_table4) +
                            "%s | " + resources.getString(R.string.coating_table3) + "%s"
                    val SingerTags = String.format(SingerTag,contentList[position].musicNum ?: 0, contentList[position].albumNum?: 0,
                            contentList[position].mvNum ?: 0)
                    tvSingerOpus.text = SingerTags
                    ImageLoader.showImage(this@MyCallActivity, contentList[position].headImg, imgSingerHead)
                    // The dot shows only when hasUnreadDynamic is exactly 1; null or any other
                    // value hides it. Both branches set visibility because row views are recycled
                    // and may still carry an earlier state.
                    if (contentList[position].hasUnreadDynamic != null && contentList[position].hasUnreadDynamic!! == 1) {
                        viewPoint.visibility = View.VISIBLE
                    } else {
                        viewPoint.visibility = View.GONE
                    }
                    // In the isZw case, name is used only when nameZw is null, so an empty nameZw
                    // still shows as blank. In the isEn case, name is used when nameEn is either
                    // null or empty.
                    if (AppUtils.isZw()){
                        val name = contentList[position].nameZw
                        tvSingerName.text = name ?:  contentList[position].name
                    } else if (AppUtils.isEn()){
                        tvSingerName.text =  if (TextUtils.isEmpty(contentList[position].nameEn)) contentList[position].name else contentList[position].nameEn
                    } else {
                        tvSingerName.text =  contentList[position].name
                    }

                    // followEach equal to 1 shows the mutual-follow label with the view unchecked;
                    // any other value, null included, shows the plain followed label with it
                    // checked.
                    if (contentList[position].followEach != null && contentList[position].followEach!! == 1) {
                        ctItemStatus.isChecked = false
                        ctItemStatus.text = resources.getString(R.string.tips_ygz_mutual)
                    } else {
                        ctItemStatus.isChecked = true
                        ctItemStatus.text = resources.getString(R.string.tips_ygz)
                    }

                    // The handler captures the position from this bind, so it opens whichever
                    // singer sat at that index when the row was bound.
                    linContent.setOnClickListener(object : IClickListener {
                        override fun onClick(v: View?) {
                            super.onClick(v)
                        }

                        override fun onClickView(v: View?) {
                            val bundle = Bundle()
                            bundle.putString("id", contentList[position].id.toString())
                            bundle.putString("userid", contentList[position].userId.toString())
                            startActivity(SingerDetailActivity::class.java, bundle)
                        }
                    })

                    // Only a callback value of 1 from the dialog goes on to unfollow; any other
                    // value leaves the follow in place.
                    ctItemStatus.setOnClickListener {
                        CustomDialog.showBaseView(
                            this@MyCallActivity, AppUtils.getString(
                                R.string.alert_cancel_follow_singer
                            ), object : OnCallback<Int> {
                                override fun callback(t: Int?) {
                                    if (t == 1) {
                                        followSinger(contentList[position])
                                    }
                                }
                            }
                        )
                    }
                }
            })
        // A vertical, non-reversed list that the adapter feeds from contentList.
        findViewById<RecyclerView>(R.id.rvContent).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvContent).adapter = contentAdapter

    }

    override fun initData() {
        // Pull-to-refresh restarts at page one and replaces the rows, while load-more requests the
        // next page and appends.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener { getFollowList(false) }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener { getFollowList(true) }
        getFollowList(false)
    }

    /**
     * 获取关注歌手列表
     */
    private fun getFollowList(isLoad: Boolean) {
        // The counter moves before the request is sent, so each failure path below has to move it
        // back, or the next load-more would skip a page.
        if (isLoad){
            PageBean.defNum += 1
        }else{
            PageBean.defNum = 1
        }
        HttpRequest.send(HttpManager.request().getFollowList(
            PageBean.defNum.toString(), PageBean.defSize.toString()),object : BaseObservableSubscriber<ResultBean<BaseBean<List<SingerBean>>>>(){
            override fun onSuccess(t: ResultBean<BaseBean<List<SingerBean>>>) {
                // Skips all UI work once the activity is closing.
                if (isFinishing) {
                    return
                }
                // Stops the refresh or load-more spinner whether or not the server reports
                // success.
                finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                if (t.isSuccess()){
                    if (!isLoad){
                        contentList.clear()
                    }
                    contentList.addAll(t.data?.list ?: ArrayList())
                    contentAdapter?.notifyDataSetChanged()
                    // Load-more turns off once the row count equals the server total. With a total
                    // of 25 and pages of 10, counts run 10, 20, 25, and it turns off after the
                    // third page. A null data block leaves it on.
                    val isLoadAll = if (null != t.data){
                        contentList.size == t.data?.total
                    }else{
                        false
                    }
                    if (isLoadAll){
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                    }else{
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    }
                }else{
                    // A business-level error from the server rolls back a load-more's page
                    // advance, just as a transport failure does.
                    if (isLoad){
                        PageBean.defNum -= 1
                    }
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                if (isLoad){
                    PageBean.defNum -= 1
                }
                finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * 取消关注
     */
    private fun followSinger(it: SingerBean?){
        // Sends the singer's id, or empty text when the bean or its id is null, together with the
        // constant "1". This subscriber gets the activity passed in, unlike the one used for the
        // list request.
        HttpRequest.send(HttpManager.request().followSinger(it?.id ?: "", "1"),object : BaseObservableSubscriber<ResultBean<Any>>(this@MyCallActivity){
            override fun onSuccess(t: ResultBean<Any>) {
                if (isFinishing) {
                    return
                }
                if (t.isSuccess()){
                    // 刷新已关注歌手的列表
                    contentList.remove(it)
                    // Rebinding every row also refreshes the positions captured by the row click
                    // handlers after the list shrinks.
                    contentAdapter?.notifyDataSetChanged()
                }else{
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * Only the back button is handled here; clicks on any other view id are ignored.
     */
    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            else -> {
            }
        }
    }

    /**
     * Simply passes the click to the IClickListener default.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
    }

}
