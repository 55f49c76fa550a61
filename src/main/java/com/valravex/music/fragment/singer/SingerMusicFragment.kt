/*
 * Singer detail tab that lists that singer's songs, with pull-to-refresh, paged loading and a
 * play-all button. initView sets up the list and shows a count of zero. initData then reads
 * singerId from the hosting SingerDetailActivity, wires up the refresh layout and loads page 1.
 * getSingerMusicList either resets to page 1 and replaces the list, or moves to the next page and
 * appends, putting the page back when a load fails. playAll checks through PlayObjUtils whether
 * the first song may be played and, if so, replaces the play queue and opens the music detail
 * screen.
 */
package com.valravex.music.fragment.singer

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.valravex.music.R
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.activity.singer.SingerDetailActivity
import com.valravex.music.adapter.MusicListAdapter
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import kotlinx.android.synthetic.main.fragment_singer_music.*

/**
 * 歌手详情：歌曲
 */
class SingerMusicFragment : BaseFragment() {

    // This is an instance property, so newInstance reads it from the fragment it has just created
    // inside apply.
    val ARG_PARAM1 = "param1"
    private var param1: Int = 0

    private val musicList = ArrayList<Music>()
    private var musicAdapter: MusicListAdapter? = null
    // Page of the latest request. getSingerMusicList changes it before sending and puts it back if
    // a load-more fails.
    private var pageNum = 1
    private var singerId = ""

    override fun layoutID(): Int {
        return R.layout.fragment_singer_music
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: Int) =
            SingerMusicFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    override fun initView() {
        rvMusic.isNestedScrollingEnabled = false
        rvMusic.layoutManager = LinearLayoutManager(requireContext())
        musicAdapter = MusicListAdapter(requireContext(), musicList)
        rvMusic.adapter = musicAdapter
        rvMusic.isFocusable = false
        // Shows the button with a count of 0 before the first response arrives.
        updatePlayAll(0)
    }

    override fun initData() {
        // The cast requires the host to be SingerDetailActivity; any other host throws
        // ClassCastException.
        singerId = (activity as SingerDetailActivity).singerId
        refreshMusic.setOnRefreshListener { getSingerMusicList(false) }
        refreshMusic.setOnLoadMoreListener { getSingerMusicList(true) }
        tvPlayAll.setOnClickListener { playAll() }
        getSingerMusicList(false)
    }

    private fun updatePlayAll(total: Int) {
        // Joins two string resources into one format pattern and passes the count as its argument.
        tvPlayAll.text = String.format(
            AppUtils.getString(R.string.btn_play_all) + "(" + AppUtils.getString(R.string.music_list_number) + ")",
            total
        )
    }

    private fun getSingerMusicList(isLoad: Boolean) {
        // Load-more asks for the next page and refresh restarts at page 1. For example, after
        // pages 1 and 2 a refresh sends 1, and the next load sends 2.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(
            HttpManager.request().getSingerMusicList(singerId, "", pageNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<Music>?>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<MutableList<Music>?>>) {
                    // The response can arrive after the fragment has left its activity; returning
                    // here avoids touching views that are gone.
                    if (activity == null) {
                        return
                    }
                    finishRefresh(refreshMusic)
                    if (t.isSuccess) {
                        // A refresh replaces the list and a load-more appends to it.
                        if (!isLoad) {
                            musicList.clear()
                        }
                        t.data?.list?.let { musicList.addAll(it) }
                        musicAdapter?.notifyDataSetChanged()
                        // Uses the server total when present, otherwise the number of songs loaded
                        // so far.
                        updatePlayAll(t.data?.total ?: musicList.size)
                        // Load-more is turned off once the loaded count equals the server total.
                        // For example, with a total of 25, loads of 20 and then 5 reach 25 and end
                        // paging.
                        val isEnd = t.data != null && musicList.size == t.data!!.total
                        refreshMusic.setEnableLoadMore(!isEnd)
                    } else {
                        // Undoes the page change so the next load asks for the same page again.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // As in onSuccess, a failed load-more puts the page number back.
                    if (isLoad) pageNum--
                    finishRefresh(refreshMusic)
                    ToastUtils.showShort(t)
                }
            }
        )
    }

    /**
     * 播放全部：歌手歌曲替换播放队列，从第一首开始
     */
    private fun playAll() {
        // Nothing is played when the list is empty.
        if (musicList.isEmpty()) return
        // Only a result of "1" goes ahead; any other value leaves the queue and screen unchanged.
        PlayObjUtils.getPlay(musicList[0], "0", object : OnCallback<String> {
            override fun callback(t: String?) {
                if (t == "1") {
                    // The queue is replaced before the detail screen opens, and the screen
                    // receives the first song's id and position 0.
                    PlayQueueLoader.resetQueue(musicList)
                    val bundle = Bundle()
                    bundle.putString("id", musicList[0].id.toString())
                    bundle.putInt("position", 0)
                    startActivity(MusicDetailActivity::class.java, bundle)
                }
            }
        })
    }
}
