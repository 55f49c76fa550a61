/*
 * Lets the user pick an app skin color from a list fetched over HTTP, preview it, and save it.
 * initData reads the default color before starting the request, because the response handler
 * compares each server color against it to preselect a row. The response rebuilds contentList with
 * a fixed green entry first, and the adapter shows it as a horizontal list. Binding the row at
 * cuurentIndex repaints the preview views as a side effect, and tapping a row moves that index and
 * rebinds every row. The title's right button stores the chosen color and calls
 * AppUtils.jumpToMain.
 */
package com.valravex.music.activity.personal

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SkinBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.StyleUtils
import com.valravex.music.utils.ToastUtils
import com.lihang.ShadowLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.SharePreUtils

/**换肤
 * */
class SkinPeelerActivity : BaseActivity(),IClickListener {
    /**
     * The adapter is built on this same list object, so onSuccess clears and refills it in place
     * and then notifies the adapter.
     */
    val contentList = arrayListOf<SkinBean>()

    var contentAdapter: BaseRecyclerAdapter<SkinBean>? = null
    /**
     * A value of -1 means nothing is selected, and onClickView refuses to save while it stays
     * negative. onSuccess sets it to 0 or to the row matching defColor.
     */
    var cuurentIndex = -1
    /**
     * This color int is compared against each parsed server color to choose the row that starts
     * selected.
     */
    private var defColor = 0
    override fun layoutID(): Int {
        return R.layout.activity_skin_peeler
    }

    override fun initView() {
        MyBarUtils.setTitleFL(this, true, findViewById<TitleView>(R.id.titleView))
        contentAdapter =
            BaseRecyclerAdapter(contentList, R.layout.skin_item_layout, object : OnBindViewListener {
                // The preview views outside the list change only when the selected row is bound,
                // so they follow whatever row cuurentIndex points at on the latest bind.
                override fun onItemViewBinding(holder: BaseViewHolder, myPosition: Int) {
                    val imPoint: ImageView = holder.getCurrentView(R.id.imPoint) as ImageView
                    val tvColorName: TextView = holder.getCurrentView(R.id.tvColorName) as TextView
                    val imColor: ImageView = holder.getCurrentView(R.id.imColor) as ImageView
                    if (AppUtils.isZw()) {
                        // The Elvis operator falls back to name only when nameZw is null, so an
                        // empty nameZw shows as blank here, unlike the isEmpty check used for the
                        // preview title below.
                        tvColorName.text = contentList[myPosition].nameZw?: contentList[myPosition].name
                    } else {
                        tvColorName.text = contentList[myPosition].name
                    }
                    // Color.parseColor throws on a malformed string, so every entry's color must
                    // be a valid color string.
                    imColor.setBackgroundColor(Color.parseColor(contentList[myPosition].color))
                    if (myPosition == cuurentIndex) {
                        imPoint.visibility = View.VISIBLE
                        val colorView: ImageView = findViewById(R.id.colorView)
                        colorView.setBackgroundColor(Color.parseColor(contentList[myPosition].color))
                        if (AppUtils.isZw()) {
                            if (!TextUtils.isEmpty(contentList[myPosition].nameZw)) {
                                findViewById<TextView>(R.id.currentColorName).text = contentList[myPosition].nameZw
                            } else {
                                findViewById<TextView>(R.id.currentColorName).text = contentList[myPosition].name
                            }

                        } else {
                            findViewById<TextView>(R.id.currentColorName).text = contentList[myPosition].name

                        }
                        var color = contentList[myPosition].color
                        // For a six-digit color this inserts an alpha byte: "#2CB492" becomes
                        // "#702CB492", the same color at alpha 0x70, used as the shadow tint. An
                        // eight-digit input would produce ten digits and fail to parse.
                        val s = color!!.replace("#", "#70")
                        val shadowView: ShadowLayout = findViewById(R.id.shadow_view)
                        shadowView.setmShadowColor(Color.parseColor(s))
                        // The gradient runs from the selected color at alpha 0x40 at the top to
                        // opaque white at the bottom.
                        val rgbBlack = intArrayOf(
                            Color.parseColor(color.replace("#", "#40")),
                            Color.parseColor("#ffffff")
                        )
                        //创建drawable
                        val bg = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, rgbBlack)
                        findViewById<View>(R.id.bgView).setBackgroundDrawable(bg)
                    }else{
                        imPoint.visibility = View.GONE
                    }
                    // The listener captures this row's position at bind time.
                    holder.itemView.setOnClickListener {
                        cuurentIndex = myPosition
                        // A full refresh rebinds every row, which hides the old dot and lets the
                        // newly selected row repaint the preview.
                        contentAdapter?.notifyDataSetChanged()
                    }
                }
            })
        findViewById<RecyclerView>(R.id.rvContent).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvContent).adapter = contentAdapter

    }

    override fun initData() {
        defColor = StyleUtils.defColor()
        getSkinList()
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnRightText.setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack  -> {
                finish()
            }
            R.id.btnRightText->{
                // This guard keeps contentList from being indexed with -1 before a selection
                // exists.
                if(cuurentIndex>=0){
                    // The color is stored as the parsed int under the key "color", not as the
                    // original string.
                    SharePreUtils.saveInt("color",Color.parseColor(contentList[cuurentIndex].color))
                    AppUtils.jumpToMain()
                }else{
                    ToastUtils.showShort("请选择肤色")
                }
            }
        }
    }

    private fun getSkinList() {
        HttpRequest.send(HttpManager.request().getSkinList(),
            object : BaseObservableSubscriber<ResultBean<List<SkinBean>>>() {
                override fun onSuccess(t: ResultBean<List<SkinBean>>) {
                    // A response that arrives after the screen is closing is dropped, so views are
                    // not touched.
                    if (isFinishing) {
                        return
                    }
                    if (t.isSuccess) {
                        contentList.clear()
                        // A local green entry always sits at index 0, and its labels depend on
                        // AppUtils.isZw().
                        val bean = SkinBean()
                        bean.color = "#2CB492"
                        if (AppUtils.isZw()) {
                            bean.colorName = " \u0f63\u0f97\u0f44\u0f0b\u0f41\u0f74\u0f0d "
                            bean.name = " \u0f63\u0f97\u0f44\u0f0b\u0f41\u0f74\u0f0d  "
                            bean.nameZw = " \u0f63\u0f97\u0f44\u0f0b\u0f41\u0f74\u0f0d "

                        } else {
                            bean.colorName = "绿色"
                            bean.name = "绿色"
                            bean.nameZw = "绿色"
                        }
                        contentList.add(bean)
                        cuurentIndex = 0
                        t.data?.forEach {
                            // Server entries are skipped only when their string matches exactly,
                            // so "#2cb492" in lowercase would still be added as a second green
                            // row.
                            if (it.color != "#2CB492") {
                                contentList.add(it)
                                // This comparison uses parsed ints, so differences in letter case
                                // still match. If defColor is the fixed green, no server row is
                                // added for it and the index stays 0. When several entries match,
                                // the last one wins.
                                if (Color.parseColor(it.color) == defColor) {
                                    cuurentIndex = contentList.indexOf(it)
                                }
                            }
                        }
                        contentAdapter?.notifyDataSetChanged()
                    } else {
                        // A server-side failure leaves the previous list and selection unchanged.
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    // A transport failure only shows a message, so the list stays as it was.
                    ToastUtils.showShort(msg)
                }

            })
    }

}
