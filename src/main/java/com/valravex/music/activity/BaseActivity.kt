/*
 * Base class for the app's activities. It ties each screen to the shared music service, to
 * activity tracking, to the floating window and to a stored font size. On creation it resets the
 * shared page counter, registers the activity with ActivityManager and binds the player service.
 * The connection callbacks publish or clear PlayerManager.mService. attachBaseContext applies a
 * saved font scale before any resources load. After a payment, aliPayResult reads the companion's
 * orderType and createOrderId, so callers must set both first; when the result is not a success, a
 * close-order request is sent for that order.
 */
package com.valravex.music.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.IMusicService
import com.valravex.music.MainActivity
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.custom.FloatWindowManager
import com.valravex.music.http.HttpManager
import com.valravex.music.player.PlayerManager
import com.valravex.music.utils.ActivityManager
import com.valravex.music.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.AbstractBaseActivity
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.SharePreUtils
import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AbstractBaseActivity(), ServiceConnection {
    /**
     * Holds the token returned by bindToService. While it is non-null the activity counts as
     * bound, which keeps bindService and unBindService from binding or unbinding twice.
     */
    private var mToken: PlayerManager.ServiceToken? = null
    var isHindWin = false
    private val TAG = "BaseActivity"

    companion object{
        /**
         * Companion values are shared by every activity. Only types 1 to 3 reach a close request;
         * any other value, such as 0, matches no branch in closeOrder.
         */
        var orderType = 0
        val ORDER_FAIL_TYPE_VIP = 1
        val ORDER_FAIL_TYPE_CD = 2
        val ORDER_FAIL_TYPE_FF = 3
        var createOrderId = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every new activity resets the shared page number to 1.
        PageBean.defNum = 1
        ActivityManager.addActivity(this)
        bindService()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Clears the shared service reference so PlayerManager users see that no service is
        // connected.
        PlayerManager.mService = null
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // Wraps the binder as an IMusicService proxy and stores it in PlayerManager for all
        // activities.
        PlayerManager.mService = IMusicService.Stub.asInterface(service)
    }

    fun bindService(){
        if (mToken == null)
        mToken = PlayerManager.bindToService(this,this)
    }

    fun unBindService(){
        if (mToken != null) {
            PlayerManager.unbindFromService(mToken!!)
            mToken = null
        }
    }

    override fun onResume() {
        super.onResume()
        // MainActivity keeps the floating window on resume; every other activity hides it.
        if (this !is MainActivity){
            FloatWindowManager.hide()
        }
    }

    override fun onStop() {
        super.onStop()
        // Switching between the app's own activities keeps the window; it is hidden only once the
        // app leaves the foreground.
        if (!isAppOnForeground()){
            FloatWindowManager.hide()
        }
    }

    override fun onDestroy() {
        // The service is unbound before super.onDestroy runs.
        unBindService()
        super.onDestroy()
        ActivityManager.delActivity(this)
    }

    fun isAppOnForeground(): Boolean {
        return AppUtils.isAppForeground()
    }

    fun aliPayResult(info: String){
        LogUtils.e("===支付结果===$info")
        // Success means info contains the substring "9000" anywhere. Any other result closes the
        // stored order.
        if (info.contains("9000")){
            EventBus.getDefault().post("action_update_experience")
            ToastUtils.showLong("支付成功")
        }else{
            closeOrder(createOrderId, orderType)
        }
    }

    /**
     * 关闭交易接口
     */
    fun closeOrder(id: String, type: Int){
        // For example, type 2 with id "A1" calls closeOrderCD("A1").
        when (type){
            ORDER_FAIL_TYPE_VIP -> closeOrderVip(id)
            ORDER_FAIL_TYPE_CD -> closeOrderCD(id)
            ORDER_FAIL_TYPE_FF -> closeOrderFF(id)
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        if (newBase == null) {
            super.attachBaseContext(null)
            return
        }
        // A missing preference gives level 0. This runs before super.attachBaseContext so the
        // scaled configuration applies to the whole activity.
        val level = SharePreUtils.getInt("font_level", 0)
        Log.d(TAG, "attachBaseContext font_level = $level")
        super.attachBaseContext(adaptFontScale(newBase, level))
    }

    private fun adaptFontScale(context: Context, level: Int): Context {
        val resources = context.resources
        val configuration: Configuration = Configuration(resources.configuration)
        val fontScale: Float
        // Level 1 gives 1.05 and level 2 gives 1.1. Level 0 or any other value, such as 5, gives
        // 1.0.
        when (level) {
            0 -> {
                fontScale = 1.0f
            }
            1 -> {
                fontScale = 1.05f
            }
            2 -> {
                fontScale = 1.1f
            }
            else -> fontScale = 1.0f
        }
        if (configuration.fontScale != fontScale) {
            configuration.fontScale = fontScale
        }
        var contextWrapper = context
        // From API 24 a new configured context is returned. Older versions change the given
        // resources in place and return the original context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contextWrapper = context.createConfigurationContext(configuration)
        } else {
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return contextWrapper
    }

    /**
     * 重启应用
     */
    protected fun restartApp() {
        // If no launch intent exists, the activity only finishes.
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        intent?.run {
            addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            startActivity(this)
        }
        finish()
    }

    private fun closeOrderVip(orderId: String) {
        // The request is sent and the response is not used further by this class.
        HttpRequest.send(HttpManager.request().closeOrderVIP(orderId), object : BaseObservableSubscriber<ResultBean<String>>(){
            override fun onSuccess(t: ResultBean<String>) {
                t.isSuccess()
            }

            override fun onFailed(t: String?) {
            }
        })
    }

    private fun closeOrderCD(orderId: String) {
        HttpRequest.send(HttpManager.request().closeOrderCD(orderId), object : BaseObservableSubscriber<ResultBean<String>>(){
            override fun onSuccess(t: ResultBean<String>) {
                t.isSuccess()
            }

            override fun onFailed(t: String?) {
            }
        })
    }

    private fun closeOrderFF(orderId: String) {
        HttpRequest.send(HttpManager.request().closeOrderFF(orderId), object : BaseObservableSubscriber<ResultBean<String>>(){
            override fun onSuccess(t: ResultBean<String>) {
                t.isSuccess()
            }

            override fun onFailed(t: String?) {
            }
        })
    }


    /**
     * Ends both the pull-to-refresh and load-more states; a null layout does nothing.
     */
    fun finishRefresh(mRefreshLayout: SmartRefreshLayout?) {
        mRefreshLayout?.finishRefresh()
        mRefreshLayout?.finishLoadMore()
    }
}
