/*
 * Parsed lyrics, held as a nullable list of LineInfo lines.
 */
package com.valravex.music.bean

//解析后的歌词
class LyricInfo {
    var songLines: List<LineInfo>? = null //按开始时间排序
}
