package com.valravex.music.bean

//作品/收益统计
class StatisticsBean {
    var type: String? = null //0歌曲 1专辑 2MV
    var number: String? = null
    var price: String? = null
    var affiliationDate: String? = null //日期
}
