/*
 * Binds each Music item into a view_music_list row: optional cover, index and play count, a title
 * and singer/album line chosen by app language, a price badge and an MV button. Tapping a row's
 * more area stores its position in selectIndex and toggles a shared detail popup. That popup's
 * callbacks then act on mDataList[selectIndex]: share, add to a song sheet, delete a recent
 * record, or open the send/close or sound popup. Popups are built once in init, so fromType must
 * be set before init runs. Play and MV taps go on only when PlayObjUtils.getPlay reports "1".
 */
package com.valravex.music.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.activity.music.SongSheetAddActivity
import com.valravex.music.activity.mv.MvActivity
import com.valravex.music.bean.Music
import com.valravex.music.db.DBRecentlyUtils
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.player.SPUtils
import com.valravex.music.popup.PopupMusicDetail
import com.valravex.music.popup.PopupMusicSound
import com.valravex.music.popup.PopupSendClose
import com.valravex.music.utils.ActivityManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.utils.ImageLoader

class MusicListAdapter : BaseRecyclerAdapter<Music>, OnBindViewListener {

  /**
   * Public display flags read on every bind, so a change shows only on rows bound afterwards.
   */
  var isShowIndex = false
  var isShowPlayNum = false
  /**
   * Row last picked through the more area. It starts at 0, so init and any popup action before a
   * tap use the first item.
   */
  private var selectIndex = 0
  private var popupShare: PopupShare2? = null
  /**
   * Stays empty for the two-argument constructor. init gives meaning only to "1", "6" and "10".
   */
  private var fromType = ""
  private var popupMusicDetail: PopupMusicDetail? = null
  private var popupSendClose: PopupSendClose? = null
  private var popupMusicSound: PopupMusicSound? = null
  /**
   * Also switched on by init when fromType is "10".
   */
  var isShowCover = false
  private lateinit var mContext: Context

  constructor(context: Context, datas: ArrayList<Music>) : super(datas, R.layout.view_music_list) {
    mContext = context
    // Registering this as the bind listener is how the base adapter reaches onItemViewBinding for
    // each row.
    onBindViewListener = this
    init(context)
  }

  constructor(context: Context, datas: ArrayList<Music>, type: String) : super(datas, R.layout.view_music_list) {
    mContext = context
    // Assigned before init because init's when branch reads fromType.
    fromType = type
    onBindViewListener = this
    init(context)
  }

