/*
 * Shows three ranked song lists on one screen, each in its own RecyclerView backed by a Music list
 * that the fragment owns. initView gives each RecyclerView an adapter over rank1List, rank2List or
 * rank3List. initData fetches one response that fills all three lists and the header images, and
 * points the three header blocks at this fragment's click handler. Tapping a row checks with
 * PlayObjUtils before queueing the song and opening its detail screen. Tapping a header opens
 * RankingMoreActivity with that header's type.
 */
package com.valravex.music.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.valravex.music.R
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.activity.music.RankingMoreActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.player.PlayQueueLoader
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
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.fragment_rank_list.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 排行榜列表
 */
class RankListFragment : BaseFragment(),IClickListener {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Created in initView and null until then, so getRankList reaches them only through safe
     * calls.
     */
    var rank1Adapter: BaseRecyclerAdapter<Music>? = null
    var rank2Adapter: BaseRecyclerAdapter<Music>? = null
    var rank3Adapter: BaseRecyclerAdapter<Music>? = null

    /**
     * These lists are shared with the adapters and the row click handlers. They are refilled in
     * place with clear plus addAll and never replaced, so each adapter keeps the same instance.
     * They are filled from the response's newList, popList and raiseList, in that order.
     */
    val rank1List = ArrayList<Music>()
    val rank2List = ArrayList<Music>()
    val rank3List = ArrayList<Music>()


