/*
 * Pairs a country or region name with its dialing code; both may be null.
 */
package com.valravex.music.bean

//国家/地区区号
class CountryBean {
    var country: String? = null
    var code: String? = null
}
