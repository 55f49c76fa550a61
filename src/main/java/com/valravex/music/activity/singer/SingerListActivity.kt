/*
 * Shows a singer directory screen with three rows of filter chips (type, gender, year) above a
 * list of singers grouped by index letter, plus a side letter bar and a list of radio items. Chip
 * clicks write the shared paramMap and call getSingerList, which reloads singerList and letterList
 * together from the server. The letter bar and the singer list share indices, so touching a letter
 * scrolls the list and an idle scroll moves the highlight back. getCategoryList fills the type and
 * year chips with an extra "all" entry at index 0, which the click handlers treat as clearing that
 * filter.
 */
package com.valravex.music.activity.singer

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.R
import com.valravex.music.activity.AllMusicPlayActivity
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.SearchActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.CategoryBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SingerBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils

import kotlinx.android.synthetic.main.activity_singer_list.*

class SingerListActivity : BaseActivity(), IClickListener {
    // Kept as a field because the letter bar's touch handler and the scroll listener both need
    // this same manager to scroll or to read the first visible row.
    private var singerLinearLayoutManager: LinearLayoutManager? = null
    private var typeAdapter: BaseNotEmptyRecyclerAdapter<CategoryBean>? = null
    private var yearAdapter: BaseNotEmptyRecyclerAdapter<CategoryBean>? = null
    private var sexAdapter: BaseNotEmptyRecyclerAdapter<String>? = null
    private var singerAdapter: BaseRecyclerAdapter<SingerBean>? = null
    private var radioStationAdapter: BaseRecyclerAdapter<Music>? = null
    // Selected chip index in each filter row; 0 is the first chip, which is the "all" entry in
    // every row.
    private var positionType = 0
    private var positionYear = 0
    private var positionSex = 0
    // Assigned in initView before sexAdapter is built; its order must match the index mapping in
    // the gender click handler.
    private lateinit var sexList: ArrayList<String>
    private val typeList = ArrayList<CategoryBean>()
    private val yearList = ArrayList<CategoryBean>()
    private val singerList = ArrayList<SingerBean>()
    // Passed whole to AllMusicPlayActivity as "dataList" when an item is tapped, so it must stay
    // an ArrayList to go through putSerializable.
    internal val radioList = ArrayList<Music>()
    // Query sent by every getSingerList call; the shown code writes the keys "sort", "tagIds" and
    // "singerGroup", and removing a key drops that filter from the request.
    private val paramMap = HashMap<String, String>()
    // Kept index-aligned with singerList: entry i is the letter of group i, which lets a letter
    // index be used directly as a list position.
    private val letterList = ArrayList<String>()
    // Empty means no year filter; combined with typeIds into the "tagIds" parameter.
    private var yearIds = ""
    private var typeIds = ""

