/*
 * Shows a single-choice list that works either as a font size picker or as a language picker,
 * chosen by the "code" intent extra, and stores the choice in SharePreUtils when tvLogOut is
 * tapped. initView picks the mode, fills songList with three labels and sets positionSex to the
 * saved row. initData binds songList to the RecyclerView and needs initView to have run first,
 * because songList is lateinit and only initView assigns it. Tapping a row only moves positionSex
 * and redraws the list; nothing is saved until onClickView handles tvLogOut.
 */
package com.valravex.music.activity

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LanguageUtils
import com.valravex.music.R
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.SharePreUtils

import java.util.ArrayList
import java.util.Locale

class TextBaseActivity : BaseActivity(), IClickListener {
    var mtitleView: TitleView? = null

    var rvSystemSet: RecyclerView? = null
    private var songAdapter: BaseNotEmptyRecyclerAdapter<String>? = null
    private lateinit var songList: ArrayList<String>

    var tvLogOut: TextView? = null
    /**
     * Defaults to "0", so a missing extras bundle leads to language mode; only the exact value "1"
     * selects font mode.
     */
    var mcode: String = "0"

    /**
     * Index of the checked row, shared by the row binder, the row click listeners and onClickView.
     * In language mode the starting 1 stays in place when the saved language is none of zh, en or
     * bo.
     */
    var positionSex: Int? = 1
    override fun initView() {
        mtitleView = findViewById<View>(R.id.titleView) as TitleView
        MyBarUtils.setTitle(this, true, mtitleView!!)
        rvSystemSet = findViewById(R.id.rvSystemSet)
        tvLogOut = findViewById(R.id.tvLogOut)
        mtitleView?.btnBack?.setOnClickListener { finish() }

        if (intent.extras != null) {
            // An extras bundle without "code" yields "", which also selects language mode.
            mcode = intent.extras?.getString("code", "").toString()
        }
        if (TextUtils.equals(mcode, "1")) {
            mtitleView?.tvTitle?.text = getString(R.string.srl_header_ztsz)
            songList = ArrayList<String>()
            songList.add(getString(R.string.srl_header_small))
            songList.add(getString(R.string.srl_header_medium))
            songList.add(getString(R.string.srl_header_large))
            // In font mode the saved level is used directly as the row index, and it is 0 (the
            // first label) when nothing has been saved.
            positionSex =  SharePreUtils.getInt("font_level", 0)

        } else {
            mtitleView?.tvTitle?.text = getString(R.string.srl_header_yyqh)
            songList = ArrayList<String>()
            songList.add(getString(R.string.srl_header_yyz))
            songList.add(getString(R.string.srl_header_yyh))
            songList.add(getString(R.string.srl_header_yyy))

            // Preselect the row matching the saved language
            when (SharePreUtils.getString(Constance.LANGUAGE.v1,"zh")!!) {
                "zh" -> positionSex = 1
                "en" -> positionSex = 2
                "bo" -> positionSex = 0
            }
        }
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
                // Only the row whose index equals positionSex shows the check image; for example,
                // saved language "en" gives positionSex 2, so only the third row shows it.
                if (positionSex == null || positionSex != position) {
                    img!!.visibility = View.GONE
                } else {
                    img!!.visibility = View.VISIBLE
                }
                // Tapping a row moves the selection and rebinds every row, so the previously
                // checked row hides its image; nothing is stored at this point.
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
            // Font mode stores the chosen index under "font_level" and restarts the app, so the
            // new level is read back from preferences.
            R.id.tvLogOut -> if (TextUtils.equals(mcode, "1")) {
                SharePreUtils.saveInt("font_level", positionSex!!)
                restartApp()
            } else {
                // Maps the row index back to the same language codes that initView mapped forward
                // (0 bo, 1 zh, 2 en), so the stored code and the preselected row stay in step.
                when (positionSex) {
                    0 -> {
                        SharePreUtils.saveString(Constance.LANGUAGE.v1,"bo")
                        LanguageUtils.applyLanguage(Locale("bo","rCN"), true)
                    }
                    1 -> {
                        SharePreUtils.saveString(Constance.LANGUAGE.v1,"zh")
                        LanguageUtils.applyLanguage(Locale("zh","rCN"), true)
                    }
                    2 -> {
                        SharePreUtils.saveString(Constance.LANGUAGE.v1,"en")
                        LanguageUtils.applyLanguage(Locale("en","rCN"), true)
                    }
                }
            }
        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_text_base
    }
}
