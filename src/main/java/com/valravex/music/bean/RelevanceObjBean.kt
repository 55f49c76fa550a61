/*
 * Serializable holder of a related object's display fields, all nullable, publicly mutable and
 * starting null.
 */
package com.valravex.music.bean

import java.io.Serializable

class RelevanceObjBean : Serializable {
    var img: String? = null

    var id: String? = null

    var name: String? = null

    var nameZw: String? = null

    var musicNum: Int? = null

    var singerName: String? = null

    var singerNameZw: String? = null

    var objType: String? = null

    var priceType: Int? = null

}
