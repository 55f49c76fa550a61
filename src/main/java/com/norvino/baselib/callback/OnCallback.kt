package com.norvino.baselib.callback

interface OnCallback<T> {
    fun callback(t: T?)
}
