/*
 * Shows a paged list of radio stations with a banner carousel above it, both fetched from the
 * server. A radio group picks a type (0, 1 or 2), and each change reloads the list from page 1.
 * Pull-to-refresh reloads page 1 and the banner, while load-more appends the next page. initView
 * builds the adapter over radioList, which getHomeRadio later fills in place, and pageNum and
 * paramMap keep request state between calls.
 */
package com.valravex.music.fragment.home

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.valravex.music.R
import com.valravex.music.activity.detail.RadioStationDetailActivity
import com.valravex.music.bean.BannerBean
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ColorFilterUtils
import com.valravex.music.utils.StyleUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.adapter.BanAdapter
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.fragment_home_radio_station.*

private const val ARG_PARAM1 = "param1"

/**
 * 主 电台
 */
class HomeRadioStationFragment : BaseFragment() {
    private var radioStationAdapter: BaseRecyclerAdapter<Music>? = null
    /**
     * This is the adapter's backing list. It is only changed in place and then followed by
     * notifyDataSetChanged, so the adapter and the list always share one instance.
     */
    val radioList: ArrayList<Music> = ArrayList()
    private var type: Int = 0
    /**
     * bannerList and bannerImgList run in parallel: image i belongs to banner i, which lets a
     * banner click index bannerList directly.
     */
    private val bannerList: ArrayList<BannerBean> = ArrayList()
    private val bannerImgList: ArrayList<String> = ArrayList()
    /**
     * Pages are 1-based. A refresh resets this to 1, and a failed load-more rolls it back.
     */
    private var pageNum = 1


    override fun layoutID(): Int {
        return R.layout.fragment_home_radio_station
    }

