/*
 * Every setter is private, so outside code can only read these feedback fields, which all start as
 * null.
 */
package com.valravex.music.bean

class FeedbackBean {

    var backState: Int? = null
        private set

    var content: String? = null //内容
        private set

    var contentBack: String? = null
        private set


    var feedback: String? = null
        private set

    var imgs: String? = null //图片
        private set
}