    companion object {

        // Stores both strings in the arguments bundle under the same keys that onCreate reads
        // back.
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            RankListFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are absent when the fragment is built without newInstance, and the fields then
        // stay null.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(requireActivity(),true)
        // Nested scrolling is turned off for each of the three lists before its layout manager is
        // set.
        rvMusic1.isNestedScrollingEnabled = false
        rvMusic1.layoutManager = LinearLayoutManager(requireContext())
        rvMusic2.isNestedScrollingEnabled = false
        rvMusic2.layoutManager = LinearLayoutManager(requireContext())
        rvMusic3.isNestedScrollingEnabled = false
        rvMusic3.layoutManager = LinearLayoutManager(requireContext())
        // Row binder for the first list: it shows the 1-based rank, cover, play count, title and
        // singer, then sets a click listener. The binders for rvMusic2 and rvMusic3 repeat this
        // with their own lists, except that their cover loads pass no default drawable.
        rank1Adapter = BaseRecyclerAdapter(rank1List,R.layout.view_ranking_music_list,object : OnBindViewListener{
            override fun onItemViewBinding(holder: BaseViewHolder, position: Int) {
                val linMusic = holder.getCurrentView(R.id.linMusic) as LinearLayout
                val imgMusic = holder.getCurrentView(R.id.imgMusic) as RoundedImageView
                val tvIndex = holder.getCurrentView(R.id.tvIndex) as TextView
                val tvPlayCount = holder.getCurrentView(R.id.tvPlayCount) as TextView
                val tvMusicName = holder.getCurrentView(R.id.tvMusicName) as TextView
                val tvSinger = holder.getCurrentView(R.id.tvSinger) as TextView
                // The rank is position plus one, so the row at position 0 shows "1".
                tvIndex.text = (position+1).toString()
                ImageLoader.showImage(requireContext(),rank1List[position].musicImg,R.drawable.bg_img_def,imgMusic)
                tvPlayCount.text = String.format("%s", AppUtils.formatPlayNum(rank1List[position].playNum))
                // When AppUtils.isZw() is true, nameZw and singerNameZw are shown, falling back to
                // name and singerName when they are null. The singer text always gets a " - "
                // prefix, so a singer X shows as " - X".
                if (AppUtils.isZw()){
                    tvMusicName.text = rank1List[position].nameZw?:rank1List[position].name
                    tvSinger.text = String.format(" - %s",rank1List[position].singerNameZw?:rank1List[position].singerName)
                }else{
                    tvMusicName.text = rank1List[position].name
                    tvSinger.text = String.format(" - %s",rank1List[position].singerName)
                }
                // The click reads rank1List[position] when tapped, not at bind time. Rows
                // therefore rely on being rebound whenever the list changes, which the
                // notifyDataSetChanged after each refill in getRankList does.
                linMusic.setOnClickListener(object : IClickListener{
                    override fun onClickView(v: View?) {
                        // Only a callback value of "1" continues: the song is added to the play
                        // queue, then MusicDetailActivity opens with the song's id as a string and
                        // position 0. Any other value, including null, does nothing.
                        PlayObjUtils.getPlay(rank1List[position],"0",object : OnCallback<String>{
                            override fun callback(t: String?) {
                                if (t == "1"){
                                    PlayQueueLoader.addQueue(rank1List[position])
                                    val bundle = Bundle()
                                    bundle.putString("id",rank1List[position].id.toString())
                                    bundle.putInt("position",0)
                                    startActivity(MusicDetailActivity::class.java,bundle)
                                }
                            }

                        })

                    }

                })

            }

        })
        rvMusic1.adapter = rank1Adapter
        rvMusic1.isFocusable = false
        rank2Adapter = BaseRecyclerAdapter(rank2List,R.layout.view_ranking_music_list,object : OnBindViewListener{
            override fun onItemViewBinding(holder: BaseViewHolder, position: Int) {
                val linMusic = holder.getCurrentView(R.id.linMusic) as LinearLayout
                val imgMusic = holder.getCurrentView(R.id.imgMusic) as RoundedImageView
                val tvIndex = holder.getCurrentView(R.id.tvIndex) as TextView
                val tvPlayCount = holder.getCurrentView(R.id.tvPlayCount) as TextView
                val tvMusicName = holder.getCurrentView(R.id.tvMusicName) as TextView
                val tvSinger = holder.getCurrentView(R.id.tvSinger) as TextView
                tvIndex.text = (position+1).toString()
                ImageLoader.showImage(requireContext(),rank2List[position].musicImg,imgMusic)
                tvPlayCount.text = String.format("%s", AppUtils.formatPlayNum(rank2List[position].playNum))
                if (AppUtils.isZw()){
                    tvMusicName.text = rank2List[position].nameZw?:rank2List[position].name
                    tvSinger.text = String.format(" - %s",rank2List[position].singerNameZw?:rank2List[position].singerName)
                }else{
                    tvMusicName.text = rank2List[position].name
                    tvSinger.text = String.format(" - %s",rank2List[position].singerName)
                }
                // Click handling for the second list lives in a separate listener class that
                // receives this fragment and the row index.
                linMusic.setOnClickListener(RankListFragmentInitViewOnItemViewBindingClosure2x1(this@RankListFragment, position))

            }

        })
        rvMusic2.adapter = rank2Adapter
        rvMusic2.isFocusable = false
        rank3Adapter = BaseRecyclerAdapter(rank3List,R.layout.view_ranking_music_list,object : OnBindViewListener{
            override fun onItemViewBinding(holder: BaseViewHolder, position: Int) {
                val linMusic = holder.getCurrentView(R.id.linMusic) as LinearLayout
                val imgMusic = holder.getCurrentView(R.id.imgMusic) as RoundedImageView
                val tvIndex = holder.getCurrentView(R.id.tvIndex) as TextView
                val tvPlayCount = holder.getCurrentView(R.id.tvPlayCount) as TextView
                val tvMusicName = holder.getCurrentView(R.id.tvMusicName) as TextView
                val tvSinger = holder.getCurrentView(R.id.tvSinger) as TextView
                tvIndex.text = (position+1).toString()
                ImageLoader.showImage(requireContext(),rank3List[position].musicImg,imgMusic)
                tvPlayCount.text = String.format("%s", AppUtils.formatPlayNum(rank3List[position].playNum))
                if (AppUtils.isZw()){
                    tvMusicName.text = rank3List[position].nameZw?:rank3List[position].name
                    tvSinger.text = String.format(" - %s",rank3List[position].singerNameZw?:rank3List[position].singerName)
                }else{
                    tvMusicName.text = rank3List[position].name
                    tvSinger.text = String.format(" - %s",rank3List[position].singerName)
                }
                // The third list does the same with its own listener class.
                linMusic.setOnClickListener(RankListFragmentInitViewOnItemViewBindingClosure3x1(this@RankListFragment, position))

            }

        })
        rvMusic3.adapter = rank3Adapter
        rvMusic3.isFocusable = false

    }

