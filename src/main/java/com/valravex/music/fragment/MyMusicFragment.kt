/*
 * Shows the user's own song sheets and collected sheets in two vertical lists, under shortcut
 * entries for local music, recent plays, my collection and sheet creation. initView builds one
 * adapter over sheetList and one over collectList. getSheetList_2 and getCollectSheetList clear
 * and refill those lists and then notify the adapters. The loaders run on resume, when the
 * fragment is shown again, on pull-to-refresh, and (sheets only) when the create-sheet screen
 * returns RESULT_OK. Each row's delete button sends a delete or cancel-collect request, handled by
 * a closure class that receives the row position.
 */
package com.valravex.music.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.valravex.music.R
import com.valravex.music.activity.music.CreateMusicListActivity
import com.valravex.music.activity.music.LocalMusicActivity
import com.valravex.music.activity.personal.MyCollectActivity
import com.valravex.music.activity.personal.RecentlyPlayedActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SingerBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ColorFilterUtils
import com.valravex.music.utils.StyleUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader

/**
 * Implements IClickListener so the four header entries, registered in initData, all go through
 * onClickView.
 */
class MyMusicFragment : BaseFragment(), IClickListener {

    /**
     * Filled in onCreate from the "param1" argument; stays null when the fragment was created
     * without arguments.
     */
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Rows of the created-sheet list. The loaders clear and refill this list in place before
     * notifying sheetListAdapter.
     */
    var sheetList = ArrayList<SingerBean>()
    var collectList = ArrayList<SingerBean>()
    /**
     * Null until initView runs, which is why the loaders call notifyDataSetChanged through a
     * null-checked call.
     */
    var sheetListAdapter: BaseNotEmptyRecyclerAdapter<SingerBean>? = null
    var collectAdapter: BaseNotEmptyRecyclerAdapter<SingerBean>? = null
    /**
     * Reads the key written by newInstance; with no arguments bundle, nothing is read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment MyMusicFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            MyMusicFragment().apply {
                // The key here must match the one read back in onCreate.
                arguments = Bundle().apply {
                    putString("param1", param1)
                }
            }
    }

    /**
     * This layout must contain every view id looked up with requireView() below.
     */
    override fun layoutID(): Int {
        return R.layout.fragment_my_music
    }

    /**
     * Turns light status-bar mode off, then tints three entry icons with StyleUtils.colorFilter.
     * The tinted drawables go in the top slot, so each icon sits above its label.
     */
    override fun initView() {
        BarUtils.setStatusBarLightMode(requireActivity(), false)

        val drawable = ContextCompat.getDrawable(requireActivity(), R.drawable.icon_bdyy)
        requireView().findViewById<TextView>(R.id.tvLocalMusic).setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, StyleUtils.colorFilter(drawable), null, null
        )

