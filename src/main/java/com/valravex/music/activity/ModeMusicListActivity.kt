/*
 * Shows a paged list of music items in one of three layouts, picked by the intent's "index" extra:
 * a three-column grid whose rows start playback, a two-column album grid, or a one-column list
 * with a favorite checkbox. initView finds the views. initData then picks the mode, builds one
 * adapter over the shared officialSongList and starts the first fetch. getMusicList keeps the page
 * number and query map. It empties the list on refresh and moves to the next page on load-more,
 * and its response closure receives the mode code. Add and remove requests go through
 * HttpRequest.send with closures that also get the row's checkbox.
 */
package com.valravex.music.activity

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.R
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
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

import java.util.ArrayList

class ModeMusicListActivity : BaseActivity(), IClickListener {

    var btnBack: RelativeLayout? = null

    var mtitleView: TitleView? = null

    var tvTitle: TextView? = null

    var rvList: RecyclerView? = null

    var refresh: SmartRefreshLayout? = null
    /**
     * Only the adapter for the current mcode is created and the other two stay null; each adapter
     * binds from the same officialSongList.
     */
    var officialSongAdapter: BaseNotEmptyRecyclerAdapter<Music>? = null
    var hotAdapter: BaseNotEmptyRecyclerAdapter<Music>? = null
    var albumAdapter: BaseNotEmptyRecyclerAdapter<Music>? = null
    /**
     * Mode code from the intent: 1, 2 and 3 each choose a title, layout manager and row layout in
     * initData, and the same number is sent as orderBy.
     */
    private var mcode: Int = 1
    /**
     * Reused across requests; each getMusicList call overwrites the same three keys, so no earlier
     * value survives into the next request.
     */
    private val paramMap = HashMap<String, String>()
    /**
     * Backing list for whichever adapter is active; every bind and click reads it by adapter
     * position.
     */
    var officialSongList = ArrayList<Music>()
    /**
     * Page of the last request: reset to 1 by a refresh and raised by one on each load-more.
     */
    private var pageNum = 1

