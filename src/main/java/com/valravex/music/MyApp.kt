/*
 * Application class that sets the HTTP base addresses, opens the ObjectBox store and builds the
 * streaming cache proxy once per process. Other code reaches the app via instance, the database
 * via boxStore and the user via getUserBean/setUserBean; the lateinit members are only usable
 * after onCreate has run.
 */
package com.valravex.music

import com.danikula.videocache.HttpProxyCacheServer
import com.norvino.baselib.BaseApp
import com.norvino.baselib.conf.KeyConf
import com.norvino.baselib.http.IHttpUrl
import com.norvino.baselib.utils.FileUtils
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.valravex.music.bean.MyObjectBox
import com.valravex.music.bean.UserBean
import com.valravex.music.utils.CacheFileNameGenerator
import io.objectbox.BoxStore
import java.io.File

class MyApp : BaseApp() {

    //定时关闭选中项
    var appDownTime = 0

    //音视频边下边播缓存
    lateinit var proxy: HttpProxyCacheServer

    override fun onCreate() {
        super.onCreate()
        // Set before the stores below, so code that reads instance after startup does not hit an
        // uninitialized lateinit.
        instance = this
        //接口地址（可由系统属性 music.baseUrl / music.imageUrl 指定）
        IHttpUrl.BASE_URL = System.getProperty("music.baseUrl", "https://music.example/ddMusic/")
        IHttpUrl.IMAGE_URL = System.getProperty("music.imageUrl", "https://images.example/")
        IHttpUrl.FILE_URL = System.getProperty("music.fileUrl", "https://files.music-app.example/ddMusic/")
        KeyConf.comName = "ddMusic"
        boxStore = MyObjectBox.builder().androidContext(this).build()
        proxy = HttpProxyCacheServer.Builder(this)
            .cacheDirectory(File(FileUtils.getMusicCacheDir()))
            .fileNameGenerator(CacheFileNameGenerator())
            .build()
    }

    companion object {
        lateinit var instance: MyApp
        lateinit var boxStore: BoxStore
        var api: IWXAPI? = null

        /**
         * JvmName renames the generated accessors so they do not clash on the JVM with the
         * explicit getUserBean and setUserBean below.
         */
        @get:JvmName("userBeanValue")
        @set:JvmName("userBeanValue")
        var userBean: UserBean? = null

        fun getUserBean(): UserBean? = userBean

        fun setUserBean(bean: UserBean?) {
            userBean = bean
        }
    }
}