    private var param1: String? = null
    override fun initView() {
        rvRadioStation.isNestedScrollingEnabled = false
        rvRadioStation.layoutManager = LinearLayoutManager(requireActivity())
        // The binder reads radioList by position on each bind, so it always shows the list's
        // current contents.
        radioStationAdapter = BaseRecyclerAdapter(radioList,
            R.layout.view_home_radio_station_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val layout = viewHolder.getCurrentView<LinearLayout>(R.id.rlHomeRadio)
                    val image = viewHolder.getCurrentView<ImageView>(R.id.ivPic)
                    val title = viewHolder.getCurrentView<TextView>(R.id.tvTitle)
                    val desc = viewHolder.getCurrentView<TextView>(R.id.tvDesc)
                    val playNum = viewHolder.getCurrentView<TextView>(R.id.tvPlayNum)

                    playNum.text =
                        String.format(
                            resources.getString(R.string.tips_play_num_2),
                            AppUtils.formatPlayNum(radioList[position].playNum)
                        )

                    ImageLoader.showImageAnim(
                        requireActivity(),
                        radioList[position].img,
                        image
                    )

                    // In Zw mode, a null localized field falls back to the default one. In En mode
                    // the name also falls back when it is empty, but the description is always the
                    // default.
                    if (AppUtils.isZw()) {
                        title.text = radioList[position].nameZw ?: radioList[position].name
                        desc.text = radioList[position].desZw ?: radioList[position].des
                    } else if (AppUtils.isEn()) {
                        title.text =
                            if (!TextUtils.isEmpty(radioList[position].nameEn)) radioList[position].nameEn else radioList[position].name
                        desc.text = radioList[position].des
                    } else {
                        title.text = radioList[position].name
                        desc.text = radioList[position].des
                    }

                    layout.setOnClickListener(object : IClickListener {
                        override fun onClickView(view: View?) {
                            val bundle = Bundle()
                            // The station id is passed as a string under "id" to the detail
                            // screen.
                            bundle.putString("id", radioList[position].id.toString())
                            startActivity(RadioStationDetailActivity::class.java, bundle)
                        }
                    })
                }
            })
        rvRadioStation.adapter = radioStationAdapter
        rvRadioStation.isFocusable = false

    }

    override fun initData() {
        rb1.background =
            ColorFilterUtils.selector(17, Color.WHITE, StyleUtils.deftextColor())
        rb2.background =
            ColorFilterUtils.selector(17, Color.WHITE, StyleUtils.deftextColor())
        rb3.background =
            ColorFilterUtils.selector(17, Color.WHITE, StyleUtils.deftextColor())
        constraint.background =
            ColorFilterUtils.dynamicShape(StyleUtils.defColor())

        rbRadioGroup.setOnCheckedChangeListener { _, checkedId ->
            type = when (checkedId) {
                R.id.rb2 -> {
                    1
                }
                R.id.rb3 -> {
                    2
                }
                else -> {
                    0
                }
            }
            getHomeRadio(false)
        }

        // A refresh reloads both the list and the banner, while load-more only fetches the next
        // list page.
        refresh.setOnRefreshListener {
            getHomeRadio(false)
            getBannerList()
        }
        refresh.setOnLoadMoreListener {
            getHomeRadio(true)
        }

        getHomeRadio(false)
        getBannerList()
    }

    private fun initBannerRadio() {
        // This runs after each successful non-empty banner fetch, showing bannerImgList on a 5000
        // ms loop.
        bannerRadio.addBannerLifecycleObserver(requireActivity())
            .setAdapter(BanAdapter(1, 8, bannerImgList))
            .setIndicator(CircleIndicator(requireActivity()))
            .setLoopTime(5000)
            .setOnBannerListener(object : OnBannerListener<String> {
                override fun OnBannerClick(data: String?, position: Int) {
                    // The click position indexes bannerList, which relies on the two lists staying
                    // aligned.
                    AppUtils.bannerJump(
                        requireActivity(),
                        bannerList[position]
                    )
                }
            }).start()
    }

    private fun getBannerList() {
        HttpRequest.send(HttpManager.request().getBannerList("4"), object :
            BaseObservableSubscriber<ResultBean<List<BannerBean>>>() {
            override fun onSuccess(t: ResultBean<List<BannerBean>>) {
                // Once the fragment is detached, the response is dropped so no views are touched.
                activity ?: return
                if (t.isSuccess) {
                    bannerList.clear()
                    bannerImgList.clear()
                    // When data is null, both lists are cleared but the banner's visibility and
                    // carousel are left unchanged.
                    t.data?.let { data ->
                        data.forEach {
                            bannerList.add(it)
                            if (!TextUtils.isEmpty(it.img))
                                // An empty or missing image still adds an empty string, which
                                // keeps bannerImgList the same length as bannerList.
                                bannerImgList.add(it.img!!)
                            else
                                bannerImgList.add("")
                        }

                        if (bannerList.isNotEmpty()) {
                            rlRadioBan.visibility = View.VISIBLE
                            initBannerRadio()
                        } else {
                            rlRadioBan.visibility = View.GONE
                        }
                    }
                }
            }

            // A failed banner fetch is ignored, and the previous banner stays on screen.
            override fun onFailed(t: String?) {

            }

        })
    }

    /**
     * One map is reused for every request, and each call overwrites all three keys before sending.
     */
    private val paramMap = HashMap<String, String>()
    private fun getHomeRadio(isLoad: Boolean) {
        // Load-more on page 2 requests page 3, while any refresh requests page 1.
        if (isLoad)
            pageNum++
        else
            pageNum = 1
        paramMap["type"] = type.toString()
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defSize.toString()

        HttpRequest.send(
            HttpManager.request().getHomeRadioList(paramMap), object :
                BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    activity ?: return
                    // The refresh or load-more indicator is stopped before the result is checked,
                    // so it stops on both success and server error.
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        // A refresh replaces the list, while load-more appends to it.
                        if (!isLoad)
                            radioList.clear()
                        t.data?.list?.let { radioList.addAll(it) }
                        radioStationAdapter?.notifyDataSetChanged()
                        // Load-more turns off once the local count equals the server total. For
                        // example, with a total of 25 and pages of 10, the third page brings the
                        // list to 25. Null data gives false, which leaves load-more on.
                        val isTotal = t.data?.run {
                            (radioList.size == total)
                        } ?: false
                        refresh?.setEnableLoadMore(!isTotal)
                    } else {
                        // Rolling back lets the next load-more retry the same page instead of
                        // skipping it.
                        if (isLoad)
                            pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // A network failure also rolls back a load-more page so it can be retried.
                    if (isLoad)
                        pageNum--
                    finishRefresh(refresh)
                    ToastUtils.showShort(t)
                }
            })
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            HomeRadioStationFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, param1 stays null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }


}