    override fun initData() {
        // The fetch starts before the header listeners are set, and the header clicks do not
        // depend on the fetched data.
        getRankList()
        rlTop1.setOnClickListener(this)
        rlTop2.setOnClickListener(this)
        rlTop3.setOnClickListener(this)
    }

    /**
     * Loads all three rankings with one request. Each list is replaced only when its part of the
     * response is non-null, so a missing part leaves the earlier rows on screen.
     */
    private fun getRankList() {
        HttpRequest.send(
            HttpManager.request().getRankHomeList(),
            object :
                BaseObservableSubscriber<ResultBean<BaseBean<Music>>>(requireActivity()) {
                override fun onSuccess(t: ResultBean<BaseBean<Music>>) {
                    // The response can arrive after the fragment has lost its view or host.
                    // requireContext and the header image views would then fail, so the result is
                    // dropped.
                    if (isDetached || !isAdded || view == null) return
                    if (t.isSuccess){
                        t.data?.newList?.let {
                            rank1List.clear()
                            rank1List.addAll(it)
                            rank1Adapter?.notifyDataSetChanged()
                        }
                        t.data?.popList?.let {
                            rank2List.clear()
                            rank2List.addAll(it)
                            rank2Adapter?.notifyDataSetChanged()
                        }
                        t.data?.raiseList?.let {
                            rank3List.clear()
                            rank3List.addAll(it)
                            rank3Adapter?.notifyDataSetChanged()
                        }
                        // Each header background uses the cover of the first song in its list. An
                        // empty list leaves its header image unchanged.
                        if (rank1List.isNotEmpty()){
                            ImageLoader.showImage(requireContext(),rank1List[0].musicImg,R.drawable.bg_img_def, imgBg1)
                        }
                        if (rank2List.isNotEmpty()){
                            ImageLoader.showImage(requireContext(),rank2List[0].musicImg,R.drawable.bg_img_def, imgBg2)
                        }
                        if (rank3List.isNotEmpty()){
                            ImageLoader.showImage(requireContext(),rank3List[0].musicImg,R.drawable.bg_img_def, imgBg3)
                        }
                    }else{
                        // A non-success response shows its msg in a toast and leaves all lists as
                        // they were.
                        ToastUtils.showShort(t.msg)
                    }


                }

                // A failure only shows the message, and the lists keep their current rows.
                override fun onFailed(message: String?) {
                    ToastUtils.showShort(message)
                }

            }
        )
    }

    override fun onClickView(v: View?) {
        // Each header maps to a RankingMoreActivity type: rlTop1 to 1, rlTop2 to 2 and rlTop3 to
        // 3, matching the order in which newList, popList and raiseList fill the lists. Any other
        // view, or a null view, is ignored.
        when(v?.id){
            R.id.rlTop1 ->{
                startActivity(Intent(requireContext(),RankingMoreActivity::class.java)
                    .putExtra("type",1))
            }
            R.id.rlTop2 ->{
                startActivity(Intent(requireContext(),RankingMoreActivity::class.java)
                    .putExtra("type",2))
            }
            R.id.rlTop3 ->{
                startActivity(Intent(requireContext(),RankingMoreActivity::class.java)
                    .putExtra("type",3))
            }

        }

    }

    /**
     * The layout inflated for this fragment must contain the views the synthetic import refers to,
     * such as rvMusic1, rlTop1 and imgBg1.
     */
    override fun layoutID(): Int {
        return R.layout.fragment_rank_list
    }
}
