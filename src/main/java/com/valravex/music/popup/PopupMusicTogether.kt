/*
 * Bottom-anchored popup that lists the singers sharing a Music item, each row with a name and a
 * rounded image, and opens SingerDetailActivity when a row is tapped. updateData copies names and
 * image URLs into two parallel lists and refreshes the adapter. The row binder reads both lists,
 * and the stored musicData, by the same position. So positions must line up across
 * togetherSingerNames, togetherSingerImgs, togetherSingerIds and togetherUserIds.
 */
package com.valravex.music.popup

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.valravex.music.R
import com.valravex.music.activity.singer.SingerDetailActivity
import com.valravex.music.bean.Music
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.utils.ActivityManager
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.utils.AnimUtils
import razerdp.basepopup.BasePopupWindow

//合作歌手//
class PopupMusicTogether(context: Context) : BasePopupWindow(context) {
    init { setContentView(onCreateContentView()) }
    var onItemClickListener: OnItemClickListener<Int>? = null
    var albumAdapter: BaseRecyclerAdapter<String>? = null
    var musicData:Music?=null
    private val list: ArrayList<String> = ArrayList()
    private val imglist: ArrayList<String> = ArrayList()
    init {
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }
    private fun init() {
        val rlv = findViewById<RecyclerView>(R.id.rlv)
        // When the layout has no rlv view, no layout manager is set and the adapter is never
        // attached, so no rows appear.
        if(rlv!=null){
            rlv?.layoutManager = LinearLayoutManager(context)
        }
        // The adapter is built over `list`, which updateData clears and refills in place before
        // notifying the adapter.
        albumAdapter = BaseRecyclerAdapter(list, R.layout.view_home_recom_album_list4,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val imSinger: RoundedImageView = viewHolder.getCurrentView(R.id.imSinger)
                    val txSingerName: TextView = viewHolder.getCurrentView(R.id.txSingerName)
                    val clContent: LinearLayout = viewHolder.getCurrentView(R.id.clContent)
                    // Any exception while binding is caught and dropped. For example, if imglist
                    // has fewer entries than list, the name is set, the image lookup throws, and
                    // that row gets no click listener.
                    try{
                        if(!TextUtils.isEmpty(list[position])){
                            txSingerName.text=list[position]
                        }
                        if (!TextUtils.isEmpty(imglist[position])) {
                            // Center-crops, then rounds the corners by 10dp converted to pixels.
                            // context!! requires the popup to still have a context when the row
                            // binds.
                            Glide.with(context!!).load(imglist[position])
                                .transform(CenterCrop(),
                                    RoundedCorners(SizeUtils.dp2px(10f))
                                ).into(imSinger)
                        }
                        clContent.setOnClickListener(object :IClickListener{
                            override fun onClickView(view: View?) {
                               // Navigates only when togetherSingerIds is non-empty, and the row
                               // position picks the ids. For example, row 1 sends
                               // togetherSingerIds[1] as "id" and togetherUserIds[1] as "userid",
                               // both as strings.
                               if(musicData!=null&&musicData?.togetherSingerIds!=null&&musicData?.togetherSingerIds?.size!!>0){
                                   val singerId=musicData?.togetherSingerIds!!.get(position)
                                   val userId=musicData?.togetherUserIds!!.get(position)
                                   val bundle = Bundle()
                                   bundle.putString("id", singerId.toString())
                                   bundle.putString("userid", userId.toString())
                                   ActivityManager.startActivity(SingerDetailActivity::class.java, bundle)
                               }
                            }
                        })
                    }catch (e:Exception){}
                }
            }
        )
        rlv?.adapter = albumAdapter
    }


    /**
     * Always stores musicData, but replaces the rows only when both names and images are
     * non-empty. Otherwise the earlier rows stay on screen while clicks read ids from the new
     * item.
     */
    fun updateData(musicData: Music) {
        this.musicData=musicData
        if(musicData.togetherSingerNames!=null&&musicData.togetherSingerNames!!.size>0&&musicData.togetherSingerImgs!=null&&musicData.togetherSingerImgs!!.size>0){
            val  list_one=musicData.togetherSingerNames
            list.clear()
            list.addAll(list_one!!)
            val  imglist_one= musicData.togetherSingerImgs
            imglist.clear()
            imglist.addAll(imglist_one!!)
            albumAdapter?.notifyDataSetChanged()

        }

    }
    override fun onCreateShowAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(1f, 0f, 500)
    }
    override fun onCreateDismissAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(0f, 1f, 500)
    }
    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_data_share_collect4)
    }
}
