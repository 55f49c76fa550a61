/*
 * Shows a singer's detail page: the singer's content is rendered into a web view, and similar
 * singers appear in a horizontal list. initView wires the recycler to an adapter backed by
 * singerList. initData then reads the singer id from the host activity and fires two independent
 * requests. The similar-singer response refills that same list and notifies the adapter.
 */
package com.valravex.music.fragment.singer

import android.content.Intent
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valravex.music.R
import com.valravex.music.activity.singer.SingerDetailActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SingerBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.WebUtils
import kotlinx.android.synthetic.main.fragment_singer_detail.*

class SingerDetailFragment() : BaseFragment() {

    // The adapter keeps this exact list, so it must be changed in place (clear/addAll) rather than
    // reassigned, or the adapter would keep showing the old list.
    private val singerList = ArrayList<SingerBean>()
    // Empty until initData copies the id from the host activity; both requests send this value.
    private var singerId = ""
    private var singerAdaper: BaseRecyclerAdapter<SingerBean>? = null

    override fun layoutID(): Int {
        return R.layout.fragment_singer_detail
    }

    override fun initView() {
        rvSinger2.isNestedScrollingEnabled = false
        rvSinger2.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        singerAdaper = BaseRecyclerAdapter(singerList, R.layout.view_singer_detail_recom_list, object : OnBindViewListener{
            override fun onItemViewBinding(
                viewHolder: BaseViewHolder,
                position: Int
            ) {
                val ivIcon = viewHolder.itemView.findViewById<RoundedImageView>(R.id.ivSinger)
                val linSinger = viewHolder.getCurrentView(R.id.linSinger) as LinearLayout
                val textView = viewHolder.getCurrentView(R.id.tvSinger) as TextView
                ImageLoader.showImage(requireActivity(), singerList[position].headImg, ivIcon)
                // For Zw, nameZw is used unless it is null, so an empty nameZw still wins. For En,
                // nameEn is used only when it is neither null nor empty; otherwise the plain name
                // shows.
                if (AppUtils.isZw()) {
                    textView.text = singerList[position].nameZw ?: singerList[position].name
                } else if (AppUtils.isEn()) {
                    textView.text = if (!TextUtils.isEmpty(singerList[position].nameEn)) singerList[position].nameEn else singerList[position].name
                } else {
                    textView.text = singerList[position].name
                }
                // The listener reads singerList at the position captured when the row was bound.
                linSinger.setOnClickListener {
                    // Finishes the current SingerDetailActivity instance before opening a new one
                    // for the tapped singer, passing its id and userId as strings.
                    SingerDetailActivity.instance?.finish()
                    startActivity(Intent(requireActivity(), SingerDetailActivity::class.java)
                        .putExtra("id" ,singerList[position].id.toString())
                        .putExtra("userid" ,singerList[position].userId.toString()))
                }
            }
        })
        rvSinger2.adapter = singerAdaper
        rvSinger2.isFocusable = false
    }

    override fun initData() {
        // The cast requires the fragment to be hosted by SingerDetailActivity; any other host
        // throws ClassCastException. It must run before the two requests, since they send
        // singerId.
        singerId = (requireActivity() as SingerDetailActivity).singerId
        singerDetail()
        getSingerSimilarList()
    }

    private fun singerDetail() {
        HttpRequest.send(HttpManager.request().getSingerDetail(singerId),
            object : BaseObservableSubscriber<ResultBean<SingerBean>>(){
                override fun onSuccess(it: ResultBean<SingerBean>) {
                    // Drops the response if the fragment is no longer attached, so webView is not
                    // touched without an activity.
                    if (activity == null) {
                        return
                    }
                    if (it.isSuccess) {
                        if (it.data != null) {
                            // Zw prefers contentZw and falls back to content only when it is null;
                            // every other language uses content.
                            val content = if (AppUtils.isZw()) {
                                it.data!!.contentZw ?: it.data!!.content
                            } else {
                                it.data!!.content
                            }
                            // Null content loads an empty string instead of leaving the web view
                            // untouched.
                            WebUtils.webViewLoad(content?:"", webView)
                        }
                    }else {
                        ToastUtils.showShort(it.msg)
                    }
                }

                override fun onFailed(s: String?) {
                    ToastUtils.showShort(s)
                }
            }
        )
    }

    private fun getSingerSimilarList() {
        HttpRequest.send(HttpManager.request().getSingerSimilarList(singerId),
            object : BaseObservableSubscriber<ResultBean<List<SingerBean>>>(){
                override fun onSuccess(it: ResultBean<List<SingerBean>>) {
                    if (it.isSuccess) {
                        // Null data leaves the current list as is, while an empty list clears it.
                        // For example, three results replace whatever rows were there with three
                        // rows.
                        if (it.data != null) {
                            singerList.clear()
                            singerList.addAll(it.data!!)
                            singerAdaper?.notifyDataSetChanged()
                        }
                    }else {
                        // The server's message is shown as a toast when the request reaches the
                        // server but reports failure.
                        ToastUtils.showShort(it.msg)
                    }
                }

                override fun onFailed(s: String?) {
                    ToastUtils.showShort(s)
                }
            }
        )
    }

}
