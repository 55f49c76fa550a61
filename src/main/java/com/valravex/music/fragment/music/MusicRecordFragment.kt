/*
 * Shows a banner plus a paged two-column grid of Music records, filtered by the type string passed
 * in the arguments and by a radio-selected sub-filter. onCreate reads that type, initView builds
 * the grid adapter over recordList and the banner over imgList, and initData loads banners, wires
 * pull-to-refresh, load-more and the radio group, then fetches page 1. getRecordList either
 * replaces or appends to recordList, switches the layout manager, and turns load-more off once the
 * list reaches the server total. Tapping a card asks PlayObjUtils.getPlay first and opens the
 * detail screen only when it answers "1".
 */
package com.valravex.music.fragment.music

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.R
import com.valravex.music.activity.music.MusicRecordDetailActivity
import com.valravex.music.bean.BannerBean
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BanAdapter
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

//音乐，播客，排行榜列表
class MusicRecordFragment : BaseFragment() {

    /**
     * Factory that stores the list type in the arguments so onCreate can read it back.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            MusicRecordFragment().apply {
                arguments = Bundle().apply {
                    // Inside apply, ARG_PARAM1 resolves to the new instance's property, so the key
                    // matches the one onCreate reads.
                    putString(ARG_PARAM1, param1)
                }
            }
    }

    //区分音乐和播客，排行榜
    val ARG_PARAM1 = "param1"
    /**
     * Sent as the "type" request parameter on every page load.
     */
    private var param1: String? = null
    //音乐，播客recyclerview
    private var recordAdapter: BaseRecyclerAdapter<Music>? = null
    //0：全部,1：热门,2：新入
    private var recordType = 0
    /**
     * Shared by reference with recordAdapter; binding and click handlers index it by adapter
     * position, so it must change only together with notifyDataSetChanged.
     */
    internal val recordList = ArrayList<Music>()
    //参数传递，键值对
    private val paramMap = HashMap<String, String>()
    //分页
    private var pageNum = 1
    //banner
    private val bannerList = java.util.ArrayList<BannerBean>()
    /**
     * Kept index-aligned with bannerList so a banner click position picks the matching BannerBean.
     */
    private val imgList = ArrayList<String>()


