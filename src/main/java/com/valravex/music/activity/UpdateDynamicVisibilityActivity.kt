/*
 * Lets the user pick one of four visibility options for a dynamic, identified by the "dynamicId"
 * intent extra, and sends the chosen row index to the server. initView reads the id and fills
 * songList, which initData then binds to the RecyclerView, so initView must run first. Tapping a
 * row only changes positionSex and redraws the list. Tapping tvLogOut calls
 * updatedynamicvisibility, which closes the screen once the server reports success.
 */
package com.valravex.music.activity

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils

import java.util.ArrayList

class UpdateDynamicVisibilityActivity : BaseActivity(), IClickListener {
    var mtitleView: TitleView? = null

    var rvSystemSet: RecyclerView? = null
    private var songAdapter: BaseNotEmptyRecyclerAdapter<String>? = null
    private lateinit var songList: ArrayList<String>

    var tvLogOut: TextView? = null
    /**
     * Stays empty when no extras bundle arrives, and is sent unchanged in the request.
     */
    var dynamicId: String = ""

    /**
     * Index of the checked row; starting at 0 preselects the first option, and its decimal string
     * is the visibility value sent to the server.
     */
    var positionSex: Int? = 0
    override fun initView() {
        mtitleView = findViewById<View>(R.id.titleView) as TitleView
        MyBarUtils.setTitle(this, true, mtitleView!!)
        rvSystemSet = findViewById(R.id.rvSystemSet)
        tvLogOut = findViewById(R.id.tvLogOut)
        mtitleView?.btnBack?.setOnClickListener { finish() }

        if (intent.extras != null) {
            dynamicId = intent.extras?.getString("dynamicId", "").toString()
        }
        // The row order fixes the value that is sent: the first label sends "0" and the last one
        // (srl_private) sends "3".
        songList = arrayListOf(
            getString(R.string.srl_header_gk),
            getString(R.string.srl_header_gk1),
            getString(R.string.srl_header_gk2),
            getString(R.string.srl_private)
        )
    }

    override fun initData() {
        if (rvSystemSet != null) {
            rvSystemSet!!.layoutManager = LinearLayoutManager(this)
        }

        songAdapter = BaseNotEmptyRecyclerAdapter(songList, R.layout.view_music_type_list2, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val playlist = viewHolder!!.getCurrentView<RelativeLayout>(R.id.linContent)
                val tvname = viewHolder.getCurrentView<TextView>(R.id.tvTypeName)
                val img = viewHolder.getCurrentView<ImageView>(R.id.imgMusicPic)
                tvname!!.text = songList.get(position)
                // Shows the check image only on the row whose index equals positionSex.
                if (positionSex == null || positionSex != position) {
                    img!!.visibility = View.GONE
                } else {
                    img!!.visibility = View.VISIBLE
                }
                // Selecting a row redraws all rows so that exactly one shows the check image; no
                // request is made until tvLogOut is tapped.
                playlist!!.setOnClickListener {
                    positionSex = position
                    songAdapter?.notifyDataSetChanged()
                }
            }

        })


        if (rvSystemSet != null) {
            rvSystemSet!!.adapter = songAdapter
        }
        if (tvLogOut != null) {
            tvLogOut!!.setOnClickListener(this)
        }
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.tvLogOut -> {
                // For example, with the third row chosen, positionSex 2 is sent as "2".
                updatedynamicvisibility(dynamicId,positionSex.toString())
            }
        }
    }

    /**
     * Sends the update through HttpRequest, and the subscriber callbacks report the result with a
     * toast.
     */
    private fun  updatedynamicvisibility(mid: String, visibility: String) {
        HttpRequest.send(HttpManager.request().updatedynamicvisibility(mid, visibility),
            object : BaseObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(t: ResultBean<String>) {
                    ToastUtils.showShort(t.msg)
                    // The screen stays open when the server returns isSuccess false, so the user
                    // can pick again and retry; its msg is still shown.
                    if (t.isSuccess) {
                        finish()
                    }
                }

                override fun onFailed(t: String?) {
                    // Shows the failure text and keeps the screen open.
                    ToastUtils.showShort(t)
                }

            }
        )

    }
    override fun layoutID(): Int {
        return R.layout.activity_text_base2
    }
}
