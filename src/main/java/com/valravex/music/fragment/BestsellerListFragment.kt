/*
 * Shows a ranked list of Music items from the getsalerank request, filtered by a content type and
 * a time type passed in through the fragment arguments. newInstance stores both values, onCreate
 * reads them back, and initView binds an adapter to dataList. initData turns the two values into
 * request parameters and asks for page 1; each successful response is appended to dataList and the
 * adapter is notified. Tapping a row opens a detail screen chosen by the item type. The buy button
 * opens a dialog that leads either to address entry for CDs or to a payment popup whose choice is
 * passed to PlayObjUtils.buyMusic.
 */
package com.valravex.music.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.valravex.music.R
import com.valravex.music.activity.address.AddressAddActivity
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.activity.mv.MvActivity
import com.valravex.music.activity.singer.AlbumDetailActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.dialog.DialogManager
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupPayMent
import com.valravex.music.utils.ActivityManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader

import java.util.HashMap

class BestsellerListFragment : NewBaseFragment() {

    /**
     * Stays null until initView runs.
     */
    private var rvBestseller: RecyclerView? = null

    /**
     * Bound to dataList and notified after each non-empty successful page.
     */
    private var adapter: BaseRecyclerAdapter<Music>? = null

    /**
     * Page number sent with each request: a refresh resets it to 1 and a load request increments
     * it.
     */
    private var pageNum = 1
    /**
     * A single map reused by every request. initData writes type and timeType, and each
     * getCommentList call overwrites pageNum and pageSize.
     */
    private val param: HashMap<String, String> = HashMap()

    private var contentType = 0
    private var timeType = 0

    companion object {
        private const val ARG_CONTENT_TYPE = "contentType"
        private const val ARG_TIME_TYPE = "timeType"

        /**
         * Both values go into the arguments Bundle, which the framework restores when it recreates
         * the fragment, so onCreate can always read them back.
         */
        fun newInstance(contentType: Int, timeType: Int): BestsellerListFragment {
            val fragment = BestsellerListFragment()
            val args = Bundle()
            args.putInt(ARG_CONTENT_TYPE, contentType)
            args.putInt(ARG_TIME_TYPE, timeType)
            fragment.arguments = args
            return fragment
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, both values stay 0, and initData maps 0 to an empty filter string.
        arguments?.let {
            contentType = it.getInt(ARG_CONTENT_TYPE, 0)
            timeType = it.getInt(ARG_TIME_TYPE, 0)
        }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_bestseller_list
    }

    override fun initView(view: View) {
        rvBestseller = view.findViewById(R.id.rvBestseller)
        // With nested scrolling off, the list does not dispatch nested scroll events to a
        // scrolling parent.
        rvBestseller?.isNestedScrollingEnabled = false
        rvBestseller?.layoutManager = LinearLayoutManager(requireActivity())

        // The adapter holds dataList itself rather than a copy, so items added later appear after
        // notifyDataSetChanged.
        adapter = BaseRecyclerAdapter(dataList, R.layout.view_music_list3, object : OnBindViewListener {
            @SuppressLint("SetTextI18n")
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val rl1 = viewHolder.getCurrentView<RelativeLayout>(R.id.rl1)
                val imgCover = viewHolder.getCurrentView<RoundedImageView>(R.id.imgCover)
                val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)
                val tvUser = viewHolder.getCurrentView<TextView>(R.id.tvUser)
                val tvBuy = viewHolder.getCurrentView<TextView>(R.id.tvBuy)
                val tvPrice = viewHolder.getCurrentView<TextView>(R.id.tvPrice)
                val tvRanking = viewHolder.getCurrentView<TextView>(R.id.tv_ranking)

                val entity = dataList[position]

                // In Zw mode, each Zw field falls back to the base field only when it is null; an
                // empty Zw string is still shown. In En mode, nameEn is used only when it is
                // non-empty, and the singer always comes from singerName.
                if (AppUtils.isZw()) {
                    tvName.text = entity.nameZw ?: entity.name
                    tvUser.text = entity.singerNameZw ?: entity.singerName
                } else if (AppUtils.isEn()) {
                    tvName.text = if (!entity.nameEn.isNullOrEmpty()) entity.nameEn else entity.name
                    tvUser.text = entity.singerName
                } else {
                    tvName.text = entity.name
                    tvUser.text = entity.singerName
                }

                // Shows countNum followed by a fixed suffix character.
                tvPrice.text = "${entity.countNum}\u5f20"
                // The rank is the 1-based row position, so the first item shows "1" and the order
                // comes entirely from the server response.
                tvRanking.text = "${position + 1}"
                // Uses musicImg as the cover, or bgimg when musicImg is null.
                ImageLoader.showImage(requireActivity(),
                    entity.musicImg ?: entity.bgimg,
                    imgCover)

                // The listener captures position at bind time and reads dataList again on click.
                tvBuy.setOnClickListener(object : IClickListener {
                    override fun onClickView(v: View?) {
                        showBuy(dataList[position])
                    }
                })

                rl1.setOnClickListener(object : IClickListener {
                    override fun onClickView(v: View?) {
                        // Type "0" opens the music detail with position 0, "5" opens the album
                        // detail and "3" opens the MV screen. Any other type does nothing.
                        when (dataList[position].type) {
                            "0" -> {
                                val bundle = Bundle()
                                bundle.putString("id", dataList[position].musicId.toString())
                                bundle.putInt("position", 0)
                                startActivity(MusicDetailActivity::class.java, bundle)
                            }
                            "5" -> {
                                val bundle = Bundle()
                                bundle.putString("id", dataList[position].musicId.toString())
                                ActivityManager.startActivity(AlbumDetailActivity::class.java, bundle)
                            }
                            "3" -> {
                                val bundle = Bundle()
                                bundle.putString("id", dataList[position].musicId.toString())
                                ActivityManager.startActivity(MvActivity::class.java, bundle)
                            }
                        }
                    }
                })
            }
        })