  @SuppressLint("SetTextI18n")
  private fun init(context: Context) {
    popupShare = PopupShare2(context)

    popupMusicDetail = PopupMusicDetail(context)

    popupSendClose = PopupSendClose(context)

    popupMusicSound = PopupMusicSound(context)

    // "1" calls update(2) on the detail popup, "6" calls update(6) and "10" shows covers. Any
    // other value keeps the defaults.
    when (fromType) {
      "1" -> {
        if (popupMusicDetail != null) {
          popupMusicDetail!!.update(2)
        }
      }
      "6" -> {
        if (popupMusicDetail != null) {
          popupMusicDetail!!.update(6)
        }
      }
      "10" -> {
        isShowCover = true
      }
    }

    // The first sound value comes from the key "musicsound" plus the id of item selectIndex (0
    // here). An empty list or an empty stored string leaves it at 0.
    var sound = 0
    if (mDataList.size > 0) {
      val str = SPUtils.getString("musicsound" + mDataList[selectIndex].id)
      if (str.isNotEmpty())
        sound = str.toInt()
    }
    if (popupMusicSound != null)
      popupMusicSound!!.updateData(sound)

    // The detail popup reports an action code: 1 share, 2 add to sheet, 3 delete, 4 send/close, 5
    // sound. Null or any other code does nothing.
    popupMusicDetail?.onItemClickListener = object : OnItemClickListener<Int> {
      override fun onClick(t: Int?) {
        if (t != null && t == 1) {
          // The detail popup is closed first, then the share popup toggles. When it opens, it is
          // filled with the selected item and type "0".
          popupMusicDetail?.dismiss()
          if (popupShare != null) {
            if (popupShare!!.isShowing) {
              popupShare!!.dismiss()
            } else {
              popupShare!!.updateData("0", mDataList[selectIndex])
              popupShare!!.showPopupWindow()
            }
          }
        } else if (t != null && t == 2) {
          val bundle = Bundle()
          // The selected song's id is passed as a string under "id".
          bundle.putString("id", mDataList[selectIndex].id.toString())
          ActivityManager.startActivity(SongSheetAddActivity::class.java, bundle)
          if (popupMusicDetail != null)
            popupMusicDetail!!.dismiss()
        }else if (t != null && t == 3) {
          // 删除记录
          CustomDialog.showBaseView(
            context, AppUtils.getString(R.string.delete_tip),
            object : OnCallback<Int> {
              override fun callback(t: Int?) {
                // Only a callback value of 1 (confirm) deletes; any other value leaves both the
                // list and the records untouched.
                if (t == 1) {
                  // A null name is passed as an empty string, together with the id and type "1".
                  // The local row is then removed and the whole list is redrawn, so positions
                  // bound into row listeners shift with it.
                  DBRecentlyUtils.remove(
                    mDataList[selectIndex].name ?: "",
                    mDataList[selectIndex].id,
                    "1"
                  )
                  mDataList.removeAt(selectIndex)
                  notifyDataSetChanged()
                }
              }
            })
        }
        else if (t != null && t == 4) {
          if (popupSendClose != null) {
            if (popupSendClose!!.isShowing) {
              popupSendClose!!.dismiss()
            } else {
              popupSendClose!!.showPopupWindow()
            }
          }
        }
        else if (t != null && t == 5) {
          if (popupMusicSound != null) {
            if (popupMusicSound!!.isShowing) {
              popupMusicSound!!.dismiss()
            } else {
              // The value is read again on each open, so the popup shows what is currently saved
              // for the selected song. For example, stored "3" gives updateData(3).
              val str = SPUtils.getString("musicsound" + mDataList[selectIndex].id)
              popupMusicSound!!.updateData(if (str.isNotEmpty()) str.toInt() else 0)
              popupMusicSound!!.showPopupWindow()
            }
          }
        }
      }
    }
  }

  @SuppressLint("SetTextI18n")
  override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
    val playLayout = viewHolder.getCurrentView(R.id.rlPlay) as RelativeLayout
    val playAreaLayout = viewHolder.getCurrentView(R.id.llPlay) as RelativeLayout
    val moreLayout = viewHolder.getCurrentView(R.id.rlMore) as RelativeLayout
    val indexView = viewHolder.getCurrentView(R.id.tvIndex) as TextView
    val coverView = viewHolder.getCurrentView(R.id.ivCover) as ImageView
    val userView = viewHolder.getCurrentView(R.id.tvUser) as TextView
    val playNumView = viewHolder.getCurrentView(R.id.tvPlayNum) as TextView
    val txtView = viewHolder.getCurrentView(R.id.txt) as TextView

    if (isShowCover) {
      coverView.visibility = View.VISIBLE
      ImageLoader.showImageAnim(mContext, mDataList[position].musicImg, coverView)
    }
    else
      coverView.visibility = View.GONE

    if (isShowIndex) {
      indexView.visibility = View.VISIBLE
      // The index is one-based: position 0 shows "1".
      indexView.text = String.format("%s", position + 1)
    }
    else
      indexView.visibility = View.GONE

    if (isShowPlayNum) {
      playNumView.visibility = View.VISIBLE
      playNumView.text = String.format(
        AppUtils.getString(R.string.tips_play_num_2),
        AppUtils.formatPlayNum(mDataList[position].playNum)
      )
    }
    else
      playNumView.visibility = View.GONE

