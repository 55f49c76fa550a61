/*
 * Serializable feed post with author fields, content, media, counters, the current user's like,
 * collect and follow flags, and an optional related song, album or MV.
 */
package com.valravex.music.bean

import java.io.Serializable

//动态
class RecomBean : Serializable {
    @get:JvmName("idValue")
    var id: String? = null
    @get:JvmName("userIdValue")
    var userId: String? = null
    @get:JvmName("nicknameValue")
    var nickname: String? = null
    @get:JvmName("headImgValue")
    var headImg: String? = null
    @get:JvmName("singerNameValue")
    var singerName: String? = null
    @get:JvmName("contentValue")
    var content: String? = null
    @get:JvmName("createTimeValue")
    var createTime: String? = null
    @get:JvmName("contentTypeValue")
    var contentType: Int = 0 //1图片 2视频
    /**
     * dynamicType, video, collectCount and the is* flags keep their default getter names, because
     * no function below uses those names.
     */
    var dynamicType: Int? = null //1视频
    @get:JvmName("imagesValue")
    var images: String = "" //图片，逗号分隔
    var video: String? = null
    @get:JvmName("videoCoverValue")
    var videoCover: String? = null
    @get:JvmName("likeCountValue")
    var likeCount: Int = 0 //点赞数
    @get:JvmName("commentCountValue")
    var commentCount: Int = 0 //评论数
    var collectCount: Int = 0 //收藏数
    var isLike: Int? = null
    var isCollect: Int? = null
    var isFollow: Int? = null

    //关联对象
    @get:JvmName("musicIdValue")
    var musicId: String? = null
    @get:JvmName("relateTypeValue")
    var relateType: Int? = null //0歌曲 1专辑 2MV
    @get:JvmName("relateNameValue")
    var relateName: String? = null
    @get:JvmName("relateSingerNameValue")
    var relateSingerName: String? = null
    @get:JvmName("relateImgValue")
    var relateImg: String? = null

    /**
     * Plain functions that give Java callers the usual getter names. Each one returns the same
     * value as its renamed property getter.
     */
    fun getId() = id
    fun getUserId() = userId
    fun getNickname() = nickname
    fun getHeadImg() = headImg
    fun getSingerName() = singerName
    fun getContent() = content
    fun getCreateTime() = createTime
    fun getContentType() = contentType
    fun getImages() = images
    fun getVideoCover() = videoCover
    fun getLikeCount() = likeCount
    fun getCommentCount() = commentCount
    fun getMusicId() = musicId
    fun getRelateType() = relateType
    fun getRelateName() = relateName
    fun getRelateSingerName() = relateSingerName
    fun getRelateImg() = relateImg
}