    /**
     * Only the back button is registered with this listener (in initView), so every other id falls
     * through the when.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }

    override fun initView() {
        mtitleView = findViewById(R.id.mtitleView)
        // The !! throws a NullPointerException if the layout has no R.id.mtitleView.
        MyBarUtils.setTitle(this, true, mtitleView!!)
        btnBack = findViewById(R.id.btnBack)
        rvList = findViewById(R.id.rvList)
        refresh = findViewById(R.id.refresh)
        tvTitle = findViewById(R.id.tvTitle)
        btnBack?.setOnClickListener(this)
    }

    /**
     * Relies on the views found in initView; any that are still null make the null-checked calls
     * below do nothing.
     */
    override fun initData() {
        val bundle = intent.extras
        // The fallback 1 applies only when the intent carries no extras at all.
        mcode = bundle?.getInt("index") ?: 1
        if (mcode == 1) {
            tvTitle?.text = getString(R.string.tips_new)
            rvList?.setNestedScrollingEnabled(false)
            rvList?.layoutManager = GridLayoutManager(this, 3)
            hotAdapter = BaseNotEmptyRecyclerAdapter(officialSongList, R.layout.view_home_hot_recom, object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val linContent = viewHolder.getCurrentView<LinearLayout>(R.id.linContent)
                    val linNum = viewHolder.getCurrentView<LinearLayout>(R.id.linNum)
                    val imgCp = viewHolder.getCurrentView<ImageView>(R.id.imgCp)
                    val asImg = viewHolder.getCurrentView<ImageView>(R.id.asImg)
                    val imgTag = viewHolder.getCurrentView<ImageView>(R.id.imgTag)

                    // Reset on every bind because row views are recycled; the price branches below
                    // hide imgTag again where needed.
                    linNum.visibility = View.VISIBLE
                    imgTag.visibility = View.VISIBLE
                    val tvNum = viewHolder.getCurrentView<TextView>(R.id.tvNum)
                    val tvPlayNum = viewHolder.getCurrentView<TextView>(R.id.tvPlayNum)
                    val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                    val tvSinger = viewHolder.getCurrentView<TextView>(R.id.tvSinger)
                    val linBuyNum = viewHolder.getCurrentView<LinearLayout>(R.id.linBuyNum)

                    // A CD item of type "5" takes priority over priceType and shows the CD tag
                    // with its buy count.
                    val isCd = officialSongList[position].isCd
                    if (isCd != null && isCd == 1 && officialSongList[position].type == "5") {
                        imgTag.visibility = View.VISIBLE
                        linBuyNum.visibility = View.VISIBLE
                        imgTag.setImageResource(R.drawable.table_qmcd)
                        val currNum = officialSongList[position].buyNum
                        // A null buyNum prints "0"; for example, buyNum 42 prints "42".
                        tvNum.text = String.format("%s", (currNum ?: 0))
                    } else {
                        val priceType = officialSongList[position].priceType

                        // priceType 0 hides tag and count (the image set here is not shown); 1
                        // shows the VIP tag only; 2 or 3 show the paid tag with the buy count;
                        // null or any other value hides both.
                        if (priceType != null && priceType == 0) {
                            imgTag.visibility = View.GONE
                            linBuyNum.visibility = View.GONE
                            imgTag.setImageResource(R.drawable.table_qmcd)
                        } else if (priceType != null && priceType == 1) {
                            imgTag.visibility = View.VISIBLE
                            linBuyNum.visibility = View.GONE
                            imgTag.setImageResource(R.mipmap.table_vip)
                        } else if (priceType != null && (priceType == 2 || priceType == 3)) {
                            imgTag.visibility = View.VISIBLE
                            linBuyNum.visibility = View.VISIBLE
                            imgTag.setImageResource(R.mipmap.table_ff)
                            val currNum = officialSongList[position].buyNum
                            tvNum.text = String.format("%s", (currNum ?: 0))
                        } else {
                            imgTag.visibility = View.GONE
                            linBuyNum.visibility = View.GONE
                        }
                    }


                    // The extra imgCp marker appears only for type "5", whatever the price.
                    if (officialSongList[position].type == "5") {
                        imgCp.visibility = View.VISIBLE
                    } else {
                        imgCp.visibility = View.GONE
                    }
                    ImageLoader.showImageAnim(this@ModeMusicListActivity, officialSongList[position].musicImg, asImg)
                    tvPlayNum.text = AppUtils.formatPlayNum(officialSongList[position].playNum)
                    // Names follow the app language: the traditional-Chinese fields fall back to
                    // the default ones when null, the English name falls back when null or empty,
                    // and the singer is never taken from an English field.
                    if (AppUtils.isZw()) {
                        tvName.text = officialSongList[position].nameZw ?: officialSongList[position].name
                        tvSinger.text = officialSongList[position].singerNameZw ?: officialSongList[position].singerName
                    } else if (AppUtils.isEn()) {
                        tvName.text = if (!TextUtils.isEmpty(officialSongList[position].nameEn)) officialSongList[position].nameEn else officialSongList[position].name
                        tvSinger.text = officialSongList[position].singerName
                    } else {
                        tvName.text = officialSongList[position].name
                        tvSinger.text = officialSongList[position].singerName
                    }
                    // The item is looked up at click time by the bound position, so it is whatever
                    // the list holds at that index then.
                    linContent.setOnClickListener {
                        if (officialSongList[position].type == "5") {
                            // Type "5" items go to PlayObjUtils with "5" and all others with "0";
                            // the closure gets this activity and the position.
                            PlayObjUtils.getPlay(officialSongList[position], "5", ModeMusicListActivityInitDataOnItemViewBindingClosure1x1x1(this@ModeMusicListActivity, position))
                        } else {
                            PlayObjUtils.getPlay(officialSongList[position], "0", ModeMusicListActivityInitDataOnItemViewBindingClosure1x1x2(this@ModeMusicListActivity, position))
                        }
                    }
                }
            })
            rvList?.adapter = hotAdapter
            rvList?.isFocusable = false
        } else if (mcode == 3) {
            tvTitle?.text = getString(R.string.tips_official_collect)
            rvList?.setNestedScrollingEnabled(false)
            rvList?.layoutManager = GridLayoutManager(this, 2)
            albumAdapter = BaseNotEmptyRecyclerAdapter(officialSongList, R.layout.view_home_recom_album_list3, object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val clContent = viewHolder.getCurrentView<ConstraintLayout>(R.id.clContent)
                    val asImg = viewHolder.getCurrentView<RoundedImageView>(R.id.asImg)
                    val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                    val tvSinger = viewHolder.getCurrentView<TextView>(R.id.tvSinger)
                    val linNum = viewHolder.getCurrentView<LinearLayout>(R.id.linNum)
                    val imgTag = viewHolder.getCurrentView<ImageView>(R.id.imgTag)
                    val tvPlayNum = viewHolder.getCurrentView<TextView>(R.id.tvPlayNum)
                    linNum.visibility = View.VISIBLE
                    imgTag.visibility = View.VISIBLE
                    // A new LinearLayout.LayoutParams is applied on every bind: 10dp top margin,
                    // 20dp right margin, centered.
                    val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.setMargins(0, SizeUtils.dp2px(10f), SizeUtils.dp2px(20f), 0)
                    layoutParams.gravity = Gravity.CENTER
                    clContent.setLayoutParams(layoutParams)
                    ImageLoader.showImage(this@ModeMusicListActivity, officialSongList[position].musicImg, R.drawable.bg_img_def, asImg)
                    val isCd = officialSongList[position].isCd
                    // Unlike the three-column grid, isCd == 1 shows the CD tag for any type, and
                    // only priceType 1 and 2 get a tag; 3, 0, null and others hide it.
                    if (isCd != null && isCd == 1) {
                        imgTag.visibility = View.VISIBLE
                        imgTag.setImageResource(R.drawable.table_qmcd)
                    } else {
                        val priceType = officialSongList[position].priceType

                        if (priceType != null && priceType == 1) {
                            imgTag.visibility = View.VISIBLE
                            imgTag.setImageResource(R.mipmap.table_vip)
                        } else if (priceType != null && priceType == 2) {
                            imgTag.visibility = View.VISIBLE
                            imgTag.setImageResource(R.mipmap.table_ff)
                        } else {
                            imgTag.visibility = View.GONE
                        }
                    }

                    tvPlayNum.text = AppUtils.formatPlayNum(officialSongList[position].playNum)
                    if (AppUtils.isZw()) {
                        tvName.text = officialSongList[position].nameZw ?: officialSongList[position].name
                        tvSinger.text = officialSongList[position].singerNameZw ?: officialSongList[position].singerName
                    } else if (AppUtils.isEn()) {
                        tvName.text = if (!TextUtils.isEmpty(officialSongList[position].nameEn)) officialSongList[position].nameEn else officialSongList[position].name
                        tvSinger.text = officialSongList[position].singerName
                    } else {
                        tvName.text = officialSongList[position].name
                        tvSinger.text = officialSongList[position].singerName
                    }
                    // The album click closure receives this activity and the row position.
                    clContent.setOnClickListener(ModeMusicListActivityInitDataOnItemViewBindingClosure3x1(this@ModeMusicListActivity, position))
                }
            })
            rvList?.adapter = albumAdapter
            rvList?.isFocusable = false
        } else if (mcode == 2) {
            tvTitle?.text = getString(R.string.tips_hot)
            rvList?.setNestedScrollingEnabled(false)
            // Mode 2 is a plain vertical list rather than a grid.
            rvList?.layoutManager = LinearLayoutManager(this)
            officialSongAdapter = BaseNotEmptyRecyclerAdapter(officialSongList, R.layout.view_official_song_list, object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val asImg = viewHolder.getCurrentView<ImageView>(R.id.asImg)
                    val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                    val tvNum = viewHolder.getCurrentView<TextView>(R.id.tvPlayNum)
                    val clAdd2Sheet = viewHolder.getCurrentView<RelativeLayout>(R.id.clAdd2Sheet)
                    val cbStatus = viewHolder.getCurrentView<CheckBox>(R.id.cbStatus)
                    val music = officialSongList[position]
                    // 加载图片
                    ImageLoader.showImage(this@ModeMusicListActivity, officialSongList[position].musicImg, asImg)
                    when {
                        AppUtils.isZw() -> // 中文繁体
                            tvName.text = music.nameZw ?: (music.name ?: "")
                        AppUtils.isEn() -> // 英文
                            tvName.text = if (!TextUtils.isEmpty(music.nameEn)) music.nameEn else music.name
                        else -> // 简体
                            tvName.text = music.name ?: ""
                    }
                    // The formatted play count is inserted into the tips_play_num_2 format string.
                    tvNum.text = String.format(AppUtils.getString(R.string.tips_play_num_2), AppUtils.formatPlayNum(officialSongList[position].playNum))
                    val isInFavoriteSheet = officialSongList[position].isInFavoriteSheet
                    // Checked only when isInFavoriteSheet is exactly 1; null or other values clear
                    // it, which also resets recycled rows.
                    cbStatus.isChecked = isInFavoriteSheet != null && isInFavoriteSheet == 1
                    val clContent = viewHolder.getCurrentView<ConstraintLayout>(R.id.clContent)
                    clContent.setOnClickListener(ModeMusicListActivityInitDataOnItemViewBindingClosure2x2(this@ModeMusicListActivity, position))
                    clAdd2Sheet.setOnClickListener {
                        // Nothing happens unless isLogin2Jump returns true.
                        if (AppUtils.isLogin2Jump()) {
                            val inFavoriteSheet = officialSongList[position].isInFavoriteSheet
                            // Decides from the item's isInFavoriteSheet, not from the checkbox:
                            // any value but 1 sends an add, 1 sends a remove.
                            if (inFavoriteSheet == null || inFavoriteSheet != 1) {
                                // 没加入到收藏列表
                                addToSheet(officialSongList[position], cbStatus)
                            } else {
                                delToSheet(officialSongList[position], cbStatus)
                            }
                        }
                    }
                }
            })
            rvList?.adapter = officialSongAdapter
            rvList?.isFocusable = false
        }

        // Pull-to-refresh reloads from page 1; load-more asks for the next page; both use the mode
        // code as orderBy.
        refresh?.setOnRefreshListener { getMusicList(mcode, false) }
        refresh?.setOnLoadMoreListener { getMusicList(mcode, true) }
        // First fetch, done as a refresh so the list starts empty at page 1.
        getMusicList(mcode, false)
    }

    /**
     * Sends the remove request for the item's id; a null music or id is sent as the text "null"
     * because toString is called on the nullable value. The closure gets the music, the checkbox
     * and the activity on top when the request is sent.
     */
    private fun delToSheet(music: Music?, cbStatus: CheckBox) {
        HttpRequest.send(
            HttpManager.request().delToSheet(music?.id.toString(), null),
            ModeMusicListActivityDelToSheetClosure(music, cbStatus, ActivityUtils.getTopActivity())
        )
    }

    /**
     * Same pattern as delToSheet but calls addToSheet; both pass null as the second request
     * argument.
     */
    private fun addToSheet(music: Music?, cbStatus: CheckBox) {
        HttpRequest.send(
            HttpManager.request().addToSheet(music?.id.toString(), null),
            ModeMusicListActivityAddToSheetClosure(music, cbStatus, ActivityUtils.getTopActivity())
        )
    }

    /**
     * Same pattern as addToSheet but calls collect with the fixed second argument "4".
     */
    private fun collect(music: Music?, cbStatus: CheckBox) {
        HttpRequest.send(
            HttpManager.request().collect(music?.id.toString(), "4"),
            ModeMusicListActivityCollectClosure(music, cbStatus, ActivityUtils.getTopActivity())
        )
    }

    /**
     * Example: the first load and any refresh send pageNum 1, and two load-mores after that send 2
     * and then 3. A refresh empties the list and notifies the adapter before sending, so the old
     * rows are gone while the request runs.
     */
    private fun getMusicList(type: Int, isLoad: Boolean) {
        if (isLoad) {
            pageNum += 1
        } else {
            officialSongList.clear()
            rvList?.adapter?.notifyDataSetChanged()
            pageNum = 1
        }
        // All three keys are rewritten on every call, so the map always holds the current mode,
        // page and the default page size from PageBean.
        paramMap["orderBy"] = type.toString()
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defSize.toString()
        // The response closure receives this activity and the mode code.
        HttpRequest.send(HttpManager.request().getVipMusicList(paramMap), ModeMusicListActivityGetMusicListClosure(this, type))
    }

    /**
     * Layout resource for this screen, handed to the base activity.
     */
    override fun layoutID(): Int {
        return R.layout.activity_mode_music_list
    }
}
