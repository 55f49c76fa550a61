/*
 * Fills a home-screen widget's RemoteViews with playback controls, the current track's title and
 * its cover. onViewsUpdate gets the views and the player service's component. It wires next,
 * previous and play/pause to intents for that service and the cover to an activity launch, then
 * sets the play/pause image and title. A flag limits click wiring to the first update, and
 * onEnabled sets it again.
 */
package com.valravex.music.player

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.service.PlayerService

class StandardWidget : BaseWidget() {

    /**
     * True until the click intents are attached; onEnabled sets it back.
     */
    private var isFirstCreate: Boolean = true
    override fun getLayoutRes(): Int {
        return R.layout.widget_standard
    }

    override fun onViewsUpdate(context: Context, remoteViews: RemoteViews, serviceName: ComponentName, extras: Bundle?) {
        if (isFirstCreate) {
            // setComponent replaces the PlayerService target with serviceName, and the action
            // string picks the command.
            remoteViews.setOnClickPendingIntent(R.id.iv_next, PendingIntent.getService(context, getREQUEST_NEXT(), Intent(context, PlayerService::class.java).setAction("com.valravex.music.notify.next").setComponent(serviceName), PendingIntent.FLAG_IMMUTABLE));
            remoteViews.setOnClickPendingIntent(R.id.iv_prev, PendingIntent.getService(context, getREQUEST_PREV(), Intent(context, PlayerService::class.java).setAction("com.valravex.music.notify.prev").setComponent(serviceName), PendingIntent.FLAG_IMMUTABLE));
            remoteViews.setOnClickPendingIntent(R.id.iv_play_pause, PendingIntent.getService(context, getREQUEST_PLAYPAUSE(), Intent(context, PlayerService::class.java).setAction("com.valravex.music.notify.play_state").setComponent(serviceName), PendingIntent.FLAG_IMMUTABLE));
            // Request code 0 with FLAG_UPDATE_CURRENT makes an existing matching PendingIntent
            // take this intent's extras.
            remoteViews.setOnClickPendingIntent(R.id.iv_cover, PendingIntent.getActivity(context, 0, getNowPlayingIntent(context), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE));
            isFirstCreate = false
        }

        // A missing key reads as false.
        val playing = extras?.getBoolean("play_state", false)

        //更新控制按钮
        remoteViews.setImageViewResource(R.id.iv_play_pause, if (playing!!) R.drawable.icon_play_two_1 else R.drawable.icon_pause
        )
        //更新歌曲名称和封面
        val music = PlayerManager.getPlayingMusic()
        // With nothing playing, title and cover keep their earlier values.
        if (music != null) {
            remoteViews.setTextViewText(com.norvino.baselib.R.id.tv_title, music.name + " - " + music.singerName)
            // The cover is set only inside the callback, once the bitmap is loaded.
            CoverLoader.loadImageViewByMusic(context, music) { bitmap ->
                remoteViews.setImageViewBitmap(R.id.iv_cover, bitmap)
            }
        }
    }

    fun getNowPlayingIntent(context: Context): Intent {
        val intent = Intent(context, MainActivity::class.java)
        // The action is part of the intent's identity when PendingIntents are matched.
        intent.action = "notification"
        return intent
    }

    /**
     * Setting the flag makes the next update attach the click intents again.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        LogUtils.e("BaseWidget接收到广播------------- 第一次创建")
        isFirstCreate = true
    }

}
