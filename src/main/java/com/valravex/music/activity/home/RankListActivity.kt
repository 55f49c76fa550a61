/*
 * Shows three music ranking lists on one screen and fills all of them from a single network
 * request. initView looks up the views and makes the activity the click listener for the back
 * button and the three header areas. initData sets up one RecyclerView and adapter for each of
 * rank1List, rank2List and rank3List, and only then calls getRankList. When the response arrives,
 * getRankList refills those lists from newList, popList and raiseList and refreshes the adapters.
 * It also loads each list's first cover into the matching header background, and clicking a header
 * opens RankingMoreActivity with type 1, 2 or 3.
 */
package com.valravex.music.activity.home

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.music.RankingMoreActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils

/**
 * Handles its own clicks through IClickListener, so every view registered in initView is routed to
 * onClickView by its id.
 */
class RankListActivity : BaseActivity(), IClickListener {

    /**
     * View fields stay null until initView assigns them, and most later uses go through ?. so a
     * missing view is skipped silently.
     */
    var titleView: TitleView? = null
    var btnBack: RelativeLayout? = null

    /**
     * The number in each name ties the pieces together: rvMusicN, rlTopN, imgBgN, rankNList and
     * rankNAdapter all serve ranking N.
     */
    var rvMusic1: RecyclerView? = null
    var rvMusic2: RecyclerView? = null
    var rvMusic3: RecyclerView? = null

    /**
     * Header areas for each ranking; onClickView turns a click on rlTopN into a
     * RankingMoreActivity launch with type N.
     */
    var rlTop1: RelativeLayout? = null
    var rlTop2: RelativeLayout? = null
    var rlTop3: RelativeLayout? = null

    /**
     * Header backgrounds, filled in getRankList with the cover of the first entry of the matching
     * list.
     */
    var imgBg1: RoundedImageView? = null
    var imgBg2: RoundedImageView? = null
    var imgBg3: RoundedImageView? = null

    /**
     * Backing lists that are handed to the adapters and read by position in the bind callbacks;
     * getRankList refills them in place with clear and addAll, so the same list objects are kept.
     */
    internal val rank1List = arrayListOf<Music>()
    internal val rank2List = arrayListOf<Music>()
    internal val rank3List = arrayListOf<Music>()

    /**
     * Adapters stay null until initData runs, which is why getRankList reaches them through ?.
     * when it refreshes.
     */
    private var rank1Adapter: BaseRecyclerAdapter<Music>? = null
    private var rank2Adapter: BaseRecyclerAdapter<Music>? = null
    private var rank3Adapter: BaseRecyclerAdapter<Music>? = null

    override fun layoutID(): Int {
        return R.layout.fragment_rank_list
    }

    override fun initView() {
        titleView = findViewById(R.id.titleView)
        // titleView must be found before this call, and the !! throws if the layout has no view
        // with that id.
        MyBarUtils.setTitleRL(this, true, titleView!!)
        btnBack = findViewById(R.id.btnBack)
        rvMusic1 = findViewById(R.id.rvMusic1)
        rvMusic2 = findViewById(R.id.rvMusic2)
        rvMusic3 = findViewById(R.id.rvMusic3)
        rlTop1 = findViewById(R.id.rlTop1)
        rlTop2 = findViewById(R.id.rlTop2)
        rlTop3 = findViewById(R.id.rlTop3)
        imgBg1 = findViewById(R.id.imgBg1)
        imgBg2 = findViewById(R.id.imgBg2)
        imgBg3 = findViewById(R.id.imgBg3)

        // All four listeners point at this activity, and onClickView tells the clicks apart by
        // view id.
        btnBack?.setOnClickListener(this)
        rlTop1?.setOnClickListener(this)
        rlTop2?.setOnClickListener(this)
        rlTop3?.setOnClickListener(this)
    }

