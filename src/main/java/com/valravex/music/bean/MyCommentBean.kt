/*
 * One of the user's own comments, together with the post it was written on.
 */
package com.valravex.music.bean

//我的评论
class MyCommentBean {
    var commentId: String? = null
    var commentContent: String? = null
    var createTime: String? = null
    var nickname: String? = null
    var headImg: String? = null

    //所评论的动态
    var dynamicId: String? = null
    var content: String? = null
    var singerName: String? = null
    /**
     * Non-null and empty by default, so a post with no images gives an empty string rather than
     * null.
     */
    var images: String = "" //逗号分隔
    var videoCover: String? = null
}
