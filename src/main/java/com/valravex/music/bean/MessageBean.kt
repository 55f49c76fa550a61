/*
 * Each constructor sets type, data or both, plus up to two more values; every field a constructor
 * leaves out stays null, except isLove, which starts as false.
 */
package com.valravex.music.bean

import java.util.HashMap

class MessageBean {
    var type: Int? = null
    var isLove: Boolean? = false
    var data: String? = null
    var music: Music? = null
    var map: HashMap<Int, Music>? = null
    var isPlaying: Boolean? = null
    var id: String? = null

    constructor(t: Int) {
        this.type = t
    }

    constructor(d: String) {
        this.data = d
    }

    constructor(d: String, t: Boolean, id: String) {
        this.data = d
        this.isLove = t
        this.id = id
    }

    constructor(t: Int, d: String) {
        this.type = t
        this.data = d
    }

    constructor(t: Int, isPlay: Boolean) {
        this.type = t
        this.isPlaying = isPlay
    }

    /**
     * m may be null, so music can stay null even after this constructor.
     */
    constructor(t: Int, m: Music?) {
        this.type = t
        this.music = m
    }

    companion object
}
