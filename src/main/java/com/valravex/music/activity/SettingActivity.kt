/*
 * Settings screen that shows a fixed list of menu entries, offers logout, and reports and clears
 * the disk space used by files recorded in the download database. initView binds the views and
 * routes clicks to onClickView. initData fills the list and starts calculateCacheSize, which sums
 * file sizes on an IO coroutine, stores the total in totalCacheSize and writes the label on the
 * main thread. The cache row reads totalCacheSize to choose between a confirm dialog that leads to
 * clearCache and a toast. clearCache deletes the same three files per download row and hands the
 * deleted byte total to a main-thread block.
 */
package com.valravex.music.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.valravex.music.R
import com.valravex.music.adapter.MineAdapter
import com.norvino.baselib.bean.OtherBean
import com.valravex.music.db.DBDownUtils
import com.valravex.music.utils.ActivityManager
import com.valravex.music.utils.AppUtils
import com.norvino.baselib.BaseApp
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.SharePreUser
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingActivity : BaseActivity(), IClickListener {
    var tvLogOut: TextView? = null
    var tvTime: TextView? = null

    /**
     * Written on an IO thread by calculateCacheSize and read on the main thread by onClickView. It
     * starts at 0, so a tap on the cache row before the first calculation finishes shows the
     * no-cache toast.
     */
    internal var totalCacheSize: Long = 0
    var lll: LinearLayout? = null

    var btnBack: RelativeLayout? = null
    var rvSystemSet: RecyclerView? = null
    var rvSystemSetAdapter: MineAdapter? = null
    /**
     * Twenty-one icon and label pairs, built when the activity is created, because
     * AppUtils.getString resolves each label then. Two entries share the ic_my_coating icon.
     */
    private val funcAllList: ArrayList<OtherBean> = arrayListOf(
            OtherBean(R.drawable.icon_sx_1, AppUtils.getString(R.string.tips_letter)),
            OtherBean(R.mipmap.ic_my_coating, AppUtils.getString(R.string.youth_mode_title)),
            OtherBean(R.mipmap.ic_my_evaluate, AppUtils.getString(R.string.tips_my_evaluate)),
            OtherBean(R.mipmap.ic_my_recently, AppUtils.getString(R.string.tips_last_recently)),
            OtherBean(R.mipmap.ic_my_coating, AppUtils.getString(R.string.my_coating_title)),
            OtherBean(R.mipmap.ic_my_singer, AppUtils.getString(R.string.singer_authentication_title)),
            OtherBean(R.drawable.icon_xxtz, AppUtils.getString(R.string.tips_message_notice)),
            OtherBean(R.mipmap.ic_my_zt, AppUtils.getString(R.string.srl_header_ztsz)),
            OtherBean(R.drawable.icon_yyqh, AppUtils.getString(R.string.tips_change_language)),
            OtherBean(R.drawable.icon_wx, AppUtils.getString(R.string.tips_pay_wechat)),
            OtherBean(R.drawable.icon_bind_iphone, AppUtils.getString(R.string.tips_bind_phone)),
            OtherBean(R.drawable.icon_wifi, AppUtils.getString(R.string.tips_wifi_download)),
            OtherBean(R.drawable.icon_hide, AppUtils.getString(R.string.tips_hint_floating)),
            OtherBean(R.drawable.icon_bz, AppUtils.getString(R.string.tips_help)),
            OtherBean(R.drawable.icon_yjfk, AppUtils.getString(R.string.tips_feedback)),
            OtherBean(R.drawable.icon_gyrj, AppUtils.getString(R.string.tips_about)),
            OtherBean(R.drawable.icon_yhxy, AppUtils.getString(R.string.tips_login_agree_2)),
            OtherBean(R.drawable.icon_yszc, AppUtils.getString(R.string.tips_login_agree_4)),
            OtherBean(R.drawable.icon_information_1, AppUtils.getString(R.string.tip_person_information_list)),
            OtherBean(R.drawable.icon_information_2, AppUtils.getString(R.string.tip_third_information_list)),
            OtherBean(R.drawable.icon_yhzx, AppUtils.getString(R.string.tip_user_del))
    )
    var mtitleView: TitleView? = null

    override fun layoutID(): Int = R.layout.activity_setting


    override fun initView() {
        mtitleView = findViewById(R.id.mtitleView)
        // The !! throws if the layout has no view with id mtitleView.
        MyBarUtils.setTitle(this, true, mtitleView!!)


        btnBack = findViewById(R.id.btnBack)
        rvSystemSet = findViewById(R.id.rvSystemSet)
        tvLogOut = findViewById(R.id.tvLogOut)
        tvTime = findViewById(R.id.tvTime)

        lll = findViewById(R.id.cache_item)

        // The activity itself is the listener, and onClickView matches these three ids.
        tvLogOut?.setOnClickListener(this)
        btnBack?.setOnClickListener(this)
        lll?.setOnClickListener(this)
    }

    override fun initData() {
        // Nested scrolling is turned off, so the list moves with its scrolling parent instead of
        // scrolling on its own.
        rvSystemSet?.isNestedScrollingEnabled = false
        rvSystemSetAdapter = MineAdapter(this, funcAllList)
        rvSystemSet?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvSystemSet?.adapter = rvSystemSetAdapter
        rvSystemSet?.isFocusable = false
        // The cache size is computed once per initData call and is not refreshed elsewhere in this
        // class.
        calculateCacheSize()
    }


    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.cache_item -> {
                // A total of 0 covers both an empty download table and rows whose files no longer
                // exist.
                if (totalCacheSize > 0) {
                    CustomDialog.showBaseView(this, "确定要清除所有缓存吗？", object : OnCallback<Int> {
                        //1 确定
                        override fun callback(t: Int?) {
                            // Any other value, including null, leaves the cache untouched.
                            if (t == 1) {
                                clearCache()
                            }
                        }
                    })
                } else {
                    ToastUtils.showShort("暂无缓存可清除")
                }
            }
            R.id.btnBack -> {//返回
                finish()
            }
            R.id.tvLogOut -> {//退出登录
                CustomDialog.showBaseView(this, AppUtils.getString(R.string.alert_exit_login), object : OnCallback<Int> {
                    //1 确定
                    override fun callback(t: Int?) {
                        if (t == 1) {
                            // Stored user preferences are wiped before the login screen starts and
                            // the activity stack is cleared.
                            SharePreUser.clearAll()
                            startActivity(LoginActivity::class.java)
                            ActivityManager.delAllActivity()
                        }
                    }
                })
            }
        }
    }

    /**
     * 清除所有缓存
     */
    private fun clearCache() {
        // Because of the safe call, nothing runs and no message appears if ioScope is null.
        BaseApp.ioScope?.launch(Dispatchers.IO) {
            var deletedCount = 0
            // This byte total is what reaches the main thread. deletedCount is kept only inside
            // this coroutine.
            val deletedSize = AtomicReference<Long?>(0L)
            
            try {
                // Only files on disk are removed, and the database rows stay in place.
                val allList = DBDownUtils.queryAll()
                
                for (item in allList) {
                    // 删除文件
                    if (!TextUtils.isEmpty(item.musicLocalUrl)) {
                        val file = File(item.musicLocalUrl)
                        // The size is read before deleting, because length() returns 0 once the
                        // file is gone. For example, a 3145728-byte audio file and a 2048-byte
                        // lyric file add up to 3147776.
                        if (file.exists() && file.isFile) {
                            val fileSize = file.length()
                            // A failed delete adds nothing and leaves the file in place.
                            if (file.delete()) {
                                deletedCount++
                                deletedSize.set((deletedSize.get() ?: 0L) + fileSize)
                            }
                        }
                    }
                    // 删除LRC歌词文件
                    if (!TextUtils.isEmpty(item.lrcLocalUrl)) {
                        val lrcFile = File(item.lrcLocalUrl)
                        if (lrcFile.exists() && lrcFile.isFile) {
                            val fileSize = lrcFile.length()
                            if (lrcFile.delete()) {
                                deletedCount++
                                deletedSize.set((deletedSize.get() ?: 0L) + fileSize)
                            }
                        }
                    }
                    // The third path per row, stored in a variable named coverFile, follows the
                    // same rules as the other two.
                    if (!TextUtils.isEmpty(item.localUrl)) {
                        val coverFile = File(item.localUrl)
                        if (coverFile.exists() && coverFile.isFile) {
                            val fileSize = coverFile.length()
                            if (coverFile.delete()) {
                                deletedCount++
                                deletedSize.set((deletedSize.get() ?: 0L) + fileSize)
                            }
                        }
                    }
                }

                // The main-thread block is built from the activity and the accumulated size.
                withContext(Dispatchers.Main, SettingActivityClearCacheClosure1x2(this@SettingActivity, deletedSize))

            } catch (e: Exception) {
                // An exception stops the loop, but files already deleted stay deleted.
                e.printStackTrace()
                withContext(Dispatchers.Main, SettingActivityClearCacheClosure1x3())
            }
        }
    }

    /**
     * 计算总缓存大小
     */
    private fun calculateCacheSize() {
        // Only existing regular files at the three paths are counted. Empty paths and missing
        // files add 0.
        BaseApp.ioScope?.launch(Dispatchers.IO) {
            try {
                var totalSize = 0L
                
                val allList = DBDownUtils.queryAll()
                
                for (item in allList) {
                    // 计算音频文件大小
                    if (!TextUtils.isEmpty(item.musicLocalUrl)) {
                        val file = File(item.musicLocalUrl)
                        if (file.exists() && file.isFile) {
                            totalSize += file.length()
                        }
                    }
                    // 计算LRC歌词文件大小
                    if (!TextUtils.isEmpty(item.lrcLocalUrl)) {
                        val lrcFile = File(item.lrcLocalUrl)
                        if (lrcFile.exists() && lrcFile.isFile) {
                            totalSize += lrcFile.length()
                        }
                    }
                    if (!TextUtils.isEmpty(item.localUrl)) {
                        val coverFile = File(item.localUrl)
                        if (coverFile.exists() && coverFile.isFile) {
                            totalSize += coverFile.length()
                        }
                    }
                }

                // The field is set before the label update, so onClickView sees the new total even
                // if the label has not yet been redrawn.
                totalCacheSize = totalSize
                
                withContext(Dispatchers.Main) {
                    // For example, 1572864 bytes becomes 1536 KB, which is not below 1024, so the
                    // label shows 1.50MB after its prefix.
                    tvTime?.text = "缓存" + formatFileSize(totalSize)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                // On failure, totalCacheSize keeps its earlier value, which is 0 on the first run.
                withContext(Dispatchers.Main, SettingActivityCalculateCacheSizeClosure1x3(this@SettingActivity))
            }
        }
    }

    /**
     * Each unit is divided by 1024 until the value falls below 1024, and GB is the last step. For
     * example, 500 bytes gives 0.49KB, 0 gives 0.00KB, and 1048576 gives 1.00MB. The format uses
     * the default locale, so the decimal mark can be a comma.
     */
    internal fun formatFileSize(sizeInBytes: Long): String {
        // Negative input returns a fixed string without decimals.
        if (sizeInBytes < 0) return "0KB"
        
        val sizeInKB = sizeInBytes / 1024.0

        if (sizeInKB < 1024) {
            return "%.2fKB".format(sizeInKB)
        } else {
            val sizeInMB = sizeInKB / 1024
            if (sizeInMB < 1024) {
                return "%.2fMB".format(sizeInMB)
            } else {
                val sizeInGB = sizeInMB / 1024
                return "%.2fGB".format(sizeInGB)
            }
        }
    }

    /**
     * Only delegates to the superclass and adds no handling of its own.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
