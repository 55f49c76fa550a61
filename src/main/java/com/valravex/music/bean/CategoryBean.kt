/*
 * Serializable category record with an id, names in three languages and an image path.
 */
package com.valravex.music.bean

import java.io.Serializable

//分类
class CategoryBean : Serializable {
    var id: String? = null
    var name: String? = null
    var nameZw: String? = null
    var nameEn: String? = null
    var img: String? = null
}
