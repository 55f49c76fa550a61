/*
 * Keeps home-screen widgets in step with playback. The system's periodic update and the
 * WIDGET_META_CHANGED and WIDGET_STATE_CHANGE broadcasts from PlayerService both lead to
 * updateWidget. updateWidget builds a fresh RemoteViews from the subclass layout, lets the
 * subclass fill it in onViewsUpdate, and pushes it to every placed instance. In both paths the
 * extras carry the playing flag under EXTRA_PLAY_STATUS.
 */
package com.valravex.music.player

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews
import com.valravex.music.event.CMD
import com.valravex.music.service.PlayerService

/**
 * 桌面小部件基类：系统更新或播放器发出歌曲/播放状态广播时刷新界面
 */
abstract class BaseWidget : AppWidgetProvider() {

    abstract fun getLayoutRes(): Int

    abstract fun onViewsUpdate(context: Context, remoteViews: RemoteViews, serviceName: ComponentName, extras: Bundle?)

    //控制按钮的请求码
    fun getREQUEST_PREV(): Int = 101

    fun getREQUEST_PLAYPAUSE(): Int = 102

    fun getREQUEST_NEXT(): Int = 103

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        val extras = Bundle()
        // The system update carries no player state, so the flag is read from PlayerManager, which
        // reports false while no service is connected.
        extras.putBoolean(CMD.EXTRA_PLAY_STATUS, PlayerManager.isPlaying())
        updateWidget(context, appWidgetIds, extras)
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        when (intent.action) {
            CMD.WIDGET_META_CHANGED, CMD.WIDGET_STATE_CHANGE -> {
                // javaClass is the concrete subclass, so each widget kind refreshes only its own
                // instances; with none placed, updateWidget returns early.
                val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, javaClass))
                updateWidget(context, ids, intent.extras ?: Bundle())
            }
        }
    }

    private fun updateWidget(context: Context, appWidgetIds: IntArray?, extras: Bundle) {
        if (appWidgetIds == null || appWidgetIds.isEmpty()) return
        val remoteViews = RemoteViews(context.packageName, getLayoutRes())
        onViewsUpdate(context, remoteViews, ComponentName(context, PlayerService::class.java), extras)
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetIds, remoteViews)
    }
}
