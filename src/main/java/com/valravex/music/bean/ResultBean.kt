/*
 * Generic response wrapper whose code, message and data are read-only outside the class.
 */
package com.valravex.music.bean

class ResultBean<T> {
    var code: String? = null
        private set
    var msg: String? = null
        private set
    var data: T? = null
        private set

    /**
     * True only for an exact "200"; a null code gives false.
     */
    fun isSuccess(): Boolean = code == "200"

    val isSuccess: Boolean
        /**
         * The JvmName avoids clashing with isSuccess() on the JVM.
         */
        @JvmName("isSuccessValue") get() = isSuccess()

    override fun toString(): String {
        return "ResultBean(code=$code, msg=$msg, data=$data)"
    }
}
