/*
 * Screen for picking a skin color. initView binds the views and registers this fragment as the
 * click listener for two buttons. initData builds a horizontal adapter over contentList and then
 * fetches skins. The fetch rebuilds contentList with a fixed "#2CB492" entry first and sets
 * cuurentIndex. Binding the selected row redraws the preview views, and tapping a row moves
 * cuurentIndex and rebinds. Each button stores a color derived from the selected entry under its
 * own preference key and then calls AppUtils.jumpToMain.
 */
package com.valravex.music.fragment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valravex.music.R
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
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.SharePreUtils
import unnamed.ColorUtils

class SkinPeelerFragment : NewBaseFragment(), IClickListener {

    var tvLogOut: TextView? = null
    var tvLogOut2: TextView? = null
    var colorView: ImageView? = null
    var currentColorName: TextView? = null
    var shadow_view : ShadowLayout? = null
    var bgView: View? = null
    var rvContent: RecyclerView? = null
    val contentList = ArrayList<SkinBean>()
    /**
     * Index into contentList of the chosen skin, or -1 when nothing is chosen. Both buttons check
     * for a negative value before indexing. It becomes 0 once a successful fetch rebuilds the
     * list.
     */
    var cuurentIndex = -1
    var contentAdapter: BaseRecyclerAdapter<SkinBean>? = null
    /**
     * Color int from StyleUtils. getSkinList preselects the server skin whose parsed color equals
     * it.
     */
    private var defColor = 0

    override fun layoutID(): Int {
        return R.layout.activity_skin_peeler
    }

    override fun initView(view: View) {
        defColor = StyleUtils.defColor()
        tvLogOut = view.findViewById(R.id.tvLogOut)
        tvLogOut2 = view.findViewById(R.id.tvLogOut2)
        colorView = view.findViewById(R.id.colorView)
        currentColorName = view.findViewById(R.id.currentColorName)
        shadow_view = view.findViewById(R.id.shadow_view)
        bgView = view.findViewById(R.id.bgView)
        rvContent = view.findViewById(R.id.rvContent)

        tvLogOut?.setOnClickListener(this)
        tvLogOut2?.setOnClickListener(this)
    }