    // Zw uses nameZw whenever it is non-null, even if empty. En uses nameEn only when non-empty.
    // Otherwise name is used. With no album the second line is just the singer; otherwise it reads
    // "singer•album".
    if (AppUtils.isZw()) {
      txtView.text = if (mDataList[position].nameZw != null)
        mDataList[position].nameZw else mDataList[position].name
      if (TextUtils.isEmpty(mDataList[position].albumNameZw)) {
        userView.text = String.format("%s", mDataList[position].singerNameZw)
      }
      else {
        userView.text = String.format(
          "%s•%s",
          mDataList[position].singerNameZw,
          mDataList[position].albumNameZw
        )
      }
    }
    else if (AppUtils.isEn()) {
      txtView.text = if (!TextUtils.isEmpty(mDataList[position].nameEn)) mDataList[position].nameEn else mDataList[position].name
      if (TextUtils.isEmpty(mDataList[position].albumName)) {
        userView.text =
          String.format("%s", mDataList[position].singerName)
      }
      else {
        userView.text = String.format(
          "%s•%s",
          mDataList[position].singerName,
          mDataList[position].albumName
        )
      }
    }
    else {
      txtView.text = mDataList[position].name
      if (TextUtils.isEmpty(mDataList[position].albumName)) {
        userView.text =
          String.format("%s", mDataList[position].singerName)
      }
      else {
        userView.text = String.format(
          "%s•%s",
          mDataList[position].singerName,
          mDataList[position].albumName
        )
      }
    }

    // The MV button is shown only when mv equals 1.
    if (mDataList[position].mv == 1) {
      playLayout.visibility = View.VISIBLE
    }
    else {
      playLayout.visibility = View.GONE
    }

    // priceType 1, 2 and 3 each draw their own badge left of the singer line. Any other value
    // clears it, so a recycled row cannot show a stale badge.
    when (mDataList[position].priceType) {
      1 -> {
        userView.setCompoundDrawablesWithIntrinsicBounds(
          ContextCompat.getDrawable(
            mContext,
            R.mipmap.icon_vip
          ), null, null, null
        )
      }
      2 -> {
        userView.setCompoundDrawablesWithIntrinsicBounds(
          ContextCompat.getDrawable(
            mContext,
            R.mipmap.icon_ff
          ), null, null, null
        )
      }
      3 -> {
        userView.setCompoundDrawablesWithIntrinsicBounds(
          ContextCompat.getDrawable(
            mContext,
            R.mipmap.icon_ffzj
          ), null, null, null
        )
      }
      else -> {
        userView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
      }
    }

    // The listener captures position at bind time, so it reads mDataList[position] as the list is
    // when tapped.
    playAreaLayout.setOnClickListener(object : IClickListener {
      override fun onClickView(view: View?) {
        PlayObjUtils.getPlay(mDataList[position], "0", object : OnCallback<String> {
          override fun callback(str: String?) {
            if (str == "1") {
              // When getPlay gives "1", the play queue is replaced with this whole list, and the
              // detail screen opens with the tapped item's id and position.
              PlayQueueLoader.resetQueue(mDataList)
              val bundle = Bundle()
              bundle.putString("id", mDataList[position].id.toString())
              bundle.putInt("position", position)
              ActivityManager.startActivity(MusicDetailActivity::class.java, bundle)
            }
          }
        })
      }
    })

    playLayout.setOnClickListener(object : IClickListener {
      override fun onClickView(view: View?) {
        // Same gate as the play area but with type "10". It opens the MV screen with mvId instead
        // of the song id.
        PlayObjUtils.getPlay(mDataList[position], "10", object : OnCallback<String> {
          override fun callback(str: String?) {
            if (str == "1") {
              val bundle = Bundle()
              bundle.putString("id", mDataList[position].mvId.toString())
              ActivityManager.startActivity(MvActivity::class.java, bundle)
            }
          }
        })
      }
    })

    moreLayout.setOnClickListener {
      // Recording the position before the popup opens is what lets the popup callbacks in init
      // target this row.
      selectIndex = position

      if (popupMusicDetail != null) {
        if (popupMusicDetail!!.isShowing)
          popupMusicDetail!!.dismiss()
        else {
          // The detail popup is refilled with this row's item only when it opens. A tap while it
          // is showing just closes it.
          popupMusicDetail!!.updateInfo(mDataList[position])
          popupMusicDetail!!.showPopupWindow()
        }
      }
    }
  }

}
