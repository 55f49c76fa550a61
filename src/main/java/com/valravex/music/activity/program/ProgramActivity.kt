/*
 * Shows a program page: a collapsing header filled from one featured Music item, with a paged list
 * of programs below it sorted by the hot or latest tab. initView wires the views, the app bar
 * listener and the tab switch, and initData then sends the header request and the first list page.
 * List paging keeps its page number in the shared PageBean.defNum, which getProgrameList resets on
 * a fresh load, advances on load-more and rolls back when a load-more fails. The header's collect
 * state lives in programData and is flipped locally by collect after the server confirms. A tap on
 * the header content asks PlayObjUtils whether to open the detail screen.
 */
package com.valravex.music.activity.program

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.adapter.ProgramListAdapter
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.norvino.baselib.callback.AppBarStateChangeListener
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_program.*

class ProgramActivity : BaseActivity(), IClickListener {

    // Header item from getProgrameHot; null until that request succeeds, so each use goes through
    // safe calls, and a tap before then sends the string "null" as the id.
    var programData: Music? = null
    // Backing list shared by reference with programAdapter; it is cleared and refilled in place,
    // so the adapter must be notified after each change.
    var programList = ArrayList<Music>()
    var programAdapter: ProgramListAdapter? = null
    // Sort sent to getProgrameList: 1 for the hot tab and 0 for the latest tab, as set by the
    // radio listener; it starts at 1.
    private var type = 1
    override fun initView() {
        // Both gestures start off: pull-to-refresh is turned on only while the app bar is fully
        // expanded, and load-more only after a page shows that more items remain.
        refresh.setEnableRefresh(false)
        refresh.setEnableLoadMore(false)
        MyBarUtils.setTitleRL(this, false, titleView)

        appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State?) {
                // Runs the view changes later on the UI thread, after the current offset callback
                // has returned.
                appbar.post {
                    if (state == State.EXPANDED)//展开状态
                    {
                        collapsing_toolbar.setContentScrimResource(R.color.transparent)
                        titleView.imgBack.setImageResource(R.mipmap.icon_return_white)
                        titleView.tvTitle.text = ""
                        refresh.setEnableRefresh(true)
                    } else if (state == State.COLLAPSED)//折叠状态
                    {
                        collapsing_toolbar.setContentScrimResource(R.color.white)
                        titleView.imgBack.setImageResource(R.mipmap.icon_return)
                        // The collapsed title uses the same language choice as updateInfo: nameZw
                        // under isZw, nameEn falling back to name when empty under isEn, and
                        // otherwise name.
                        if (AppUtils.isZw()){
                            titleView.tvTitle.text = programData?.nameZw
                        }else {
                            if (AppUtils.isEn()){
                                titleView.tvTitle.text =
                                    if (!TextUtils.isEmpty(programData?.nameEn)) programData?.nameEn else programData?.name
                            }else{
                                titleView.tvTitle.text = programData?.name
                            }
                        }

                        refresh.setEnableRefresh(false)
                    } else//中间状态
                    {
                        collapsing_toolbar.setContentScrimResource(R.color.transparent)
                        titleView.imgBack.setImageResource(R.mipmap.icon_return_white)
                        titleView.tvTitle.text = ""
                    }
                }
            }
        })
        // With nested scrolling disabled, the RecyclerView does not dispatch its scrolls to the
        // parent layout.
        rvProgram.setNestedScrollingEnabled(false);
        rvProgram.layoutManager = LinearLayoutManager(this)
        programAdapter = ProgramListAdapter(this, programList, true)
        rvProgram.adapter = programAdapter
        rvProgram.isFocusable = false
        // Switching tabs changes type and reloads from page 1, replacing the current list.
        rbGroup.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.rbHot -> {
                    type = 1
                    getProgrameList(false)
                }
                R.id.rbLatest -> {
                    type = 0
                    getProgrameList(false)
                }
            }

        }
    }

    override fun initData() {
        ImageLoader.showBlur(R.mipmap.logo, imgBg)

        // The header request and the first list page request run independently, so either may
        // finish first.
        getProgrameHot()

        // Pull-to-refresh reloads page 1; load-more fetches the next page and appends it.
        refresh.setOnRefreshListener { getProgrameList(false) }
        refresh.setOnLoadMoreListener { getProgrameList(true) }

        getProgrameList(false)
        titleView.btnBack.setOnClickListener(this)
        tvCollect.setOnClickListener(this)
        rlContent.setOnClickListener(this)

    }

    private fun getProgrameHot() {
        HttpRequest.send(HttpManager.request().getProgrameHot(), object : BaseObservableSubscriber<ResultBean<Music>>(this@ProgramActivity) {
            override fun onSuccess(t: ResultBean<Music>) {
                // Skips UI updates once the activity is finishing, because the response can arrive
                // after the user has left.
                if (isFinishing) return
                if (t.isSuccess) {
                    t.data?.let {
                        programData = it
                        updateInfo(it)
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

    // Pages are 1-based. A fresh load sets defNum to 1, and two load-mores then request 2 and 3.
    // If the request for 3 fails, defNum drops back to 2, so the next load-more asks for 3 again.
    private fun getProgrameList(isLoad: Boolean) {
        if (isLoad) {
            PageBean.defNum += 1
        } else {
            PageBean.defNum = 1
        }
        HttpRequest.send(HttpManager.request().getProgrameList(type.toString(), PageBean.defNum.toString(), PageBean.defSize.toString()),
                object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                    override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                        if (isFinishing) return
                        // Stops the refresh or load-more indicator whether or not the server
                        // reports success.
                        finishRefresh(refresh)
                        if (t.isSuccess) {
                            // The list is cleared only after a successful response, so a failed
                            // reload keeps the old items on screen.
                            if (!isLoad) programList.clear()
                            t.data?.list?.let {
                                programList.addAll(it)
                            }

                            programAdapter?.notifyDataSetChanged()
                            // Load-more stays on until the collected count equals the server
                            // total. For example, with a total of 25 and pages of 10, it stays
                            // enabled at 10 and 20 items and is disabled at 25. A null total never
                            // equals the size, so load-more stays on.
                            if (t.data?.total == programList.size) {
                                refresh.setEnableLoadMore(false)
                            } else {
                                refresh.setEnableLoadMore(true)
                            }
                        } else {
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(t: String?) {
                        // Undoes the increment made at the start of this call, so the failed page
                        // is requested again next time.
                        if (isLoad) PageBean.defNum -= 1
                        finishRefresh(refresh)
                        ToastUtils.showShort(t)
                    }
                })
    }

    // Fills the header from one item: blurred background and cover from img, the formatted play
    // count, the localized title, and the collect label chosen by collect == 1.
    fun updateInfo(data: Music) {
        ImageLoader.showBlur(data.img, imgBg)
        ImageLoader.showImage(this, data.img, R.drawable.bg_img_def, imgCover)
        tvNumber.text = String.format(resources.getString(R.string.tips_play_num_2), AppUtils.formatPlayNum(data.playNum))

        if (AppUtils.isZw()){
            tvTitle.text = data.nameZw ?: data.name
        }else {
            if (AppUtils.isEn()){
                tvTitle.text = if (!TextUtils.isEmpty(data.nameEn)) data.nameEn else data.name
            }else{
                tvTitle.text = data.name
            }
        }

        if (data.collect == 1) {
            tvCollect.text = resources.getString(R.string.tips_collected)
        } else {
            tvCollect.text = resources.getString(R.string.tips_collect)
        }
    }

    // The type parameter shadows the sort field. A value of 0 toggles the header item and its
    // label; any other value toggles programList[position] and refreshes that row. Position is
    // read only in that second case.
    private fun collect(id: String, type: Int, position: Int) {
        HttpRequest.send(HttpManager.request().collect(id, "3"), object : BaseObservableSubscriber<ResultBean<String>>(this@ProgramActivity) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    if (type == 0) {
                        // The request does not carry the current state, so the new state comes
                        // from flipping the old one locally; a null collect counts as not
                        // collected and becomes 1.
                        val state = programData?.collect?.equals(1) ?: false
                        if (state) {
                            programData?.collect = 0
                            tvCollect.text = resources.getString(R.string.tips_collect)
                        } else {
                            programData?.collect = 1
                            tvCollect.text = resources.getString(R.string.tips_collected)
                        }
                    } else {
                        val state = programList[position].collect?.equals(1) ?: false
                        if (state) {
                            programList[position].collect = 0
                        } else {
                            programList[position].collect = 1
                        }
                        programAdapter?.notifyItemChanged(position)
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

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> { //返回
                finish()
            }
            R.id.tvCollect -> { //收藏
                // The header's collect button always passes type 0, so the position argument is
                // not used.
                collect(programData?.id.toString(), 0, 0)
            }
            R.id.rlContent -> {
                // The detail screen opens only when PlayObjUtils reports "1"; any other result
                // leaves the user on this page.
                PlayObjUtils.getPlay(programData, "1", object : OnCallback<String> {
                    override fun callback(data: String?) {
                        if (data == "1") {
                            val bundle = Bundle()
                            bundle.putString("id", programData?.id.toString())
                            startActivity(ProgramDetailAdActivity::class.java, bundle)
                        }
                    }
                })

            }
        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_program
    }

}
