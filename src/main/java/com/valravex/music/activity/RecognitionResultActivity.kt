/*
 * Shows a list of music entries taken from AESUtil.mMusic, with a blurred background and a cover
 * image from the first entry. initView looks up the views, then initData builds the RecyclerView
 * adapter over mDataList and fills that list through handleRecognitionResult. getRankList can fill
 * the same list from a server request instead. mDataList is the one list shared by the adapter and
 * both fill paths, which clear and refill it before calling notifyDataSetChanged. Tapping a row
 * asks PlayObjUtils whether the entry may play before it is queued and the detail screen opens.
 */
package com.valravex.music.activity

import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.R
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.utils.ActivityManager
import com.valravex.music.utils.AESUtil
import com.norvino.baselib.utils.AnimUtils
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils

class RecognitionResultActivity : BaseActivity(), IClickListener {

    var btnBack: RelativeLayout ?= null
    var imgBg: ImageView ?= null
    var rvMusics: RecyclerView ?= null
    var mtitleView: TitleView ?= null
    var tvTitle: TextView?= null
    var imgCover: RoundedImageView ?= null
    private var mlist: ArrayList<Music> ?= null
    /**
     * Backing list of musicAdapter; the adapter reads it by position, so it is changed in place
     * and never replaced.
     */
    val mDataList = ArrayList<Music>()
    var musicAdapter: BaseRecyclerAdapter<Music>?= null
    /**
     * Built in initData from imgCover and started through AnimUtils.updateAnimStatus once a cover
     * has been shown.
     */
    var coverAnimator: ObjectAnimator? = null

    override fun layoutID(): Int {
        return R.layout.activity_recognition_result
    }


    /**
     * The fill paths use these fields, imgBg with !!, so this has to run before initData.
     */
    override fun initView() {
        mtitleView = this.findViewById(R.id.title_view)
        MyBarUtils.setTitle(this@RecognitionResultActivity, true, mtitleView!!)
        btnBack = this.findViewById(R.id.btnBack)
        tvTitle = this.findViewById(R.id.tvTitle)
        rvMusics = this.findViewById(R.id.rvMusics)
        imgBg = this.findViewById(R.id.imgBg)
        imgCover = this.findViewById(R.id.imgCover)
        btnBack?.setOnClickListener(this@RecognitionResultActivity)
        imgBg?.setOnClickListener(this@RecognitionResultActivity)
    }


