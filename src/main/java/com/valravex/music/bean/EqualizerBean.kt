package com.valravex.music.bean

//均衡器
class EqualizerBean {
    var id: Long = 0//Id
    var mode: Long = 0//模式
    var v1: Short? = null//第一个波段
    var v2: Short? = null//第二个波段
    var v3: Short? = null//第三个波段
    var v4: Short? = null//第四个波段
    var v5: Short? = null//第五个波段
}
