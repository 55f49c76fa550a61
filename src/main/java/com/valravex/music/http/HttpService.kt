/*
 * Declares the app's backend HTTP API for accounts, the home feed, categories, singers, posts and
 * comments, orders, favourites, song sheets, messaging and musician income. Retrofit implements
 * each annotated method at runtime as one HTTP request. Relative paths resolve against the
 * client's base URL, and the methods taking a @Url argument supply a full address instead. Each
 * method returns an RxJava Observable that sends its request only when subscribed. All results
 * except the update checks wrap the payload in ResultBean, and most paged lists take pageNum and
 * pageSize as strings and nest the list in BaseBean.
 */
package com.valravex.music.http

import com.norvino.baselib.http.IHttpUrl
import com.valravex.music.bean.AreaBean
import com.valravex.music.bean.ArticleBean
import com.valravex.music.bean.BannerBean
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.BillBean
import com.valravex.music.bean.CategoryBean
import com.valravex.music.bean.DressBean
import com.valravex.music.bean.FeaturedBean
import com.valravex.music.bean.FeedbackBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.HomeBean
import com.valravex.music.bean.MsgNoticeBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.MyCommentBean
import com.valravex.music.bean.ObjBean
import com.valravex.music.bean.OrderBean
import com.valravex.music.bean.OssBean
import com.valravex.music.bean.PayBean
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.RelevanceObjBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SheetBean
import com.valravex.music.bean.SingerBean
import com.valravex.music.bean.SkinBean
import com.valravex.music.bean.StatisticsBean
import com.valravex.music.bean.SysBean
import com.valravex.music.bean.UserBean
import com.valravex.music.bean.VipBean
import com.valravex.music.bean.WithdrawalConfirmBean
import com.valravex.music.update.update_app.UpdateAppBean

