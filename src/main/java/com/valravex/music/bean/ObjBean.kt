/*
 * Holds one shared object's fields as nullable, publicly mutable properties, each starting null.
 */
package com.valravex.music.bean

class ObjBean {
    var id: String? = null

    var name: String? = null

    var nameZw: String? = null

    var nameEn: String? = null

    var coverImage: String? = null

    var singerImage: String? = null

    var appletImage: String? = null

    var singerName: String? = null

    var singerNameZw: String? = null

    /**
     * Both the list and each of its entries may be null, so readers need two null checks.
     */
    var list: List<ShareItemBean?>? = null

    var albumName: String? = null

    var albumNameZw: String? = null

    var type: String? = null
}
