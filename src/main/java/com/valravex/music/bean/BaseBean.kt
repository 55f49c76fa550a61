/*
 * A generic response wrapper, built on PageBean, that carries either a single payload of type T,
 * several lists of T, or a list of regions, plus a few integer flags. Every setter is private, so
 * callers outside the class can only read the fields.
 */
package com.valravex.music.bean

class BaseBean<T> : PageBean() {
    var STSDownLoadInfo: T? = null
        private set
    /**
     * data is fixed to AreaBean rather than T, so the region list keeps its type whatever T is.
     */
    var data: MutableList<AreaBean>? = null//区域列表
        private set
    var id: String? = null
        private set
    /**
     * The Int flags default to 0 while the object fields default to null, so an unset flag reads
     * as 0.
     */
    var isOfficial: Int = 0 //是否是官方
        private set
    var letter: String? = null
        private set
    var list: T? = null//列表数据
        private set
    var moments: Int = 0//帖子通知是否显示
        private set
    var articleMovement: Int = 0
        private set
    var articleNews: Int = 0
        private set
    var newList: MutableList<T>? = null//新歌新碟
        private set
    var payParams: T? = null
        private set
    var permission: Int = 0
        private set
    var popList: MutableList<T>? = null//流行风格
        private set
    var raiseList: MutableList<T>? = null//回忆风格
        private set
    var styleList: MutableList<T>? = null//风格
        private set
    var themeList: MutableList<T>? = null//主题
        private set
    var yearList: MutableList<T>? = null//年份
        private set
}