    override fun initData() {

        rvMusics?.isNestedScrollingEnabled = false
        rvMusics?.layoutManager = LinearLayoutManager(this@RecognitionResultActivity)
        musicAdapter = BaseRecyclerAdapter(mDataList, R.layout.view_music_list2,
         object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val liMusic: LinearLayout = viewHolder.getCurrentView(R.id.liMusic) as LinearLayout
                val rlPlay: RelativeLayout = viewHolder.getCurrentView(R.id.rlPlay) as RelativeLayout
                val imgMusic: RoundedImageView = viewHolder.getCurrentView(R.id.imgMusic) as RoundedImageView
                val tvUser: TextView = viewHolder.getCurrentView(R.id.tvUser) as TextView
                val tvMusic: TextView = viewHolder.getCurrentView(R.id.tvMusic) as TextView
                // Reads the entry from mDataList by the bound position, so the list must only
                // change together with a notifyDataSetChanged call.
                val music : Music = mDataList[position]
                ImageLoader.showImage(this@RecognitionResultActivity, music.musicImg, imgMusic)
                // When AppUtils.isZw is true the Zw fields are shown, with name as the title if
                // musicNameZw is null. In both branches the subtitle is the singer alone when the
                // album is empty, otherwise "singer•album", for example "A•B".
                if (AppUtils.isZw) {
                    tvUser.text = music.musicNameZw?:music.name
                    if (TextUtils.isEmpty(music.albumNameZw)) {
                        tvMusic.text = String.format("%s", music.singerNameZw)
                    } else {
                        tvMusic.text = String.format("%s•%s", music.singerNameZw, music.albumNameZw)
                    }
                } else {
                    tvUser.text = music.name
                    if (TextUtils.isEmpty(music.albumName)) {
                        tvMusic.text = String.format("%s", music.singerName)
                    } else {
                        tvMusic.text = String.format("%s•%s", music.singerName, music.albumName)
                    }
                }

                liMusic.setOnClickListener(object : IClickListener {
                    override fun onClickView(view: View?) {
                        // Passes the entry with "0" to PlayObjUtils.getPlay. Only a callback value
                        // of "1" queues it and opens MusicDetailActivity, with the entry's
                        // singerId as "id" and the row position as "position". Any other value,
                        // including null, does nothing here.
                        PlayObjUtils.getPlay(music, "0", object : OnCallback<String> {
                            override fun callback(t: String?) {
                                if (t == "1") {
                                    PlayQueueLoader.addQueue(music)
                                    val extras = Bundle()
                                    extras.putString("id", music.singerId.toString())
                                    extras.putInt("position", position)
                                    ActivityManager.startActivity(MusicDetailActivity::class.java, extras)
                                }
                            }
                        })
                    }
                })

            }
        })
        rvMusics?.adapter = musicAdapter
        rvMusics?.isFocusable = false

        // 接收数据并显示
        val mMusic = AESUtil.mMusic
        // If AESUtil.mMusic is null or empty, the list stays blank and the title is left
        // unchanged.
        if (mMusic != null && mMusic.isNotEmpty()) {
            handleRecognitionResult(mMusic)
        }

        // 初始化动画
        coverAnimator = AnimUtils.initAnim(imgCover)
    }

    override fun onClickView(view: View?) {
        val vid = view?.id
        when(vid){
            R.id.btnBack ->{
                this@RecognitionResultActivity.finish()
            }
        }
    }

    /**
     * Rebuilds mDataList by copying only a few fields into fresh Music objects: name from
     * singerName, singerName from musicName, plus the id, singerId and image.
     */
    private fun handleRecognitionResult(mlist:ArrayList<Music>) {

        mDataList.clear()
        mlist.forEach {
            val musicBar = Music()
            musicBar.name = it.singerName
            musicBar.singerName = it.musicName
            // singerId is parsed as a Long for id; null or non-numeric text such as "x12" gives 0.
            musicBar.id = it.singerId?.toLongOrNull() ?: 0L
            musicBar.singerId = it.singerId?.toString()
            musicBar.musicImg = it.musicImg?.toString()
            mDataList.add(musicBar)

        }

        // The header visuals come from the first entry only, preferring musicImg and falling back
        // to img. The title formats srl_recognition_result with the count, so 4 entries give that
        // string filled with 4.
        if (mDataList.isNotEmpty()) {
            tvTitle?.text = String.format(AppUtils.getString(R.string.srl_recognition_result), mDataList.size)
            val music = mDataList[0]
            ImageLoader.showBlur(music.musicImg ?: music.img, imgBg!!)
            ImageLoader.showImage(this@RecognitionResultActivity, music.musicImg ?: music.img, imgCover)
            AnimUtils.updateAnimStatus(true, coverAnimator)
        }
        // Runs even when the list is empty, so the adapter drops any rows it showed before.
        musicAdapter?.notifyDataSetChanged()
    }


    /**
     * Requests the rank list with "0" and PageBean's default page number and size. On success with
     * non-null data, it replaces mDataList with the returned list and sets the header from its
     * first item.
     */
    private fun getRankList() {
        val click = HttpManager.request().getRankList("0", PageBean.defNum.toString(), PageBean.defSize.toString())
        HttpRequest.send(click, object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>(this@RecognitionResultActivity) {
            override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                if (t.isSuccess) {
                    val mlist = t.data?.list
                    if (mlist != null) {
                        mDataList.clear()
                        mDataList.addAll(mlist)
                        tvTitle?.setText(String.format(AppUtils.getString(R.string.srl_recognition_result), mlist.size))
                        val music = mlist[0]
                        ImageLoader.showBlur(music.musicImg ?: music.img, imgBg!!)
                        ImageLoader.showImage(this@RecognitionResultActivity, music.musicImg ?: music.img, imgCover)
                        AnimUtils.updateAnimStatus(true, coverAnimator)
                    }

                    musicAdapter?.notifyDataSetChanged()

                } else {
                    // A non-success result, like a failed request below, only shows its message as
                    // a short toast and leaves mDataList as it was.
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

}
