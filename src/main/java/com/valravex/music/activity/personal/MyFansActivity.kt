/*
 * Shows the user's fans as a paged list with pull-to-refresh and load-more, and lets the user act
 * on each entry. initView binds each SingerBean in contentList to a row. initData wires the
 * refresh layout and loads page one. getFansList moves the page counter PageBean.defNum, a field
 * on PageBean rather than on this activity, then replaces or appends results and switches
 * load-more off once the list holds the reported total. Tapping a row opens a singer or personal
 * page, while the status button asks for confirmation, calls followSinger, and reloads from page
 * one on success.
 */
package com.valravex.music.activity.personal

import android.content.Intent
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
 * The activity is its own IClickListener, and only the title bar's back button is routed to
 * onClickView.
 */
class MyFansActivity : BaseActivity(), IClickListener {
    /**
     * The adapter holds this same list, so every change to it must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    var contentList = ArrayList<SingerBean>()
    var contentAdapter: BaseRecyclerAdapter<SingerBean>? = null
    override fun initView() {
        MyBarUtils.setTitle(this, true, findViewById<TitleView>(R.id.titleView))

        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        contentAdapter = BaseRecyclerAdapter(
            contentList,
            R.layout.my_fans_item_layout,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val linContent = viewHolder.getCurrentView<LinearLayout>(R.id.linContent)
                    val ctItemStatus = viewHolder.getCurrentView<CheckedTextView>(R.id.ctItemStatus)
                    val rivHeadImage = viewHolder.getCurrentView<RoundedImageView>(R.id.rivHeadImage)
                    val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                    val tvAlbum = viewHolder.getCurrentView<TextView>(R.id.tvAlbum)

                    // When followEach is 1 the button is unchecked and shows the mutual-follow
                    // text; any other value, null included, checks it and shows the follow text.
                    when (contentList[position].followEach) {
                        1 -> {
                            ctItemStatus.isChecked = false
                            ctItemStatus.text = resources.getString(R.string.tips_ygz_mutual)
                        }
                        else -> {
                            ctItemStatus.isChecked = true
                            ctItemStatus.text = resources.getString(R.string.tips_gz)
                        }
                    }

                    // Each label is joined with its count, separated by " | ", and a null count
                    // prints as 0; for example musicNum 12, albumNum null and mvNum 3 give label2
                    // + "12 | " + label4 + "0 | " + label3 + "3".
                    tvAlbum.text = String.format(
                        AppUtils.getString(R.string.coating_table2) + "%s | " +
                                AppUtils.getString(R.string.coating_table4) + "%s | " +
                                AppUtils.getString(R.string.coating_table3) + "%s",
                        contentList[position].musicNum ?: 0,
                        contentList[position].albumNum ?: 0,
                        contentList[position].mvNum ?: 0
                    )

                    ImageLoader.showImage(
                        this@MyFansActivity,
                        contentList[position].headImg,
                        rivHeadImage
                    )

                    // In the isZw case only a null nameZw falls back to name, so an empty nameZw
                    // shows as blank. In the isEn case a null or empty nameEn both fall back to
                    // name.
                    when {
                        AppUtils.isZw() -> {
                            tvName.text = contentList[position].nameZw ?: contentList[position].name
                        }
                        AppUtils.isEn() -> {
                            tvName.text = when {
                                TextUtils.isEmpty(contentList[position].nameEn) -> contentList[position].name
                                else -> contentList[position].nameEn
                            }
                        }
                        else -> {
                            tvName.text = contentList[position].name
                        }
                    }

                    when (contentList[position].button) {
                        1 -> {
                            ctItemStatus.visibility = View.VISIBLE
                        }
                        else -> {
                            ctItemStatus.visibility = View.VISIBLE
                        }
                    }

                    when (contentList[position].followEach) {
                        1 -> {
                            ctItemStatus.isChecked = false
                            ctItemStatus.text = resources.getString(R.string.tips_ygz_mutual)
                        }
                        else -> {
                            ctItemStatus.isChecked = true
                            ctItemStatus.text = resources.getString(R.string.tips_gz)
                        }
                    }


                    // The listener captures the position at bind time and reads contentList when
                    // tapped. Type 0 opens SingerDetailActivity with id and userId passed as
                    // strings; any other type opens PersonalMainActivity with the id passed as it
                    // is.
                    linContent.setOnClickListener(object : IClickListener {
                        override fun onClickView(view: View?) {
                            when (contentList[position].type) {
                                0 -> {
                                    startActivity(
                                        Intent(
                                            this@MyFansActivity,
                                            SingerDetailActivity::class.java
                                        )
                                            .putExtra("id", contentList[position].id.toString())
                                            .putExtra("userid", contentList[position].userId.toString())
                                    )
                                }
                                else -> {
                                    startActivity(
                                        Intent(
                                            this@MyFansActivity,
                                            PersonalMainActivity::class.java
                                        ).putExtra(
                                            "id",
                                            contentList[position].id
                                        )
                                    )
                                }
                            }
                        }
                    })

                    // The confirmation dialog guards the follow request; any callback value other
                    // than 1 leaves the list untouched.
                    ctItemStatus.setOnClickListener {
                        CustomDialog.showBaseView(
                            this@MyFansActivity,
                            AppUtils.getString(R.string.alert_cancel_follow_2),
                            object : OnCallback<Int> {
                                override fun callback(t: Int?) {
                                    // 1 means the dialog was confirmed
                                    when (t) {
                                        1 -> {
                                            followSinger(contentList[position])
                                        }
                                    }
                                }
                            })
                    }
                }
            })

        // The layout manager is set together with the adapter so the list draws as a vertical
        // column.
        findViewById<RecyclerView>(R.id.rvContent).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvContent).adapter = contentAdapter
    }

    override fun initData() {
        // Pull-to-refresh restarts at page one and load-more fetches the next page; both share the
        // same counter.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener { getFansList(false) }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener { getFansList(true) }
        getFansList(false)
    }

    /**
     * When isLoad is true the counter is advanced before the request, and otherwise it is reset to
     * 1. If a load fails, the callbacks below step the counter back. For example, with two pages
     * shown defNum is 2, a load-more request asks for 3, and a failure returns it to 2 so the next
     * attempt asks for page 3 again.
     */
    private fun getFansList(isLoad: Boolean) {
        when {
            isLoad -> {
                PageBean.defNum++
            }
            else -> {
                PageBean.defNum = 1
            }
        }

        HttpRequest.send(
            HttpManager.request()
                .getFansList(PageBean.defNum.toString(), PageBean.defSize.toString()),
            object :
                BaseObservableSubscriber<ResultBean<BaseBean<List<SingerBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<SingerBean>>>) {
                    // A response that arrives after the activity has started finishing is dropped,
                    // so no views or lists are touched.
                    if (isFinishing) {
                        return
                    }
                    // The spinner is stopped before the result is checked, so it ends on both
                    // server success and server error.
                    finishRefresh(findViewById(R.id.refresh))

                    when {
                        t.isSuccess() -> {
                            when {
                                !isLoad -> {
                                    // Only a refresh clears the list; load-more appends, so page
                                    // one replaces old content while later pages extend it.
                                    contentList.clear()
                                }
                            }

                            if (t.data?.list != null) {
                                contentList.addAll(t.data?.list!!)
                            }

                            contentAdapter?.notifyDataSetChanged()

                            // For example, with a total of 25 and 20 rows loaded, load-more stays
                            // on; after the next page adds 5 rows the size equals 25 and it is
                            // turned off. When data is null, finish is false, so load-more stays
                            // enabled.
                            val finish = (t.data != null
                                    && contentList.size == t.data?.total)

                            if (finish) {
                                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(
                                    false
                                )
                            } else {
                                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(
                                    true
                                )
                            }
                        }
                        else -> {
                            // The counter is rolled back on a server-side error so that retrying
                            // asks for the same page.
                            if (isLoad) PageBean.defNum--
                            ToastUtils.showShort(t.msg)
                        }
                    }
                }

                override fun onFailed(t: String?) {
                    // On a request failure the same rollback applies, and the refresh also ends.
                    // This path has no isFinishing check.
                    if (isLoad) PageBean.defNum--
                    finishRefresh(findViewById(R.id.refresh))
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * A null bean sends an empty id. The second argument is always "1", and the activity is handed
     * to the subscriber. On success the list is reloaded from page one, which also re-evaluates
     * whether load-more is allowed; on error only a toast is shown.
     */
    private fun followSinger(singerBean: SingerBean?) {
        HttpRequest.send(HttpManager.request()
            .followSinger(
                singerBean?.id ?: "", "1"
            ), object : BaseObservableSubscriber<ResultBean<Any>>(
                this@MyFansActivity
            ) {
                override fun onSuccess(t: ResultBean<Any>) {
                    when {
                        t.isSuccess() -> {
                            getFansList(false)
                        }
                        else -> {
                            ToastUtils.showShort(t.msg)
                        }
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * Only the back button is handled here; it closes the screen.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }

    /**
     * Supplies the layout resource that holds titleView, refresh and rvContent, which initView and
     * initData look up.
     */
    override fun layoutID(): Int {
        return R.layout.activity_my_fans
    }
}
