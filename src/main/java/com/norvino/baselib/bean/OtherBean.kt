package com.norvino.baselib.bean

/**
 * 通用条目：图标+名称，或图片列表的操作（type 1添加 2删除，position 位置）
 */
class OtherBean(var img: Int? = null, var name: String? = null) {
    var type = 0
    var position = 0
}
