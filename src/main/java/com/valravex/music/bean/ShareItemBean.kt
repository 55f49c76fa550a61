/*
 * Plain holder of one shared item's music and singer names plus an order string.
 */
package com.valravex.music.bean

class ShareItemBean {
    var musicName: String? = null

    var musicNameZw: String? = null

    var singerNameZw: String? = null

    var singerName: String? = null

    var order: String? = null
}
