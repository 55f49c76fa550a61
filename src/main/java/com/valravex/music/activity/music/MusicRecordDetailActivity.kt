/*
 * Shows the detail screen for one record: it reads a record id from the launching intent, fetches
 * the record through HttpManager, and fills a collapsing header, a vertical track list and a
 * horizontal row of recommended records from the result. initView builds the two adapters over the
 * mutable musicList and likeList, plus the share and track-menu popups; initData then starts the
 * request, and updateInfo replaces the list contents and notifies the adapters when the response
 * arrives. recordData holds the loaded record and is read later by the collapsed title, the share
 * button and the intro and user links, so those see null fields until the request succeeds. Title,
 * singer and intro text is picked per language through AppUtils.isZw() and AppUtils.isEn().
 */
package com.valravex.music.activity.music

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.WebActivity
import com.valravex.music.activity.detail.EvaluateListActivity
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.bean.Music
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupMusicDetail
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.AppBarStateChangeListener
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.RegexUtils
import kotlinx.android.synthetic.main.activity_music_record_detail.*

class MusicRecordDetailActivity : BaseActivity(), IClickListener {
    // Stays empty until initView reads the "id" extra; a missing extra also leaves it empty, and
    // that empty id is still sent by getRecordDetail and the evaluate link.
    var recordId = ""
    // Backing lists are handed to the adapters by reference, so updateInfo clears and refills them
    // in place instead of replacing them.
    val musicList = ArrayList<Music>()
    val likeList = ArrayList<Music>()
    // Position of the track whose more button was tapped last; the popup menu handler reads
    // musicList at this index, so it must be set before the popup is shown.
    private var selectIndex = 0
    private var musicAdapter: BaseRecyclerAdapter<Music>? = null
    private var likeAdapter: BaseRecyclerAdapter<Music>? = null
    private var popupShare: PopupShare2? = null
    private var popupMusicDetail: PopupMusicDetail? = null
    // Null until getRecordDetail succeeds with non-null data.
    private var recordData: Music? = null
    override fun layoutID(): Int = R.layout.activity_music_record_detail

