/*
 * Shows three song rankings from one request, each in its own RecyclerView, and lets the user open
 * a longer list for each ranking. initView builds one BaseRecyclerAdapter per ranking over the
 * rank1List, rank2List and rank3List fields and keeps those list objects by reference. getRankList
 * later refills the same lists in place and notifies the adapters, so the fields must never be
 * replaced with new list objects. Row clicks go to closure objects that hold the activity and a
 * row position and read back from these lists. Header clicks go through onClickView, which passes
 * a type of 1, 2 or 3 to RankingMoreActivity.
 */
package com.valravex.music.activity.music

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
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
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_music_ranking.*

class MusicRankingActivity : BaseActivity(), IClickListener {

    // Null until initView assigns it; the safe calls in getRankList skip the refresh while an
    // adapter is still null.
    private var rank1Adapter: BaseRecyclerAdapter<Music>? = null
    private var rank2Adapter: BaseRecyclerAdapter<Music>? = null
    private var rank3Adapter: BaseRecyclerAdapter<Music>? = null
    // Row click closures read this list by the position they captured, so its order has to match
    // what the first RecyclerView is showing.
    internal val rank1List: ArrayList<Music> = ArrayList()
    val rank2List: ArrayList<Music> = ArrayList()
    val rank3List: ArrayList<Music> = ArrayList()

    // Adds nothing to the base behaviour; the per-view cases are handled in onClickView.
    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun layoutID(): Int {
        return R.layout.activity_music_ranking
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, titleView)

        // All three lists have nested scrolling turned off and each gets a vertical
        // LinearLayoutManager, since the default orientation is vertical.
        rvMusic1.isNestedScrollingEnabled = false
        rvMusic1.layoutManager = LinearLayoutManager(this)
        rvMusic2.isNestedScrollingEnabled = false
        rvMusic2.layoutManager = LinearLayoutManager(this)
        rvMusic3.isNestedScrollingEnabled = false
        rvMusic3.layoutManager = LinearLayoutManager(this)

