/*
 * Shows a three-column grid of player backgrounds and saves the one the user taps. initView looks
 * up the views. initData builds the adapter over imageList and then asks the server for type "4"
 * dress items. When those arrive, dressList refills imageList with a "cancel background" entry
 * first. A tap records selectPersonal, puts the item id into the shared param map and sends it
 * through updateUserInfo.
 */
package com.valravex.music.fragment

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.DressBean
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

class PlayerFragment : NewBaseFragment(), IClickListener {


    /**
     * This request map is shared across taps. It is cleared before each fill, so every save sends
     * only the latest playerId.
     */
    private var param: HashMap<String, String> = HashMap()
    /**
     * Holds the adapter position of the last tapped row. At -1 no row has been tapped, and no
     * position can match it.
     */
    private var selectPersonal = -1

    override fun layoutID(): Int {
        return R.layout.activity_skin
    }


    override fun initView(view: View) {
        tvName = view.findViewById(R.id.tvName)
        rvContent = view.findViewById(R.id.rvContent)
        tvLogOut = view.findViewById(R.id.tvLogOut)
        tvLogOut?.setOnClickListener(this)
    }

    override fun initData() {
        tvName?.setText("播放器")
        // The adapter reads imageList directly, so dressList changes that list in place and then
        // notifies the adapter.
        imageAdapter = BaseRecyclerAdapter<DressBean>(
            imageList,
            R.layout.item_bfq_image,
            object : OnBindViewListener {
                override fun onItemViewBinding(vh: BaseViewHolder, position: Int) {
                    val linearLayout: LinearLayout =
                        vh.getCurrentView(R.id.lilaBfq) as LinearLayout
                    val imgBfq: ImageView = vh.getCurrentView(R.id.imgBfq) as ImageView
                    val imgSelect: RoundedImageView = vh.getCurrentView(R.id.imgSelect) as RoundedImageView
                    val tvName = vh.getCurrentView(R.id.tvName) as TextView
                    val tvVip = vh.getCurrentView(R.id.tvVip) as TextView
                    val item = imageList[position]
                    ImageLoader.showImage(
                        context!!,
                        item.img,
                        R.drawable.bg_img_def,
                        imgBfq
                    )
                    // The Traditional Chinese name falls back to name only when nameZw is null,
                    // not when it is empty. The English name falls back whenever nameEn is empty
                    // or null.
                    if (AppUtils.isZw()) {//繁體
                        tvName.text = item.nameZw ?: item.name
                    } else if (AppUtils.isEn()) {//English
                        tvName.text = if (!TextUtils.isEmpty(item.nameEn)){
                            item.nameEn
                        } else item.name
                    } else {
                        tvName.text = item.name
                    }
                    // Only "0", "1" and "2" set a label. Any other value, such as the cancel
                    // entry's empty vipType, leaves tvVip's text as it already is.
                    when (item.vipType) {
                        "0" -> tvVip.text = AppUtils.getString(R.string.tips_pay_type)
                        "1" -> tvVip.text = AppUtils.getString(R.string.tips_vip_type)
                        "2" -> {
                            if (AppUtils.isZw()) {//繁體

                                tvVip.text = (item.viplevelNameZw ?: item.viplevelName) ?: ""
                            } else {
                                tvVip.text = item.viplevelName ?: ""
                            }

                        }
                    }
                    // A row is marked in either of two cases: it matches the user's saved
                    // playerBackground, or it was the last row tapped. For example, if the saved
                    // background equals row 3's img and the user taps row 5, both rows pass this
                    // check when bound. The cancel entry has an empty img, so only the tap case
                    // can mark it.
                    if (!TextUtils.isEmpty(imageList[position].img) && imageList[position].img == MyApp.getUserBean()?.playerBackground) {
                        imgSelect.visibility = View.VISIBLE
                    } else if (position == selectPersonal) {
                        imgSelect.visibility = View.VISIBLE
                    } else {
                        imgSelect.visibility = View.GONE
                    }
                    // The listener captures this bind's position and reads the id from imageList
                    // when the tap happens.
                    linearLayout.setOnClickListener {
                        selectPersonal = position
                        param.clear()
                        param.put("playerId", imageList[position].id.toString())
                        updateUserInfo()
                    }
                }

            })
        // The grid has three columns per row.
        rvContent?.layoutManager = GridLayoutManager(context, 3)
        rvContent?.adapter = imageAdapter
        // dressList is called after the adapter is attached, so the results can be shown as soon
        // as they arrive.
        dressList(type = "4")
    }


    override fun onClickView(view: View?) {
        when (view?.id) {

        }
    }


    var tvName: TextView? = null
    var rvContent: RecyclerView? = null
    var tvLogOut: TextView? = null
    var imageAdapter: BaseRecyclerAdapter<DressBean>? = null
    val imageList = ArrayList<DressBean>()
    /**
     * 查询换肤列表
     */
    private fun dressList(type: String) {
        HttpRequest.send(
            HttpManager.request().dressList(type,"1","20"),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<DressBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<DressBean>>>) {
                    // When the call succeeds but the list is null, the current items stay as they
                    // are. When the call fails, the server's message is shown instead.
                    if (t.isSuccess) {
                        val list = t.data?.list
                        if (list != null) {
                            imageList.clear()

                            // This local entry always sits at index 0. Its id is "0" and its img
                            // is empty, so tapping it sends playerId "0".
                            val bean = DressBean()
                            bean.name = "取消背景装扮"
                            bean.img = ""
                            bean.id = "0"
                            bean.vipType = ""
                            imageList.add(bean)
                            // Server items start at index 1, one place after their order in the
                            // response.
                            imageList.addAll(list)
                            imageAdapter?.notifyDataSetChanged()
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * 修改用户信息
     */
    private fun updateUserInfo() {
        val observable =
            HttpManager.request().settingsave(
                param
            )

        // The save is sent with the current contents of param. UpdateUserInfoSubscriber, built
        // with the host activity, handles the reply.
        HttpRequest.send(observable, UpdateUserInfoSubscriber(activity))
    }

}
