package com.valravex.music.utils

import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.RecomBean

/**
 * 页面间共享的临时数据
 */
object AESUtil {
    //评论页的歌曲
    var musicData: Music? = null

    //听歌识曲结果
    val mMusic = ArrayList<Music>()

    //动态列表（进入动态详情时传递）
    val malbumList = ArrayList<RecomBean>()

    //刚发布的评论
    var mforumbean = ForumBean()

    //是否已申请过录音权限
    var isAudio = false

    //资讯页可见时恢复视频播放
    var isResume = false
}
