/*
 * Broadcast receiver that handles session-expiry (401) and frozen-account (409) actions and
 * screen-off events. Both HTTP actions clear the stored user data. Screen-off opens the lock
 * screen only while music is playing.
 */
package com.valravex.music.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.R
import com.valravex.music.activity.LoginActivity
import com.valravex.music.activity.music.LockScreenActivity
import com.valravex.music.player.PlayerManager
import com.valravex.music.utils.ActivityManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ClickUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.utils.SharePreUser

class AppReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return
        when (intent.action) {
            "action_http_401" -> {
                //有身份验证过期的广播 回到登录页面
                SharePreUser.clearAll()
                // Login opens only when no LoginActivity instance exists and
                // ClickUtils.isMultipleJump() is false, so a repeated broadcast while login is
                // showing starts nothing.
                if (LoginActivity.instance == null) {
                    LogUtils.e("==收到广播401==")
                    if (ClickUtils.isMultipleJump()) return
                    ActivityManager.startActivity(LoginActivity::class.java)
                }
            }
            "action_http_409" -> {
                // 用户冻结
                SharePreUser.clearAll()
                // Unlike 401, this makes no instance check: it always passes LoginActivity's class
                // name to ActivityManager.delAllToActivity and then shows the frozen-user toast.
                ActivityManager.delAllToActivity(LoginActivity::class.java.name)
                ToastUtils.showShort(AppUtils.getString(R.string.alert_user_frozen))
            }
            Intent.ACTION_SCREEN_OFF -> {
                //灭屏
                if (!PlayerManager.isPlaying())
                    return
                LogUtils.e("===息屏")
                Intent().apply {
                    setClass(context, LockScreenActivity::class.java)
                    // NEW_TASK is needed because a receiver's context is not an Activity.
                    // EXCLUDE_FROM_RECENTS keeps the lock screen out of the recent-apps list.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                }.also {
                    context.startActivity(it)
                }
            }
            Intent.ACTION_SCREEN_ON -> {
                //亮屏
            }
        }
    }
}
