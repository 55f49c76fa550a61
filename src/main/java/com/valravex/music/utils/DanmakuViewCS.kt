/*
 * Scrolls text items right to left across stacked rows inside a FrameLayout, reusing pooled
 * TextViews and queueing items when no row is free. addDanmaku takes a view from the pool,
 * measures it, picks a row through findAvailableLine, places it just off the right edge and starts
 * a ValueAnimator. Each animator's end or cancel callback detaches the view, frees its row,
 * returns it to the pool and posts the next queued item back through addDanmaku. The pool,
 * animatorMap, lineOccupiedMap and queue are shared by all of these paths and are only touched
 * from callbacks and posts on the view's thread. Until the first layout pass, widths fall back to
 * 300dp and the row count to 3.
 */
package com.valravex.music.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import com.valravex.music.R
import com.valravex.music.bean.DanmakuBean
import kotlin.math.max

class DanmakuViewCS @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    // 屏幕尺寸（全局缓存，避免重复计算）
    private var screenWidth = 0
    /**
     * Both stay 0 until the first global layout; screenHeight is read only to derive maxLine.
     */
    private var screenHeight = 0

    // 弹幕对象池（复用弹幕View，减少创建销毁开销）
    private val danmakuPool = mutableListOf<TextView>()

    // 动画映射表（存储每个弹幕对应的动画，方便统一控制）
    private val animatorMap = mutableMapOf<TextView, ValueAnimator>()

    // 弹幕行高（60dp对应px值）
    private val lineHeight = dp2px(60f)

    // 最大弹幕行数（根据屏幕高度动态计算，避免溢出）
    private var maxLine = 3

    // 行占用状态：key=行号，value=该行已占用的弹幕列表（防重叠）
    private val lineOccupiedMap = mutableMapOf<Int, MutableList<TextView>>()

    // 弹幕排队缓存（无行则入队，有行后发送）
    private val danmakuQueue = mutableListOf<DanmakuBean>()

    // 最小安全间距（弹幕尾部与新弹幕出发点的距离，避免太紧凑，默认80dp）
    private val minSafeDistance = dp2px(80f).toFloat()
    /**
     * The listener removes itself after the first layout, so later size changes do not update
     * screenWidth or maxLine. Example: height 1080px with lineHeight 180px (60dp at density 3)
     * gives maxLine 6.
     */
    init {
        // 全局布局监听：获取控件尺寸
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // 移除监听，避免重复调用
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                screenWidth = width
                screenHeight = height
                // 动态计算最大行数（至少1行）
                maxLine = max(1, screenHeight / lineHeight)
            }
        })
    }

    /**
     * 提供外部添加弹幕的接口（控制行数不溢出，无可用行则排队）
     */
    fun addDanmaku(bean: DanmakuBean) {
        // 1. 创建弹幕View（复用对象池或新建）
        val danmakuView = getReusableDanmakuView(bean)
        // 2. 计算当前可用行数（至少1行）
        val validLineCount = max(1, maxLine)
        // 测量文字，获取准确宽高
        danmakuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        // UNSPECIFIED specs give the full single-line width including padding, and measuredHeight
        // is used below for vertical centring.
        val danmakuWidth = danmakuView.measuredWidth
        // 3. 查找空闲行（关键：基于左右互不覆盖的逻辑查找）
        val availableLine = findAvailableLine(validLineCount, danmakuWidth)
        // The bean, not the view, is queued, so a later retry restyles whichever pooled view it
        // gets.
        if (availableLine == -1) {
            // 无可用行：弹幕进入排队
            if (!danmakuPool.contains(danmakuView)) {
                danmakuPool.add(danmakuView) // 回收视图到对象池
            }
            danmakuQueue.add(bean)
            return
        }
        // 4. 计算弹幕位置（行内垂直居中）
        val lineTop = availableLine * lineHeight + (lineHeight - danmakuView.measuredHeight) / 2

        // 5. 从屏幕右侧出发（初始位置：translationX = 屏幕宽度）
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.TOP
            // Example: row 2, lineHeight 180 and measuredHeight 100 give 2*180 + (180-100)/2 =
            // 400px from the top.
            topMargin = lineTop
        }
        // Fresh params are set every time, replacing whatever margin a pooled view carried from
        // its previous row.
        danmakuView.layoutParams = params
        // 关键：弹幕从屏幕右侧出发（初始位置在屏幕外右侧，不可见）
        danmakuView.translationX = if (screenWidth > 0) screenWidth.toFloat() else dp2px(300f).toFloat()

        // 6. 将弹幕View添加到容器（确保仅添加一次）
        if (danmakuView.parent == null) {
            // Pooled views are detached in getReusableDanmakuView, so this normally adds every
            // shown view.
            addView(danmakuView)
        }
        // 记录该行占用的弹幕
        lineOccupiedMap.getOrPut(availableLine) { mutableListOf() }.add(danmakuView)
        // 7. 启动动画（从右向左滚动）
        startDanmakuAnimator(danmakuView, bean.speed, availableLine)
    }

    /**
     * 查找真正无重叠的空闲行
     * 逻辑：
     * 1. 无占用弹幕 → 直接用
     * 2. 有占用 → 新弹幕出发时，所有已占用弹幕的尾部都在（屏幕宽度 - 最小安全间距）左侧
     *
     * @param validLineCount 最大有效行数
     * @param newDanmakuWidth 新弹幕的实际宽度
     * @return 可用行号，-1=无空闲行
     */
    private fun findAvailableLine(validLineCount: Int, newDanmakuWidth: Int): Int {
        // Matches the 300dp start position used in addDanmaku when the width is not yet known.
        val screenRightEdge = (if (screenWidth > 0) screenWidth else dp2px(300f)).toFloat()
        for (line in 0 until validLineCount) {
            // Rows are tried from 0 upward, so the topmost free row always wins.
            val occupiedList = lineOccupiedMap[line]
            // 1. 没有占用弹幕 → 直接用
            if (occupiedList.isNullOrEmpty()) return line
            // 2. 过滤掉已删除的视图
            occupiedList.removeAll { it.parent == null }
            // Detached views are pruned first; a row left empty is dropped from the map and reused
            // at once.
            if (occupiedList.isEmpty()) {
                lineOccupiedMap.remove(line)
                return line
            }
            // 3. 遍历所有已占用弹幕，检查是否有重叠风险
            var isAvailable = true
            // A row is blocked if any live view's tail is still within minSafeDistance of the
            // right edge. Example: edge 1080, minSafeDistance 240, view at translationX 500 with
            // width 300 has tail 800; 800+240=1040 < 1080, so it does not block.
            for (occupied in occupiedList) {
                if (occupied.parent == null) continue // 过滤已删除的
                // 已占用弹幕的尾部位置（x = translationX + 自身宽度）
                val occupiedTailX = occupied.translationX + occupied.width
                // 情况1：已占用弹幕已完全滚出屏幕左侧 → 无风险
                if (occupiedTailX < 0) continue
                // 情况2：已占用弹幕尾部在（屏幕右边缘 - 安全间距）左侧 → 无风险
                if (occupiedTailX + minSafeDistance < screenRightEdge) continue
                // 情况3：已占用弹幕在安全距离内 → 有重叠风险，该行不可用
                isAvailable = false
                break
            }
            if (isAvailable) return line
        }

        // 所有行都有重叠风险 → 返回无可用行
        return -1
    }

    /**
     * 创建弹幕TextView（仅在对象池无可用视图时调用）
     */
    private fun createDanmakuView(bean: DanmakuBean): TextView {
        // Line wrapping is disabled so a long text stays one row tall and cannot spill into the
        // row below.
        return TextView(context).apply {
            // 单行显示（核心：避免自动换行导致行数溢出）
            isSingleLine = true
            ellipsize = null

            // 设置背景
            background = context.resources.getDrawable(R.drawable.bg_danmaku, null)

            // 内边距
            setPadding(dp2px(12f), dp2px(8f), dp2px(12f), dp2px(8f))

            // 文字垂直居中
            gravity = Gravity.CENTER_VERTICAL

            // 应用弹幕样式（文字、颜色、大小、描边）
            updateDanmakuViewStyle(this, bean)
        }
    }

    /**
     * 执行弹幕滚动动画（从右向左滚动，结束后回收）
     */
    private fun startDanmakuAnimator(danmakuView: TextView, speed: Float, line: Int) {
        // 动画时长 = 屏幕宽度 ÷ 速度 × 系数（速度越大，时长越短），至少3000ms
        val baseDuration = 15
        // Duration is screenWidth/speed*15 ms, floored at 3000. Example: width 1080, speed 2 gives
        // 540*15 = 8100ms; an unknown width of 0 gives 3000ms.
        val animatorDuration = max(3000, (screenWidth / speed * baseDuration).toInt()).toLong()

        // 从右侧出发（初始 translationX = screenWidth），到左侧消失（targetX = -弹幕宽度）
        val targetX = -danmakuView.measuredWidth.toFloat() - dp2px(20f).toFloat() // 预留20dp边距
        // Ends 20dp beyond the view's own width past the left edge, so the view is fully hidden
        // before it is removed.
        val animator = ValueAnimator.ofFloat(danmakuView.translationX, targetX).apply {
            // 动画时长（核心：实现滚动速度）
            duration = animatorDuration

            // 监听动画进度，刷新View位置（实现滚动）
            addUpdateListener { animation ->
                val currentX = (animation.animatedValue as Float)
                // Once the tail passes x=0 the row entry is dropped early, letting the next item
                // claim the row while this one covers its last 20dp.
                danmakuView.translationX = currentX

                // 弹幕完全移出屏幕后提前释放行占用
                if (currentX + danmakuView.width < 0) {
                    // 弹幕滚出屏幕，移除该行占用记录
                    lineOccupiedMap[line]?.remove(danmakuView)
                    // 清理空映射
                    if (lineOccupiedMap[line].isNullOrEmpty()) {
                        lineOccupiedMap.remove(line)
                    }
                }
            }

            // 监听动画结束/取消，回收弹幕View到对象池
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // Row cleanup repeats here because the early release in the update listener may
                // not have fired for the final frame.
                override fun onAnimationEnd(animation: Animator) {
                    // 动画结束：移除View，回收到对象池，释放行号
                    removeView(danmakuView)
                    animatorMap.remove(danmakuView)
                    lineOccupiedMap[line]?.remove(danmakuView)
                    if (lineOccupiedMap[line].isNullOrEmpty()) {
                        lineOccupiedMap.remove(line)
                    }
                    if (!danmakuPool.contains(danmakuView)) {
                        danmakuPool.add(danmakuView)
                    }
                    // 触发排队弹幕发送
                    tryShowQueuedDanmaku()
                }

                // On cancel Android also calls onAnimationEnd afterwards, so the contains check
                // keeps the view from entering the pool twice.
                override fun onAnimationCancel(animation: Animator) {
                    // 动画取消：同样回收资源
                    removeView(danmakuView)
                    animatorMap.remove(danmakuView)
                    lineOccupiedMap[line]?.remove(danmakuView)
                    if (lineOccupiedMap[line].isNullOrEmpty()) {
                        lineOccupiedMap.remove(line)
                    }
                    if (!danmakuPool.contains(danmakuView)) {
                        danmakuPool.add(danmakuView)
                    }
                    tryShowQueuedDanmaku()
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
        }

        // 记录动画，用于后续停止/清理
        animatorMap[danmakuView] = animator

        // 启动动画
        animator.start()
    }

    /**
     * 从对象池获取复用的弹幕View（无可用则创建新View）
     */
    private fun getReusableDanmakuView(bean: DanmakuBean): TextView {
        // Pooled views come out oldest first through removeAt(0).
        return if (danmakuPool.isNotEmpty()) {
            // 从对象池取出复用View（优先复用，减少创建开销）
            val view = danmakuPool.removeAt(0)
            // 无布局参数时补充默认参数
            if (view.layoutParams == null) {
                view.layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
            }
            // 确保View未添加到其他父容器
            if (view.parent != null) {
                (view.parent as? ViewGroup)?.removeView(view)
            }
            // 重新应用样式
            updateDanmakuViewStyle(view, bean)
            // 确保单行显示
            view.isSingleLine = true
            // Returned views keep their old translationX until addDanmaku resets it.
            view
        } else {
            // 对象池无可用，创建新View
            createDanmakuView(bean)
        }
    }

    /**
     * 更新弹幕View的样式（文字、颜色、大小、描边）
     */
    private fun updateDanmakuViewStyle(view: TextView, bean: DanmakuBean) {
        view.text = bean.text
        view.setTextColor(bean.textColor)
        // Size is read as sp, so it follows the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, bean.textSize)

        // 描边效果（可选：需自定义TextView或通过画笔实现，此处简化为字体加粗）
        view.typeface = if (bean.hasStroke) {
            android.graphics.Typeface.DEFAULT_BOLD
        } else {
            android.graphics.Typeface.DEFAULT
        }
    }

    /**
     * dp转px（基于屏幕像素密度）
     */
    private fun dp2px(dp: Float): Int {
        // Non-positive input returns 60 raw pixels without density scaling.
        if (dp <= 0) return 60
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        ).toInt()
    }

    /**
     * 暂停所有弹幕动画
     */
    fun pauseAll() {
        // Paused animators stay in animatorMap, so resumeAll finds them again.
        animatorMap.forEach { (_, animator) ->
            animator.pause()
        }
    }

    /**
     * 恢复所有弹幕动画
     */
    fun resumeAll() {
        animatorMap.forEach { (_, animator) ->
            if (animator.isPaused) {
                animator.resume()
            }
        }
    }

    /**
     * 尝试展示排队中的弹幕（行空闲后触发）
     */
    private fun tryShowQueuedDanmaku() {
        if (danmakuQueue.isEmpty()) return
        // 取出队首弹幕，重新尝试发送
        val bean = danmakuQueue.removeAt(0)
        // Posting defers the retry until the current animator callback and its removeView have
        // finished.
        post { addDanmaku(bean) } // 主线程执行，避免布局冲突
    }

    /**
     * 清空所有弹幕
     */
    fun clearAll() {
        // 先清空排队弹幕，避免取消回调继续发送排队弹幕
        danmakuQueue.clear()
        // 停止所有动画（取消回调会修改animatorMap，故遍历副本）
        animatorMap.values.toList().forEach { animator ->
            animator.cancel()
        }
        // Cancel callbacks have already removed their own entries; this clears anything left.
        animatorMap.clear()

        // 清理行占用记录
        lineOccupiedMap.values.forEach { it.clear() }
        lineOccupiedMap.clear()

        // 清理排队弹幕
        danmakuQueue.clear()

        // 移除所有子View，回收到对象池
        for (i in childCount - 1 downTo 0) {
            // Animated views were already detached by their cancel callbacks; this loop pools any
            // child still attached.
            val child = getChildAt(i) as TextView
            removeView(child)
            if (!danmakuPool.contains(child)) {
                danmakuPool.add(child)
            }
        }
    }

    /**
     * 资源释放
     */
    fun release() {
        // After this the pool is empty, so later addDanmaku calls build new TextViews.
        clearAll()
        danmakuPool.clear()
    }
}
