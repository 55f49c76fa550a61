/*
 * Vertical letter index bar. setLetters supplies the letters, onDraw centers them in equal slots,
 * and a touch maps the finger's y position to a slot, highlights it and reports the letter and
 * index to the listener. itemHeight gives the slot size for both drawing and hit-testing, so
 * touches line up with what is drawn. The setters return the view so calls can be chained.
 * selectPosition lets the list side highlight a letter without firing the listener.
 */
package com.valravex.music.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlin.math.min

/**
 * 右侧字母索引条
 */
class LetterView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val letters = ArrayList<String>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private var textColor = Color.parseColor("#333333")
    private var selectTextColor = Color.parseColor("#34BE71")
    /**
     * -1 means no letter is highlighted.
     */
    private var selectIndex = -1
    private var listener: ((String, Int) -> Unit)? = null

    init {
        // Default size of 12sp, converted to pixels using the display metrics.
        paint.textSize = sp(12f)
    }

    fun setBgColor(color: Int): LetterView {
        setBackgroundColor(color)
        return this
    }

    fun setSelectTextColor(color: Int): LetterView {
        selectTextColor = color
        invalidate()
        return this
    }

    fun setTextColor(color: Int): LetterView {
        textColor = color
        invalidate()
        return this
    }

    //字号 sp
    fun setTextSize(size: Float): LetterView {
        paint.textSize = sp(size)
        // Text size also caps the slot height in itemHeight, so both layout and drawing are
        // redone.
        requestLayout()
        invalidate()
        return this
    }

    fun setLetters(list: List<String>): LetterView {
        letters.clear()
        letters.addAll(list)
        // Drops a selection that would point past the end of the new list.
        if (selectIndex >= letters.size) selectIndex = -1
        invalidate()
        return this
    }

    //选中第 position 个字母
    fun selectPosition(position: Int) {
        // An out-of-range position clears the highlight instead of throwing.
        selectIndex = if (position in letters.indices) position else -1
        invalidate()
    }

    fun setOnTouchingLetterChangedListener(listener: (s: String, index: Int) -> Unit) {
        this.listener = listener
    }

    //每个字母的高度，字母少时整体居中
    private fun itemHeight(): Float =
        if (letters.isEmpty()) 0f else min(height.toFloat() / letters.size, paint.textSize * 2)

    override fun onDraw(canvas: Canvas) {
        val itemHeight = itemHeight()
        // Nothing is drawn when there are no letters or the view has no height.
        if (itemHeight <= 0) return
        // Letters are centered vertically. With height 600 and a 36px text size, 10 letters give a
        // slot of min(60, 72) = 60 and a top of 0. 3 letters give a slot of 72 and a top of (600 -
        // 216) / 2 = 192.
        val top = (height - itemHeight * letters.size) / 2
        val fm = paint.fontMetrics
        // Offset that puts the middle of the text in the middle of a slot; ascent is negative and
        // descent positive.
        val baseline = itemHeight / 2 - (fm.ascent + fm.descent) / 2
        letters.forEachIndexed { i, s ->
            paint.color = if (i == selectIndex) selectTextColor else textColor
            paint.isFakeBoldText = i == selectIndex
            canvas.drawText(s, width / 2f, top + itemHeight * i + baseline, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val itemHeight = itemHeight()
        if (itemHeight <= 0) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Stops a scrolling parent from taking over the gesture while the finger slides
                // along the bar.
                parent?.requestDisallowInterceptTouchEvent(true)
                val top = (height - itemHeight * letters.size) / 2
                // Clamped so touches above the first slot or below the last one pick the end
                // letters. For example, top 192, slot 72 and y 300 give (300 - 192) / 72 = 1.
                val index = ((event.y - top) / itemHeight).toInt().coerceIn(0, letters.size - 1)
                // A down event always reports, even on the same letter. A move event reports only
                // when the letter changes, so sliding within one slot does not call the listener
                // again.
                if (index != selectIndex || event.action == MotionEvent.ACTION_DOWN) {
                    selectIndex = index
                    invalidate()
                    listener?.invoke(letters[index], index)
                }
            }
            // Gives the parent back its normal intercept behavior once the gesture ends.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true
    }

    private fun sp(value: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)
}
