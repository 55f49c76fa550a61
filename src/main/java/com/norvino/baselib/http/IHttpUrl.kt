/*
 * Holds mutable base URL strings that other code assigns at runtime.
 */
package com.norvino.baselib.http

object IHttpUrl {

    var BASE_URL = ""

    //图片
    var IMAGE_URL = ""

    //OSS凭证
    var FILE_URL = ""

}
