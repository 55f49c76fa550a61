/*
 * Skin theme with localized names, a hex color string and a color name.
 */
package com.valravex.music.bean

//皮肤
class SkinBean {
    var name: String? = null
    var nameZw: String? = null
    var nameEn: String? = null
    var color: String? = null //如 #2CB492
    var colorName: String? = null
}