    override fun initView() {
        MyBarUtils.setTitleRL(this, false, titleView)
        // Must run before initData, because getRecordDetail reads recordId.
        recordId = intent.extras?.getString("id") ?: ""
        // Nested scrolling is turned off on both lists, so they do not dispatch nested scroll
        // events and do not scroll independently.
        rvMusicList.isNestedScrollingEnabled = false
        rvMusicList.layoutManager = LinearLayoutManager(this)
        rvLike.isNestedScrollingEnabled = false
        rvLike.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Switches the header between two looks: only the fully collapsed state gets a white
        // scrim, the dark back icon and a title; expanded and every other state fall back to a
        // transparent scrim, the white icon and no title.
        appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State?) {
                // Posting defers the view changes until after the offset callback has returned.
                appBarLayout.post {
                    when (state) {
                        State.EXPANDED -> {
                            collapsing_toolbar.setContentScrimResource(R.color.transparent)
                            titleView.imgBack.setImageResource(R.mipmap.icon_return_white)
                            titleView.tvTitle.text = ""
                        }
                        State.COLLAPSED -> {
                            collapsing_toolbar.setContentScrimResource(R.color.white)
                            titleView.imgBack.setImageResource(R.mipmap.icon_return)
                            if (AppUtils.isZw()) {
                                // In the isZw branch the fallback to name happens only when nameZw
                                // is null, while the isEn branch also falls back when nameEn is
                                // empty.
                                titleView.tvTitle.text = recordData?.nameZw ?: recordData?.name
                            } else if (AppUtils.isEn()) {
                                titleView.tvTitle.text =
                                    if (!TextUtils.isEmpty(recordData?.nameEn)) recordData?.nameEn else recordData?.name
                            } else {
                                titleView.tvTitle.text = recordData?.name
                            }
                        }
                        else -> {
                            collapsing_toolbar.setContentScrimResource(R.color.transparent)
                            titleView.imgBack.setImageResource(R.mipmap.icon_return_white)
                            titleView.tvTitle.text = ""
                        }
                    }
                }
            }
        })
        // Binds each track row from musicList[position]; every visible property is set on every
        // bind, so a recycled row keeps nothing from its previous track.
        musicAdapter = BaseRecyclerAdapter(musicList, R.layout.view_search_music_list, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val linMusicContent = viewHolder.getCurrentView<LinearLayout>(R.id.linMusicContent)
                val rlMore = viewHolder.getCurrentView<RelativeLayout>(R.id.rlMore)
                val rlPlay = viewHolder.getCurrentView<RelativeLayout>(R.id.rlPlay)
                val tvMusicAlbum = viewHolder.getCurrentView<TextView>(R.id.tvMusicAlbum)
                val tvMusicTitle = viewHolder.getCurrentView<TextView>(R.id.tvMusicTitle)
                if (AppUtils.isZw()) {
                    tvMusicTitle.text = musicList[position].nameZw ?: musicList[position].name
                    // The second line is just the singer when there is no album name, otherwise
                    // "singer•album"; for example singer "A" and album "B" give "A•B".
                    if (TextUtils.isEmpty(musicList[position].albumNameZw)) {
                        tvMusicAlbum.text =
                            String.format("%s", musicList[position].singerNameZw ?: musicList[position].singerName)
                    } else {
                        tvMusicAlbum.text = String.format(
                            "%s•%s",
                            musicList[position].singerNameZw ?: musicList[position].singerName,
                            musicList[position].albumNameZw ?: musicList[position].albumName
                        )
                    }
                } else if (AppUtils.isEn()) {
                    tvMusicTitle.text =
                        if (!TextUtils.isEmpty(musicList[position].nameEn)) musicList[position].nameEn else musicList[position].name
                    if (TextUtils.isEmpty(musicList[position].albumName)) {
                        tvMusicAlbum.text = String.format("%s", musicList[position].singerName)
                    } else {
                        tvMusicAlbum.text =
                            String.format("%s•%s", musicList[position].singerName, musicList[position].albumName)
                    }
                } else {
                    tvMusicTitle.text = musicList[position].name
                    if (TextUtils.isEmpty(musicList[position].albumName)) {
                        tvMusicAlbum.text = String.format("%s", musicList[position].singerName)
                    } else {
                        tvMusicAlbum.text =
                            String.format("%s•%s", musicList[position].singerName, musicList[position].albumName)
                    }
                }
                // The play button is shown only when mv is exactly 1; any other value, null
                // included, hides it.
                if (musicList[position].mv == 1) {
                    rlPlay.visibility = View.VISIBLE
                } else {
                    rlPlay.visibility = View.GONE
                }
                // priceType 1, 2 and 3 each put a different left icon on the album line (icon_vip,
                // icon_ff, icon_ffzj); any other value clears the icon so a recycled row does not
                // keep it.
                when (musicList[position].priceType) {
                    1 -> {
                        tvMusicAlbum.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                this@MusicRecordDetailActivity,
                                R.mipmap.icon_vip
                            ), null, null, null
                        )
                    }
                    2 -> {
                        tvMusicAlbum.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                this@MusicRecordDetailActivity,
                                R.mipmap.icon_ff
                            ), null, null, null
                        )
                    }
                    3 -> {
                        tvMusicAlbum.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(
                                this@MusicRecordDetailActivity,
                                R.mipmap.icon_ffzj
                            ), null, null, null
                        )
                    }
                    else -> {
                        tvMusicAlbum.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                }
                // Both tap targets call PlayObjUtils.getPlay for the same track and differ only in
                // the string argument and the callback object, which receives this activity and
                // the bound position.
                linMusicContent.setOnClickListener {
                    PlayObjUtils.getPlay(
                        musicList[position],
                        "0",
                        MusicRecordDetailActivityInitViewOnItemViewBindingClosure2x1x1(
                            this@MusicRecordDetailActivity,
                            position
                        )
                    )
                }
                rlPlay.setOnClickListener {
                    PlayObjUtils.getPlay(
                        musicList[position],
                        "10",
                        MusicRecordDetailActivityInitViewOnItemViewBindingClosure2x2x1(
                            this@MusicRecordDetailActivity,
                            position
                        )
                    )
                }
                // Stores the position first so the popup's share and add actions later act on this
                // track.
                rlMore.setOnClickListener {
                    selectIndex = position
                    // The menu opens only when it exists and is not already showing; a tap while
                    // it is open does nothing.
                    if (popupMusicDetail != null && popupMusicDetail?.isShowing == false) {
                        popupMusicDetail?.updateInfo(musicList[position])
                        popupMusicDetail?.showPopupWindow()
                    }
                }
            }
        })
        rvMusicList.adapter = musicAdapter
        rvMusicList.isFocusable = false
        // Binds each recommended record card from likeList[position].
        likeAdapter = BaseRecyclerAdapter(likeList, R.layout.view_music_record_list, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val rlRecord = viewHolder.getCurrentView<RelativeLayout>(R.id.rlRecord)
                val flImg = viewHolder.getCurrentView<FrameLayout>(R.id.flImg)
                val imgImg = viewHolder.getCurrentView<RoundedImageView>(R.id.imgImg)
                val imgTag = viewHolder.getCurrentView<ImageView>(R.id.imgTag)
                val tvSendType = viewHolder.getCurrentView<TextView>(R.id.tvSendType)
                val tvRecordTitle = viewHolder.getCurrentView<TextView>(R.id.tvRecordTitle)
                val tvSingerName = viewHolder.getCurrentView<TextView>(R.id.tvSingerName)
                val tvBuyNum = viewHolder.getCurrentView<TextView>(R.id.tvBuyNum)
                val linBuyNum = viewHolder.getCurrentView<LinearLayout>(R.id.linBuyNum)
                // Cards are sized from the screen width: on a 1080 px wide screen the card is 378
                // px wide, with 10 dp top and bottom margins, and the cover frame is a 378 by 378
                // px square.
                rlRecord.layoutParams = LinearLayout.LayoutParams(
                    (ScreenUtils.getScreenWidth() * 0.35).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    this.setMargins(0, SizeUtils.dp2px(10f), 0, SizeUtils.dp2px(10f))
                }
                flImg.layoutParams = RelativeLayout.LayoutParams(
                    (ScreenUtils.getScreenWidth() * 0.35).toInt(),
                    (ScreenUtils.getScreenWidth() * 0.35).toInt()
                )
                // tvSendType and linBuyNum are reset to hidden on every bind so recycled cards
                // drop the state of an earlier record; only the priceType 2 branch shows them
                // again.
                tvSendType.visibility = View.GONE
                if (AppUtils.isZw()) {
                    tvRecordTitle.text = likeList[position].nameZw ?: likeList[position].name
                    tvSingerName.text = likeList[position].singerNameZw ?: likeList[position].singerName
                } else if (AppUtils.isEn()) {
                    tvRecordTitle.text =
                        if (!TextUtils.isEmpty(likeList[position].nameEn)) likeList[position].nameEn else likeList[position].name
                    tvSingerName.text = likeList[position].singerName
                } else {
                    tvRecordTitle.text = likeList[position].name
                    tvSingerName.text = likeList[position].singerName
                }
                ImageLoader.showImage(this@MusicRecordDetailActivity, likeList[position].img, imgImg)
                tvSendType.visibility = View.GONE
                linBuyNum.visibility = View.GONE
                // priceType 1 shows the table_vip tag; priceType 2 shows table_ff, the buy count
                // (0 when null) and, when recordType is 2, the send-type label; anything else
                // hides the tag.
                when (likeList[position].priceType) {
                    1 -> {
                        imgTag.visibility = View.VISIBLE
                        imgTag.setImageResource(R.mipmap.table_vip)
                    }
                    2 -> {
                        if (likeList[position].recordType == 2) {
                            tvSendType.visibility = View.VISIBLE
                        } else {
                            tvSendType.visibility = View.GONE
                        }
                        imgTag.visibility = View.VISIBLE
                        imgTag.setImageResource(R.mipmap.table_ff)
                        linBuyNum.visibility = View.VISIBLE
                        tvBuyNum.text = String.format("%s", (likeList[position].buyNum ?: 0))
                    }
                    else -> {
                        imgTag.visibility = View.GONE
                    }
                }
                // The listener object gets this activity and the bound position.
                rlRecord.setOnClickListener(
                    MusicRecordDetailActivityInitViewOnItemViewBindingClosure3x1(
                        this@MusicRecordDetailActivity,
                        position
                    )
                )
            }
        })
        rvLike.adapter = likeAdapter
        rvLike.isFocusable = false
        // Both popups are created once here and reused; the click handlers check them for null
        // before use.
        popupShare = PopupShare2(this)
        popupMusicDetail = PopupMusicDetail(this)
        // Handles the track menu's choices: 1 toggles the share popup for the selected track, 2
        // opens SongSheetAddActivity with that track's id as a string; any other value is ignored.
        popupMusicDetail?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                when (t) {
                    1 -> {
                        // The menu is dismissed before the share popup is shown, so only one popup
                        // is open at a time.
                        popupMusicDetail?.dismiss()
                        if (popupShare != null) {
                            if (popupShare?.isShowing == true) {
                                popupShare?.dismiss()
                            } else {
                                // The track share passes the same "2" type string as the record
                                // share button.
                                popupShare?.updateData("2", musicList[selectIndex])
                                popupShare?.showPopupWindow()
                            }
                        }
                    }
                    2 -> {
                        startActivity(
                            SongSheetAddActivity::class.java,
                            Bundle().apply {
                                putString("id", musicList[selectIndex].id.toString())
                            }
                        )
                        // Here the menu is dismissed after the new activity is started, whereas
                        // the share action dismisses it first.
                        popupMusicDetail?.dismiss()
                    }
                }
            }
        }
    }

    override fun initData() {
        // Shows a blurred placeholder at once; updateInfo later replaces it with the blurred
        // record cover.
        ImageLoader.showBlur(R.mipmap.welcome, imgBg)
        getRecordDetail()
        titleView.btnBack.setOnClickListener(this)
        tvToEvaluate.setOnClickListener(this)
        tvShare.setOnClickListener(this)
        tvIntro.setOnClickListener(this)
        linUser.setOnClickListener(this)
    }

    // Loads the record for recordId and hands it to updateInfo; a failed request or an
    // unsuccessful result only shows a toast with the message.
    fun getRecordDetail() {
        HttpRequest.send(HttpManager.request().getRecordDetail(recordId), object : BaseObservableSubscriber<ResultBean<Music>>() {
            override fun onSuccess(t: ResultBean<Music>) {
                // Skips the update when the activity is already finishing, so no views are filled
                // on a closing screen.
                if (isFinishing) return
                if (t.isSuccess) {
                    // A successful result with null data changes nothing and shows no message.
                    t.data?.let {
                        recordData = it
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

    // Fills the header views from the record; a null count is shown as "0", and a null record
    // leaves every text built from null values.
    private fun updateInfo(record: Music?) {
        ImageLoader.showBlur(record?.img, imgBg)
        ImageLoader.showImage(this@MusicRecordDetailActivity, record?.img, imgRecordCover)
        ImageLoader.showImage(this@MusicRecordDetailActivity, record?.singerHeadImg, imgSingerHead)
        tvPublishTime.text = AppUtils.splitTime(record?.publishTime)
        tvPlayNum.text = String.format("%s", (record?.playNum ?: 0))
        tvBuyNum.text = String.format("%s", (record?.buyNum ?: 0))
        tvToEvaluate.text = String.format("%s", (record?.commentNum ?: 0))
        if (AppUtils.isZw()) {
            tvRecordTitle.text = record?.nameZw ?: record?.name
            tvSingerName.text = record?.singerNameZw ?: record?.singerName
            // The intro line is the tips_intro string, a full-width colon and the intro run
            // through RegexUtils.replaceHtml; only the isZw branch uses introZw, falling back to
            // intro when it is null.
            tvIntro.text = String.format(
                resources.getString(R.string.tips_intro) + "：%s",
                RegexUtils.replaceHtml(record?.introZw ?: record?.intro)
            )
        }else if(AppUtils.isEn()){
            tvRecordTitle.text = if(TextUtils.isEmpty(record?.nameEn)) record?.name else record?.nameEn
            tvSingerName.text = record?.singerName
            tvIntro.text =
                String.format(resources.getString(R.string.tips_intro) + "：%s", RegexUtils.replaceHtml(record?.intro))
        } else {
            tvRecordTitle.text = record?.name
            tvSingerName.text = record?.singerName
            tvIntro.text =
                String.format(resources.getString(R.string.tips_intro) + "：%s", RegexUtils.replaceHtml(record?.intro))
        }
        // Each list is replaced only when the response carries it; a null musicList or
        // recommendList keeps whatever the list held before.
        record?.musicList?.let {
            musicList.clear()
            musicList.addAll(it)
            /**
             * notifyDataSetChanged is needed because the adapters hold these same list objects and
             * do not observe changes to them.
             */
            musicAdapter?.notifyDataSetChanged()
        }
        record?.recommendList?.let {
            likeList.clear()
            likeList.addAll(it)
            likeAdapter?.notifyDataSetChanged()
        }
    }

    // Dispatches the clicks registered in initData by view id; ids not listed are ignored.
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                onBackPressed()
            }
            // Acts as a toggle: a second tap while the share popup is open closes it instead of
            // reopening it.
            R.id.tvShare -> {
                if (popupShare != null) {
                    if (popupShare?.isShowing == true) {
                        popupShare?.dismiss()
                    } else {
                        // Passes recordData as it is, so a tap before the record has loaded shares
                        // a null record.
                        popupShare?.updateData("2", recordData)
                        popupShare?.showPopupWindow()
                    }
                }
            }
            R.id.linUser -> {
                startActivity(
                    PersonalMainActivity::class.java,
                    Bundle().apply {
                        // The user id comes from the loaded record and is null until the request
                        // succeeds.
                        putString("id", recordData?.userId)
                    }
                )
            }
            R.id.tvIntro -> {
                startActivity(
                    WebActivity::class.java,
                    Bundle().apply {
                        // The intro text falls back to an empty string in every branch; the title
                        // falls back to "" only in the default branch and may be null in the other
                        // two.
                        if (AppUtils.isZw()) {
                            putString("data", recordData?.introZw ?: recordData?.intro ?: "")
                            putString("title", recordData?.nameZw ?: recordData?.name)
                        } else if (AppUtils.isEn()) {
                            putString("data", recordData?.intro ?: "")
                            putString(
                                "title",
                                if (!TextUtils.isEmpty(recordData?.nameEn)) recordData?.nameEn else recordData?.name
                            )
                        } else {
                            putString("data", recordData?.intro ?: "")
                            putString("title", recordData?.name ?: "")
                        }
                    }
                )
            }
            // Opens the comment list with type 2 and the record id as fkId.
            R.id.tvToEvaluate -> {
                val bundle = Bundle().apply {
                    putInt("type", 2)
                    putString("fkId", recordId)
                }
                // The same bundle is also merged into this activity's own intent, so its extras
                // then include type and fkId next to the original id.
                intent.putExtras(bundle)
                startActivity(EvaluateListActivity::class.java, bundle)
            }
        }
    }
}
