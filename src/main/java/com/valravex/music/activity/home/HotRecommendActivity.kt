/*
 * Shows a paged list of recommended music items with pull-to-refresh and load-more, and sends each
 * tap to the MV, album or music detail screen, or to a detail popup. The adapter built in initView
 * reads from recomList, which getHomeRecomMore clears or extends before calling
 * notifyDataSetChanged. Row "more" taps store the tapped index in selectIndex, and the popup menu
 * wired in initData reads that index to share the item or add it to a song sheet. The page number
 * is kept in PageBean.defNum, not in this activity.
 */
package com.valravex.music.activity.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.music.SongSheetAddActivity
import com.valravex.music.activity.mv.MvActivity
import com.valravex.music.activity.singer.AlbumDetailActivity
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.popup.PopupMusicDetail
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
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils

class HotRecommendActivity : BaseActivity(), IClickListener{

	private var recomAdapter : BaseRecyclerAdapter<Music>? = null
	/**
	 * The adapter holds this same list, so changes made in place show up after
	 * notifyDataSetChanged.
	 */
	private val recomList = ArrayList<Music>()

	private var popupMusicDetail: PopupMusicDetail? = null
	/**
	 * 分享
	 */
	private var popupShare: PopupShare2? = null
	/**
	 * Set by the row's "more" tap and read by the detail popup's menu, so both act on the same
	 * item.
	 */
	private var selectIndex : Int = 0

	override fun initView() {
		MyBarUtils.setTitle(this, true, findViewById<TitleView>(R.id.titleView))
		findViewById<RecyclerView>(R.id.rvRecom).layoutManager = LinearLayoutManager(this)
		recomAdapter = BaseRecyclerAdapter(recomList, R.layout.view_hot_recom_list, object : OnBindViewListener{
			override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {

				var tvUserName = viewHolder.getCurrentView(R.id.tvUserName) as TextView
				var rlMore = viewHolder.getCurrentView(R.id.rlMore) as RelativeLayout
				var rlPlay = viewHolder.getCurrentView(R.id.rlPlay) as RelativeLayout
				var linContent = viewHolder.getCurrentView(R.id.linContent) as LinearLayout
				var ivIcon = viewHolder.getCurrentView(R.id.ivIcon) as RoundedImageView
				var tvPay = viewHolder.getCurrentView(R.id.tvPay) as TextView
				var tvNum = viewHolder.getCurrentView(R.id.tvNum) as TextView
				var tvName = viewHolder.getCurrentView(R.id.tvName) as TextView

				// Items with isCd equal to 1 and type "3" get the CD badge and skip the price-type
				// badges below.
				if (recomList!![position].isCd == 1 && recomList!![position].type.equals("3")) {
					tvUserName!!.setCompoundDrawablesWithIntrinsicBounds(null, null,
							ContextCompat.getDrawable(this@HotRecommendActivity, R.mipmap.table_qmcd), null)

				} else {
					// Types 2 and 3 also show a buy count, with a null buyNum shown as 0; type 1
					// and any other value hide it.
					when (recomList!![position].priceType) {
						1 -> {//vip折扣
							tvUserName!!.setCompoundDrawablesWithIntrinsicBounds(null, null,
									ContextCompat.getDrawable(this@HotRecommendActivity, R.mipmap.icon_vip), null)
							tvPay!!.visibility = View.GONE
						}
						2 -> {//非凡
							tvUserName!!.setCompoundDrawablesWithIntrinsicBounds(null, null,
									ContextCompat.getDrawable(this@HotRecommendActivity, R.mipmap.icon_ff), null)
							tvPay!!.visibility = View.VISIBLE
							tvPay!!.text = String.format(resources.getString(R.string.tips_pay_num),
									recomList!![position].buyNum ?: 0)
						}
						3 -> {//非凡折扣
							tvUserName!!.setCompoundDrawablesWithIntrinsicBounds(null, null,
									ContextCompat.getDrawable(this@HotRecommendActivity, R.mipmap.icon_ffzj), null)
							tvPay!!.visibility = View.VISIBLE
							tvPay!!.text = String.format(resources.getString(R.string.tips_pay_num),
									recomList!![position].buyNum ?: 0)
						}
						else -> {
							tvPay!!.visibility = View.GONE
							tvUserName!!.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
						}
					}
				}

				ImageLoader.showImage(this@HotRecommendActivity, recomList!![position].img, ivIcon!!)
				tvNum!!.text = AppUtils.formatPlayNum(recomList!![position].playNum)
				// The Zw name falls back to the plain name only when it is null. The En name also
				// falls back when it is an empty string.
				if (AppUtils.isZw()) {
					tvName!!.text = recomList!![position].nameZw
							?: recomList!![position].name
					tvUserName!!.text = recomList!![position].singerNameZw
							?: recomList!![position].singerName
				} else {
					if (AppUtils.isEn()) {
						tvName!!.text = if (TextUtils.isEmpty(recomList!![position].nameEn))
							recomList!![position].name else recomList!![position].nameEn
						tvUserName!!.text = recomList!![position].singerName
					} else {
						tvName!!.text = recomList!![position].name
						tvUserName!!.text = recomList!![position].singerName
					}
				}

				// The MV play button is shown only when mv equals 1.
				if (recomList!![position].mv == 1) {
					rlPlay.visibility = View.VISIBLE
				} else {
					rlPlay!!.visibility = View.GONE
				}

				rlMore.setOnClickListener {
					selectIndex = position
					// If the popup is already showing, the tap does nothing, though selectIndex
					// has already changed.
					popupMusicDetail?.run {
						if (!isShowing) {
							showPopupWindow()
							updateInfo(recomList[position])
						}
					}
				}

				rlPlay!!.setOnClickListener {
					// MvActivity opens with the item's mvId only when the callback returns "1".
					PlayObjUtils.getPlay(recomList!![position], "10", object : OnCallback<String> {
						override fun callback(t: String?) {
							if (t.equals("1")) {
								startActivity(Intent(this@HotRecommendActivity, MvActivity::class.java)
										.putExtra("id", recomList!![position].mvId))
							}

						}
					})
				}

				linContent.setOnClickListener {

					// Type "3" items open the album detail page. All other types go through the
					// "0" request, and only type "0" then opens the music detail page.
					if (recomList!![position].type.equals("3")) {
						PlayObjUtils.getPlay(recomList!![position], "5", object : OnCallback<String> {
							override fun callback(t: String?) {
								if (t.equals("1")) {
									val bundle = Bundle()
									bundle.putString("id", recomList!![position].id.toString())
									startActivity(AlbumDetailActivity::class.java, bundle)
								}
							}
						})
					} else {
						PlayObjUtils.getPlay(recomList!![position], "0", object : OnCallback<String> {
							override fun callback(t: String?) {
								if (t.equals("1")) {
									//推荐首页只播放可播放的音乐列表
									if (recomList!![position].type.equals("0")) {
										// The position passed on is reduced by the number of type
										// "3" entries at or before the tapped row. For example,
										// with types [0,3,0,3,0] and a tap at position 4, cdNum is
										// 2 and position 2 is sent. The tapped row is type "0", so
										// it is never counted.
										var cdNum = 0

										var i = 0
										for (music in recomList!!) {
											if (music.type.equals("3") && position >= i) {
												cdNum++
											}
											i++
										}

										// The home queue is reset from the whole current list
										// before the detail page opens with the shifted position.
										PlayQueueLoader.resetHomeQueue(recomList)
										val bundle = Bundle()
										bundle.putString("id", recomList!![position].id.toString())
										bundle.putInt("position", position - cdNum)
										startActivity(MusicDetailActivity::class.java, bundle)
									}
								}
							}
						})
					}

				}
			}
		})
		findViewById<RecyclerView>(R.id.rvRecom).adapter = recomAdapter
	}

