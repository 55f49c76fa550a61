/*
 * Serves as an RxJava Observer that shows a loading dialog, passes each value to onSuccess and
 * turns errors into a message for onFailed. The dialog is created only through the Activity
 * constructor and is dismissed in onError or onComplete. Subclasses implement only onSuccess and
 * onFailed.
 */
package com.norvino.baselib.http

import android.app.Activity
import android.app.Dialog
import com.blankj.utilcode.util.LogUtils
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.http.HttpConstants.*
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * UI Dialog 统一管理
 */
abstract class BaseObservableSubscriber<T : Any?>() : Observer<T> {
    private var dialog: Dialog? = null

    /**
     * The no-argument constructor leaves dialog null, so no loading dialog appears and the dismiss
     * steps do nothing; with an activity, the dialog is created and shown at construction, before
     * subscription.
     */
    constructor(activity: Activity?) : this() {
        if (null == dialog && null != activity) {
            dialog = CustomDialog.showLoading3(activity)
        }
        if (null != dialog && null != activity && !dialog!!.isShowing) {
            dialog?.show()
        }
    }

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) {
        LogUtils.e("====获取数据===" + t)
        onSuccess(t)
    }

    override fun onError(e: Throwable) {
        // Matching is a case-insensitive substring test on e.toString(), and the first branch that
        // matches wins, so the order of these branches decides the message when the text fits more
        // than one.
        val errMsg = e.toString()
        if (errMsg.contains(FAIL_TIMEOUT.v1, ignoreCase = true)) {
            onFailed(FAIL_TIMEOUT.v2)
        } else if (errMsg.contains(FAIL_JSON_PARSE_ERROR.v1, ignoreCase = true)) {
            onFailed(FAIL_JSON_PARSE_ERROR.v2)
        } else if (errMsg.contains(FAIL_400.v1, ignoreCase = true)) {
            onFailed(FAIL_400.v2)
        } else if (errMsg.contains(FAIL_404.v1, ignoreCase = true)) {
            onFailed(FAIL_404.v2)
        } else if (errMsg.contains(FAIL_401.v1, ignoreCase = true)) {
            // These two matches pass null instead of a message, leaving onFailed to decide what,
            // if anything, to show.
            onFailed(null)
        } else if (errMsg.contains(FAIL_441.v1, ignoreCase = true)) {
            onFailed(null)
        } else if (errMsg.contains(FAIL_411.v1, ignoreCase = true)) {
            onFailed(FAIL_411.v2)
        } else if (errMsg.contains(FAIL_413.v1, ignoreCase = true)) {
            onFailed(FAIL_413.v2)
        } else if (errMsg.contains(FAIL_500.v1, ignoreCase = true)) {
            onFailed(FAIL_500.v2)
        } else if (errMsg.contains(FAIL_502.v1, ignoreCase = true)) {
            onFailed(FAIL_502.v2)
        } else if (errMsg.contains(FAIL_504.v1, ignoreCase = true)) {
            onFailed(FAIL_504.v2)
        } else if (errMsg.contains(FAIL_TIMEOUT2.v1, ignoreCase = true)) {
            onFailed(FAIL_TIMEOUT2.v2)
        } else if (errMsg.contains(FAIL_UNKNOWN_HOST.v1, ignoreCase = true)) {
            onFailed(FAIL_UNKNOWN_HOST.v2)
        } else {
            onFailed(FAIL.v2)
            LogUtils.e("====获取异常===$e")
        }
        LogUtils.e("====获取出错===$e")
        // The dialog is cleared only if it is still showing; one that was already closed stays
        // referenced.
        if (null != dialog && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    /**
     * An Observer gets either onError or onComplete, not both, so each of them dismisses the
     * dialog itself.
     */
    override fun onComplete() {
        if (null != dialog && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
    }

    abstract fun onSuccess(data: T)
    abstract fun onFailed(msg: String?)
}
