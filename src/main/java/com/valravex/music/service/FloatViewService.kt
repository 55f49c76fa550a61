package com.valravex.music.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.valravex.music.custom.FloatWindowManager

/**
 * 全局悬浮窗服务：创建悬浮窗，create_only 为 true 时只创建不显示
 */
class FloatViewService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!FloatWindowManager.isOpen) FloatWindowManager.createFloatWindow(this)
        if (intent?.getBooleanExtra("create_only", false) == true) {
            FloatWindowManager.hide()
        } else {
            // 按悬浮窗开关显示或隐藏
            FloatWindowManager.show()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        FloatWindowManager.removeFloatWindowManager()
        FloatWindowManager.isOpen = false
        super.onDestroy()
    }
}
