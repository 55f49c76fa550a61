/*
 * Single-method callback that receives one nullable value of type T.
 */
package com.norvino.baselib.callback

fun interface OnCallback<T> {
    fun callback(t: T?)
}
