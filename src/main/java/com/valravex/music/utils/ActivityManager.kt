/*
 * Keeps one list of activities that callers register with addActivity and drop with delActivity.
 * It uses that list to finish screens in bulk, or to launch a screen from the newest unfinished
 * activity.
 */
package com.valravex.music.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.norvino.baselib.BaseApp

/**
 * Activity 栈管理
 */
object ActivityManager {

    private val activityList = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        // Adding the same activity twice keeps a single entry.
        if (!activityList.contains(activity)) activityList.add(activity)
    }

    fun delActivity(activity: Activity) {
        activityList.remove(activity)
    }

    fun getActivityList(): List<Activity> = activityList

    /**
     * 关闭所有页面
     */
    fun delAllActivity() {
        ArrayList(activityList).forEach { if (!it.isFinishing) it.finish() }
        activityList.clear()
    }

    /**
     * 关闭除指定页面外的所有页面，指定页面不存在时打开它
     */
    fun delAllToActivity(className: String) {
        var exist = false
        // A copy is iterated because entries of other classes are removed from the live list
        // inside the loop. Every listed activity of the named class stays open.
        ArrayList(activityList).forEach {
            if (it.javaClass.name == className) {
                exist = true
            } else {
                if (!it.isFinishing) it.finish()
                activityList.remove(it)
            }
        }
        if (!exist) {
            // This runs only when no activity matched, and it starts from the application context,
            // which needs NEW_TASK.
            val intent = Intent().setClassName(BaseApp.instance, className)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            BaseApp.instance.startActivity(intent)
        }
    }

    /**
     * 从栈顶页面跳转，无页面时用 Application 新开任务栈
     */
    fun startActivity(clazz: Class<*>, bundle: Bundle? = null) {
        val top = activityList.lastOrNull { !it.isFinishing }
        val context = top ?: BaseApp.instance
        val intent = Intent(context, clazz)
        if (bundle != null) intent.putExtras(bundle)
        if (top == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
