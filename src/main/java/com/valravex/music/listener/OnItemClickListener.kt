/*
 * Generic click callback for list or dialog items; the item passed may be null.
 */
package com.valravex.music.listener

/**
 * 列表/弹窗 条目点击回调
 */
interface OnItemClickListener<T> {
    fun onClick(t: T?)
}
