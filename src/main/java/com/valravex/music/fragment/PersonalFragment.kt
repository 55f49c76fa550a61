/*
 * Builds the personal page: a user header, the user's own song sheets, collected sheets, a
 * four-item menu grid and a settings list whose entries depend on login. initView creates adapters
 * over the fragment's own lists and wires click handlers, while initData and the lifecycle hooks
 * fire the network requests. Each request handler clears and refills a list in place and then
 * notifies its adapter, because the adapters are built over those same list objects. Profile data
 * goes from getUserInfo into MyApp.userBean, then updateInfo redraws the header and getMsg fetches
 * unread counts. Player timer ticks are forwarded to the main looper to redraw one settings row.
 */
package com.valravex.music.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.SettingActivity
import com.valravex.music.activity.TextBaseActivity
import com.valravex.music.activity.UpdateNameActivity
import com.valravex.music.activity.music.CreateMusicListActivity
import com.valravex.music.activity.music.LikeDetailActivity
import com.valravex.music.activity.music.LocalMusicActivity
import com.valravex.music.activity.musician.MusicianActivity
import com.valravex.music.activity.personal.MsgNoticeActivity
import com.valravex.music.activity.personal.MyCallActivity
import com.valravex.music.activity.personal.MyCoatingActivity
import com.valravex.music.activity.personal.MyCollectActivity
import com.valravex.music.activity.personal.MyFansActivity
import com.valravex.music.activity.personal.MyLondonActivity
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.activity.personal.PersonalUserInfoActivity
import com.valravex.music.activity.personal.PersonalizedActivity
import com.valravex.music.activity.personal.VipCenterActivity
import com.valravex.music.adapter.MineAdapter
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.MsgNoticeBean
import com.valravex.music.bean.Music
import com.norvino.baselib.bean.OtherBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SingerBean
import com.valravex.music.bean.UserBean
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupList
import com.valravex.music.service.PlayerService
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ColorFilterUtils
import com.valravex.music.utils.StyleUtils
import com.valravex.music.utils.ToastUtils
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils

/**
 * File-private key with the same text as the literal that newInstance writes and onCreate reads.
 */
private const val ARG_PARAM1 = "param1"

/**
 * Also receives player timer ticks through PlayerService.TimerCallback and view taps through
 * IClickListener.onClickView.
 */
class PersonalFragment : com.valravex.music.fragment.BaseFragment(), PlayerService.TimerCallback, IClickListener {
    /**
     * Copied from the "param1" argument in onCreate.
     */
    private var param1: String? = null
    /**
     * Popup with three actions on the sheet at mposition: index 0 renames it, 1 toggles its
     * visibility, and any other index deletes it.
     */
    var popuplist: PopupList? = null
    /**
     * Index into sheetList that the popup actions use; it must still be a valid index when an
     * action fires, or the list access throws.
     */
    var mposition = 0
    /**
     * Manage mode flag. When it is true, each sheet row shows its mode and top icons; the tv_gl
     * button toggles it and initView resets it to false.
     */
    var mcode = false
    var rvUserMenuAdapter: BaseRecyclerAdapter<String>? = null
    var rvSystemSetAdapter: MineAdapter? = null
    var sheetListAdapter: BaseNotEmptyRecyclerAdapter<SingerBean>? = null
    var collectAdapter: BaseNotEmptyRecyclerAdapter<SingerBean>? = null
    /**
     * Titles for the menu grid. The grid binding maps positions 0 to 3 to fixed icons and screens,
     * so the order of these titles matters.
     */
    var rvUserMenuList = ArrayList<String>()
    /**
     * Sheets created by the user, refilled in place by getSheetList_2. Row 0 is handled specially:
     * it cannot be swiped, and it shows fixed text when AppUtils.isZw() is true.
     */
    var sheetList = ArrayList<SingerBean>()
    /**
     * Collected sheets, refilled in place by getCollectSheetList.
     */
    var collectList = ArrayList<SingerBean>()
    /**
     * Entries shown by rvSystemSetAdapter. It is rebuilt from funcAllList on each resume or
     * unhide, and the account-deletion entry is dropped when logged out.
     */
    private val funList = ArrayList<OtherBean>()
    /**
     * Full set of 19 settings entries. Its text is fetched through AppUtils.getString once, when
     * the fragment object is constructed.
     */
    private val funcAllList:ArrayList<OtherBean> = arrayListOf<OtherBean>(
        //功能列表
        OtherBean(R.drawable.icon_sx_1, AppUtils.getString(R.string.tips_letter)), //私信
        OtherBean(R.drawable.icon_gxzb, AppUtils.getString(R.string.tips_personalized)), //个性装扮
        OtherBean(R.drawable.icon_xxtz, AppUtils.getString(R.string.tips_message_notice)), //消息通知
        OtherBean(R.drawable.icon_hfs, AppUtils.getString(R.string.tips_change_skin)), //换肤
        OtherBean(R.drawable.icon_dsgb, AppUtils.getString(R.string.tips_timing_close)), //定时关闭
        OtherBean(R.drawable.icon_wx, AppUtils.getString(R.string.tips_pay_wechat)), //微信打赏
        OtherBean(R.drawable.icon_bind_iphone, AppUtils.getString(R.string.tips_bind_phone)), //绑定手机
        OtherBean(R.drawable.icon_yyqh, AppUtils.getString(R.string.tips_change_language)), //语言切换
        OtherBean(R.drawable.icon_wifi, AppUtils.getString(R.string.tips_wifi_download)), //wifi高品质下载
        OtherBean(R.drawable.icon_hide, AppUtils.getString(R.string.tips_hint_floating)), //隐藏悬浮窗
        OtherBean(R.drawable.icon_recommend, AppUtils.getString(R.string.tips_hint_recom)), //隐藏推荐
        OtherBean(R.drawable.icon_bz, AppUtils.getString(R.string.tips_help)), //帮助
        OtherBean(R.drawable.icon_yjfk, AppUtils.getString(R.string.tips_feedback)), //意见反馈
        OtherBean(R.drawable.icon_gyrj, AppUtils.getString(R.string.tips_about)), //关于
        OtherBean(R.drawable.icon_yhxy, AppUtils.getString(R.string.tips_login_agree_2)), //用户协议
        OtherBean(R.drawable.icon_yszc, AppUtils.getString(R.string.tips_login_agree_4)), //隐私政策
        OtherBean(R.drawable.icon_information_1, AppUtils.getString(R.string.tip_person_information_list)), //个人信息清单
        OtherBean(R.drawable.icon_information_2, AppUtils.getString(R.string.tip_third_information_list)), //三方SDK清单
        OtherBean(R.drawable.icon_yhzx, AppUtils.getString(R.string.tip_user_del)), //用户注销
    )