        rvBestseller?.adapter = adapter
    }

    /**
     * As a property initializer, this runs during construction, so the list exists before initView
     * hands it to the adapter.
     */
    val dataList = arrayListOf<Music>()
    fun showBuy(music: Music?) {
        // Returns without doing anything when there is no top activity.
        val activity = ActivityUtils.getTopActivity()?: return
        // Falls back to an empty object type when music is null.
        val objType = music?.type ?: ""
        val ment =  PopupPayMent(activity)

        ment.onItemClickListener = object : OnItemClickListener<Int> {
            // Choice 0 buys with "2" and choice 1 with "1". Any other value only dismisses the
            // popup.
            override fun onClick(t: Int?) {
                ment.dismiss()
                if (t == 0) {
                    PlayObjUtils.buyMusic(activity, music?.musicId.toString(), "2", objType)
                } else if (t == 1) {
                    PlayObjUtils.buyMusic(activity, music?.musicId.toString(), "1", objType)
                }
            }
        }

        // 购买：CD 进入地址填写，否则弹出支付选择层
        DialogManager.showBuy3(activity, music, object : OnCallback<Int> {
            override fun callback(t: Int?) {
                if (t == 1) {
                    // Only isCd equal to 1 counts as a CD. The address screen then gets music.id
                    // when objType is "5", and albumId otherwise.
                    if (music != null && music.isCd != null && music.isCd == 1) {
                        val bundle = Bundle()
                        if (music.objType == "5") {
                            bundle.putString("id", music.id.toString())
                        } else {
                            bundle.putString("id", music.albumId.toString())
                        }
                        ActivityManager.startActivity(AddressAddActivity::class.java, bundle)
                    } else {
                        // Prevents opening the payment popup a second time while it is already
                        // visible.
                        if (!ment.isShowing) {
                            ment.showPopupWindow()
                        }
                    }
                }
            }
        })
    }

    override fun initData() {
        // Maps the tab to the type filter. For example, contentType 2 sends "5", while 0 or an
        // unknown value sends "", which matches the item types handled on row click.
        param["type"] = when (contentType) {
            0 -> ""
            1 -> "0"
            2 -> "5"
            3 -> "3"
            else -> ""
        }
        
        // A timeType of 0 sends an empty string; any other value, such as 3, is sent as "3".
        param["timeType"] = if (timeType != 0) "$timeType" else ""
        
        // Starts with the first page.
        getCommentList(false)
    }

    private fun getCommentList(isLoad: Boolean) {
        // A load request advances the page, for example from 1 to 2, while any other call starts
        // again from page 1.
        if (isLoad) {
            this.pageNum++
        } else {
            this.pageNum = 1
        }
        param["pageNum"] = "$pageNum"
        // The page size comes from the shared PageBean.defSize.
        param["pageSize"] = PageBean.defSize.toString()
        // This is the same map object as param, not a copy.
        val requestBody = param
        HttpRequest.send(HttpManager.request().getsalerank(requestBody),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    // An unsuccessful result is ignored without any message; only onFailed shows a
                    // toast.
                    if (t.isSuccess) {
                        // A null or empty list leaves dataList and the adapter untouched;
                        // otherwise the items are appended after the existing ones.
                        if (t.data?.list != null && (t.data?.list?.size?:0) > 0) {
                            dataList.addAll(t.data?.list?: arrayListOf())
                            adapter?.notifyDataSetChanged()
                        }
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }

}
