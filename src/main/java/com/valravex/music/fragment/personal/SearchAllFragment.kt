/*
 * Shows one search term's results in four stacked sections (songs, singers, albums, radio), each
 * with its own list, adapter, page counter and a "mode" text view that fetches the next page when
 * tapped. The search term comes from the hosting SearchDataActivity in initView, and initData then
 * loads page one of every section. Each getXxxList call either resets its section to page one or
 * appends the next page, rolling the counter back if the request fails. An EventBus event of type
 * 30 swaps in a new term and resets all four sections.
 */
package com.valravex.music.fragment.personal

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valravex.music.R
import com.valravex.music.activity.SearchDataActivity
import com.valravex.music.adapter.AlbumListAdapter
import com.valravex.music.adapter.MusicListAdapter
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SingerBean
import com.valravex.music.event.EventBean
import com.valravex.music.fragment.NewBaseFragment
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
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements IClickListener so the four mode views can pass this fragment as their click listener.
 */
class SearchAllFragment : NewBaseFragment(), IClickListener {
    /**
     * Current search term, sent as searchWord in all four requests; replaced by the type 30 event.
     */
    private var content = ""

    /**
     * Each list is appended to page by page and cleared on reset; the singer and radio binders
     * index these lists directly by adapter position.
     */
    private val musicList = ArrayList<Music>()
    val singerList = ArrayList<SingerBean>()
    private val albumList = ArrayList<Music>()
    val radioList = ArrayList<Music>()

    private var musicAdapter: MusicListAdapter? = null
    private var singerAdapter: BaseRecyclerAdapter<SingerBean>? = null
    private var albumAdapter: AlbumListAdapter? = null
    private var radioAdapter: BaseRecyclerAdapter<Music>? = null


    /**
     * Request parameters for the map-based endpoints; pageNum and searchWord are rewritten before
     * every send, and the other keys are set once in initData.
     */
    private val singerParam = HashMap<String, String>()
    private val albumParam = HashMap<String, String>()
    private val radioParam = HashMap<String, String>()


    private var rlc_music: RecyclerView? = null
    private var tv_music_mode: TextView? = null
    private var rlc_singer: RecyclerView? = null
    private var tv_singer_mode: TextView? = null
    private var rlc_album: RecyclerView? = null
    private var tv_album_mode: TextView? = null
    private var rlc_radio: RecyclerView? = null
    private var tv_radio_mode: TextView? = null

    /**
     * Current page of the music, singer, album and radio sections, in that order; each is 1 after
     * a reset.
     */
    private var pageNum = 1
    private var pageNum2 = 1
    private var pageNum3 = 1
    private var pageNum4 = 1


    /**
     * Adds nothing to the base implementation; per-id handling of the mode views is in
     * onClickView.
     */
    override fun onClick(view: View?) {
        super.onClick(view)


    }


    override fun layoutID(): Int {
        return R.layout.fragment_search_all_item
    }


