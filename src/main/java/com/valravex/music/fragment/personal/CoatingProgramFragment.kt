/*
 * Shows a paged list of Music items in a RecyclerView inside a SmartRefreshLayout, loading from
 * one of two server lists chosen by the integer argument param1: 2 loads the collect list and any
 * other value loads the order list. Pull-to-refresh, load-more and the first load all go through
 * the same pair of fetch methods, which share pageNum and write into programList, the list the
 * adapter reads. onCreate must read param1 before initData picks the endpoint. Tapping a row asks
 * PlayObjUtils.getPlay first and opens ProgramDetailAdActivity only when it answers "1".
 */
package com.valravex.music.fragment.personal

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.R
import com.valravex.music.activity.program.ProgramDetailAdActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import kotlinx.android.synthetic.main.fragment_coating_program.view.*

private const val ARG_PARAM1 = "param1"

/**
 * A simple [Fragment] subclass.
 * Use the [CoatingProgramFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CoatingProgramFragment : BaseFragment() {

    /**
     * The adapter holds this same list object, so the fetch callbacks change it in place and then
     * call notifyDataSetChanged instead of handing the adapter a new list.
     */
    var programList = ArrayList<Music>()

    private var programAdapter: BaseRecyclerAdapter<Music>? = null

    /**
     * Sets up the adapter once; rows are filled lazily from programList by position, so the list
     * must already hold the item for each position the adapter asks for.
     */
    override fun initView() {
        view?.rvProgram?.layoutManager = LinearLayoutManager(activity)
        programAdapter = BaseRecyclerAdapter(programList, R.layout.view_coating_program_list,
                object : OnBindViewListener {
                    override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                        val rlProgramContent =
                                viewHolder.getCurrentView<RelativeLayout>(R.id.rlProgramContent)
                        val ivImage =
                                viewHolder.getCurrentView<RoundedImageView>(R.id.ivImage)
                        val tvPlayNum =
                                viewHolder.getCurrentView<TextView>(R.id.tvPlayNum)
                        val tvIntro =
                                viewHolder.getCurrentView<TextView>(R.id.tvIntro)
                        // The play count is formatted by AppUtils.formatPlayNum and then placed
                        // into the tips_play_num_2 format string.
                        val format = resources.getString(R.string.tips_play_num_2)
                        val playNum = String.format(format, AppUtils.formatPlayNum(programList[position].playNum))
                        tvPlayNum.text = playNum
                        // AppUtils.isZw picks which name field is shown; the other field is
                        // ignored.
                        if (AppUtils.isZw()) {
                            tvIntro.text = programList[position].nameZw
                        } else {
                            tvIntro.text = programList[position].name
                        }
                        ImageLoader.showImage(requireActivity(), programList[position].img, ivImage)
                        rlProgramContent.setOnClickListener(object : IClickListener {
                            override fun onClickView(view: View?) {
                                // The click reads the item at the position captured when the row
                                // was bound.
                                PlayObjUtils.getPlay(programList[position], "1", object : OnCallback<String> {
                                    override fun callback(t: String?) {
                                        // Any other result, including null, leaves the user on
                                        // this list.
                                        if (t=="1"){
                                            val bundle= Bundle()
                                            // With param1 1 the detail id is programmeId; with any
                                            // other value, for example 2, it is the numeric id
                                            // turned into a string.
                                            if (param1==1){
                                                bundle.putString("id", programList[position].programmeId)
                                            }else{
                                                bundle.putString("id", programList[position].id.toString())
                                            }
                                            startActivity(ProgramDetailAdActivity::class.java,bundle)
                                        }
                                    }
                                })
                            }
                        })
                    }
                })
        view?.rvProgram?.adapter = programAdapter
    }

    override fun initData() {
        // Refresh always restarts at page 1 of the endpoint chosen by param1.
        view?.refreshProgram?.setOnRefreshListener {
            if (param1==2){
                getCollectProgramList(false)
            }else{
                orderPrgramList(false)
            }
        }
        // Load-more asks the same endpoint for the next page and appends it.
        view?.refreshProgram?.setOnLoadMoreListener {
            if (param1==2){
                getCollectProgramList(true)
            }else{
                orderPrgramList(true)
            }
        }
        // Initial load replaces the list with page 1.
        if (param1==2){
            getCollectProgramList(false)
        }else{
            orderPrgramList(false)
        }
    }

    /**
     * Stays 1 when the fragment has no arguments; a bundle without the key yields 0, which selects
     * the order list and the numeric id.
     */
    private var param1: Int = 1
    /**
     * 1-based page index, shared by both fetch methods.
     */
    private var pageNum = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_coating_program
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment CoatingProgramFragment.
         */
        @JvmStatic
        fun newInstance(param1: Int) =
                CoatingProgramFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_PARAM1, param1)
                    }
                }
    }


    /**
     * Leaves pageNum as it was, so a later load-more continues from the old page unless a refresh
     * resets it.
     */
    fun clearAllData(){
        programList.clear()
        programAdapter?.notifyDataSetChanged()
    }


    /**
     * A refresh (isLoad false) sets page 1 and replaces the list, while a load-more increments the
     * page and appends. Example: after pages 1 and 2 pageNum is 2; a load-more asks for 3, and if
     * it fails pageNum returns to 2.
     */
    private fun getCollectProgramList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().getCollectProgramList(
                pageNum.toString(),
                PageBean.defSize.toString()
        ), object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                // Stops before touching the view when the fragment is detached; the view!! calls
                // below depend on this.
                if (activity==null){
                    return
                }
                finishRefresh(view!!.refreshProgram)
                if (t.isSuccess()) {
                    if (isLoad.not()) {
                        programList.clear()
                    }
                    programList.addAll(t.data?.list ?: mutableListOf())
                    programAdapter?.notifyDataSetChanged()
                    // Load-more is turned off once the list size equals the server total. Example:
                    // total 25 and 25 items loaded turns it off, and 20 of 25 keeps it on.
                    if (t.data != null && programList.size == t.data!!.total) {
                        view!!.refreshProgram.setEnableLoadMore(false)
                    } else {
                        view!!.refreshProgram.setEnableLoadMore(true)
                    }
                } else {
                    // Undoes the increment so the next load-more asks for the same page again.
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                if (isLoad) pageNum--
                finishRefresh(view!!.refreshProgram)
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * Same paging flow as getCollectProgramList but against the order list; it uses safe calls on
     * view instead of an activity check, so the list is still updated when the view is gone.
     */
    private fun orderPrgramList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().getOrderProgramList(
                pageNum.toString(),
                PageBean.defSize.toString()
        ), object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                view?.refreshProgram?.let { finishRefresh(it) }
                if (t.isSuccess()) {
                    if (isLoad.not()) {
                        programList.clear()
                    }
                    programList.addAll(t.data?.list ?: mutableListOf())
                    programAdapter?.notifyDataSetChanged()
                    // Same end-of-data rule as above: equal size and total turns load-more off.
                    if (t.data != null && t.data!!.total == programList.size) {
                        view?.refreshProgram?.setEnableLoadMore(false)
                    } else {
                        view?.refreshProgram?.setEnableLoadMore(true)
                    }
                } else {
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                // Undoes the page increment so a retry repeats the failed page.
                if (isLoad) pageNum--
                view?.refreshProgram?.let { finishRefresh(it) }
                ToastUtils.showShort(t)
            }
        })
    }

}