    override fun initData() {
        // Nested scrolling is turned off for each list, so these RecyclerViews do not take part in
        // nested scrolling with a scrolling parent.
        rvMusic1?.isNestedScrollingEnabled = false
        rvMusic1?.layoutManager = LinearLayoutManager(this)
        rvMusic2?.isNestedScrollingEnabled = false
        rvMusic2?.layoutManager = LinearLayoutManager(this)
        rvMusic3?.isNestedScrollingEnabled = false
        rvMusic3?.layoutManager = LinearLayoutManager(this)

        // Adapter for the first ranking; each row inflates view_ranking_music_list and is filled
        // by the listener below.
        rank1Adapter =
            BaseRecyclerAdapter(
                rank1List,
                R.layout.view_ranking_music_list,
                object : OnBindViewListener {
                    // Reads rank1List[position] directly, so the list must not change size without
                    // the adapter being notified, or the index may go out of range.
                    override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                        val linMusic: LinearLayout =
                            viewHolder.getCurrentView(R.id.linMusic) as LinearLayout
                        val roundedImageView: RoundedImageView =
                            viewHolder.getCurrentView(R.id.ivCoverIcons) as RoundedImageView
                        val tvIndex: TextView = viewHolder.getCurrentView(R.id.tvIndex) as TextView
                        val tvPlayNum: TextView =
                            viewHolder.getCurrentView(R.id.tvPlayNum) as TextView
                        val tvTitle: TextView =
                            viewHolder.getCurrentView(R.id.tvTitle) as TextView
                        val tvSinger: TextView =
                            viewHolder.getCurrentView(R.id.tvSinger) as TextView
                        // The rank number is one-based: position 0 shows "1" and position 9 shows
                        // "10".
                        tvIndex.text = (position + 1).toString()
                        // Only this first list passes bg_img_def as a placeholder; lists 2 and 3
                        // call the overload without one.
                        ImageLoader.showImage(
                            this@RankListActivity,
                            rank1List[position].musicImg,
                            R.drawable.bg_img_def,
                            roundedImageView
                        )
                        // The play count is turned into display text by AppUtils.formatPlayNum,
                        // and the "%s" format passes that text through unchanged.
                        tvPlayNum.text = String.format(
                            "%s",
                            AppUtils.formatPlayNum(rank1List[position].playNum)
                        )
                        // Title and singer depend on the language check. In the Zw branch, ?:
                        // falls back to name only when nameZw is null, so an empty nameZw is shown
                        // as empty. In the En branch, TextUtils.isEmpty falls back for both null
                        // and empty nameEn. For example, a singer "Ann" is shown as " - Ann".
                        if (AppUtils.isZw()) {
                            tvTitle.text =
                                rank1List[position].nameZw ?: rank1List[position].name
                            tvSinger.text = String.format(
                                " - %s",
                                rank1List[position].singerNameZw
                                    ?: rank1List[position].singerName
                            )
                        } else if (AppUtils.isEn()) {
                            // The English branch and the default branch both use singerName, since
                            // there is no English singer field here.
                            tvTitle.text =
                                if (!TextUtils.isEmpty(rank1List[position].nameEn)) rank1List[position].nameEn else rank1List[position].name
                            tvSinger.text =
                                String.format(" - %s", rank1List[position].singerName)
                        } else {
                            tvTitle.text = rank1List[position].name
                            tvSinger.text =
                                String.format(" - %s", rank1List[position].singerName)
                        }

                        // A new listener is attached on every bind and captures the current
                        // position, so a recycled row never keeps the position of the item it
                        // showed before.
                        linMusic.setOnClickListener(
                            RankListActivityInitDataOnItemViewBindingClosure1x1(this@RankListActivity, position)
                        )
                    }

                })
        rvMusic1?.adapter = rank1Adapter
        // Turns off focus on the list itself.
        rvMusic1?.isFocusable = false