    /**
     * Binds the views, subscribes to EventBus, reads the search term and attaches one adapter and
     * layout manager per section; initData relies on content being set here.
     */
    override fun initView(view: View) {
        rlc_music = view.findViewById(R.id.rlc_music)
        tv_music_mode = view.findViewById(R.id.tv_music_mode)
        rlc_singer = view.findViewById(R.id.rlc_singer)
        tv_singer_mode = view.findViewById(R.id.tv_singer_mode)
        rlc_album = view.findViewById(R.id.rlc_album)
        tv_album_mode = view.findViewById(R.id.tv_album_mode)
        rlc_radio = view.findViewById(R.id.rlc_radio)
        tv_radio_mode = view.findViewById(R.id.tv_radio_mode)


        // The isRegistered check stops a second registration if initView runs again while still
        // subscribed; onDetach unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Falls back to an empty term when the host is not a SearchDataActivity or has no term.
        content = (activity as? SearchDataActivity)?.searchContent ?: ""

        this.rlc_music?.layoutManager = LinearLayoutManager(requireContext())
        this.musicAdapter = MusicListAdapter(requireContext(), this.musicList)
        this.rlc_music?.adapter = this.musicAdapter


        this.rlc_singer?.layoutManager = LinearLayoutManager(requireContext())
        // Binds each singer row from singerList[position]: avatar, formatted fan count and a name
        // chosen by app language.
        this.singerAdapter = BaseRecyclerAdapter(this.singerList,
            R.layout.view_search_singer_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val rlll =viewHolder.getCurrentView<RelativeLayout>(R.id.rlll)
                    val ivSingerCover = viewHolder.getCurrentView<ImageView>(R.id.ivSingerCover)
                    val tvFsNum = viewHolder.getCurrentView<TextView>(R.id.tvFsNum)
                    val tvSingerName = viewHolder.getCurrentView<TextView>(R.id.tvSingerName)


                    ImageLoader.showImageAnim(requireActivity(), singerList[position].headImg, ivSingerCover)
                    // fansNum is converted to a string and shortened by AppUtils.formatPlayNum
                    // before filling the tips_fs_number_2 template.
                    tvFsNum.text = String.format(resources.getString(R.string.tips_fs_number_2), AppUtils.formatPlayNum(singerList[position].fansNum.toString()))
                    // In the isZw branch nameZw is used unless it is null, so an empty nameZw
                    // shows as blank; in the isEn branch nameEn must be non-empty, so nameEn ""
                    // falls back to name.
                    tvSingerName.text = if (AppUtils.isZw()) {
                        singerList[position].nameZw ?: singerList[position].name
                    } else if (AppUtils.isEn()) {
                        if (!TextUtils.isEmpty(singerList[position].nameEn)) singerList[position].nameEn else singerList[position].name
                    } else {
                        singerList[position].name
                    }

                    rlll.setOnClickListener { }

                }

            })
        this.rlc_singer?.adapter = this.singerAdapter


        // Albums are laid out two per row.
        this.rlc_album?.layoutManager = GridLayoutManager(requireContext(), 2)
        this.albumAdapter = AlbumListAdapter(requireContext(), this.albumList)
        this.rlc_album?.adapter = this.albumAdapter


        this.rlc_radio?.layoutManager = LinearLayoutManager(requireContext())
        // Binds each radio row from radioList[position]; unlike singers, the isEn branch swaps
        // only the title and keeps the default description.
        this.radioAdapter = BaseRecyclerAdapter(this.radioList,
            R.layout.view_search_radio_station_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val rlItem =viewHolder.getCurrentView<RelativeLayout>(R.id.rlll)
                    val radioCover = viewHolder.getCurrentView<RoundedImageView>(R.id.radioCover)
                    val tvPlayNum = viewHolder.getCurrentView<TextView>(R.id.tvPlayNum)
                    val tvTitle = viewHolder.getCurrentView<TextView>(R.id.tvTitle)
                    val tvContent = viewHolder.getCurrentView<TextView>(R.id.tvContent)

                    tvPlayNum.text = String.format(resources.getString(R.string.tips_play_num_2), AppUtils.formatPlayNum(radioList[position].playNum))
                    // Title and description use nameZw and desZw when they are non-null, otherwise
                    // the default fields.
                    if (AppUtils.isZw()) {
                        tvTitle.text = radioList[position].nameZw ?: radioList[position].name
                        tvContent.text = radioList[position].desZw ?: radioList[position].des
                    } else if (AppUtils.isEn()) {
                        tvTitle.text = if (!TextUtils.isEmpty(radioList[position].nameEn)) radioList[position].nameEn else radioList[position].name
                        tvContent.text = radioList[position].des
                    } else {
                        tvTitle.text = radioList[position].name
                        tvContent.text = radioList[position].des
                    }

                    ImageLoader.showImage(requireActivity(), radioList[position].img, radioCover)

                    rlItem.setOnClickListener { }
                }

            })
        this.rlc_radio?.adapter = this.radioAdapter


        // Turns off nested scrolling and the overscroll effect on all four lists.
        rlc_music?.isNestedScrollingEnabled = false
        rlc_singer?.isNestedScrollingEnabled = false
        rlc_album?.isNestedScrollingEnabled = false
        rlc_radio?.isNestedScrollingEnabled = false
        rlc_music?.overScrollMode=View.OVER_SCROLL_NEVER
        rlc_singer?.overScrollMode=View.OVER_SCROLL_NEVER
        rlc_album?.overScrollMode=View.OVER_SCROLL_NEVER
        rlc_radio?.overScrollMode=View.OVER_SCROLL_NEVER

        // All four mode views share this fragment as listener; onClickView tells them apart by id.
        tv_music_mode?.setOnClickListener(this)
        tv_singer_mode?.setOnClickListener(this)
        tv_album_mode?.setOnClickListener(this)
        tv_radio_mode?.setOnClickListener(this)


    }

    /**
     * Sets the fixed keys (page size and, for singers, sort order) once, then starts a fresh load
     * of every section; this must run after initView has set content.
     */
    override fun initData() {
        singerParam["pageNum"] = 1.toString()
        singerParam["pageSize"] = PageBean.defSize.toString()
        singerParam["searchWord"] = content
        // Singer sort is "0" when AppUtils.isZw() is true and "1" otherwise.
        singerParam["sort"] = if (AppUtils.isZw()) "0" else "1"

        albumParam["pageNum"] = 1.toString()
        albumParam["pageSize"] = PageBean.defSize.toString()
        albumParam["searchWord"] = content

        radioParam["pageNum"] = 1.toString()
        radioParam["pageSize"] = PageBean.defSize.toString()
        radioParam["searchWord"] = content


        getMusicList(false)
        getSingerList(false)
        getAlbumList(false)
        getRadioList(false)


    }


    /**
     * Tapping a section's mode view asks for that section's next page; it does not reset the other
     * sections.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.tv_music_mode -> {
                getMusicList(true)
            }
            R.id.tv_singer_mode -> {
                getSingerList(true)
            }
            R.id.tv_album_mode -> {
                getAlbumList(true)
            }
            R.id.tv_radio_mode -> {
                getRadioList(true)
            }
        }
    }


    /**
     * With isLoad=false it clears the list, refreshes the adapter and resets to page 1 before
     * sending; with isLoad=true it bumps the page first, so the request already carries the new
     * number.
     */
    private fun getMusicList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            this.musicList.clear()
            this.musicAdapter?.notifyDataSetChanged()
            pageNum = 1
        }
        // The music endpoint takes page, size and term as separate arguments rather than a
        // parameter map.
        HttpRequest.send(HttpManager.request().getSearchMusicList(pageNum.toString(), PageBean.defSize.toString(), content),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    // A null activity means the fragment is detached, so the response is dropped
                    // and no views are touched.
                    activity ?: return
                    // The mode view is hidden first and shown again only when the returned page
                    // holds at least one item, so an empty page leaves no way to request more.
                    tv_music_mode?.visibility = View.GONE
                    if (t.isSuccess) {
                        t.data?.list?.let {
                            if (it.size > 0) tv_music_mode?.visibility = View.VISIBLE
                            this@SearchAllFragment.musicList.addAll(it)
                        }
                        this@SearchAllFragment.musicAdapter?.notifyDataSetChanged()
                    } else {
                        // Rolls the counter back so the next tap asks for the same page again: at
                        // page 2 a tap sends page 3, a failure returns the counter to 2, and the
                        // next tap sends page 3 once more.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                // Transport failures follow the same rollback as an unsuccessful result and also
                // hide the mode view; a reset (isLoad=false) stays on page 1.
                override fun onFailed(t: String?) {
                    if (isLoad) pageNum--
                    tv_music_mode?.visibility = View.GONE
                    ToastUtils.showShort(t)
                }

            })
    }

    /**
     * Same reset/append and rollback flow as getMusicList, using pageNum2, singerList and the
     * singer parameter map.
     */
    private fun getSingerList(isLoad: Boolean) {
        if (isLoad) {
            pageNum2++
        } else {
            this.singerList.clear()
            this.singerAdapter?.notifyDataSetChanged()
            pageNum2 = 1
        }
        // pageNum and searchWord are written on every call because the map persists between
        // requests and content may have changed through the event.
        singerParam["pageNum"] = pageNum2.toString()
        singerParam["searchWord"] = content
        HttpRequest.send(HttpManager.request().getSingerSearchList(singerParam),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<SingerBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<SingerBean>>>) {
                    activity ?: return
                    tv_singer_mode?.visibility = View.GONE
                    if (t.isSuccess) {
                        t.data?.list?.let {
                            if (it.size > 0) tv_singer_mode?.visibility = View.VISIBLE
                            this@SearchAllFragment.singerList.addAll(it)
                        }
                        this@SearchAllFragment.singerAdapter?.notifyDataSetChanged()
                    } else {
                        if (isLoad) pageNum2--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    if (isLoad) pageNum2--
                    tv_singer_mode?.visibility = View.GONE
                    ToastUtils.showShort(t)
                }

            })
    }

    /**
     * Same flow for albums with pageNum3 and albumParam; the results fill the two-column grid.
     */
    private fun getAlbumList(isLoad: Boolean) {
        if (isLoad) {
            pageNum3++
        } else {
            this.albumList.clear()
            this.albumAdapter?.notifyDataSetChanged()
            pageNum3 = 1
        }
        albumParam["pageNum"] = pageNum3.toString()
        albumParam["searchWord"] = content
        HttpRequest.send(HttpManager.request().getSingerAlbumList(albumParam),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    activity ?: return
                    tv_album_mode?.visibility = View.GONE
                    if (t.isSuccess) {
                        t.data?.list?.let {
                            if (it.size > 0) tv_album_mode?.visibility = View.VISIBLE
                            this@SearchAllFragment.albumList.addAll(it)
                        }
                        this@SearchAllFragment.albumAdapter?.notifyDataSetChanged()
                    } else {
                        if (isLoad) pageNum3--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    if (isLoad) pageNum3--
                    tv_album_mode?.visibility = View.GONE
                    ToastUtils.showShort(t)
                }

            })
    }

    /**
     * Same flow for radio with pageNum4 and radioParam, except that the mode view is hidden with
     * INVISIBLE rather than GONE.
     */
    private fun getRadioList(isLoad: Boolean) {
        if (isLoad) {
            pageNum4++
        } else {
            this.radioList.clear()
            this.radioAdapter?.notifyDataSetChanged()
            pageNum4 = 1
        }
        radioParam["pageNum"] = pageNum4.toString()
        radioParam["searchWord"] = content
        HttpRequest.send(HttpManager.request().getHomeRadioList(radioParam),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    activity ?: return
                    // INVISIBLE keeps the view's layout space while hidden, unlike the GONE used
                    // by the other three sections.
                    tv_radio_mode?.visibility = View.INVISIBLE
                    if (t.isSuccess) {
                        t.data?.list?.let {
                            if (it.size > 0) tv_radio_mode?.visibility = View.VISIBLE
                            this@SearchAllFragment.radioList.addAll(it)
                        }
                        this@SearchAllFragment.radioAdapter?.notifyDataSetChanged()
                    } else {
                        if (isLoad) pageNum4--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    if (isLoad) pageNum4--
                    tv_radio_mode?.visibility = View.INVISIBLE
                    ToastUtils.showShort(t)
                }

            })
    }

    /**
     * Delivered on the main thread, so the reloads below may touch adapters and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventListener(event: EventBean?) {
        if (event != null) {
            when (event.type) {
                // Type 30 replaces the term with event.data as a string and resets all four
                // sections to page one; a null data becomes the text "null" through toString.
                30 -> {
                    content = event.data.toString()
                    getMusicList(false)
                    getSingerList(false)
                    getAlbumList(false)
                    getRadioList(false)
                }
            }
        }
    }


    /**
     * Pairs with the registration in initView, so a detached fragment no longer receives search
     * events.
     */
    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }
}
