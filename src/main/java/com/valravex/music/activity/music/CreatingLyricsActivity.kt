/*
 * Lets the user type lyrics for the music whose musicId arrives in the launching intent, and saves
 * them to the server. initView stores musicId in param and wires up the title bar buttons. The
 * right button puts the typed text under lyric and sends the whole map through sharesave.
 * SaveLrcSubscriber closes the screen on success.
 */
package com.valravex.music.activity.music

import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils

import java.util.HashMap

class CreatingLyricsActivity : BaseActivity(), IClickListener {

    /**
     * Request map shared across clicks: musicId is set once in initView, and lyric is overwritten
     * on each submit.
     */
    private val param = HashMap<String, String>()

    var etContent: EditText? = null
    var mtitleView: TitleView? = null

    override fun layoutID(): Int {
        return R.layout.activity_create_lyrics
    }

    override fun initView() {
        mtitleView = findViewById(R.id.titleView)
        etContent = findViewById(R.id.etContent)
        MyBarUtils.setTitleCL(this, true, mtitleView!!)
        intent.extras?.getString("singerId")
        val musicId = intent.extras?.getString("musicId")
        param["musicId"] = musicId ?: ""
        mtitleView!!.btnRightText.setOnClickListener(this)
        mtitleView!!.btnBack.setOnClickListener(this)
    }

    override fun initData() {

    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }

            R.id.btnRightText -> {
                // The text is not trimmed, so input made only of whitespace passes the isEmpty
                // check.
                val lrc = etContent?.text.toString()
                if (TextUtils.isEmpty(lrc)) {
                    ToastUtils.showShort(resources.getString(R.string.hint_edit_content))
                    return
                }
                param["lyric"] = lrc
                saveLrc()
            }
        }
    }

    /**
     *保存歌词 提交到服务器
     */
    private fun saveLrc() {
        HttpRequest.send(HttpManager.request().sharesave(param),
            SaveLrcSubscriber(this))
    }
}