        // Same row binding as the first list, but over rank2List and with no placeholder image.
        rank2Adapter =
            BaseRecyclerAdapter(
                rank2List,
                R.layout.view_ranking_music_list,
                object : OnBindViewListener {
                    // Indexes rank2List by position, so it depends on rank2Adapter being notified
                    // after each refill.
                    override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                        val linMusic: LinearLayout =
                            viewHolder.getCurrentView(R.id.linMusic) as LinearLayout
                        val roundedImageView: RoundedImageView =
                            viewHolder.getCurrentView(R.id.ivCoverIcons) as RoundedImageView
                        val tvIndex: TextView = viewHolder.getCurrentView(R.id.tvIndex) as TextView
                        val tvPlayNum: TextView =
                            viewHolder.getCurrentView(R.id.tvPlayNum) as TextView
                        val tvTitle: TextView =
                            viewHolder.getCurrentView(R.id.tvTitle) as TextView
                        val tvSinger: TextView =
                            viewHolder.getCurrentView(R.id.tvSinger) as TextView
                        tvIndex.text = (position + 1).toString()
                        ImageLoader.showImage(
                            this@RankListActivity,
                            rank2List[position].musicImg,
                            roundedImageView
                        )
                        tvPlayNum.text = String.format(
                            "%s",
                            AppUtils.formatPlayNum(rank2List[position].playNum)
                        )
                        if (AppUtils.isZw()) {
                            tvTitle.text =
                                rank2List[position].nameZw ?: rank2List[position].name
                            tvSinger.text = String.format(
                                " - %s",
                                rank2List[position].singerNameZw
                                    ?: rank2List[position].singerName
                            )
                        } else if (AppUtils.isEn()) {
                            tvTitle.text =
                                if (!TextUtils.isEmpty(rank2List[position].nameEn)) rank2List[position].nameEn else rank2List[position].name
                            tvSinger.text =
                                String.format(" - %s", rank2List[position].singerName)
                        } else {
                            tvTitle.text = rank2List[position].name
                            tvSinger.text =
                                String.format(" - %s", rank2List[position].singerName)
                        }

                        // The closure for list 2 receives the activity and this row's position.
                        linMusic.setOnClickListener(
                            RankListActivityInitDataOnItemViewBindingClosure2x1(this@RankListActivity, position)
                        )
                    }

                })
        rvMusic2?.adapter = rank2Adapter
        rvMusic2?.isFocusable = false

        // Third ranking, built the same way over rank3List and filled from raiseList.
        rank3Adapter =
            BaseRecyclerAdapter(
                rank3List,
                R.layout.view_ranking_music_list,
                object : OnBindViewListener {
                    // Indexes rank3List by position, following the same size rule as the other two
                    // lists.
                    override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                        val linMusic: LinearLayout =
                            viewHolder.getCurrentView(R.id.linMusic) as LinearLayout
                        val roundedImageView: RoundedImageView =
                            viewHolder.getCurrentView(R.id.ivCoverIcons) as RoundedImageView
                        val tvIndex: TextView = viewHolder.getCurrentView(R.id.tvIndex) as TextView
                        val tvPlayNum: TextView =
                            viewHolder.getCurrentView(R.id.tvPlayNum) as TextView
                        val tvTitle: TextView =
                            viewHolder.getCurrentView(R.id.tvTitle) as TextView
                        val tvSinger: TextView =
                            viewHolder.getCurrentView(R.id.tvSinger) as TextView
                        tvIndex.text = (position + 1).toString()
                        ImageLoader.showImage(
                            this@RankListActivity,
                            rank3List[position].musicImg,
                            roundedImageView
                        )
                        tvPlayNum.text = String.format(
                            "%s",
                            AppUtils.formatPlayNum(rank3List[position].playNum)
                        )
                        if (AppUtils.isZw()) {
                            tvTitle.text =
                                rank3List[position].nameZw ?: rank3List[position].name
                            tvSinger.text = String.format(
                                " - %s",
                                rank3List[position].singerNameZw
                                    ?: rank3List[position].singerName
                            )
                        } else if (AppUtils.isEn()) {
                            tvTitle.text =
                                if (!TextUtils.isEmpty(rank3List[position].nameEn)) rank3List[position].nameEn else rank3List[position].name
                            tvSinger.text =
                                String.format(" - %s", rank3List[position].singerName)
                        } else {
                            tvTitle.text = rank3List[position].name
                            tvSinger.text =
                                String.format(" - %s", rank3List[position].singerName)
                        }

                        linMusic.setOnClickListener(
                            RankListActivityInitDataOnItemViewBindingClosure3x1(this@RankListActivity, position)
                        )
                    }

                })
        rvMusic3?.adapter = rank3Adapter
        rvMusic3?.isFocusable = false

        // The request is sent only after all three adapters exist, so the notify calls in
        // getRankList do not fall on a null adapter.
        getRankList()

    }

    /**
     * One call to getRankHomeList supplies all three rankings in a single BaseBean.
     */
    private fun getRankList() {
        HttpRequest.send(
            HttpManager.request().getRankHomeList(),
            object : BaseObservableSubscriber<ResultBean<BaseBean<Music>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<Music>>) {
                    t.run {
                        // When isSuccess() is false, nothing is changed and the server's msg is
                        // shown as a toast.
                        if (isSuccess()) {
                            this.data?.apply {
                                // Each list is replaced only when its field is non-null. A null
                                // field keeps the old rows, while an empty list clears them.
                                this.newList?.run {
                                    rank1List.clear()
                                    rank1List.addAll(this)
                                    rank1Adapter?.notifyDataSetChanged()
                                }
                                this.popList?.run {
                                    rank2List.clear()
                                    rank2List.addAll(this)
                                    rank2Adapter?.notifyDataSetChanged()
                                }
                                this.raiseList?.run {
                                    rank3List.clear()
                                    rank3List.addAll(this)
                                    rank3Adapter?.notifyDataSetChanged()
                                }
                            }
                            // Each header image comes from the list as it stands after the update.
                            // An empty list leaves imgBgN untouched, so a list kept because its
                            // field was null still shows its earlier cover.
                            if (rank1List.isNotEmpty()) {
                                ImageLoader.showImage(
                                    this@RankListActivity,
                                    rank1List[0].musicImg,
                                    R.drawable.bg_img_def,
                                    imgBg1
                                )
                            }
                            if (rank2List.isNotEmpty()) {
                                ImageLoader.showImage(
                                    this@RankListActivity,
                                    rank2List[0].musicImg,
                                    R.drawable.bg_img_def,
                                    imgBg2
                                )
                            }
                            if (rank3List.isNotEmpty()) {
                                ImageLoader.showImage(
                                    this@RankListActivity,
                                    rank3List[0].musicImg,
                                    R.drawable.bg_img_def,
                                    imgBg3
                                )
                            }
                        } else {
                            ToastUtils.showShort(msg)
                        }
                    }
                }

                // A transport or parse failure only shows the error text, and the lists keep
                // whatever they held before.
                override fun onFailed(str: String?) {
                    ToastUtils.showShort(str)
                }

            })
    }

    /**
     * A null view gives a null id, which matches no branch, so the click is ignored.
     */
    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            // The type extra (1, 2 or 3) matches the header number, and RankingMoreActivity reads
            // it to know which ranking to show.
            R.id.rlTop1 -> {
                startActivity(Intent(this, RankingMoreActivity::class.java).putExtra("type", 1))
            }
            R.id.rlTop2 -> {
                startActivity(Intent(this, RankingMoreActivity::class.java).putExtra("type", 2))
            }
            R.id.rlTop3 -> {
                startActivity(Intent(this, RankingMoreActivity::class.java).putExtra("type", 3))
            }
        }
    }

}
