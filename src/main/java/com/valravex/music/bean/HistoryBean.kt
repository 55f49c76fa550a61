/*
 * One search history entry: a numeric id and the text that was searched.
 */
package com.valravex.music.bean

//搜索历史
class HistoryBean {
    var id: Long? = null
    var name: String? = null
}