    override fun layoutID(): Int {
        return R.layout.fragment_music_record
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvRecord).isNestedScrollingEnabled = false
        // Starts as a two-column grid; getRecordList may later swap it for a linear layout when
        // the list is empty.
        requireView().findViewById<RecyclerView>(R.id.rvRecord).layoutManager =   GridLayoutManager(requireActivity(),2)
        recordAdapter =
            BaseRecyclerAdapter(recordList, R.layout.view_music_record_list,
                object : OnBindViewListener {
                    override fun onItemViewBinding(
                        viewHolder: BaseViewHolder,
                        position: Int
                    ) {
                        val relRecord = viewHolder.getCurrentView(R.id.rlRecord) as RelativeLayout
                        val flImg = viewHolder.getCurrentView(R.id.flImg) as FrameLayout
                        val imgCover = viewHolder.getCurrentView(R.id.imgCover) as RoundedImageView
                        val imgMark = viewHolder.getCurrentView(R.id.imgMark) as ImageView
                        val tvType = viewHolder.getCurrentView(R.id.tvSendType) as TextView
                        val tvName = viewHolder.getCurrentView(R.id.tvName) as TextView
                        val tvSinger = viewHolder.getCurrentView(R.id.tvSinger) as TextView
                        val tvNum = viewHolder.getCurrentView(R.id.tvNum) as TextView
                        val linBuyNum = viewHolder.getCurrentView(R.id.linBuyNum) as LinearLayout
                        // Each card is 45% of the screen width, e.g. 1080 px gives 486 px, so two
                        // cards fit per row with margin left over.
                        relRecord.layoutParams =
                            LinearLayout.LayoutParams(
                                (ScreenUtils.getScreenWidth() * 0.45).toInt(),
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                this.setMargins( 0,SizeUtils.dp2px(10f),0 ,SizeUtils.dp2px(10f))
                            }
                        // The cover frame is square at the same 45% width, e.g. 486 x 486 px.
                        flImg.layoutParams =
                            RelativeLayout.LayoutParams(
                                (ScreenUtils.getScreenWidth() * 0.45).toInt(),
                                (ScreenUtils.getScreenWidth() * 0.45).toInt()
                            )

                        // In this mode the localized name and singer are used when present,
                        // falling back to the default fields when they are null.
                        if (AppUtils.isZw()){
                            tvName.text=  if (recordList[position].nameZw!=null) recordList[position].nameZw else recordList[position].name
                            tvSinger.text=   if (recordList[position].singerNameZw!=null) recordList[position].singerNameZw else recordList[position].singerName
                        }else{
                            tvName.text= recordList[position].name
                            tvSinger.text= recordList[position].singerName
                        }
                        ImageLoader.showImage(requireActivity(), recordList[position].img, imgCover)
                        // Type label and buy count are hidden before the price switch because
                        // holders are recycled and may still show a previous item's state.
                        tvType.visibility=View.GONE
                        linBuyNum.visibility=View.GONE
                        //按价格类型显示角标
                        when (recordList[position].priceType) {
                            // priceType 1 shows the vip mark only; 2 shows the other mark plus the
                            // buy count; any other value hides the mark.
                            1 -> {
                                imgMark.visibility = View.VISIBLE
                                imgMark.setImageResource(R.mipmap.table_vip)
                            }
                            2 -> {
                                //记录类型，1：音乐,2：节目
                                if (recordList[position].recordType != 2) {
                                    tvType.visibility = View.GONE
                                } else {
                                    tvType.visibility = View.VISIBLE
                                }
                                imgMark.visibility = View.VISIBLE
                                imgMark.setImageResource(R.mipmap.table_ff)
                                linBuyNum.visibility = View.VISIBLE
                                // A null buyNum is shown as "0".
                                tvNum.text = String.format("%s",  (recordList[position].buyNum?:0))
                            }
                            else -> {
                                imgMark.visibility = View.GONE
                            }
                        }

                        relRecord.setOnClickListener(object :  IClickListener {
                            override fun onClickView(v: View?) {
                            //获取播放类
                                PlayObjUtils.getPlay(recordList[position], "2", object : OnCallback<String> {
                                    override fun callback(s: String?) {
                                        if ("1"==s){
                                            val bundle = Bundle()
                                            bundle.putString("id",recordList[position].id.toString())
                                            startActivity(MusicRecordDetailActivity::class.java,bundle)
                                        }
                                    }

                                })
                            }
                        })
                    }

                }
            )
        // Adapter is attached once; later data changes go through recordList and
        // notifyDataSetChanged.
        requireView().findViewById<RecyclerView>(R.id.rvRecord).adapter = recordAdapter
        requireView().findViewById<RecyclerView>(R.id.rvRecord).isFocusable = false
        // Runs with an empty imgList here; getBannerList calls initBanner again once images
        // arrive.
        initBanner()
    }

    override fun initData() {
        getBannerList()

        // Pull-to-refresh reloads from page 1 and replaces the list.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshRecord).setOnRefreshListener {
            getRecordList(false)
        }
        // Load-more requests the next page and appends to the list.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshRecord).setOnLoadMoreListener {
            getRecordList(true)
        }
        // Initial load uses recordType 0 until a radio button changes it.
        getRecordList(false)
        requireView().findViewById<RadioGroup>(R.id.rbGroup)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    // Each filter change sets recordType and reloads from page 1, replacing the
                    // current list.
                    when (checkedId) {
                        R.id.rbAll ->{
                            recordType=0
                            getRecordList(false)
                        }
                        R.id.rbHot -> {
                            recordType=1
                            getRecordList(false)
                        }
                        R.id.rbCutting -> {
                            recordType=2
                            getRecordList(false)
                        }
                    }
                }

            })
    }

    private fun initBanner(){
        // Observing the activity lifecycle lets the banner start and stop its autoplay with it.
        requireView().findViewById<Banner<String,*>>(R.id.bannerRecord)
            .addBannerLifecycleObserver(requireActivity())
            .setAdapter(BanAdapter(1, 8, imgList))
            .indicator = CircleIndicator(requireActivity())
        // Pages turn every 5000 ms; a click uses the page position to index bannerList, which
        // relies on imgList having one entry per banner.
        requireView().findViewById<Banner<String?, *>>(R.id.bannerRecord).setLoopTime(5000).setOnBannerListener { data, position ->
            AppUtils.bannerJump(requireActivity(),bannerList[position])
        }.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // param1 is read here, before initView and initData, so every request carries the type.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }


    private fun getRecordList(isLoad: Boolean) {
        // pageNum moves before the request is sent; the failure paths below undo an increment,
        // e.g. page 3 goes to 4 and back to 3 if loading fails.
        if (isLoad){
            pageNum++
        }else{
            pageNum=1
        }
        paramMap["type"]=param1.toString()//类型，1：音乐,2：播客,3：榜单
        paramMap["recordType"]= recordType.toString()
        paramMap["pageNum"]=  pageNum.toString()
        paramMap["pageSize"]=  PageBean.defSize.toString()
        HttpRequest.send(
            HttpManager.request().getRecordList(paramMap),
            object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<MutableList<Music>>>) {
                    // Skips all view work when the response arrives after the fragment has lost
                    // its activity or view.
                    if (activity == null || view == null) return
                    finishRefresh( requireView().findViewById(R.id.refreshRecord))
                    if (t.isSuccess) {
                        // A refresh replaces the list, while load-more keeps the existing rows and
                        // appends.
                        if (!isLoad) {//不是加载更多，则清空原来的数据（下拉刷新）
                            recordList.clear()
                        }
                        t.data?.list?.let {
                            recordList.addAll(it)
                        }
                        recordAdapter?.notifyDataSetChanged()
                        //空列表用线性布局，否则两列网格
                        if (recordList.isEmpty()) {
                            requireView().findViewById<RecyclerView>(R.id.rvRecord).layoutManager = LinearLayoutManager(requireActivity())
                        } else {
                            requireView().findViewById<RecyclerView>(R.id.rvRecord).layoutManager = GridLayoutManager(requireActivity(), 2)
                        }
                        var isEnd= false
                        //列表长度和总数一样，表示无更多的数据
                        if (t.data!=null){
                            // Load-more is disabled only when the accumulated size equals total
                            // exactly, e.g. total 25 after three pages that brought 25 items; with
                            // data missing, isEnd stays false and load-more remains on.
                            if (recordList.size ==t.data?.total) isEnd=true
                        }
                        //如果没有更多的数据，则直接禁用加载更多
                        if (isEnd) requireView().findViewById<SmartRefreshLayout>(R.id.refreshRecord).setEnableLoadMore(false)
                        else requireView().findViewById<SmartRefreshLayout>(R.id.refreshRecord).setEnableLoadMore(true)
                    }else{
                        // A server-side failure on load-more rolls the page back so the next
                        // attempt asks for the same page.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }

                }

                override fun onFailed(t: String?) {
                    // The rollback happens before the view check, so the counter stays correct
                    // even when the view is gone.
                    if (isLoad) pageNum--
                    if (view == null) return
                    finishRefresh( requireView().findViewById(R.id.refreshRecord))
                    ToastUtils.showShort(t)
                }
            }
        )
    }

    private fun getBannerList() {
        HttpRequest.send(
            HttpManager.request().getBannerList("5"),//5：音乐/播客
            object : BaseObservableSubscriber<ResultBean<List<BannerBean>>>() {
                override fun onSuccess(t: ResultBean<List<BannerBean>>) {
                    if (activity == null || view == null) return
                    if (t.isSuccess) {
                        // Both lists are cleared together to keep their indices aligned.
                        bannerList.clear()
                        imgList.clear()
                        val data = t.data
                        if (data != null) {
                            //初始化banner数据源
                            data.forEach { bean ->
                                bannerList.add(bean)
                                // A banner with no image still gets an empty string in imgList, so
                                // positions keep matching bannerList.
                                if (!TextUtils.isEmpty(bean.img)) {
                                    bean.img?.let { imgList.add(it) }
                                }else{
                                    imgList.add("")
                                }
                            }
                            // Rebuilds the banner so it shows the newly loaded images.
                            initBanner()
                        }
                    }
                }

                // A failed banner request leaves the current banner content unchanged.
                override fun onFailed(t: String?) {
                }

            })
    }


}