        val drawable2 = ContextCompat.getDrawable(requireActivity(), R.drawable.icon_zjbf)
        requireView().findViewById<TextView>(R.id.tvRecently).setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, StyleUtils.colorFilter(drawable2), null, null
        )
        val drawable4 = ContextCompat.getDrawable(requireActivity(), R.drawable.my_coll_status)
        requireView().findViewById<CheckedTextView>(R.id.tvMyCollect).setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, StyleUtils.colorFilter(drawable4), null, null
        )


        // Nested scrolling is switched off for both lists, so the enclosing layout handles
        // scrolling rather than each list.
        requireView().findViewById<RecyclerView>(R.id.rvMusicList).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvMusicList).layoutManager = LinearLayoutManager(requireActivity(),RecyclerView.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.rvCollectList).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvCollectList).layoutManager = LinearLayoutManager(requireActivity(),RecyclerView.VERTICAL,false)

        // Binds one created-sheet row. Row 0 is handled specially both for its name and for
        // swipe-to-delete.
        sheetListAdapter = BaseNotEmptyRecyclerAdapter(sheetList,R.layout.personal_music_item_layout,object : OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                var swipe = viewHolder.getCurrentView<SwipeMenuLayout>(R.id.swipe)
                val linContent = viewHolder.getCurrentView<LinearLayout>(R.id.linContent)
                val itemImage = viewHolder.getCurrentView<RoundedImageView>(R.id.itemImage)
                val tv_music_name = viewHolder.getCurrentView<TextView>(R.id.tv_music_name)
                val tv_music_list_number = viewHolder.getCurrentView<TextView>(R.id.tv_music_list_number)
                val tv_delete = viewHolder.getCurrentView<TextView>(R.id.tv_delete)
                // Loads the sheet image, passing R.mipmap.logo along with the image URL.
                ImageLoader.showImage(requireActivity(),sheetList[position].img, R.mipmap.logo,itemImage)
                // the first sheet is fixed and cannot be swiped to delete
                swipe.setSwipeEnable(position!=0)
                // For row 0 with isZw true, a fixed string replaces the server name; otherwise the
                // server name is used, or empty text when it is null.
                if (position==0){
                    if (AppUtils.isZw()){
                        tv_music_name.text = "\u0f44\u0f0b\u0f62\u0f44\u0f0b\u0f51\u0f42\u0f60\u0f0b\u0f66\u0f60\u0f72\u0f0b\u0f42\u0f5e\u0f66\u0f0d"
                    }else{
                        tv_music_name.text = sheetList[position].name?:""
                    }

                }else{
                    if (AppUtils.isZw()){
                        // Name fallback chain: tibetanName, then name, then an empty string. For
                        // example, tibetanName null and name "Road" shows "Road".
                        tv_music_name.text =  sheetList[position].tibetanName?:sheetList[position].name?:""
                    }else{
                        tv_music_name.text = sheetList[position].name?:""
                    }
                }
                // The song count goes into the music_list_number_2 format; a null musicNum shows
                // as 0.
                tv_music_list_number.text = String.format(resources.getString(R.string.music_list_number_2),sheetList[position].musicNum?:0)
                tv_delete.setOnClickListener {
                    // Passes the id as text together with the bound position to delSheet.
                    delSheet(sheetList[position].id.toString(),position)
                }
                // Row taps are handled by a separate listener object given this fragment and the
                // bound position.
                linContent.setOnClickListener(MyMusicFragmentInitViewOnItemViewBindingClosure1x2(this@MyMusicFragment, position))
            }

        })
        requireView().findViewById<RecyclerView>(R.id.rvMusicList).adapter = sheetListAdapter
        requireView().findViewById<RecyclerView>(R.id.rvMusicList).isFocusable = false

        // Collected rows reuse the sheet row layout, but the swipe button's label is replaced with
        // the cancel-collect text.
        collectAdapter = BaseNotEmptyRecyclerAdapter(collectList,R.layout.personal_music_item_layout,object : OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                var swipe = viewHolder.getCurrentView<SwipeMenuLayout>(R.id.swipe)
                val linContent = viewHolder.getCurrentView<LinearLayout>(R.id.linContent)
                val itemImage = viewHolder.getCurrentView<RoundedImageView>(R.id.itemImage)
                val tv_music_name = viewHolder.getCurrentView<TextView>(R.id.tv_music_name)
                val tv_music_list_number = viewHolder.getCurrentView<TextView>(R.id.tv_music_list_number)
                val tv_delete = viewHolder.getCurrentView<TextView>(R.id.tv_delete)
                tv_delete.text = AppUtils.getString(R.string.tips_collect_cancel)
                val bean = collectList[position]
                ImageLoader.showImage(requireActivity(),bean.img, R.mipmap.logo,itemImage)
                if (AppUtils.isZw()){
                    tv_music_name.text =  bean.tibetanName?:bean.name?:""
                }else{
                    // Unlike the branch above, there is no fallback here; a null name is passed to
                    // the TextView directly.
                    tv_music_name.text =  bean.name
                }
                tv_music_list_number.text = String.format(resources.getString(R.string.music_list_number_2),bean.musicNum?:0)
                tv_delete.setOnClickListener {
                     // A null id is sent as an empty string.
                     collect(collectList[position].id?:"",position)
                }
                linContent.setOnClickListener(MyMusicFragmentInitViewOnItemViewBindingClosure2x3(this@MyMusicFragment, position))
            }

        })
        requireView().findViewById<RecyclerView>(R.id.rvCollectList).adapter = collectAdapter
        requireView().findViewById<RecyclerView>(R.id.rvCollectList).isFocusable = false
    }

    /**
     * Load-more is disabled, so refresh is the only pull gesture. The result callback reloads only
     * the created sheets, and only when the returned code is RESULT_OK; a null result fails that
     * check through ?.
     */
    override fun initData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        initRegisterForResult {
            if (it?.resultCode == Activity.RESULT_OK) {
                getSheetList_2()
            }
        }
        // Sets the same three entry icons again using the non-relative setter, replacing the ones
        // initView set. Here the return value of colorFilter is discarded and the fetched
        // drawables themselves are set.
        val drawable = ContextCompat.getDrawable(requireActivity(), R.drawable.icon_bdyy)

        StyleUtils.colorFilter(drawable)
        val drawable2 = ContextCompat.getDrawable(requireActivity(), R.drawable.icon_zjbf)

        StyleUtils.colorFilter(drawable2)

        val drawable4 = ContextCompat.getDrawable(requireActivity(), R.drawable.my_coll_status)


        StyleUtils.colorFilter(drawable4)

        requireView().findViewById<TextView>(R.id.tvLocalMusic).setCompoundDrawablesWithIntrinsicBounds(
            null, drawable, null, null
        )

        requireView().findViewById<TextView>(R.id.tvRecently).setCompoundDrawablesWithIntrinsicBounds(
            null, drawable2, null, null
        )
        requireView().findViewById<CheckedTextView>(R.id.tvMyCollect).setCompoundDrawablesWithIntrinsicBounds(
            null, drawable4, null, null
        )
        // The create-sheet button gets a background from ColorFilterUtils.dynamicShape, built from
        // 20 and StyleUtils.defColor().
        requireView().findViewById<TextView>(R.id.tvCreateMusicList).background = ColorFilterUtils.dynamicShape(20,StyleUtils.defColor())
        // A pull reloads both lists. Each loader calls finishRefresh on success and on failure, so
        // the indicator stops at the first reply.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            getSheetList_2()
            getCollectSheetList()
        }
        requireView().findViewById<TextView>(R.id.tvCreateMusicList).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvLocalMusic).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvRecently).setOnClickListener(this)
        requireView().findViewById<CheckedTextView>(R.id.tvMyCollect).setOnClickListener(this)
    }

    /**
     * Runs on show and hide; only becoming visible does anything. It reapplies the status-bar
     * mode, then reloads both lists when isLogin is true.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden){
            BarUtils.setStatusBarLightMode(requireActivity(), false)
            if (AppUtils.isLogin()){
                getSheetList_2()
                getCollectSheetList()
            }
        }
    }

    /**
     * Reloads both lists on every resume, but only for a logged-in user, so a logged-out user
     * keeps whatever rows are already present.
     */
    override fun onResume() {
        super.onResume()
        if (AppUtils.isLogin()) {
            getSheetList_2()
            getCollectSheetList()
        }
    }

    /**
     * Requests created sheets with the arguments "1" and "10000". The list is replaced only when
     * the result reports success and carries non-null data; otherwise the old rows stay.
     */
    private fun getSheetList_2() {

        HttpRequest.send(HttpManager.request().getSheetList("1", "10000"),
            object : BaseObservableSubscriber<ResultBean<MutableList<SingerBean>>>() {
                override fun onSuccess(t: ResultBean<MutableList<SingerBean>>) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
                    if (t.isSuccess) {
                        t.data?.let {
                            sheetList.clear()
                            sheetList.addAll(it)
                            sheetListAdapter?.notifyDataSetChanged()
                            // The header count is built as the resource text plus "(%s)" filled
                            // with the list size, e.g. 3 sheets yields the text followed by "(3)".
                            requireView().findViewById<TextView>(R.id.tvCreateNum).text = String.format(
                                    AppUtils.getString(R.string.tips_create_song_sheet) + "(%s)", it.size)
                        }
                    }
                }

                // A failure only stops the refresh indicator; the list and header count are left
                // unchanged.
                override fun onFailed(t: String?) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()

                }
            })
    }

    /**
     * Collected sheets arrive wrapped in a BaseBean whose list field holds the rows. A null data
     * or null list leaves the current rows and count untouched.
     */
    private fun getCollectSheetList() {

        HttpRequest.send(HttpManager.request().getCollectSheetList("1", "10000"),
            object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<SingerBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<MutableList<SingerBean>>>) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
                    if (t.isSuccess) {
                        t.data?.apply {
                            if (this?.list != null){
                                collectList.clear()
                                collectList.addAll(this?.list!!)
                                collectAdapter?.notifyDataSetChanged()
                                // re_collect_tip is hidden when no collected sheets remain and
                                // shown otherwise.
                                if (collectList.isEmpty()){
                                    requireView().findViewById<RelativeLayout>(R.id.re_collect_tip).visibility = View.GONE
                                }else{
                                    requireView().findViewById<RelativeLayout>(R.id.re_collect_tip).visibility = View.VISIBLE
                                }
                                // Same count format as the created-sheet header, using the
                                // collected list's size.
                                requireView().findViewById<TextView>(R.id.tvCollectNum).text = String.format(
                                    AppUtils.getString(R.string.tips_collect_song_sheet) + "(%s)", this?.list!!.size)
                            }

                        }
                    }
                }

                // As with the sheet loader, failure only ends the refresh.
                override fun onFailed(t: String?) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()

                }
            })
    }

    /**
     * Response handling is left to MyMusicFragmentDelSheetClosure, which receives this fragment,
     * the row position and the activity.
     */
    private fun delSheet(sheetId: String,pos:Int) {
        val request = HttpRequest
        request.send(HttpManager.request().delSheet(sheetId), MyMusicFragmentDelSheetClosure(this,pos,requireActivity()))
    }

    /**
     * Sends the sheet id with the type argument "4"; the reply goes to
     * MyMusicFragmentCollectClosure with the row position.
     */
    private fun collect(sheetId: String,pos:Int) {
        val request = HttpRequest
        request.send(HttpManager.request().collect(sheetId,"4"),
                MyMusicFragmentCollectClosure(this,pos,requireActivity()))
    }


    /**
     * Sheet creation and my collection first pass through AppUtils.isLogin2Jump, while local music
     * and recent plays open directly. Only sheet creation uses startActivityToResult, so only that
     * screen triggers the result callback registered in initData.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.tvCreateMusicList -> {
                if (AppUtils.isLogin2Jump()) startActivityToResult(CreateMusicListActivity::class.java)
            }
            R.id.tvLocalMusic -> startActivity(LocalMusicActivity::class.java)
            R.id.tvRecently ->  startActivity(RecentlyPlayedActivity::class.java)
            R.id.tvMyCollect -> {
                if (AppUtils.isLogin2Jump()) startActivity(MyCollectActivity::class.java)
            }

        }
    }
}
