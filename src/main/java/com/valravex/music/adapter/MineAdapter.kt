/*
 * Shows the settings and personal-center rows from a list of OtherBean entries and sends taps on
 * them to screens or actions. Each row is identified by comparing its name with a localized string
 * resource, both when binding and when handling a click, so a row's name must equal the exact text
 * the current locale returns for that resource. Binding first resets every optional view, then
 * shows extras for some rows: toggles backed by SharePreUtils flags, an unread dot driven by
 * unReadPrivateMsgCount, countdown text from timeDown, and yes/no binding states read from
 * MyApp.userBean. A tap goes to clickItemListener, which may check login, start an activity, or
 * run third-party authorization followed by bindWechat, which redraws the list when the server
 * accepts the binding.
 */
package com.valravex.music.adapter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.AgreementActivity
import com.valravex.music.activity.BindPhoneActivity
import com.valravex.music.activity.ClearCacheActivity
import com.valravex.music.activity.SongRecognitionActivity
import com.valravex.music.activity.TextBaseActivity
import com.valravex.music.activity.YouthModeActivity
import com.valravex.music.activity.personal.FeedbackActivity
import com.valravex.music.activity.personal.LogoutActivity
import com.valravex.music.activity.personal.MsgNoticeActivity
import com.valravex.music.activity.personal.MyCoatingActivity
import com.valravex.music.activity.personal.MyCommentActivity
import com.valravex.music.activity.personal.PersonalizedActivity
import com.valravex.music.activity.personal.PrivateLetterActivity
import com.valravex.music.activity.personal.RecentlyPlayedActivity
import com.valravex.music.activity.personal.SendCloseMusicActivity
import com.valravex.music.activity.personal.SingerAuthenticationActivity
import com.norvino.baselib.bean.OtherBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.AppUtils.getString
import com.valravex.music.utils.FloatWindow
import com.valravex.music.utils.StyleUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.SharePreUtils
import java.util.ArrayList
import java.util.Locale

/**
 * Gives personal_sys_seting_item_layout to the base adapter for all entries and binds the rows
 * itself through OnBindViewListener.
 */
