/*
 * Owns one MediaPlayer and the play queue and is reached through onBind. Every route to playback
 * ends in play(position): playCurrentAndNext checks the song, picks a local file or a resolved
 * remote address and calls prepareAsync, and the prepared listener then starts playback. Each
 * state change goes through notifyStatus, which posts StatusChangedEvent, broadcasts to widgets,
 * refreshes the notification and restarts the progress loop. Async callbacks compare their song
 * with mPlayingMusic and check isPreparing, so results for a skipped song are dropped. A
 * main-thread Handler drives the progress ticks and the sleep timer.
 */
package com.valravex.music.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.bean.Music
import com.valravex.music.db.DBMusicUtils
import com.valravex.music.event.CMD
import com.valravex.music.event.MetaChangedEvent
import com.valravex.music.event.StatusChangedEvent
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.PlayProgressListener
import com.valravex.music.player.PlayQueueManager
import com.valravex.music.player.SPUtils
import com.valravex.music.utils.PlayObjUtils
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.HttpRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * 音乐播放服务：播放队列、播放模式、通知栏、定时关闭
 */
class PlayerService : Service() {
    val NOTIFICATION_ID = 0x111

    /**
     * Created once and reused: each new song calls reset() rather than creating a player, and only
     * onDestroy releases it.
     */
    val mPlayer = MediaPlayer()
    var mPlayingMusic: Music? = null

    var mNotification: Notification? = null
    var mNotificationBuilder: NotificationCompat.Builder? = null
    var mNotificationManager: NotificationManager? = null

    private val mPlayQueue = ArrayList<Music>()
    /**
     * -1 means no current song. mNextPlayPos is chosen when a song starts, so in random mode the
     * next pick is fixed in advance and nextMusic can report it.
     */
    private var mPlayingPos = -1
    private var mNextPlayPos = -1

    // 已准备好 / 正在准备
    private var isPrepared = false
    private var isPreparing = false
    private var playErrorTimes = 0
    /**
     * True from the first shown notification until stop(true) removes it. It lets
     * updateNotification keep a paused notification current and blocks late cover updates after
     * removal.
     */
    private var isNotificationShowing = false

    private var mTimerEndTime = 0L
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * SupervisorJob keeps one failing job from cancelling the others; onDestroy cancels the whole
     * scope.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mBinder = IMusicServiceStub(this)

    interface TimerCallback {
        fun callback(time: Long?)
    }

    companion object {
        /**
         * Static, so listeners outlive any service instance and their owners must remove them;
         * adding the same listener twice has no effect.
         */
        private val progressListeners = ArrayList<PlayProgressListener>()
        private var timerCallback: TimerCallback? = null

        fun addProgressListener(listener: PlayProgressListener) {
            if (!progressListeners.contains(listener)) progressListeners.add(listener)
        }

        fun removeProgressListener(listener: PlayProgressListener) {
            progressListeners.remove(listener)
        }

        /**
         * 定时关闭剩余时间的回调
         */
        fun setTimeTaskCallback(callback: TimerCallback?) {
            timerCallback = callback
        }
    }

    val playingMusic: Music?
        get() = mPlayingMusic

    val playPosition: Int
        get() = mPlayingPos

    val playQueue: List<Music>
        get() = mPlayQueue

    val nextMusic: Music?
        get() = mPlayQueue.getOrNull(mNextPlayPos)

    val musicName: String?
        get() = mPlayingMusic?.name

    /**
     * Requires isPrepared, so it reads false while a song is loading and after a reset.
     */
    val isPlaying: Boolean
        get() = isPrepared && mPlayer.isPlaying

    /**
     * Returns 0 unless prepared, which keeps the MediaPlayer getters away from the idle and
     * preparing states.
     */
    val currentPosition: Long
        get() = if (isPrepared) mPlayer.currentPosition.toLong() else 0L

    val duration: Long
        get() = if (isPrepared) mPlayer.duration.toLong() else 0L

    val audioSessionId: Int
        get() = mPlayer.audioSessionId