    /**
     * Reused request body for sheetupdate; it is cleared before each fill so no keys carry over
     * between calls.
     */
    private val paramMap = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, param1 stays null.
        arguments?.let {
            param1 = it.getString("param1")
        }
    }

    /**
     * Wires the views: the two sheet lists, the popup, the menu grid, the settings adapter and the
     * tap targets, and registers the timer callback. It reads views through requireView, so it
     * must run after the view exists.
     */
    override fun initView() {
        MyBarUtils.setTitle2(requireActivity(), requireView().findViewById(R.id.rl_title))
        // Registers this fragment so that timer ticks arrive in callback().
        PlayerService.setTimeTaskCallback(this)
        // Only pull-to-refresh is used; load-more paging is turned off.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        // Each new view starts outside manage mode, so sheet rows hide their mode and top icons.
        mcode = false
        // Nested scrolling is off for the inner lists so they move with the enclosing page instead
        // of scrolling separately.
        requireView().findViewById<RecyclerView>(R.id.rvUserMenu).setNestedScrollingEnabled(false)
        // The container background is tinted with the current theme color from
        // StyleUtils.defColor().
        requireView().findViewById<LinearLayout>(R.id.constraint).setBackground(ColorFilterUtils.dynamicShape(
            StyleUtils.defColor()))
        requireView().findViewById<RecyclerView>(R.id.rvMusicList).setNestedScrollingEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.rvMusicList).setLayoutManager(
            LinearLayoutManager(requireActivity() as Context, LinearLayoutManager.VERTICAL, false))
        // Each bind sets icon visibility and listeners for its row, so a recycled view never keeps
        // state from another sheet.
        sheetListAdapter =
            BaseNotEmptyRecyclerAdapter<SingerBean>(sheetList, R.layout.personal_music_item_layout1,
                object : OnBindViewListener {
                    override fun onItemViewBinding(holder: BaseViewHolder, position: Int) {
                        val rlSwipe = holder.getCurrentView(R.id.swipe) as SwipeMenuLayout
                        val rlLinContent = holder.getCurrentView(R.id.linContent) as RelativeLayout
                        val imgSheet = holder.getCurrentView(R.id.img) as ImageView
                        val tvName = holder.getCurrentView(R.id.tv_music_name) as TextView
                        val tvTag = holder.getCurrentView(R.id.song_count) as TextView
                        val tvDelete = holder.getCurrentView(R.id.song_btn) as TextView
                        val mode = holder.getCurrentView(R.id.iv_mode) as ImageView
                        val top = holder.getCurrentView(R.id.iv_top) as ImageView
                        // Reflects mcode on every bind; tv_gl flips mcode and calls
                        // notifyDataSetChanged to redraw all rows.
                        if (mcode) {
                            mode.visibility = View.VISIBLE
                            top.visibility = View.VISIBLE
                        } else {
                            mode.visibility = View.GONE
                            top.visibility = View.GONE
                        }
                        ImageLoader.showImageAnim3(requireActivity() as Activity,
                            sheetList[position].img,
                            R.mipmap.logo,
                            imgSheet)
                        // Row 0 cannot be swiped open, so its delete button cannot be reached;
                        // other rows can be swiped.
                        rlSwipe.setSwipeEnable(position != 0)
                        // When AppUtils.isZw() is true, row 0 shows a fixed escaped text and other
                        // rows use tibetanName, then name, then an empty string. Otherwise every
                        // row uses name or an empty string.
                        if (position == 0) {
                            if (AppUtils.isZw()) {
                                tvName.text = "\u0f44\u0f0b\u0f62\u0f44\u0f0b\u0f51\u0f42\u0f60\u0f0b\u0f66\u0f60\u0f72\u0f0b\u0f42\u0f5e\u0f66\u0f0d"
                            } else {
                                tvName.text = sheetList[position].name ?: ""
                            }
                        } else {
                            if (AppUtils.isZw()) {
                                tvName.text =
                                    sheetList[position].tibetanName ?: (sheetList[position].name
                                        ?: "")
                            } else {
                                tvName.text = sheetList[position].name ?: ""
                            }
                        }
                        // Fills the count into R.string.music_list_number_2, using 0 when musicNum
                        // is null.
                        tvTag.text = String.format(resources.getString(R.string.music_list_number_2),
                            sheetList[position].musicNum ?: 0)
                        // The bound position is read from sheetList at tap time, so it must still
                        // index the same sheet then.
                        tvDelete.setOnClickListener {
                            delSheet(sheetList[position].id.toString(), position)
                        }
                        // Row tap, mode icon and top icon are each handled by a separate closure
                        // class that receives this fragment and the row position.
                        rlLinContent.setOnClickListener(
                            PersonalFragmentInitViewOnItemViewBindingClosure1x2(this@PersonalFragment, position))
                        mode.setOnClickListener(
                            PersonalFragmentInitViewOnItemViewBindingClosure1x3(this@PersonalFragment, position))
                        top.setOnClickListener(
                            PersonalFragmentInitViewOnItemViewBindingClosure1x4(this@PersonalFragment, position))
                    }
                })
        requireView().findViewById<RecyclerView>(R.id.rvMusicList).adapter = sheetListAdapter
        requireView().findViewById<RecyclerView>(R.id.rvMusicList).setFocusable(false)

        requireView().findViewById<RecyclerView>(R.id.rvCollectList).setNestedScrollingEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.rvCollectList).setLayoutManager(
            LinearLayoutManager(requireActivity() as Context, LinearLayoutManager.VERTICAL, false))
        // Collected rows have no manage icons and no special first row.
        collectAdapter =
            BaseNotEmptyRecyclerAdapter<SingerBean>(collectList, R.layout.personal_music_item_layout2,
                object : OnBindViewListener {
                    override fun onItemViewBinding(holder: BaseViewHolder, position: Int) {
                        val rlSwipe = holder.getCurrentView(R.id.swipe) as SwipeMenuLayout
                        val rlLinContent = holder.getCurrentView(R.id.linContent) as LinearLayout
                        val imgSheet = holder.getCurrentView(R.id.img) as ImageView
                        val tvName = holder.getCurrentView(R.id.tv_music_name) as TextView
                        val tvTag = holder.getCurrentView(R.id.song_count) as TextView
                        val tvDelete = holder.getCurrentView(R.id.song_btn) as TextView
                        // Each bind reads its row once into info, and every field shown comes from
                        // that entry.
                        val info = collectList[position]
                        ImageLoader.showImageAnim3(requireActivity() as Activity,
                            info.img,
                            R.mipmap.logo,
                            imgSheet)
                        // When AppUtils.isZw() is true, the name falls back from tibetanName to
                        // name to an empty string.
                        if (AppUtils.isZw()) {
                            tvName.text = info.tibetanName ?: (info.name ?: "")
                        } else {
                            tvName.text = info.name
                        }
                        tvTag.text = String.format(resources.getString(R.string.music_list_number_2),
                            info.musicNum.toString())
                        // The swipe button on a collected sheet sends a collect request for its
                        // id, using an empty string when the id is null.
                        // PersonalFragmentCollectClosure receives the reply together with the row
                        // position.
                        tvDelete.setOnClickListener {
                            collect(collectList[position].id ?: "", position)
                        }
                        rlLinContent.setOnClickListener(
                            PersonalFragmentInitViewOnItemViewBindingClosure2x3(this@PersonalFragment, position))
                    }
                })
        requireView().findViewById<RecyclerView>(R.id.rvCollectList).adapter = collectAdapter
        requireView().findViewById<RecyclerView>(R.id.rvCollectList).setFocusable(false)
        // Popup titled with R.string.srl_private. Its click handler below picks the action from
        // the item index.
        popuplist = PopupList(requireActivity() as Context, resources.getString(R.string.srl_private))
        popuplist?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                // Dismissed first, so the popup closes whatever action follows.
                popuplist?.dismiss()
                if (t == 0) {
                    // Name sent to the rename screen. When AppUtils.isZw() is true it is
                    // tibetanName, then name, then empty; otherwise it is name or empty.
                    var name: String? = ""
                    if (AppUtils.isZw()) {
                        name = sheetList[mposition].tibetanName
                        if (name == null) {
                            name = sheetList[mposition].name
                        }
                        if (name == null) {
                            name = ""
                        }
                    } else {
                        name = sheetList[mposition].name
                        if (name == null) name = ""
                    }
                    val bundle = Bundle()
                    bundle.putString("id", sheetList[mposition].id.toString())
                    bundle.putString("name", name)
                    startActivity(UpdateNameActivity::class.java, bundle)
                } else if (t == 1) {
                    // Toggles visibility: a current value of 0 sends 1, while 1 or null sends 0.
                    var visibility = 0
                    if (sheetList[mposition].visibility != null
                        && sheetList[mposition].visibility == visibility) {
                        visibility = 1
                    }
                    sheetupdate(sheetList[mposition].id.toString(), visibility)
                } else {
                    // Any index other than 0 or 1, including null, deletes the sheet at mposition.
                    delSheet(sheetList[mposition].id.toString(), mposition)
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rvUserMenu).setFocusable(false)
        // Menu grid: the position picks both the icon and the screen opened on tap.
        rvUserMenuAdapter =
            BaseRecyclerAdapter<String>(rvUserMenuList, R.layout.personal_user_info_item_layout,
                object : OnBindViewListener {
                    override fun onItemViewBinding(holder: BaseViewHolder, position: Int) {
                        val rlParent = holder.getCurrentView(R.id.itemParent) as LinearLayout
                        val imgItem = holder.getCurrentView(R.id.itemMenu) as ImageView
                        val tvName = holder.getCurrentView(R.id.tvMenuName) as TextView
                        tvName.text = rvUserMenuList[position]
                        when (position) {
                            0 -> {
                                imgItem.setImageResource(R.mipmap.ic_collect)
                            }
                            1 -> {
                                imgItem.setImageResource(R.mipmap.ic_vip)
                            }
                            2 -> {
                                imgItem.setImageResource(R.mipmap.ic_notes)
                            }
                            3 -> {
                                imgItem.setImageResource(R.mipmap.ic_publish)
                            }
                        }
                        rlParent.setOnClickListener {
                            when (position) {
                                0 -> {
                                    // Each menu screen opens only when AppUtils.isLogin2Jump()
                                    // returns true.
                                    if (AppUtils.isLogin2Jump()) {
                                        startActivity(MyCollectActivity::class.java)
                                    }
                                }
                                1 -> {
                                    if (AppUtils.isLogin2Jump()) {
                                        startActivity(VipCenterActivity::class.java)
                                    }
                                }
                                2 -> {
                                    if (AppUtils.isLogin2Jump()) {
                                        startActivity(LocalMusicActivity::class.java)
                                    }
                                }
                                3 -> {
                                    if (AppUtils.isLogin2Jump()) {
                                        startActivity(MyLondonActivity::class.java)
                                    }
                                }
                            }
                        }
                    }
                })

        // Four columns, so the four menu titles fill a single row.
        requireView().findViewById<RecyclerView>(R.id.rvUserMenu)
            .setLayoutManager(GridLayoutManager(requireActivity() as Context, 4))
        requireView().findViewById<RecyclerView>(R.id.rvUserMenu).setAdapter(rvUserMenuAdapter)

        // The settings adapter is built over funList, which onResume and onHiddenChanged refill
        // before notifying it.
        rvSystemSetAdapter = MineAdapter(requireActivity() as Activity, funList)

        // All these views send their taps to onClickView through the IClickListener this fragment
        // implements.
        requireView().findViewById<LinearLayout>(R.id.reUserInfo).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.rlHead).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvUserCall).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvUserFons).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTipsLogin).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btnMusician).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_message).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCreateMusicList).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_gl).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_personal).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_text1).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_text2).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_buy).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_icon).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.linLike).setOnClickListener(this)
    }

    /**
     * Applies theme text colors, shows the default avatar, starts the sheet and collection
     * requests, fills the menu grid, and hooks pull-to-refresh up to reload the lists.
     */
    override fun initData() {
        requireView().findViewById<TextView>(R.id.tv_title).setTextColor(StyleUtils.deftextColor())
        requireView().findViewById<TextView>(R.id.tv_title1).setTextColor(StyleUtils.deftextColor())
        requireView().findViewById<TextView>(R.id.tv_liketitle).setTextColor(StyleUtils.deftextColor())
        requireView().findViewById<TextView>(R.id.tvCollectNum).setTextColor(StyleUtils.deftextColor())
        requireView().findViewById<TextView>(R.id.tvCreateMusicList).setTextColor(StyleUtils.deftextColor())
        requireView().findViewById<TextView>(R.id.tv_gl).setTextColor(StyleUtils.deftextColor())
        requireView().findViewById<TextView>(R.id.tvTag).setBackgroundColor(StyleUtils.defColor())
        ImageLoader.showImage(requireContext(),
            R.drawable.icon_mrtx,
            requireView().findViewById<ImageView>(R.id.iv_icon))
        // These requests are asynchronous; their handlers fill the lists later and notify the
        // adapters.
        getSheetList_2()
        getCollectSheetList()
        // This order must match the positions the grid binding uses: 0 collect, 1 VIP center, 2
        // local music, 3 publish.
        rvUserMenuList.add(AppUtils.getString(R.string.title_my_collect))
        rvUserMenuList.add(AppUtils.getString(R.string.tips_vip_center))
        rvUserMenuList.add(AppUtils.getString(R.string.tips_my_music))
        rvUserMenuList.add(AppUtils.getString(R.string.tips_my_publish))
        rvUserMenuAdapter?.notifyDataSetChanged()
        // A refresh reloads created sheets, collected sheets and the liked-song summary. Only the
        // first two stop the refresh animation when they finish.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            getSheetList_2()
            getCollectSheetList()
            getCollectRadioList()
        }
        getCollectRadioList()
    }

    /**
     * Sends a collect request for a sheet with the fixed type argument "4". The closure receives
     * the row position along with the reply.
     */
    private fun collect(id: String, position: Int) {
        HttpRequest.send(HttpManager.request().collect(id, "4"),
            PersonalFragmentCollectClosure(this, position, requireActivity()))
    }

    /**
     * When the fragment becomes visible again, it turns off light status bar mode and rebuilds the
     * header and settings entries for the current login state. Unlike onResume, it does not reload
     * the sheet lists.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            BarUtils.setStatusBarLightMode(requireActivity(), false)
            if (AppUtils.isLogin()) {
                requireView().findViewById<TextView>(R.id.tvTipsLogin).visibility = View.GONE
                // Logged in: all 19 entries are shown, then getUserInfo refreshes the header
                // asynchronously.
                funList.clear()
                funList.addAll(funcAllList)
                rvSystemSetAdapter?.notifyDataSetChanged()
                getUserInfo()
            } else {
                requireView().findViewById<ImageView>(R.id.imgDress).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imgDress1).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imgVip).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.reUserInfo).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvTipsLogin).visibility = View.VISIBLE
                ImageLoader.showImage(requireContext(),
                    R.drawable.icon_mrtx,
                    requireView().findViewById<ImageView>(R.id.iv_icon))
                // Logged out: the entry whose text equals R.string.tip_user_del is dropped by
                // string comparison, leaving 18 entries.
                var list = funcAllList.filter { oth ->
                    oth.name != AppUtils.getString(R.string.tip_user_del)
                }
                funList.clear()
                funList.addAll(list)
                rvSystemSetAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * On each resume, a logged-in user gets sheets, collections and profile reloaded. A logged-out
     * user gets the header reset to the default avatar and the login prompt.
     */
    override fun onResume() {
        super.onResume()
        if (AppUtils.isLogin()) {
            requireView().findViewById<TextView>(R.id.tvTipsLogin).visibility = View.GONE
            funList.clear()
            funList.addAll(funcAllList)
            getSheetList_2()
            getCollectSheetList()
            getUserInfo()
        } else {
            requireView().findViewById<ImageView>(R.id.imgVip).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.imgDress).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.imgDress1).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.reUserInfo).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvTipsLogin).visibility = View.VISIBLE
            ImageLoader.showImage(requireContext(),
                R.drawable.icon_mrtx,
                requireView().findViewById<ImageView>(R.id.iv_icon))
            var list = funcAllList.filter { oth ->
                oth.name != AppUtils.getString(R.string.tip_user_del)
            }
            funList.clear()
            funList.addAll(list)
        }
        // Notified once, after either branch has refilled funList.
        rvSystemSetAdapter?.notifyDataSetChanged()
    }

    /**
     * 获取用户资料
     */
    private fun getUserInfo() {
        // On success with data, the user is stored in MyApp.userBean before getCollectRadioList
        // and updateInfo run, because both read the stored user: the liked list uses its id, and
        // the VIP line reads vipExpireTime from it.
        HttpRequest.send(HttpManager.request().getUserInfo(),
            object : BaseObservableSubscriber<ResultBean<UserBean?>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LogUtils.e("====onError====$e")
                }

                override fun onSuccess(info: ResultBean<UserBean?>) {
                    LogUtils.e("====getUserInfo====")
                    // A successful reply with null data changes nothing; a failed reply shows the
                    // server message.
                    if (info.isSuccess) {

                        var userInfo = info.data
                        if (userInfo != null) {
                            LogUtils.e("====getUserInfo====${info.data.toString()}")
                            MyApp.userBean = userInfo
                            getCollectRadioList()
                            updateInfo(userInfo)
                        }
                    } else {
                        ToastUtils.showShort(info.msg)
                    }

                }

                override fun onFailed(message: String?) {
                    ToastUtils.showShort(message)
                    LogUtils.e("====onFailed====$message")
                }
            })

    }

    /**
     * 更新用户资料和界面显示
     */
    private fun updateInfo(info: UserBean?) {
        // The reply can arrive after the view is gone, so the update stops here instead of letting
        // requireView throw.
        if (isDetached || view == null) return
        requireView().findViewById<LinearLayout>(R.id.reUserInfo).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvTipsLogin).visibility = View.GONE

        //更新用户头像
        ImageLoader.showImageAnim2(requireActivity() as Activity,
            info?.headImg,
            R.drawable.icon_mrtx,
            requireView().findViewById<ImageView>(R.id.iv_icon))
        //更新用户消息角标提示
        val isHaveNewMsg = info?.let {
            it.hasUnreadDynamic == 1
        } ?: false
        // The red dot shows only when hasUnreadDynamic is 1; a null user counts as having no new
        // messages.
        if (isHaveNewMsg) requireView().findViewById<View>(R.id.vNotice).visibility =
            View.VISIBLE else requireView().findViewById<View>(R.id.vNotice).visibility = View.GONE


        // The head dress image is shown only when headImgDress is non-empty, and is hidden
        // otherwise.
        if (!TextUtils.isEmpty(info?.headImgDress)) {
            requireView().findViewById<ImageView>(R.id.imgDress1).visibility = View.VISIBLE
            ImageLoader.showHeadDressImage(requireActivity() as Activity,
                info?.headImgDress,
                requireView().findViewById<ImageView>(R.id.imgDress1))
        } else {
            requireView().findViewById<ImageView>(R.id.imgDress1).visibility = View.GONE
        }
        //更新用户昵称
        requireView().findViewById<TextView>(R.id.tv_name)
            .setText(if (TextUtils.isEmpty(info?.singerName)) info?.nickname else info?.singerName)

        //更新VIP信息
        val isVip = info?.let {
            it.vip == 1
        } ?: false
        // VIP only when vip is 1. When AppUtils.isZw() is true, the level prefers levelNameZw,
        // then levelName; the expiry line is the localized label plus ": " and the split time.
        if (isVip) {
            requireView().findViewById<TextView>(R.id.tvVip).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvVipTime).visibility = View.VISIBLE
            if (AppUtils.isZw()) {
                requireView().findViewById<TextView>(R.id.tvVip).text = info?.levelNameZw ?: (info?.levelName ?: "")
            } else {
                requireView().findViewById<TextView>(R.id.tvVip).text = info?.levelName ?: ""
            }

            // The expiry comes from MyApp.userBean, which getUserInfo sets to this same user
            // before calling here.
            requireView().findViewById<TextView>(R.id.tvVipTime).text = String.format(AppUtils.getString
            (R.string.tips_vip_end_time)
                    + ": %s",
                AppUtils.splitTime(MyApp?.userBean?.vipExpireTime))
        } else {
            requireView().findViewById<TextView>(R.id.tvVip).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvVipTime).visibility = View.GONE
        }

        //歌手|非歌手，更新TAG
        requireView().findViewById<TextView>(R.id.tvUserCall).visibility = View.VISIBLE
        var isSinger = info?.let {
            it.singer == 1
        } ?: false
        // tvTag is shown only when singer is 1.
        if (isSinger) {
            requireView().findViewById<TextView>(R.id.tvTag).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvTag).visibility = View.GONE
        }

        //更新粉丝数量和关注数量
        requireView().findViewById<TextView>(R.id.tvUserFons).visibility = View.VISIBLE
        // Counts are converted to text and formatted by AppUtils.formatPlayNum. The fans line
        // starts with " | " so it reads as a continuation of the follow count.
        requireView().findViewById<TextView>(R.id.tvUserCall).text =
            String.format(AppUtils.getString(R.string.tips_gz_number),
                AppUtils.formatPlayNum(info?.followNum.toString()))
        requireView().findViewById<TextView>(R.id.tvUserFons).text =
            String.format(" | " + AppUtils.getString(R.string.tips_fs_number),
                AppUtils.formatPlayNum(info?.fansNum.toString()))
        requireView().findViewById<TextView>(R.id.tvbalance).text =
            String.format(AppUtils.getString(R.string.tips_balance),
                AppUtils.formatPlayNum(info?.balance.toString()))
        // Unread counts are fetched after each profile update, so they refresh together with the
        // header.
        getMsg()
    }

    /**
     * Sum of notice and message counts from the last getMsg reply; for example, 3 notices and 2
     * messages give 5.
     */
    var unReadMsgCount = 0
    var unReadPrivateMsgCount = 0
    /**
     * Fetches unread counts and hands the private-message count to rvSystemSetAdapter, then
     * redraws it. A failed request is ignored without a message.
     */
    private fun getMsg() {
        HttpRequest.send(HttpManager.request().getMsgNew(),
            object : BaseObservableSubscriber<ResultBean<MsgNoticeBean>>() {
                override fun onFailed(message: String?) {
                }

                override fun onSuccess(result: ResultBean<MsgNoticeBean>) {
                    if (result.isSuccess) {
                        result.data?.let {
                            unReadMsgCount = it.noticeNum + it.msgNum
                            rvSystemSetAdapter?.unReadPrivateMsgCount = it.msgNumPrivate
                            LogUtils.e("====okhttp私信数量22===$unReadPrivateMsgCount")
                            rvSystemSetAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            })
    }

    /**
     * Loads the user's created sheets in one request, as page 1 with size 10000. It stops the
     * refresh animation on both success and failure, and view?. makes that step do nothing once
     * the view is gone. Internal visibility lets other code in the module request a reload.
     */
    internal fun getSheetList_2() {
        HttpRequest.send(HttpManager.request().getSheetList("1", "10000"),
            object : BaseObservableSubscriber<ResultBean<MutableList<SingerBean>>>() {
                override fun onSuccess(t: ResultBean<MutableList<SingerBean>>) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
                    if (t.isSuccess) {
                        // Null data leaves the current list untouched; otherwise the list is
                        // replaced in place so the adapter sees the new items.
                        t.data?.let {
                            sheetList.clear()
                            sheetList.addAll(it)
                            sheetListAdapter?.notifyDataSetChanged()
                        }

                    }
                }

                override fun onFailed(message: String?) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
                }
            })
    }

    /**
     * Same pattern for collected sheets, whose items sit one level deeper in data.list. Null data
     * or a null list keeps the old items.
     */
    private fun getCollectSheetList() {
        HttpRequest.send(HttpManager.request().getCollectSheetList("1", "10000"),
            object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<SingerBean>>>>() {
                override fun onSuccess(result: ResultBean<BaseBean<MutableList<SingerBean>>>) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
                    if (result.isSuccess) {
                        result.data?.let {
                            it.list?.let {
                                collectList.clear()
                                collectList.addAll(it)
                                collectAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }

                override fun onFailed(message: String?) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
                }
            })
    }

    /**
     * Deletes a created sheet by id; PersonalFragmentDelSheetClosure receives the row position
     * with the reply.
     */
    private fun delSheet(id: String, position: Int) {
        HttpRequest.send(HttpManager.request().delSheet(id),
            PersonalFragmentDelSheetClosure(this, position, requireActivity()))
    }

    /**
     * Sends a pin request for the sheet with this id; only the id goes into the request.
     */
    internal fun settopsheet(id: String, top: Int) {
        HttpRequest.send(HttpManager.request().settopsheet(id),
            PersonalFragmentSettopsheetClosure(this, requireActivity()))
    }

    /**
     * Sends the id and visibility as string values in paramMap. Visibility is 0 or 1, as chosen by
     * the popup toggle.
     */
    private fun sheetupdate(id: String, visibility: Int) {
        paramMap.clear()
        paramMap["id"] = id
        paramMap["visibility"] = visibility.toString()
        HttpRequest.send(HttpManager.request().sheetupdate(paramMap),
            PersonalFragmentSheetupdateClosure(this, requireActivity()))
    }

    /**
     * Routes header and menu taps by view id. Most targets open only when AppUtils.isLogin2Jump()
     * returns true; the musician, settings and message buttons open without that check.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            //更改昵称
            R.id.reUserInfo -> {
                if (AppUtils.isLogin2Jump()) {
                    startActivity(PersonalUserInfoActivity::class.java)
                }
            }
            //登录
            R.id.tvTipsLogin -> {
                // Called only for its side effect; the returned value is not used.
                AppUtils.isLogin2Jump()
            }
            //前往用户主页
            R.id.rlHead -> {
                //查看用户主页
                if (AppUtils.isLogin2Jump()) {
                    val bundle = Bundle()
                    // Passes the stored user id as it is, which is null when no user has been
                    // fetched.
                    bundle.putString("id", MyApp?.userBean?.id)
                    startActivity(PersonalMainActivity::class.java, bundle)
                }
            }
            //跳转我的粉丝
            R.id.tvUserFons -> {
                if (AppUtils.isLogin2Jump()) {
                    startActivity(MyFansActivity::class.java)
                }
            }
            //跳转关注
            R.id.tvUserCall -> {
                if (AppUtils.isLogin2Jump()) {
                    startActivity(MyCallActivity::class.java)
                }
            }
            R.id.btnMusician -> {
                startActivity(MusicianActivity::class.java)
            }
            R.id.iv_setting -> {
                startActivity(SettingActivity::class.java)
            }
            R.id.iv_message -> {
                startActivity(MsgNoticeActivity::class.java)
            }
            R.id.iv_icon -> {
                if (AppUtils.isLogin2Jump()) {
                    val bundle = Bundle()
                    // Here the id is passed as text, so a missing user gives the text "null"
                    // rather than a null extra.
                    bundle.putString("id", MyApp.userBean?.id.toString())
                    startActivity(PersonalMainActivity::class.java, bundle)
                }
            }
            R.id.ll_personal -> {
                if (AppUtils.isLogin2Jump()) {
                    startActivity(PersonalizedActivity::class.java)
                }
            }
            R.id.ll_text1 -> {
                // 参与话题
                if (AppUtils.isLogin2Jump()) {
                    val bundle = Bundle()
                    // TextBaseActivity receives code "0" from ll_text1 and "1" from ll_text2,
                    // which tells the two entry points apart.
                    bundle.putString("code", "0")
                    startActivity(TextBaseActivity::class.java, bundle)
                }
            }
            R.id.ll_text2 -> {
                // 发起话题
                if (AppUtils.isLogin2Jump()) {
                    val bundle = Bundle()
                    bundle.putString("code", "1")
                    startActivity(TextBaseActivity::class.java, bundle)
                }
            }
            R.id.ll_buy -> {
                // 我的购买
                if (AppUtils.isLogin2Jump()) {
                    startActivity(MyCoatingActivity::class.java)
                }
            }
            R.id.tvCreateMusicList -> {
                if (AppUtils.isLogin2Jump()) {
                    startActivity(CreateMusicListActivity::class.java)
                }
            }
            R.id.tv_gl -> {
                // Toggles manage mode and swaps the button text between R.string.srl_header_gl and
                // R.string.srl_header_exit, then rebinds all sheet rows to show or hide their
                // icons.
                if (mcode) {
                    mcode = false
                    requireView().findViewById<TextView>(R.id.tv_gl).text = getString(R.string.srl_header_gl)
                } else {
                    mcode = true
                    requireView().findViewById<TextView>(R.id.tv_gl).text = getString(R.string.srl_header_exit)
                }
                sheetListAdapter?.notifyDataSetChanged()
            }
            R.id.linLike -> {
                if (AppUtils.isLogin2Jump()) {
                    val bundle = Bundle()
                    bundle.putString("userId", MyApp.userBean?.id.toString())
                    startActivity(LikeDetailActivity::class.java, bundle)
                }
            }

        }
    }

    /**
     * 获取我喜欢列表
     */

    private fun getCollectRadioList() {
        Log.d("getCollectRadioListAG", "getCollectRadioList: ${MyApp.userBean?.id}")
        // Loads the first 20 liked songs of the stored user to show the total count and the first
        // song's cover. Until getUserInfo stores a user, the id argument is the text "null".
        HttpRequest.send(HttpManager.request().getmylikesheet(MyApp.userBean?.id.toString(),
            "1",
            "20"),
            object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<Music>>>>() {
                override fun onSuccess(result: ResultBean<BaseBean<MutableList<Music>>>) {
                    // Stops here if the view is gone, since the handler writes to views through
                    // requireView.
                    if (view == null) return
                    if (result.isSuccess) {
                        if (result?.data != null) {
                            // A null total shows as 0 in the count text.
                            requireView().findViewById<TextView>(R.id.tvMusicNum1).text =
                                String.format(AppUtils.getString(R.string.music_list_number_2)
                                    , if (result.data?.total != null) result.data?.total else 0)
                            // The cover updates only when the list has at least one song and the
                            // first song's musicImg is non-empty; otherwise the previous cover
                            // stays.
                            if (result.data!!.list != null && result.data!!.list!!.size > 0 && !TextUtils.isEmpty(
                                    result.data!!.list!![0].musicImg)) {
                                ImageLoader.showImageAnim3(requireActivity() as Activity,
                                    result.data?.list?.get(0)?.musicImg,
                                    R.mipmap.logo,
                                    requireView().findViewById<ImageView>(R.id.imgCover1))
                            }
                        }
                    }
                }

                override fun onFailed(message: String?) {
                    ToastUtils.showShort(message)
                }
            })
    }

    override fun callback(time: Long?) {
        // Converts milliseconds to seconds for DateUtils.generateTime; for example, 90000 ms
        // becomes 90. A null time is treated as 1 ms, which the integer division turns into 0
        // seconds.
        timeDown =
            DateUtils.generateTime((time ?: 1L) / 1000)
        // The redraw goes through the main-looper handler, so the adapter is updated on the main
        // thread whichever thread calls this.
        handler.sendEmptyMessage(0)
    }

    private var timeDown = ""
    /**
     * Message 0 redraws only settings row 5; returning false lets the Handler's own handleMessage
     * run as well.
     */
    private val handler = Handler(Looper.getMainLooper(), Handler.Callback {
        when (it.what) {
            0 -> {
                rvSystemSetAdapter?.notifyItemChanged(5)
            }
        }
        return@Callback false
    })

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the profile when a screen started with request code 10 returns RESULT_OK.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            getUserInfo()
        }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_personal
    }

    companion object {
        /**
         * Creates the fragment with param1 stored in its arguments under "param1", the same key
         * onCreate reads.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            PersonalFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                }
            }
    }

}
