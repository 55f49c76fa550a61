/*
 * Shows a received music list, picks a starting track and starts playing it at once, replacing the
 * play queue with the whole list. initView fills musicList and position from the intent extras,
 * then initData attaches click handlers and calls play, so play relies on initView having run
 * first. Playback proceeds only after PlayObjUtils reports "1" for the chosen track, and then the
 * detail screen opens.
 */
package com.valravex.music.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.valravex.music.R
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.adapter.MusicListAdapter
import com.valravex.music.bean.Music
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_all_music_play.*

/**
 * 播放全部：整个列表作为播放队列，从选中的一首开始播放
 */
class AllMusicPlayActivity : BaseActivity(), IClickListener {
    private val musicList = ArrayList<Music>()
    private var musicAdapter: MusicListAdapter? = null
    private var position = 0

    override fun onClick(view: View?) {
        super<IClickListener>.onClick(view)
    }

    override fun layoutID(): Int {
        return R.layout.activity_all_music_play
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        val bundle = intent.extras
        // 列表可能以 Serializable 或 Parcelable 传入
        (bundle?.get("dataList") as? ArrayList<*>)?.forEach {
            if (it is Music) musicList.add(it)
        }
        val musicId = bundle?.getInt("musicId") ?: 0
        // A matching musicId wins over the index extra: musicId 7 found at index 3 gives position
        // 3, while a missing id (indexOfFirst gives -1) falls back to the index extra, or 0.
        val index = musicList.indexOfFirst { it.id == musicId.toLong() }
        position = if (index >= 0) index else bundle?.getInt("index") ?: 0
        // Clamps into the list; an empty list gives the range 0..0, so position stays 0 and
        // getOrNull plus play's empty check avoid indexing into it.
        position = position.coerceIn(0, maxOf(musicList.size - 1, 0))

        val music = musicList.getOrNull(position)
        // With isZw, nameZw is shown, falling back to name when it is null; with isEn, nameEn is
        // shown only when it is non-empty; otherwise name.
        titleView.tvTitle.text = if (AppUtils.isZw()) {
            music?.nameZw ?: music?.name
        } else if (AppUtils.isEn()) {
            if (!TextUtils.isEmpty(music?.nameEn)) music?.nameEn else music?.name
        } else {
            music?.name
        }
        // The two string resources are joined into one format pattern that receives the list size.
        tvPlayAll.text = String.format(
            AppUtils.getString(R.string.btn_play_all) + "(" + AppUtils.getString(R.string.music_list_number) + ")",
            musicList.size
        )
        rvMusic.layoutManager = LinearLayoutManager(this)
        musicAdapter = MusicListAdapter(this, musicList)
        rvMusic.adapter = musicAdapter
        rvMusic.scrollToPosition(position)
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        tvPlayAll.setOnClickListener(this)
        play(position)
    }

    /**
     * 用整个列表替换播放队列，播放第 pos 首
     */
    private fun play(pos: Int) {
        if (musicList.isEmpty()) return
        PlayObjUtils.getPlay(musicList[pos], "0", object : OnCallback<String> {
            override fun callback(t: String?) {
                // The queue is reset and the detail screen opened only on "1"; any other value
                // leaves both unchanged.
                if (t == "1") {
                    PlayQueueLoader.resetQueue(musicList)
                    val bundle = Bundle()
                    bundle.putString("id", musicList[pos].id.toString())
                    bundle.putInt("position", pos)
                    startActivity(MusicDetailActivity::class.java, bundle)
                }
            }
        })
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            // Play all starts from the first track, not from the preselected one.
            R.id.tvPlayAll -> play(0)
        }
    }
}
