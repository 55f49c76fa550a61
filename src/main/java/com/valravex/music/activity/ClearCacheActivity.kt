/*
 * Measures and deletes the on-disk files named by the download database: music, lyric and local
 * copies. When the screen loads, the sizes are summed on an IO coroutine and the formatted total
 * is written to the content label. Tapping the cache label opens a confirmation dialog only when
 * the stored total is positive. After confirmation, each recorded file is deleted and the freed
 * size is reported. The totalCacheSize field links the scan, the click guard and the clear step,
 * so a tap before the first scan finishes sees zero and is refused.
 */
package com.valravex.music.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.ToastUtils
import com.valravex.music.R
import com.valravex.music.db.DBDownUtils
import com.norvino.baselib.BaseApp
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.utils.MyBarUtils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ClearCacheActivity : BaseActivity(), IClickListener {
    var btnBack: RelativeLayout? = null
    var tv_content: TextView? = null
    var mtitleView: TitleView? = null
    var tvcache: TextView? = null
    /**
     * Written by the background scan and reset to zero on the main thread after clearing. Read on
     * click to decide whether clearing is offered.
     */
    private var totalCacheSize: Long = 0

    override fun layoutID(): Int {
        return R.layout.activity_clear_cache
    }

    override fun initView() {
        mtitleView = findViewById(R.id.mtitleView)
        // The double-bang throws if the layout has no view with this id, so the title view must
        // exist before the bar is set up.
        MyBarUtils.setTitle(this as AppCompatActivity, true, mtitleView!!)
        btnBack = findViewById<RelativeLayout>(R.id.btnBack)
        tvcache = findViewById<TextView>(R.id.tvcache)
        tv_content = findViewById<TextView>(R.id.tv_content)

        tvcache?.setOnClickListener(this)
        btnBack?.setOnClickListener(this)
        // Placeholder shown until the background scan posts the real total.
        tv_content?.setText("缓存0kb")
    }

    override fun initData() {
        calculateCacheSize()
    }

    /**
     * 计算缓存大小
     */
    private fun calculateCacheSize() {
        // A null IO scope makes the safe call skip the launch, so the label keeps its placeholder
        // and the total stays zero.
        BaseApp.getIoScope()?.launch(Dispatchers.IO) {
            try {
                // 查询所有下载记录
                val allDownloads = DBDownUtils.queryAll()
                var totalSize: Long = 0

                // Each record can add up to three files. Only existing regular files are counted,
                // so blank paths, missing files and directories add nothing. A path listed in two
                // records is counted twice.
                for (bean in allDownloads) {
                    // 计算音乐文件大小
                    if (!TextUtils.isEmpty(bean.musicLocalUrl)) {
                        val musicFile = File(bean.musicLocalUrl)
                        if (musicFile.exists() && musicFile.isFile()) {
                            totalSize += musicFile.length()
                        }
                    }

                    // 计算歌词文件大小
                    if (!TextUtils.isEmpty(bean.lrcLocalUrl)) {
                        val lrcFile = File(bean.lrcLocalUrl)
                        if (lrcFile.exists() && lrcFile.isFile()) {
                            totalSize += lrcFile.length()
                        }
                    }

                    // 计算本地文件大小
                    if (!TextUtils.isEmpty(bean.localUrl)) {
                        val localFile = File(bean.localUrl)
                        if (localFile.exists() && localFile.isFile()) {
                            totalSize += localFile.length()
                        }
                    }
                }

                // Stored before the switch to the main thread, so a click handled after this point
                // sees the new total.
                totalCacheSize = totalSize

                // Views may only be updated on the main thread, so formatting and display happen
                // after this switch.
                withContext(Dispatchers.Main) {
                    val sizeStr = formatFileSize(totalSize)
                    tv_content?.setText("缓存${sizeStr}")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    tv_content?.setText("缓存0kb")
                    ToastUtils.showShort("计算缓存大小失败")
                }
            }
        }
    }

    /**
     * 格式化文件大小
     */
    private fun formatFileSize(size: Long): String {
        if (size < 0) {
            return "0KB"
        }

        // Divides by 1024 at each unit step. For example, 1,572,864 bytes is 1536.00 KB, which is
        // not below 1024, so it becomes 1.50 MB. Zero bytes gives 0.00KB.
        val kb = size / 1024.0
        if (kb < 1024) {
            return String.format("%.2fKB", kb)
        }

        val mb = kb / 1024.0
        if (mb < 1024) {
            return String.format("%.2fMB", mb)
        }

        val gb = mb / 1024.0
        return String.format("%.2fGB", gb)
    }

    /**
     * 清除缓存
     */
    private fun clearCache() {
        BaseApp.getIoScope()?.launch(Dispatchers.IO) {
            try {
                // 查询所有下载记录
                val allDownloads = DBDownUtils.queryAll()
                var deletedCount = 0
                var deletedSize: Long = 0

                // 删除文件
                for (bean in allDownloads) {
                    // 删除音乐文件
                    if (!TextUtils.isEmpty(bean.musicLocalUrl)) {
                        val musicFile = File(bean.musicLocalUrl)
                        if (musicFile.exists() && musicFile.isFile()) {
                            // The size is read before deleting because a removed file no longer
                            // reports its length. Only deletions that succeed add to the freed
                            // total.
                            val fileSize = musicFile.length()
                            if (musicFile.delete()) {
                                deletedCount++
                                deletedSize += fileSize
                            }
                        }
                    }

                    // 删除歌词文件
                    if (!TextUtils.isEmpty(bean.lrcLocalUrl)) {
                        val lrcFile = File(bean.lrcLocalUrl)
                        if (lrcFile.exists() && lrcFile.isFile()) {
                            val fileSize = lrcFile.length()
                            if (lrcFile.delete()) {
                                deletedCount++
                                deletedSize += fileSize
                            }
                        }
                    }

                    // 删除本地文件
                    if (!TextUtils.isEmpty(bean.localUrl)) {
                        val localFile = File(bean.localUrl)
                        if (localFile.exists() && localFile.isFile()) {
                            val fileSize = localFile.length()
                            if (localFile.delete()) {
                                deletedCount++
                                deletedSize += fileSize
                            }
                        }
                    }
                }

                // The stored total and the label are reset to zero even when some deletions
                // failed. The download records themselves are not removed here, only their files.
                withContext(Dispatchers.Main) {
                    totalCacheSize = 0
                    tv_content?.setText("缓存0kb")
                    val sizeStr = formatFileSize(deletedSize)
                    ToastUtils.showShort("已清除缓存 ${sizeStr}")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    ToastUtils.showShort("清除缓存失败")
                }
            }
        }
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }

            R.id.tvcache -> {
                // Depends on a finished scan: with a zero total, no dialog is shown.
                if (totalCacheSize > 0) {
                    CustomDialog.showBaseView(this, "确定要清除所有缓存吗？", object : OnCallback<Int> {
                        override fun callback(t: Int?) {
                            // Only a callback value of 1 starts clearing. Any other value or null
                            // leaves the files in place.
                            if (t == 1){
                                clearCache()
                            }
                        }
                    })
                } else {
                    ToastUtils.showShort("暂无缓存可清除")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
