/*
 * Process-wide singleton of mutable names and keys, each an empty string until assigned.
 */
package com.norvino.baselib.conf

object KeyConf {
    var umengKey: String = ""
    var appName: String = ""
    var comName: String = ""
    var wechatID: String = ""
    var wechatSEC: String = ""
    var qqID: String = ""
    var qqKey: String = ""
}
