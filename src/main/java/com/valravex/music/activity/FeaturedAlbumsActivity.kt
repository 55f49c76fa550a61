/*
 * Runs an album screen for youth mode and enforces its limits: no use from 22:00 to 06:00 and at
 * most 40 minutes per calendar day. Usage state lives in SPUtils keys (today's date, minutes used,
 * session start, scheduled close time), so it survives restarts. `initData` and `onResume` check
 * the limits and then start a countdown that redraws the remaining time every second. `onPause`
 * adds the session's elapsed time to the daily total. Leaving the screen goes through a four-box
 * password dialog, or a "forgot password" path that closes youth mode one hour later.
 */
package com.valravex.music.activity

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.bean.FeaturedBean
import com.valravex.music.bean.PageBean
import com.valravex.music.http.HttpManager
import com.valravex.music.player.SPUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class FeaturedAlbumsActivity : BaseActivity(), IClickListener {

    // 顶部标题栏
    private var mTitleView: TitleView? = null
    // 第一行专辑列表
    private var rvFirstRow: RecyclerView? = null
    // 第二行专辑列表
    private var rvSecondRow: RecyclerView? = null


    /**
     * Internal rather than private, so other classes in this module can reach the refresh layout.
     */
    internal var refresh: SmartRefreshLayout? = null
    private var tvRemainTime: TextView? = null
    // 第一行数据列表
    internal val firstRowList = ArrayList<FeaturedBean.ListBean>()
    // 第二行数据列表
    private val secondRowList = ArrayList<FeaturedBean.ListBean>()

    /**
     * One mutable parameter map that both the album-list request and the password update reuse;
     * each sender clears it before filling it.
     */
    private val recomMap = HashMap<String, String>()


    /**
     * Holds the most recently built password dialog, so `checkAllFilled` and `onDestroy` can
     * dismiss it.
     */
    private var dialog: Dialog? = null

    /** 单日最大使用时长：40分钟 */
    private val MAX_DAILY_USE_MILLIS = 40 * 60 * 1000L
    /**
     * In-memory copy of the persisted "youth_session_start"; zero means no open session, and
     * `recordYouthUseTime` skips its work in that case.
     */
    private var sessionStartTime = 0L
    private var remainTimeRunnable: Runnable? = null
    /**
     * Pending one-hour auto-close task posted on `handler`; it is kept so it can be removed before
     * it is replaced or when the activity is destroyed.
     */
    private var closeYouthModeRunnable: Runnable? = null
    private val oneHourMillis = 60 * 60 * 1000L
    /**
     * Bound to the main looper, so the delayed close runs on the UI thread, where it can start an
     * activity and call finish.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * SPUtils key for the time the user confirmed "forgot password"; it lets the one-hour close
     * fire even if the delayed runnable was lost.
     */
    private val keyYouthCloseScheduledAt = "youth_close_scheduled_at"

    override fun initView() {
        mTitleView = findViewById<TitleView>(R.id.title_view)
        rvFirstRow = findViewById<RecyclerView>(R.id.rvFirstRow)
        rvSecondRow = findViewById<RecyclerView>(R.id.rvSecondRow)
        refresh = findViewById<SmartRefreshLayout>(R.id.refresh)
        tvRemainTime = findViewById<TextView>(R.id.tvRemainTime)

        MyBarUtils.setTitle(this, true, mTitleView!!)
        mTitleView?.tvTitle?.let {
            it.text = getString(R.string.youth_mode_title)
        }

        mTitleView?.btnBack?.setOnClickListener(this)

        mTitleView?.btnRightText?.visibility= View.VISIBLE
        mTitleView?.tvRightText?.text= "退出"
          mTitleView?.btnRightText?.setOnClickListener(this)
    }

    /**
     * Returns before any list or adapter is set up when the limit check fails, because that check
     * has already called finish.
     */
    override fun initData() {
        // 防止一进来就违规：22：00~6：00
        if (!checkYouthTimeLimit()) return

        rvFirstRow?.isNestedScrollingEnabled = false
        // 适配器绑定
        rvFirstRow?.layoutManager = GridLayoutManager(this,3)
        // In the first list, each cell is 30% of the screen width with a 10dp right margin, laid
        // out three per row by the grid manager; the bundle sent to the detail screen carries the
        // item id as a string and a fixed position of 0.
        firstRowAdapter = BaseNotEmptyRecyclerAdapter(
            firstRowList, R.layout.view_featured_album_item,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val linItem =
                        viewHolder.getCurrentView<LinearLayout>(R.id.linItem)
                    val roundedImageView = viewHolder.getCurrentView<RoundedImageView>(R.id.ivImage)
                    val tvMVName =
                        viewHolder.getCurrentView<TextView>(R.id.tvTitle)
                    val tvDescription =
                        viewHolder.getCurrentView<TextView>(R.id.tvDescription)

                    val screenWidth = ScreenUtils.getScreenWidth()

                    val params = LinearLayout.LayoutParams(
                        (screenWidth * 0.3).toInt(),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )

                    // 设置右边距
                    params.setMargins(0, 0, SizeUtils.dp2px(10f), 0)
                    linItem.layoutParams = params

                    val dataList = firstRowList[position]
                    tvMVName.text = if (dataList.name?.isNotEmpty() == true)"${dataList.name }" else ""
                    ImageLoader.showImage(this@FeaturedAlbumsActivity, dataList.img, R.mipmap.logo, roundedImageView)

                    // The item is read from `firstRowList` again by `position` when the click
                    // happens, not captured from the bind, so the list must not have shrunk since
                    // binding.
                    linItem.setOnClickListener{
                        // 点击一项打开专辑详情
                        val intent1 = Bundle()
                        intent1.putString("id", firstRowList[position].id.toString())
                        intent1.putInt("position", 0)
                        startActivity(MusicDetailActivity::class.java,intent1)
                    }
                }
            })
        rvFirstRow?.adapter = firstRowAdapter


        rvSecondRow?.isNestedScrollingEnabled = false
        // The second list uses the same cell layout and click handling as the first, but scrolls
        // sideways in a single row.
        rvSecondRow?.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            /**reverseLayout*/false
        )
        secondRowAdapter = BaseNotEmptyRecyclerAdapter(
            secondRowList, R.layout.view_featured_album_item,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val linItem =
                        viewHolder.getCurrentView<LinearLayout>(R.id.linItem)
                    val roundedImageView = viewHolder.getCurrentView<RoundedImageView>(R.id.ivImage)
                    val tvMVName =
                        viewHolder.getCurrentView<TextView>(R.id.tvTitle)
                    val tvDescription =
                        viewHolder.getCurrentView<TextView>(R.id.tvDescription)

                    val screenWidth = ScreenUtils.getScreenWidth()

                    val params = LinearLayout.LayoutParams(
                        (screenWidth * 0.3).toInt(),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )

                    // 设置右边距
                    params.setMargins(0, 0, SizeUtils.dp2px(10f), 0)
                    linItem.layoutParams = params

                    val dataList = secondRowList[position]
                    tvMVName.text = if (dataList.name?.isNotEmpty() == true)"${dataList.name }" else ""
                    ImageLoader.showImage(this@FeaturedAlbumsActivity, dataList.img, R.mipmap.logo, roundedImageView)

                    linItem.setOnClickListener{
                        // 点击一项打开专辑详情
                        val intent1 = Bundle()
                        intent1.putString("id", secondRowList[position].id.toString())
                        intent1.putInt("position", 0)
                        startActivity(MusicDetailActivity::class.java,intent1)
                    }
                }
            })
        rvSecondRow?.adapter = secondRowAdapter

        // A pull-to-refresh restarts at page 1, and a load-more fetches the next page.
        refresh?.setOnRefreshListener { getrecordlist(false) }

        refresh?.setOnLoadMoreListener { getrecordlist(true) }

        // 获取专辑数据
        getrecordlist(false)
    }

    /**
     * Checks again on every resume because the clock may have passed 22:00, or the day's quota may
     * have run out, while the screen was paused. The countdown starts only if the check passes.
     */
    override fun onResume() {
        super.onResume()
        if (!checkYouthTimeLimit()) return
        startRemainTimeCountdown()
    }

    /**
     * The session's time is written to storage before the countdown stops, so time spent
     * off-screen is never counted.
     */
    override fun onPause() {
        super.onPause()
        recordYouthUseTime()
        stopRemainTimeCountdown()
    }

    /** 青少年模式到点自动关闭：设置时间满1小时后关闭并回首页 */
    private fun checkAndCloseYouthModeIfScheduled(): Boolean {
        val scheduledAt = SPUtils.getLong(keyYouthCloseScheduledAt)
        // A value of zero or less means no close was scheduled.
        if (scheduledAt <= 0L) return false
        val now = System.currentTimeMillis()
        // Example: a close scheduled at T is still waiting at T+59 minutes and fires at T+60
        // minutes or later.
        if (now - scheduledAt < oneHourMillis) return false
        closeYouthModeByScheduled()
        return true
    }

    /**
     * Switches youth mode off and wipes every usage key, so the next time youth mode is turned on
     * it starts with a fresh quota. It then returns to the main screen.
     */
    private fun closeYouthModeByScheduled() {
        cancelCloseYouthModeRunnable()
        SPUtils.saveBool("youth", false)
        SPUtils.clear(keyYouthCloseScheduledAt)
        SPUtils.clear("youth_usage_date")
        SPUtils.clear("youth_usage_millis")
        SPUtils.clear("youth_session_start")

        ToastUtils.showLong(getString(R.string.youth_mode_status_off))
        startActivity(MainActivity::class.java)
        finish()
    }

    /**
     * Safe to call when nothing is pending; it only removes the task from `handler` when one
     * exists.
     */
    private fun cancelCloseYouthModeRunnable() {
        closeYouthModeRunnable?.let { handler.removeCallbacks(it) }
        closeYouthModeRunnable = null
    }

    /** 青少年模式时间限制检查 */
    private fun checkYouthTimeLimit(): Boolean {
        // The order of these checks matters. A due scheduled close wins over everything else. Next
        // comes the curfew, then the day rollover, and then the quota. The session start is only
        // resumed or created once every check has passed.
        if (checkAndCloseYouthModeIfScheduled()) {
            return false
        }
        val nowMillis = System.currentTimeMillis()
        val cal = Calendar.getInstance().apply { timeInMillis = nowMillis }
        val hour = cal.get(Calendar.HOUR_OF_DAY)

        // 22点~6点完全不能使用
        if (hour >= 22 || hour < 6) {
            ToastUtils.showLong(getString(R.string.youth_mode_status1))
            finish()
            return false
        }

        // The date string, such as "20240101", marks the day; when it differs from the stored one,
        // the used time resets to 0 for the new day.
        val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date(nowMillis))
        val usageDate = SPUtils.getString("youth_usage_date")
        var usageMillis = SPUtils.getLong("youth_usage_millis")
        if (usageDate != today) {
            SPUtils.saveString("youth_usage_date", today)
            SPUtils.saveLong("youth_usage_millis", 0L)
            usageMillis = 0L
        }

        // Example: 40 × 60 × 1000 = 2,400,000 ms used already blocks the screen.
        if (usageMillis >= MAX_DAILY_USE_MILLIS) {
            ToastUtils.showLong(getString(R.string.youth_mode_status2))
            finish()
            return false
        }

        // Reuses a stored session start if one exists. Because of this, calling this check from
        // both `initData` and `onResume` does not restart the session clock.
        val savedSessionStart = SPUtils.getLong("youth_session_start")
        sessionStartTime = if (savedSessionStart > 0L) savedSessionStart else nowMillis
        if (savedSessionStart <= 0L) {
            SPUtils.saveLong("youth_session_start", sessionStartTime)
        }
        updateRemainTimeText()
        return true
    }

    /** 记录本次使用时长 */
    private fun recordYouthUseTime() {
        // Without an open session there is nothing to add; this keeps repeated `onPause` calls
        // from counting the same time twice.
        if (sessionStartTime <= 0L) return
        val now = System.currentTimeMillis()
        val duration = now - sessionStartTime
        if (duration <= 0L) return

        val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date(now))
        val usageDate = SPUtils.getString("youth_usage_date")
        // If the stored date is not today, the old total is dropped and the whole session counts
        // toward today.
        var totalMillis = if (usageDate == today) SPUtils.getLong("youth_usage_millis") else 0L
        totalMillis += duration
        // Example: 30 minutes stored plus a 15-minute session gives 45 minutes, which is capped to
        // 40.
        if (totalMillis > MAX_DAILY_USE_MILLIS) totalMillis = MAX_DAILY_USE_MILLIS

        SPUtils.saveString("youth_usage_date", today)
        SPUtils.saveLong("youth_usage_millis", totalMillis)
        SPUtils.saveLong("youth_session_start", 0L)
        sessionStartTime = 0L
    }

    /** 开启剩余时间倒计时刷新 */
    private fun startRemainTimeCountdown() {
        // Removes any running loop first so that only one loop ever redraws the text.
        stopRemainTimeCountdown()
        remainTimeRunnable = object : Runnable {
            override fun run() {
                updateRemainTimeText()
                // The runnable posts itself again every second on the text view's queue; if
                // `tvRemainTime` is null, nothing is posted and the loop never starts.
                tvRemainTime?.postDelayed(this, 1000L)
            }
        }
        tvRemainTime?.post(remainTimeRunnable!!)
    }

    /** 关闭倒计时刷新 */
    private fun stopRemainTimeCountdown() {
        remainTimeRunnable?.let { tvRemainTime?.removeCallbacks(it) }
        remainTimeRunnable = null
    }

    /** 刷新剩余可用时间文案 */
    private fun updateRemainTimeText() {
        val nowMillis = System.currentTimeMillis()
        val today = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date(nowMillis))
        val usageDate = SPUtils.getString("youth_usage_date")
        val savedUsed = if (usageDate == today) SPUtils.getLong("youth_usage_millis") else 0L
        val sessionStart = SPUtils.getLong("youth_session_start")
        // Live session time is counted from the stored start, so the display stays correct even
        // when `sessionStartTime` has not been saved yet.
        val sessionUsed = if (sessionStart > 0L && nowMillis > sessionStart) nowMillis - sessionStart else 0L
        val totalUsed = savedUsed + sessionUsed

        // Closes the screen the moment the quota runs out during use, not only when the screen is
        // next opened.
        if (totalUsed >= MAX_DAILY_USE_MILLIS) {
            tvRemainTime?.text = getString(R.string.youth_mode_status2)
            finish()
            return
        }

        val remainMillis = MAX_DAILY_USE_MILLIS - totalUsed
        // Example: 125,000 ms remaining is 125 s, which is 2 minutes and 5 seconds, shown as
        // "02:05".
        val totalSec = remainMillis / 1000
        val remainMinute = totalSec / 60
        val remainSecond = totalSec % 60
        val remainTime = String.format(Locale.getDefault(), "%02d:%02d", remainMinute, remainSecond)
        tvRemainTime?.text = "今日剩余可用时间：$remainTime"
    }

    /** 弹出输入青少年模式密码的弹框 */
    private fun showCloseYouthModeDialog() {

        val screenWidth = ScreenUtils.getScreenWidth()
        // 1. 加载布局
        val layoutInflater = LayoutInflater.from(this)
        // 2. 创建弹窗布局
        val dialogView = layoutInflater.inflate(R.layout.dialog_close_youth_mode, null)
        // 3. 创建dialog
        dialog = Dialog(this,R.style.loading_dialog)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(true)
        dialog?.setContentView(dialogView)

        // The window width is 85% of the screen, and the height wraps the content.
        val params = dialog?.window?.attributes?.apply {
            width = (screenWidth * 0.85).toInt()  //设置dialog宽度为屏幕宽度的85%
            height = WindowManager.LayoutParams.WRAP_CONTENT  //设置dialog高度为wrap_content
        }
        dialog?.window?.attributes = params

        // 4. 获取控件引用
        val etPassword1 = dialogView.findViewById<EditText>(R.id.etPassword1)
        val etPassword2 = dialogView.findViewById<EditText>(R.id.etPassword2)
        val etPassword3 = dialogView.findViewById<EditText>(R.id.etPassword3)
        val etPassword4 = dialogView.findViewById<EditText>(R.id.etPassword4)
        val tvForgotPassword = dialogView.findViewById<TextView>(R.id.tvForgotPassword)
        val tvTitle = dialogView.findViewById<TextView>(R.id.tvTitle)
        val tvHint = dialogView.findViewById<TextView>(R.id.tvHint)
        val llPassword = dialogView.findViewById<LinearLayout>(R.id.ll_1)

        // When youth mode is still on, the password row appears with entry text; otherwise the row
        // is hidden and different title and hint text is shown.
        if(SPUtils.getBool("youth")){
            llPassword.visibility = View.VISIBLE
            tvTitle.text =  getString(R.string.youth_mode_dialog_title)
            tvHint.text =  getString(R.string.youth_mode_dialog_hint)
        } else {
            llPassword.visibility = View.GONE
            tvTitle.text =  getString(R.string.youth_mode_dialog_password_content)
            tvHint.text =  getString(R.string.youth_mode_dialog_title_note)
        }

        // 5. 实现密码框自动输入
        setupPasswordInputListeners(
            etPassword1, etPassword2, etPassword3, etPassword4
        )

        // 6. 实现删除键退格删除处理
        setupDeleteKeyListeners(
            etPassword1, etPassword2, etPassword3, etPassword4
        )

        // 7. 处理忘记密码点击事件
        tvForgotPassword.setOnClickListener {
            // The password dialog is shown again before the confirmation alert appears.
            dialog!!.show()

            AlertDialog.Builder(this)
                .setTitle("忘记密码？")
                .setMessage("点击确定，一小时后将自动关闭青少年模式")
                .setPositiveButton("确定"){ _, _ ->
                    SPUtils.saveLong(keyYouthCloseScheduledAt, System.currentTimeMillis())
                    // When the user confirms, the current time is saved under the schedule key
                    // first. Any earlier close task is then replaced with a new one that runs an
                    // hour later on `handler`.
                    dialog?.dismiss()
                    cancelCloseYouthModeRunnable()
                    closeYouthModeRunnable = Runnable {
                        closeYouthModeByScheduled()
                    }
                    handler.postDelayed(closeYouthModeRunnable!!, oneHourMillis)
                }
                .setNegativeButton("取消",null)
                .show()


        }
        // 8. 显示弹窗
        dialog!!.show()
        etPassword1.requestFocus()
    }

    // 设置删除键监听
    private fun setupDeleteKeyListeners(
        et1: EditText,
        et2: EditText,
        et3: EditText,
        et4: EditText
    ) {

        // EditText1 删除键处理
        et1.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                // On the first box, delete only clears focus because there is no earlier box to
                // move back to.
                if (et1.text.isEmpty()) {
                    et1.clearFocus() // 第一个输入框清焦点
                }
            }
            // Each listener returns false, so the delete key still goes on to its normal handling
            // after focus moves.
            false
        }

        // EditText2 删除键处理：为空时焦点切换到第一个
        et2.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                if (et2.text.isEmpty()) {
                    // An empty box sends delete to the previous box and places the cursor at its
                    // end, so the next delete removes that box's digit.
                    et1.requestFocus()
                    et1.setSelection(et1.text.length)
                }
            }
            false
        }

        // EditText3 删除键处理：为空时焦点切换到第二个
        et3.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                if (et3.text.isEmpty()) {
                    et2.requestFocus()
                    et2.setSelection(et2.text.length)
                }
            }
            false
        }

        // EditText4 删除键处理：为空时焦点切换到第三个
        et4.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                if (et4.text.isEmpty()) {
                    et3.requestFocus()
                    et3.setSelection(et3.text.length)
                }
            }
            false
        }
    }

    // 设置密码输入的自动跳转逻辑
    private fun setupPasswordInputListeners(
        et1: EditText,
        et2: EditText,
        et3: EditText,
        et4: EditText
    ) {
        // Each of the four boxes gets its own text watcher that receives the neighbouring boxes
        // and this activity.
        et1.addTextChangedListener(FeaturedAlbumsActivitySetupPasswordInputListenersClosure(et2, et1, et3, et4, this))
        et2.addTextChangedListener(FeaturedAlbumsActivitySetupPasswordInputListenersClosure2(et3, et1, et2, et4, this))
        et3.addTextChangedListener(FeaturedAlbumsActivitySetupPasswordInputListenersClosure3(et4, et2, et1, et3, this))
        et4.addTextChangedListener(FeaturedAlbumsActivitySetupPasswordInputListenersClosure4(et3, et1, et2, et4, this))
    }

    // 四个密码框都填满后校验密码，正确则关闭青少年模式
    internal fun checkAllFilled(et1: EditText, et2: EditText, et3: EditText,et4: EditText,context: FeaturedAlbumsActivity) {
        // Returns silently until all four trimmed boxes hold text. The four parts are then joined,
        // so "1","2","3","4" becomes "1234", and compared with the stored "youthpassword".
        val e1 = et1.text.toString().trim()
        val e2 = et2.text.toString().trim()
        val e3 = et3.text.toString().trim()
        val e4 = et4.text.toString().trim()
        if(TextUtils.isEmpty(e1)||TextUtils.isEmpty(e2)|| TextUtils.isEmpty(e3)||TextUtils.isEmpty(e4)) return
        if (TextUtils.equals(SPUtils.getString("youthpassword"),e1+e2+e3+e4)){
            SPUtils.saveBool("youth",false)
            ToastUtils.showLong(context.getString(R.string.youth_mode_status_off))
            // The match is sent to the server with status "0" through the shared `recomMap`, which
            // overwrites any paging parameters left there by the album-list request.
            context.recomMap.clear()
            context.recomMap.put("password",e1+e2+e3+e4)
            context.recomMap.put("status","0")//0关闭
            context.updatepassword()

            // The usage keys are cleared so that youth mode starts with a full quota if it is
            // turned on again.
            SPUtils.saveBool("youth",false)
            SPUtils.clear("youth_usage_date")
            SPUtils.clear("youth_usage_millis")
            SPUtils.clear("youth_session_start")

            context.dialog?.dismiss()
            context.startActivity(MainActivity::class.java)
            context.finish()
        }else{
            ToastUtils.showLong(context.getString(R.string.youth_mode_dialog_password_no))
        }


    }


    /**
     * Dismisses the dialog and stops both callbacks when the activity is destroyed. The stored
     * scheduled time remains, so `checkAndCloseYouthModeIfScheduled` can still close youth mode on
     * a later check.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (dialog != null) dialog?.dismiss()
        stopRemainTimeCountdown()
        cancelCloseYouthModeRunnable()
    }


    /**
     * Sends whatever `recomMap` holds at call time, so the caller must fill the map just before
     * calling.
     */
    private fun updatepassword() {
        HttpRequest.send(HttpManager.request().updatepassword(recomMap), FeaturedAlbumsActivityUpdatepasswordClosure(this))
    }


    /** 拦截系统返回按钮 */
    override fun doOnBackPressed() {
        // 直接弹出密码框
        showCloseYouthModeDialog()
    }


    private var pageNum = 1


    /** 获取新歌新碟数据 */
    private fun getrecordlist(isLoad: Boolean) {
        // A load increments the page; a refresh empties both lists, updates both adapters, and
        // resets the page to 1. Example: a refresh followed by two load-mores requests page 3.
        recomMap.clear()
        if (isLoad) {
            pageNum++
        } else {
            firstRowList.clear()
            secondRowList.clear()
            firstRowAdapter?.notifyDataSetChanged()
            secondRowAdapter?.notifyDataSetChanged()
            pageNum = 1
        }
        // Page number and page size are sent as strings; the size comes from `PageBean.defSize`.
        recomMap.put("pageNum", pageNum.toString())
        recomMap.put("pageSize", PageBean.defSize.toString())

        HttpRequest.send(HttpManager.request().getrecordlist(recomMap), FeaturedAlbumsActivityGetrecordlistClosure(this))
    }


    /**
     * The back arrow and the right-side exit text both open the password dialog, so this screen
     * cannot be left without going through it.
     */
    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.btnBack ->{
                showCloseYouthModeDialog()
            }

            R.id.btnRightText ->{
                showCloseYouthModeDialog()
            }
        }
    }

    /**
     * Public and created in `initData`; it stays null until that method has passed the limit
     * check.
     */
    var firstRowAdapter: BaseNotEmptyRecyclerAdapter<FeaturedBean.ListBean>? = null
    private var secondRowAdapter: BaseNotEmptyRecyclerAdapter<FeaturedBean.ListBean>? = null

    override fun layoutID(): Int {
        return R.layout.activity_featured_albums
    }


}
