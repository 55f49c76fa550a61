/*
 * Shows a paged list of comments for the target named by the intent's fkId and type, and posts new
 * comments from the text field. Pull-to-refresh and load-more both go through commentList, which
 * moves the page number kept on PageBean and undoes a load-more step when a request fails. The
 * param map holds fkId and type from initData, and each send adds the trimmed content before
 * submitComment sends the whole map. A successful post reloads the list from page 1.
 */
package com.valravex.music.activity.detail

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.LogUtils
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.adapter.EvaluateListAdapter
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_evaluate_list.*

class EvaluateListActivity : BaseActivity(), IClickListener {
    private var evaluateAdapter: EvaluateListAdapter? = null
    private val evaluateList = ArrayList<ForumBean>()
    // Keeps fkId and type for the whole screen, while content is overwritten on each send, so
    // submitComment always posts the latest text.
    private val param = HashMap<String, String>()
    private var fkid = ""
    private var type = -1

    override fun initView() {
        MyBarUtils.setTitleCL(this, true, titleView)
    }

    override fun initData() {
        fkid = intent.extras?.getString("fkId") ?: ""
        // Bundle.getInt returns 0 for a missing key, so type becomes -1 only when the intent has
        // no extras at all.
        type = intent.extras?.getInt("type") ?: -1

        param.put("fkId", fkid)
        param.put("type", "$type")
        LogUtils.e("===评论类型==$type")

        rvEvaluate.setLayoutManager(LinearLayoutManager(this))
        evaluateAdapter = EvaluateListAdapter(this, evaluateList, type)
        rvEvaluate.setAdapter(evaluateAdapter)

        refresh.setOnRefreshListener {
            commentList(false);
        }

        refresh.setOnLoadMoreListener {
            commentList(true)
        }
        commentList(false)

        editContent.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the send action is handled, and every path returns false.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    val content = editContent.text.toString().trim()
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showShort(resources.getString(R.string.alert_comment));
                        return false
                    }
                    param.put("content", content)
                    submitComment()
                }
                return false;
            }
        })

        titleView.btnBack.setOnClickListener(this)
        tvSend.setOnClickListener(this)
    }

    // With isLoad false the page number resets to 1 and a successful reply replaces the list; with
    // isLoad true the next page is requested and appended.
    fun commentList(isLoad: Boolean) {
        if (isLoad) {
            // The page counter lives on PageBean rather than in this activity, so load more steps
            // on from whatever value it holds.
            PageBean.defNum = PageBean.defNum + 1
        } else {
            PageBean.defNum = 1
        }

        HttpRequest.send(HttpManager.request().getCommentList("$type", fkid, PageBean.defNum.toString(), PageBean.defSize.toString()),
                object : BaseObservableSubscriber<ResultBean<BaseBean<List<ForumBean>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<ForumBean>>>) {
                // Stops handling the reply when the activity is already closing.
                if (isFinishing) {
                    return
                }
                finishRefresh(refresh)
                if (t.isSuccess()) {
                    if(!isLoad) {
                        evaluateList.clear()
                    }
                    // A null data or list appends nothing but still refreshes the adapter.
                    t.data?.list?.let { evaluateList.addAll(it) }
                    evaluateAdapter?.notifyDataSetChanged()

                    // no more pages once every comment has been loaded
                    var isFinish =  t.data?.total == evaluateList.size
                    // For example, with total 25 and ten per page, the third page brings the list
                    // to 25, so load more is turned off; a null total never matches and leaves it
                    // on.
                    if(isFinish) {
                        refresh.setEnableLoadMore(false);
                    } else {
                        refresh.setEnableLoadMore(true)
                    }

                } else {
                    // Undoes the page step from the failed load more, so pages 1–2 loaded and page
                    // 3 failing leaves defNum at 2 and the next attempt asks for 3 again.
                    if (isLoad) PageBean.defNum = PageBean.defNum - 1
                    ToastUtils.showShort(t.msg);
                }
            }

            override fun onFailed(t: String?) {
                if (isLoad) PageBean.defNum = PageBean.defNum - 1
                finishRefresh(refresh)
                ToastUtils.showShort(t)
            }
        })
    }

    private fun submitComment() {
        // Unlike the list request, this subscriber is built with the activity passed in.
        HttpRequest.send(HttpManager.request().submitComment(param), object : BaseObservableSubscriber<ResultBean<String>>(this@EvaluateListActivity){
            override fun onSuccess(t: ResultBean<String>) {
                ToastUtils.showShort(t.msg)
                if (t.isSuccess()) {
                    editContent.setText("")
                    editContent.setHint(resources.getString(R.string.hint_evaluate_content))
                    // Clears the input and reloads from page 1 so the list matches the server
                    // after the post.
                    commentList(false)
                } else {
                    ToastUtils.showShort(t.msg)
                }

            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }

        })
    }

    // Send repeats the editor's empty-text check, so both paths reject blank or whitespace-only
    // input with the same toast.
    override fun onClickView(v: View?) {
       when(v?.id) {
           R.id.btnBack -> onBackPressed()
          R.id.tvSend -> {
              val content = editContent.text.toString().trim()
              if (TextUtils.isEmpty(content)) {
                  ToastUtils.showShort(resources.getString(R.string.alert_comment));
                  return
              }
              param.put("content", content)
              submitComment()
          }
       }
    }

    override fun layoutID(): Int {
        return R.layout.activity_evaluate_list
    }

}
