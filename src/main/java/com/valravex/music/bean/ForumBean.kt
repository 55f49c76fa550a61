/*
 * Carries one forum item as a mutable record that Java serialization can write whole, including
 * the nested commentList of further ForumBean objects. Fields with private setters can be read but
 * not assigned from outside the class.
 */
package com.valravex.music.bean

import java.io.Serializable

//论坛首页



class ForumBean : Serializable {

    var commentBgImg: String? = null
    var createTime: String? = null
    var content: String? = null
    var fkId: String? = null
    var follow: Int? = null
    var headImg: String? = null
    var headImgDress: String? = null
    var id: String? = null
    var img: String? = null
        private set
    var images: String? = null
    var like: Int? = 0
    var likeNum: Int = 0
    var nickname: String? = null
    var objId: String? = null
    var objName: String? = null
    var objNameZw: String? = null
    var priceType: Int? = null
    var playNum: Int? = null
    var reply: Int = 0
        private set
    var replyNickname: String? = null
    var file: String? = null
        private set
    var time: String? = null
        private set
    var levelName: String? = null
    var levelNameZw: String? = null//字词
    var type: Int? = null
        private set
    var userId: String? = null
    var momentsType: Int? = null //动态分类
    var commentNum: String? = null
        private set
    var commentList: List<ForumBean>? = null
        private set
    /**
     * Serialized along with this object, so RelevanceObjBean must itself be Serializable or
     * writing a ForumBean fails with NotSerializableException.
     */
    var musicAlbumMvTypeListVOList: RelevanceObjBean? = null
        private set
    var sonUserId: String? = null
        private set
    var sonContent: String? = null
        private set
    var sonNickname: String? = null
        private set
    var sonLevelName: String? = null
        private set
    var sonLevelNameZw: String? = null
        private set
    var sonHeadImg: String? = null
        private set
    var sonHeadImgDress: String? = null
        private set
    var singerId: String? = null
        private set
    var singerName: String? = null
        private set
    var singerNameZw: String? = null
        private set
    var singerHeadImg: String? = null
        private set
    /**
     * Never null and starts at 0, while sonCount below is nullable though also starting at 0, so
     * only sonCount needs a null check.
     */
    var sonNum = 0
        private set
    var sonCount: Int? = 0
}
