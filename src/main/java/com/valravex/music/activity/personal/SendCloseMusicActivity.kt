/*
 * Lets the user pick a sleep-timer length from a fixed list and hands the chosen minutes to
 * PlayerService. times holds the minute values, and initData builds contentList from it label by
 * label, so an adapter position is also an index into times. The chosen row index, not the
 * minutes, is kept in MyApp.instance.appDownTime and read back in initView to mark the current
 * choice. Each tap stores the new index, redraws the list and starts the service with the schedule
 * action.
 */
package com.valravex.music.activity.personal

import android.content.Intent
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.service.PlayerService
import com.valravex.music.utils.AppUtils
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_send_close_music.*

class SendCloseMusicActivity : BaseActivity(), IClickListener {

    val contentList = ArrayList<String>()
    // 表示的是 5 15 30 等 分钟
    internal val times = intArrayOf(0, 5, 15, 30, 45, 60)
    var contentAdapter: BaseRecyclerAdapter<String>? = null
    var time = 0

    // The row marked as chosen; binding compares it with each position, so only that row is
    // checked and shows its status icon.
    var currentIndex = 0

    override fun layoutID(): Int {
        return R.layout.activity_send_close_music
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)

        currentIndex = MyApp.instance?.appDownTime!!
        contentAdapter = BaseRecyclerAdapter<String>(contentList,R.layout.close_music_item_layout,object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val ctContent = viewHolder.getCurrentView(R.id.ctContent) as CheckedTextView
                val imStatus = viewHolder.getCurrentView(R.id.imStatus) as ImageView
                ctContent.text = contentList[position]
                if (currentIndex == position) {
                    ctContent.isChecked = true
                    imStatus.visibility = View.VISIBLE
                } else  {
                    ctContent.isChecked = false
                    imStatus.visibility = View.GONE
                }

                viewHolder.setOnRootClickListener(object : IClickListener {
                    override fun onClickView(view: View?) {
                        currentIndex = position
                        // Rebinds every row so that the row chosen before loses its mark.
                        contentAdapter?.notifyDataSetChanged()
                        MyApp.instance!!.appDownTime = position
                        // Example: tapping row 3 stores 3 in appDownTime and sends 30 minutes,
                        // while row 0 sends 0.
                        time = times[position]
                        startTimerService(time.toLong())
                    }
                })
            }
        })

        rvContent.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        rvContent.adapter = contentAdapter

    }

    override fun initData() {
        // Adds one label for each entry of times, so the two lists keep the same length and the
        // same indices.
        for (i in times.indices) {
            if (i == 0) {
                if (AppUtils.isZw()) {
                    contentList.add("\u0f66\u0f92\u0f7c\u0f0b\u0f58\u0f72\u0f0b\u0f55\u0fb1\u0f7a\u0f66\u0f0d")
                } else {
                    contentList.add("不开启")
                }
            } else if (AppUtils.isZw()) {
                contentList.add(String.format("%s\u0f51\u0f74\u0f66\u0f0b\u0f5a\u0f7c\u0f51\u0f0d", times[i]))
            } else {
                // The minute count is formatted into the label, so for example 15 becomes "15分钟".
                contentList.add(String.format("%s分钟", times[i]))
            }
        }
        titleView.btnBack.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }

    // Sends the minutes as a Long extra named "time" in an explicit intent to PlayerService; each
    // new tap sends a new request with the newly chosen value.
    internal fun startTimerService(time: Long) {
        LogUtils.e("====选择的时间===$time")
        val intent = Intent(this, PlayerService::class.java)
        intent.action = "com.valravex.music.schedule"
        intent.putExtra("time", time)
        startService(intent)
    }
}
