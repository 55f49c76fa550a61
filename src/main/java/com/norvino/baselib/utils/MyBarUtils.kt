/*
 * Keeps a title bar's content clear of the status bar. Most methods first set the status-bar icon
 * mode through BarUtils. They then give the bar a height of status-bar height plus 50dp (or a dp
 * value the caller passes) and pad its top by the status-bar height, so the content sits in the
 * strip below. Some also set the bar's vertical gravity. The overloads differ in the view class
 * they accept, the LayoutParams class they build (which must match the bar's parent layout), and
 * whether they set padding and gravity. AppCompatActivity extends FragmentActivity, so a call with
 * an AppCompatActivity uses the AppCompatActivity overload where one exists, and that can change
 * padding and gravity.
 */
package com.norvino.baselib.utils

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.norvino.baselib.custom.TitleView

/**
 * Stateless singleton. Each call reads the status-bar height again, and because every method edits
 * views it must run on the main thread.
 */
object MyBarUtils {

    /**
     * For a RelativeLayout whose parent is a LinearLayout. Example: a 72px status bar at density 3
     * gives 50dp = 150px, so the bar is 222px tall with 72px of top padding, leaving 150px for its
     * vertically centred children.
     */
    fun setTitle(activity: FragmentActivity, isBlack: Boolean, layout: RelativeLayout) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        // setPadding replaces all four paddings, so any left, right or bottom padding set in XML
        // becomes 0.
        layout.setPadding(0, statusBarHeight, 0, 0)
        // A new LayoutParams carries only width and height, so margins and other settings from XML
        // are dropped. The class must match the parent, because LinearLayout, RelativeLayout and
        // FrameLayout cast child params to their own class when measuring.
        layout.layoutParams = params
        //设置竖直居中
        layout.setVerticalGravity(Gravity.CENTER_VERTICAL)
    }

    /**
     * Same sizing for a RelativeLayout inside a ConstraintLayout. The new params hold no
     * constraints, so constraints given to this bar in XML no longer apply.
     */
    fun setTitleCL(activity: FragmentActivity, isBlack: Boolean, layout: RelativeLayout) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
        //设置竖直居中
        layout.setVerticalGravity(Gravity.CENTER_VERTICAL)
    }

    /**
     * For a TextView in a LinearLayout. The top padding pushes the text below the status bar; the
     * text's own gravity is left as it was.
     */
    fun setTitle(activity: FragmentActivity, isBlack: Boolean, layout: TextView) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
    }

    /**
     * TitleView inside a RelativeLayout. Bottom gravity places the content against the lower edge
     * of the 50dp strip under the padding.
     */
    fun setTitleRL2(activity: FragmentActivity, isBlack: Boolean, layout: TitleView) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
        //设置底部对齐
        layout.setVerticalGravity(Gravity.BOTTOM)
    }

    /**
     * LinearLayout inside a LinearLayout, with its children centred vertically in the space left
     * after the top padding.
     */
    fun setTitle(activity: FragmentActivity, isBlack: Boolean, layout: LinearLayout) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
        //设置竖直居中
        layout.setVerticalGravity(Gravity.CENTER_VERTICAL)
    }

    /**
     * LinearLayout inside a FrameLayout. This name has no AppCompatActivity overload taking a
     * LinearLayout, so AppCompatActivity callers also end up here.
     */
    fun setTitleFL(activity: FragmentActivity, isBlack: Boolean, layout: LinearLayout) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
        //设置竖直居中
        layout.setVerticalGravity(Gravity.CENTER_VERTICAL)
    }

    /**
     * LinearLayout inside a RelativeLayout. The new params have no RelativeLayout rules, so
     * alignment rules from XML are dropped.
     */
    fun setTitleRL(activity: FragmentActivity, isBlack: Boolean, layout: LinearLayout) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
        //设置竖直居中
        layout.setVerticalGravity(Gravity.CENTER_VERTICAL)
    }

    /**
     * Called only when the argument's static type is FragmentActivity. An AppCompatActivity
     * argument resolves to the AppCompatActivity overload of setTitleRL for TitleView, which pads
     * the bar but leaves its gravity unchanged.
     */
    fun setTitleRL(activity: FragmentActivity, isBlack: Boolean, layout: TitleView) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
        //设置竖直居中
        layout.setVerticalGravity(Gravity.CENTER_VERTICAL)
    }


    /**
     * FrameLayout has no vertical-gravity setter, so only height and padding are applied. The
     * parent must be a LinearLayout.
     */
    fun setTitle(activity: FragmentActivity, isBlack: Boolean, layout: FrameLayout) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
    }

    /**
     * LinearLayout inside a RelativeLayout. It pads and sizes the bar but leaves gravity
     * unchanged.
     */
    fun setTitle2(activity: FragmentActivity, isBlack: Boolean, layout: LinearLayout) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
    }

    /**
     * Behaves the same as the AppCompatActivity overload below; which one runs depends only on the
     * static type of the activity argument.
     */
    fun setTitle(activity: FragmentActivity, isBlack: Boolean, layout: TitleView) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
        //设置底部对齐
        layout.setVerticalGravity(Gravity.BOTTOM)
    }

    /**
     * TitleView inside a LinearLayout, bottom-aligned. This overload is chosen for
     * AppCompatActivity callers.
     */
    fun setTitle(activity: AppCompatActivity, isBlack: Boolean, layout: TitleView) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
        //设置底部对齐
        layout.setVerticalGravity(Gravity.BOTTOM)
    }

    /**
     * Unlike the FragmentActivity overload for TitleView, this one sets no gravity, so the
     * TitleView keeps the vertical alignment it already had.
     */
    fun setTitleRL(activity: AppCompatActivity, isBlack: Boolean, layout: TitleView) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
    }

    /**
     * No top padding is set. The bar is still status-bar height plus 50dp tall, and bottom gravity
     * puts the children in the lower part. Example: in a 222px bar with a 72px status bar,
     * children up to 150px tall stay below the status bar.
     */
    fun setTitleRL(activity: AppCompatActivity, isBlack: Boolean, layout: RelativeLayout) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.layoutParams = params
        //设置底部对齐
        layout.gravity = Gravity.BOTTOM
    }

    /**
     * RelativeLayout inside a LinearLayout. It pads and sizes the bar but leaves its gravity
     * unchanged.
     */
    fun setTitleRL3(activity: FragmentActivity, isBlack: Boolean, layout: RelativeLayout) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
    }

    /**
     * For AppCompatActivity callers this sets bottom gravity and no padding. The FragmentActivity
     * overload of setTitleFL for TitleView does the opposite, padding the bar and leaving gravity
     * alone.
     */
    fun setTitleFL(activity: AppCompatActivity, isBlack: Boolean, layout: TitleView) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.layoutParams = params
        //设置底部对齐
        layout.gravity = Gravity.BOTTOM
    }

    /**
     * TitleView inside a ConstraintLayout. The new params have no constraints, so any constraints
     * set in XML are replaced.
     */
    fun setTitleCL(activity: AppCompatActivity, isBlack: Boolean, layout: TitleView) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params

    }

    /**
     * LinearLayout inside a ConstraintLayout, padded but with gravity left unchanged.
     */
    fun setTitleCL(activity: AppCompatActivity, isBlack: Boolean, layout: LinearLayout) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
    }

    /**
     * Gives the same result as the AppCompatActivity overload above; AppCompatActivity arguments
     * go there instead.
     */
    fun setTitleCL(activity: FragmentActivity, isBlack: Boolean, layout: TitleView) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
    }

    /**
     * TitleView inside a FrameLayout, padded with gravity left unchanged. Only
     * FragmentActivity-typed callers reach it.
     */
    fun setTitleFL(activity: FragmentActivity, isBlack: Boolean, layout: TitleView) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
    }

    /**
     * RelativeLayout inside a RelativeLayout, padded by the status-bar height with its content
     * bottom-aligned.
     */
    fun setTitleRelay(activity: AppCompatActivity, isBlack: Boolean, layout: RelativeLayout) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
        //设置底部对齐
        layout.setVerticalGravity(Gravity.BOTTOM)
    }

    /**
     * Toolbar inside a CollapsingToolbarLayout. The new params replace those from XML, so a
     * collapse mode set there is not carried over. The top padding moves the toolbar's content
     * below the status bar.
     */
    fun setTitleCtl(activity: AppCompatActivity, isBlack: Boolean, layout: Toolbar) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = CollapsingToolbarLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
    }

    /**
     * RelativeLayout inside a FrameLayout, padded and bottom-aligned. This name has no
     * FragmentActivity overload taking a RelativeLayout.
     */
    fun setTitleFL(activity: AppCompatActivity, isBlack: Boolean, layout: RelativeLayout) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
        //获取状态栏高度
        val statusBarHeight = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        layout.setPadding(0, statusBarHeight, 0, 0)
        layout.layoutParams = params
        //设置底部对齐
        layout.setVerticalGravity(Gravity.BOTTOM)
    }

    /**
     * Leaves the status-bar mode unchanged and lets the caller choose the content height. Example:
     * dp = 44 at density 2 with a 48px status bar gives 48 + 88 = 136px. Params and padding are
     * applied in the opposite order to the other methods; both only request a new layout, so the
     * order has no effect.
     */
    fun setTitle(dp: Float, linearLayout: FrameLayout) {
        //获取状态栏高度
        val statusBarHeight: Int = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(dp)
        )
        linearLayout.layoutParams = params
        linearLayout.setPadding(0, statusBarHeight, 0, 0)
    }

    fun setTitle(activity: Activity, relayout: RelativeLayout) {
        // Always passes true, the light mode with dark status-bar icons, whatever the screen's
        // background.
        BarUtils.setStatusBarLightMode(activity, true)
        //获取状态栏高度
        val statusBarHeight: Int = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        relayout.layoutParams = params
        // Children are centred in the 50dp strip because the padding set next reserves the top
        // part.
        relayout.setVerticalGravity(Gravity.CENTER_VERTICAL)
        //设置控件上边距为状态栏的高度
        relayout.setPadding(0, statusBarHeight, 0, 0)
    }

    /**
     * Light status-bar mode. With isWrap the bar keeps its XML params and only gains top padding;
     * without it, the bar gets the fixed 50dp layout.
     */
    fun setTitle(activity: Activity, relayout: RelativeLayout, isWrap: Boolean) {
        BarUtils.setStatusBarLightMode(activity, true)
        //获取状态栏高度
        val statusBarHeight: Int = BarUtils.getStatusBarHeight()
        // Here the height comes from XML. If it is wrap_content, the measured height grows by the
        // status-bar height because of the padding.
        if (isWrap) {
            relayout.setPadding(0, statusBarHeight, 0, 0)
        } else {
            //设置控件的高（状态栏高度+控件高度）
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight + SizeUtils.dp2px(50f)
            )
            params.topMargin = 0
            relayout.layoutParams = params
            relayout.setVerticalGravity(Gravity.CENTER_VERTICAL)
            //设置控件上边距为状态栏的高度
            relayout.setPadding(0, statusBarHeight, 0, 0)
        }
    }

    /**
     * Always light mode. The RelativeLayout must sit in a ConstraintLayout, and its new params
     * hold no constraints, so XML constraints are dropped.
     */
    fun setTitleCL(activity: Activity, relayout: RelativeLayout, isWrap: Boolean) {
        BarUtils.setStatusBarLightMode(activity, true)
        //获取状态栏高度
        val statusBarHeight: Int = BarUtils.getStatusBarHeight()
        //设置控件的高（状态栏高度+控件高度）
        val params = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            statusBarHeight + SizeUtils.dp2px(50f)
        )
        params.topMargin = 0
        relayout.layoutParams = params
        relayout.setVerticalGravity(Gravity.CENTER_VERTICAL)
        //设置控件上边距为状态栏的高度
        relayout.setPadding(0, statusBarHeight, 0, 0)
    }


    fun setTitle2(activity: Activity, relayout: RelativeLayout) {
        // Passes false, so the status bar is not in light mode, unlike the other RelativeLayout
        // variants.
        BarUtils.setStatusBarLightMode(activity, false)
        //获取状态栏高度
        val statusBarHeight: Int = BarUtils.getStatusBarHeight()
        // Layout params are not touched, so the height from XML stays. A fixed height therefore
        // loses the status-bar height from its content area, while wrap_content grows by it.
        relayout.setVerticalGravity(Gravity.CENTER_VERTICAL)
        //设置控件上边距为状态栏的高度
        relayout.setPadding(0, statusBarHeight, 0, 0)
    }

    /**
     * Only sets the status-bar icon mode and changes no view. This overload is chosen over the
     * FragmentActivity one for AppCompatActivity arguments.
     */
    fun setTitle(activity: AppCompatActivity, isBlack: Boolean) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
    }

    /**
     * Used for FragmentActivity callers that are not AppCompatActivity; it does the same thing.
     */
    fun setTitle(activity: FragmentActivity, isBlack: Boolean) {
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(activity, isBlack)
    }

}
