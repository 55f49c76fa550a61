package com.valravex.music.bean

import android.graphics.Color

// 数据类
data class DanmakuBean(
    val text: String,
    val textColor: Int = Color.WHITE,
    val textSize: Float = 14f,
    val speed: Float = 3f,
    val bgColor: Int = Color.parseColor("#88000000"),
    val hasStroke: Boolean = false,
    val strokeColor: Int = Color.BLACK,
    val strokeWidth: Float = 1f
)