        // 新歌榜
        rank1Adapter = BaseRecyclerAdapter(rank1List, R.layout.view_ranking_music_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val linMusic = viewHolder.getCurrentView(R.id.linMusic) as LinearLayout
                    val img = viewHolder.getCurrentView(R.id.img) as RoundedImageView
                    val tvIndex = viewHolder.getCurrentView(R.id.tvIndex) as TextView
                    val tvPlayNum = viewHolder.getCurrentView(R.id.tvPlayNum) as TextView
                    val tvName = viewHolder.getCurrentView(R.id.tvName) as TextView
                    val tvSingerName = viewHolder.getCurrentView(R.id.tvSingerName) as TextView

                    // The shown index is one-based, so the row at position 0 reads "1".
                    tvIndex.text = (position + 1).toString()

                    // Only this ranking passes bg_img_def as the placeholder for the cover; the
                    // other two use the overload without one.
                    ImageLoader.showImage(
                        this@MusicRankingActivity,
                        rank1List[position].musicImg,
                        R.drawable.bg_img_def,
                        img
                    )
                    tvPlayNum.text =
                        String.format("%s", AppUtils.formatPlayNum(rank1List[position].playNum))
                    // isZw is tested before isEn, so if both were true the nameZw branch would
                    // win. In that branch only a null nameZw or singerNameZw falls back to the
                    // plain field, and an empty string is shown as it is.
                    when {
                        AppUtils.isZw() -> {
                            tvName.text =
                                rank1List[position].nameZw ?: rank1List[position].name
                            tvSingerName.text = String.format(
                                " - %s",
                                rank1List[position].singerNameZw
                                    ?: rank1List[position].singerName
                            )
                        }
                        // The English branch falls back to name when nameEn is null or empty, and
                        // it always shows singerName.
                        AppUtils.isEn() -> {
                            tvName.text =
                                if (!TextUtils.isEmpty(rank1List[position].nameEn)) rank1List[position].nameEn else rank1List[position].name
                            tvSingerName.text =
                                String.format(" - %s", rank1List[position].singerName)
                        }
                        else -> {
                            tvName.text = rank1List[position].name
                            // The singer is drawn after a leading " - ", so a singerName of
                            // "Adele" shows as " - Adele"; a null singerName would print as
                            // "null".
                            tvSingerName.text =
                                String.format(" - %s", rank1List[position].singerName)
                        }
                    }
                    // The listener keeps the position from bind time, and the closure later
                    // indexes rank1List with it, so the list must not change without the adapter
                    // being notified.
                    linMusic.setOnClickListener(
                        MusicRankingActivityInitViewOnItemViewBindingClosure1x1(
                            this@MusicRankingActivity,
                            position
                        )
                    )
                }
            })
        rvMusic1.adapter = rank1Adapter
        rvMusic1.isFocusable = false
        // 流行榜
        rank2Adapter = BaseRecyclerAdapter(rank2List, R.layout.view_ranking_music_list,
            object : OnBindViewListener {
                // Binds the same way as the first ranking, but over rank2List and without a
                // placeholder image.
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val linMusic = viewHolder.getCurrentView(R.id.linMusic) as LinearLayout
                    val img = viewHolder.getCurrentView(R.id.img) as RoundedImageView
                    val tvIndex = viewHolder.getCurrentView(R.id.tvIndex) as TextView
                    val tvPlayNum = viewHolder.getCurrentView(R.id.tvPlayNum) as TextView
                    val tvName = viewHolder.getCurrentView(R.id.tvName) as TextView
                    val tvSingerName = viewHolder.getCurrentView(R.id.tvSingerName) as TextView

                    tvIndex.text = (position + 1).toString()

                    ImageLoader.showImage(this@MusicRankingActivity, rank2List[position].musicImg, img)
                    tvPlayNum.text =
                        String.format("%s", AppUtils.formatPlayNum(rank2List[position].playNum))
                    when {
                        AppUtils.isZw() -> {
                            tvName.text =
                                rank2List[position].nameZw ?: rank2List[position].name
                            tvSingerName.text = String.format(
                                " - %s",
                                rank2List[position].singerNameZw
                                    ?: rank2List[position].singerName
                            )
                        }
                        AppUtils.isEn() -> {
                            tvName.text =
                                if (!TextUtils.isEmpty(rank2List[position].nameEn)) rank2List[position].nameEn else rank2List[position].name
                            tvSingerName.text =
                                String.format(" - %s", rank2List[position].singerName)
                        }
                        else -> {
                            tvName.text = rank2List[position].name
                            tvSingerName.text =
                                String.format(" - %s", rank2List[position].singerName)
                        }
                    }
                    linMusic.setOnClickListener(
                        MusicRankingActivityInitViewOnItemViewBindingClosure2x1(
                            this@MusicRankingActivity,
                            position
                        )
                    )
                }
            })
        rvMusic2.adapter = rank2Adapter
        rvMusic2.isFocusable = false
        // 飙升榜
        rank3Adapter = BaseRecyclerAdapter(rank3List, R.layout.view_ranking_music_list,
            object : OnBindViewListener {
                // Binds the same way again, over rank3List and without a placeholder image.
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val linMusic = viewHolder.getCurrentView(R.id.linMusic) as LinearLayout
                    val img = viewHolder.getCurrentView(R.id.img) as RoundedImageView
                    val tvIndex = viewHolder.getCurrentView(R.id.tvIndex) as TextView
                    val tvPlayNum = viewHolder.getCurrentView(R.id.tvPlayNum) as TextView
                    val tvName = viewHolder.getCurrentView(R.id.tvName) as TextView
                    val tvSingerName = viewHolder.getCurrentView(R.id.tvSingerName) as TextView

                    tvIndex.text = (position + 1).toString()

                    ImageLoader.showImage(this@MusicRankingActivity, rank3List[position].musicImg, img)
                    tvPlayNum.text =
                        String.format("%s", AppUtils.formatPlayNum(rank3List[position].playNum))
                    when {
                        AppUtils.isZw() -> {
                            tvName.text =
                                rank3List[position].nameZw ?: rank3List[position].name
                            tvSingerName.text = String.format(
                                " - %s",
                                rank3List[position].singerNameZw
                                    ?: rank3List[position].singerName
                            )
                        }
                        AppUtils.isEn() -> {
                            tvName.text =
                                if (!TextUtils.isEmpty(rank3List[position].nameEn)) rank3List[position].nameEn else rank3List[position].name
                            tvSingerName.text =
                                String.format(" - %s", rank3List[position].singerName)
                        }
                        else -> {
                            tvName.text = rank3List[position].name
                            tvSingerName.text =
                                String.format(" - %s", rank3List[position].singerName)
                        }
                    }
                    linMusic.setOnClickListener(
                        MusicRankingActivityInitViewOnItemViewBindingClosure3x1(
                            this@MusicRankingActivity,
                            position
                        )
                    )
                }
            })
        rvMusic3.adapter = rank3Adapter
        rvMusic3.isFocusable = false
    }

    // Starts the ranking request, then sets this activity as the click listener for the three
    // ranking headers and the title back button.
    override fun initData() {
        getRankList()
        rlTop1.setOnClickListener(this)
        rlTop2.setOnClickListener(this)
        rlTop3.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
    }

    // Loads all three rankings in one call. The response's newList, popList and raiseList fill
    // rank1List, rank2List and rank3List, in that order.
    private fun getRankList() {
        HttpRequest.send(
            HttpManager.request().getRankHomeList(),
            object : BaseObservableSubscriber<ResultBean<BaseBean<Music>>>(this@MusicRankingActivity) {
                override fun onSuccess(t: ResultBean<BaseBean<Music>>) {
                    // The response arrives asynchronously, so once the activity is finishing, no
                    // list or view is touched.
                    if (isFinishing) return
                    if (t.isSuccess()) {
                        // 新歌榜
                        t.data?.let { v ->
                            v.newList?.let {
                                rank1List.clear()
                                rank1List.addAll(it)
                                rank1Adapter?.notifyDataSetChanged()
                            }
                        }
                        // 流行榜
                        t.data?.let { v ->
                            v.popList?.let {
                                rank2List.clear()
                                rank2List.addAll(it)
                                rank2Adapter?.notifyDataSetChanged()
                            }
                        }
                        // 飙升榜
                        t.data?.let { v ->
                            v.raiseList?.let {
                                rank3List.clear()
                                rank3List.addAll(it)
                                rank3Adapter?.notifyDataSetChanged()
                            }
                        }
                        // Each header background shows the cover of the first song in its ranking.
                        // An empty ranking leaves its header image unchanged, and a ranking kept
                        // from before shows its old first cover.
                        if (rank1List.isNotEmpty()) {
                            ImageLoader.showImage(this@MusicRankingActivity, rank1List[0].musicImg, R.drawable.bg_img_def, imgBg1)
                        }
                        if (rank2List.isNotEmpty()) {
                            ImageLoader.showImage(this@MusicRankingActivity, rank2List[0].musicImg, R.drawable.bg_img_def, imgBg2)
                        }
                        if (rank3List.isNotEmpty()) {
                            ImageLoader.showImage(this@MusicRankingActivity, rank3List[0].musicImg, R.drawable.bg_img_def, imgBg3)
                        }
                    } else {
                        // A response that is not a success shows its msg and leaves all three
                        // lists as they were.
                        ToastUtils.showShort(t.msg)
                    }
                }

                // On failure the message is shown as a short toast, and the lists are not changed.
                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }

    // Maps the clicked view id to an action: the back button finishes the activity, and rlTop1,
    // rlTop2 and rlTop3 open RankingMoreActivity with a "type" extra of 1, 2 and 3. A null view or
    // any other id does nothing.
    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.rlTop1 -> {
                startActivity(
                    Intent(this, RankingMoreActivity::class.java)
                        .putExtra("type", 1)
                )
            }
            R.id.rlTop2 -> {
                startActivity(
                    Intent(this, RankingMoreActivity::class.java)
                        .putExtra("type", 2)
                )
            }
            R.id.rlTop3 -> {
                startActivity(
                    Intent(this, RankingMoreActivity::class.java)
                        .putExtra("type", 3)
                )
            }
            else -> {
            }
        }
    }

}