import io.reactivex.rxjava3.core.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface HttpService {
    /**
     * 用户相关
     */

    //获取验证码
    @GET("app/user/12/getMsgCode")
    fun getValidCode(
        @Query("account") phone: String?,
        @Query("secret") secret: String?,
        @Query("type") type: String?
    ): Observable<ResultBean<String>>

    //获取毫秒时间戳
    @GET("app/user/11/getCurSysTimestamp")
    fun getTimestamp(@Query("phone") phone: String): Observable<ResultBean<String>>

    //登录
    @FormUrlEncoded
    @POST("app/user/13/login")
    fun login(@FieldMap map: Map<String, String>): Observable<ResultBean<UserBean>>

    //绑定微信
    @POST("app/user/37/bindingWeChat")
    fun bindWechat(
        @Query("openId") openId: String?,
        @Query("unionId") unionId: String?,
        @Query("thirdId") thirdId: String?
    ): Observable<ResultBean<Any>>

    //第三方绑定手机号
    @FormUrlEncoded
    @POST("app/user/14/thirdBind")
    fun bindPhone(@FieldMap map: Map<String, String>): Observable<ResultBean<UserBean>>

    //获取用户信息
    @GET("app/user/15/getUserInfo")
    fun getUserInfo(): Observable<ResultBean<UserBean?>>

    //修改用户信息
    @FormUrlEncoded
    @POST("app/user/16/updateUserInfo")
    fun updateUserInfo(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    //歌手认证
    @FormUrlEncoded
    @POST("app/user/20/saveSingerInfo")
    fun submitSingerInfo(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    //歌手认证信息
    @GET("app/user/19/getSingerInfo")
    fun singerAuthInfo(): Observable<ResultBean<UserBean>>

    //音乐人信息
    @GET("app/musicianApi/findMusicianSingerDetails")
    fun getMusicianInfo(): Observable<ResultBean<UserBean>>

    //上传图片
    @POST("app/commonApi/uploadToOSS")
    fun uploadFile(@Body imgs: MultipartBody): Observable<ResultBean<String>>

    //获取皮肤列表
    @GET("app/user/32/getSkinColorList")
    fun getSkinList(): Observable<ResultBean<List<SkinBean>>>

    //点赞
    @FormUrlEncoded
    @POST("app/moments/9/updateLike")
    fun likeSinger(
        @Field("id") id: String?,
        @Field("type") type: String?
    ): Observable<ResultBean<String>>

    //投诉
    @FormUrlEncoded
    @POST("app/user/31/saveFeedback")
    fun feedback(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    //投诉详情
    @GET("app/user/30/getFeedback")
    fun feedbackDetail(@Query("id") id: String): Observable<ResultBean<FeedbackBean>>

    /*minor*/
    //修改密码
    @FormUrlEncoded
    @POST("app/teenager/pattern/updatePassword")
    fun updatepassword(@FieldMap map: Map<String, String>): Observable<ResultBean<UserBean>>

    //获取听音乐统计
    @GET("app/video/getListenMusicKnowCount")
    fun getlistenmusic(): Observable<ResultBean<AreaBean>>

    //获取青少年状态
    @GET("app/teenager/pattern/getStatus")
    fun getStatus(): Observable<ResultBean<AreaBean>>

    //获取青少年模式录制列表
    @POST("app/teenager/pattern/getRecordList")
    fun getrecordlist(@QueryMap map: Map<String, String>): Observable<ResultBean<FeaturedBean>>

    /**
     * Sends a plain GET with no parameters. The result is a bare list inside ResultBean, with no
     * BaseBean paging wrapper, so the whole set arrives in a single response. There is no pageNum
     * or pageSize to request further pages.
     */
    @GET("app/meme/list")
    fun getlistexpression(): Observable<ResultBean<List<ArticleBean>>>

    @FormUrlEncoded
    @POST("sys/ornament-setting/save")
    fun settingsave(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    @FormUrlEncoded
    @POST("app/music-lyric/save")
    fun sharesave(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    //上传歌词
    @POST("app/userLyricApi/saveUserLyric")
    fun uploadLrc(@QueryMap map: Map<String, String>): Observable<ResultBean<String>>

    @Multipart
    @POST("api/upload/image")
    fun uploadimage(@Part file: MultipartBody.Part): Observable<ResultBean<Any>>

    //上传音乐文件
    @Multipart
    @POST("app/video/upload")
    fun uploadMusicFile(
        @Part file: MultipartBody.Part,
        @Part("type") type: String
    ): Observable<ResultBean<List<Music>>>

    /**
     * 首页相关
     */

    //获取轮播图、推荐歌手
    @GET("app/home/15/recommend/app")
    fun getHomeRecom(): Observable<ResultBean<HomeBean>>

    //获取轮播图列表
    @GET("app/home/11/bannerList")
    fun getBannerList(@Query("position") position: String?): Observable<ResultBean<List<BannerBean>>>

    /**
     * The payload is a nullable MutableList of Music rather than strings. Callers must therefore
     * handle a ResultBean whose data is null as well as an empty list. The request carries no
     * query parameters, so the server alone decides which and how many entries come back.
     */
    @GET("app/home/16/searchWords")
    fun getHotSearch(): Observable<ResultBean<MutableList<Music>?>>

    //获取在线、录制mv列表
    @GET("app/home/13/mvList")
    fun getHomeMvList(
        @Query("condition") condition: String,
        @Query("pageNum") PageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<Music>>>>

    //获取mv详情
    @GET("app/home/14/mvInfo")
    fun getHomeMvDetail(@Query("id") id: String?): Observable<ResultBean<Music>>

    //获取专辑全部列表
    @GET("app/home/22/moreAlbumList")
    fun getHomeAlbumMoreList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String?
    ): Observable<ResultBean<BaseBean<MutableList<Music>>>>

    //获取mv全部列表
    @GET("app/home/20/moreMvList")
    fun getHomeMvMoreList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String?
    ): Observable<ResultBean<BaseBean<MutableList<Music>>>>

    //获取推荐全部列表
    @GET("app/home/19/moreRecommendList")
    fun getHomeRecomMoreList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String?
    ): Observable<ResultBean<BaseBean<List<Music>>>>

    //获取录制全部列表
    @GET("app/home/21/moreRecordList")
    fun getHomeRecordMoreList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String?
    ): Observable<ResultBean<BaseBean<MutableList<Music>?>>>

    //获取歌手相似列表
    @GET("app/singer/19/getMoreSingerList")
    fun getSingerSimilarList(@Query("id") id: String?): Observable<ResultBean<List<SingerBean>>>

    /**
     * Unlike the other rank and list calls, the BaseBean here wraps a single Music rather than a
     * list. The call also takes no pageNum or pageSize, so the entire rank home payload comes from
     * one request. getRankList is the call to use for paged entries of one rank type.
     */
    @GET("app/rank/10/getRankHome")
    fun getRankHomeList(): Observable<ResultBean<BaseBean<Music>>>

    //获取销量排行
    @GET("sys/indent/1/getSaleRank")
    fun getsalerank(@QueryMap map: Map<String, String>): Observable<ResultBean<BaseBean<List<Music>>>>

    //获取推荐动态
    @GET("app/dynamic/30/getRecommendDynamicList")
    fun getrecommenddynamiclist(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<RecomBean>>>>

    //获取歌手动态
    @GET("app/dynamic/20/getSingerDynamicList")
    fun getsingerdynamiclist(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<RecomBean>>>>

    //获取关注动态
    @GET("app/dynamic/190/getFollowDynamicList")
    fun getfollowdynamiclist(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<RecomBean>>>>

    //获取官方动态
    @GET("app/dynamic/180/getOfficialDynamicList")
    fun getofficialdynamiclist(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<RecomBean>>>>

    //获取我的动态
    @GET("app/dynamic/90/getMyDynamicList")
    fun getmydynamiclist(
        @Query("id") id: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<RecomBean>>>>

    //获取点赞动态
    @GET("app/dynamic/160/getLikeDynamicList")
    fun getlikedynamiclist(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<RecomBean>>>>

    //获取收藏动态
    @GET("app/dynamic/150/getCollectDynamicList")
    fun getcollectdynamiclist(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<RecomBean>>>>

    //获取我评论过的动态
    @GET("app/dynamic/200/getMyCommentDynamicList")
    fun getMyCommentDynamicList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<MyCommentBean>>>>

    //获取动态详情
    @GET("app/dynamic/120/getDynamicDetail")
    fun getdynamicdetail(@Query("dynamicId") dynamicId: String): Observable<ResultBean<RecomBean>>

    //删除动态
    @FormUrlEncoded
    @POST("app/dynamic/100/deleteDynamic")
    fun deletedynamic(@Field("dynamicId") dynamicId: String): Observable<ResultBean<String?>>

    //标记已读
    @FormUrlEncoded
    @POST("app/dynamic/140/markDynamicAsRead")
    fun markdynamicasread(@Field("dynamicId") dynamicId: String): Observable<ResultBean<String>>


    //编辑权限
    @FormUrlEncoded
    @POST("app/dynamic/110/updateDynamicVisibility")
    fun updatedynamicvisibility(
        @Field("dynamicId") dynamicId: String,
        @Field("visibility") visibility: String
    ): Observable<ResultBean<String>>

    //点赞
    @FormUrlEncoded
    @POST("app/dynamic/40/updateDynamicLike")
    fun updateDynamicLike(@Field("dynamicId") dynamicId: String): Observable<ResultBean<String>>

    //收藏
    @FormUrlEncoded
    @POST("app/dynamic/50/updateDynamicCollect")
    fun updateDynamicCollect(@Field("dynamicId") dynamicId: String): Observable<ResultBean<String>>


    //发布动态
    @FormUrlEncoded
    @POST("app/dynamic/10/publishDynamic")
    fun publishdynamic(@FieldMap map: Map<String, String>): Observable<ResultBean<Any>>

    //发布官方动态
    @FormUrlEncoded
    @POST("app/dynamic/170/publishOfficialDynamic")
    fun publishOfficialDynamic(@FieldMap map: Map<String, String>): Observable<ResultBean<Any>>

    //动态评论列表
    @GET("app/dynamic/70/getCommentList")
    fun getCommentList(
        @Query("dynamicId") dynamicId: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<ForumBean>>>>

    //删除评论
    @FormUrlEncoded
    @POST("app/dynamic/210/deleteDynamicComment")
    fun deletedynamiccomment(@Field("commentId") commentId: String): Observable<ResultBean<String>>

    //添加评论
    @FormUrlEncoded
    @POST("app/dynamic/60/addComment")
    fun addcomment(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>
    //获取子评论列表
    @GET("app/dynamic/80/getChildCommentList")
    fun getchildcommentlist(
        @Query("parentId") parentId: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<MutableList<ForumBean>?>>>
    /**
     * 分类相关
     */
    //获取分类列表
    @GET("app/type/11/typeList")
    fun getCategoryList(): Observable<ResultBean<BaseBean<CategoryBean>>>

    //获取分类歌手列表
    @GET("app/type/13/singerList")
    fun getCategorySingerList(
        @Query("id") id: String?,
        @Query("sort") sort: String?,
        @Query("pageNum") pageNum: String?,
        @Query("pageSize") pageSize: String?
    ): Observable<ResultBean<BaseBean<MutableList<SingerBean>?>>>

    //获取分类歌曲列表
    @GET("app/type/12/musicList")
    fun getCategoryMusicList(
        @Query("id") id: String?,
        @Query("pageNum") pageNum: String?,
        @Query("pageSize") pageSize: String?
    ): Observable<ResultBean<BaseBean<List<Music>>>>

    //获取分类专辑列表
    @GET("app/type/14/albumList")
    fun getCategoryAlbumList(
        @Query("id") id: String?,
        @Query("pageNum") pageNum: String?,
        @Query("pageSize") pageSize: String?
    ): Observable<ResultBean<BaseBean<MutableList<Music>?>>>

    //获取分类電台列表
    @GET("app/type/15/radioList")
    fun getCategoryRadioList(
        @Query("id") id: String?,
        @Query("pageNum") pageNum: String?,
        @Query("pageSize") pageSize: String?
    ): Observable<ResultBean<BaseBean<List<Music>>>>


    /**
     * 音乐库相关
     */

    //获取歌曲详情
    @GET("app/music/11/getMusicInfo")
    fun getMusicDetail(@Query("id") id: String?): Observable<ResultBean<Music>>

    //更新用户经验
    @POST("app/user/35/updateUserInfoExperience")
    fun updateExperience(): Observable<ResultBean<String?>>

    //获取专辑详情
    @GET("app/singer/18/getAlbumInfo")
    fun getAlbumDetail(@Query("id") id: String): Observable<ResultBean<Music>>

    //获取电台详情
    @GET("app/home/18/radioInfo")
    fun getHomeRadioDetail(@Query("id") id: String?): Observable<ResultBean<Music>>

    //获取电台列表
    @GET("app/home/17/radioList")
    fun getHomeRadioList(@QueryMap map: Map<String, String?>): Observable<ResultBean<BaseBean<List<Music>>>>

    //获取节目详情
    @GET("app/programme/3/getProgrammeInfo")
    fun getProgrameDetail(@Query("id") id: String?): Observable<ResultBean<Music?>>

    //获取节目列表
    @GET("app/programme/2/getProgrammeList")
    fun getProgrameList(
        @Query("type") type: String?,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<Music>>>>


    //获取热门节目
    @GET("app/programme/1/getHotTopProgramme")
    fun getProgrameHot(): Observable<ResultBean<Music>>


    //获取榜单列表
    @GET("app/rank/11/getRankList")
    fun getRankList(
        @Query("type") type: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<Music>>>>

    //获取录制详情
    @GET("app/record/11/getRecordInfo")
    fun getRecordDetail(@Query("id") id: String): Observable<ResultBean<Music>>

    //获取录制列表
    @GET("app/record/10/getRecordList")
    fun getRecordList(@QueryMap map: Map<String, String>): Observable<ResultBean<BaseBean<MutableList<Music>>>>

    //获取轮播图详情
    @GET("app/home/12/bannerInfo")
    fun getBannerDetail(@Query("id") id: String): Observable<ResultBean<BannerBean>>

    /**
     * 歌手相关
     */

    //获取歌手详情
    @GET("app/singer/14/getSingerInfo")
    fun getSingerDetail(@Query("id") id: String): Observable<ResultBean<SingerBean>>

    //关注歌手
    @FormUrlEncoded
    @POST("app/singer/10/updateFollow")
    fun followSinger(@Field("singerId") singerId: String?, @Field("type") type: String?): Observable<ResultBean<Any>>

    //获取歌手分类
    @GET("app/singer/11/getSingerType")
    fun getSingerCategoryList(): Observable<ResultBean<BaseBean<CategoryBean>>>

    //获取歌手列表
    @GET("app/singer/12/getSingerListByType")
    fun getSingerList(@QueryMap map: Map<String, String?>): Observable<ResultBean<List<SingerBean>>>

    //获取搜索歌手列表
    @GET("app/singer/13/getSingerListBySearch")
    fun getSingerSearchList(@QueryMap map: Map<String, String?>):
            Observable<ResultBean<BaseBean<List<SingerBean>>>>

    //获取搜索歌曲列表
    @GET("app/music/10/getMusicListBySearch")
    fun getSearchMusicList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String? = null,
        @Query("searchWord") searchWord: String? = null
    ): Observable<ResultBean<BaseBean<List<Music>>>>


    //获取歌手专辑
    @GET("app/singer/17/getAlbumList")
    fun getSingerAlbumList(@QueryMap map: Map<String, String?>): Observable<ResultBean<BaseBean<List<Music>>>>

    //获取歌手歌曲
    @GET("app/singer/15/getMusicListBySinger")
    fun getSingerMusicList(
        @Query("id") id: String,
        @Query("searchWord") searchWord: String?,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<MutableList<Music>?>>>

    //获取歌手mv
    @GET("app/singer/16/getMvListBySinger")
    fun getSingerMvList(
        @Query("id") id: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<Music>>>>

    //获取关联对象
    @GET("app/commonApi/getSelectObject")
    fun getSingerObjList(@QueryMap map: Map<String, String?>): Observable<ResultBean<BaseBean<List<RelevanceObjBean>>>>

    //获取粉丝列表
    @GET("app/user/26/getFansList")
    fun getFansList(
        @Query("pageNum") pageNum: String?,
        @Query("pageSize") pageSize: String?
    ): Observable<ResultBean<BaseBean<List<SingerBean>>>>

    //获取关注列表
    @GET("app/user/25/getFollowList")
    fun getFollowList(
        @Query("pageNum") pageNum: String?,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<SingerBean>>>>

    //获取用户主页信息
    @GET("app/user/34/getUserHomeNew")
    fun getUserMainInfo(@Query("userId") userId: String): Observable<ResultBean<UserBean?>>

    //修改歌手背景图
    @FormUrlEncoded
    @POST("app/singer/17/updateBgImage")
    fun updatebgimage(@Field("img") img: String): Observable<ResultBean<String>>

    /**
     * 圈子
     */

    //获取论坛列表
    @GET("app/moments/2/getMomentList")
    fun starForumList(
        @Query("pageNum") pageNum: String?,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<ForumBean>>>>

    //获取文章列表
    @GET("app/moments/7/getArticleList")
    fun getArticleList(
        @Query("type") type: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<MutableList<ArticleBean>>>>

    //获取文章详情
    @GET("app/moments/8/getArticleInfo")
    fun getArticleDetail(@Query("id") id: String): Observable<ResultBean<ArticleBean>>

    //获取论坛详情
    @GET("app/moments/3/getMomentInfo")
    fun starForumDetail(@Query("id") id: String): Observable<ResultBean<ForumBean>>

    //发布论坛
    @FormUrlEncoded
    @POST("app/moments/5/saveMoment")
    fun submitDynamic(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    //检查发布权限
    @GET("app/moments/4/getPermissionDy")
    fun getCheckPermiss(): Observable<ResultBean<BaseBean<String>>>

    //提交评论
    @FormUrlEncoded
    @POST("app/comments/3/saveMoment")
    fun submitComment(@FieldMap map: Map<String, String>): Observable<ResultBean<String>>

    //评论列表
    @GET("app/comments/1/getCommentList")
    fun getCommentList(
        @Query("type") type: String?,
        @Query("fkId") fkId: String?,
        @Query("pageNum") pageNum: String?,
        @Query("pageSize") pageSize: String?
    ): Observable<ResultBean<BaseBean<List<ForumBean>>>>

    //评论详情
    @POST("app/comments/5/getComment")
    fun getCommentDetail(@Query("id") id: String): Observable<ResultBean<ForumBean?>>

    //子评论列表
    @GET("app/comments/2/getSonCommentList")
    fun getSonCommentList(
        @Query("id") id: String?,
        @Query("pageNum") pageNum: String?,
        @Query("pageSize") pageSize: String?
    ): Observable<ResultBean<BaseBean<MutableList<ForumBean>?>>>

    //删除评论
    @FormUrlEncoded
    @POST("app/comments/4/deleteComment")
    fun delComment(@Field("id") id: String): Observable<ResultBean<String>>

    //删除论坛
    @FormUrlEncoded
    @POST("app/moments/6/delMoment")
    fun delForum(@Field("id") id: String): Observable<ResultBean<String>>

    //获取我的发布列表
    @GET("app/user/28/getMyPublishList")
    fun getMyPublishList(
        @Query("pageNum") pageNum: String?,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<MutableList<ForumBean>?>>>

    //检查是否可播放
    @GET("app/commonApi/1/getObjPlay")
    fun getIsPlay(
        @Query("id") id: String?,
        @Query("type") type: String?
    ): Observable<ResultBean<String>>

    //更新播放次数
    @GET("app/commonApi/2/updatePlayNum")
    fun updatePlayNum(
        @Query("id") id: String,
        @Query("type") type: String
    ): Observable<ResultBean<String>>

    //更新播放次数
    @GET("app/commonApi/2/updatePlayNum")
    fun updatePlayNum(
        @Query("id") id: String,
        @Query("type") type: String,
        @Query("priceType") priceType: String
    ): Observable<ResultBean<String>>

    /**
     * 订单
     */

    //购买歌曲
    @FormUrlEncoded
    @POST("app/pay/11/saveIndent")
    fun buyMusic(
        @Field("id") id: String?,
        @Field("payWay") payWay: String?,
        @Field("sysType") sysType: String,
        @Field("type") type: String?
    ): Observable<ResultBean<BaseBean<PayBean>>>

    //购买黑胶
    @FormUrlEncoded
    @POST("app/pay/12/saveCdIndent")
    fun buyRecord(@FieldMap map: Map<String, String>): Observable<ResultBean<BaseBean<PayBean>>>

    //购买vip
    @FormUrlEncoded
    @POST("app/pay/10/saveBuyVip")
    fun buyVip(
        @Field("id") id: String?,
        @Field("payWay") payWay: String?,
        @Field("sysType") sysType: String
    ): Observable<ResultBean<BaseBean<PayBean>>>

    //获取订单vip列表
    @GET("app/indent/10/getVipIndentList")
    fun getOrderVipList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<OrderBean>>>>

    //获取订单歌曲列表
    @GET("app/indent/11/getMusicIndentList")
    fun getOrderMusicList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<MutableList<Music>>>>

    //关闭vip订单
    @FormUrlEncoded
    @POST("app/pay/deleteExceptionVipIndent")
    fun closeOrderVIP(@Field("id") id: String): Observable<ResultBean<String>>

    //关闭购买订单
    @FormUrlEncoded
    @POST("app/pay/deleteExceptionIndent")
    fun closeOrderFF(@Field("id") id: String): Observable<ResultBean<String>>

    //关闭CD订单
    @FormUrlEncoded
    @POST("app/pay/deleteExceptionCDIndent")
    fun closeOrderCD(@Field("id") id: String): Observable<ResultBean<String>>

    //获取订单mv列表
    @GET("app/indent/12/getMvIndentList")
    fun getOrderMvList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<Music>>>>

    //获取订单专辑列表
    @GET("app/indent/13/getAlbumIndentList")
    fun getOrderAlbumList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<Music>>>>

    //获取订单电台列表
    @GET("app/indent/14/getRadioIndentList")
    fun getOrderRadioList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<MutableList<Music>>>>

    //获取订单节目列表
    @GET("app/indent/15/getProgrammeIndentList")
    fun getOrderProgramList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<Music>>>>

    //获取订单录制列表
    @GET("app/indent/16/getRecordIndentList")
    fun getOrderRecordList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<Music>>>>

    /**
     * 收藏
     */
    //收藏
    @FormUrlEncoded
    @POST("app/collect/0/updateCollect")
    fun collect(@Field("fkId") fkId: String?, @Field("type") type: String?): Observable<ResultBean<String>>

    //获取收藏mv列表
    @GET("app/collect/1/getCollectMvList")
    fun getCollectMvList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<Music>>>>

    //获取我的评论列表
    @GET("app/user/27/getMyCommentList")
    fun getMyCommentList(
        @Query("type") type: String?,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<ForumBean>>>>

    //获取收藏电台列表
    @GET("app/collect/3/getCollectRadioList")
    fun getCollectRadioList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<MutableList<Music>>>>

    //获取收藏节目列表
    @GET("app/collect/4/getCollectProgrammeList")
    fun getCollectProgramList(
        @Query("pageNum") pageNum: String?,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<Music>>>>

    //获取收藏歌单列表
    @GET("app/collect/5/getCollectMusicSheetList")
    fun getCollectSheetList(
        @Query("pageNum") pageNum: String?,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<MutableList<SingerBean>>>>

    //获取收藏专辑列表
    @GET("app/collect/2/getCollectAlbumList")
    fun getCollectAlbumList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<Music>>>>

    /**
     * 播放列表
     */
    //添加播放列表
    @FormUrlEncoded
    @POST("app/musicSheet/15/saveSheetMusic")
    fun addToSheet(
        @Field("musicId") musicId: String,
        @Field("sheetId") sheetId: String?
    ): Observable<ResultBean<String>>


    //添加批量播放列表
    @FormUrlEncoded
    @POST("app/musicSheet/17/saveSheetMusicBatch")
    fun addToSheetMore(
        @Field("musicIds") musicIds: String,
        @Field("sheetId") sheetId: String?
    ): Observable<ResultBean<String?>>

    //删除播放列表
    @FormUrlEncoded
    @POST("app/musicSheet/18/deleteSheetMusic")
    fun delToSheet(
        @Field("musicId") musicId: String,
        @Field("sheetId") sheetId: String?
    ): Observable<ResultBean<String>>

    //删除批量播放列表
    @FormUrlEncoded
    @POST("app/musicSheet/19/deleteSheetMusicBatch")
    fun delToSheetMore(
        @Field("musicIds") musicIds: String,
        @Field("sheetId") sheetId: String?
    ): Observable<ResultBean<String>>

    //获取播放列表
    @GET("app/musicSheet/14/getSheetMusicList")
    fun getSheetMusicList(
        @Query("sheetId") sheetId: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<Music>>>>

    //获取播放列表
    @GET("app/musicSheet/16/getPreMusicList")
    fun getSheetMusicPreList(
        @Query("sheetId") sheetId: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<Music>>?>>

    //同步播放列表
    @FormUrlEncoded
    @POST("app/musicSheet/20/update")
    fun sheetupdate(@FieldMap map: Map<String, String>): Observable<ResultBean<SingerBean>>

    //置顶歌单
    @GET("app/musicSheet/20/setTopping")
    fun settopsheet(@Query("id") id: String): Observable<ResultBean<SingerBean>>

    //添加歌单
    @FormUrlEncoded
    @POST("app/musicSheet/11/saveSheet")
    fun createSheet(
        @Field("name") name: String?,
        @Field("songSheetImg") songSheetImg: String?
    ): Observable<ResultBean<String>>

    //删除歌单
    @FormUrlEncoded
    @POST("app/musicSheet/12/deleteSheet")
    fun delSheet(@Field("id") id: String): Observable<ResultBean<String>>

    //获取歌单列表
    @GET("app/musicSheet/10/getSheetListNew")
    fun getSheetList(
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String?
    ): Observable<ResultBean<MutableList<SingerBean>>>

    //获取歌单详情
    @GET("app/musicSheet/13/getSheetInfo")
    fun getSheetDetail(@Query("id") id: String?, @Query("userId") userId: String?): Observable<ResultBean<SingerBean>>

    //获取歌单详情
    @GET("app/musicSheet/13/getSheetInfo")
    fun getSheetDetail(@Query("id") id: String?): Observable<ResultBean<SingerBean>>

    //获取官方歌单列表
    @GET("app/musicSheet/19/findPageOfficialMusicSheet")
    fun getOfficialSongList(@QueryMap map: Map<String, String?>):
            Observable<ResultBean<BaseBean<List<SheetBean>>>>

    //获取官方歌单歌曲列表
    @GET("app/musicSheet/14/getOfficialSheetMusicList")
    fun getOfficialSheetMusicList(
        @Query("sheetId") sheetId: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ):
            Observable<ResultBean<BaseBean<List<Music>>?>>

    //获取歌单详情
    @GET("app/musicSheet/13/getOfficialSheetInfo")
    fun getOfficialSongDetail(@Query("id") id: String): Observable<ResultBean<SheetBean?>>


    //我的点赞歌曲
    @GET("app/musicSheet/14/getMyLikeSheetMusicList")
    fun getmylikesheet(
        @Query("id") id: String?,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<MutableList<Music>>>>

    //歌曲点赞
    @FormUrlEncoded
    @POST("app/music/12/updateMusicLike")
    fun updatemusiclike(@Field("musicId") musicId: String): Observable<ResultBean<String>>

    //获取歌单列表
    @GET("app/musicSheet/10/getSheetListNew")
    fun getSheetList(): Observable<ResultBean<MutableList<SingerBean>>>

    //获取vip列表
    @GET("app/user/17/getVipList")
    fun getVipList(): Observable<ResultBean<MutableList<VipBean>?>>

    /**
     * VIP
     */

    //获取歌手vip的专辑列表
    @GET("app/vipManage/2/getVipManageAlbumList")
    fun getVipAlbumList(@QueryMap map: Map<String, String?>): Observable<ResultBean<BaseBean<List<Music>>>>


    //获取歌手vip的mv列表
    @GET("app/vipManage/1/getVipManageMvList")
    fun getVipMvList(@QueryMap map: Map<String, String?>): Observable<ResultBean<BaseBean<MutableList<Music>>>>

    //获取歌手vip的音乐列表
    @GET("app/vipManage/3/getVipManageMusicList")
    fun getVipMusicList(@QueryMap map: Map<String, String?>): Observable<ResultBean<BaseBean<List<Music>>>>


    /**
     * 穿搭
     */


    //获取穿搭列表
    @GET("app/dressUpApi/getDressUpList")
    fun dressList(
        @Query("type") type: String,
        @Query("pageNum") pageNum: String,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<DressBean>>>>

    //保存穿搭
    @POST("app/dressUpApi/saveDressUp")
    fun saveCustomDress(@QueryMap map: Map<String, String?>): Observable<ResultBean<String>>

    /**
     * 通用等
     */

    //检查更新
    @GET
    @Streaming
    fun getAppUpdateInfo(@Url url: String, @QueryMap map: Map<String, String>): Observable<UpdateAppBean>

    //检查更新
    @POST
    @Streaming
    fun getAppUpdateInfoPost(@Url url: String, @QueryMap map: Map<String, String>): Observable<UpdateAppBean>

    //获取系统配置
    @GET("app/commonApi/getSysCode")
    fun getSysCode(@Query("codeKey") codeKey: String, @Query("type") type: String): Observable<ResultBean<SysBean>>

    //获取oss存储桶地址
    @GET
    fun getOssInfo(@Url url: String = IHttpUrl.FILE_URL + "app/commonApi/getSTSDownLoadInfo"): Observable<ResultBean<BaseBean<OssBean>>>

    //获取oss上传凭证
    @GET
    fun getOssInfo2(@Url url: String = IHttpUrl.FILE_URL + "app/commonApi/getSTSInfo"): Observable<ResultBean<OssBean>>

    //获取引导页广告列表
    @GET("app/guideAdApi/1/getGuideAdList")
    fun getAdList(): Observable<ResultBean<MutableList<BannerBean>?>>

    //发送私信
    @POST("app/leavingMsg/saveLeavingMsg")
    fun sendPrivateLetter(
        @Query("userIdObj") userIdObj: String,
        @Query("image") image: String?,
        @Query("content") content: String,
    ): Observable<ResultBean<String>>

    //删除账号
    @POST("app/user/36/cancelUser")
    fun delAccount(): Observable<ResultBean<Any>>

    //获取消息
    @GET("app/user/21/getIfMsg")
    fun getMsgNew(): Observable<ResultBean<MsgNoticeBean>>

    //获取消息通知列表
    @GET("app/user/24/getMsgList")
    fun getMsgNoticeList(
        @Query("pageNum") pageNum: String?,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<MsgNoticeBean>>>>

    //消息组列表
    @GET("app/leavingMsg/getLeavingMsgGroupList")
    fun msgGroupList(
        @Query("pageNum") pageNum: String?,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<MsgNoticeBean>>>>

    //私信列表
    @GET("app/leavingMsg/getLeavingMsgUserAndObjList")
    fun privateLetterList(
        @Query("userIdObj") userIdObj: String,
        @Query("pageNum") pageNum: String?,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<MsgNoticeBean>>>>

    //消息平台列表
    @GET("app/user/23/getNoticeList")
    fun getMsgPlatformList(
        @Query("pageNum") pageNum: String?,
        @Query("pageSize") pageSize: String
    ): Observable<ResultBean<BaseBean<List<MsgNoticeBean>>>>

    //获取论坛未读数
    @GET("app/moments/1/getIfMsg")
    fun getForumNum(): Observable<ResultBean<BaseBean<String>>>

    //标记已读
    @FormUrlEncoded
    @POST("app/user/22/updateReadMsg")
    fun readMsg(@Field("id") id: String, @Field("type") type: String): Observable<ResultBean<String>>

    //获取音乐标签列表
    @GET("app/commonApi/getSelectMusic")
    fun getselectmusic(@QueryMap map: Map<String, String?>): Observable<ResultBean<BaseBean<List<RelevanceObjBean>>>>

    //获取文件链接
    @Headers("Cache-Control:no-cache, max-age=0")
    @GET("app/commonApi/getFileUrl")
    fun getDynamicPath(@Query("fileName") fileName: String, @Query("bucketName") bucketName: String?): Observable<ResultBean<String>>


    //获取歌曲/专辑/mv数据
    @GET("app/singer/findSingerMusicAndAlbumAndMvTotal")
    fun getWorksStatisticsList(): Observable<ResultBean<MutableList<StatisticsBean>?>>

    //获取收益账单-明细
    @GET("app/musicianApi/findPageSingerRevenueDetails")
    fun getIncomeBillList(@QueryMap map: Map<String, String?>): Observable<ResultBean<BaseBean<MutableList<BillBean>>>>

    //获取提现账单列表
    @GET("app/singer/findPageSingerWithdrawalAuditApi")
    fun getWithdrawalList(@QueryMap map: Map<String, String?>): Observable<ResultBean<BaseBean<List<BillBean>>>>

    //获取收益统计信息
    @GET("app/musicianApi/findMusicianRevenueDetailsList")
    fun getIncomeStatisticsList(@QueryMap map: Map<String, String?>): Observable<ResultBean<List<StatisticsBean>>>

    //获取提现确认信息
    @POST("sys/singerWithdrawalAudit/collectionConfirmation")
    fun getWithdrawalConfirmList(): Observable<ResultBean<WithdrawalConfirmBean>>

    //保存提现信息
    @POST("sys/singerWithdrawalAudit/addSingerWithdrawalAudit")
    fun saveWithdrawal(@QueryMap map: Map<String, String?>): Observable<ResultBean<Any>>

   //第三方分享小程序信息
    @GET("app/commonApi/getAppletShare")
    fun getShareObjData(@Query("id") id: String,@Query("page") page: String,@Query("type") type: String): Observable<ResultBean<ObjBean>>
}
