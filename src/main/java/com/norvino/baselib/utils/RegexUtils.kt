/*
 * Checks whole strings against fixed phone, ID and email patterns, strips HTML to plain text, and
 * masks phone numbers; each call compiles its pattern anew.
 */
package com.norvino.baselib.utils

import android.text.TextUtils
import java.util.regex.Pattern

/**
 * ClassName: RegexUtils
 */
object RegexUtils {

    /**
     * Eleven digits: 1, then 3 to 9, then eight more.
     */
    val phone="^((17[0-9])|(19[0-9])|(14[0-9])|(13[0-9])|(15[0-9])|(18[0-9])|(16[0-9]))\\d{8}\$"
    val carID="^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]\$"
    /**
     * Fifteen-character form with a two-digit year and no century.
     */
    val carID2="^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]\$"
    val email = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$"
    val REGEX_SCRIPT = "<script[^>]*?>[\\s\\S]*?<\\/script>"
    val REGEX_HTML = "<[^>]+>"
    val REGEX_STYLE = "<style[^>]*?>[\\s\\S]*?<\\/style>"
    val REGEX_SPACE = "\\s*|\t|\r|\n"

    fun isPhone(m: String): Boolean {
        return Regex(phone).matches(m)
    }

    fun isPhone2(regex :String?, m: String): Boolean {
        // A null pattern falls back to phone.
        return Regex(regex?: phone).matches(m)
    }

    fun isCarID(m: String): Boolean {
        return Regex(carID).matches(m)
    }

    fun isCarID2(m: String): Boolean {
        return Regex(carID2).matches(m)
    }

    fun isEmail(m: String): Boolean {
        return Regex(email).matches(m)
    }

    fun replaceHtml(m: String?):String{
        if (TextUtils.isEmpty(m)) {
            return ""
        }

        // Script and style blocks go first, with their contents; the generic tag pass alone would
        // leave their code as text.
        var txt: String = Pattern.compile(REGEX_SCRIPT, Pattern.CASE_INSENSITIVE).matcher(m).replaceAll("")
        txt = Pattern.compile(REGEX_STYLE, Pattern.CASE_INSENSITIVE).matcher(txt).replaceAll("")
        txt = Pattern.compile(REGEX_HTML, Pattern.CASE_INSENSITIVE).matcher(txt).replaceAll("")
        // Removes every whitespace character, so words run together.
        txt = Pattern.compile(REGEX_SPACE, Pattern.CASE_INSENSITIVE).matcher(txt).replaceAll("")
        return txt

    }

    fun regexPhone(phone: String?):String{
        if (TextUtils.isEmpty(phone)){
            return ""
        }
        // Needs at least seven characters or substring throws; replace masks every occurrence,
        // e.g. 13812345678 gives 138****5678.
        val r = phone?.let { it.replace(it.substring(3, 7), "****") }
        return r!!
    }

}
