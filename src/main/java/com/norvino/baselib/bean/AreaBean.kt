/*
 * Holds one region record as nullable strings, with child regions nested in two lists of the same
 * type and ids and names for three levels.
 */
package com.norvino.baselib.bean

class AreaBean {
    var sonRegionList: List<AreaBean>? = null
    var oneId: String? = null
    var sonRegionOptList: List<AreaBean>? = null
    var twoId: String? = null
    var threeId: String? = null
    var oneName: String? = null
    var twoName: String? = null
    var threeName: String? = null
    var id: String? = null
    var name: String? = null
    var createTime: String? = null
    var level: String? = null
    var upId: String? = null
    var address: String? = null
    var type: String? = null
}
