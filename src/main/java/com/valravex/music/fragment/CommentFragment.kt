/*
 * Shows a two-column grid of comment background choices fetched from the server, marks the one
 * matching the current user's commentBackground, and saves a tapped choice. initView finds the
 * views first, then initData builds the adapter over imageList and calls dressList. The response
 * fills imageList and refreshes the adapter. Tapping an item writes its id into the shared param
 * map and calls updateUserInfo, which returns to the main screen once the save succeeds.
 */
package com.valravex.music.fragment

import android.annotation.SuppressLint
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

class CommentFragment : NewBaseFragment(), IClickListener{

    var tvName: TextView? = null
    var rvContent: RecyclerView? = null
    val imageList = ArrayList<DressBean>()
    var imageAdapter: BaseRecyclerAdapter<DressBean>? = null
    var tvLogOut: TextView? = null
    /**
     * Request body for updateUserInfo; each item tap clears it and puts only commentBgId, so no
     * key from an earlier tap is sent again.
     */
    private var param = HashMap<String, String>()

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
        tvName?.text = "评论背景"
        // The adapter holds imageList itself, so dressList only changes that list and calls
        // notifyDataSetChanged instead of creating a new adapter.
        imageAdapter = BaseRecyclerAdapter(imageList, R.layout.item_bfq_image1, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val container = viewHolder.getCurrentView<LinearLayout>(R.id.container)
                val imgBfq = viewHolder.getCurrentView<ImageView>(R.id.imgBfq)
                val imgSelect = viewHolder.getCurrentView<RoundedImageView>(R.id.imgSelect)
                val tvItemName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                val tvItemTips = viewHolder.getCurrentView<TextView>(R.id.tvTips)
                val bean = imageList[position]
                ImageLoader.showImage(context!!, bean.img, R
                    .drawable.bg_img_def, imgBfq)
                // With isZw, name is used only when nameZw is null, so an empty nameZw shows as
                // empty text; with isEn, nameEn is used unless it is null or empty; otherwise name
                // is shown.
                if (AppUtils.isZw()) {
                    tvItemName.text = bean.nameZw ?: bean.name
                } else if (AppUtils.isEn()) {
                    tvItemName.text = if (!TextUtils.isEmpty(bean.nameEn)) bean.nameEn else bean.name
                } else {
                    tvItemName.text = bean.name
                }
                // Only vipType "0", "1" and "2" set the tips text; any other value, such as the
                // empty one on the prepended entry, leaves whatever text the reused view already
                // had.
                when(bean.vipType) {
                    "0" -> tvItemTips.text = AppUtils.getString(R.string.tips_pay_type)
                    "1" -> tvItemTips.text = AppUtils.getString(R.string.tips_vip_type)
                    "2" -> if (AppUtils.isZw()) {
                        tvItemTips.text = bean.viplevelNameZw ?: bean.viplevelName ?: ""
                    } else {
                        tvItemTips.text = bean.viplevelName ?: ""
                    }
                }
                // The mark shows only when this item's img equals the user's commentBackground;
                // the emptiness check keeps an item with an empty img, like the prepended entry,
                // from ever being marked.
                if (!TextUtils.isEmpty(imageList[position].img) && imageList[position].img == MyApp.userBean?.commentBackground) {
                    imgSelect.visibility = View.VISIBLE
                } else {
                    imgSelect.visibility = View.GONE
                }
                // updateUserInfo sends whatever param holds, so it must be filled before the call;
                // tapping the prepended entry sends commentBgId "0".
                container.setOnClickListener {
                    param.clear()
                    param["commentBgId"] = imageList[position].id.toString()
                    updateUserInfo()
                }
            }
        })
        rvContent?.layoutManager = GridLayoutManager(context, 2)
        rvContent?.adapter = imageAdapter
        // Runs once from here with the fixed type "5", together with the fixed arguments "1" and
        // "20" inside dressList; the grid stays empty until the reply arrives.
        dressList("5")
    }

    override fun onClickView(view: View?) {
        when(view?.id) {
            
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun dressList(type: String) {
        HttpRequest.send(HttpManager.request().dressList(type, "1", "20"), object :
            BaseObservableSubscriber<ResultBean<BaseBean<List<DressBean>>>>(){
            override fun onSuccess(t: ResultBean<BaseBean<List<DressBean>>>) {
                if (t.isSuccess) {
                    val list = t.data?.list
                    // A successful reply with a null list leaves imageList and the grid unchanged;
                    // otherwise the list is rebuilt as one extra entry followed by every server
                    // item, so 20 items give 21 cells.
                    if (list != null) {
                        imageList.clear()
                        // Synthetic first entry with id "0", empty img and empty vipType, so it
                        // sets no tips text and is never marked as selected.
                        val bean = DressBean()
                        bean.name = "取消背景装扮"
                        bean.img = ""
                        bean.id = "0"
                        bean.vipType = ""
                        imageList.add(bean)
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

    private fun updateUserInfo() {
        // Unlike the dressList request, this subscriber is given the activity. The server message
        // is toasted whether or not isSuccess holds, and only a successful save calls jumpToMain.
        HttpRequest.send(HttpManager.request().settingsave(param), object : BaseObservableSubscriber<ResultBean<String>>(activity){
            override fun onSuccess(t: ResultBean<String>) {
                ToastUtils.showShort(t.msg)
                if (t.isSuccess) {
                    AppUtils.jumpToMain()
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }
}
