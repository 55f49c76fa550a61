/*
 * Collects constants that senders and receivers share: integer message codes, intent action
 * strings built from PACKAGE_NAME, extra keys, and command and update-action strings. Both sides
 * match on these values, so changing one constant changes what every user of it sends and
 * recognises.
 */
package com.valravex.music.event

object CMD {
    const val UPDATE_APP_TIME_DOWN = 22
    const val VOLUME_FADE_DOWN = 13
    const val VOLUME_FADE_UP = 14
    const val AUDIO_FOCUS_CHANGE = 12
    const val UPDATE_SEARCH_CONTENT = 30
    const val UPDATE_MUSIC_delete = 111
    const val UPDATE_MUSIC_LIST = 16
    const val UPDATE_MUSIC_DATA = 17
    const val PLAY_SONG = "song"
    //****************CMD*MSG************************************//
    /**
     * **********************************
     * 包名
     */
    const val PACKAGE_NAME = "com.valravex.music"

    // 通用桌面消息;
    const val DEFAULT_NOTIFY = "notification"
    const val DEFAULT_NOTIFY_BIND_UI = "notification_update_ui"
    const val DEFAULT_NOTIFY_UN_BIND_UI = "notification_update_ui"
    const val NOTIFICATION_UPDATE_COLLECT = "notification_update_collect"
    const val NOTIFICATION_UPDATE_COLLECT1 = "notification_update_collect1"

    //正在播放;
    const val EXTRA_PLAY_STATUS = "play_state"


    //Service 广播的消息;
    const val ACTION_SERVICE = PACKAGE_NAME + ".service" // 动作;
    const val ACTION_PRE = PACKAGE_NAME + ".notify.prev"
    const val ACTION_NEXT = PACKAGE_NAME + ".notify.next"
    const val ACTION_CLOSE = PACKAGE_NAME + ".notify.close"
    const val ACTION_PLAY_PAUSE = PACKAGE_NAME + ".notify.play_state"

    /**
     * The integer codes in this object are currently all distinct (2 to 5, 7, 8, 12 to 17, 22, 30
     * and 111). A new code that reuses one of these values could not be told apart wherever codes
     * are compared.
     */
    const val RELEASE_WAKELOCK = 3
    const val TRACK_PLAY_ENDED = 4
    const val TRACK_PLAY_ERROR = 5
    const val TRACK_WENT_TO_NEXT = 2
    const val PLAYER_PREPARED = 8
    const val PREPARE_ASYNC_UPDATE = 7

    const val PLAY_STATE_META = PACKAGE_NAME + ".meta_changed"// 状态切换的广播;
    const val PLAY_STATE_CHANGED = PACKAGE_NAME + ".play_state" // 状态切换的广播;
    const val PLAY_STATE_LOADING = PACKAGE_NAME + ".play_state_loading"
    const val PLAY_QUEUE_CHANGE = PACKAGE_NAME + ".play_queue_change" // 播放歌曲变化

    const val WIDGET_META_CHANGED = PACKAGE_NAME + ".metachanged"
    const val WIDGET_STATE_CHANGE = PACKAGE_NAME + ".play_state"
    const val SCHEDULE_CHANGED = PACKAGE_NAME + ".schedule"//定时关闭点击

    /**
     * Unlike the actions above, these command words have no package prefix.
     */
    const val CMD_PAUSE = "pause"
    const val CMD_STOP = "stop"
    const val CMD_PRE = "previous"
    const val CMD_NEXT = "next"
    const val CMD_NAME = "name"
    const val CMD_SERVICE = "cmd_service"
    const val CMD_PLAY = "play"

    const val SCHEDULE_TASK = 15
    const val SHUTDOWN = "shutdown"

    //more
    //动态
    const val NOTICE_DYNAMIC_UPDATE = "action_update_dynamic"
    //评价
    const val NOTICE_EVALUATE_UPDATE = "action_update_evaluate"
    //乐单
    const val NOTICE_SHEET_UPDATE = "action_update_sheet"
    //付款成功
    const val NOTICE_EXPERIENCE_UPDATE = "action_update_experience"
    const val NOTICE_SIGN_CD_PAY_SUCCESS= "action_update_experience"



}
