/*
 * Bottom popup for timed closing of playback. It lists one row per entry in times and keeps the
 * chosen row in MyApp.instance.appDownTime. While the checkable toggle is on, a choice sends
 * PlayerService an intent with action com.valravex.music.schedule and the chosen value as the long
 * extra "time". Switching the toggle off sends 0 instead.
 */
package com.valravex.music.popup

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.CheckedTextView
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.service.PlayerService
import com.valravex.music.utils.AppUtils
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.utils.AnimUtils

import razerdp.basepopup.BasePopupWindow

class PopupSendClose(context: Context) : BasePopupWindow(context) {
    /**
     * Kotlin runs initializers in source order, so the content view is set before the second init
     * block. Without it, the findViewById calls in init() would find no views.
     */
    init { setContentView(onCreateContentView()) }

    var contentAdapter:BaseRecyclerAdapter<String>?=null
    val contentList = arrayListOf<String>()
    /**
     * Index of the row drawn as checked. A null value, or one that matches no row, leaves every
     * row unchecked.
     */
    var currentIndex:Int?=0
    var onItemClickListener:OnItemClickListener<Int>?=null
    /**
     * Row position i maps to times[i]. appDownTime is used directly as an index into this array,
     * so it must stay within 0..4.
     */
    val times = intArrayOf(5,10,30,60,90)

    /**
     * This block is declared after the properties, so contentList, times and currentIndex already
     * exist when init() uses them.
     */
    init {
        setBackPressEnable(true)
        popupGravity = Gravity.BOTTOM
        init()

    }

    private fun init() {
        val recyclerView = findViewById<RecyclerView>(R.id.rv_recyclerView)
        val ivClose = findViewById<ImageView>(R.id.imgClose)
        val wifiButton = findViewById<CheckedTextView>(R.id.autoDownLoad)
        // The saved row is restored before the list first binds, so the earlier choice shows as
        // checked.
        currentIndex = MyApp.instance.appDownTime
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        contentAdapter = BaseRecyclerAdapter(contentList,R.layout.close_music_item_layout, object :OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val ctContent = viewHolder.getCurrentView(R.id.ctContent) as CheckedTextView
                val imStatus = viewHolder.getCurrentView(R.id.imStatus) as ImageView
                ctContent.text = contentList[position]
                // Every bind sets both states, because holders are reused. For example, with
                // currentIndex 2 only the third row is checked and shows imStatus.
                if (currentIndex==null || currentIndex!!!=position) {
                    ctContent.isChecked = false
                    imStatus.visibility = View.GONE
                } else {
                    ctContent.isChecked = true
                    imStatus.visibility = View.VISIBLE
                }
                viewHolder.setOnRootClickListener(object :IClickListener{
                    override fun onClickView(view: View?) {
                        // A tap stores the position in memory and in appDownTime, then rebinds all
                        // rows so the old mark clears. The service is called only if the toggle is
                        // already on; for example, tapping row 3 schedules times[3] = 60.
                        currentIndex = position
                        MyApp.instance.appDownTime = position
                        contentAdapter?.notifyDataSetChanged()
                        if (wifiButton.isChecked) {
                            startTimerService(times[position].toLong())
                        }
                    }
                })
            }
        })
        recyclerView.adapter = contentAdapter

        // Labels are added in the same order as times, so each row's text and its scheduled value
        // share one index.
        for (i in 0 until times.size) {
            if (AppUtils.isZw()) {
                val strings =String.format("%s\u0f51\u0f74\u0f66\u0f0b\u0f5a\u0f7c\u0f51\u0f0d",times[i])
                contentList.add(strings)
            } else {
                val strings =String.format("%s分钟",times[i])
                contentList.add(strings)
            }
        }

        ivClose.setOnClickListener {
            dismiss()
        }
        wifiButton.setOnClickListener {
            // The checked state is flipped by hand and is not saved anywhere in this class.
            wifiButton.isChecked = !wifiButton.isChecked
            if (wifiButton.isChecked) {
                // Turning the toggle on uses the saved row. For example, a saved index of 1 sends
                // times[1] = 10.
                startTimerService(times[MyApp.instance.appDownTime].toLong())
            }  else {
                startTimerService(0)
            }

        }
    }

    private fun startTimerService(time: Long) {
        LogUtils.e("====选择的时间===" +time)
         val service = Intent(context, PlayerService::class.java);
        service.action = "com.valravex.music.schedule"
        //传递定时关闭时间
        service.putExtra("time",time)
        context.startService(service);
    }

    override fun onCreateShowAnimation(): Animation {
       // The show and dismiss animations call the same helper with mirrored 1f/0f arguments and
       // the same 500 value.
       return AnimUtils.getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(0f, 1f, 500)
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.activity_send_close_music2)
    }

}
