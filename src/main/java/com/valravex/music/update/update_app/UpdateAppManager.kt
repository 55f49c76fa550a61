/*
 * Runs an app update in two steps. checkNewApp fetches version JSON through the injected
 * HttpManager, parses it into UpdateAppBean and keeps the result only when isUpdate() holds.
 * showDialogFragment then prompts from that stored bean, and its confirm button downloads the
 * package under a progress dialog and hands the file to the installer. Instances come only from
 * Builder, which requires an activity, an HttpManager and an update URL.
 */
package com.valravex.music.update.update_app

import android.app.Activity
import android.app.AlertDialog
import android.os.Environment
import android.widget.ProgressBar
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.norvino.baselib.utils.GsonUtils
import java.io.File

/**
 * 版本更新：检查新版本、弹窗提示、下载并安装
 */
class UpdateAppManager private constructor(
    private val activity: Activity,
    private val httpManager: HttpManager,
    private val updateUrl: String,
    private val isPost: Boolean,
    private val params: Map<String, String>
) {
    /**
     * Set only when a check reports an update; showDialogFragment does nothing while it is null.
     */
    private var updateApp: UpdateAppBean? = null

    //检查是否有新版本
    fun checkNewApp(callback: UpdateCallback) {
        callback.onBefore()
        val httpCallback = object : HttpManager.Callback {
            override fun onResponse(result: String?) {
                val bean = try {
                    // Malformed JSON becomes null instead of throwing inside the HTTP callback.
                    GsonUtils.asEntity(result, UpdateAppBean::class.java)
                } catch (e: Exception) {
                    null
                }
                if (bean != null && bean.isUpdate()) updateApp = bean
                // Whenever parsing succeeded, the message says there is no new version, even when
                // an update is available, so callers must decide by bean.isUpdate() and not by the
                // message.
                callback.onResult(bean, if (bean == null) "版本信息解析失败" else "没有新版本", this@UpdateAppManager)
            }

            override fun onError(error: String?) {
                callback.onResult(null, error, this@UpdateAppManager)
            }
        }
        // isPost selects the request method; Builder defaults to GET.
        if (isPost) {
            httpManager.asyncPost(updateUrl, params, httpCallback)
        } else {
            httpManager.asyncGet(updateUrl, params, httpCallback)
        }
    }

    //显示更新弹窗
    fun showDialogFragment() {
        val bean = updateApp ?: return
        // A finishing activity cannot host a dialog, so nothing is shown.
        if (activity.isFinishing) return
        val msg = StringBuilder()
        if (!bean.update_log.isNullOrEmpty()) msg.append(bean.update_log)
        // Example: a log "Fixes" and a size "12M" give Fixes, a blank line, then the size line.
        // Either part may be absent, and the blank line appears only when both are present.
        if (!bean.target_size.isNullOrEmpty()) {
            if (msg.isNotEmpty()) msg.append("\n\n")
            msg.append("新版本大小：").append(bean.target_size)
        }
        val builder = AlertDialog.Builder(activity)
            .setTitle("发现新版本 V${bean.new_version ?: ""}")
            .setMessage(msg)
            .setCancelable(!bean.constraint)
            .setPositiveButton("立即更新") { _, _ -> download(bean) }
        //强制更新不能取消
        if (!bean.constraint) builder.setNegativeButton("以后再说", null)
        builder.show()
    }

    //下载安装包，完成后安装
    private fun download(bean: UpdateAppBean) {
        val url = bean.apk_file_url
        if (url.isNullOrEmpty()) {
            ToastUtils.showShort("下载地址为空")
            return
        }
        // Falls back to internal files when getExternalFilesDir returns null because external
        // storage is unavailable.
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: activity.filesDir
        val progressBar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
        progressBar.max = 100
        val padding = SizeUtils.dp2px(20f)
        progressBar.setPadding(padding, padding, padding, padding)
        // The file name embeds new_version; a null version leaves update_.apk.
        httpManager.download(url, dir.absolutePath, "update_${bean.new_version ?: ""}.apk", object : HttpManager.FileCallback {
            private var dialog: AlertDialog? = null
            // The last percent shown; starting at -1 makes the first report always update the bar.
            private var percent = -1

            override fun onBefore() {
                // The dialog cannot be cancelled, so it stays until onResponse or onError
                // dismisses it.
                dialog = AlertDialog.Builder(activity)
                    .setTitle("正在下载新版本")
                    .setView(progressBar)
                    .setCancelable(false)
                    .show()
            }

            override fun onProgress(progress: Float, total: Long) {
                // Example: 0.4567 becomes 45, and later reports still at 45 are skipped, so the UI
                // thread gets one post per percent.
                val p = (progress * 100).toInt()
                if (p == percent) return
                percent = p
                // Posted to the UI thread, whichever thread reports progress.
                activity.runOnUiThread { progressBar.progress = p }
            }

            override fun onResponse(file: File) {
                dialog?.dismiss()
                AppUtils.installApp(file)
            }

            override fun onError(error: String?) {
                dialog?.dismiss()
                ToastUtils.showShort("下载失败：${error ?: ""}")
                //强制更新，重新提示
                if (bean.constraint) showDialogFragment()
            }
        })
    }

    /**
     * Collects the settings; params default to empty and isPost to false.
     */
    class Builder {
        private var activity: Activity? = null
        private var httpManager: HttpManager? = null
        private var updateUrl: String? = null
        private var isPost = false
        private var params: Map<String, String> = emptyMap()

        fun setActivity(activity: Activity): Builder {
            this.activity = activity
            return this
        }

        fun setHttpManager(httpManager: HttpManager): Builder {
            this.httpManager = httpManager
            return this
        }

        fun setUpdateUrl(updateUrl: String): Builder {
            this.updateUrl = updateUrl
            return this
        }

        fun setPost(isPost: Boolean): Builder {
            this.isPost = isPost
            return this
        }

        fun setParams(params: Map<String, String>): Builder {
            this.params = params
            return this
        }

        /**
         * checkNotNull throws IllegalStateException with the given message when activity,
         * httpManager or updateUrl was never set.
         */
        fun build(): UpdateAppManager = UpdateAppManager(
            checkNotNull(activity) { "activity 不能为空" },
            checkNotNull(httpManager) { "httpManager 不能为空" },
            checkNotNull(updateUrl) { "updateUrl 不能为空" },
            isPost,
            params
        )
    }
}
