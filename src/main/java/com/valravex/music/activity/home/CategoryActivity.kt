/*
 * Shows categories in two three-column grids, themes and years, both filled from one network
 * request. The two lists are created once and handed to the adapters in initView. The request's
 * success handler empties and refills those same list objects, then notifies each adapter. Each
 * item's label depends on the app language, and tapping an item opens CateDetailActivity with its
 * CategoryBean stored under "data". The title bar's back button ends the activity through
 * onClickView.
 */
package com.valravex.music.activity.home

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.CategoryBean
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
import kotlinx.android.synthetic.main.activity_category.*

/**
 * 分类
 */
class CategoryActivity : BaseActivity(), IClickListener {
    // Nullable because the adapters are built only in initView, so the response handler reaches
    // them through safe calls.
    private var themeAdapter: BaseRecyclerAdapter<CategoryBean>? = null
    private var yearAdapter: BaseRecyclerAdapter<CategoryBean>? = null
    // Both lists are val and are shared with the adapters, so they are only cleared and refilled
    // in place; a new list would not reach the adapter.
    private val themeList = ArrayList<CategoryBean>()
    private val yearList = ArrayList<CategoryBean>()

    override fun layoutID(): Int {
        return R.layout.activity_category
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, findViewById<TitleView>(R.id.titleView))
        rvCateTheme.isNestedScrollingEnabled = false
        rvCateTheme.layoutManager = GridLayoutManager(this, 3)
        rvYear.isNestedScrollingEnabled = false
        rvYear.layoutManager = GridLayoutManager(this, 3)
        themeAdapter = BaseRecyclerAdapter(themeList, R.layout.view_cate_theme_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val flCate = viewHolder.getCurrentView<FrameLayout>(R.id.flCate)
                    val imgPic = viewHolder.getCurrentView<RoundedImageView>(R.id.imgPic)
                    val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                    // For Zw the label is nameZw, or name when nameZw is null. For En it is
                    // nameEn, or name when nameEn is null or empty, so an empty nameEn shows name.
                    // Every other language shows name.
                    if (AppUtils.isZw()) {
                        tvName.text = themeList[position].nameZw ?: themeList[position].name
                    } else if (AppUtils.isEn()) {
                        tvName.text =
                            if (!TextUtils.isEmpty(themeList[position].nameEn)) themeList[position].nameEn
                            else themeList[position].name
                    } else {
                        tvName.text = themeList[position].name
                    }
                    // The click listener is set again on every bind and uses the position passed
                    // to this bind to pick the bean to send.
                    flCate.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putSerializable("data", themeList[position])
                        startActivity(CateDetailActivity::class.java, bundle)
                    }
                    // bg_img_def is passed to the loader together with the image view for this
                    // item's img.
                    ImageLoader.showImage(
                        this@CategoryActivity,
                        themeList[position].img,
                        R.drawable.bg_img_def,
                        imgPic
                    )
                }
            })
        rvCateTheme.adapter = themeAdapter
        rvCateTheme.isFocusable = false
        yearAdapter = BaseRecyclerAdapter(yearList, R.layout.view_cate_year_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val tvYear = viewHolder.getCurrentView<TextView>(R.id.tvYear)
                    // In Zw mode the year label is nameZw as it is, with no fallback to name. The
                    // En and default branches follow the same rules as the theme grid.
                    if (AppUtils.isZw()) {
                        tvYear.text = yearList[position].nameZw
                    } else if (AppUtils.isEn()) {
                        tvYear.text = if (!TextUtils.isEmpty(yearList[position].nameEn))
                            yearList[position].nameEn
                            else yearList[position].name
                    } else {
                        tvYear.text = yearList[position].name
                    }
                    // Here the whole year text view takes the tap. In the theme grid the
                    // FrameLayout around each item takes it.
                    tvYear.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putSerializable("data", yearList[position])
                        startActivity(CateDetailActivity::class.java, bundle)
                    }
                }
            })
        rvYear.adapter = yearAdapter
        rvYear.isFocusable = false
    }

    override fun initData() {
        getCategoryList()
        // The back button is routed to this activity as an IClickListener, and onClickView handles
        // it.
        titleView.btnBack.setOnClickListener(this)
    }

    private fun getCategoryList() {
        HttpRequest.send(
            HttpManager.request().getCategoryList(),
            object : BaseObservableSubscriber<ResultBean<BaseBean<CategoryBean>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<CategoryBean>>) {
                    // The response can arrive after the activity has started finishing, so the
                    // lists and adapters are left alone in that case.
                    if (isFinishing) return
                    if (t.isSuccess) {
                        // Each list is replaced only when the response contains it. A null
                        // themeList or yearList keeps the earlier contents and skips the notify.
                        if (t.data?.themeList != null) {
                            themeList.clear()
                            themeList.addAll(t.data?.themeList!!)
                            themeAdapter?.notifyDataSetChanged()
                        }
                        if (t.data?.yearList != null) {
                            yearList.clear()
                            yearList.addAll(t.data?.yearList!!)
                            yearAdapter?.notifyDataSetChanged()
                        }
                    } else {
                        // A reply whose isSuccess is false shows its msg. A failed request reaches
                        // onFailed and shows the message passed there.
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }

    override fun onClickView(v: View?) {
        // Only btnBack is handled here; clicks from any other view id do nothing.
        when (v?.id) {
            R.id.btnBack -> finish()
        }
    }

    // Adds nothing of its own and only passes the click to BaseActivity.
    override fun onClick(view: View?) {
        super.onClick(view)
    }


}
