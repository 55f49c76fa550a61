/*
 * Lists the user's song sheets and adds the id string received in the launching intent to the
 * sheet the user picks. initView binds the adapter to sheetList. initData registers a result
 * callback and loads the list. getSheetList refills sheetList in place, so the adapter always
 * reads current data. Tapping a row asks for confirmation, then addToSheet posts the request and
 * closes the screen on success. Returning from the create-sheet page with RESULT_OK reloads the
 * list.
 */
package com.valravex.music.activity.music

import android.annotation.SuppressLint
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SingerBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_song_sheet_add.*

class SongSheetAddActivity : BaseActivity(), IClickListener {
	private var sheetAdapter: BaseRecyclerAdapter<SingerBean>? = null
	// Shared with the adapter, which holds this same reference, so it is cleared and refilled but
	// never reassigned.
	private val sheetList = ArrayList<SingerBean>()
	// Comes from the intent extra "id", is empty when the extra is absent, and is sent unchanged
	// as songIds.
	private var id = ""

	override fun initView() {
		MyBarUtils.setTitleRL(this, true, titleView)
		titleView.btnBack.visibility = View.GONE

		val bundle = intent.extras
		id = bundle?.getString("id") ?: ""

		rvSheet.isNestedScrollingEnabled = false
		rvSheet.layoutManager = LinearLayoutManager(this)
		sheetAdapter = BaseRecyclerAdapter<SingerBean>(sheetList, R.layout.view_song_sheet_list, object : OnBindViewListener {
			@SuppressLint("SetTextI18n")
			override fun onItemViewBinding(viewHolder: BaseViewHolder, selfPosition: Int) {
				val rl = viewHolder.getCurrentView(R.id.rlSheet) as RelativeLayout
				val civSheet = viewHolder.getCurrentView(R.id.civSheet) as RoundedImageView
				val tvSheetName = viewHolder.getCurrentView(R.id.tvSheetName) as TextView
				val tvCount = viewHolder.getCurrentView(R.id.tvCount) as TextView

				// A null musicNum is shown as 0.
				val num = String.format(resources.getString(R.string.music_list_number_2), sheetList[selfPosition].musicNum ?: 0)
				tvCount.text = num
				tvSheetName.text = sheetList[selfPosition].name

				ImageLoader.showImage(this@SongSheetAddActivity, sheetList[selfPosition].img, R.mipmap.logo, civSheet)

				rl.setOnClickListener {
					// selfPosition is captured when the row is bound, and that index picks the
					// sheet once the dialog is confirmed.
					CustomDialog.showBaseView(this@SongSheetAddActivity, AppUtils.getString(R.string.alert_add_to_sheet), object : OnCallback<Int> {
						override fun callback(t: Int?) {
							// Only a callback value of 1 triggers the add.
							if (t == 1) {
								addToSheet(id, sheetList[selfPosition].id.toString())
							}
						}
					})
				}
			}
		})

		rvSheet.adapter = sheetAdapter
		rvSheet.isFocusable = false
	}

	override fun initData() {
		// Registered before any launch, so that coming back from CreateMusicListActivity with
		// RESULT_OK reloads the sheets and shows the new one.
		initRegisterForResult(object : ActivityResultCallback<ActivityResult> {
			override fun onActivityResult(result: ActivityResult?) {
				if (result?.resultCode == RESULT_OK) {
					getSheetList()
				}
			}
		})

		// Only pull-to-refresh is enabled, because getSheetList fetches the list with no paging.
		refresh.setEnableLoadMore(false)
		refresh.setOnRefreshListener { getSheetList() }
		getSheetList()
		titleView.btnRightText.setOnClickListener(this)
		linToAddSheet.setOnClickListener(this)
	}

	override fun onClickView(view: View?) {
		when (view?.id) {
			R.id.btnRightText -> finish()
			R.id.linToAddSheet -> {
				//自创建 跳转到新建歌单页面
				if (AppUtils.isLogin2Jump()) {
					startActivityToResult(CreateMusicListActivity::class.java)
				}
			}
		}
	}

	/**
	 * 歌单列表
	 */
	private fun getSheetList() {
		HttpRequest.send(HttpManager.request().getSheetList(), object : BaseObservableSubscriber<ResultBean<MutableList<SingerBean>>>() {

			override fun onSuccess(t: ResultBean<MutableList<SingerBean>>) {
				// Returns early if the screen is closing, so views are not touched after finish.
				if (isFinishing)
					return
				refresh.finishRefresh()
				if (t.isSuccess) {
					// A successful reply with null data keeps the old list on screen.
					if (t.data != null) {
						sheetList.clear()
						sheetList.addAll(t.data!!)
						sheetAdapter?.notifyDataSetChanged()
					}
				} else {
					ToastUtils.showShort(t.msg)
				}
			}

			override fun onFailed(t: String?) {
				// The refresh indicator is stopped on failure as well, so it does not keep
				// spinning.
				refresh.finishRefresh()
				ToastUtils.showShort(t)
			}
		})
	}

	/**
	 * 添加到歌单
	 */
	private fun addToSheet(songIds: String, sheetId: String) {
		HttpRequest.send(HttpManager.request().addToSheetMore(songIds, sheetId), object : BaseObservableSubscriber<ResultBean<String?>>(this@SongSheetAddActivity) {

			override fun onSuccess(t: ResultBean<String?>) {
				if (isFinishing)
					return
				if (t.isSuccess) {
					// The server message is shown for both outcomes, but only success closes the
					// screen.
					ToastUtils.showShort(t.msg)
					finish()
				} else {
					ToastUtils.showShort(t.msg)
				}
			}

			override fun onFailed(t: String?) {
				ToastUtils.showShort(t)
			}
		})
	}

	override fun layoutID(): Int {
		return R.layout.activity_song_sheet_add
	}
}
