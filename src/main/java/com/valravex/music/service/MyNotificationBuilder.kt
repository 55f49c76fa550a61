/*
 * Lazily created singleton that registers silent, minimum-importance notification channels and
 * builds a notification. initNotify stores the NotificationManager first, then builds with the
 * channel from initChannelId. On Android 8.0 and above it also creates a second channel and
 * switches the builder to that channel before building.
 */
package com.valravex.music.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.valravex.music.R

class MyNotificationBuilder {
    /**
     * Set on the first initNotify call and then kept, so every later notification shows the same
     * timestamp.
     */
    private var mNotificationPostTime: Long = 0
    private var mNotificationManager: NotificationManager? = null
    private var mNotificationBuilder: NotificationCompat.Builder? = null
    private var mNotification: Notification? = null
    private val channelID = "com.zennedor.foodworkshopmachine"
    private val NOTIFICATION_ID = 291

    companion object {
        private var instance: MyNotificationBuilder? = null

        private fun getInstance(): MyNotificationBuilder? {
            if (instance == null) {
                instance = MyNotificationBuilder()
            }
            return instance
        }

        fun get(): MyNotificationBuilder {
            // getInstance never returns null, so the non-null assertion holds.
            return getInstance()!!
        }
    }

    /**
     * 初始化通知
     */
    fun initNotify(context: Context): Notification? {
        // Must be assigned before initChannelId runs below, because that method creates its
        // channel through this manager.
        mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        if (mNotificationPostTime <= 0) {
            mNotificationPostTime = System.currentTimeMillis()
        }
        mNotificationBuilder =
            NotificationCompat.Builder(context, initChannelId(context))
                .setSmallIcon(R.mipmap.logo)
                .setContentInfo("")
                .setWhen(mNotificationPostTime)


        // 适配安卓8.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This id comes from the package name, e.g. package a.b gives a.b.notice_id. It
            // replaces the id set from initChannelId.
            val CHANNEL_ID = context.packageName + ".notice_id"
            val CHANNEL_NAME = context.getString(R.string.app_name)
            val mChannel =
                NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN)
            // No sound, no vibration and minimum importance keep updates quiet.
            mChannel.setSound(null, null)
            // 允许绕过免打扰
            mChannel.setBypassDnd(true)
            mChannel.enableVibration(false)
            mNotificationManager?.createNotificationChannel(mChannel)
            mNotificationBuilder?.setChannelId(CHANNEL_ID)
            mNotificationBuilder?.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
        }

        mNotificationBuilder?.setOnlyAlertOnce(true)
        mNotification = mNotificationBuilder?.build()
        return mNotification
    }

    private fun initChannelId(context: Context): String {
        val name: String = context.getResources().getString(R.string.app_name)
        // 8.0以上的可以设置app的channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 设置通知的重要程度
            val channel = NotificationChannel(channelID, name, NotificationManager.IMPORTANCE_MIN)
            //描述
            channel.description = ""
            //设置提示音为空
            channel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT)
            //不允许呼吸灯o
            channel.enableLights(false)
            // 关闭震动
            channel.enableVibration(false)
            // 允许绕过免打扰
            channel.setBypassDnd(true)
            mNotificationManager?.createNotificationChannel(channel)
        }
        // Returns the fixed id even below 8.0, where no channel is created.
        return channelID
    }
}
