package com.norvino.baselib

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.norvino.baselib.custom.CustomDialog

abstract class AbstractBaseActivity : AppCompatActivity() {

    private var dialog: Dialog? = null
    private var launcher: ActivityResultLauncher<Intent>? = null

    abstract fun layoutID(): Int
    abstract fun initView()
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutID())
        initView()
        initData()
    }

    /**
     * 隐藏状态栏（全屏）
     */
    fun setHindWin(isHind: Boolean) {
        if (isHind) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * 加载中动画
     */
    fun showLoading() {
        if (dialog == null) dialog = CustomDialog.showLoading3(this)
        dialog?.let {
            if (!it.isShowing) it.show()
        }
    }

    /**
     * 取消加载动画
     */
    fun dismissDialog() {
        dialog?.let {
            if (it.isShowing) it.dismiss()
        }
    }

    fun initRegisterForResult(activityResult: ActivityResultCallback<ActivityResult>) {
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), activityResult)
    }

    fun <T> startActivityToResult(clazz: Class<T>) {
        launcher?.launch(Intent(this, clazz))
    }

    fun <T> startActivityToResult(clazz: Class<T>, bundle: Bundle) {
        launcher?.launch(Intent(this, clazz).putExtras(bundle))
    }

    fun <T> startActivity(clazz: Class<T>) = startActivity(Intent(this, clazz))

    fun <T> startActivity(clazz: Class<T>, bundle: Bundle) = startActivity(Intent(this, clazz).putExtras(bundle))
}