    override fun onCreate() {
        super.onCreate()
        // Preparing has finished. Clearing playErrorTimes here means only consecutive failures
        // count toward the stop limit.
        mPlayer.setOnPreparedListener {
            isPrepared = true
            isPreparing = false
            playErrorTimes = 0
            start()
        }
        mPlayer.setOnCompletionListener {
            if (isPrepared) {
                // Single repeat replays the same index; loop and random move on through the
                // precomputed mNextPlayPos.
                if (PlayQueueManager.getPlayModeId() == PlayQueueManager.PLAY_MODE_REPEAT) play(mPlayingPos) else next()
            }
        }
        mPlayer.setOnErrorListener { _, _, _ ->
            onPlayError()
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }
        // 恢复上次的播放队列和位置（不自动播放）
        mPlayQueue.addAll(DBMusicUtils.queryAll2())
        // Example: a saved 7 with a 3-song queue becomes 2. With an empty queue the range is
        // -1..-1, so the position is -1 and mPlayingMusic is null.
        mPlayingPos = SPUtils.getPlayPosition().coerceIn(-1, mPlayQueue.size - 1)
        mPlayingMusic = mPlayQueue.getOrNull(mPlayingPos)
        mNextPlayPos = PlayQueueManager.getNextPosition(mPlayQueue.size, mPlayingPos)
        initNotify()
    }