	override fun initData() {
		popupMusicDetail = PopupMusicDetail(this)
		popupShare = PopupShare2(this)
		// Menu item 1 toggles the share popup for the selected item, and item 2 opens the
		// add-to-song-sheet page. Both then close the detail popup.
		popupMusicDetail?.onItemClickListener = object : OnItemClickListener<Int> {
			override fun onClick(t: Int?) {
				when (t) {
					1 -> {

						if (popupShare != null) {
							if (popupShare!!.isShowing()) {
								popupShare!!.dismiss()
							} else {
								// selectIndex comes from the last "more" tap. It is only valid
								// while the list has not shrunk since then.
								popupShare!!.updateData("0", recomList!![selectIndex])
								popupShare!!.showPopupWindow()
							}
						}

						popupMusicDetail?.dismiss()
					}
					2 -> {
						//添加到歌单
						val bundle2 = Bundle()
						bundle2.putString("id", recomList!![selectIndex].id.toString())
						startActivity(SongSheetAddActivity::class.java, bundle2)
						popupMusicDetail?.dismiss()
					}

				}
			}
		}

		// A refresh reloads from page 1, and load-more requests the next page.
		findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
			getHomeRecomMore(false)
		}

		findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener { getHomeRecomMore(true) }

		getHomeRecomMore(false)

		// The back button is routed to onClickView, which finishes the activity.
		findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
	}

	/**
	 * 获取推荐更多首页
	 * @param isLoad
	 */
	private fun getHomeRecomMore(isLoad: Boolean) {
		// A load-more increments the shared page counter, and a refresh resets it to 1. For
		// example, two load-mores after a refresh request pages 2 and then 3.
		if (isLoad) {
			PageBean.defNum++
		} else {
			PageBean.defNum = 1
		}
		HttpRequest.send(HttpManager.request().getHomeRecomMoreList(PageBean.defNum.toString(), PageBean.defSize.toString()),
				object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
					override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
						// A response that arrives while the activity is finishing is dropped
						// before any view is touched.
						if (isFinishing) {
							return
						}
						finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
						if (t.isSuccess) {
							// A refresh replaces the list, while a load-more appends to it. A null
							// data or list adds nothing.
							if (!isLoad) {
								recomList.clear()
							}
							t.data?.list?.let { recomList.addAll(it) }
							recomAdapter?.notifyDataSetChanged()
							// Load-more is turned off only when the list size equals the server
							// total. For example, a total of 25 with 25 items loaded turns it off.
							// A null total leaves it on.
							if (t.data?.total?.let { recomList.size == it } == true) {
								findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
							} else {
								findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
							}
						} else {
							ToastUtils.showShort(t.msg)
						}
					}

					override fun onFailed(t: String?) {
						if (isLoad) {
							// The page counter is rolled back after a failed load-more, so the
							// next attempt asks for the same page again.
							PageBean.defNum--
						}
						finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
						ToastUtils.showShort(t)
					}

				}
		)
	}

	override fun onClickView(view: View?) {
		if (view?.id == R.id.btnBack) {
			finish()
		}
	}

	override fun layoutID(): Int {
		return R.layout.activity_hot_recommend
	}
}
