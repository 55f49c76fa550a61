/*
 * Shows a paged, searchable list of relevance objects and lets the user pick one, which is
 * returned to the caller as the activity result. initData reads the type and code extras, sets the
 * title and makes the first request. Pull-to-refresh, load-more, the keyboard search action and
 * the search button all go through getSingerObjList, which builds paramMap and fills the shared
 * list. The adapter binds rows from that list and checks the row at selectIndex; tapping a row
 * moves selectIndex and rebinds every row. The right title button returns the selected bean with
 * RESULT_OK.
 */
package com.valravex.music.activity.personal

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.KeyboardUtils
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.RelevanceObjBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_publish_choice_obj.*

class PublishChoiceObjActivity : BaseActivity(), IClickListener {

    // Object type sent as objType in every request and used to pick the title; initData sets it to
    // "0" when the extra is missing.
    private var type: String = ""

    // Chooses the endpoint: 3 uses getselectmusic, any other value uses getSingerObjList.
    private var code = 2
    // One-based page counter. A refresh or search resets it to 1, while a load-more raises it
    // first and lowers it again if that page fails.
    private var pageNum: Int = 1
    private val list = ArrayList<RelevanceObjBean>()
    var adapter: BaseRecyclerAdapter<RelevanceObjBean>? = null
    // Position of the chosen row in list, or -1 when nothing is picked; it is checked against
    // list's bounds before a result is returned.
    var selectIndex: Int = -1
    // Kept across calls, so an optional name filter stays in place through paging and refreshes
    // until a search with a blank field removes it.
    private var paramMap: HashMap<String, String> = HashMap()

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        rvList.layoutManager = LinearLayoutManager(this)
        adapter = BaseRecyclerAdapter(
            list,
            R.layout.view_publish_choice_obj_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val root = viewHolder.getCurrentView<RelativeLayout>(R.id.root)
                    val ivIcon = viewHolder.getCurrentView<RoundedImageView>(R.id.ivIcon)
                    val tvUser = viewHolder.getCurrentView<TextView>(R.id.tvUser)
                    val tvTitle = viewHolder.getCurrentView<TextView>(R.id.tvTitle)
                    val cb = viewHolder.getCurrentView<CheckBox>(R.id.cb)

                    val bean = list[position]

                    ImageLoader.showImage(this@PublishChoiceObjActivity, bean.img, ivIcon)
                    // When AppUtils.isZw() holds, the Zw fields are shown, and the title falls
                    // back to name when nameZw is null.
                    if (AppUtils.isZw()) {
                        tvTitle.text = bean.nameZw ?: bean.name
                        // Only objType "1" adds musicNum after a bullet; other types show just the
                        // singer name. In this branch a null musicNum prints "0".
                        if (bean.objType != "1") {
                            tvUser.text = String.format("%s", bean.singerNameZw)
                        } else {
                            tvUser.text = String.format(
                                "%s•%s",
                                bean.singerNameZw,
                                bean.musicNum ?: "0"
                            )
                        }
                    } else {
                        tvTitle.text = bean.name
                        if (bean.objType != "1") {
                            tvUser.text = String.format("%s", bean.singerName)
                        } else {
                            tvUser.text = String.format(
                                "%s•%s",
                                bean.singerName,
                                bean.musicNum
                            )
                        }
                    }
                    // Set on every bind so a recycled view does not keep a stale check state; only
                    // the row equal to selectIndex is checked.
                    cb.isChecked = selectIndex == position
                    // badge icon by price type
                    when (bean.priceType) {
                        1 -> {
                            tvUser.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(
                                    this@PublishChoiceObjActivity,
                                    R.mipmap.icon_vip
                                ), null, null, null
                            )
                        }
                        2 -> {
                            tvUser.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(
                                    this@PublishChoiceObjActivity,
                                    R.mipmap.icon_ff
                                ), null, null, null
                            )
                        }
                        3 -> {
                            tvUser.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(
                                    this@PublishChoiceObjActivity,
                                    R.mipmap.icon_ffzj
                                ), null, null, null
                            )
                        }
                        else -> {
                            // Price types other than 1, 2 and 3 clear the drawable, so a recycled
                            // view does not keep the previous row's badge.
                            tvUser.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                        }
                    }

                    root.setOnClickListener(object : IClickListener {
                        override fun onClickView(view: View?) {
                            // Single selection: a tap replaces the old index, and a full
                            // notifyDataSetChanged rebinds all rows so the earlier checkbox is
                            // unchecked.
                            selectIndex = position
                            adapter?.notifyDataSetChanged()
                        }

                    })
                }
            }
        )
        rvList.adapter = adapter

        editSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search IME action starts a query, but returning true consumes every
                // editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideSoftInput(this@PublishChoiceObjActivity)
                    // All spaces are stripped, so "a b" is searched as "ab"; a blank or null
                    // result removes the name filter.
                    val s = v?.text?.toString()?.replace(" ", "")
                    if (!TextUtils.isEmpty(s)) {
                        paramMap["name"] = s ?: ""
                    } else {
                        paramMap.remove("name")
                    }
                    getSingerObjList(false)
                }
                return true
            }
        })
    }

    override fun initData() {
        type = intent.extras?.getString("type") ?: "0"
        // Falls back to 2, the getSingerObjList endpoint, when the intent has no extras.
        code = intent.extras?.getInt("code") ?: 2
        // Any type other than "0", "1" or "2" leaves the title as it is.
        when (type) {
            "0" -> {
                titleView.tvTitle.text = "选择歌曲"
            }
            "1" -> {
                titleView.tvTitle.text = "选择专辑"
            }
            "2" -> {
                titleView.tvTitle.text = "选择MV"
            }
        }
        getSingerObjList(false)
        // Refresh reloads from page 1 and load-more asks for the next page; both keep the current
        // name filter.
        refresh.setOnRefreshListener {
            getSingerObjList(false)
        }
        refresh.setOnLoadMoreListener {
            getSingerObjList(true)
        }
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
        btnSearch.setOnClickListener(this)
    }

    // Sends one page request and merges the reply into list: a non-load request replaces the
    // contents, a load-more appends to them. Both endpoint branches handle the reply in the same
    // way.
    private fun getSingerObjList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        // objType, pageNum and pageSize are rewritten on each call, while name stays as the last
        // search left it.
        paramMap["objType"] = type
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defSize.toString()
        // code 3 loads from the select-music endpoint, others from the singer object list
        if (code == 3) {
            HttpRequest.send(
                HttpManager.request().getselectmusic(paramMap),
                object : BaseObservableSubscriber<ResultBean<BaseBean<List<RelevanceObjBean>>>>() {
                    override fun onSuccess(t: ResultBean<BaseBean<List<RelevanceObjBean>>>) {
                        // Replies that arrive after the activity has begun finishing are ignored,
                        // so its views are not touched.
                        if (isFinishing) {
                            return
                        }
                        finishRefresh(refresh)
                        if (t.isSuccess) {
                            if (!isLoad) {
                                list.clear()
                            }
                            list.addAll(t.data?.list ?: listOf())
                            adapter?.notifyDataSetChanged()
                            // Load-more stays enabled unless the list size equals the reported
                            // total. For example, with a total of 45 and 45 rows loaded it is
                            // turned off, while a null total never matches and leaves it on.
                            refresh.setEnableLoadMore((list.size == t.data?.total).not())
                        } else {
                            // Undoes the increment so the next load-more requests the same page
                            // again; a failed page 3 leaves pageNum at 2.
                            if (isLoad) pageNum--
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(t: String?) {
                        if (isLoad) pageNum--
                        finishRefresh(refresh)
                        ToastUtils.showShort(t)
                    }
                })
        } else {
            // The reply is handled the same way as in the code 3 branch; only the endpoint
            // differs.
            HttpRequest.send(
                HttpManager.request().getSingerObjList(paramMap),
                object : BaseObservableSubscriber<ResultBean<BaseBean<List<RelevanceObjBean>>>>() {
                    override fun onSuccess(t: ResultBean<BaseBean<List<RelevanceObjBean>>>) {
                        if (isFinishing) {
                            return
                        }
                        finishRefresh(refresh)
                        if (t.isSuccess) {
                            if (!isLoad) {
                                list.clear()
                            }
                            list.addAll(t.data?.list ?: listOf())
                            adapter?.notifyDataSetChanged()
                            refresh.setEnableLoadMore((list.size == t.data?.total).not())
                        } else {
                            if (isLoad) pageNum--
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(t: String?) {
                        if (isLoad) pageNum--
                        finishRefresh(refresh)
                        ToastUtils.showShort(t)
                    }
                })
        }
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.btnRightText -> {
                // This bounds check also rejects an index left over from before a refresh made the
                // list shorter.
                if (selectIndex < 0 || selectIndex >= list.size) {
                    ToastUtils.showShort("请选择关联作品")
                    return
                }
                val bundle = Bundle()
                // The chosen bean is put into the result intent as a Serializable under the key
                // "data".
                bundle.putSerializable("data", list[selectIndex])
                setResult(RESULT_OK, Intent().putExtras(bundle))
                finish()
            }
            R.id.btnSearch -> {
                // Uses the same filter rule as the keyboard search action, then reloads from page
                // 1.
                val s = editSearch.text.toString().replace(" ", "")
                if (!TextUtils.isEmpty(s)) {
                    paramMap["name"] = s
                } else {
                    paramMap.remove("name")
                }
                getSingerObjList(false)
            }
        }
    }

    // Layout id returned to the base activity; the synthetic views used above come from this
    // layout.
    override fun layoutID(): Int {
        return R.layout.activity_publish_choice_obj
    }
}
