/*
 * An input filter that builds the text the edit would produce and refuses the edit when more than
 * digits characters follow the first dot. With digits 2, typing 1 after 3.14 is refused.
 */
package com.norvino.baselib.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * 限制小数位数
 */
class NumberDecimalFilter : InputFilter {
    private var digits = 2

    fun setDigits(digits: Int): NumberDecimalFilter {
        this.digits = digits
        return this
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        val dot = result.indexOf('.')
        return if (dot >= 0 && result.length - dot - 1 > digits) "" else null
    }
}
