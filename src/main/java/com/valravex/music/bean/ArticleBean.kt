/*
 * Data holder whose fields are all nullable and default to null, with explicit set functions for
 * four fields and a get function for imageUrl.
 */
package com.valravex.music.bean

//文章/动态详情，也用作表情图
class ArticleBean {
    /**
     * The property setters and the imageUrl getter get other JVM names so the explicit setId,
     * setTitle, setContent, setImg and getImageUrl functions below can exist without a signature
     * clash. Both paths read and write the same fields.
     */
    @set:JvmName("idValue")
    var id: String? = null
    @set:JvmName("titleValue")
    var title: String? = null
    var titleZw: String? = null
    @set:JvmName("contentValue")
    var content: String? = null
    var contentZw: String? = null
    @set:JvmName("imgValue")
    var img: String? = null
    var type: Int? = null //1文章
    var video: String? = null
    var videoUrl: String? = null //视频播放地址
    var createTime: String? = null
    var views: Int? = null //浏览量
    var like: Int? = null //是否点赞
    var likeNum: Int? = null //点赞数
    var musicAlbumMvTypeListVOList: RelevanceObjBean? = null //关联对象
    @get:JvmName("imageUrlValue")
    var imageUrl: String? = null //表情图地址

    fun setId(id: String?) {
        this.id = id
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setContent(content: String?) {
        this.content = content
    }

    fun setImg(img: String?) {
        this.img = img
    }

    fun getImageUrl() = imageUrl
}
