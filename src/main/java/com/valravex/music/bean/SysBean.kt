/*
 * Holds one system code entry: every property has a private setter, so outside code can read
 * fields but never assign them, and all start null.
 */
package com.valravex.music.bean

class SysBean {
    var id: String? = null
        private set
    var codeLevel: String? = null
        private set
    var codeKey: String? = null
        private set
    var codeValue: String? = null
        private set
    var codeValueZw: String? = null
        private set
    var type: String? = null
        private set
    var description: String? = null
        private set
    var valueType: String? = null
        private set
    var state: Int? = null
        private set
    var createTime: String? = null
        private set
}
