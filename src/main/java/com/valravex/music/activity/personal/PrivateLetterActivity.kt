/*
 * Shows the user's private-message conversations in a paged list backed by msgList and reloads it
 * from page one on every resume. msgGroupList both refreshes and loads more, using the page
 * counter stored on PageBean: it bumps the counter for load-more, resets it to 1 for refresh, and
 * undoes the bump if the request fails. Each row shows the other party in the conversation. When
 * the current user sent the message, that is the obj-prefixed fields; otherwise it is the sender's
 * own fields. Tapping a row opens PrivateLetterSendActivity for that party. Load-more is switched
 * off once the list holds as many items as the server's total.
 */
package com.valravex.music.activity.personal

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.MsgNoticeBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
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
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_private_letter.*

class PrivateLetterActivity : BaseActivity(),IClickListener {
    // Single source for the adapter. It is cleared on refresh, appended on load-more, and indexed
    // by adapter position in both the binder and the row click handler.
    val msgList = arrayListOf<MsgNoticeBean>()
    private var msgAdapter : BaseRecyclerAdapter<MsgNoticeBean>? = null

    override fun initView() {
        MyBarUtils.setTitleCL(this,true,findViewById<com.norvino.baselib.custom.TitleView>(R.id.titleView))
    }

    override fun initData() {
        rvList.layoutManager = LinearLayoutManager(this)
        msgAdapter = BaseRecyclerAdapter(msgList,R.layout.view_private_letter_msg_list,object : OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val rivHead = viewHolder.getCurrentView(R.id.rivHead) as RoundedImageView
                val tvNickname = viewHolder.getCurrentView(R.id.tvNickname) as TextView
                val tvDate = viewHolder.getCurrentView(R.id.tvDate) as TextView
                val tvContent = viewHolder.getCurrentView(R.id.tvContent) as TextView
                val tvVip = viewHolder.getCurrentView(R.id.tvVip) as TextView
                val imgJianbian = viewHolder.getCurrentView(R.id.imgJianbian) as ImageView
                val imgContent = viewHolder.getCurrentView(R.id.imgContent) as ImageView
                val clContent = viewHolder.getCurrentView(R.id.clContent) as ConstraintLayout
                val vAlert = viewHolder.getCurrentView(R.id.vAlert) as View
                // The position indexes msgList directly, so every change to the list must be
                // followed by notifyDataSetChanged to keep rows and data aligned.
                val bean = msgList[position]
                tvDate.text = AppUtils.splitTime(bean.createTime)
                tvContent.text = bean.content
                // A non-empty image takes the place of the text. Otherwise the text is shown, with
                // null content shown as an empty string.
                if (!TextUtils.isEmpty(bean.image)) {
                    imgContent.visibility = View.VISIBLE
                    tvContent.visibility = View.GONE
                    ImageLoader.showImage(this@PrivateLetterActivity, bean.image, imgContent)
                } else {
                    imgContent.visibility = View.GONE
                    tvContent.visibility = View.VISIBLE
                    tvContent.text = bean.content ?: ""
                }
                // Same sender test as the click handler below. When the logged-in user's id equals
                // userId, the row shows the recipient's avatar, name and level; otherwise it shows
                // the sender's.
                if (bean.userId == MyApp.getUserBean()?.id) {
                    ImageLoader.showImage(this@PrivateLetterActivity, bean.objHeadImg, R.drawable.icon_mrtx,rivHead as ImageView)
                    tvNickname.text = bean.objNickname
                    // The badge is shown only when the flag is exactly 1. INVISIBLE rather than
                    // GONE keeps the badge's space in the layout.
                    if (bean.objIsVip != 1) {
                        tvVip.visibility = View.INVISIBLE
                    } else {
                        tvVip.visibility = View.VISIBLE
                        if (AppUtils.isZw()) {
                            // Under isZw the Zw level name is preferred, falling back to the
                            // default name when it is null.
                            tvVip.text = String.format("%s",bean.objLevelNameZw ?: bean.objLevelName)
                        } else {
                            tvVip.text = String.format("%s", bean.objLevelName)
                        }
                    }
                    ImageLoader.showHeadDressImage(this@PrivateLetterActivity, bean.objHeadImgDress, 2,imgJianbian)
                } else {
                    ImageLoader.showImage(this@PrivateLetterActivity, bean.headImg, rivHead as ImageView)
                    tvNickname.text = bean.nickname
                    if (bean.isVip != 1) {
                        tvVip.visibility = View.INVISIBLE
                    } else {
                        tvVip.visibility = View.VISIBLE
                        if (AppUtils.isZw()) {
                            tvVip.text = String.format("%s",bean.levelNameZw ?: bean.levelName)
                        } else {
                            tvVip.text = String.format("%s", bean.levelName)
                        }
                    }
                    ImageLoader.showHeadDressImage(this@PrivateLetterActivity, bean.headImgDress, 2, imgJianbian)
                }
                // A null num counts as 0, so vAlert shows only for a num of 1 or more.
                if (bean.num?:0 >= 1){
                    vAlert.visibility= View.VISIBLE
                }else{
                    vAlert.visibility =View.GONE
                }
                // The listener reads msgList at click time using the position captured when the
                // row was bound.
                clContent.setOnClickListener(object : IClickListener{
                    override fun onClickView(view: View?) {
                        val bundle = Bundle()
                        // Opens the conversation with the other party. The id, nickname and singer
                        // flag come from the obj fields when the current user is the sender, and
                        // isSinger defaults to 0 when null.
                        if (msgList[position].userId == MyApp.getUserBean()?.id) {
                            bundle.putString("id",msgList[position].userIdObj)
                            bundle.putString("nickname", msgList[position].objNickname)
                            bundle.putInt("isSinger", msgList[position].objIsSinger ?: 0)
                        } else {
                            bundle.putString("id", msgList[position].userId)
                            bundle.putString("nickname", msgList[position].nickname)
                            bundle.putInt("isSinger", msgList[position].isSinger ?: 0)
                        }
                        startActivity(PrivateLetterSendActivity::class.java,bundle)
                    }

                })
            }

        })
        rvList.adapter = msgAdapter
        // Pull-down reloads from page 1; the load-more gesture fetches the next page and appends
        // it.
        refresh.setOnRefreshListener {
            msgGroupList(false)
        }
        refresh.setOnLoadMoreListener {
            msgGroupList(true)
        }
        // The back button routes to onClickView, which finishes the activity when the view id is
        // R.id.backBtn.
        titleView.btnBack.setOnClickListener(this)
    }

    // For example, with page 1 shown, load-more sets defNum to 2 and requests page 2; if that
    // request fails, defNum drops back to 1, so the next attempt asks for page 2 again.
    private fun msgGroupList(loadMore : Boolean){
        if (loadMore) {
            PageBean.defNum++
        } else {
            // Refresh always restarts paging, whatever page was last loaded.
            PageBean.defNum = 1
        }
        HttpRequest.send(HttpManager.request().msgGroupList(PageBean.defNum.toString(),
            PageBean.defSize.toString()),
        object : BaseObservableSubscriber<ResultBean<BaseBean<List<MsgNoticeBean>>>>(){
            override fun onSuccess(t: ResultBean<BaseBean<List<MsgNoticeBean>>>) {
                // Skips responses that arrive after the activity began finishing, so no finished
                // views or list are touched.
                if (isFinishing) return
                finishRefresh(refresh)
                if (t.isSuccess) {
                    // Refresh replaces the list and load-more appends to it; a null list in the
                    // response adds nothing.
                    if (!loadMore) {
                        msgList.clear()
                    }
                    msgList.addAll(t.data?.list ?: arrayListOf())
                    msgAdapter?.notifyDataSetChanged()
                    // For example, with a total of 25 and pages bringing 10, 10 and 5 items, the
                    // size reaches 25 on the third page and load-more is disabled. A null total
                    // never matches, so load-more stays enabled.
                    if (msgList.size == t.data?.total) {
                        refresh.setEnableLoadMore(false)
                    } else {
                        refresh.setEnableLoadMore(true)
                    }
                } else {
                    // A response that reports failure leaves the list unchanged and only shows the
                    // server's message.
                    ToastUtils.showShort(t.msg)
                }
            }
            override fun onFailed(t: String?) {
                // Undoes the increment from the start of a load-more so the page counter again
                // matches the pages actually loaded.
                if (loadMore) {
                    PageBean.defNum--
                }
                finishRefresh(refresh)
                ToastUtils.showShort(t)
            }

        })
    }

    override fun layoutID() = R.layout.activity_private_letter

    override fun onResume() {
        super.onResume()
        // Reloading on each resume means that returning from a conversation shows the current
        // list, including changes to each row's num.
        msgGroupList(false)
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.backBtn -> {
                finish()
            }
        }
    }
}