    override fun onBind(intent: Intent?): IBinder = mBinder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            CMD.ACTION_PLAY_PAUSE -> playPause()
            CMD.ACTION_NEXT -> next()
            CMD.ACTION_PRE -> prev()
            CMD.ACTION_CLOSE -> stop(true)
            CMD.SCHEDULE_CHANGED -> startTimer(intent.getLongExtra("time", 0L))
        }
        // Not sticky: if the system kills the service, it is not restarted with a null intent.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Callbacks are removed before release, so no progress or timer tick touches a released
        // player.
        mHandler.removeCallbacksAndMessages(null)
        serviceScope.cancel()
        mNotificationManager?.cancel(NOTIFICATION_ID)
        mPlayer.release()
        isPrepared = false
        super.onDestroy()
    }

    /**
     * 播放队列中的第 position 首
     */
    fun play(position: Int) {
        // An out-of-range index, including any index into an empty queue, is ignored and nothing
        // changes.
        if (position !in mPlayQueue.indices) return
        mPlayingPos = position
        playCurrentAndNext()
    }

    /**
     * 替换播放队列并播放第 index 首
     */
    fun play(playlist: List<Music?>?, index: Int) {
        mPlayQueue.clear()
        playlist?.let { mPlayQueue.addAll(it.filterNotNull()) }
        play(index)
    }

    /**
     * 替换播放队列：正在播放的歌曲还在队列中时保留它的位置，否则位置取 index；队列为空时停止播放
     */
    fun updatePlayList(playlist: List<Music?>?, index: Int) {
        val list = playlist?.filterNotNull() ?: emptyList()
        mPlayQueue.clear()
        mPlayQueue.addAll(list)
        if (mPlayQueue.isEmpty()) {
            // stop(true) also removes the notification; MetaChangedEvent is posted with null
            // because no song is left.
            stop(true)
            mPlayingPos = -1
            mNextPlayPos = -1
            mPlayingMusic = null
            EventBus.getDefault().post(MetaChangedEvent(null))
            return
        }
        val playing = mPlayQueue.indexOfFirst { it.id == mPlayingMusic?.id }
        // Songs are matched by id, so a playing song that moved keeps its place and index is
        // ignored; if its id is now third in the list, the position becomes 2.
        mPlayingPos = if (playing >= 0) playing else index.coerceIn(0, mPlayQueue.size - 1)
        // Only an idle player adopts the new song. While a song plays or loads, mPlayingMusic
        // keeps that song even though mPlayingPos points at index.
        if (playing < 0 && !isPrepared && !isPreparing) mPlayingMusic = mPlayQueue[mPlayingPos]
        mNextPlayPos = PlayQueueManager.getNextPosition(mPlayQueue.size, mPlayingPos)
        SPUtils.savePlayPosition(mPlayingPos)
    }

    /**
     * 移除队列中的第 position 首；移除的是当前歌曲时换到下一首（正在播放则接着播放）
     */
    fun removeFromQueue(position: Int) {
        if (position !in mPlayQueue.indices) return
        mPlayQueue.removeAt(position)
        if (mPlayQueue.isEmpty()) {
            updatePlayList(mPlayQueue.toList(), 0)
            return
        }
        when {
            // Example: in the queue A, B, C with C playing at 2, removing A shifts C to 1.
            position < mPlayingPos -> mPlayingPos--
            position == mPlayingPos -> {
                // Removing the last song while it is current wraps to 0; otherwise the following
                // song slides into the same index.
                val newPosition = if (position >= mPlayQueue.size) 0 else position
                if (isPlaying || isPreparing) {
                    play(newPosition)
                    return
                }
                // When nothing is playing, the player is reset but the notification stays, and the
                // new current song is announced without starting it.
                stop(false)
                mPlayingPos = newPosition
                mPlayingMusic = mPlayQueue[newPosition]
                EventBus.getDefault().post(MetaChangedEvent(mPlayingMusic))
            }
        }
        // Recomputed in every branch, including removal after the current song, because the queue
        // size changed.
        mNextPlayPos = PlayQueueManager.getNextPosition(mPlayQueue.size, mPlayingPos)
        SPUtils.savePlayPosition(mPlayingPos)
    }

    /**
     * 播放一首歌：已在队列中则直接播放，否则插到当前歌曲后面再播放
     */
    fun addPlayQueue(music: Music?) {
        if (music == null) return
        val index = mPlayQueue.indexOfFirst { it.id == music.id }
        if (index >= 0) {
            play(index)
            return
        }
        val position = mPlayingPos + 1
        mPlayQueue.add(position, music)
        play(position)
    }

    /**
     * 下一首播放：放到当前歌曲后面
     */
    fun nextPlay(music: Music?) {
        if (music == null || music.id == mPlayingMusic?.id) return
        val index = mPlayQueue.indexOfFirst { it.id == music.id }
        if (index >= 0) {
            mPlayQueue.removeAt(index)
            if (index < mPlayingPos) mPlayingPos--
        }
        // Set directly rather than through PlayQueueManager, so next() plays this song even in
        // random mode. Example: with A, B, C, D and B playing, nextPlay(D) gives A, B, D, C;
        // nextPlay(A) gives B, A, C, D with B now at 0.
        mNextPlayPos = mPlayingPos + 1
        mPlayQueue.add(mNextPlayPos, music)
        SPUtils.savePlayPosition(mPlayingPos)
    }

    fun next() {
        if (mPlayQueue.isEmpty()) return
        // Falls back to 0 when the precomputed index no longer fits the queue.
        play(if (mNextPlayPos in mPlayQueue.indices) mNextPlayPos else 0)
    }

    fun prev() {
        if (mPlayQueue.isEmpty()) return
        play(PlayQueueManager.getPreviousPosition(mPlayQueue.size, mPlayingPos))
    }

    fun playPause() {
        when {
            isPrepared -> if (mPlayer.isPlaying) pause() else start()
            // When not prepared and not loading, this starts the current song, or the first when
            // none is set. A tap during loading is ignored.
            !isPreparing -> play(if (mPlayingPos >= 0) mPlayingPos else 0)
        }
    }

    fun pause() {
        if (isPrepared && mPlayer.isPlaying) mPlayer.pause()
        notifyStatus()
        // notifyStatus has already redrawn the notification as not ongoing; DETACH keeps it shown
        // while the service leaves the foreground.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH)
    }

    /**
     * 停止播放，removeNotify 为 true 时移除通知
     */
    fun stop(removeNotify: Boolean) {
        isPrepared = false
        isPreparing = false
        mPlayer.reset()
        // With removeNotify false the notification stays and is redrawn in the stopped state.
        if (removeNotify) {
            isNotificationShowing = false
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            mNotificationManager?.cancel(NOTIFICATION_ID)
        }
        notifyStatus()
    }

    fun seekTo(ms: Long) {
        if (isPrepared) {
            // Milliseconds are narrowed to Int for MediaPlayer, and listeners get the new position
            // at once instead of waiting for the next tick.
            mPlayer.seekTo(ms.toInt())
            notifyProgress()
        }
    }

    /**
     * 上报播放次数
     */
    fun updatePlayNum(id: String, type: String, priceType: String) {
        HttpRequest.send(HttpManager.request().updatePlayNum(id, type, priceType), PlayerServiceUpdatePlayNumClosure())
    }

    private fun start() {
        if (!isPrepared) return
        mPlayer.start()
        notifyStatus()
    }

    /**
     * 播放当前位置的歌曲，并定好下一首
     */
    private fun playCurrentAndNext() {
        val music = mPlayQueue.getOrNull(mPlayingPos) ?: return
        mPlayingMusic = music
        mNextPlayPos = PlayQueueManager.getNextPosition(mPlayQueue.size, mPlayingPos)
        SPUtils.savePlayPosition(mPlayingPos)
        // The preparing flags are set before reset() and before the events, so listeners and the
        // notification see a loading song and updateNotification keeps the service in the
        // foreground during the switch.
        isPrepared = false
        isPreparing = true
        mPlayer.reset()
        EventBus.getDefault().post(MetaChangedEvent(music))
        sendWidgetBroadcast(CMD.WIDGET_META_CHANGED)
        notifyStatus()
        val objType = music.objType ?: "0"
        PlayObjUtils.getPlay(music, objType, object : OnCallback<String> {
            override fun callback(t: String?) {
                // Drops the answer if another song was chosen, or playback stopped, while the
                // check was pending.
                if (music !== mPlayingMusic || !isPreparing) return
                // Any answer other than "1" takes the error path, which moves on to another song.
                if (t != "1") {
                    onPlayError()
                    return
                }
                val local = music.musicLocalUrl
                // The file must exist now; a stored path to a deleted file falls back to resolving
                // musicUrl.
                if (!local.isNullOrEmpty() && File(local).exists()) {
                    // 已下载的歌曲直接播放本地文件
                    prepare(music, local, PlayerServicePlayCurrentAndNextCallbackClosure1x1x2(this@PlayerService))
                } else {
                    PlayObjUtils.getDynamicPath(music.musicUrl, object : OnCallback<String> {
                        override fun callback(t: String?) {
                            prepare(music, t, PlayerServicePlayCurrentAndNextCallbackClosure1x1x1(this@PlayerService))
                        }
                    })
                }
                // Launched in both branches, without waiting for prepare to finish.
                serviceScope.launch(block = PlayerServicePlayCurrentAndNextCallbackClosure1x1x3(this@PlayerService, objType))
            }
        })
    }

    // 设置播放地址并异步准备
    private fun prepare(music: Music, url: String?, setDataSource: OnCallback<String>) {
        // Checked again because getDynamicPath answers asynchronously and the song may have
        // changed meanwhile.
        if (music !== mPlayingMusic || !isPreparing) return
        if (url.isNullOrEmpty()) {
            onPlayError()
            return
        }
        try {
            // The supplied callback sets the data source; any exception from it or from
            // prepareAsync becomes a play error.
            setDataSource.callback(url)
            mPlayer.prepareAsync()
        } catch (e: Exception) {
            onPlayError()
        }
    }

    // 播放出错：一秒后播放下一首，整个队列都播放失败时停下
    private fun onPlayError() {
        isPrepared = false
        isPreparing = false
        mPlayer.reset()
        notifyStatus()
        // Example: with 3 songs, the first and second failures schedule another attempt, while the
        // third resets the count and playback stays stopped. A 1-song queue never retries.
        playErrorTimes++
        if (playErrorTimes < mPlayQueue.size) {
            serviceScope.launch(block = PlayerServicePlayCurrentAndNextCallbackClosure1x1x4(this))
        } else {
            playErrorTimes = 0
        }
    }

    // 播放状态变化：事件、通知栏、桌面小部件、进度
    private fun notifyStatus() {
        EventBus.getDefault().post(StatusChangedEvent(isPrepared, isPlaying))
        sendWidgetBroadcast(CMD.WIDGET_STATE_CHANGE)
        // No notification is touched when there is no song, or when nothing is prepared and none
        // is shown, so a stop that removed it does not bring it back.
        if (mPlayingMusic != null && (isPrepared || isNotificationShowing)) updateNotification()
        // Removing first keeps a single progress loop running; run() reports at once and
        // reschedules itself only while playing.
        mHandler.removeCallbacks(progressRunnable)
        progressRunnable.run()
    }

    private val progressRunnable: Runnable = object : Runnable {
        override fun run() {
            notifyProgress()
            // Ticks every 500 ms. The loop ends by itself on pause or stop, and the next
            // notifyStatus restarts it.
            if (isPlaying) mHandler.postDelayed(this, 500L)
        }
    }

    private fun notifyProgress() {
        val position = currentPosition
        val duration = duration
        // Iterates over a copy, so a listener may remove itself during its callback.
        for (listener in progressListeners.toList()) {
            listener.onProgressUpdate(position, duration)
        }
    }

    private fun sendWidgetBroadcast(action: String) {
        // setPackage limits the broadcast to this app's receivers; BaseWidget passes the extras on
        // to onViewsUpdate.
        sendBroadcast(Intent(action).setPackage(packageName).putExtra(CMD.EXTRA_PLAY_STATUS, isPlaying))
    }

    /**
     * 定时关闭：minutes 分钟后暂停播放，0 表示取消
     */
    private fun startTimer(minutes: Long) {
        mHandler.removeCallbacks(timerRunnable)
        if (minutes <= 0) {
            mTimerEndTime = 0L
            timerCallback?.callback(0L)
            return
        }
        // elapsedRealtime keeps counting during device sleep; 30 minutes sets the deadline
        // 1,800,000 ms ahead.
        mTimerEndTime = SystemClock.elapsedRealtime() + minutes * 60_000L
        timerRunnable.run()
    }

    private val timerRunnable: Runnable = object : Runnable {
        override fun run() {
            val left = mTimerEndTime - SystemClock.elapsedRealtime()
            if (left <= 0) {
                mTimerEndTime = 0L
                timerCallback?.callback(0L)
                pause()
            } else {
                timerCallback?.callback(left)
                // Reports the remaining time about once a second, and waits only for the remainder
                // before the last tick; 400 ms left schedules the next run in 400 ms.
                mHandler.postDelayed(this, minOf(1000L, left))
            }
        }
    }

    /**
     * 初始化通知
     */
    private fun initNotify() {
        // 建好通知渠道
        MyNotificationBuilder.get().initNotify(this)
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        val remoteViews = getRemoteViews()
        // The cover result goes, through PlayerServiceInitNotifyClosure, to the same RemoteViews
        // that the builder below uses.
        loadCover(mPlayingMusic, PlayerServiceInitNotifyClosure(remoteViews))
        val contentIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java).setAction(CMD.DEFAULT_NOTIFY),
            pendingFlags()
        )
        mNotificationBuilder = NotificationCompat.Builder(this, "$packageName.notice_id")
            .setSmallIcon(R.mipmap.logo)
            .setCustomContentView(remoteViews)
            .setContentIntent(contentIntent)
            .setOnlyAlertOnce(true)
        mNotification = mNotificationBuilder?.build()
    }

    /**
     * 按当前歌曲和播放状态更新通知；播放（含切歌准备中）时作为前台服务，暂停时由 pause() 退出前台
     */
    private fun updateNotification() {
        val remoteViews = getRemoteViews()
        // Fresh views are built on every call. The notification is ongoing only while actually
        // playing, so a paused one can be swiped away.
        mNotificationBuilder?.setCustomContentView(remoteViews)?.setOngoing(isPlaying)
        mNotification = mNotificationBuilder?.build()
        try {
            // Preparing counts as playing here, so the service stays in the foreground across song
            // switches.
            if (isPlaying || isPreparing) startForeground(NOTIFICATION_ID, mNotification)
            else mNotificationManager?.notify(NOTIFICATION_ID, mNotification)
        } catch (e: Exception) {
            // 后台时不允许进入前台服务，只更新通知
            mNotificationManager?.notify(NOTIFICATION_ID, mNotification)
        }
        isNotificationShowing = true
        val showCover = PlayerServiceUpdateNotificationClosure1x1(remoteViews, this)
        // The cover arrives later. It is applied only if the notification is still shown and,
        // through loadCover, only for the same song.
        loadCover(mPlayingMusic) { if (isNotificationShowing) showCover(it) }
    }

    private fun getRemoteViews(): RemoteViews {
        val music = mPlayingMusic
        return RemoteViews(packageName, R.layout.notification_player).apply {
            setTextViewText(R.id.tv_notify_title, music?.name ?: "")
            setTextViewText(R.id.tv_notify_singer, music?.singerName ?: "")
            // The icon reflects isPlaying at build time, so each state change must rebuild the
            // views, as notifyStatus does.
            setImageViewResource(R.id.iv_notify_play_pause, if (isPlaying) R.drawable.icon_play_two_1 else R.drawable.icon_pause)
            setOnClickPendingIntent(R.id.iv_notify_prev, actionIntent(CMD.ACTION_PRE, 1))
            setOnClickPendingIntent(R.id.iv_notify_play_pause, actionIntent(CMD.ACTION_PLAY_PAUSE, 2))
            setOnClickPendingIntent(R.id.iv_notify_next, actionIntent(CMD.ACTION_NEXT, 3))
            setOnClickPendingIntent(R.id.iv_notify_close, actionIntent(CMD.ACTION_CLOSE, 4))
        }
    }

    private fun actionIntent(action: String, requestCode: Int): PendingIntent =
        PendingIntent.getService(this, requestCode, Intent(this, PlayerService::class.java).setAction(action), pendingFlags())

    /**
     * FLAG_IMMUTABLE is used from API 23 on, because apps targeting Android 12 must declare
     * mutability; FLAG_UPDATE_CURRENT refreshes an existing matching intent.
     */
    private fun pendingFlags(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else PendingIntent.FLAG_UPDATE_CURRENT

    // 加载封面，歌曲已切换时不再回调
    private fun loadCover(music: Music?, callback: (Bitmap) -> Unit) {
        val cover = music?.musicImg ?: music?.img
        if (music == null || TextUtils.isEmpty(cover)) return
        // The default CustomTarget loads at original size, unlike the 300-pixel cap in
        // CoverLoader.
        Glide.with(applicationContext).asBitmap().load(cover).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                if (music === mPlayingMusic) callback(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}
