/*
 * Plain holder for a banner entry's names, content, image, link, price and ordering fields, with
 * no logic of its own.
 */
package com.valravex.music.bean

class BannerBean {
    var content: String? = null
        /**
         * The setters are private, so code outside the class can read these fields but never
         * assign them.
         */
        private set
    var contentZw: String? = null
        private set
    var createTime: String? = null
        private set
    var fkContent: String? = null
        private set
    var fkContentZw: String? = null
        private set
    var fkId: String? = null
        private set
    var id: String? = null
        private set
    var img: String? = null
        private set
    var linkAddress: String? = null
        private set
    var listenPriceType: Int? = null
        private set
    var name: String? = null
        private set
    var nameEn: String? = null
        private set
    var nameZw: String? = null
        private set
    var position: Int? = null
        private set
    /**
     * price is the only field with a public setter, so callers may change it after loading.
     */
    var price: Double? = null
    var sort: Int? = null
        private set
    var state: Int? = null
        private set
    var type: Int? = null
        private set
    var viewType: Int? = null
        private set
}
