/*
 * Contract through which an app supplies paths, names and third-party keys; only basePath may
 * return null.
 */
package com.norvino.baselib.conf

interface BaseConf {
    fun basePath(): String ?
    fun baseImgUrl(): String
    fun appName(): String
    fun comName(): String
    fun umengKey(): String
    fun wechatID(): String
    fun wechatSEC(): String
    fun qqID(): String
    fun qqKey(): String
}