class MineAdapter(
        context: Activity,
        datas: ArrayList<OtherBean>
) : BaseRecyclerAdapter<OtherBean>(datas, R.layout.personal_sys_seting_item_layout), OnBindViewListener {

    /**
     * Host Activity used to start every target screen, including the startActivityForResult calls
     * with request code 10, and as the context for the bind request subscriber.
     */
    private val mContext: Activity = context

    init {
        // Must run at construction so the base adapter sends row binding to onItemViewBinding
        // below.
        onBindViewListener = this
    }

    /**
     * Countdown text for the timed-close row, where an empty string hides the status. It is read
     * only during binding, so after changing it the caller must have the row rebound, for example
     * with notifyDataSetChanged, before it shows.
     */
    var timeDown = ""
    /**
     * Read only when binding the private-letter row, so like timeDown it takes effect only after a
     * rebind.
     */
    var unReadPrivateMsgCount = 0//未读私信数量
    /**
     * Called by the base adapter for each position. Row views are recycled, so the first block
     * puts every optional view (status text, dot, arrow, language and toggle buttons) back to its
     * default before the name-based branch shows what this row needs. Without that reset, a
     * recycled row could keep another row's toggle or status.
     */
    override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
        val unReadMsg = viewHolder.getCurrentView<View>(R.id.unReadMsg)
        val tvStatus = viewHolder.getCurrentView<TextView>(R.id.tvStatus)
        val imRightIcon = viewHolder.getCurrentView<ImageView>(R.id.imRightIcon)
        val tvLanguageBtn = viewHolder.getCurrentView<CheckedTextView>(R.id.tvLanguageBtn)
        val tvWifiBtn = viewHolder.getCurrentView<CheckedTextView>(R.id.tvWifiBtn)
        val itemIcon = viewHolder.getCurrentView<ImageView>(R.id.itemIcon)
        val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)


        val mOtherBean = mDataList[position]
        tvStatus.visibility = View.GONE
        tvName.text = mOtherBean.name
        // Rows with no image fall back to icon_sx_1.
        itemIcon.setImageResource(mOtherBean.img ?: R.drawable.icon_sx_1)
        unReadMsg.visibility = View.GONE
        imRightIcon.visibility = View.VISIBLE
        tvLanguageBtn.visibility = View.GONE
        tvWifiBtn.visibility = View.GONE
        //wifi下载
        when {
            // The first three branches replace the arrow with a checkable toggle. Its starting
            // state is the stored flag, which defaults to true when nothing has been saved yet. In
            // this branch a tap flips the toggle and saves the new state under WIFIMODE at once.
            mOtherBean.name == getString(R.string.tips_wifi_download) -> {
                imRightIcon.visibility = View.GONE
                tvLanguageBtn.visibility = View.GONE
                val wifiPlay = SharePreUtils.getBool(Constance.WIFIMODE.v1, true)
                tvWifiBtn.visibility = View.VISIBLE
                tvWifiBtn.isChecked = wifiPlay
                tvWifiBtn.setOnClickListener {
                    //切换
                    tvWifiBtn.isChecked = !tvWifiBtn.isChecked
                    SharePreUtils.saveBool(Constance.WIFIMODE.v1, tvWifiBtn.isChecked)
                }
            }
            mOtherBean.name == getString(R.string.tips_hint_floating) -> {
                imRightIcon.visibility = View.GONE
                tvLanguageBtn.visibility = View.GONE
                val wifiPlay = SharePreUtils.getBool(Constance.FLOAT_MODE.v1, true)
                tvWifiBtn.visibility = View.VISIBLE
                tvWifiBtn.isChecked = wifiPlay
                tvWifiBtn.setOnClickListener {
                    // Unlike the other two toggles, this click neither flips the check nor saves
                    // FLOAT_MODE here. It passes the Activity, the toggle view and this adapter to
                    // FloatWindow.checkDrawOverlay.
                    FloatWindow.checkDrawOverlay(mContext, tvWifiBtn, this)
                }
            }
            mOtherBean.name == getString(R.string.tips_hint_recom) -> {
                imRightIcon.visibility = View.GONE
                tvLanguageBtn.visibility = View.GONE
                // Same pattern as the download toggle, but stored under RECOM_MODE.
                val wifiPlay = SharePreUtils.getBool(Constance.RECOM_MODE.v1, true)
                tvWifiBtn.visibility = View.VISIBLE
                tvWifiBtn.isChecked = wifiPlay
                tvWifiBtn.setOnClickListener {
                    //切换
                    tvWifiBtn.isChecked = !tvWifiBtn.isChecked
                    SharePreUtils.saveBool(Constance.RECOM_MODE.v1, tvWifiBtn.isChecked)
                }
            }
            mOtherBean.name == getString(R.string.tips_letter) -> {
                LogUtils.e("====okhttp私信数量===$unReadPrivateMsgCount")
                // Any positive count shows the dot. For example, 3 shows it, while 0 or a negative
                // value hides it.
                if (unReadPrivateMsgCount > 0) {
                    unReadMsg.visibility = View.VISIBLE
                } else {
                    unReadMsg.visibility = View.GONE
                }
            }
            mOtherBean.name == getString(R.string.tips_timing_close) -> {
                // Only a non-empty timeDown is shown. An empty one sets the status back to GONE,
                // so a recycled row shows nothing.
                if (!TextUtils.isEmpty(timeDown)) {
                    tvStatus.visibility = View.VISIBLE
                    tvStatus.text = timeDown
                } else {
                    tvStatus.visibility = View.GONE
                }
            }
            mOtherBean.name == getString(R.string.tips_pay_wechat) -> {//绑定微信
                tvStatus.visibility = View.VISIBLE
                // Shows youth_yes when the user bean has a non-empty wechatId. It shows youth_no
                // when the id is empty or no user is loaded, because the safe call then yields
                // null.
                if (!TextUtils.isEmpty(MyApp.userBean?.wechatId)) {
                    tvStatus.text = getString(R.string.youth_yes) //绑定微信
                } else {
                    tvStatus.text = getString(R.string.youth_no)
                }
            }
            mOtherBean.name == getString(R.string.tips_bind_phone) -> {//绑定手机号
                tvStatus.visibility = View.VISIBLE
                // Same rule as the row above, applied to bindPhone.
                if (!TextUtils.isEmpty(MyApp.userBean?.bindPhone)) {
                    tvStatus.text = getString(R.string.youth_yes)
                } else {
                    tvStatus.text = getString(R.string.youth_no)
                }
            }
            else -> {
                // Rows with no special display repeat the defaults already set above.
                unReadMsg.visibility = View.GONE
                imRightIcon.visibility = View.VISIBLE
                tvLanguageBtn.visibility = View.GONE
                tvWifiBtn.visibility = View.GONE
            }
        }
        // Every icon is tinted with the style's default color after its image is set.
        itemIcon.setColorFilter(StyleUtils.defColor())
        // Attached on every row. It flips the check first, then stores "bo" under LANGUAGE when
        // checked or "zh" when not, and applies the matching Locale through LanguageUtils.
        tvLanguageBtn.setOnClickListener {//切换语言
            tvLanguageBtn.isChecked = !tvLanguageBtn.isChecked
            if (tvLanguageBtn.isChecked) {//藏文
                SharePreUtils.saveString(Constance.LANGUAGE.v1, "bo")
                LanguageUtils.applyLanguage(Locale("bo", "rCN"), true)
            } else {
                SharePreUtils.saveString(Constance.LANGUAGE.v1, "zh")
                LanguageUtils.applyLanguage(Locale("zh", "rCN"), true)
            }
        }
        // The listener captures the position from this bind and looks the row up again in
        // mDataList when tapped.
        viewHolder.setOnRootClickListener(object : IClickListener {
            override fun onClickView(view: View?) {
                clickItemListener(position)
            }

        })
    }

    /**
     * Finds the tapped row by comparing its name with the same string resources used in binding; a
     * name that matches none of them does nothing. Branches guarded by AppUtils.isLogin2Jump
     * return without navigating when it reports false.
     */
    private fun clickItemListener(position: Int) {
        val name = mDataList[position].name
        when {
            name == getString(R.string.tips_letter) -> {//私信
                if (!AppUtils.isLogin2Jump()) return
                mContext.startActivity(Intent(mContext, PrivateLetterActivity::class.java))
            }
            name == getString(R.string.tips_my_evaluate) -> mContext.startActivity(Intent(mContext, MyCommentActivity::class.java))
            name == getString(R.string.tips_last_recently) -> mContext.startActivity(Intent(mContext, RecentlyPlayedActivity::class.java))
            name == getString(R.string.my_coating_title) -> mContext.startActivity(Intent(mContext, MyCoatingActivity::class.java))
            name == getString(R.string.singer_authentication_title) -> mContext.startActivity(Intent(mContext, SingerAuthenticationActivity::class.java))
            name == getString(R.string.tips_cache) -> mContext.startActivity(Intent(mContext, ClearCacheActivity::class.java))
            // Opens TextBaseActivity with code "1". The language row further down opens the same
            // screen and differs only by passing code "0".
            name == getString(R.string.srl_header_ztsz) -> {
                val bundle = Bundle()
                bundle.putString("code", "1")
                val intent = Intent(mContext, TextBaseActivity::class.java)
                intent.putExtras(bundle)
                mContext.startActivity(intent)
            }
            name == getString(R.string.srl_songrecognition) -> {
                mContext.startActivity(Intent(mContext, SongRecognitionActivity::class.java))
            }
            name == getString(R.string.youth_mode_title) -> {
                mContext.startActivity(Intent(mContext, YouthModeActivity::class.java))
            }
            name == getString(R.string.tips_personalized) -> {
                if (!AppUtils.isLogin2Jump()) return
                // Opened for a result with request code 10. The phone-binding screen uses the same
                // code, so the host Activity's result handling receives both under one code.
                mContext.startActivityForResult(Intent(mContext, PersonalizedActivity::class.java), 10)
            }
            name == getString(R.string.tips_message_notice) -> {//消息通知
                if (!AppUtils.isLogin2Jump()) return
                mContext.startActivity(Intent(mContext, MsgNoticeActivity::class.java))
            }
            name == getString(R.string.tips_change_skin) -> {//换肤
                if (!AppUtils.isLogin2Jump()) return
                // The skin row opens the same PersonalizedActivity, but without asking for a
                // result.
                mContext.startActivity(Intent(mContext, PersonalizedActivity::class.java))
            }
            name == getString(R.string.tips_timing_close) -> {//定时关闭
                mContext.startActivity(Intent(mContext, SendCloseMusicActivity::class.java))
            }
            name == getString(R.string.tips_pay_wechat) -> {//绑定微信
                if (!AppUtils.isLogin2Jump()) return
                // Authorization starts only for an unbound account; tapping while wechatId is
                // already set does nothing.
                if (MyApp.userBean?.wechatId.isNullOrEmpty()) {
                    // The callback receives the authorization result as a single string.
                    com.norvino.baselib.utils.AppUtils.loginThree(mContext, 2, object : OnCallback<String> {
                        override fun callback(t: String?) {
                            LogUtils.e("===授权成功资料==$t")
                            // Expects "unionId,openId". For "u1,o2" the split gives unionId "u1"
                            // and openId "o2". Without a comma both become empty strings, and
                            // bindWechat is still called. t must not be null, since !! throws
                            // otherwise.
                            val openId = if (t!!.contains(",")) t.split(",")[1] else ""
                            val unionId = if (t.contains(",")) t.split(",")[0] else ""
                            bindWechat(openId, unionId)
                        }

                    })
                }
            }
            name == getString(R.string.tips_bind_phone) -> {//绑定手机号
                if (!AppUtils.isLogin2Jump()) return
                // Likewise, the phone-binding screen opens only while bindPhone is empty, and it
                // receives type "bindPhone".
                if (MyApp.userBean?.bindPhone.isNullOrEmpty()) {
                    val bundle = Bundle()
                    bundle.putString("type", "bindPhone")
                    mContext.startActivityForResult(Intent(mContext, BindPhoneActivity::class.java).putExtras(bundle), 10)
                }
            }
            // These rows react through the toggle listeners set during binding, so tapping the row
            // itself does nothing.
            name == getString(R.string.tips_wifi_download) -> {}
            name == getString(R.string.tips_hint_floating) -> {}
            name == getString(R.string.tips_hint_recom) -> {}
            name == getString(R.string.tips_change_language) -> {//语言切换
                val bundle = Bundle()
                bundle.putString("code", "0")
                val intent = Intent(mContext, TextBaseActivity::class.java)
                intent.putExtras(bundle)
                mContext.startActivity(intent)
            }
            name == getString(R.string.tips_help) -> {//帮助
                val bundle = Bundle()
                // AgreementActivity receives its page through the int "type" extra: 2 for help, 1
                // for about, 0 and 3 for the two agreement rows, and 10 for the two information
                // lists.
                bundle.putInt("type", 2)
                val intent = Intent(mContext, AgreementActivity::class.java)
                intent.putExtras(bundle)
                mContext.startActivity(intent)
            }
            name == getString(R.string.tips_feedback) -> {//意见反馈
                if (!AppUtils.isLogin2Jump()) return
                mContext.startActivity(Intent(mContext, FeedbackActivity::class.java))
            }
            name == getString(R.string.tips_about) -> {//关于
                val bundle = Bundle()
                bundle.putInt("type", 1)
                val intent = Intent(mContext, AgreementActivity::class.java)
                intent.putExtras(bundle)
                mContext.startActivity(intent)
            }
            name == getString(R.string.tips_login_agree_2) -> {//隐私协议
                val bundle = Bundle()
                bundle.putInt("type", 0)
                val intent = Intent(mContext, AgreementActivity::class.java)
                intent.putExtras(bundle)
                mContext.startActivity(intent)
            }
            name == getString(R.string.tips_login_agree_4) -> {//用户协议
                val bundle = Bundle()
                bundle.putInt("type", 3)
                val intent = Intent(mContext, AgreementActivity::class.java)
                intent.putExtras(bundle)
                mContext.startActivity(intent)
            }
            name == getString(R.string.tip_person_information_list) -> {//个人信息
                val bundle = Bundle()
                bundle.putInt("type", 10)
                // The type 10 rows also pass a title and a key; the key is personal_information
                // here and third_information for the third-party row.
                bundle.putString("title", getString(R.string.tip_person_information_list))
                bundle.putString("key", "personal_information")
                val intent = Intent(mContext, AgreementActivity::class.java)
                intent.putExtras(bundle)
                mContext.startActivity(intent)
            }
            name == getString(R.string.tip_third_information_list) -> {//第三方信息共享
                val bundle = Bundle()
                bundle.putInt("type", 10)
                bundle.putString("title", getString(R.string.tip_third_information_list))
                bundle.putString("key", "third_information")
                val intent = Intent(mContext, AgreementActivity::class.java)
                intent.putExtras(bundle)
                mContext.startActivity(intent)
            }
            name == getString(R.string.tip_user_del) -> {//用户注销
                // Account deletion requires login, like the other account actions.
                if (!AppUtils.isLogin2Jump()) return
                mContext.startActivity(Intent(mContext, LogoutActivity::class.java))
            }
        }
    }

    /**
     * 绑定微信
     */
    private fun bindWechat(openId: String?, unionId: String?) {
        // Sends the two ids with null as the third argument. onSuccess checks the server's
        // isSuccess flag, and onFailed only shows its message.
        HttpRequest.send(HttpManager.request().bindWechat(openId, unionId, null),
                object : BaseObservableSubscriber<ResultBean<Any>>(mContext) {
                    override fun onSuccess(t: ResultBean<Any>) {
                        if (t.isSuccess) {
                            MyApp.userBean?.let {
                                // Saves the unionId, not the openId, as wechatId, which is the
                                // value the binding row tests. Nothing is stored when no user is
                                // loaded.
                                it.wechatId = unionId
                            }
                            // Rebinds all rows so the binding row now reads youth_yes and a second
                            // tap no longer starts authorization.
                            notifyDataSetChanged()
                            ToastUtils.showShort("绑定成功")
                        } else ToastUtils.showShort(t.msg)
                    }

                    override fun onFailed(t: String?) {
                        ToastUtils.showShort(t)
                    }
                })
    }
}