    override fun layoutID(): Int {
        return R.layout.activity_singer_list
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        // Only pull-to-refresh is enabled, since getSingerList replaces the whole list rather than
        // paging.
        refresh.setEnableLoadMore(false)
        singerLinearLayoutManager = LinearLayoutManager(this)
        // Index 0 is "all" in both label sets, and indices 1 to 3 feed the singerGroup mapping
        // below, so reordering either list changes which filter is sent.
        sexList = if (AppUtils.isZw()) {
            arrayListOf(
                "\u0f46\u0f0b\u0f5a\u0f44\u0f0b\u0f0d",
                "\u0f55\u0f7c\u0f0d",
                "\u0f58\u0f7c\u0f0d",
                "\u0f66\u0fa1\u0f7a\u0f56\u0f0b\u0f66\u0f92\u0fb2\u0f72\u0f42\u0f0d",
            )
        } else {
            arrayListOf(
                "全部",
                "男",
                "女",
                "组合",
            )
        }
        rvSinger.layoutManager = singerLinearLayoutManager

        // The three filter rows scroll sideways as chip strips.
        rvType.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvSex.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvYear.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        typeAdapter = BaseNotEmptyRecyclerAdapter(typeList,
            R.layout.view_music_type_list,
            object : OnBindViewListener {

                override fun onItemViewBinding(holder: BaseViewHolder, position: Int) {
                    val linContent = holder.getCurrentView(R.id.linContent) as LinearLayout
                    val tvName = holder.getCurrentView(R.id.tvType) as TextView
                    // The isZw branch falls back to name only when nameZw is null, while the isEn
                    // branch also falls back when nameEn is empty.
                    if (AppUtils.isZw()) {
                        tvName.text =
                            if (typeList[position].nameZw == null) typeList[position].name else typeList[position].nameZw
                    } else if (AppUtils.isEn()) {
                        tvName.text =
                            if (!TextUtils.isEmpty(typeList[position].nameEn)) typeList[position].nameEn else typeList[position].name
                    } else {
                        tvName.text = typeList[position].name
                    }


                    // Highlights the selected chip green with white text and repaints all others
                    // white; the full notifyDataSetChanged on click rebinds every chip so the old
                    // selection loses its highlight.
                    if (position == positionType) {
                        tvName.setTextColor(Color.parseColor("#FFFFFF"))
                        tvName.setBackgroundResource(R.drawable.bg_arc_17_green)
                    } else {
                        tvName.setTextColor(Color.parseColor("#333333"))
                        tvName.setBackgroundResource(R.drawable.bg_arc_17_white)
                    }

                    linContent.setOnClickListener {
                        // Index 0 is the "all" entry prepended in getCategoryList, so picking it
                        // clears the type filter instead of sending that entry's id.
                        if (position == 0) {
                            typeIds = ""
                        } else {
                            typeIds = typeList[position].id ?: ""
                        }
                        positionType = position
                        typeAdapter?.notifyDataSetChanged()
                        // The key is dropped only when both filters are empty; otherwise both ids
                        // are joined, e.g. typeIds "5" and yearIds "" give "tagIds" = "5,", and
                        // "5" with "9" give "5,9".
                        if (TextUtils.isEmpty(typeIds) && TextUtils.isEmpty(yearIds)) {
                            paramMap.remove("tagIds")
                        } else {
                            paramMap["tagIds"] = typeIds + "," + yearIds
                        }
                        // Every chip click triggers a fresh request with the updated paramMap.
                        getSingerList()
                    }
                }
            })
        rvType.adapter = typeAdapter

        sexAdapter = BaseNotEmptyRecyclerAdapter(sexList,
            R.layout.view_music_type_list,
            object : OnBindViewListener {

                @SuppressLint("SetTextI18n")
                override fun onItemViewBinding(holder: BaseViewHolder, position: Int) {
                    val linContent = holder.getCurrentView(R.id.linContent) as LinearLayout
                    val tvName = holder.getCurrentView(R.id.tvType) as TextView
                    tvName.text = sexList[position]

                    if (position == positionSex) {
                        tvName.setTextColor(Color.parseColor("#FFFFFF"))
                        tvName.setBackgroundResource(R.drawable.bg_arc_17_green)
                    } else {
                        tvName.setTextColor(Color.parseColor("#333333"))
                        tvName.setBackgroundResource(R.drawable.bg_arc_17_white)
                    }

                    // position is captured at bind time; each click calls notifyDataSetChanged, so
                    // the rebind attaches fresh listeners.
                    linContent.setOnClickListener {
                        positionSex = position
                        sexAdapter?.notifyDataSetChanged()

                        // 男=1，女=0，组合=2，全部不传
                        when (position) {
                            1 -> {
                                paramMap["singerGroup"] = "1"
                            }
                            2 -> {
                                paramMap["singerGroup"] = "0"
                            }
                            3 -> {
                                paramMap["singerGroup"] = "2"
                            }
                            else -> {
                                paramMap.remove("singerGroup")
                            }
                        }

                        getSingerList()

                    }
                }
            })
        rvSex.adapter = sexAdapter

        // Mirrors the type row; both rows write the same "tagIds" key, so each click rebuilds it
        // from the current typeIds and yearIds.
        yearAdapter = BaseNotEmptyRecyclerAdapter(yearList,
            R.layout.view_music_type_list,
            object : OnBindViewListener {

                override fun onItemViewBinding(holder: BaseViewHolder, position: Int) {
                    val linContent = holder.getCurrentView(R.id.linContent) as LinearLayout
                    val tvName = holder.getCurrentView(R.id.tvType) as TextView
                    if (AppUtils.isZw()) {
                        tvName.text =
                            if (yearList[position].nameZw == null) yearList[position].name else yearList[position].nameZw
                    } else if (AppUtils.isEn()) {
                        tvName.text =
                            if (!TextUtils.isEmpty(yearList[position].nameEn)) yearList[position].nameEn else yearList[position].name
                    } else {
                        tvName.text = yearList[position].name
                    }

                    if (position == positionYear) {
                        tvName.setTextColor(Color.parseColor("#FFFFFF"))
                        tvName.setBackgroundResource(R.drawable.bg_arc_17_green)
                    } else {
                        tvName.setTextColor(Color.parseColor("#333333"))
                        tvName.setBackgroundResource(R.drawable.bg_arc_17_white)
                    }


                    linContent.setOnClickListener {
                        positionYear = position
                        yearAdapter?.notifyDataSetChanged()
                        // As in the type row, index 0 is the prepended "all" entry and clears the
                        // year filter.
                        if (position == 0) {
                            yearIds = ""
                        } else {
                            yearIds = yearList[position].id ?: ""
                        }

                        if (TextUtils.isEmpty(typeIds) && TextUtils.isEmpty(yearIds)) {
                            paramMap.remove("tagIds")
                        } else {
                            paramMap["tagIds"] = typeIds + "," + yearIds
                        }

                        getSingerList()
                    }
                }
            })
        rvYear.adapter = yearAdapter

        // Each row of the outer list is one letter group: the letter as a header and a nested list
        // of that group's singers.
        singerAdapter = BaseRecyclerAdapter(singerList,
            R.layout.view_singer_list,
            object : OnBindViewListener {

                override fun onItemViewBinding(holder: BaseViewHolder, position: Int) {
                    val tvIndex = holder.getCurrentView(R.id.tvIndex) as TextView
                    tvIndex.text = singerList[position].letter

                    val rvSingerData = holder.getCurrentView(R.id.rvSingerData) as RecyclerView
                    // Nested scrolling is turned off so the inner list scrolls with the outer list
                    // rather than on its own.
                    rvSingerData.isNestedScrollingEnabled = false
                    rvSingerData.layoutManager = LinearLayoutManager(this@SingerListActivity)
                    // A group with a null list shows only its header.
                    val dataList = singerList[position].list ?: ArrayList()

                    // A new inner adapter and layout manager are created on every bind of a group
                    // row, each holding that group's own dataList.
                    val singerDataAdapter = BaseNotEmptyRecyclerAdapter(dataList,
                        R.layout.view_singer_data_list,
                        object : OnBindViewListener {

                            @SuppressLint("SetTextI18n")
                            override fun onItemViewBinding(holder: BaseViewHolder, position: Int) {
                                val rvData = holder.getCurrentView(R.id.rvData) as RecyclerView
                                val imgHead = holder.getCurrentView(R.id.imgHead) as ImageView
                                val tvName = holder.getCurrentView(R.id.tvName) as TextView
                                val tvSex = holder.getCurrentView(R.id.tvSex) as TextView
                                // Name and description use the same language fallback as the
                                // chips; in the isEn branch the description is never swapped for
                                // an English field.
                                if (AppUtils.isZw()) {
                                    tvName.text =
                                        if (dataList[position].nameZw == null) dataList[position].nickName else dataList[position].nameZw
                                    tvSex.text =
                                        if (dataList[position].descriptionZw == null) dataList[position].description else dataList[position].descriptionZw
                                } else if (AppUtils.isEn()) {
                                    tvName.text =
                                        if (!TextUtils.isEmpty(dataList[position].nameEn)) dataList[position].nameEn else dataList[position].nickName
                                    tvSex.text =
                                        dataList[position].description
                                } else {
                                    tvName.text =
                                        dataList[position].nickName
                                    tvSex.text =
                                        dataList[position].description
                                }
                                ImageLoader.showCircleImage(this@SingerListActivity,
                                    dataList[position].img,
                                    imgHead)
                                rvData.layoutManager = LinearLayoutManager(this@SingerListActivity)
                                // Third level: each singer's musicList shown as image and title
                                // rows; no click listener is set on these rows in this code.
                                rvData.adapter = BaseRecyclerAdapter(dataList[position].musicList,
                                    R.layout.view_singer_detail_list,
                                    object : OnBindViewListener {

                                        override fun onItemViewBinding(
                                            holder: BaseViewHolder,
                                            musicPosition: Int,
                                        ) {
                                            val holdImg = holder.getCurrentView(R.id.holdImg) as ImageView
                                            val tvDataName = holder.getCurrentView(R.id.tvDataName) as TextView

                                            // musicPosition indexes musicList while position still
                                            // refers to the singer row from the enclosing binder.
                                            if (AppUtils.isZw()) {
                                                tvDataName.text =
                                                    if (dataList[position].musicList[musicPosition].nameZw == null) dataList[position].musicList[musicPosition].name else dataList[position].musicList[musicPosition].nameZw
                                            } else if (AppUtils.isEn()) {
                                                tvDataName.text =
                                                    if (!TextUtils.isEmpty(dataList[position].musicList[musicPosition].nameEn)) dataList[position].musicList[musicPosition].nameEn else dataList[position].musicList[musicPosition].name
                                            } else {
                                                tvDataName.text =
                                                    dataList[position].musicList[musicPosition].name
                                            }

                                            ImageLoader.showCircleImage(this@SingerListActivity,
                                                dataList[position].musicList[musicPosition].img,
                                                holdImg)
                                        }

                                    })
                                rvData.isFocusable = false
                            }
                        })

                    rvSingerData.adapter = singerDataAdapter
                    rvSingerData.isFocusable = false
                }
            })
        rvSinger.adapter = singerAdapter
        // When scrolling stops, the letter bar is moved to the group at the top of the list so the
        // two stay in step.
        rvSinger.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Works because letterList and singerList share indices: if the first visible
                    // row is 3, letter 3 is selected. A null manager falls back to 0.
                    letterView.selectPosition(singerLinearLayoutManager?.findFirstVisibleItemPosition()
                        ?: 0)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        // Radio list shown from radioList through radioStationAdapter.
        rvEvaluate.layoutManager = LinearLayoutManager(this)

        radioStationAdapter = BaseRecyclerAdapter(radioList,
            R.layout.view_home_radio_station_list,
            object : OnBindViewListener {
                @SuppressLint("SetTextI18n")
                override fun onItemViewBinding(holder: BaseViewHolder, position: Int) {
                    val linContent = holder.getCurrentView(R.id.linContent) as LinearLayout
                    val imgLogo = holder.getCurrentView(R.id.imgLogo) as ImageView
                    val tvName = holder.getCurrentView(R.id.tvName) as TextView
                    val tvDes = holder.getCurrentView(R.id.tvDes) as TextView
                    val tvNum = holder.getCurrentView(R.id.tvNum) as TextView
                    // The play count goes through AppUtils.formatPlayNum and is then placed into
                    // the tips_play_num_2 format string.
                    tvNum.text = String.format(resources.getString(R.string.tips_play_num_2),
                        AppUtils.formatPlayNum(radioList[position].playNum))
                    ImageLoader.showImageAnim(this@SingerListActivity,
                        radioList[position].img,
                        imgLogo)
                    // Same fallback rules as the chips, applied to both name and des.
                    if (AppUtils.isZw()) {
                        tvName.text =
                            if (radioList[position].nameZw == null) radioList[position].name else radioList[position].nameZw
                        tvDes.text =
                            if (radioList[position].desZw == null) radioList[position].des else radioList[position].desZw
                    } else if (AppUtils.isEn()) {
                        tvName.text =
                            if (!TextUtils.isEmpty(radioList[position].nameEn)) radioList[position].nameEn else radioList[position].name
                        tvDes.text = radioList[position].des
                    } else {
                        tvName.text = radioList[position].name
                        tvDes.text = radioList[position].des
                    }


                    // Opens the player with the tapped index, its id as "musicId" (0 when null),
                    // the item itself and the whole radioList; any exception thrown while building
                    // or starting is caught and ignored.
                    linContent.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            try {
                                val bundle = Bundle()
                                bundle.putInt("index", position)
                                bundle.putInt("musicId", (radioList[position].id ?: 0).toInt())
                                bundle.putParcelable("data", radioList[position])
                                bundle.putSerializable("dataList", radioList)
                                // pageNo is always 1 here.
                                bundle.putInt("pageNo", 1)
                                startActivity(AllMusicPlayActivity::class.java, bundle)
                            } catch (e: Exception) {

                            }
                        }
                    })
                }
            })
        rvEvaluate.adapter = radioStationAdapter
        rvEvaluate.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })

    }

    // "sort" is set before the first getSingerList call, so every singer request carries it; its
    // value depends only on isZw().
    override fun initData() {
        if (AppUtils.isZw()) {
            paramMap["sort"] = "1"
        } else {
            paramMap["sort"] = "0"
        }
        getCategoryList()
        // Pull-to-refresh repeats the request with whatever filters are currently selected.
        refresh.setOnRefreshListener {
            getSingerList()
        }
        getSingerList()
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightImg.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Goes through IClickListener's own onClick; onClickView below holds the per-button
        // handling.
        super<IClickListener>.onClick(view)
    }

    // Back closes the screen; the right image opens SearchActivity with "type" = 2.
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.btnRightImg -> {
                val bundle = Bundle()
                bundle.putInt("type", 2)
                startActivity(SearchActivity::class.java, bundle)
            }
        }
    }

    // Fills the type and year chip rows. The same "all" CategoryBean is put first in both lists,
    // which is what makes index 0 mean "no filter" in both click handlers.
    private fun getCategoryList() {
        val observable = HttpManager.request().getSingerCategoryList()
        HttpRequest.send(observable,
            object : BaseObservableSubscriber<ResultBean<BaseBean<CategoryBean>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<CategoryBean>>) {
                    if (t.isSuccess()) {
                        val dataList = t.data
                        val bean = CategoryBean()
                        // In the non-isZw case both names are set to the same label; in the isEn
                        // branch the chip binder shows name because nameEn stays unset.
                        if (AppUtils.isZw()) {
                            bean.nameZw = "\u0f62\u0fab\u0f7c\u0f42\u0f66"
                            bean.name = "全部"
                        } else {
                            bean.nameZw = "全部"
                            bean.name = "全部"
                        }
                        dataList?.apply {
                            // A null styleList leaves the type row as it was; otherwise the row is
                            // rebuilt from the "all" entry followed by the server list.
                            this.styleList?.apply {
                                typeList.clear()
                                typeList.add(bean)
                                typeList.addAll(this)
                                typeAdapter?.notifyDataSetChanged()
                            }

                            // The qualified this@SingerListActivity is needed because inside apply
                            // the bare yearList refers to the response's field, not this screen's
                            // list.
                            this.yearList?.apply {
                                this@SingerListActivity.yearList.clear()
                                this@SingerListActivity.yearList.add(bean)
                                this@SingerListActivity.yearList.addAll(this)
                                yearAdapter?.notifyDataSetChanged()
                            }
                        }

                    }
                }

                // A failed category request changes nothing, so the chip rows stay as they were.
                override fun onFailed(t: String?) {
                }
            })
    }

    // Reloads singers with the current paramMap and rebuilds singerList, letterList and the letter
    // bar together from the response.
    private fun getSingerList() {
        val observable = HttpManager.request().getSingerList(paramMap)
        HttpRequest.send(observable, object : BaseObservableSubscriber<ResultBean<List<SingerBean>>>() {
            override fun onSuccess(t: ResultBean<List<SingerBean>>) {
                // Skips the rest of the handling once the activity is finishing.
                if (isFinishing) {
                    return
                }
                // Ends the refresh animation on both success and failure.
                finishRefresh(refresh)
                if (t.isSuccess()) {
                    // Clears singerList and notifies the adapter before refilling, so the list is
                    // emptied first even when data is null.
                    singerList.clear()
                    singerAdapter?.notifyDataSetChanged()
                    letterList.clear()
                    t.data?.apply {
                        for (bean in this) {
                            // A null letter becomes "" so the two lists keep the same length and
                            // indices.
                            letterList.add(bean.letter ?: "")
                            singerList.add(bean)
                        }
                    }
                    // Rebuilds the letter bar from the new letters and resets its highlight to the
                    // first letter.
                    updateLetterData()

                    singerAdapter?.notifyDataSetChanged()
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                finishRefresh(refresh)
                ToastUtils.showShort(t)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun updateLetterData() {

        // Transparent background, green selected letter and dark gray for the rest, at size 12,
        // then the letters from letterList.
        letterView.setBgColor(Color.parseColor("#00000000"))
                .setSelectTextColor(Color.parseColor("#34BE71"))
                .setTextColor(Color.parseColor("#333333"))
                .setTextSize(12f)
                .setLetters(letterList)
        // The touched letter's index doubles as the singer row position, and offset 0 puts that
        // group's header at the top of the list.
        letterView.setOnTouchingLetterChangedListener { s, index ->
            letterView.selectPosition(index)
            singerLinearLayoutManager?.scrollToPositionWithOffset(index, 0)
        }
        letterView.selectPosition(0)
    }

    // Sends a follow request for singerBean.userId with the fixed second argument "1"; on success
    // the caller's callback receives the given position, and on any failure a toast shows the
    // message instead.
    internal fun followSinger(singerBean: SingerBean, position: Int, callback: OnCallback<Int>?) {
        val observable = HttpManager.request().followSinger(
            singerBean.userId.toString(), "1"
        )
        HttpRequest.send(observable, object : BaseObservableSubscriber<ResultBean<Any>>() {
            override fun onSuccess(t: ResultBean<Any>) {
                if (t.isSuccess()) {
                    callback?.callback(position)
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }
}
