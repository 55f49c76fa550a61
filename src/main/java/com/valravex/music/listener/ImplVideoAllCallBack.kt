package com.valravex.music.listener

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

/**
 * 视频播放回调，按需重写
 */
open class ImplVideoAllCallBack : GSYSampleCallBack()
