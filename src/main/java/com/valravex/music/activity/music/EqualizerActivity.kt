/*
 * Shows an equalizer screen whose horizontal list of modes chooses which stored band levels are
 * applied to the player's audio session. initView builds the mode list, restores the saved mode
 * index and calls initEqualizer. initEqualizer releases any previous Equalizer, attaches a new one
 * to the session and rebuilds one vertical seek bar per band. Only mode 1 is editable, and its
 * bars write to the Equalizer and to customEqualizer as they move. A song-change event rebuilds
 * everything for the new session, and the right title button saves the mode (plus custom levels
 * for mode 1) before closing.
 */
package com.valravex.music.activity.music

import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.audiofx.Equalizer
import android.text.TextUtils
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.EqualizerBean
import com.valravex.music.custom.VerticalSeekBar
import com.valravex.music.db.DBEqualizerUtils
import com.valravex.music.event.EventBean
import com.valravex.music.player.PlayerManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.EqualizerUtils
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.SharePreUtils

import kotlinx.android.synthetic.main.activity_equalizer.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EqualizerActivity : BaseActivity(),IClickListener {

    private var lineWidth = 0        // 游标的宽度
    private var offset = 0f          // 偏移量（(屏幕宽度/6-游标宽度)/2）
    /**
     * Holds the index the cursor was last moved to; checkTab starts its slide from here and then
     * overwrites it.
     */
    var page = 0                     // 当前选中的Item（第1项、第2项）
    /**
     * Index into modeList and also the database key for stored levels; 1 is the editable custom
     * mode.
     */
    private var selectIndex = 0      //均衡器选中模式
    private var equalizer: Equalizer? = null       //均衡器
    /**
     * Band level in millibels; the five band fields mirror what was last applied and are copied
     * into customEqualizer.
     */
    private var band1Level: Short = 0
    private var band2Level: Short = 0
    private var band3Level: Short = 0
    private var band4Level: Short = 0
    private var band5Level: Short = 0
    private var sessionId = 0
    private var modeList = ArrayList<String>()       //均衡器的模式

    private var baseRecyclerAdapter: BaseRecyclerAdapter<String>? = null
    /**
     * Raw saved mode index as read from preferences; it becomes selectIndex only when non-empty.
     */
    private var modeIndex = "0"
    /**
     * Eight mode labels whose order fixes each mode's index, and so which stored levels it loads.
     */
    private val cates = arrayListOf(
        AppUtils.getString(R.string.zer_1),
        AppUtils.getString(R.string.zer_2),
        AppUtils.getString(R.string.zer_3),
        AppUtils.getString(R.string.zer_4),
        AppUtils.getString(R.string.zer_5),
        AppUtils.getString(R.string.zer_6),
        AppUtils.getString(R.string.zer_61),
        AppUtils.getString(R.string.zer_62))
    /**
     * Assigned in initView before the first initEqualizer call, which writes to it when mode 1 is
     * selected.
     */
    lateinit var customEqualizer: EqualizerBean

    override fun layoutID(): Int {
        return R.layout.activity_equalizer
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, false, titleView)
        EventBus.getDefault().register(this)
        //加载模式数据
        var model = resources.getStringArray(R.array.equalizer_mode)
        modeList.addAll(cates)
        rvMode.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        baseRecyclerAdapter =
            BaseRecyclerAdapter(modeList, R.layout.view_equalizer_list, object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val linItem = viewHolder.getCurrentView(R.id.linItem) as LinearLayout
                    val tvModeName = viewHolder.getCurrentView(R.id.tvModeName) as TextView
                    val imgCursor = viewHolder.getCurrentView(R.id.imgCursor) as ImageView
                    tvModeName.text = modeList[position]
                    // The selected item gets white text and a visible cursor; every other item
                    // gets grey text and a hidden cursor.
                    if (selectIndex == position) {
                        tvModeName.setTextColor(Color.parseColor("#FFFFFF"))
                        imgCursor.visibility = View.VISIBLE
                    } else {
                        imgCursor.visibility = View.GONE
                        tvModeName.setTextColor(Color.parseColor("#666666"))
                    }
                    linItem.setOnClickListener {
                        // Set before the refresh so the rebind highlights this item, and before
                        // initEqualizer, which reads it to pick stored levels and enable the bars.
                        selectIndex = position
                        baseRecyclerAdapter?.notifyDataSetChanged()
                        checkTab(position)
                        initEqualizer(sessionId)
                    }
                }

            })
        rvMode.adapter = baseRecyclerAdapter
        modeIndex = SharePreUtils.getString("mode")
        // An empty saved value leaves selectIndex at 0; the stored string only ever comes from
        // selectIndex.toString() in onClickView.
        if (!TextUtils.isEmpty(modeIndex)) {
            selectIndex = modeIndex.toInt()
            baseRecyclerAdapter?.notifyDataSetChanged()
        }

        // Must exist before initEqualizer runs, since the custom-mode path assigns its fields.
        customEqualizer = EqualizerBean()

        sessionId = PlayerManager.getAudioSessionId()
        //系统均衡器初始化
        EqualizerUtils.initMode()
        initEqualizer(sessionId)
    }

    override fun initData() {
        initCorsor()
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
    }

    /**
     * offset uses integer division first: with a 1080 px screen and a 60 px line, 1080/6 = 180 and
     * (180 - 60)/2 = 60.
     */
    private fun initCorsor() {
        // 将游标（线）以参照物(图片)的大小进行初始化（保存位图的信息）
        val cursorBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_underline_two)
        // 游标的宽度
        lineWidth = cursorBitmap.width
        // 偏移量（(屏幕宽度/6 - 游标宽度)/2）
        offset = ((ScreenUtils.getScreenWidth() / 6 - lineWidth) / 2).toFloat()
        // 初始化的动画显示
        val animation = TranslateAnimation(0f, offset, 0f, 0f)
        animation.fillAfter = true
        checkTab(selectIndex)
    }

    private fun checkTab(index: Int) {
        val width = (offset * 2 + lineWidth).toInt()
        // 以移动的方式进行游标的滑动
        val animation = TranslateAnimation(
            (page * width + offset),
            (width * index + offset),
            0f,
            0f
        )
        animation.fillAfter = true
        animation.duration = 300L
        // 记录前一个位置
        page = index
    }


    /**
     * 根据不同的SessionId，控件不同频率的均衡器
     */
       private fun initEqualizer(sId: Int) {
        // Reads the player's current session id; 0 or below returns before anything is cleared or
        // released.
        if(PlayerManager.getAudioSessionId()<=0){
            return
        }
        // The old bars and the previous Equalizer are cleared first, so repeated calls neither
        // stack views nor keep two effects on the session.
        linEqual.removeAllViews()
        equalizer?.release()
        // Priority 0 on the given session; it is enabled at once so the levels set below take
        // effect.
        equalizer = Equalizer(0, sId)
        equalizer?.enabled = true
        //获取均衡控制器支持最大最小值
        val numberOfBands = equalizer?.numberOfBands
        // Two millibel values, minimum then maximum, used to map band levels onto seek bar
        // progress.
        val bandLevelRange = equalizer!!.bandLevelRange
        // Progress is offset by this lower bound: for a range of -1500 to 1500 the maximum
        // progress is 3000, and level 0 sits at progress 1500.
        val lowerEqualizerBandLevel = bandLevelRange[0]
        val upperEqualizerBandLevel = bandLevelRange[1]
        // A null result, meaning no stored record for this mode, makes every band level fall back
        // to 0.
        val equalizerBean = DBEqualizerUtils.query(selectIndex.toLong())
        LogUtils.e("====mode===" + (equalizerBean == null) + "," + (equalizerBean?.mode) + "," + (equalizerBean?.v1))
        for (i in 0 until numberOfBands!!) {
            val seekBar = VerticalSeekBar(this)
            val layoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            // Equal weights share the container width evenly among the bands.
            layoutParams.weight = 1f
            seekBar.layoutParams = layoutParams

            // 设置频率
            val centerFreq = equalizer!!.getCenterFreq(i.toShort())
            // getCenterFreq returns milliHertz, so dividing by 1000 gives the label in Hz.
            seekBar.text = (centerFreq / 1000).toString()//设置HZ
           //设置均衡器调节范围
            seekBar.maxProgress = upperEqualizerBandLevel - lowerEqualizerBandLevel
            seekBar.unSelectColor = Color.parseColor("#12131A")
            seekBar.selectColor = Color.parseColor("#575970")
            seekBar.isEnabled = selectIndex == 1//模式选自定义 可设置均衡器值
             // Only the first five bands are loaded and applied; a band at index 5 or higher keeps
             // the bar's default progress.
             when (i) {
                0 -> {
                    LogUtils.e("====1===" + equalizerBean?.v1)
                    band1Level = equalizerBean?.v1 ?: 0
                    seekBar.progress = band1Level - lowerEqualizerBandLevel
                    equalizer?.setBandLevel(i.toShort(), band1Level)
                }
                1 -> {
                    LogUtils.e("====2===" + equalizerBean?.v2)
                    band2Level = equalizerBean?.v2 ?: 0
                    seekBar.progress = band2Level - lowerEqualizerBandLevel
                    equalizer?.setBandLevel(i.toShort(), band2Level)
                }
                2 -> {
                    LogUtils.e("====3===" + equalizerBean?.v3)
                    band3Level = equalizerBean?.v3 ?: 0
                    seekBar.progress = band3Level - lowerEqualizerBandLevel
                    equalizer?.setBandLevel(i.toShort(), band3Level)
                }
                3 -> {
                    band4Level = equalizerBean?.v4 ?: 0
                    seekBar.progress = band4Level - lowerEqualizerBandLevel
                    equalizer?.setBandLevel(i.toShort(), band4Level)
                }
                4 -> {
                    band5Level = equalizerBean?.v5 ?: 0
                    seekBar.progress = band5Level - lowerEqualizerBandLevel
                    equalizer?.setBandLevel(i.toShort(), band5Level)
                }
            }

            // Runs on every loop pass, so after the last band customEqualizer holds all the loaded
            // levels.
            if (selectIndex == 1) {
                customEqualizer.mode = 1//自定义模式
                //自定义模式可调节均衡器,值由缓存身上获取
                LogUtils.e("====V1===" + band1Level)
                LogUtils.e("====V2===" + band2Level)
                LogUtils.e("====V3===" + band3Level)
                customEqualizer.v1 = band1Level
                customEqualizer.v2 = band2Level
                customEqualizer.v3 = band3Level
                customEqualizer.v4 = band4Level
                customEqualizer.v5 = band5Level
                seekBar.setOnSlideChangeListener(object :VerticalSeekBar.SlideChangeListener{
                    override fun onStart(slideView: VerticalSeekBar?, progress: Int) {

                    }

                    // Reverses the progress mapping: with a lower bound of -1500, progress 2000
                    // gives 500 mB. The captured i picks the band field and the Equalizer band,
                    // and the new level applies at once.
                    override fun onProgress(slideView: VerticalSeekBar?, progress: Int) {
                        when (i) {
                            0 -> {
                                band1Level = (lowerEqualizerBandLevel + progress).toShort()
                                customEqualizer.v1 = band1Level
                            }
                            1 -> {
                                band2Level = (lowerEqualizerBandLevel + progress).toShort()
                                customEqualizer.v2 = band2Level
                            }
                            2 -> {
                                band3Level = (lowerEqualizerBandLevel + progress).toShort()
                                customEqualizer.v3 = band3Level
                            }
                            3 -> {
                                band4Level = (lowerEqualizerBandLevel + progress).toShort()
                                customEqualizer.v4 = band4Level
                            }
                            4 -> {
                                band5Level = (lowerEqualizerBandLevel + progress).toShort()
                                customEqualizer.v5 = band5Level
                            }
                        }
                        equalizer?.setBandLevel(i.toShort(), (lowerEqualizerBandLevel + progress).toShort())
                    }

                    override fun onStop(slideView: VerticalSeekBar?, progress: Int) {

                    }

                })
            }
            linEqual.addView(seekBar)
        }

    }

    /**
     * Delivered on the main thread because the handler rebuilds views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBean) {
        LogUtils.e("===更换歌曲")
        // Type 8 is handled as a track change: the session id is read again and the equalizer is
        // rebuilt for it.
        if (event.type == 8) {
            sessionId = PlayerManager.getAudioSessionId()
            initEqualizer(sessionId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != equalizer) {
            equalizer?.release()
        }
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this)
    }

    override fun onClickView(view: View?) {
        when(view?.id){
            // Leaves without saving the mode or any custom levels.
            R.id.btnBack ->{
                finish()
            }
            R.id.btnRightText->{
                // initView restores this index the next time the screen opens.
                SharePreUtils.saveString("mode", selectIndex.toString())//记录均衡器模式
                if (selectIndex == 1) {//选自定义保存均衡值
                    // Only the custom mode stores its levels; other modes are only read from the
                    // database here.
                    DBEqualizerUtils.put(customEqualizer)
                }
                finish()
            }

        }
    }
}
