/*
 * Shows one feedback entry, fetched by the "id" extra: its content, the reply text and its images
 * in a read-only grid with three columns. initView reads the id and starts the request. onSuccess
 * fills the two text views and passes the imgs string to updateInfo, which splits it on commas and
 * builds a new adapter each time.
 */
package com.valravex.music.activity.personal

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.FeedbackBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.adapter.ImageListAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils

/**
 * 反馈 回复信息
 */
class FeedbackDetailsActivity : BaseActivity(), IClickListener {

    /**
     * Set in initView before feedbackDetail reads it; it is empty when the extra is absent.
     */
    private var id_2 = ""

    override fun layoutID(): Int {
        return R.layout.activity_feedback_details
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, findViewById<TitleView>(R.id.titleView))
        id_2 = intent.extras?.getString("id") ?: ""
        feedbackDetail()
        findViewById<RecyclerView>(R.id.recycleView).layoutManager = GridLayoutManager(this, 3)
    }

    override fun initData() {
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    /**
     * 反馈信息 详情
     */
    private fun feedbackDetail() {
        val observable = HttpManager.request().feedbackDetail(id_2)
        HttpRequest.send(
            observable,
            object : BaseObservableSubscriber<ResultBean<FeedbackBean>>() {
                override fun onSuccess(t: ResultBean<FeedbackBean>) {
                    if (t.isSuccess()) {
                        val bean = t.data
                        // A successful result with null data leaves the views unchanged.
                        bean?.let {
                            findViewById<TextView>(R.id.tvBackContent).text = bean.contentBack
                            findViewById<TextView>(R.id.tvContent).text = bean.content
                            updateInfo(bean.imgs)
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }

            })
    }

    private fun updateInfo(imgs: String?) {
        // With no image string, no adapter is set and the grid stays empty.
        if (imgs.isNullOrEmpty()) return
        val data = ArrayList<String>()
        // "a,b" gives ["a", "b"], and "a" gives ["a"].
        if (imgs.contains(",")) {
            val urls = imgs.split(",")
            data.addAll(urls)
        } else {
            data.add(imgs)
        }
        val adapter = ImageListAdapter(this, data).apply {
            setWid(ScreenUtils.getScreenWidth() - (SizeUtils.dp2px(30f)))
        }
        adapter.setGridCount(3)
        // Deletion and numbering are off because this screen only displays the images.
        adapter.isShowDel(false)
        adapter.isShowNum(false)
        findViewById<RecyclerView>(R.id.recycleView).adapter = adapter
        findViewById<RecyclerView>(R.id.recycleView).isFocusable = false
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
        }

    }
}