    override fun initData() {
        // The adapter holds the same contentList instance. That is why getSkinList can mutate the
        // list in place and call notifyDataSetChanged to refresh it.
        contentAdapter = BaseRecyclerAdapter(contentList, R.layout.skin_item_layout,  object : OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val imPoint = viewHolder.getCurrentView(R.id.imPoint) as ImageView
                val tvColorName = viewHolder.getCurrentView(R.id.tvColorName) as TextView
                val imColor = viewHolder.getCurrentView(R.id.imColor) as ImageView
                // Under isZw the label falls back to name only when nameZw is null. Under isEn it
                // falls back when nameEn is null or empty.
                if (AppUtils.isZw()){
                    tvColorName.text = if(contentList[position].nameZw==null){
                        contentList[position].name
                    }else{
                        contentList[position].nameZw
                    }
                }else if (AppUtils.isEn()){
                    tvColorName.text = if(!TextUtils.isEmpty(contentList[position].nameEn)){
                        contentList[position].nameEn
                    }else{
                        contentList[position].name
                    }
                }else{
                    tvColorName.text = contentList[position].name
                }
                // Color.parseColor throws IllegalArgumentException if the skin's color string is
                // malformed.
                imColor.setBackgroundColor(Color.parseColor(contentList[position].color))
                // The preview views at the top are written only while the selected row is being
                // bound. They therefore update whenever a refresh rebinds that row.
                if (position == cuurentIndex){
                    imPoint.visibility = View.VISIBLE
                    colorView?.setBackgroundColor(Color.parseColor(contentList[position].color))
                    if (AppUtils.isZw()){
                        if(!TextUtils.isEmpty(contentList[position].nameZw)){
                            currentColorName?.text = contentList[position].nameZw
                        }else{
                            currentColorName?.text = contentList[position].name
                        }
                    }else if (AppUtils.isEn()){
                        currentColorName?.text = if(!TextUtils.isEmpty(contentList[position].nameEn)){
                            contentList[position].nameEn
                        }else{
                            contentList[position].name
                        }
                    }else{
                        currentColorName?.text = contentList[position].name
                    }
                    val color = contentList[position].color
                    // Inserts an alpha byte after the '#', so "#2CB492" becomes "#702CB492". This
                    // assumes a "#RRGGBB" string, and color!! throws if color is null.
                    val replace = color!!.replace("#", "#70")
                    shadow_view?.setmShadowColor(Color.parseColor(replace))
                    val colors = IntArray(2)
                    // Example: "#2CB492" gives "#402CB492" at the top, fading to opaque white at
                    // the bottom.
                    colors[0] = Color.parseColor(color.replace("#", "#40"))
                    colors[1] = Color.parseColor("#ffffff")
                    val drawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
                    bgView?.setBackgroundDrawable(drawable)
                }else{
                    imPoint.visibility = View.GONE
                }
                // Each bind installs a listener that captures this row's position. A tap selects
                // the row, and the full refresh rebinds every row, which moves the dot and redraws
                // the preview.
                viewHolder.itemView.setOnClickListener {
                    cuurentIndex = position
                    contentAdapter?.notifyDataSetChanged()
                }
            }
       })

        rvContent?.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        rvContent?.adapter = contentAdapter

        getSkinList()
    }

    private fun getSkinList(){
        HttpRequest.send(HttpManager.request().getSkinList(), object :
            BaseObservableSubscriber<ResultBean<List<SkinBean>>>() {
            override fun onSuccess(t: ResultBean<List<SkinBean>>) {
                if (t.isSuccess){
                    // On success the list is rebuilt from scratch: first it is cleared, then the
                    // built-in entry goes at index 0.
                    contentList.clear()
                    // Built-in green skin always comes first
                    val skinBean = SkinBean()
                    skinBean.color = "#2CB492"
                    if (AppUtils.isZw()){
                        skinBean.colorName = " \u0f63\u0f97\u0f44\u0f0b\u0f41\u0f74\u0f0d "
                        skinBean.name = " \u0f63\u0f97\u0f44\u0f0b\u0f41\u0f74\u0f0d  "
                        skinBean.nameZw = " \u0f63\u0f97\u0f44\u0f0b\u0f41\u0f74\u0f0d "
                    }else{
                        skinBean.colorName = "绿色"
                        skinBean.name = "绿色"
                        skinBean.nameZw = "绿色"
                    }
                    contentList.add(skinBean)
                    // Defaults the selection to the built-in entry. It stays there unless a server
                    // skin matches defColor.
                    cuurentIndex = 0
                    t.data?.forEach {
                        // Server entries whose color string equals "#2CB492" exactly are skipped
                        // so the built-in entry is not listed twice. The string comparison is
                        // case-sensitive.
                        if (it.color != "#2CB492"){
                            contentList.add(it)
                            // If several server skins parse to defColor, the last one wins.
                            if (Color.parseColor(it.color) == defColor){
                                cuurentIndex = contentList.indexOf(it)
                            }
                        }
                    }
                    contentAdapter?.notifyDataSetChanged()
                }else{
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    override fun onClickView(view: View?) {
        when(view?.id){
            R.id.tvLogOut->{
                if (cuurentIndex<0){
                    ToastUtils.showShort("请选择肤色")
                }else{
                    // tvLogOut stores the selected entry's parsed color under "textcolor".
                    val s = contentList[cuurentIndex].color
                    SharePreUtils.saveInt("textcolor", Color.parseColor(s))
                    AppUtils.jumpToMain()
                }
            }
            R.id.tvLogOut2->{
                if (cuurentIndex >= 0){
                    val colorName = contentList[cuurentIndex].color
                    // tvLogOut2 passes the selected color string to
                    // ColorUtils.getOneSixthLightColor, parses the returned string, and stores it
                    // under "color". colorName!! throws if the entry has no color.
                    val color = ColorUtils.getOneSixthLightColor(colorName!!)
                    SharePreUtils.saveInt("color", Color.parseColor(color))
                    AppUtils.jumpToMain()
                }else{
                    ToastUtils.showShort("请选择肤色")
                }
            }
        }
    }

}
