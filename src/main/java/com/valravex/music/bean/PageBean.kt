/*
 * Open paging base whose counters are readable anywhere but assignable only inside this class,
 * plus shared defaults.
 */
package com.valravex.music.bean

open class PageBean {
    var startRow: Int? = null
        private set
    var endRow: Int? = null
        private set
    var pageSize: Int? = null
        private set
    var total: Int? = null
        private set
    var pageNum: Int? = null
        private set
    var pages: Int? = null
        private set
    var size: Int? = null
        private set

    companion object {
        val defSize = 20
        /**
         * Unlike defSize this is a var, so a change is seen by every reader.
         */
        var defNum = 1
    }
}
