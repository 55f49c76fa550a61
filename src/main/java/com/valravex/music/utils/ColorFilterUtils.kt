/*
 * Builds GradientDrawable backgrounds in code, each with a solid color and an optional corner
 * radius given in dp. Two of them can be combined into a StateListDrawable keyed on the checked
 * state.
 */
package com.valravex.music.utils

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import com.blankj.utilcode.util.SizeUtils

/**
 * 描 述： 背景动态选择器
 */

object ColorFilterUtils {
    /**
     * 按选中状态切换的圆角背景选择器
     */

    fun selector(radius: Int, def: Int, forgetColor: Int): StateListDrawable {
        val drawable = StateListDrawable()
        // The unchecked entry uses def and the checked entry uses forgetColor. Both shapes share
        // the same radius.
        drawable.addState(intArrayOf(-android.R.attr.state_checked), dynamicShapeDef(radius, def))
        drawable.addState(
            intArrayOf(android.R.attr.state_checked),
            dynamicShape(radius, forgetColor)
        )

        return drawable
    }

    /**
     * @param radius 圆角 dp
     * @param forgetColor 状态色
     */
    fun dynamicShape(radius: Int, forgetColor: Int): Drawable {
        val gradientDrawable = GradientDrawable()
        // The radius is converted from dp to pixels, so 8 dp on a density of 2 gives 16 px.
        gradientDrawable.cornerRadius = SizeUtils.dp2px(radius.toFloat()).toFloat()
        gradientDrawable.setColor(forgetColor)

        return gradientDrawable
    }

    /**
     * 非圆角动态生成shape
     */

    fun dynamicShape(forgetColor: Int): Drawable {
        // No radius is set, so the corners stay square.
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(forgetColor)

        return gradientDrawable
    }

    /**
     * @param forgetColor 状态色
     * @param radius 圆角 dp
     */
    fun dynamicShapeDef(radius: Int, forgetColor: Int): Drawable {
        // Builds the same shape as dynamicShape(radius, forgetColor); selector uses it for the
        // unchecked state.
        val gradientDrawable = GradientDrawable()
        gradientDrawable.cornerRadius = SizeUtils.dp2px(radius.toFloat()).toFloat()
        gradientDrawable.setColor(forgetColor)

        return gradientDrawable
    }

}
