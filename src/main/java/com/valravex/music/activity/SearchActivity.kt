/*
 * Builds the search screen: it shows stored search history and server-provided hot searches as tag
 * rows, and opens SearchDataActivity for a typed query or a tapped tag. Each launch passes the
 * query under "name" and the incoming type under "index". initView reads that type before initData
 * wires the listeners and starts the hot-search request. onResume rebuilds the history each time
 * the screen returns, so queries saved by a search show up afterwards.
 */
package com.valravex.music.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import com.valravex.music.R
import com.valravex.music.bean.HistoryBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.ResultBean
import com.valravex.music.db.DBHistoryUtils
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.TagUtils
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {

    // Holds the names shown in warpLayout, in tag order; tag callbacks index into it, so it must
    // be rebuilt together with the view.
    private val historyList = ArrayList<String>()
    // Holds the hot search names in display order; a tag's position t maps directly into this
    // list.
    private val hotList = ArrayList<String>()
    // Forwarded as "index" with every search launch; it is 0 when the intent has no extras.
    private var type: Int = 0

    override fun layoutID(): Int {
        return R.layout.activity_search
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, rlTitle)
        type = intent.extras?.getInt("type") ?: 0
    }

    override fun initData() {
        // The cancel button turns into a search button while text is entered
        editSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s)) {
                    tvCancel.text = "搜索"
                } else {
                    tvCancel.text = "取消"
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // The keyboard search action saves the trimmed text to history and then launches; empty
        // text only shows a hint.
        editSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val text = v?.text?.toString()?.trim()
                if (!TextUtils.isEmpty(text)) {
                    val history = HistoryBean()
                    history.name = text
                    DBHistoryUtils.put(history)
                    val bundle = Bundle()
                    bundle.putString("name", text)
                    bundle.putInt("index", type)
                    startActivity(SearchDataActivity::class.java, bundle)
                } else {
                    ToastUtils.showShort(resources.getString(R.string.hint_search))
                }
            }
            // Returning true for every actionId consumes all editor actions, not just search.
            true
        }
        imgDel.setOnClickListener(object : IClickListener {
            override fun onClickView(v: View?) {
                // Only a callback value of 1 clears the stored history and redraws; any other
                // value leaves it intact.
                CustomDialog.showBaseView(this@SearchActivity, AppUtils.getString(R.string.delete_tip), object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        if (t == 1) {
                            DBHistoryUtils.removeAll()
                            refreshHistory()
                        }
                    }
                })
            }
        })
        tvCancel.setOnClickListener {
            // The branch depends on the label matching the exact string set in onTextChanged, so
            // changing one of them requires changing the other; the label reads this way only
            // while the field is non-empty.
            if (tvCancel.text.toString() == "搜索") {
                val text = editSearch.text.toString().trim()
                val history = HistoryBean()
                history.name = text
                DBHistoryUtils.put(history)
                val bundle = Bundle()
                bundle.putString("name", text)
                bundle.putInt("index", type)
                startActivity(SearchDataActivity::class.java, bundle)
            } else {
                finish()
            }
        }
        getHotSearch()
    }

    override fun onResume() {
        super.onResume()
        refreshHistory()
    }

    // Rebuilds the history tags from the database; if queryAll returns null, the current tags and
    // historyList are left as they are.
    fun refreshHistory() {
        val history = DBHistoryUtils.queryAll()
        if (history != null) {
            warpLayout.removeAllViews()
            historyList.clear()
            history.forEach {
                // Empty names are skipped, so list positions stay aligned with the tags TagUtils
                // creates.
                if (!TextUtils.isEmpty(it.name)) {
                    historyList.add(it.name ?: "")
                }
            }
            TagUtils.addTag(warpLayout, historyList, object : OnCallback<Int> {
                override fun callback(t: Int?) {
                    val bundle = Bundle()
                    // A null position falls back to the first entry.
                    bundle.putString("name", historyList[t ?: 0])
                    bundle.putInt("index", type)
                    startActivity(SearchDataActivity::class.java, bundle)
                }
            })
        }
    }

    // Clears the hot tag row and redraws it from hotList; it runs after the request has replaced
    // the list.
    fun updateHotList() {
        warpLayoutHot.removeAllViews()
        TagUtils.addTag(warpLayoutHot, hotList, object : OnCallback<Int> {
            override fun callback(t: Int?) {
                val bundle = Bundle()
                bundle.putString("name", hotList[t ?: 0])
                bundle.putInt("index", type)
                startActivity(SearchDataActivity::class.java, bundle)
            }
        })
    }

    private fun getHotSearch() {
        // Runs once, from initData; the result arrives asynchronously and only fills hotList when
        // isSuccess is true and data is non-null.
        HttpRequest.send(HttpManager.request().getHotSearch(), object : BaseObservableSubscriber<ResultBean<MutableList<Music>?>>() {
            override fun onSuccess(t: ResultBean<MutableList<Music>?>) {
                if (t.isSuccess) {
                    t.data?.let {
                        hotList.clear()
                        it.forEach {
                            // Uses the name field that matches the AppUtils language flags,
                            // checked as isZw first, then isEn, then the plain name; entries whose
                            // chosen field is empty get no tag.
                            if (AppUtils.isZw) {
                                if (!TextUtils.isEmpty(it.nameZw)) {
                                    hotList.add(it.nameZw ?: it.name ?: "")
                                }
                            } else if (AppUtils.isEn) {
                                if (!TextUtils.isEmpty(it.nameEn)) {
                                    hotList.add(it.nameEn ?: it.name ?: "")
                                }
                            } else {
                                if (!TextUtils.isEmpty(it.name)) {
                                    hotList.add(it.name ?: "")
                                }
                            }
                        }
                        updateHotList()
                    }
                }
            }

            // A failure is ignored, so the hot row keeps its previous content, which is empty on
            // first load.
            override fun onFailed(msg: String?) {
            }

        })
    }

}
