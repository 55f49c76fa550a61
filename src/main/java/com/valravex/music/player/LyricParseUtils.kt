/*
 * Turns LRC text into a LyricInfo whose songLines are sorted by start time in milliseconds, with
 * one LineInfo per time tag.
 */
package com.valravex.music.player

import com.valravex.music.bean.LineInfo
import com.valravex.music.bean.LyricInfo

/**
 * LRC 歌词解析
 */
object LyricParseUtils {
    // 行首的时间标签，如 [01:02.35]
    private val TIME_TAG = Regex("^\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?]")

    /**
     * 解析 LRC 文本，按开始时间排好序；没有带时间的歌词行时返回 null
     */
    fun setLyricResource(lyric: String?): LyricInfo? {
        if (lyric.isNullOrBlank()) return null
        val lines = ArrayList<LineInfo>()
        for (raw in lyric.lines()) {
            var text = raw.trim()
            val starts = ArrayList<Long>()
            var match = TIME_TAG.find(text)
            while (match != null) {
                val (min, sec, fraction) = match.destructured
                // Example: [01:02.35] gives 1*60000 + 2*1000 + 350 = 62350. A two-digit fraction
                // is padded to 350, and a missing fraction is an empty group padded to 000.
                starts.add(min.toLong() * 60_000L + sec.toLong() * 1000L + fraction.padEnd(3, '0').toLong())
                // Each matched tag is stripped so several tags can share one text;
                // [00:10][00:40]Hi yields two lines, and lines with no tag add nothing.
                text = text.substring(match.value.length).trimStart()
                match = TIME_TAG.find(text)
            }
            for (start in starts) {
                val line = LineInfo()
                line.start = start
                line.content = text
                lines.add(line)
            }
        }
        if (lines.isEmpty()) return null
        lines.sortBy { it.start }
        val info = LyricInfo()
        info.songLines = lines
        return info
    }
}
