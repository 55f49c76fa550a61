/*
 * A single lyric line that pairs a start time with its text.
 */
package com.valravex.music.bean

//一行歌词
class LineInfo {
    var start: Long = 0 //开始时间(毫秒)
    var content: String? = null
}
