/*
 * Temporary OSS credential set: key id, key secret and security token.
 */
package com.valravex.music.bean

//oss临时凭证
class OssBean {
    var accessKeyId: String? = null
    var accessKeySecret: String? = null
    var securityToken: String? = null
}
