/*
 * Dispatches an update check's outcome: onResult calls onAfter, then hasNewApp if the bean reports
 * an update, or noNewApp with the error otherwise. By default hasNewApp shows the manager's
 * dialog.
 */
package com.valravex.music.update.update_app

/**
 * 检查更新的回调
 */
open class UpdateCallback {
    //开始检查
    open fun onBefore() {}

    //检查结束
    open fun onAfter() {}

    //有新版本
    open fun hasNewApp(updateApp: UpdateAppBean, updateAppManager: UpdateAppManager) {
        updateAppManager.showDialogFragment()
    }

    //没有新版本或检查出错
    protected open fun noNewApp(error: String?) {}

    //检查结果分发
    internal fun onResult(updateApp: UpdateAppBean?, error: String?, manager: UpdateAppManager) {
        onAfter()
        if (updateApp != null && updateApp.isUpdate()) {
            hasNewApp(updateApp, manager)
        } else {
            noNewApp(error)
        }
    }
}
